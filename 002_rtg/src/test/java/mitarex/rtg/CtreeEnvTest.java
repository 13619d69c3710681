/*
 * Exercises CtreeFile on a two-key file in a temporary folder: records are written out of key
 * order, then read by key, positioned with each start mode, walked both ways, rewritten, deleted
 * and reopened. Failures are expected as a false or zero result with an error code in the shared
 * CtreeStatus, not as exceptions.
 */
package mitarex.rtg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Records of 8 bytes: a 3-byte primary key, then a 2-byte second key that allows duplicates.
 */
public class CtreeEnvTest implements CtreeConstant {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * All calls in a test share one status and one record buffer, so each status check reads the
	 * call just before it.
	 */
	private final CtreeEnv env = new CtreeEnv();
	private final CtreeStatus status = new CtreeStatus();
	private final byte[] rec = new byte[8];

	private CtreeFile open(int mode) {
		return env.open(new File(folder.getRoot(), "data").getPath(), mode, 8, new int[] {0, 3},
				new int[] {3, 2}, new boolean[] {false, true}, status);
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * Only the leading bytes are overwritten; the rest of rec keeps the last record read.
	 */
	private byte[] at(String key) {
		System.arraycopy(bytes(key), 0, rec, 0, key.length());
		return rec;
	}

	private String text() {
		return new String(rec, StandardCharsets.US_ASCII);
	}

	/**
	 * Written as 300, 100, 200, 400, so key order differs from write order.
	 */
	private CtreeFile withRecords() {
		CtreeFile f = open(Foutput);
		for (String r : new String[] {"300AA333", "100BB111", "200AA222", "400CC444"})
			assertTrue(f.write(bytes(r), 0, 8, (short) 1, status));
		return f;
	}

	@Test
	public void recordsWrittenInOneRunAreReadBackInTheNext() {
		assertTrue(withRecords().close(status));
		CtreeFile f = open(Finput);
		at("200");
		assertEquals(8, f.read(rec, 0, 0, (short) 1, status));
		assertEquals("200AA222", text());
		assertEquals(8, f.next(rec, 0, (short) 1, status));
		assertEquals("300AA333", text());
		// On key 1, the two AA records come back in write order, 300 before 200, even after
		// reopening; next then moves on to BB.
		System.arraycopy(bytes("AA"), 0, rec, 3, 2);
		f.read(rec, 0, 1, (short) 1, status);
		assertEquals("300AA333", text());
		f.next(rec, 0, (short) 1, status);
		assertEquals("200AA222", text());
		f.next(rec, 0, (short) 1, status);
		assertEquals("100BB111", text());
		assertTrue(f.close(status));
	}

	@Test
	public void startModesLandWhereTheyShould() {
		CtreeFile f = withRecords();
		// Each case gives a key, a start mode and the first key next returns. The results read
		// modes 0 to 4 as equal, not less, greater, less and not greater; for example, 250 with
		// mode 1 lands on 300. The last case uses a 1-byte key, so 3 matches 300.
		String[][] cases = {{"200", "0", "200"}, {"250", "1", "300"}, {"200", "2", "300"}, {"200", "3", "100"},
				{"250", "4", "200"}, {"3", "0", "300"}};
		for (String[] c : cases) {
			assertTrue(c[0] + " mode " + c[1], f.start(at(c[0]), 0, 0, c[0].length(), Integer.parseInt(c[1]), status));
			f.next(rec, 0, (short) 1, status);
			assertEquals(c[0] + " mode " + c[1], c[2], text().substring(0, 3));
		}
		f.start(at("250"), 0, 0, 3, F_NOT_GREATER, status);
		f.previous(rec, 0, (short) 1, status);
		assertEquals("200", text().substring(0, 3));
		f.previous(rec, 0, (short) 1, status);
		assertEquals("100", text().substring(0, 3));
		// Stepping back past 100, the first key, answers 0 with E_NOT_FOUND.
		assertEquals(0, f.previous(rec, 0, (short) 1, status));
		assertEquals(E_NOT_FOUND, status.get_errno());
		f.start(at("200"), 0, 0, 3, F_EQUALS, status);
		// After the record just started on is deleted, next still goes on to 300.
		assertTrue(f.delete(rec, 0, status));
		f.next(rec, 0, (short) 1, status);
		assertEquals("300", text().substring(0, 3));
		assertFalse(f.start(at("999"), 0, 0, 3, F_NOT_LESS, status));
		assertEquals(E_NOT_FOUND, status.get_errno());
	}

	@Test
	public void errorsComeBackInTheStatus() {
		assertNull(open(Finput));
		assertEquals(E_MISSING_FILE, status.get_errno());
		assertEquals("", status.get_errmsg());
		CtreeFile f = withRecords();
		// Refused because key 0 already holds 100, though ZZ is new on key 1; 500AA555 is accepted
		// because key 1 allows duplicates.
		assertFalse(f.write(bytes("100ZZ999"), 0, 8, (short) 1, status));
		assertEquals(E_DUPLICATE, status.get_errno());
		assertTrue(f.write(bytes("500AA555"), 0, 8, (short) 1, status));
		assertEquals(0, f.read(rec, 0, 7, (short) 1, status));
		assertEquals(E_PARAM_ERR, status.get_errno());
		assertTrue(f.rewrite(bytes("100ZZ000"), 0, 8, (short) 1, status));
		// Only the 3 bytes of key 0 are passed, which is enough to find the record.
		assertTrue(f.delete(bytes("300"), 0, status));
		assertEquals(0, f.read(at("300"), 0, 0, (short) 1, status));
		assertEquals(E_NOT_FOUND, status.get_errno());
		assertTrue(f.unlock(status));
		byte[] version = new byte[9];
		assertTrue(f.info(CtreeEnv.INFO_VERSION, version, status));
		assertEquals("3.0.0.336", new String(version, StandardCharsets.US_ASCII));
		assertFalse(f.sqlinfo("", (byte) 0, status));
		assertEquals(W_NO_SUPPORT, status.get_errno());
		f.close(status);
		f = open(Finput);
		// The rewrite survived close and reopen; a file opened for input refuses to write.
		assertEquals(8, f.read(at("100"), 0, 0, (short) 1, status));
		assertEquals("100ZZ000", text());
		assertFalse(f.write(bytes("600AA666"), 0, 8, (short) 1, status));
		assertEquals(E_MODE_CLASH, status.get_errno());
		f.close(status);
	}

	@Test
	public void aClosedFileAnswersParamError() {
		CtreeFile f = withRecords();
		assertTrue(f.close(status));
		// A second close succeeds, but other calls on the closed file answer E_PARAM_ERR.
		assertTrue(f.close(status));
		assertEquals(0, f.next(rec, 0, (short) 1, status));
		assertEquals(E_PARAM_ERR, status.get_errno());
		assertFalse(f.info(CtreeEnv.INFO_VERSION, rec, status));
		assertEquals(E_PARAM_ERR, status.get_errno());
		assertFalse(f.start(rec, 0, 0, 3, F_EQUALS, status));
		assertEquals(E_PARAM_ERR, status.get_errno());
	}
}
