/*
 * Carries ipodpatcher's stderr text as the exception message, prefixed with a header line.
 */
package bradebex.installer;

class iPodPatcherFailureException extends Exception {
	private static final long serialVersionUID = 1L;
	
	private String msg;

	public iPodPatcherFailureException(String msg) {
		this.msg = "ipodpatcher output:\n" + msg;
	}

	@Override
	public String getMessage() { return msg; }
}
