/*
 * Builds query parameters for the hot-search request without BaseReq: four fields only, with no
 * signature, check code or encryption. The constructor captures the platform string, the current
 * time and the device uuid, so atime reflects construction time, not send time.
 */
package cn.com.evrevia.httpitf;

import cn.com.evrevia.util.DateUtil;
import cn.com.evrevia.util.DeviceInfo;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;

import com.lidroid.xutils.http.RequestParams;

import java.util.LinkedHashMap;
import java.util.Map;

/** 
 * 获取热搜接口. <br/>
 */
public class BaiDuTopListReq {
    public String b;

    public String pf;

    public long atime;

    public String uuid;

    public BaiDuTopListReq(String b) {
        this.b = b;
        pf = "android";
        atime = DateUtil.currentTimeMillis();
        uuid = DeviceInfo.uuid;
    }

    public RequestParams toRequestParams() {
        // Insertion order is kept, so the query string lists b, pf, atime and uuid in that order.
        Map<String, String> paramsMap = new LinkedHashMap<String, String>();
        paramsMap.put("b", b); 
        paramsMap.put("pf", pf);
        paramsMap.put("atime", String.valueOf(atime)); 
        paramsMap.put("uuid", uuid);
        return mapToRequestParams(paramsMap);
    }

    private RequestParams mapToRequestParams(final Map<String, String> paramsMap) {
        final RequestParams requestParams = new RequestParams();
        if (!EmptyUtils.isEmpty(paramsMap)) {
            for (final String key : paramsMap.keySet()) {

                // Every value goes into the query string, never into the request body.
                requestParams.addQueryStringParameter(key, paramsMap.get(key));

            }
           Logger2.getInstance().debug("requestParams:" + requestParams.toString()); 
        }
        return requestParams;
    }
}
