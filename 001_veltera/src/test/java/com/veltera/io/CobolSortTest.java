/*
 * Exercises CobolSort through its record and table interfaces. Each file sort releases records one
 * at a time from a shared record area, sorts them, and returns them into a second item until
 * AtEndException, which must leave status "10". Cases cover key direction, the order of equal
 * keys, more records than fit in memory, collating sequences, in-place table sorts, key tables and
 * ANY LENGTH tables.
 */
package com.veltera.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.junit.Test;

import com.veltera.rts.Factory;
import com.veltera.types.PicX;
import com.veltera.types.PicXAnyLength;

/**
 * The surefire settings make veltera.sort.memsize 64 and veltera.sort.maxfiles 2: eight 8-byte
 * records fit in memory.
 */
public class CobolSortTest {
	/**
	 * One buffer holds the record (bytes 0-7), the two-byte status (8-9) and the return area
	 * (10-17).
	 */
	private final byte[] memory = new byte[20];
	private final PicX record = Factory.getVarAlphanum(memory, 0, 8, false, null, null, null, "SORT-REC", false, false);
	private final PicX status = Factory.getVarAlphanum(memory, 8, 2, false, null, null, null, "SORT-STAT", false, false);
	private final PicX into = Factory.getVarAlphanum(memory, 10, 8, false, null, null, null, "OUT-REC", false, false);

	private PicX field(int offset, int length) {
		return Factory.getVarAlphanum(record, offset, length, false, null, null, null, "F", false, false);
	}

	/**
	 * A null collSeq calls sort() with whatever sequence the sort already has; the loop ends only
	 * through AtEndException.
	 */
	private List<String> run(CobolSort sort, List<String> records, byte[] collSeq) {
		for (String r : records) {
			record.set(r);
			sort.releaseSort();
		}
		if (collSeq == null)
			sort.sort();
		else
			sort.sort(collSeq);
		List<String> result = new ArrayList<String>();
		try {
			while (true) {
				sort.returnSort(into);
				result.add(into.toString());
			}
		} catch (AtEndException e) {
			assertEquals("10", status.toString());
		}
		return result;
	}

	@Test
	public void sortReturnsRecordsInKeyOrder() {
		CobolSort sort = new CobolSort("SORTFILE", null, record, 8, status);
		sort.keyAdd(field(0, 2), false).keyAdd(field(2, 2), true);
		// A true flag means descending: AA records put 09 before 01, and b and d, equal on both
		// keys, keep their release order.
		List<String> out = run(sort, Arrays.asList("BB01a   ", "AA01b   ", "BB02c   ", "AA01d   ", "AA09e   "), null);
		assertEquals(Arrays.asList("AA09e   ", "AA01b   ", "AA01d   ", "BB02c   ", "BB01a   "), out);
	}

	@Test
	public void spilledSortReturnsEveryRecordInOrder() {
		Random random = new Random(7);
		List<String> records = new ArrayList<String>();
		for (int i = 0; i < 100; i++)
			records.add(String.format("%02d%06d", random.nextInt(20), i));
		CobolSort sort = new CobolSort("SORTFILE", null, record, 8, status);
		sort.keyAdd(field(0, 2), true);
		List<String> expected = new ArrayList<String>(records);
		// List.sort is stable, so the expected list keeps release order within each key; the
		// assertion checks that order across spilled runs too.
		expected.sort(Comparator.comparing((String s) -> s.substring(0, 2)).reversed());
		assertEquals(expected, run(sort, records, null));
		// After finalize, the same sort takes new keys and records and returns only the new ones.
		sort.finalize();
		sort.keyAdd(field(0, 2), true);
		assertEquals(Arrays.asList("02b     ", "01a     "), run(sort, Arrays.asList("01a     ", "02b     "), null));
	}

	@Test
	public void collatingSequenceOrdersAlphanumericKeys() {
		// Maps byte i to 255 - i, which ranks characters in reverse, so ascending keys come out C,
		// B, A.
		byte[] cs = new byte[256];
		for (int i = 0; i < 256; i++)
			cs[i] = (byte) (255 - i);
		List<String> records = Arrays.asList("A       ", "C       ", "B       ");
		List<String> reversed = Arrays.asList("C       ", "B       ", "A       ");
		CobolSort sort = new CobolSort("SORTFILE", null, record, 8, status, cs);
		assertEquals(reversed, run(sort.keyAdd(field(0, 1), false), records, null));
		sort = new CobolSort("SORTFILE", null, record, 8, status);
		assertEquals(reversed, run(sort.keyAdd(field(0, 1), false), records, cs));
	}

