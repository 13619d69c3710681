package mitarex.rtg;

/**
Status object for keeping error information.
**/
public class CtreeStatus {
   // error number
   private short err = 0;
   // now int, c-tree Plus database error
   private long interr = 0;
   // now int2, ISAM err2, c-tree Plus does not do anything
   private long int2err = 0;
   // hold the detailed string message if there is.
   private String errmsg = null;

   /**
   Constructor.
   **/
   public CtreeStatus() {}

   /**
   Getter for the reduced error number.
   @return Reduced error number.
   **/
   public short get_errno() {
      return err;
   }

   /**
   Getter for the internal error number.
   @return Internal error number.
   **/
    public long get_int_errno() {
      return interr;
   }

   /**
   Getter for the additional internal error number.
   @return Additional internal error number
   **/
   public long get_int2_errno() {
      return int2err;
   }

   /**
   Getter for the String error message.
   @return String error message if there is any, empty string is none.
   **/
    public String get_errmsg() {
       // Never returns null: setStatus(short) and the initial state both leave the message null,
       // and callers get "" then.
       if (errmsg != null) {
          return errmsg;
       }
       else {
          return "";
       }
    }

   /*
    * set all error fields in status
    * this function is internal only.
    */
   protected void setStatus(short err, long interr, long int2err, String errmsg) {
      // Replaces all four fields at once, so no detail from an earlier call stays behind.
      this.err = err;
      this.interr = interr;
      this.int2err = int2err;
      this.errmsg = errmsg;
   }

   /*
    * set c-tree plus reduced error number
    */
   protected void setStatus(short errno) {
      // Clears the internal numbers and the message as well, so get_int_errno and get_errmsg do
      // not report an earlier failure.
      this.err = errno;
      this.interr = 0;
      this.int2err = 0;
      this.errmsg = null;
   }
}
