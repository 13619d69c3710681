/*
 * Binds calls by name to native functions through the dyncall JNI library. The static block loads
 * it, opens a null name when veltera.shared_dlopen_null is true, and opens each configured shared
 * library. call() forwards the name, calling convention and arguments to the native peer. Each
 * instance returns its one 8-byte Pic9Comp_5 holding the native return value, so later calls on
 * the same instance overwrite the object already handed out.
 */
package com.veltera.so;

import com.veltera.rts.Config;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.types.Pic9Comp_5;

import java.io.File;
import java.util.StringTokenizer;

public class DynamicCall implements RuntimeErrorsNumbers,VelteraCall {
	public static final int STDC_CALL_CONV=0;
	public static final int PASCAL_CALL_CONV=1;
	public static final int MAX_ARGS=256;
	private static boolean loaded;
	private final int callConv;
	private final String name;
	private Pic9Comp_5 ret = new Pic9Comp_5(new byte[8],0,8,true,0,0,null,null,null,false,true);
	static {
		try {
			System.loadLibrary("dyncall");
			loaded = true;
			init();
		} catch (UnsatisfiedLinkError e) {
			// The ignore property defaults to true, so a missing native library is tolerated;
			// loaded then stays false and every later call fails.
			if (!Config.getProperty("veltera.runtime.native.ignore_errors","veltera.runtime.native.dynamic.ignore_errors",true))
				throw new VelteraRuntimeException(32,e);
		}
		if (Config.getProperty("veltera.shared_dlopen_null",true))
			open(null);
		String sll;
		if ((sll=Config.getProperty("veltera.shared_library_list",null)) != null)
		{
			// Entries may be separated by newlines or by the platform path separator.
			StringTokenizer st = new StringTokenizer(sll, "\n"+File.pathSeparatorChar);
			while (st.hasMoreTokens())
			{
				open(st.nextToken());
			}
		}
	}
	
	private static native void init(); 
	private static native boolean peerOpen(String name);	
	private static native long peerCall(String name, int callConv,Object[] argv);
	private static native String peerClose(String name); 
	
	public DynamicCall(String name,int callConv) {
		this.name=name;
		this.callConv=callConv;
	}
	public Object call(Object[] arg) {
		long rc;
		if (!loaded)
			throw new VelteraRuntimeException(2,this.name);

		try {
			rc=call(name,callConv,arg);
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (ArrayIndexOutOfBoundsException e) {
			throw e;
		} catch (RuntimeException e) {
			// a call without arguments may just be a request to open the library
			if ((arg == null || arg.length == 0) && open(name)) {
				rc=0;
			} else
				throw new VelteraRuntimeException(2,this.name);
		}
		ret.set(rc);
		return ret;
	}
	public void finalize() {
	}
	public void perform(int from,int to) {
	}
	public final static boolean open(String name) {
		return (loaded && peerOpen(name));
	}
	public final Object openAndLoad(Object[] argv) {
		// Maps the name to a platform file name, such as foo to libfoo.so on Linux. It opens that
		// file, then calls the function of the same plain name.
		String lib = System.mapLibraryName(this.name);
		if (open(lib)) {
			ret.set(call(name,callConv,argv));
		} else
		    throw new VelteraRuntimeException(2,this.name);
		return ret;
	}
	public final static long call(String name, int callConv,Object[] argv) {
		Object[] argvMax = null;
		long result;
		if (loaded) {
			// Only the first MAX_ARGS arguments are passed. The native call still runs, and the
			// exception is thrown after it returns.
			if (argv != null && argv.length > MAX_ARGS) {
				argvMax = new Object[MAX_ARGS];
				System.arraycopy(argv, 0, argvMax, 0, MAX_ARGS);
				result = peerCall(name,callConv,argvMax);
			}
			else
				result = peerCall(name,callConv, argv);
			if (argvMax != null)
				throw new IllegalArgumentException("Too many arguments:"+argv.length+" (max allowed: "+MAX_ARGS+")");
		} else {
			throw new RuntimeException("Native call not found");
		}
		return result;
	}
	public final static String unload(String name) {
		// Returns an empty string when the native library never loaded.
		return loaded ? peerClose(name) : "";
	}

}
