/*
 * Scratch reply that adds one info string to the retCode and retMsg it inherits.
 */
package cn.com.evrevia.httpitf;

public class ScratchRsp extends BaseRsp {
   public String info;

   @Override
   public String toString() {
      return "ScratchRsp [time="
            + info + ", retCode=" + retCode
            + ", retMsg=" + retMsg + "]";
   }
   
}
