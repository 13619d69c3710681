/*
 * Compares two records on one key field for sorting. The constructor uses the field's type,
 * offset, size and byte order to fix which bytes to scan, in which direction, and where the sign
 * is. compare() then picks a sign-aware zoned or binary scan, a float or double subtraction, or a
 * plain scan weighted by the parent key's colSeq table, and negates the result for descending
 * keys. Items built with an IPicAnyLength compare whole byte arrays of varying length instead of a
 * fixed slice.
 */
package com.veltera.rts;

public class SortKeyItem implements VarType {
	/**
	 * Read once at class load. It decides the scan direction for native binary and float fields,
	 * and the byte order used to rebuild float and double values.
	 */
	private static boolean littleEndian = Config.getProperty(".little_endian",Config.LITTLE_ENDIAN);

	/**
	 * Maps each byte to itself except '{' and 'A' to 'I', which map to '0' to '9'. So a zoned
	 * digit carrying a sign compares equal to the same plain digit; for example, 'C' and '3' both
	 * weigh '3'.
	 */
	private static final int[] zonedCS = new int[256];

	static {
		for (int i = 0; i < zonedCS.length; i++)
			zonedCS[i] = i;
		zonedCS['{'] = '0';
		zonedCS['A'] = '1';
		zonedCS['B'] = '2';
		zonedCS['C'] = '3';
		zonedCS['D'] = '4';
		zonedCS['E'] = '5';
		zonedCS['F'] = '6';
		zonedCS['G'] = '7';
		zonedCS['H'] = '8';
		zonedCS['I'] = '9';
	}

	public final boolean descending;
	public final int type;
	private int offset;
	public final int size;
	public final int digits;
	private int signumOffset;
	/**
	 * The scan starts at compStart, moves by compInc and stops before compEnd, which lies one byte
	 * past the field on the far side.
	 */
	private int compStart;
	private int compEnd;
	private int compInc;
	private SortKey parent;
	private IPicAnyLength anyLength;

	/**
	 * Offset, size and digits are zero here. Comparisons use the whole element byte arrays from
	 * anyLength, and removeOffset leaves such items untouched.
	 */
	public SortKeyItem(boolean descendin, int typ, IPicAnyLength anyLength, SortKey parent) {
		this(descendin, typ, 0, 0, 0, parent);
		this.anyLength = anyLength;
	}

	public SortKeyItem(boolean descendin, int typ, int offse, int siz,
			int digit, SortKey p) {
		descending = descendin;
		size = siz;
		digits = digit;
		parent = p;
		// Must run after size is set, since compEnd is offset plus size.
		setOffset(offse);
		compInc = 1;
		switch (typ) {
		case 0:
		case 1:
		case 7:
		case 9:
		case BINARY_UNSIGNED:
		case 12:
		case ALPHANUMERIC:
		case 17:
		case 18:
		case 19:
		case 20:
		case 22:
			type = typ;
			break;
		case 2:
		case 3:
		case 6:
		case 8:
			// sign held in the last byte
			signumOffset = offset + size - 1;
			type = typ;
			break;
		case 4:
		case 5:
		case 11:
			// sign held in the first byte
			signumOffset = offset;
			type = typ;
			break;
		case NATIVE_SIGNED:
		case NATIVE_UNSIGNED:
			// Little-endian native integers are scanned from the last byte down, so the most
			// significant byte is weighed first. For example, offset 4 and size 4 scan 7, 6, 5, 4
			// and stop at 3.
			if (littleEndian) {
				compStart = offset + size - 1;
				compEnd = offset - 1;
				compInc = -1;
				signumOffset = offset;
			}
			// signumOffset ends as compStart, the first byte scanned and the most significant one.
			// That is offset on big-endian and offset + size - 1 on little-endian.
			signumOffset = compStart;
			type = typ;
			break;

		case 15:
			signumOffset = 0;
			// an 8 byte float is compared as a double
			if (size == 8)
				this.type = 99;
			else
				this.type = 15;
			if (littleEndian) {
				compStart = offset + size - 1;
				compEnd = offset - 1;
				compInc = -1;
			}
			break;
		default:
			type = typ;
			break;
		}
	}

	public int getOffset() {
		return offset;
	}

	private void setOffset(int offse) {
		offset = offse;
		compStart = offset;
		compEnd = offset + size;
	}

	/**
	 * Shifts every stored position back by offse, so positions become relative to a buffer that
	 * starts offse bytes later. For example, offset 10 with offse 8 becomes 2.
	 */
	public void removeOffset(int offse) {
		if (anyLength == null) {
			offset -= offse;
			compStart -= offse;
			compEnd -= offse;
			signumOffset -= offse;
		}
	}

	/**
	 * Plain digits, '+', '{' and 'A' to 'I' count as positive signs; any other sign byte counts as
	 * negative.
	 */
	private static boolean isPositive(byte c) {
		switch (c) {
		case '{':
		case 'A':
		case 'B':
		case 'C':
		case 'D':
		case 'E':
		case 'F':
		case 'G':
		case 'H':
		case 'I':
		case '0':
		case '1':
		case '2':
		case '3':
		case '4':
		case '5':
		case '6':
		case '7':
		case '8':
		case '9':
		case '+':
			return true;

		}
		return false;

	}

	/**
	 * Returns the first nonzero difference of zonedCS weights in scan order, or 0 when the whole
	 * range matches.
	 */
	private int zoncmp(byte[] l1, byte[] l2) {
		int d;
		for (int i = compStart; i != compEnd; i += compInc) {
			if ((d = zonedCS[l1[i] & 255] - zonedCS[l2[i] & 255]) != 0)
				return d;
		}
		return (0);
	}

