package com.veltera.rts;

/**
 * The keys of a sort and the collating sequence that ranks the bytes of alphanumeric keys.
 */
public class SortKey {
	public SortKeyItem[] keyArray;
	/** The rank, 0..255, of each byte value. */
	public int[] colSeq = new int[256];

	public SortKey() {
		setCollatingSequence((int[]) null);
	}

	/**
	 * cs[b] is the rank of byte b; bytes past cs, and every byte when cs is null, rank as
	 * themselves.
	 */
	public void setCollatingSequence(byte[] cs) {
		for (int i = 0; i < colSeq.length; i++)
			colSeq[i] = cs != null && i < cs.length ? cs[i] & 0xff : i;
	}

	public void setCollatingSequence(int[] cs) {
		for (int i = 0; i < colSeq.length; i++)
			colSeq[i] = cs != null && i < cs.length ? cs[i] : i;
	}
}
