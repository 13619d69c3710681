package mitarex.rtg;

/** 
 * All user modes, continuation flags, error codes and others defined here
 */
public interface CtreeConstant {
    /*
     * Basic user modes -- cannot be OR'ed together !!
     */
     static final int Finput  =          0x0000;   // quantum32 open for input
     static final int Foutput =          0x0001;   // quantum32 open for output
     static final int Fio     =          0x0002;   // quantum32 open for input & output
     static final int Fextend =          0x0003;   // quantum32 open for extend
     /**
      * Every option flag below starts at 0x0004, so OR-ing options into a mode never changes the
      * basic mode extracted by this mask.
      */
     static final int Fopen_mask =       0x0003;   // used by system

    /*
     * Option user modes -- can be OR'ed together
     */
     static final int Ftext     =        0x0004;  // quantum32 record format variable
     /**
      * Zero, so it adds no bit: a mode is binary exactly when Ftext is not set, and (mode &
      * Fbinary) is always 0.
      */
     static final int Fbinary   =        0x0000;   // quantum32 record format fixed (default)
     static final int Flocal_only =      0x0008;   // quantum32 only local locks
     static final int Fmulti_lock =      0x0010;   // quantum32 multiple lock owners
     static final int Fmulti_records =   0x0020;   // quantum32 multiple records
     static final int Ftruncate  =       0x0040;  // quantum32 truncate
     /**
      * Fread_lock, Fwrite_lock and Fbuffered are the three bits of Flock_mask: 0x0100 | 0x0200 |
      * 0x0400 = 0x0700.
      */
     static final int Fread_lock =       0x0100;   // quantum32 read lock
     static final int Fwrite_lock =      0x0200;   // quantum32 write lock
     static final int Fbuffered =        0x0400;   // quantum32 buffered
     /**
      * Not a single bit: 0x0600 = Fwrite_lock | Fbuffered, so testing it with a nonzero AND also
      * matches either flag alone.
      */
     static final int Fmass_update =     0x0600;  // quantum32 buffered and
                                                  // only local locks
     static final int Flock_mask =       0x0700;  // used by system
     /**
      * Lies outside Flock_mask and the option bits, so it can be set alongside them.
      */
     static final int Fis_device =       0x0800;   // used by system
     static final int Fopt_lock =        0x1000;   // quantum32 optimistic locking
     static final int Fappend =          0x2000;   // quantum32 open file in append mode
     static final int Ftrans =           0x4000;   // quantum32 open file in transaction mode
     /**
      * The highest flag here: bit 15 still fits in the int.
      */
     static final int Fbulk_addition =   0x8000;   // quantum32 open file in bulk addition mode

    /*
     *   MITAREX SPECIFIC ERROR CODES
     */
     // model error codes
     static final short E_SYS_ERR =        1;   // system internal error
     /**
      * Codes start at 1; CtreeStatus starts its error number at 0 before any status is set.
      */
     static final short E_PARAM_ERR =      2;   // bad parameter passed to Quantum
     static final short E_TOO_MANY_FILES = 3;   // too many files already opened
     static final short E_MODE_CLASH   =   4;   // file already opened with different mode
     static final short E_REC_LOCKED   =   5;   // record already locked or blocked
     static final short E_BROKEN   =       6;   // system broken
     static final short E_DUPLICATE    =   7;   // duplicate key
     static final short E_NOT_FOUND    =   8;   // record not found
     static final short E_UNDEF_RECORD  =  9;   // invalid record pointer
     static final short E_DISK_FULL     = 10;   // disk full
     static final short E_FILE_LOCKED   = 11;   // file locked
     static final short E_REC_CHANGED   = 12;   // record changed since last access
     static final short E_MISMATCH      = 13;   // keydesc in file mismatches application's key desc