	/**
	 * Any negative value sorts before any non-negative one. When both are negative the scan result
	 * is reversed, so larger magnitudes come first.
	 */
	private int zoncmp(byte[] l1, boolean negative1, byte[] l2,
			boolean negative2) {
		if (negative1) {
			if (negative2)
				return -zoncmp(l1, l2);
			return (-1);
		}
		if (negative2)
			return (1);
		return zoncmp(l1, l2);
	}

	private int memcmp(byte[] l1, byte[] l2) {
		int d;
		for (int i = compStart; i != compEnd; i += compInc) {
			if ((d = parent.colSeq[l1[i] & 255] - parent.colSeq[l2[i] & 255]) != 0)
				return d;
		}
		return (0);
	}

	/**
	 * Compares the common prefix under colSeq. On a tie the shorter array sorts first; for
	 * example, lengths 3 and 5 give -2.
	 */
	private int memcmpal(byte[] l1, byte[] l2) {
		int d, n = l1.length < l2.length ? l1.length : l2.length;
		for (int i = 0; i < n; i++) {
			if ((d = parent.colSeq[l1[i] & 255] - parent.colSeq[l2[i] & 255]) != 0)
				return d;
		}
		return (l1.length - l2.length);
	}

	private int memcmp(byte[] l1, boolean negative1, byte[] l2,
			boolean negative2) {
		if (negative1) {
			if (negative2)
				return -memcmp(l1, l2);
			return (-1);
		}
		if (negative2)
			return (1);
		return memcmp(l1, l2);
	}

	/**
	 * Two negatives are not reversed here. In two's complement, bytewise order among negatives
	 * already matches numeric order, so 0xFF (-1) sorts after 0xFE (-2).
	 */
	private int bincmp(byte[] l1, boolean negative1, byte[] l2,
			boolean negative2) {
		if (negative1) {
			if (negative2)
				return memcmp(l1, l2);
			return (-1);
		}
		if (negative2)
			return (1);
		return memcmp(l1, l2);
	}

	/**
	 * Assembles four bytes from offset into IEEE 754 bits, in the configured byte order.
	 */
	private float toFloat(byte[] mem) {
		int start = offset, ret;
		if (littleEndian) {
			ret = (mem[start++] & 0xff);
			ret |= ((mem[start++] & 0xff) << 8);
			ret |= ((mem[start++] & 0xff) << 16);
			ret |= ((mem[start++] & 0xff) << 24);
		} else {
			ret = ((mem[start++] & 0xff) << 24);
			ret |= ((mem[start++] & 0xff) << 16);
			ret |= ((mem[start++] & 0xff) << 8);
			ret |= (mem[start] & 0xff);
		}
		return Float.intBitsToFloat(ret);
	}

	private double toDouble(byte[] mem) {
		int start = offset;
		long ret;
		if (littleEndian) {
			ret = (mem[start++] & 0xffL);
			ret |= ((mem[start++] & 0xffL) << 8);
			ret |= ((mem[start++] & 0xffL) << 16);
			ret |= ((mem[start++] & 0xffL) << 24);
			ret |= ((mem[start++] & 0xffL) << 32);
			ret |= ((mem[start++] & 0xffL) << 40);
			ret |= ((mem[start++] & 0xffL) << 48);
			ret |= ((mem[start] & 0xffL) << 56);
		} else {
			ret = ((mem[start++] & 0xffL) << 56);
			ret |= ((mem[start++] & 0xffL) << 48);
			ret |= ((mem[start++] & 0xffL) << 40);
			ret |= ((mem[start++] & 0xffL) << 32);
			ret |= ((mem[start++] & 0xffL) << 24);
			ret |= ((mem[start++] & 0xffL) << 16);
			ret |= ((mem[start++] & 0xffL) << 8);
			ret |= (mem[start] & 0xffL);
		}
		return Double.longBitsToDouble(ret);
	}

	/**
	 * Compares the elements at the two indexes of the any-length source by their byte contents.
	 */
	public int compare(int index1,int index2) {
		return compare(anyLength.intIAt(index1).getBytes(),anyLength.intIAt(index2).getBytes());
	}
	
	public int compare(byte[] l1, byte[] l2) {
		int result;
		switch (type) {
		case 2:
		case 3:
		case 4:
		case 5:
			result = zoncmp(l1, !isPositive(l1[signumOffset]), l2, !isPositive(l2[signumOffset]));
			break;
		case 6:
		case 8:
			// A low nibble of 13 in the sign byte flags the value as negative.
			result = memcmp(l1, (l1[signumOffset] & 0x0f) == 13, l2, (l2[signumOffset] & 0x0f) == 13);
			break;
		case 11:
		case NATIVE_SIGNED:
			// The high bit of the most significant byte is the two's complement sign.
			result = bincmp(l1, (l1[signumOffset] & 0x80) != 0, l2, (l2[signumOffset] & 0x80) != 0);
			break;
		case 15: {
			// Only the sign of the difference is kept, so the result is -1, 0 or 1. A NaN
			// difference fails both tests and yields 0.
			float fres = toFloat(l1)
					- toFloat(l2);
			if (fres>0.0f)
				  result=1;
			else
			if (fres<0.0f)
				  result=-1;
			else
				result=0;
			break;
		}
		case ALPHANUMERIC:
			if (anyLength != null)
				result = memcmpal(l1, l2);
			else
				result = memcmp(l1, l2);
			break;
		case 99: {
			double dres = toDouble(l1)
					- toDouble(l2);
			if (dres>0.0)
				  result=1;
			else
			if (dres<0.0)
				  result=-1;
			else
				result=0;
			break;
			}
		default:
			result = memcmp(l1, l2);
		}
		// Descending keys invert the final order after every type-specific comparison.
		if (descending)
			return -result;
		return result;
	}

	public boolean isAnyLength() {
		return anyLength != null;
	}

}
