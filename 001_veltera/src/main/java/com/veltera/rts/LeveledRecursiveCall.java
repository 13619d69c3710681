/*
 * Wraps a program instance so that each nesting depth of a recursive invocation runs on its own
 * instance. The static get returns IsInitial instances and existing wrappers unchanged, and wraps
 * entry-point or resident programs in subclasses that keep those marker interfaces. Other programs
 * get a wrapper cached in recurCallList, keyed by the instance. Every call, perform, closeFiles or
 * entry call picks the instance for the current level, creating one by reflection when needed. It
 * raises level while the call runs and lowers it in a finally block. finalize releases instances
 * from the top index down to the current level.
 */
package com.veltera.rts;

import java.util.ArrayList;

public class LeveledRecursiveCall implements VelteraCall, WithName, LocalStorageProvider, RuntimeErrorsNumbers {

	private final Class	callClass;

	public static VelteraCall get(Object ic, FactoryData f) {
		if (!(ic instanceof IsInitial) &&
			!(ic instanceof LeveledRecursiveCall)) {
			
			// Programs with entry points or resident programs get a new wrapper that keeps their marker interfaces
			if(ic instanceof WithEntryPoints) {
				if (ic instanceof IsResident) 
					return new WEPointsResident((WithEntryPoints)ic);
				
				return new WEPoints((WithEntryPoints)ic);
			}
			if (ic instanceof IsResident) 
				return new Resident((VelteraCall)ic);
			
			// Only plain programs are cached here; the entry-point and resident wrappers above are
			// created anew on each call.
			VelteraCall result = (VelteraCall)f.recurCallList.get(ic);
			if (result == null) {
				result = new LeveledRecursiveCall((VelteraCall)ic);
				f.recurCallList.put(ic, result);
			}
			return result;
		} else {
			return (VelteraCall)ic;
		} 
	}
	
	private static class WEPoints extends LeveledRecursiveCall implements WithEntryPoints {
		private WEPoints(WithEntryPoints ic) {
			super(ic);
		}
		
	}
	private static class WEPointsResident extends LeveledRecursiveCall implements WithEntryPoints, IsResident {
		private WEPointsResident(WithEntryPoints ic) {
			super(ic);
		}
		
	}
	
	private static class Resident extends LeveledRecursiveCall implements IsResident {
		private Resident(VelteraCall ic) {
			super(ic);
		}
	}
	
	/**
	 * Instances indexed by nesting level; index 0 is the instance the wrapper was built with.
	 */
	private final ArrayList	array = new ArrayList();
	/**
	 * Number of calls currently running through this wrapper, which is also the index of the
	 * instance the next call uses.
	 */
	private int level;
	private VelteraCall	mostRecentCall;
	/**
	 * Level at which mostRecentCall was chosen. It starts at 0, matching index 0, so the first
	 * call uses the original instance without calling get().
	 */
	int	mostRecentLevel;
	private LeveledRecursiveCall(VelteraCall ic) {
		mostRecentCall = ic;
		this.callClass = ic.getClass();
		array.add(ic);
	}
	
	private VelteraCall get() {
		VelteraCall result;
		// The level reaches the array size only when every existing instance is busy. Example:
		// size 1, level 1 during a nested call creates index 1. Creation failures become runtime
		// error 7.
		if (level >= array.size()) {
			try {
				result = (VelteraCall)callClass.newInstance();
				array.add(result);
			} catch (Exception ex) {
				throw new VelteraRuntimeException(7, callClass.getName() + " ("+ ex + ")");
			}
		} else {
			result = (VelteraCall)array.get(level);
		}
		return result;
	}
    /*-----------------------------------------------------------------------------------------------
     *  VelteraCall interface implementation
     *-----------------------------------------------------------------------------------------------*/
	public Object call(Object[] argv) {
		// Example: an outer call at level 0 uses instance 0 and raises level to 1. A recursive
		// call then sees 1 != 0 and switches to instance 1.
		if (level != mostRecentLevel) {
			mostRecentCall = get();
			mostRecentLevel = level;
		}
		level++;
		Object result;
		try {
			result = mostRecentCall.call(argv);
		} finally {
			level--;
		}
		return result;
	}

