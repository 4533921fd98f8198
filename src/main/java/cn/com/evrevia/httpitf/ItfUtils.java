/*
 * Static helpers for request signing and payload encryption. createCheckCode sorts key=value
 * pairs, joins them with &, appends ItfConst.KEY and takes the MD5. encodeDesMap and decodeDesJson
 * wrap request maps and response bodies in DES only while ItfConst.sUseDes is set, and return the
 * input unchanged on any failure. The remaining methods hash, encode or URL-encode single strings.
 */
package cn.com.evrevia.httpitf;

import cn.com.evrevia.crypto.Md5Util;
import cn.com.evrevia.crypto.StringEncoder;
import cn.com.evrevia.util.DesCipher;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.DigestUtils;
import cn.com.evrevia.util.MapSerializer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItfUtils {
   /**
    * Concatenates only the values, with no separators, in the map's own iteration order, so the
    * same entries held in another map type can give a different result; a null or empty map passes
    * an empty string on.
    */
   public static String encryptHashMap(Map<String, String> paramMap) throws Exception
   {
      StringBuilder sBuilder = new StringBuilder();
      if(paramMap != null && paramMap.size()>0){
         for (String key : paramMap.keySet()) {
            sBuilder.append(paramMap.get(key));
         }
      }
      String result = encryptString(sBuilder.toString());
      return result;
   }
   
   /**
    * Builds key=value strings, and returns null rather than an empty list when EmptyUtils reports
    * the map empty.
    */
   private static List<String> mapToList(Map<String, String> paramMap){
      List<String> paramList = null;
      
      if(EmptyUtils.isEmpty(paramMap)){
         paramList = null;
      }else {
         paramList = new ArrayList<String>();
         for (String key : paramMap.keySet()) {
            paramList.add(key+"="+paramMap.get(key));
         }
      }
      
      return paramList;
   }
   
   public static String encryptString(String paramString)
   {
       String result = null;
       try {
           // Takes the MD5 hex of the text, then encodes that with StringEncoder; any exception
           // leaves the result null.
           String pwd = Md5Util.md5Hex(paramString);
           result = StringEncoder.encode(pwd);
       } catch (Exception e) {
           // result stays null when hashing or encoding fails
       }
       return result;
   }
   
   public static String urlEncode(String s){
      // Input that EmptyUtils treats as empty is returned as is; otherwise the text is
      // form-encoded as UTF-8.
      if(!EmptyUtils.isEmpty(s)){
         try {
            s = URLEncoder.encode(s,"UTF-8");
         } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
         }
      }
      return s;
   }
   
   public static String createCheckCode(Map<String, String> paramsMap){
      return createCheckCode(mapToList(paramsMap));
   }
   
   /**
    * Sorts the caller's list in place. For example, [b=2, a=1] becomes a=1&b=2, ItfConst.KEY is
    * appended, and the MD5 of that string is returned. An empty list yields an empty string.
    */
   public static String createCheckCode(List<String> paramList){
      String checkCode = "";
      
      if(!EmptyUtils.isEmpty(paramList)){
         Collections.sort(paramList);
         for (String param : paramList) {
            checkCode += (param + "&");
         }
         
         // Drops the trailing & that the loop leaves.
         checkCode = checkCode.substring(0, checkCode.length() - 1);
         checkCode += ItfConst.KEY;
         
         // The hash is computed once for the log line and again for the result.
         Logger2.getInstance().info("checkCode md5:"+DigestUtils.hash(DigestUtils.Algorithm.MD5, checkCode));
         checkCode = DigestUtils.hash(DigestUtils.Algorithm.MD5, checkCode);
      }

      
      return checkCode;
   }
   
   public static String getFinalPsw(String psw){
      // Input that EmptyUtils treats as empty gives an empty string, not a hash.
      return EmptyUtils.isEmpty(psw) ? "" : DigestUtils.hash(DigestUtils.Algorithm.MD5, psw);
   }
   
   public static Map<String, String> encodeDesMap(Map<String, String> paramsMap){
      Map<String, String> desMap = paramsMap;
      // With DES on, the whole map is serialized and sent as one encrypted value under key d; if
      // anything throws, the original map is returned unchanged.
      if(ItfConst.sUseDes){
         try {
            Map<String, String> map = new HashMap<String, String>();
            DesCipher dc = new DesCipher("DES_KEY_", "DES_IV__");
            
            String json = MapSerializer.serialize(paramsMap);
            
            // getBytes uses the platform default charset, while decodeDesJson reads replies as
            // UTF-8.
            String des = dc.encrypt(json.getBytes());
            map.put("d", des);
            Logger2.getInstance().debug("encodeDes:"+des);
            desMap = map;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      
      return desMap;
   }
   
   public static String decodeDesJson(String des){
      String json = des;
      if(!EmptyUtils.isEmpty(des)){
         // Input that cannot be decrypted is returned as received, so the parse step after this
         // sees the raw text.
         if(ItfConst.sUseDes){
            try {
               DesCipher dc = new DesCipher("DES_KEY_", "DES_IV__");
               json = new String(dc.decrypt(des),"utf-8");
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
         
      }
      
      return json;
   }
}
