/*
 * Response carrying one time field, which Gson maps from the JSON key time.
 */
package cn.com.evrevia.httpitf;

import com.google.gson.annotations.SerializedName;

public class ScratchInfoRsp extends BaseRsp {

   public @SerializedName("time") String time;
   
   @Override
   public String toString() {
      return "ScratchInfoRsp [time=" + time + "]";
   }
   
}
