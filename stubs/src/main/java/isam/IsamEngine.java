/*
 * Stand-in for the native ISAM engine behind mitarex.rtg.CtreeEnv, which can't be had here.
 * Fixed-length records are kept in a data file at the given name, read at open and written back
 * at close; the keys are built in memory. It keeps no locks and has no SQL.
 */
package isam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Every call answers 0 (or a count) on success, and minus an error code of the binding's
 * CtreeConstant on failure.
 */
public class IsamEngine {
	public static final int E_SYS_ERR = 1;
	public static final int E_PARAM_ERR = 2;
	public static final int E_MODE_CLASH = 4;
	public static final int E_DUPLICATE = 7;
	public static final int E_NOT_FOUND = 8;
	public static final int E_MISSING_FILE = 15;

	/** Open modes and start modes, as the binding numbers them. */
	private static final int INPUT = 0, OUTPUT = 1, OPEN_MASK = 3;
	private static final int EQUALS = 0, NOT_LESS = 1, GREATER = 2, LESS = 3, NOT_GREATER = 4;

	private static class Rec {
		final byte[] data;
		final long seq;

		Rec(byte[] data, long seq) {
			this.data = data;
			this.seq = seq;
		}
	}

	private static class IsamFile {
		String name;
		int mode, recLen;
		int[] offsets, lengths;
		boolean[] dups;
		TreeSet<Rec>[] keys;
		long nextSeq;
		int keynum;
		Rec current;
		/** True after start: the next read in either direction returns current itself. */
		boolean fresh;
	}

	private final Map<Long, IsamFile> files = new HashMap<Long, IsamFile>();
	private long nextHandle = 1;

	/**
	 * Opens name with record length and keys; answers the file's handle.
	 */
	@SuppressWarnings("unchecked")
	public synchronized long open(String name, int mode, int recordLength, int[] offsets, int[] lengths,
			boolean[] dups) {
		IsamFile f = new IsamFile();
		f.name = name;
		f.mode = mode & OPEN_MASK;
		f.recLen = recordLength;
		f.offsets = offsets;
		f.lengths = lengths;
		f.dups = dups;
		f.keys = new TreeSet[offsets.length];
		for (int k = 0; k < offsets.length; k++) {
			int off = offsets[k], end = offsets[k] + lengths[k];
			f.keys[k] = new TreeSet<Rec>((a, b) -> {
				int d = Arrays.compareUnsigned(a.data, off, end, b.data, off, end);
				return d != 0 ? d : Long.compare(a.seq, b.seq);
			});
		}
		File file = new File(name);
		try {
			if (f.mode == OUTPUT)
				new FileOutputStream(file).close();
			else if (!file.exists())
				return -E_MISSING_FILE;
			byte[] all = Files.readAllBytes(file.toPath());
			for (int p = 0; p + recordLength <= all.length; p += recordLength)
				add(f, new Rec(Arrays.copyOfRange(all, p, p + recordLength), f.nextSeq++));
		} catch (IOException e) {
			return -E_SYS_ERR;
		}
		files.put(nextHandle, f);
		return nextHandle++;
	}

	/**
	 * Writes the records back in the order they were written, unless the file was open for input.
	 */
	public synchronized int close(long handle) {
		IsamFile f = files.remove(handle);
		if (f == null)
			return -E_PARAM_ERR;
		if (f.mode == INPUT)
			return 0;
		try (OutputStream out = new FileOutputStream(f.name)) {
			Rec[] all = f.keys[0].toArray(new Rec[0]);
			Arrays.sort(all, (a, b) -> Long.compare(a.seq, b.seq));
			for (Rec r : all)
				out.write(r.data);
		} catch (IOException e) {
			return -E_SYS_ERR;
		}
		return 0;
	}

	/**
	 * 0 for an open handle.
	 */
	public synchronized int check(long handle) {
		return files.containsKey(handle) ? 0 : -E_PARAM_ERR;
	}

	public synchronized int unlock(long handle) {
		return check(handle);
	}

	/**
	 * Reads the record whose key keynum equals the key in record (at pos).
	 */
	public synchronized int read(long handle, byte[] record, int pos, int keynum) {
		IsamFile f = files.get(handle);
		if (f == null || keynum < 0 || keynum >= f.keys.length)
			return -E_PARAM_ERR;
		Rec r = find(f, keynum, record, pos, f.lengths[keynum], EQUALS);
		if (r == null)
			return -E_NOT_FOUND;
		f.keynum = keynum;
		f.current = r;
		f.fresh = false;
		return copy(f, r, record, pos);
	}

	/**
	 * Positions on the record that mode finds for the first keysize bytes of key keynum; the
	 * next read in either direction returns it.
	 */
	public synchronized int start(long handle, byte[] record, int pos, int keynum, int keysize, int mode) {
		IsamFile f = files.get(handle);
		if (f == null || keynum < 0 || keynum >= f.keys.length || mode < EQUALS || mode > NOT_GREATER)
			return -E_PARAM_ERR;
		int size = keysize <= 0 || keysize > f.lengths[keynum] ? f.lengths[keynum] : keysize;
		Rec r = find(f, keynum, record, pos, size, mode);
		if (r == null)
			return -E_NOT_FOUND;
		f.keynum = keynum;
		f.current = r;
		f.fresh = true;
		return 0;
	}

