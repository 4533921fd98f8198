/*
 * Common base for interface requests: the constructor snapshots device and app data, subclasses
 * add business parameters through addParams, and toRequestParams merges both, appends a check code
 * and converts the map into xUtils request parameters. Base parameters come first, and a subclass
 * key with the same name replaces the base value but keeps its earlier position. When DES is
 * enabled, the whole map, check code included, goes through ItfUtils.encodeDesMap before
 * conversion.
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
 * 所有请求类父类 <br/>
 * 
 */
public abstract class BaseReq {

    // 请求参数
    private Map<String, String> paramsMap;

    // action名称
    public String action;

    // cmd名称
    public String cmd;

    // 是否采用DES加密
    protected boolean useDes;

    /**
     * When true, parameters go into the query string instead of the request body; the constructor
     * sets it to false.
     */
    protected boolean addQuery;

    public String sign;

    public String version; // 版本号

    public String clientFlag; // 1android

    public String packageName;

    public String phoneModel;

    public String mac;

    public String imei;

    public long postTime;

    public String checkCode;// 验签

    public String channel;

    /**
     * 抽象方法. 子类重写，添加具体业务参数<br/>
     * 
     */
    public abstract void addParams(Map<String, String> paramsMap);

    /**
     * 构造方法.<br/>
     * 
     */
    public BaseReq(String action, String cmd) {
        super();
        // DES use follows the global ItfConst.sUseDes flag as it stands at construction time.
        this.useDes = ItfConst.sUseDes;
        this.addQuery = false;
        this.action = action;
        this.cmd = cmd;
        paramsMap = new LinkedHashMap<String, String>();
        // Device values are read once here, so a request sent later keeps its original postTime
        // and device data.
        this.sign = "" + DeviceInfo.getSign();
        this.version = "" + DeviceInfo.getVersion();
        this.clientFlag = "1";
        this.packageName = DeviceInfo.getPackageName();
        this.mac = DeviceInfo.getMac();
        this.phoneModel = "" + DeviceInfo.getPhoneModel();
        this.imei = DeviceInfo.getImei();
        this.channel = "" + DeviceInfo.getChannel();
        this.postTime = DateUtil.currentTimeMillis();
    }

    /**
     * 生成请求参数 <br/>
     * 
     * @return
     */
    public RequestParams toRequestParams() {
        // Subclass parameters are collected into a fresh map on every call, and the base map is
        // rebuilt too, so repeated calls start from scratch.
        Map<String, String> callthisbParams = new LinkedHashMap<String, String>();
        this.addParams(callthisbParams);
        // Replaces the field with the new base map, so toString shows the most recently built
        // parameters.
        paramsMap = getBaseParams();
        if (!EmptyUtils.isEmpty(callthisbParams)) {
            for (final String key : callthisbParams.keySet()) {
                paramsMap.put(key, callthisbParams.get(key));
            }
        }
        // Computed over the base and subclass parameters before checkCode itself is added, so it
        // never covers its own value.
        this.checkCode = ItfUtils.createCheckCode(paramsMap);
        paramsMap.put("checkCode", this.checkCode);
        return mapToRequestParams(useDes ? ItfUtils.encodeDesMap(paramsMap) : paramsMap);
    }

    /**
     * 生成基础参数
     * 
     * @return
     */
    private Map<String, String> getBaseParams() {
        Map<String, String> baseParams = new LinkedHashMap<String, String>();
        baseParams.put("action", this.action);
        baseParams.put("cmd", this.cmd);
        baseParams.put("sign", this.sign);
        baseParams.put("version", this.version);
        baseParams.put("clientFlag", this.clientFlag);
        baseParams.put("package", this.packageName);
        baseParams.put("mac", this.mac);
        baseParams.put("phone_model", this.phoneModel);
        baseParams.put("imei", this.imei);
        baseParams.put("postTime", "" + this.postTime);
        baseParams.put("channel", this.channel);
        return baseParams;
    }

    /**
     * map生成请求参数 <br/>
     * 
     * @return
     */
    protected RequestParams mapToRequestParams(Map<String, String> paramsMap) {
        final RequestParams requestParams = new RequestParams();
        // An empty map yields empty parameters and skips the debug log.
        if (!EmptyUtils.isEmpty(paramsMap)) {
            for (final String key : paramsMap.keySet()) {
                if (addQuery) {
                    requestParams.addQueryStringParameter(key, paramsMap.get(key));
                } else {
                    requestParams.addBodyParameter(key, paramsMap.get(key));
                }
            }
            Logger2.getInstance().debug("requestParams:" + requestParams.toString()); 
        }
        return requestParams;
    }

    @Override
    public String toString() {
        return "BaseReq [paramsMap=" + paramsMap + "]";
    }
}
