package com.veltera.io;

import com.veltera.rts.SortKeyItem;

/**
 * One record of a sort with its keys. index is its position (from 1) in a sorted table.
 */
public class ItemToSort implements Comparable<ItemToSort> {
	private final SortKeyItem[] keys;
	public final byte[] memory;
	private final int index;

	public ItemToSort(SortKeyItem[] keys, byte[] memory) {
		this(keys, memory, 0);
	}

	public ItemToSort(SortKeyItem[] keys, byte[] memory, int index) {
		this.keys = keys;
		this.memory = memory;
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Compares key by key; ANY LENGTH keys compare the table's values at both indexes.
	 */
	public int compareTo(ItemToSort o) {
		if (keys != null) {
			for (SortKeyItem k : keys) {
				int d = k.isAnyLength() ? k.compare(index, o.index) : k.compare(memory, o.memory);
				if (d != 0)
					return d;
			}
		}
		return 0;
	}
}
