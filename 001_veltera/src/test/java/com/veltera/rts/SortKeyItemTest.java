/*
 * Checks SortKeyItem.compare for key types given by numeric code. Each case builds an ascending
 * and a descending item over the whole array and requires the first value to rank lower ascending
 * and higher descending. Binary and float inputs follow the runtime's byte order, and alphanumeric
 * keys follow the shared SortKey's collating sequence.
 */
package com.veltera.rts;

import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class SortKeyItemTest {
	private final SortKey key = new SortKey();

	private void assertLess(int type, byte[] low, byte[] high) {
		// Offset 0 and length low.length cover every byte, so high must be just as long.
		SortKeyItem asc = new SortKeyItem(false, type, 0, low.length, 0, key);
		SortKeyItem desc = new SortKeyItem(true, type, 0, low.length, 0, key);
		assertTrue("type " + type, asc.compare(low, high) < 0 && asc.compare(high, low) > 0);
		assertTrue("type " + type + " descending", desc.compare(low, high) > 0);
	}

	/**
	 * Lays out value as a size-byte integer in the configured order: bin(2, 256) is {0x00, 0x01}
	 * little-endian, where low bytes come first, and {0x01, 0x00} big-endian, taken from the end
	 * of the eight bytes.
	 */
	private static byte[] bin(int size, long value) {
		ByteBuffer b = ByteBuffer.allocate(8).order(Config.LITTLE_ENDIAN ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
		b.putLong(value);
		byte[] r = new byte[size];
		System.arraycopy(b.array(), Config.LITTLE_ENDIAN ? 0 : 8 - size, r, 0, size);
		return r;
	}

	@Test
	public void zonedKeysOrderBySignThenMagnitude() {
		assertLess(2, "01K".getBytes(), "01J".getBytes());
		assertLess(2, "01J".getBytes(), "00A".getBytes());
		assertLess(2, "012".getBytes(), "01C".getBytes());
		assertLess(4, "-12".getBytes(), "-03".getBytes());
		assertLess(4, "-03".getBytes(), "+01".getBytes());
	}

	@Test
	public void packedKeysReadTheSignNibble() {
		assertLess(6, new byte[] {0x01, 0x2D}, new byte[] {0x00, 0x5D});
		assertLess(6, new byte[] {0x00, 0x5D}, new byte[] {0x00, 0x1C});
	}

	@Test
	public void binaryKeysFollowTheByteOrder() {
		assertLess(13, bin(2, -300), bin(2, -2));
		assertLess(13, bin(2, -2), bin(2, 1));
		assertLess(13, bin(2, 255), bin(2, 256));
		assertLess(14, bin(2, 255), bin(2, 256));
		assertLess(11, new byte[] {(byte) 0xFF, 0x00}, new byte[] {0x00, 0x01});
	}

	@Test
	public void floatKeysCompareAsNumbers() {
		ByteOrder order = Config.LITTLE_ENDIAN ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
		assertLess(15, ByteBuffer.allocate(4).order(order).putFloat(-2.5f).array(),
				ByteBuffer.allocate(4).order(order).putFloat(1.5f).array());
		assertLess(15, ByteBuffer.allocate(8).order(order).putDouble(0.25).array(),
				ByteBuffer.allocate(8).order(order).putDouble(1e10).array());
	}

	@Test
	public void alphanumericKeysFollowTheCollatingSequence() {
		assertLess(16, "AB".getBytes(), "BA".getBytes());
		byte[] cs = new byte[256];
		for (int i = 0; i < 256; i++)
			cs[i] = (byte) (255 - i);
		// Maps byte i to 255 - i, reversing character order, so "BA" now ranks below "AB".
		key.setCollatingSequence(cs);
		assertLess(16, "BA".getBytes(), "AB".getBytes());
	}
}
