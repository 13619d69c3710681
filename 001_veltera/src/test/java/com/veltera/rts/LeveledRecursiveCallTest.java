/*
 * Checks LeveledRecursiveCall, the wrapper that lets a program call itself. The first level runs
 * on the original object and deeper levels on other instances of its class. The wrapper is cached
 * per program and FactoryData, forwards names, local storage, entry points and the resident
 * marker, and IsInitial programs pass through unwrapped.
 */
package com.veltera.rts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LeveledRecursiveCallTest {
	/** Each run records its instance, then calls itself through the wrapper argv[0] down to depth 0. */
	public static class Recursive implements VelteraCall, LocalStorageProvider {
		/**
		 * These lists are static so the original and every instance made by the wrapper record
		 * into the same ones.
		 */
		static final List<Object> runs = new ArrayList<Object>();
		static final List<Object> finalized = new ArrayList<Object>();
		static final List<Object> closed = new ArrayList<Object>();

		public Object call(Object[] argv) {
			runs.add(this);
			int depth = (Integer) argv[1];
			if (depth > 0)
				((VelteraCall) argv[0]).call(new Object[] {argv[0], depth - 1});
			return depth;
		}

		public void perform(int from, int to) {
			runs.add(this);
		}

		public void finalize() {
			finalized.add(this);
		}

		public void closeFiles() {
			closed.add(this);
		}

		public Object newLocalStorage() {
			return "local";
		}
	}

	/**
	 * Has no no-argument constructor, so the wrapper cannot make a deeper-level instance.
	 */
	public static class NoDefault extends Recursive {
		public NoDefault(int x) {
		}
	}

	public static class Entries extends Recursive implements WithEntryPoints, IsResident {
		public String[] getEntryPoints() {
			return new String[] {"E1"};
		}

		public Object call(int entrypoint, Object[] arg) {
			return "entry " + entrypoint;
		}
	}

	public static class Initial extends Recursive implements IsInitial {
	}

	@Test
	public void eachLevelRunsOnItsOwnInstance() {
		FactoryData f = Factory.get();
		Recursive prog = new Recursive();
		VelteraCall wrapper = LeveledRecursiveCall.get(prog, f);
		// The same program and FactoryData give the same wrapper.
		assertSame(wrapper, LeveledRecursiveCall.get(prog, f));
		Recursive.runs.clear();
		// Depth 2 gives three runs: prog at the top, then instances for depths 1 and 0, which
		// differ from each other, the deepest also from prog.
		wrapper.call(new Object[] {wrapper, 2});
		assertEquals(3, Recursive.runs.size());
		assertSame(prog, Recursive.runs.get(0));
		assertNotSame(Recursive.runs.get(1), Recursive.runs.get(2));
		assertNotSame(prog, Recursive.runs.get(2));
		Recursive.runs.clear();
		wrapper.call(new Object[] {wrapper, 1});
		// The next top-level call and perform both run on prog again.
		wrapper.perform(1, 2);
		assertSame(prog, Recursive.runs.get(0));
		assertSame(prog, Recursive.runs.get(2));
		assertEquals(Recursive.class.getName(), ((WithName) wrapper).getName());
		assertEquals("local", ((LocalStorageProvider) wrapper).newLocalStorage());

		LeveledRecursiveCall lrc = (LeveledRecursiveCall) wrapper;
		Recursive.finalized.clear();
		// closeFiles reaches only prog and finalizes nothing; forceAllFinalize then makes three
		// finalize calls, empties the wrapper and drops it from recurCallList.
		lrc.closeFiles();
		assertEquals(Arrays.asList(prog), Recursive.closed);
		assertTrue(Recursive.finalized.isEmpty());
		lrc.forceAllFinalize();
		assertEquals(3, Recursive.finalized.size());
		assertTrue(lrc.isEmpty());
		assertNull(f.recurCallList.get(prog));
	}

	@Test
	public void aClassThatCannotBeMadeIsError7() {
		VelteraCall wrapper = LeveledRecursiveCall.get(new NoDefault(0), Factory.get());
		try {
			wrapper.call(new Object[] {wrapper, 1});
			fail();
		} catch (VelteraRuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Runtime error 7: " + NoDefault.class.getName()));
		}
	}

	@Test
	public void wrappersKeepMarkersAndInitialProgramsComeBackAsTheyAre() {
		Initial initial = new Initial();
		assertSame(initial, LeveledRecursiveCall.get(initial, Factory.get()));
		VelteraCall wrapper = LeveledRecursiveCall.get(new Entries(), Factory.get());
		assertTrue(wrapper instanceof IsResident);
		assertArrayEquals(new String[] {"E1"}, ((WithEntryPoints) wrapper).getEntryPoints());
		assertEquals("entry 2", ((WithEntryPoints) wrapper).call(2, null));
		// The resident marker is copied only when the program has it.
		assertFalse(LeveledRecursiveCall.get(new Recursive(), Factory.get()) instanceof IsResident);
	}
}
