/*
 * Reports that no ad arrived before the timeout, with error code 10.
 */
package com.soltebex.exceptions;

public class MAdvertiseTimeOutException extends MAdvertiseException {

   public MAdvertiseTimeOutException() {
      super("no ad to deliver before time out");
   }

   @Override
   public int getErrorCode() {
      return 10;
   }

}