     // broker error codes
     static final short E_NO_MEMORY     = 14;   // not enough memory
     static final short E_MISSING_FILE  = 15;   // missing a file
     static final short E_PERMISSION    = 16;   // permission failure (for a file or the directory)
     static final short E_NO_SUPPORT    = 17;   // user calls function not supported in this
                                                // version or the mode is not supported
     static final short E_NO_LOCKS      = 18;   // not enough locks
     static final short E_INTERFACE     = 19;   // interface not loaded or started
     static final short E_LICENSE_ERR   = 20;   // license failure (evaluation period has expired)
     static final short E_UNKNOWN_ERR   = 21;   // other unspecific error
     static final short E_TRANSACTION   = 22;   // invalid transaction error

     /**
      * Warnings use 100 and up, apart from the errors in 1 to 22 and the Java layer codes in 96 to
      * 99.
      */
     static final short W_NO_SUPPORT    = 100;  // user calls function not supported in this
                                                // version or the mode is not supported

     static final short W_DUP_OK       =  101;  // duplicate key ok for tctestkey(...)

     /**
      * These count down from 99, so new Java layer codes must keep below the warning range and
      * above 22.
      */
     static final short E_JAVA_NOTINIT           = 99; // Java JNI layer not initialized
     static final short E_JAVA_ALREADYINIT       = 98; // Java JNI layer is already initialized
     static final short E_JAVA_THRDALREADYUSED   = 97; // Thread is already used to call Java JNI layer
     static final short E_JAVA_LIB_NOT_SUPPORTED = 96; // Java native library is not supported

   /*
    * Additional extended definitions
    */
   static final int F_EQUALS      = 0x0000;
   /**
    * Whole values 0 to 4, not bit flags; they share numbers with the basic open modes and must not
    * be OR'ed into an open mode.
    */
   static final int F_NOT_LESS    = 0x0001;
   static final int F_GREATER     = 0x0002;
   static final int F_LESS        = 0x0003;
   static final int F_NOT_GREATER = 0x0004;

   /*
    * OPERATION MODES FOR EVEN GLOBAL AND INSTANCE BASED FUNCTIONS
    */
   static final int CONF_OP_INIT     = (4);    /* initialize */
   /**
    * The set operations take 0 to 3, and the lifecycle operations take 4 to 8 in the order init,
    * add instance, add local instance, add file, terminate.
    */
   static final int CONF_OP_ADDINST  = (5);   /* add an instance     */
   static final int CONF_OP_ADDLOCINST = (6);  /* add a fixed local instance     */
   static final int CONF_OP_ADDFILE  = (7);   /* add a file to instance (file index) */
   static final int CONF_OP_SETGLOBAL = (0);  /* set global config */
   static final int CONF_OP_SETINST   = (1);  /* set instance config */
   static final int CONF_OP_SETLOCINST =(2);  /* set local instance config */
   static final int CONF_OP_SETFILE   = (3);  /* set file config (file index) */
   static final int CONF_OP_TERM      = (8);  /* terminate all */


   // tcinfo constants
   static final int ctRTG_MAJOR =           3;  /* Change when major version change takes place. */
   /**
    * Together with the major number these form major.minor.mini.revsn; change minor or mini only
    * with the reset rules noted here.
    */
   static final int ctVER_MINOR =          0;  /* Change minor version and reset minor/revsn */
   static final int ctVER_MINI =          0;  /* Change mini version when needed */
   static final int ctVER_REVSN =         336;  /* Change revsn when new revsn build without */
                                              /* change to major or minor. */
   static final int ctVER_REAL_REVSN =     263717;

   /**
    * The base revision and real revision are both 0 here.
    */
   static final int ctVER_BASE_REVSN =     0;
   static final int ctVER_BASE_REAL_REVSN =    0;

   /**
    * Two-digit year, then month and day, each kept as a plain int without leading zeros; the base
    * build date repeats the same fields.
    */
   static final int ctVER_BLDYY =         21;  /* update build date yy mm dd */
   static final int ctVER_BLDMM =         5;
   static final int ctVER_BLDDD =         12;

   static final int ctVER_BASE_BLDYY =      21;
   static final int ctVER_BASE_BLDMM =      5;
   static final int ctVER_BASE_BLDDD =      12;

}
