/*
 * Turns a Throwable into a report in terms of COBOL programs and paragraphs. The constructor walks
 * the Java stack trace and loads each frame's class once, caching it by class name. Where the
 * class bytes can be found, it reads their SMAP line table. It keeps frames from VelteraCall or
 * VelteraModule classes whose method name starts with '_' or an upper-case letter. Java frames
 * seen before the first COBOL-related frame are kept apart as the top of stack. When
 * ".exception.java" is set, no COBOL trace is built, and with ".exception.message" equal to 3 only
 * the first matching program class name is recorded. The print methods then render the collected
 * frames, or fall back to plain Java output when no trace was built.
 */
package com.veltera.rts;

import com.veltera.types.CobolVar;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class LayoutExceptionCobol {
	public static final String	eol	= System.getProperty("line.separator", "\n");

	/**
	 * Cache entry for one stack-frame class; smap stays null when no class bytes could be opened
	 * for it.
	 */
	private static class ClassAndSmap {
		Class		clazz;
		SMAPReader	smap;
	}

	private static class MyStackTraceElement {
		public final	String						declaringClass;
		public final	String						methodName;
		public final	String						fileName;
		public final	int							lineNumber;
		public final	Class						clazz;
		/**
		 * Class name to report; equals clazz.getName() except for frames whose class failed to
		 * load, where clazz is Unloaded and this holds the frame's own class name.
		 */
		public final	String						name;
		
		MyStackTraceElement(String declaringClass, String methodName, String fileName, int lineNumber, Class clazz) {
			this(declaringClass,methodName,fileName,lineNumber,clazz,clazz.getName());
		}
		
		MyStackTraceElement(String declaringClass, String methodName, String fileName, int lineNumber, Class clazz, String name) {
			this.declaringClass = declaringClass;
			this.methodName = methodName;
			this.fileName = fileName;
			this.lineNumber = lineNumber;
			this.clazz = clazz;
			this.name = name;
		}
		
		/**
		 * Frames of VelteraCall classes print as "program"; any other class name is split on '$'.
		 * For example, "Cls$x$run$1" prints "class Cls, method run", while a name with no '$'
		 * after its first character prints unchanged.
		 */
		public String toString() {
			StringBuffer	result = new StringBuffer();
			if (VelteraCall.class.isAssignableFrom(clazz)) {
				result.append("program ");
				result.append(declaringClass);
			} else {
				result.append("class ");
				int	endClass = declaringClass.indexOf('$');
				int startMth = declaringClass.indexOf('$',endClass+1);
				int	endMth = declaringClass.indexOf('$',startMth+1);
				if (endClass > 0 && startMth > endClass) {
					result.append(declaringClass.substring(0, endClass));
					result.append(", method ");
					if (endMth > startMth) 
						result.append(declaringClass.substring(startMth+1, endMth));
					else
						result.append(declaringClass.substring(startMth+1));
				} else {
					result.append(declaringClass);
				}
			}
			// The prefix "_entry_Point$" is 13 characters long, so substring(13) yields the entry
			// name that follows it.
			if (methodName.startsWith("_entry_Point$")) {
				result.append(", entry ");
				result.append(methodName.substring(13));
			} else {
				result.append(", paragraph ");
				result.append(methodName);
			}
			if (lineNumber > 0) {
				result.append(" (");
				result.append(fileName);
				result.append(":");
				result.append(lineNumber);
				result.append(")");
			}
			return result.toString();
		}
	}
	/**
	 * Any text Double.parseDouble accepts, such as "42" or "1e3", counts as a number; such
	 * messages are treated as uninformative.
	 */
	static boolean isNumber(String msg) {
		try {
			Double.parseDouble(msg);
			return true;
		} catch (Exception e) {
			
		}
		return false;
	}
	private Throwable				exc;
	private String					javaName;
	/**
	 * Innermost COBOL frame first; stays null when ".exception.java" is set, and then the print
	 * methods fall back to the Throwable's own output.
	 */
	private MyStackTraceElement		stackTrace[];
	private	StackTraceElement		javaTopTrace[];
	private String					msg; 
	private StringBuffer			dumpInfo;
	private boolean 				SMAPInfo;
	
	@SuppressWarnings("unchecked")
	public LayoutExceptionCobol(Throwable e) {
		
		this.exc = e;
		this.msg = e.getLocalizedMessage();
		
		// Example: a message of "7" becomes "<exception class name> caught! (7)"; a null message
		// shows as "(null)".
		if (msg==null || msg.length()==0 || isNumber(msg) ) 
			msg = e.getClass().getName() + " caught! (" + msg + ")";

		if (!Config.getProperty(".exception.java", false)) {
			Map<String, ClassAndSmap>	classes = new HashMap<String, ClassAndSmap>();
			try {
				StackTraceElement		st[] = e.getStackTrace();
				Vector	cobSt = new Vector();
				Vector	javaSt = new Vector();
				String s;
				int i, j;
				InputStream is;
				boolean foundCobol = false;
				ClassAndSmap	cas;
				SMAPReader.CobolInfo	ci;
	
				CallLoader ld = Factory.getLoader();
				for (i = 0; i < st.length; i++) {
					if ((cas = classes.get(s = st[i].getClassName())) == null) {
						cas = new ClassAndSmap();
						try {
							if (ld!=null) 
								try {
									Config.setProperty(".tracelevel", "0");
									cas.clazz = ld.loadClass(s);
								} catch (ClassNotFoundException ex) {
									// If the loader does not know the class, the system class
									// loader is tried instead.
									cas.clazz = Class.forName(s);
								}
							else
								cas.clazz = Factory.classForName(s);
						} catch (NoClassDefFoundError err) {
							// A class that cannot be defined still produces a frame, reported
							// under its raw name through the Unloaded marker.
							cas.clazz = Unloaded.class; 
						}
						// A coverage loader is asked for the class's original bytes, so the SMAP
						// is read from those bytes rather than from its resource file.
						if (cas.clazz.getClassLoader() instanceof ICoverageClassLoader) {
							byte b[] = ((ICoverageClassLoader)cas.clazz.getClassLoader()).getOriginalBytes(cas.clazz.getName());
							if (b != null) 
								is = new ByteArrayInputStream(b);
							else 
								is = null;
						} else {
							// Builds the class-file resource name from the simple name. For
							// VelteraModule classes, everything from the first '$' is cut, so
							// "com.a.Mod$p" reads "Mod.class", the outer class's file.
							String res = cas.clazz.getName();
							if ((j = res.lastIndexOf('.')) >= 0) {
								res = res.substring(j+1, res.length());
							}
							if(VelteraModule.class.isAssignableFrom(cas.clazz)) {
								if((j = res.indexOf('$'))>0) {
									res=res.substring(0, j);
								}
							}
							res = res + ".class";
							is = cas.clazz.getResourceAsStream(res);
						}
						if (is != null) {
							cas.smap = new SMAPReader(is);
						}
						// The entry is cached even when smap is null, so each class is loaded and
						// read only once per trace.
						classes.put(s ,cas);
					}
					if (cas.smap != null && cas.smap.isOk()) {
						// Maps the Java line number of this frame to a COBOL source file and line.
						ci = cas.smap.getLineInfo(st[i].getLineNumber());
						SMAPInfo=true;
						// Set even when the method filter below rejects the frame, so later Java
						// frames are no longer collected into the top-of-stack list.
						foundCobol = true;
						if (VelteraCall.class.isAssignableFrom(cas.clazz) || VelteraModule.class.isAssignableFrom(cas.clazz)) {
							String mthd = st[i].getMethodName();
							char c = mthd.charAt(0);
							if (c == '_' || Character.isUpperCase(c)) {
								cobSt.addElement(new MyStackTraceElement(st[i].getClassName(), st[i].getMethodName(), ci.fileName, ci.line, cas.clazz));
							}
						}
					} else if (Unloaded.class == cas.clazz) { 
						foundCobol = true;
						String mthd = st[i].getMethodName();
						cobSt.addElement(new MyStackTraceElement(st[i].getClassName(), mthd, null, 0, cas.clazz, s));
					} else if (VelteraCall.class.isAssignableFrom(cas.clazz) || VelteraModule.class.isAssignableFrom(cas.clazz)) {
						foundCobol = true;
						String mthd = st[i].getMethodName();
						char c = mthd.charAt(0);
						if (c == '_' || Character.isUpperCase(c)) {
							cobSt.addElement(new MyStackTraceElement(st[i].getClassName(), mthd, null, 0, cas.clazz));
						}
					} else {
						// Only Java frames above the first COBOL-related frame are kept; runtime
						// frames below it are dropped.
						if (!foundCobol) {
							javaSt.addElement(st[i]);
						}
					}
				}
				// Copies the vectors into typed arrays, keeping stack order, so index 0 is the
				// innermost frame.
				stackTrace = new MyStackTraceElement[cobSt.size()];
				for (i = 0; i < stackTrace.length; i++) {
					stackTrace[i] = (MyStackTraceElement)cobSt.elementAt(i);
				}
				javaTopTrace = new StackTraceElement[javaSt.size()];
				for (i = 0; i < javaTopTrace.length; i++) {
					javaTopTrace[i] = (StackTraceElement)javaSt.elementAt(i);
				}
				if (Config.getProperty(".exception.dump", false))
					dump();
			} catch (Throwable ex) {
				System.out.println(ex);
			}
		} else {
			// Message level 3 only needs the name of the innermost program class, which getName
			// then returns.
			if(Config.getProperty(".exception.message", 0) == 3) {
				Map<String, Class>	classes = new HashMap<String, Class>();
				try {
					StackTraceElement		st[] = e.getStackTrace();
					Class clazz;
					String s;
					
					CallLoader ld = Factory.getLoader();
					for (int i = 0; i < st.length; i++) {
						if ((clazz = classes.get(s = st[i].getClassName())) == null) {
							try {
								if (ld!=null) 
									try {
										Config.setProperty(".tracelevel", "0");
										clazz = ld.loadClass(s);
									} catch (ClassNotFoundException ex) {
										clazz = Class.forName(s);
									}
								else
									clazz = Factory.classForName(s);
							} catch (NoClassDefFoundError err) {
								clazz = Unloaded.class; 
							}
							classes.put(s ,clazz);
						}
						if (VelteraCall.class.isAssignableFrom(clazz) || VelteraModule.class.isAssignableFrom(clazz)) {
							String mthd = st[i].getMethodName();
							char c = mthd.charAt(0);
							if (c == '_' || Character.isUpperCase(c)) {
								// Stops at the first, innermost, matching frame.
								this.javaName=clazz.getName();
								break;
							}
						}
					}
				} catch (Throwable ex) {
					System.out.println(ex);
				}
			}
		}
	}
	/**
	 * Prefers the innermost COBOL frame's name, then the class recorded under message level 3, and
	 * finally the fixed fallback "ads-dump".
	 */
	public String getName() {
		if (stackTrace != null && stackTrace.length > 0) 
			return stackTrace[0].name;
		if (javaName!=null)
			return javaName;
		return "ads-dump";
	}
	public String getLocalizedMessage() {
		return msg;
	}
	/**
	 * Gives the message followed by the innermost frame, or the Throwable's own text when no COBOL
	 * trace exists.
	 */
	public String toString(PrintWriter pw) {
		if (stackTrace == null)
			return exc.toString();
		StringBuffer	result = new StringBuffer();
		result.append(msg);
		if (stackTrace.length > 0) {
			result.append("  in ");
			result.append(stackTrace[0].toString());
		}
		return result.toString();
	}
	/**
	 * Output is the message, the innermost frame after "  in ", outer frames indented by five
	 * spaces, then the Java top of stack and any dump text.
	 */
	public void printStackTrace(PrintWriter pw) {
		if (stackTrace == null) {
			if (pw != null)
				exc.printStackTrace(pw);
			else
				exc.printStackTrace();
		} else {
			StringBuffer result = new StringBuffer();
			result.append(msg);
			result.append(eol);
			if (stackTrace.length > 0) {
				result.append("  in ");
				result.append(stackTrace[0].toString());
				result.append(eol);
				for (int i = 1; i < stackTrace.length; i++) {
					result.append("     ");
					result.append(stackTrace[i].toString());
					result.append(eol);
				}
			}
			if (javaTopTrace != null && javaTopTrace.length > 0) {
				result.append("(Top of stack)");
				result.append(eol);
				for (int i = 0; i < javaTopTrace.length; i++) {
					result.append("   (");
					result.append(javaTopTrace[i].toString());
					result.append(")");
					result.append(eol);
				}
			}
			if (dumpInfo != null) {
				result.append(dumpInfo);
			}
			if (pw != null)
				pw.print(result.toString());
			else
				System.err.print(result.toString());
		}
	}
	/**
	 * Reached only from the constructor, after stackTrace is filled. The program instance is
	 * looked up in Factory's call table by the innermost frame's declaring class name.
	 */
	private void dump() {
		Hashtable		calls = Factory.getCalls();
		Object			objectToDump;
		Class			classToDump;
		String			eol = System.getProperty("line.separator", "\n");

		dumpInfo = new StringBuffer();
		dumpInfo.append("=== Dump created: ");dumpInfo.append(new Date()); dumpInfo.append(eol);
		if (stackTrace != null && stackTrace.length > 0) {
			classToDump = stackTrace[0].clazz;
			objectToDump = calls.get(stackTrace[0].declaringClass);
			dumpInfo.append("=== Program: ");dumpInfo.append(classToDump.getName());
			if (objectToDump instanceof VelteraClass) {
				dumpInfo.append(", compiled: "); dumpInfo.append(((VelteraClass)objectToDump).velteraVersion());
				dumpInfo.append(", requires: "); dumpInfo.append(((VelteraClass)objectToDump).velteraRequired());
			}
			dumpInfo.append(eol);
			dumpInfo.append("=== Command line arguments: ");
			String gArgs[] = Factory.get().gArgs;
			if (gArgs!=null) {
				for (int i=0;i<gArgs.length;i++) {
					dumpInfo.append(gArgs[i]); dumpInfo.append(' ');
				}
			}
			dumpInfo.append(eol);		
			dumpInfo.append("=== velteRa Version: "); dumpInfo.append(Version.getVersion()); dumpInfo.append(eol);
			dumpInfo.append("=== Java version: "); dumpInfo.append(System.getProperty("java.version")); dumpInfo.append(" "); dumpInfo.append(System.getProperty("java.vendor")); dumpInfo.append(eol);
			dumpInfo.append("=== Current loaded programs ==="); dumpInfo.append(eol);
			Enumeration	en = calls.keys();
			while (en.hasMoreElements()) {
				dumpInfo.append(" "); dumpInfo.append(en.nextElement()); dumpInfo.append(eol);
			}
			dumpInfo.append("=== Memory dump ==="); dumpInfo.append(eol);
			// Without a loaded instance, no fields can be read, so the memory section stays empty.
			if ( null != objectToDump){
			    Field f[] = classToDump.getDeclaredFields();
			    for (int i = 0; i < f.length; i++) {
			        if (CobolVar.class.isAssignableFrom(f[i].getType())) {
			            try {
			                f[i].setAccessible(true);
			                CobolVar obj = (CobolVar)f[i].get(objectToDump);
			                // Only top-level items (no parent) that are not final are dumped. A
			                // failure in one item is printed, and the remaining fields are still
			                // dumped.
			                if (!obj.isFinal() && obj.getParent() == null) {
			                    try {
			                        obj.dump(dumpInfo, eol);
			                    } catch (Throwable ex) {
			                        System.out.println("" + f[i].getName() + "," + ex);
			                    }
			                }
			            } catch (IllegalAccessException ex) {
			                dumpInfo.append(f[i].getName()); dumpInfo.append("(informations unavailable)"); dumpInfo.append(eol);
			            }
			        }
			    }
			}
		} else {
			dumpInfo.append("!!! NO INFORMATION AVAILABLE !"); dumpInfo.append(eol);
		}
	}
	
	/**
	 * @return true if SMAP information was found for the stack trace.
	 */
	public boolean hasSMAPInfo() {
		return SMAPInfo;
	}
}
