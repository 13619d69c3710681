/*
 * Groups per-thread runtime state as public fields: the call table and active-call stack, error
 * and exit procedure names, the last file used, a lock id and SQL-related objects.
 */
package com.veltera.rts;

import com.veltera.io.BaseFile;

import java.util.Hashtable;
import java.util.Stack;

public class ThreadDependingData {
	public Hashtable calls = new Hashtable();
	public CallBiStack activeCalls = new CallBiStack();
	public String errorProc;
	public String exitProc;
	public BaseFile lastUsedFile;
	public long pidLock;
	public Object sqlca;
	public Object sqlca_n;
	public Hashtable connectionPool;
	public int numEsqlTdd;
	public Stack methodLs;
}
