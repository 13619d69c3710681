/*
 * Walks a class file just far enough to find its SourceDebugExtension attribute, then parses that
 * SMAP text into line ranges for one stratum. getLineInfo maps a Java line back to a source file
 * and line through those ranges. The constructor does all of the reading, and any failure leaves
 * isOk false.
 */
package com.veltera.rts;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the SMAP (JSR-45) of a class file's SourceDebugExtension attribute and maps Java lines to
 * source files and lines of its default stratum.
 */
public class SMAPReader {

	/**
	 * A source file and line.
	 */
	public static class CobolInfo {
		public String fileName;
		public int line;
	}

	/** One line section entry: inputStart#file,repeat:outputStart,increment. */
	private static class LineRange {
		String fileName;
		int inputStart, repeat, outputStart, increment;
	}

	private final List<LineRange> lines = new ArrayList<LineRange>();
	private boolean ok;

	/**
	 * Reads the class file from is and closes it; isOk tells whether a SMAP was found.
	 */
	public SMAPReader(InputStream is) {
		try (DataInputStream in = new DataInputStream(is)) {
			String smap = readDebugExtension(in);
			if (smap != null)
				ok = parse(smap);
		} catch (IOException | RuntimeException e) {
			ok = false;
		}
	}

	public boolean isOk() {
		return ok;
	}

	/**
	 * The source location of javaLine, or line 0 and no file when no range holds it.
	 */
	public CobolInfo getLineInfo(int javaLine) {
		CobolInfo result = new CobolInfo();
		for (LineRange r : lines) {
			int inc = Math.max(r.increment, 1);
			int i = (javaLine - r.outputStart) / inc;
			if (javaLine >= r.outputStart && i < r.repeat) {
				result.fileName = r.fileName;
				result.line = r.inputStart + i;
				break;
			}
		}
		return result;
	}

	private static String readDebugExtension(DataInputStream in) throws IOException {
		// The constant pool is indexed from 1, and utf8 keeps only its UTF8 strings, by index.
		if (in.readInt() != 0xCAFEBABE)
			return null;
		in.readInt();
		int count = in.readUnsignedShort();
		String[] utf8 = new String[count];
		for (int i = 1; i < count; i++) {
			int tag = in.readUnsignedByte();
			switch (tag) {
			case 1:
				utf8[i] = in.readUTF();
				break;
			// Long and Double entries take 8 bytes and two pool slots, so i skips one more.
			case 5:
			case 6:
				in.readLong();
				i++;
				break;
			case 15:
				in.skipBytes(3);
				break;
			case 7:
			case 8:
			case 16:
			case 19:
			case 20:
				in.skipBytes(2);
				break;
			// Integer, Float, member refs, NameAndType, Dynamic and InvokeDynamic entries all have
			// 4 bytes.
			default:
				in.skipBytes(4);
			}
		}
		// This skips the access flags, this_class and super_class, then the interface indexes.
		in.skipBytes(6);
		in.skipBytes(2 * in.readUnsignedShort());
		// Fields and then methods: 6 bytes of flags, name and descriptor, then their attributes.
		for (int members = 0; members < 2; members++) {
			for (int n = in.readUnsignedShort(); n > 0; n--) {
				in.skipBytes(6);
				skipAttributes(in);
			}
		}
		for (int n = in.readUnsignedShort(); n > 0; n--) {
			String name = utf8[in.readUnsignedShort()];
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			if ("SourceDebugExtension".equals(name))
				return new String(data, StandardCharsets.UTF_8);
		}
		return null;
	}

	/**
	 * Each attribute is a 2-byte name index, a 4-byte length and that many bytes.
	 */
	private static void skipAttributes(DataInputStream in) throws IOException {
		for (int n = in.readUnsignedShort(); n > 0; n--) {
			in.skipBytes(2);
			in.skipBytes(in.readInt());
		}
	}

	/**
	 * Reads the file and line sections of the default stratum, or of the last one when none is
	 * the default.
	 */
	private boolean parse(String smap) {
		String[] text = smap.split("\r\n|\r|\n");
		if (text.length < 3 || !text[0].trim().equals("SMAP"))
			return false;
		String stratum = text[2].trim();
		String section = null;
		String current = null;
		boolean found = false;
		Map<String, String> files = new HashMap<String, String>();
		String fileId = "0";
		for (int i = 3; i < text.length; i++) {
			String line = text[i].trim();
			if (line.startsWith("*S ")) {
				// Each new stratum clears what came before, so when no stratum matches the
				// default, the last one is kept.
				if (found)
					break;
				current = line.substring(3).trim();
				found = current.equals(stratum);
				lines.clear();
				files.clear();
				fileId = "0";
				section = null;
			} else if (line.startsWith("*")) {
				section = line;
			} else if ("*F".equals(section) && line.length() > 0) {
				// A "+" entry is followed by a path line, which the i++ skips.
				boolean withPath = line.startsWith("+");
				if (withPath)
					line = line.substring(1).trim();
				int sp = line.indexOf(' ');
				files.put(line.substring(0, sp), line.substring(sp + 1).trim());
				if (withPath)
					i++;
			} else if ("*L".equals(section) && line.length() > 0) {
				int colon = line.indexOf(':');
				String in = line.substring(0, colon), out = line.substring(colon + 1);
				LineRange r = new LineRange();
				int hash = in.indexOf('#'), comma = in.indexOf(',');
				int end = hash >= 0 ? hash : comma >= 0 ? comma : in.length();
				r.inputStart = Integer.parseInt(in.substring(0, end));
				// An entry without "#" keeps the file of the previous entry, starting from "0".
				if (hash >= 0)
					fileId = in.substring(hash + 1, comma >= 0 ? comma : in.length());
				r.repeat = comma >= 0 ? Integer.parseInt(in.substring(comma + 1)) : 1;
				comma = out.indexOf(',');
				r.outputStart = Integer.parseInt(comma >= 0 ? out.substring(0, comma) : out);
				r.increment = comma >= 0 ? Integer.parseInt(out.substring(comma + 1)) : 1;
				r.fileName = files.get(fileId);
				lines.add(r);
			}
		}
		// This is true once any stratum section was seen.
		return current != null;
	}
}
