/*
 * Checks Version's main output with and without class arguments, checkVersion's test of a compiled
 * object's version and required numbers, and Config's property lookup under the veltera prefix.
 */
package com.veltera.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class VersionTest {

	/**
	 * Answers fixed version numbers; the public no-argument constructor (261, 260) lets main load
	 * it by class name.
	 */
	public static class Compiled implements VelteraClass {
		private final int version, required;

		public Compiled() {
			this(261, 260);
		}

		Compiled(int version, int required) {
			this.version = version;
			this.required = required;
		}

		public int velteraVersion() {
			return version;
		}

		public int velteraRequired() {
			return required;
		}
	}

	@Test
	public void mainPrintsTheRuntimeVersions() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Output is captured, and finally restores System.out even if main throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			Version.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = buffer.toString().split("\\R");
		assertEquals(3, lines.length);
		assertEquals(Version.getVersion(), lines[0]);
		assertEquals("DB version unknown", lines[1]);
		assertEquals("C/S Version 78, F/S Version f/s version unknown", lines[2]);
	}

	@Test
	public void mainWithClassNamesPrintsTheirVersionsAndExits() throws Exception {
		// Runs main in a child JVM from the Maven class directories, relative to the working
		// directory, then checks its exit status and output: a class-file name, a non-Veltera
		// class and a missing class each get their own line.
		String cp = "target/classes" + File.pathSeparator + "target/test-classes";
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
				"com.veltera.rts.Version", Compiled.class.getName() + ".class", "java.lang.String", "no.Such")
				.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor());
		assertTrue(out, out.contains(Compiled.class.getName() + " version#261 require#260\n"));
		assertTrue(out, out.contains("java.lang.String not Veltera object\n"));
		assertTrue(out, out.contains("java.lang.ClassNotFoundException: no.Such"));
	}

	@Test
	public void checkVersionRejectsOldObjectsAndNewerRequirements() {
		// The runtime number shown is 261: an object of 261 requiring 261 passes, while one of
		// 260, or one requiring 262, fails with error 13.
		Version.checkVersion(new Compiled(261, 261));
		for (Compiled c : new Compiled[] {new Compiled(260, 200), new Compiled(300, 262)}) {
			try {
				Version.checkVersion(c);
				fail();
			} catch (VelteraRuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("Runtime error 13: rts=3.1.0.261"));
			}
		}
	}

	@Test
	public void configReadsDottedKeysUnderVeltera() {
		System.setProperty("veltera.test.number", "12");
		assertEquals(12, Config.getProperty(".test.number", 0));
		// An unparseable value falls back to the default, and a leading dot stands for the veltera
		// prefix in both get and set.
		Config.setProperty("veltera.test.number", "x");
		assertEquals(7, Config.getProperty(".test.number", 7));
		Config.setProperty(".test.flag", "true");
		assertTrue(Config.getProperty("veltera.test.none", "veltera.test.flag", false));
		assertEquals("d", Config.getProperty(".test.none", "d"));
	}
}
