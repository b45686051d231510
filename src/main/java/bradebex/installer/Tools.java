package bradebex.installer;

import java.io.File;

class Tools {
	// The host's code as getPath reads it; hosts it does not list get 0
	static int getHostOS() {
		String os = System.getProperty("os.name");
		String arch = System.getProperty("os.arch");
		if (os.startsWith("Windows"))
			return 21;
		if (os.startsWith("Mac OS X"))
			return 31;
		if (!os.startsWith("Linux"))
			return 0;
		// Matches i386 through i686 and plain x86; aarch64 and other Linux arches fall to 0.
		if (arch.matches("i[3-6]86|x86"))
			return 11;
		if (arch.matches("amd64|x86_64"))
			return 12;
		if (arch.matches("p(ower)?pc.*"))
			return 13;
		return 0;
	}
	
	/**
	 * Paths are written with '/', so "a/b" becomes "a\b" on Windows.
	 */
	static String convertPath(String path) {
		return path.replace('/', File.separatorChar);
	}
}
