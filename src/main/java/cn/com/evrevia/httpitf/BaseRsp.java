/*
 * Common response fields: fastjson maps retCode and retMsg from the JSON keys of the same names.
 */
package cn.com.evrevia.httpitf;

import com.alibaba.fastjson.annotation.JSONField;

public class BaseRsp {
    /**
     * 是否成功
     */

    @JSONField(name = "retCode")
    public int retCode;

    /**
     * 错误信息
     */

    @JSONField(name = "retMsg")
    public String retMsg;


    @Override
    public String toString() {
        return "BaseRsp [retCode=" + retCode + ", retMsg=" + retMsg + "]";
    }
}
