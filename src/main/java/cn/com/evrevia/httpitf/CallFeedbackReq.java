/*
 * Builds the saveFeedback command of UserInfoManage, sending a call id and an integer rating
 * converted to its decimal string.
 */
package cn.com.evrevia.httpitf;

import java.util.Map;

/**
 * 客户对本次通话的通话评估
 * 
 */
public class CallFeedbackReq extends BaseReq {
    // 通话时呼叫流水
    public String callId;

    // 通话评估
    public int content;

    public CallFeedbackReq(String callId, int content) {
        super("UserInfoManage", "saveFeedback");
        this.callId = callId;
        this.content = content;
    }

    @Override
    public void addParams(Map<String, String> paramsMap) {
        paramsMap.put("callId", callId);
        paramsMap.put("content", "" + content);
    }

}
