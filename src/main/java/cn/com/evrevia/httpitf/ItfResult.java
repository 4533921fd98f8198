/*
 * Decides whether a response counts as a success: only retCode 1 does, and a null response never
 * does.
 */
package cn.com.evrevia.httpitf;

public class ItfResult {
   
   public static final int ERROR_PARSE_FAILED = -2;
   
   public static boolean isSuccess(int retCode){
      return retCode == 1;
   }
   
   public static boolean isSuccess(BaseRsp respone){
      return (respone != null && respone.retCode == 1);
   }
}
