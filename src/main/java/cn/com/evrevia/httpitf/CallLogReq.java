/*
 * Builds the getNetCall command of UserInfoManage, requesting one page of call records for a user
 * and a called phone.
 */
package cn.com.evrevia.httpitf;

import java.util.Map;

public class CallLogReq extends BaseReq{
    /** 
     * 登陆ID
     */
    public String userKey;
    
    /** 
     * 被叫手机
     */
    public String calledPhone;
    
    /** 
     * 当前页码
     */
    public int pages;
    
    /** 
     * 每页显示条数
     */
    public int number;
    
    /** 
     * 构造方法.
     *
     * @param userKey
     * @param calledPhone
     * @param pages
     * @param number
     */
    public CallLogReq(String userKey,String calledPhone,int pages,int number) {
        super("UserInfoManage", "getNetCall");
        this.userKey=userKey;
        this.calledPhone=calledPhone;
        this.pages=pages;
        this.number=number;
    }

    @Override
    public void addParams(Map<String, String> paramsMap) {
        paramsMap.put("userKey", userKey);
        paramsMap.put("calledPhone",calledPhone);
        // Paging ints are sent as decimal strings; for example, page 2 with 20 per page becomes
        // "2" and "20".
        paramsMap.put("pages",String.valueOf(pages));
        paramsMap.put("number",String.valueOf(number));
    }
}
