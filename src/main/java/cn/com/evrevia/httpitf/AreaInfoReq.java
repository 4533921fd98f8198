/*
 * Builds the getAreaInfo command of AreaManage from longitude and latitude strings, sent under the
 * keys longitude and latiude.
 */
package cn.com.evrevia.httpitf;

import java.util.Map;

/**
 * 获取区域信息
 * 
 */
public class AreaInfoReq extends BaseReq {
    // 经度
    public String longitude;
    // 纬度
    public String latiude;

    public AreaInfoReq(String lon,String lan) {
        super("AreaManage", "getAreaInfo");
        longitude = lon;
        latiude = lan;
    }

    @Override
    public void addParams(Map<String, String> paramsMap) {
        paramsMap.put("longitude", longitude);
        paramsMap.put("latiude", latiude);

    }

}
