package com.veltera.rts;

import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

import java.util.Hashtable;

/**
 * Makes data items and holds the runtime's loader and per-thread state.
 */
public class Factory {
	private static final ThreadLocal<ThreadDependingData> threadData = ThreadLocal.withInitial(ThreadDependingData::new);
	private static CallLoader loader;

	public static FactoryData get() {
		return (FactoryData) VelteraSystem.get(FactoryData.class);
	}

	/**
	 * The CallLoader that programs come through, or null when they come from the class path.
	 */
	public static CallLoader getLoader() {
		return loader;
	}

	public static void setLoader(CallLoader callLoader) {
		loader = callLoader;
	}

	public static Class classForName(String name) throws ClassNotFoundException {
		return loader == null ? Class.forName(name) : Class.forName(name, true, loader);
	}

	/**
	 * The current thread's live programs by class name.
	 */
	public static Hashtable getCalls() {
		return threadData.get().calls;
	}

	public static PicX getVarAlphanum(byte[] memory, int offset, int length, boolean redefines,
			CobolVar redefined, int[] steps, int[] dims, String name, boolean isFinal, boolean justified) {
		return new PicX(memory, offset, length, name, null, steps, dims, isFinal);
	}

	public static PicX getVarAlphanum(CobolVar parent, int offset, int length, boolean redefines,
			CobolVar redefined, int[] steps, int[] dims, String name, boolean isFinal, boolean justified) {
		return new PicX(null, offset, length, name, parent, steps, dims, isFinal);
	}

	/**
	 * An unsigned big-endian binary item (COMP-X).
	 */
	public static NumericVar getVarCompX(CobolVar parent, int offset, int length, boolean redefines,
			CobolVar redefined, int[] steps, int[] dims, String name, boolean isFinal, int digits,
			int scale, boolean signed, boolean justified, boolean blankWhenZero) {
		return new NumericVar(null, offset, length, name, parent, steps, dims, isFinal);
	}

	public static void myArraycopy(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
		System.arraycopy(src, srcPos, dest, destPos, length);
	}
}