	public void perform(int from, int to) {
		if (level != mostRecentLevel) {
			mostRecentCall = get();
			mostRecentLevel = level;
		}
		level++;
		try {
			mostRecentCall.perform(from, to);
		} finally {
			level--;
		}
	}

	public void closeFiles() {
		if (level != mostRecentLevel) {
			mostRecentCall = get();
			mostRecentLevel = level;
		}
		level++;
		try {
			mostRecentCall.closeFiles();
		} finally {
			level--;
		}
	}

	public void forceAllFinalize() {
		// Resetting level to 0 makes finalize release every instance, including index 0.
		level = 0;
		finalize();
	}
	
	/**
	 * Removes indexes from the top down to level; e.g. size 3 with level 1 removes 2 and then 1
	 * and keeps 0. A negative level releases nothing. Each removed instance is dropped from
	 * recurCallList. If it was mostRecentCall, the pointer steps back one index, or becomes null
	 * with level -1. A failing finalize gets the same bookkeeping.
	 */
	public synchronized void finalize() {
		if (level < 0)
			return;

		VelteraCall theCall;
		for (int i = array.size() - 1; i >= level; i--) {
			theCall = (VelteraCall)array.get(i);
			array.remove(i);
			try {
				theCall.finalize();
			} catch (Throwable e) {
				FactoryData f = (FactoryData)VelteraSystem.get(FactoryData.class);
				if (f != null) {
					f.recurCallList.remove(theCall);
				}
				if (theCall == mostRecentCall) {
					if (i > 0) {
						mostRecentCall = (VelteraCall)array.get(i - 1);
						mostRecentLevel--;
					} else {
						mostRecentCall = null;
						mostRecentLevel = -1;
					}
				}
				continue;
			}
			FactoryData f = (FactoryData)VelteraSystem.get(FactoryData.class);
			if (f != null) {
				f.recurCallList.remove(theCall);
			}
			if (theCall == mostRecentCall) {
				if (i > 0) {
					mostRecentCall = (VelteraCall)array.get(i - 1);
					mostRecentLevel--;
				} else {
					mostRecentCall = null;
					mostRecentLevel = -1;
				}
			}
		}
	}
	
	/**
     *  WithEntryPoints interface implementation 
     */
	public String[] getEntryPoints() {
		// Reflects the instance last used; after a full finalize mostRecentCall is null and an
		// empty array is returned.
		if (mostRecentCall instanceof WithEntryPoints) {
			return ((WithEntryPoints)mostRecentCall).getEntryPoints();
		} else {
			return new String[0];
		}
	}
	public Object call(int entrypoint, Object[] arg) {
		if (level != mostRecentLevel) {
			mostRecentCall = get();
			mostRecentLevel = level;
		}
		level++;
		Object result;
		try {
			// Requires the wrapped program to implement WithEntryPoints; only the entry-point
			// wrappers guarantee that.
			result = ((WithEntryPoints)mostRecentCall).call(entrypoint, arg);
		} finally {
			level--;
		}
		return result;
	}
	public VelteraCall getMostRecent() {
		return mostRecentCall;
	}
    /*-----------------------------------------------------------------------------------------------
     *  Special entries
     *-----------------------------------------------------------------------------------------------*/
	/**
	 * @see com.veltera.rts.WithName#getName()
	 */
	public String getName() {
		return this.callClass.getName();
	}

	/**
	 * 
	 * @return true if all levels has been finalized, false otherwise
	 */
	public boolean isEmpty() {
		// True only after finalize removed index 0 as well, as forceAllFinalize does.
		return array.size() == 0;
	}
	/**
	 * @see com.veltera.rts.LocalStorageProvider#newLocalStorage()
	 */
	public Object newLocalStorage() {
        // Uses the instance for the current level without changing level or mostRecentCall,
        // creating it if the array is too short.
        if (LocalStorageProvider.class.isAssignableFrom(callClass)) {
            return ((LocalStorageProvider)get()).newLocalStorage();
        } else {
        	return null;
        }
	}
}
