package mitarex.rtg;

import isam.IsamEngine;

import java.nio.charset.StandardCharsets;

/**
Opens files and carries every call of an open CtreeFile to the ISAM engine, handing the engine's
answer into the CtreeStatus.
**/
public class CtreeEnv implements CtreeConstant {
   /** Mode of info that answers the version, "major.minor.mini.revsn". */
   public static final int INFO_VERSION = 1;

   private final IsamEngine engine = new IsamEngine();

   /**
   Opens a file.
   @param name File name.
   @param mode Open mode, Finput, Foutput (creates or empties), Fio or Fextend.
   @param recordLength Record length.
   @param keyOffsets Offset of each key in the record, the primary key first.
   @param keyLengths Length of each key.
   @param keyDups Whether each key allows duplicates.
   @param status Status object for returning error information.
   @return The open file, or null on error.
   **/
   public CtreeFile open( String name, int mode, int recordLength, int[] keyOffsets,
                          int[] keyLengths, boolean[] keyDups, CtreeStatus status) {
      long fh = engine.open( name, mode, recordLength, keyOffsets, keyLengths, keyDups);
      return answer( fh < 0 ? (int) fh : 0, status) ? new CtreeFile( this, fh) : null;
   }

   // sets status from the engine's answer: 0 or a count, or minus the error
   private static boolean answer( int rc, CtreeStatus status) {
      status.setStatus( (short) (rc < 0 ? -rc : 0));
      return rc >= 0;
   }

   private static int count( int rc, CtreeStatus status) {
      return answer( rc, status) ? rc : 0;
   }

   // a lazy close closes at once
   boolean close( CtreeFile file, long fh, CtreeStatus status, boolean lazy) {
      return answer( engine.close( fh), status);
   }

   int read( long fh, byte[] record, int pos, int keynum, short noLock, CtreeStatus status) {
      return count( engine.read( fh, record, pos, keynum), status);
   }

   int next( long fh, byte[] record, int pos, short noLock, CtreeStatus status) {
      return count( engine.next( fh, record, pos), status);
   }

   int previous( long fh, byte[] record, int pos, short noLock, CtreeStatus status) {
      return count( engine.previous( fh, record, pos), status);
   }

   boolean start( long fh, byte[] record, int pos, int keynum, int keysize, int mode,
                  CtreeStatus status) {
      return answer( engine.start( fh, record, pos, keynum, keysize, mode), status);
   }

   boolean write( long fh, byte[] record, int pos, int size, short noLock, CtreeStatus status) {
      return answer( engine.write( fh, record, pos, size), status);
   }

   boolean rewrite( long fh, byte[] record, int pos, int size, short noLock, CtreeStatus status) {
      return answer( engine.rewrite( fh, record, pos, size), status);
   }

   boolean delete( long fh, byte[] record, int pos, CtreeStatus status) {
      return answer( engine.delete( fh, record, pos), status);
   }

   boolean unlock( long fh, CtreeStatus status) {
      return answer( engine.unlock( fh), status);
   }

   // INFO_VERSION answers from the tcinfo constants; other modes are not supported
   boolean info( long fh, int mode, byte[] result, CtreeStatus status) {
      int rc = engine.check( fh);
      if ( rc == 0 && mode != INFO_VERSION) {
         rc = -W_NO_SUPPORT;
      }
      if ( rc == 0) {
         byte[] version = (ctRTG_MAJOR + "." + ctVER_MINOR + "." + ctVER_MINI + "." + ctVER_REVSN)
               .getBytes( StandardCharsets.US_ASCII);
         System.arraycopy( version, 0, result, 0, Math.min( version.length, result.length));
      }
      return answer( rc, status);
   }

   // the engine has no SQL
   boolean sqlinfo( long fh, String iss, byte sign, CtreeStatus status) {
      int rc = engine.check( fh);
      return answer( rc == 0 ? -W_NO_SUPPORT : rc, status);
   }
}
