/*
 * Drives the sort through its procedural calls (initSort, releaseRecord, endInput, returnRecord,
 * endOutput), alone or with USING and GIVING files. It also checks that a call made out of turn
 * fails with its runtime error number.
 */
package com.veltera.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.veltera.rts.Config;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.types.PicX;

public class DynamicJavaSortTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final byte[] memory = new byte[8];
	private final PicX record = Factory.getVarAlphanum(memory, 0, 4, false, null, null, null, "SD-REC", false, false);
	private final PicX into = Factory.getVarAlphanum(memory, 4, 4, false, null, null, null, "OUT-REC", false, false);

	private CobolSort newSort() {
		// No status item is given, so the tests read getFileStatus; the key is the record's first
		// two bytes, ascending.
		CobolSort sort = new CobolSort("SD", null, record, 4, null);
		sort.keyAdd(Factory.getVarAlphanum(record, 0, 2, false, null, null, null, "SD-KEY", false, false), false);
		return sort;
	}

	/**
	 * Null content leaves the file unwritten, for output files; the CobolFile's name item holds
	 * the file's path bytes, and records are four bytes long.
	 */
	private CobolFile file(String name, String content) throws Exception {
		File f = new File(folder.getRoot(), name);
		if (content != null)
			Files.write(f.toPath(), content.getBytes());
		byte[] path = f.getPath().getBytes();
		return new CobolFile(name, Factory.getVarAlphanum(path, 0, path.length, false, null, null, null, "N", false, false), 4, null);
	}

	private void release(CobolSort sort, String... records) {
		for (String r : records) {
			record.set(r);
			sort.releaseRecord();
		}
	}

	/**
	 * Passes only when call throws VelteraRuntimeException with a message starting "Runtime error
	 * N:"; a normal return fails.
	 */
	private static void expectError(int number, Runnable call) {
		try {
			call.run();
			fail();
		} catch (VelteraRuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Runtime error " + number + ":"));
		}
	}

	@Test
	public void releasedRecordsReturnInKeyOrder() {
		CobolSort sort = newSort();
		sort.initSort(null);
		release(sort, "BBx1", "AAx2", "CCx3", "AAx4");
		sort.endInput();
		StringBuilder out = new StringBuilder();
		try {
			while (true) {
				sort.returnRecord(into);
				out.append(into);
			}
		} catch (AtEndException e) {
			assertEquals("10", sort.getFileStatus());
		}
		assertEquals("AAx2AAx4BBx1CCx3", out.toString());
		sort.endOutput();
		expectError(25, () -> sort.returnRecord(into));
	}

	@Test
	public void usingAndGivingSortInsideInitSort() throws Exception {
		CobolSort sort = newSort();
		CobolFile out = file("out", null);
		// With both USING and GIVING set, initSort reads, sorts and writes the whole file itself,
		// so a later endInput is error 3.
		sort.setUsing(new CobolFile[] {file("in", "BBx1AAx2CCx3")}, null);
		sort.setGiving(new CobolFile[] {out}, null);
		sort.initSort(null);
		assertEquals("AAx2BBx1CCx3", new String(Files.readAllBytes(new File(folder.getRoot(), "out").toPath())));
		expectError(3, sort::endInput);
	}

	@Test
	public void inputProcedureGivingWritesTheFileAtEndInput() throws Exception {
		CobolSort sort = newSort();
		sort.setGiving(new CobolFile[] {file("out", null)}, null);
		sort.initSort(null);
		// With GIVING and an input procedure, the output file is written at endInput and no
		// records are left to return.
		release(sort, "ZZ01", "MM02");
		sort.endInput();
		assertEquals("MM02ZZ01", new String(Files.readAllBytes(new File(folder.getRoot(), "out").toPath())));
		expectError(25, () -> sort.returnRecord(into));
	}

	@Test
	public void callsOutOfTurnAreRuntimeErrors() {
		CobolSort sort = newSort();
		expectError(24, sort::releaseRecord);
		expectError(25, () -> sort.returnRecord(into));
		expectError(3, sort::endInput);
		expectError(3, sort::endOutput);
		sort.initSort(null);
		sort.endInput();
		expectError(24, sort::releaseRecord);
		// Config is process-wide, so finally sets the sort class back to DynamicJavaSort for later
		// tests; an unknown class makes initSort fail with error 5.
		Config.setProperty(".sort", "no.SuchSort");
		try {
			expectError(5, () -> newSort().initSort(null));
		} finally {
			Config.setProperty(".sort", DynamicJavaSort.class.getName());
		}
	}
}
