/*
 * Reports a capped request, with a fixed message and error code 3.
 */
package com.soltebex.exceptions;

public class MAdvertiseRequestCappedException extends MAdvertiseException {

   public MAdvertiseRequestCappedException() {
      super("Your request has been capped");
   }

   @Override
   public int getErrorCode() {
      return 3;
   }

}
