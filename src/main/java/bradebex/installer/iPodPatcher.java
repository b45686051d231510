/*
 * Wraps a bundled ipodpatcher executable found under a given folder, and runs it to back up,
 * restore or add a bootloader to a partition. Each operation builds an argument array, exec puts
 * the binary path in front of it, and getErrOutput collects stderr. Success is judged only by a
 * phrase in that text; if the phrase is absent, iPodPatcherFailureException is thrown carrying the
 * full output.
 */
package bradebex.installer;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

public class iPodPatcher {
	private File ipodpatcher;
	
	public iPodPatcher(String folder) {
		// On an unsupported host getPath returns null, and the File constructor then throws a
		// NullPointerException.
		ipodpatcher = new File(getPath(folder));
	}
	
	// Picks the bundled binary for the host system; unsupported systems get null
	private static String getPath(String folder) {
		switch (Tools.getHostOS()) {
		case 11:
			return Tools.convertPath(folder + "/linux32x86/ipodpatcher");
		case 21:
			return Tools.convertPath(folder + "/win32/ipodpatcher.exe");
		case 31:
			return Tools.convertPath(folder + "/macosx/ipodpatcher");
		case 12:
			return Tools.convertPath(folder + "/linux64amd64/ipodpatcher");
		case 13:
			return Tools.convertPath(folder + "/linux-pcc/ipodpatcher");
		}
		return null;
	}
	
	public boolean exists() {
		return ipodpatcher.exists();
	}
	
	public Process exec(String[] args) throws IOException {
		// Passing an array rather than a single string keeps paths with spaces as one argument;
		// for example, {"--read-partition", p} becomes {binary, "--read-partition", p}.
		String[] cmd = new String[args.length + 1];
		cmd[0] = ipodpatcher.getPath();
		for (int i = 0; i < args.length; i++)
			cmd[i + 1] = args[i];
		return Runtime.getRuntime().exec(cmd);
	}
	
	/**
	 * Reads stderr until the process closes it, so this blocks; stdout is drained by a thread.
	 */
	private static String getErrOutput(Process p) {
		// Stdout is drained concurrently so the child cannot stall on a full pipe while stderr is
		// read here.
		new Thread(() -> new Scanner(p.getInputStream()).forEachRemaining(s -> {})).start();
		Scanner in = new Scanner(p.getErrorStream());
		String output = "";
		while (in.hasNextLine())
			output += in.nextLine() + "\n";
		return output;
	}
	
	public void backup(String path) throws IOException, InterruptedException, iPodPatcherFailureException {
		String[] cmd = {"--read-partition", Tools.convertPath(path)};
		String output = getErrOutput(exec(cmd));
		if (output.indexOf("[INFO] Partition extracted to") == -1)
			throw new iPodPatcherFailureException(output);
	}
	
	public void restore(String path) throws IOException, InterruptedException, iPodPatcherFailureException {
		String[] cmd = {"--write-partition", Tools.convertPath(path)};
		String output = getErrOutput(exec(cmd));
		if (output.indexOf("restored to partition") == -1)
			throw new iPodPatcherFailureException(output);
	}
	
	public void install(String path) throws IOException, InterruptedException, iPodPatcherFailureException {
		String[] cmd = {"--add-bootloader-bin", Tools.convertPath(path)};
		String output = getErrOutput(exec(cmd));
		// Either phrase alone counts as success.
		if (output.indexOf("[INFO] Bootloader ") == -1 && output.indexOf("written to device.") == -1)
			throw new iPodPatcherFailureException(output);
	}
}