	@Test
	public void collatingSequenceOrdersSpilledRuns() {
		byte[] cs = new byte[256];
		for (int i = 0; i < 256; i++)
			cs[i] = (byte) (255 - i);
		List<String> records = new ArrayList<String>();
		for (char c = 'A'; c <= 'T'; c++)
			records.add(c + "       ");
		List<String> expected = new ArrayList<String>(records);
		Collections.reverse(expected);
		// Twenty one-letter records, more than fit in memory, are shuffled with a fixed seed; the
		// merged runs must still follow the reversed sequence.
		Collections.shuffle(records, new Random(3));
		CobolSort sort = new CobolSort("SORTFILE", null, record, 8, status, cs);
		assertEquals(expected, run(sort.keyAdd(field(0, 1), false), records, null));
	}

	/**
	 * Builds a table over the bytes of values, one step-byte entry per occurrence: "c3b1a2d1" with
	 * step 2 gives c3, b1, a2, d1.
	 */
	private PicX table(String values, int step) {
		byte[] mem = values.getBytes();
		return Factory.getVarAlphanum(mem, 0, step, false, null, new int[] {step}, new int[] {mem.length / step}, "T", false, false);
	}

	@Test
	public void tableSortReordersTheTableInPlace() {
		PicX t = table("c3b1a2d1", 2);
		new CobolSort(t).tableSort();
		assertEquals("a2b1c3d1", text(t, 4));
		t = table("c3b1a2d1", 2);
		CobolSort sort = new CobolSort(t);
		// The key is each entry's second byte, descending: keys 3, 1, 2, 1 give c3, a2, then b1
		// before d1 as in the table.
		sort.keyAdd(Factory.getVarAlphanum(t, 1, 1, false, null, new int[] {2}, new int[] {4}, "K", false, false), true);
		sort.tableSort();
		assertEquals("c3a2b1d1", text(t, 4));
	}

	/**
	 * Joins occurrences 1..n; intIAt counts from one.
	 */
	private static String text(PicX t, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 1; i <= n; i++)
			b.append(t.intIAt(i));
		return b.toString();
	}

	@Test
	public void keyTableGivesEachKeyItsTypeAndDirection() {
		PicX t = table("x01Ky00Az01Jw012", 4);
		byte[] keys = {1, 2, 0, 1, 0, 3, 0, 1, 16, 0, 0, 0, 1, 0, 9, 9};
		CobolSort sort = new CobolSort(t);
		// The assertion pins the order the key table's bytes produce for entries x01K, y00A, z01J
		// and w012.
		sort.keyTable(Factory.getVarAlphanum(keys, 0, keys.length, false, null, null, null, "KT", false, false));
		sort.tableSort();
		assertEquals("x01Kz01Jy00Aw012", text(t, 4));
		t = table("a1b1", 2);
		byte[] descending = {0, 16, 0, 0, 0, 1, 0};
		sort = new CobolSort(t);
		sort.keyTable(Factory.getVarAlphanum(descending, 0, 7, false, null, null, null, "KT", false, false));
		sort.tableSort();
		assertEquals("b1a1", text(t, 2));
	}

	@Test
	public void anyLengthTableSortsByValue() {
		PicXAnyLength t = new PicXAnyLength("T", 5);
		String[] values = {"pear", "fig", "banana", "apple", "fi"};
		for (int i = 0; i < values.length; i++)
			t.intIAt(i + 1).set(values[i]);
		// The supplier hands tableSort fresh one-occurrence ANY LENGTH items; "fi" before "fig"
		// shows that a value which is a prefix of another ranks first.
		new CobolSort(t).tableSort(() -> new PicXAnyLength("TMP", 1).intIAt(1));
		List<String> out = new ArrayList<String>();
		for (int i = 1; i <= 5; i++)
			out.add(t.intIAt(i).toString());
		assertEquals(Arrays.asList("apple", "banana", "fi", "fig", "pear"), out);
	}

	@Test
	public void returnBeforeAnyRecordIsAtEnd() {
		CobolSort sort = new CobolSort("SORTFILE", null, record, 8, status);
		sort.sort();
		try {
			sort.returnSort(into);
			fail();
		} catch (AtEndException e) {
			assertEquals("10", status.toString());
		}
	}
}
