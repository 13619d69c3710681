/*
 * Checks how LayoutExceptionCobol renders a Java exception raised in program code. It prints the
 * message, the program and paragraph, the COBOL file and line when the class carries an SMAP, and
 * on request Java frames and a dump of loaded programs and items. A class with an SMAP is
 * generated with ASM and loaded through a CallLoader, and SMAPReader's line mapping is tested on
 * its own.
 */
package com.veltera.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.objectweb.asm.Opcodes.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;

import com.veltera.types.PicX;

public class LayoutExceptionCobolTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A program with no SMAP whose paragraph fails. */
	public static class Prog implements VelteraCall {
		/**
		 * Read by the dump test, which expects the line WS-NAME = HELLO.
		 */
		private final PicX wsName = Factory.getVarAlphanum("HELLO".getBytes(), 0, 5, false, null, null, null, "WS-NAME", false, false);

		public Object call(Object[] argv) {
			PARA();
			return null;
		}

		public void PARA() {
			throw new IllegalStateException("failed in PARA");
		}

		public void perform(int from, int to) {
		}

		public void finalize() {
		}
	}

	/**
	 * The loader and these exception settings are global, so they are reset after every test.
	 */
	@After
	public void reset() {
		Factory.setLoader(null);
		Config.setProperty(".exception.java", "false");
		Config.setProperty(".exception.dump", "false");
		Config.setProperty(".exception.message", "0");
	}

	/**
	 * A program trace.PROG whose MAIN (Java line 104) calls Integer.parseInt("x"); its SMAP maps
	 * Java lines 100..105 to PROG.cbl lines 10..12, two Java lines each.
	 */
	private static byte[] program(String smap) {
		// COMPUTE_MAXS and COMPUTE_FRAMES let ASM derive stack sizes and frames, so each
		// visitMaxs(0, 0) is only a placeholder.
		ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
		cw.visit(V17, ACC_PUBLIC, "trace/PROG", null, "java/lang/Object", new String[] {"com/veltera/rts/VelteraCall"});
		// The second argument becomes the class's SourceDebugExtension; null leaves the class
		// without an SMAP.
		cw.visitSource("PROG.java", smap);
		MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "<init>", "()V", null, null);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitMethodInsn(INVOKESPECIAL, "java/lang/Object", "<init>", "()V", false);
		mv.visitInsn(RETURN);
		mv.visitMaxs(0, 0);
		mv = cw.visitMethod(ACC_PUBLIC, "call", "([Ljava/lang/Object;)Ljava/lang/Object;", null, null);
		Label l = new Label();
		mv.visitLabel(l);
		mv.visitLineNumber(101, l);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitMethodInsn(INVOKEVIRTUAL, "trace/PROG", "MAIN", "()V", false);
		mv.visitInsn(ACONST_NULL);
		mv.visitInsn(ARETURN);
		mv.visitMaxs(0, 0);
		mv = cw.visitMethod(ACC_PUBLIC, "MAIN", "()V", null, null);
		l = new Label();
		mv.visitLabel(l);
		mv.visitLineNumber(104, l);
		mv.visitLdcInsn("x");
		mv.visitMethodInsn(INVOKESTATIC, "java/lang/Integer", "parseInt", "(Ljava/lang/String;)I", false);
		mv.visitInsn(POP);
		mv.visitInsn(RETURN);
		mv.visitMaxs(0, 0);
		// Empty perform and finalize complete the VelteraCall methods so the class can be
		// instantiated and cast.
		for (String[] m : new String[][] {{"perform", "(II)V"}, {"finalize", "()V"}}) {
			mv = cw.visitMethod(ACC_PUBLIC, m[0], m[1], null, null);
			mv.visitInsn(RETURN);
			mv.visitMaxs(0, 0);
		}
		cw.visitEnd();
		return cw.toByteArray();
	}

	private static final String SMAP = "SMAP\nPROG.java\nCOBOL\n*S COBOL\n*F\n+ 1 PROG.cbl\nsrc/PROG.cbl\n2 COPY1.cpy\n*L\n10#1,3:100,2\n5#2:200\n6:210,3\n*E\n";

	private static String trace(LayoutExceptionCobol lec) {
		StringWriter sw = new StringWriter();
		lec.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	@Test
	public void traceNamesProgramParagraphAndCobolLine() throws Exception {
		File dir = new File(folder.getRoot(), "trace");
		dir.mkdirs();
		Files.write(new File(dir, "PROG.class").toPath(), program(SMAP));
		// The loader reads classes from the temporary folder and delegates to the test's loader
		// for the runtime classes; reset() removes it from Factory.
		CallLoader loader = new CallLoader(new java.net.URL[] {folder.getRoot().toURI().toURL()}, getClass().getClassLoader());
		Factory.setLoader(loader);
		VelteraCall prog = (VelteraCall) loader.loadClass("trace.PROG").getDeclaredConstructor().newInstance();
		try {
			prog.call(null);
		} catch (NumberFormatException e) {
			LayoutExceptionCobol lec = new LayoutExceptionCobol(e);
			String out = trace(lec);
			// Expected: the message, then program and paragraph with the COBOL location, then the
			// (Top of stack) marker; Java frames follow, indented in parentheses.
			assertTrue(out, out.startsWith("For input string: \"x\"" + LayoutExceptionCobol.eol
					+ "  in program trace.PROG, paragraph MAIN (PROG.cbl:12)" + LayoutExceptionCobol.eol + "(Top of stack)"));
			assertTrue(out, out.contains("   (java.base/java.lang.Integer.parseInt("));
			assertEquals("trace.PROG", lec.getName());
			assertTrue(lec.hasSMAPInfo());
			return;
		}
		throw new AssertionError("no exception");
	}

	@Test
	public void smapRangesRepeatCountsAndFiles() {
		SMAPReader smap = new SMAPReader(new ByteArrayInputStream(program(SMAP)));
		assertTrue(smap.isOk());
		// Pairs of Java line and expected COBOL line; 212 is the last of 210's three lines, and
		// 106 lies past the first range, so it maps to 0.
		int[][] cases = {{100, 10}, {103, 11}, {105, 12}, {200, 5}, {210, 6}, {212, 6}, {106, 0}};
		for (int[] c : cases)
			assertEquals("java line " + c[0], c[1], smap.getLineInfo(c[0]).line);
		assertEquals("PROG.cbl", smap.getLineInfo(101).fileName);
		assertEquals("COPY1.cpy", smap.getLineInfo(211).fileName);
		smap = new SMAPReader(new ByteArrayInputStream(program(SMAP.replace("\nCOBOL\n", "\nOther\n").replace("*E", "*S Other\n*F\n1 O.cbl\n*L\n1:300\n*E"))));
		assertEquals(1, smap.getLineInfo(300).line);
		assertEquals(0, smap.getLineInfo(104).line);
		assertFalse(new SMAPReader(new ByteArrayInputStream(program(null))).isOk());
	}

	@Test
	public void programWithoutSmapPrintsFramesWithoutLocation() {
		try {
			new Prog().call(null);
		} catch (IllegalStateException e) {
			LayoutExceptionCobol lec = new LayoutExceptionCobol(e);
			String out = trace(lec);
			// Without an SMAP, the paragraph line carries no (file:line), and no top-of-stack
			// marker appears.
			assertTrue(out, out.startsWith("failed in PARA" + LayoutExceptionCobol.eol + "  in program " + Prog.class.getName() + ", paragraph PARA" + LayoutExceptionCobol.eol));
			assertEquals(Prog.class.getName(), lec.getName());
			assertFalse(out.contains("Top of stack"));
		}
	}

	@Test
	public void javaTraceAndMessageLevel3() {
		// With Java traces on and message level 3, the output includes the standard "at" frames of
		// the Java stack.
		Config.setProperty(".exception.java", "true");
		Config.setProperty(".exception.message", "3");
		try {
			new Prog().call(null);
		} catch (IllegalStateException e) {
			LayoutExceptionCobol lec = new LayoutExceptionCobol(e);
			assertTrue(trace(lec).contains("\tat " + Prog.class.getName() + ".PARA("));
			assertEquals(Prog.class.getName(), lec.getName());
		}
	}

	@Test
	public void dumpListsTheProgramAndItsItems() {
		Config.setProperty(".exception.dump", "true");
		Prog prog = new Prog();
		// Registering the program in the shared call map makes the dump list it among loaded
		// programs; finally removes it again.
		Factory.getCalls().put(Prog.class.getName(), prog);
		try {
			prog.call(null);
		} catch (IllegalStateException e) {
			String out = trace(new LayoutExceptionCobol(e));
			assertTrue(out, out.contains("=== Program: " + Prog.class.getName()));
			assertTrue(out, out.contains("=== velteRa Version: " + Version.getVersion()));
			assertTrue(out, out.contains("=== Current loaded programs ===" + LayoutExceptionCobol.eol + " " + Prog.class.getName()));
			assertTrue(out, out.contains("WS-NAME = HELLO"));
		} finally {
			Factory.getCalls().remove(Prog.class.getName());
		}
	}
}
