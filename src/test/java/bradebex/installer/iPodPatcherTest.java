/*
 * Tests iPodPatcher against the tool stubs under "stubs", with the iPod's firmware image kept as a
 * plain file at the path named by the IPOD environment variable. Each device test first writes the
 * image, then checks the file the tool reads or writes. hostCodes spoofs the os.name and os.arch
 * properties and restores them afterwards.
 */
package bradebex.installer;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import org.junit.jupiter.api.Test;

class iPodPatcherTest {
	/**
	 * IPOD must be set before these tests run.
	 */
	private Path ipod = Paths.get(System.getenv("IPOD"));
	private byte[] image = "firmware partition".getBytes();
	private iPodPatcher p = new iPodPatcher("stubs");
	
	@Test
	void hostCodes() throws Exception {
		String name = System.getProperty("os.name"), arch = System.getProperty("os.arch");
		String[] hosts = {"Linux,i386,11", "Linux,x86,11", "Linux,amd64,12", "Linux,x86_64,12", "Linux,ppc64le,13",
				"Linux,powerpc,13", "Windows 10,amd64,21", "Mac OS X,x86_64,31", "Linux,aarch64,0", "SunOS,x86,0"};
		try {
			// This gives the Mac OS X host a tool under target/macosx, so exists() can succeed for
			// the "target" directory.
			Files.write(Files.createDirectories(Paths.get("target/macosx")).resolve("ipodpatcher"), image);
			System.setProperty("os.name", "Mac OS X");
			assertTrue(new iPodPatcher("target").exists());
			for (String host : hosts) {
				String[] h = host.split(",");
				System.setProperty("os.name", h[0]);
				System.setProperty("os.arch", h[1]);
				// Passing the host string labels a failure. For example, "Linux,aarch64,0" matches
				// none of the Linux architecture patterns, so it falls through to 0.
				assertEquals(Integer.parseInt(h[2]), Tools.getHostOS(), host);
			}
			// os.name is still "SunOS" from the last row, whose host code is 0.
			assertThrows(NullPointerException.class, () -> new iPodPatcher("stubs"));
		} finally {
			// Restoring the properties keeps later tests on the real host's tool.
			System.setProperty("os.name", name);
			System.setProperty("os.arch", arch);
		}
	}
	
	@Test
	void exists() {
		assertTrue(p.exists());
		assertFalse(new iPodPatcher("src").exists());
	}
	
	@Test
	void execKeepsArgumentsWhole() throws Exception {
		Files.write(ipod, image);
		// The space in the path checks that exec passes it as one argument rather than splitting
		// it.
		Path copy = Paths.get("target/a b.img");
		assertEquals(0, p.exec(new String[] {"--read-partition", copy.toString()}).waitFor());
		assertArrayEquals(image, Files.readAllBytes(copy));
	}
	
	@Test
	void backupInstallRestore() throws Exception {
		Files.write(ipod, image);
		p.backup("target/backup.img");
		Files.write(Paths.get("target/boot.bin"), "BOOT".getBytes());
		p.install("target/boot.bin");
		// The four boot bytes replace the image's first four, "firm".
		assertEquals("BOOTware partition", new String(Files.readAllBytes(ipod)));
		p.restore("target/backup.img");
		assertArrayEquals(image, Files.readAllBytes(ipod));
	}
	
	@Test
	void failures() throws Exception {
		Files.write(ipod, image);
		Exception e = assertThrows(iPodPatcherFailureException.class, () -> p.install("target/missing.bin"));
		assertEquals("ipodpatcher output:\n[ERR] Could not read target/missing.bin\n", e.getMessage());
		Files.delete(ipod);
		e = assertThrows(iPodPatcherFailureException.class, () -> p.restore("target/backup.img"));
		assertTrue(e.getMessage().startsWith("ipodpatcher output:\n[ERR] No iPod found"), e.getMessage());
	}
}
