/*
 * Reply to the invitation query: a count, totalmoney and share texts, plus a list of Info entries
 * that each hold phone, money and createtime as strings.
 */
package cn.com.evrevia.httpitf;

import java.util.List;

public class ShareInfoRsp extends BaseRsp {
   
   public int count;
   public String totalmoney;
   public String shareURL;
   public String shareSite;
   public String shareTitle;
   public String shareText;
   public String shareImage;
   
   public List<Info> info;
   
   /**
    * Inner and non-static, so each Info needs an enclosing ShareInfoRsp; the no-argument
    * constructor leaves every field null.
    */
   public class Info {
      public String phone;
      public String money;
      public String createtime;
      
      public Info(){
         
      }
      
      public Info(String phone,String money,String createtime){
         this.phone = phone;
         this.money = money;
         this.createtime = createtime;
      }
      
      @Override
      public String toString() {
         return "Info [phone=" + phone + ", money=" + money + ", createtime=" + createtime + "]";
      }
   }

   /**
    * The info list is printed through each Info's own toString.
    */
   @Override
   public String toString() {
      return "ShareInfoRsp [count=" + count + ", totalmoney=" + totalmoney + ", shareURL=" + shareURL + ", shareSite=" + shareSite + ", shareTitle=" + shareTitle + ", shareText=" + shareText + ", shareImage=" + shareImage + ", info=" + info + "]";
   }
}
