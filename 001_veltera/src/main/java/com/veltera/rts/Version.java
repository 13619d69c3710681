/*
 * Exposes runtime version numbers read from RuntimeProperties at class load. Run as a program, it
 * prints the version strings held in Config, then reports the version and requirement of each
 * class named on the command line.
 */
package com.veltera.rts;

public class Version implements RuntimeErrorsNumbers
{
	public static final int major = RuntimeProperties.getVersionNumber();
	public static final int minor = RuntimeProperties.getReleaseNumber();
	public static final int spack = RuntimeProperties.getSpNumber();
	static final int build = RuntimeProperties.getBuildMainNumber();
	public static final String csVersion = "78"; 
	
	public static void main(String argv[])
	{
		System.out.println(Config.getProperty(".runtime.version", "version unknown"));
		System.out.println("DB "+ Config.getProperty(".file.index.version", "version unknown"));
		System.out.println( "C/S Version "+Config.getProperty(".runtime.cs.version", "c/s version unknown")+", F/S Version "+Config.getProperty(".runtime.fs.version", "f/s version unknown"));
		
		// Without arguments main just returns after printing. With arguments it exits with status
		// 0 once every class is reported, even if some failed to load.
		if (argv.length > 0)
		{
			for (int i = 0; i < argv.length; i++) {
			VelteraClass ic = null;
				try {
					{
						// Accepts a file-style name such as Foo.class by dropping the 6-character
						// suffix, leaving Foo for Class.forName.
						if (argv[i].endsWith(".class"))
							argv[i] = argv[i].substring(0,
									argv[i].length() - 6);

						Class clazz = Class.forName(argv[i]);
						// Needs an accessible no-argument constructor; the caught failures are
						// printed and the loop moves on to the next name.
						Object obj = clazz.newInstance();
						if (obj instanceof VelteraClass) {
							ic = (VelteraClass) obj;
							System.out.println(argv[i]+" version#"+ic.velteraVersion()+" require#"+ic.velteraRequired());
						}
						else {
							System.out.println(argv[i]+" not Veltera object");
						}
					}
				} catch (ClassNotFoundException e) {
					System.out.println(e);
				} catch (InstantiationException e) {
					System.out.println(e);
				} catch (IllegalAccessException e) {
					System.out.println(e);
				}
				
			}
			System.exit(0);
		}
	}
	
	public static String getVersion()
	{	
		return RuntimeProperties.getFullVersionNumber();
	}

	public static String getCsVersion()
	{	
		return csVersion;
	}

	/**
	 * Rejects with error 13 an object built for a version below 261, or one that requires a newer
	 * build than this runtime's.
	 */
	public static void checkVersion(VelteraClass i)
	{
	    if (
	    		(i.velteraVersion() < 261) 
	    		|| (i.velteraRequired() > build)
	    		)
	    	throw new VelteraRuntimeException(13, "rts="+RuntimeProperties.getFullVersionNumber()+",obj="+i.velteraVersion());
	}

}