	public synchronized int next(long handle, byte[] record, int pos) {
		return step(handle, record, pos, true);
	}

	public synchronized int previous(long handle, byte[] record, int pos) {
		return step(handle, record, pos, false);
	}

	public synchronized int write(long handle, byte[] record, int pos, int size) {
		IsamFile f = files.get(handle);
		int rc = writable(f);
		if (rc != 0)
			return rc;
		Rec r = new Rec(data(f, record, pos, size), f.nextSeq++);
		if (duplicate(f, r, null))
			return -E_DUPLICATE;
		add(f, r);
		return 0;
	}

	/**
	 * Replaces the record with the same key 0.
	 */
	public synchronized int rewrite(long handle, byte[] record, int pos, int size) {
		IsamFile f = files.get(handle);
		int rc = writable(f);
		if (rc != 0)
			return rc;
		Rec old = find(f, 0, record, pos, f.lengths[0], EQUALS);
		if (old == null)
			return -E_NOT_FOUND;
		Rec r = new Rec(data(f, record, pos, size), old.seq);
		if (duplicate(f, r, old))
			return -E_DUPLICATE;
		remove(f, old);
		add(f, r);
		if (f.current == old)
			f.current = r;
		return 0;
	}

	/**
	 * Deletes the record with the same key 0.
	 */
	public synchronized int delete(long handle, byte[] record, int pos) {
		IsamFile f = files.get(handle);
		int rc = writable(f);
		if (rc != 0)
			return rc;
		Rec old = find(f, 0, record, pos, f.lengths[0], EQUALS);
		if (old == null)
			return -E_NOT_FOUND;
		remove(f, old);
		if (f.current == old)
			f.fresh = false;
		return 0;
	}

	private static int writable(IsamFile f) {
		if (f == null || f.keys.length == 0)
			return -E_PARAM_ERR;
		return f.mode == INPUT ? -E_MODE_CLASH : 0;
	}

	private static byte[] data(IsamFile f, byte[] record, int pos, int size) {
		byte[] data = new byte[f.recLen];
		System.arraycopy(record, pos, data, 0, Math.min(size, f.recLen));
		return data;
	}

	private static void add(IsamFile f, Rec r) {
		for (TreeSet<Rec> key : f.keys)
			key.add(r);
	}

	private static void remove(IsamFile f, Rec r) {
		for (TreeSet<Rec> key : f.keys)
			key.remove(r);
	}

	/**
	 * True when a key without duplicates already holds r's value in a record other than self.
	 */
	private static boolean duplicate(IsamFile f, Rec r, Rec self) {
		for (int k = 0; k < f.keys.length; k++) {
			Rec same = f.dups[k] ? null : find(f, k, r.data, 0, f.lengths[k], EQUALS);
			if (same != null && same != self)
				return true;
		}
		return false;
	}

	/**
	 * A record to search key k with: the first size bytes of the key in record (at pos), then fill.
	 */
	private static Rec probe(IsamFile f, int k, byte[] record, int pos, int size, int fill, long seq) {
		byte[] data = new byte[f.recLen];
		Arrays.fill(data, f.offsets[k], f.offsets[k] + f.lengths[k], (byte) fill);
		System.arraycopy(record, pos + f.offsets[k], data, f.offsets[k], size);
		return new Rec(data, seq);
	}

	private static Rec find(IsamFile f, int k, byte[] record, int pos, int size, int mode) {
		TreeSet<Rec> key = f.keys[k];
		Rec low = probe(f, k, record, pos, size, 0, Long.MIN_VALUE);
		Rec high = probe(f, k, record, pos, size, 0xff, Long.MAX_VALUE);
		switch (mode) {
		case EQUALS:
			Rec r = key.ceiling(low);
			int off = f.offsets[k];
			return r != null && Arrays.equals(r.data, off, off + size, low.data, off, off + size) ? r : null;
		case NOT_LESS:
			return key.ceiling(low);
		case GREATER:
			return key.higher(high);
		case LESS:
			return key.lower(low);
		default:
			return key.floor(high);
		}
	}

	/**
	 * Reads on from the current record in the order of the key last read or started on.
	 */
	private int step(long handle, byte[] record, int pos, boolean forward) {
		IsamFile f = files.get(handle);
		if (f == null || f.keys.length == 0)
			return -E_PARAM_ERR;
		TreeSet<Rec> key = f.keys[f.keynum];
		Rec r;
		if (f.fresh)
			r = f.current;
		else if (f.current == null)
			r = key.isEmpty() ? null : forward ? key.first() : key.last();
		else
			r = forward ? key.higher(f.current) : key.lower(f.current);
		if (r == null)
			return -E_NOT_FOUND;
		f.current = r;
		f.fresh = false;
		return copy(f, r, record, pos);
	}

	private static int copy(IsamFile f, Rec r, byte[] record, int pos) {
		System.arraycopy(r.data, 0, record, pos, f.recLen);
		return f.recLen;
	}
}
