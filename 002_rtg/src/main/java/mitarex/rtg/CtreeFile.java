package mitarex.rtg;

/**
Class that encapsulates an open c-tree file.
**/


public class CtreeFile {
   // c-tree file handle
   private long fileHandle = -1;
   // reference to CtreeEnv used to open this file
   private CtreeEnv env = null;
   // use this object for serializing access to this file,
   // we serialize functions, which reference fileHandle
   private Object serializer = null;

   /**
   Constructor for CtreeFile.
   **/
   protected CtreeFile( CtreeEnv env, long fileHandle) {
      // A handle of -1 means closed or detached; detachFile relies on that value.
      this.fileHandle = fileHandle;
      // A private lock object, so outside code that locks on this CtreeFile cannot block its file
      // operations.
      serializer = new Object();
      this.env = env;
   }

   /**
    * Closes the file lazily when this instance is garbage collected.
    */
   protected void finalize() {
      // Passing lazy as true tells the env the close comes from garbage collection; if the file
      // was already closed, detachFile returns -1 and env.close is not called again.
      CtreeStatus status = new CtreeStatus();
      iClose( status, true);
      // Cleared only after iClose, which still needs env for the close call.
      env = null;
   }

   /**
    * Detach file handle from this instance, so it doesn't get accessed
    * anymore by this instance.
    */
   protected long detachFile() {
      long fh = 0;
      // Read and reset happen under the same lock as every file operation, so only one caller ever
      // gets the real handle and no operation runs while it is being taken.
      synchronized( serializer) {
         fh = fileHandle;
         fileHandle = -1;
      }
      return fh;
   }

   /**
   Closes this file.
   @param status Status object for returning error information.
   @return True if operation was successful, otherwise false.
   **/
   public boolean close( CtreeStatus status) {
      // Counts as lazy when called on the JVM thread named "Finalizer", the same as a close from
      // finalize.
      return iClose( status, Thread.currentThread().getName().equals("Finalizer"));
   }

   /**
    * Internal implementation for closing file.
    * @param lazy Set to true for lazy access, e.g. if finalize of
    *             this instance calls this.
    */
   private boolean iClose( CtreeStatus status, boolean lazy) {
      boolean rv = true;
      long fh = detachFile();
      // -1 means another close or detach already took the handle, so the result stays true and env
      // is not called.
      if ( fh != -1) {
         rv = env.close( this, fh, status, lazy);
      }
      return rv;
   }

   /**
   Read a record from this file.
   @param record Record buffer.
   @param pos Position of first record in buffer.
   @param keynum Key number.
   @param noLock Flag that specifies if any locks should be turned off.
   @param status Status object for returning error information.
   @return Number of bytes in returned record.
   **/
   public int read( byte[] record, int pos, int keynum, short noLock,
                    CtreeStatus status) {
      int rv = 0;
      // All file operations use this lock, so two threads never use the same handle at once; after
      // a close they pass -1 to env.
      synchronized( serializer) {
         rv = env.read( fileHandle, record, pos, keynum, noLock, status);
      }
      return rv;
   }

   /**
   Read next record in the current file.
   @param record Record buffer.
   @param pos Position of first record in buffer.
   @param noLock Flag that indicates that no locking is requested.
   @param status Status object for returning error information.
   @return Number of bytes in the next record read.
   **/
   public int next( byte[] record, int pos, short noLock,
                         CtreeStatus status) {
      int rv = 0;
      synchronized( serializer) {
         rv = env.next( fileHandle, record, pos, noLock, status);
      }
      return rv;
   }

   /**
   Read previous record in the current file.
   @param record Record buffer.
   @param pos Position of first record in buffer.
   @param noLock Flag that indicates that no locking is requested.
   @param status Status object for returning error information.
   @return Number of bytes in the previous record read.
   **/
   public int previous( byte[] record, int pos, short noLock,
                              CtreeStatus status) {
      int rv = 0;
      synchronized( serializer) {
         rv = env.previous( fileHandle, record, pos, noLock, status);
      }
      return rv;
   }

   /**
   Start iseq processing at a location in the opened file.
   @param record Record buffer.
   @param pos Position of first record in buffer.
   @param keynum Key number.
   @param keysize Key size.
   @param mode Mode of access.
   @param status Status object for returning error information.
   @return True if operation was successful, otherwise false.
   **/
   public boolean start( byte[] record, int pos, int keynum, int keysize, int mode,
                         CtreeStatus status) {
      boolean rv = false;
      synchronized( serializer) {
         rv = env.start( fileHandle, record, pos, keynum, keysize, mode, status);
      }
      return rv;
   }

   /**
   Write (add) new record to current file.
   @param record Record buffer.
   @param pos Position of first record in buffer.
   @param size Size of record.
   @param noLock Flag that indicates that no locking is requested.
   @param status Status object for returning error information.
   @return True if operation was successful, otherwise false.
   **/
   public boolean write( byte[] record, int pos, int size, short noLock,
                         CtreeStatus status) {
      boolean rv = false;
      synchronized( serializer) {
         rv = env.write( fileHandle, record, pos, size, noLock, status);
      }
      return rv;
   }

   /**
   Overwrite the current record in the file.
   @param record Record buffer.
   @param pos Position of first record in buffer.
   @param size Size of record.
   @param noLock Flag that indicates that no locking is requested.
   @param status Status object for returning error information.
   @return True if operation was successful, otherwise false.
   **/
   public boolean rewrite( byte[] record, int pos, int size,
                           short noLock,
                           CtreeStatus status) {
      boolean rv = false;
      synchronized( serializer) {
         rv = env.rewrite( fileHandle, record, pos, size, noLock, status);
      }
      return rv;
   }

   /**
   Delete current record.
   @param record Record buffer.
   @param pos Position of first record in buffer.
   @param status Status object for returning error information.
   @return True if operation was successful, otherwise false.
   **/
   public boolean delete( byte[] record, int pos, CtreeStatus status) {
      boolean rv = false;
      synchronized( serializer) {
         rv = env.delete( fileHandle, record, pos, status);
      }
      return rv;
   }

   /**
   Unlock the current record.
   @param status Status object for returning error information.
   @return True if operation was successful, otherwise false.
   **/
   public boolean unlock( CtreeStatus status) {
      boolean rv = false;
      synchronized( serializer) {
         rv = env.unlock( fileHandle, status);
      }
      return rv;
   }

   /**
   Request information.
   @param mode Mode of information to return.
   @param result Buffer for result.
   @param status Status object for returning error information.
   @return True if operation was successful, otherwise false.
   **/
   public boolean info( int mode, byte[] result, CtreeStatus status) {
      boolean rv = false;
      synchronized( serializer) {
         rv = env.info( fileHandle, mode, result, status);
      }
      return rv;
   }

   /**
   Request SQL information.
   @param status Status object for returning error information.
   @return True if operation was successful, otherwise false.
   **/
   public boolean sqlinfo( String iss, byte sign, CtreeStatus status) {
      boolean rv = false;
      synchronized( serializer) {
         rv = env.sqlinfo( fileHandle, iss, sign, status);
      }
      return rv;
   }

}
