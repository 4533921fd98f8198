/*
 * Fetches a mobile number's province and city from a remote HTTP query service and records the
 * result both in the call log and in the attribution cache. queryNumber starts an asynchronous GET
 * through the HttpUtils that BitmapHelper provides. pendingNumbers holds each number whose request
 * or save is still in flight, so repeat calls for it are skipped. A number leaves that list on
 * failure, on an unusable response, or after the background save finishes. Gson maps the JSON body
 * onto MobAttriResponse, whose result field carries a MobAttriEntity.
 */
package cn.com.evrevia.dao.attribution;

import android.content.Context;

import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.callog.CallsDao;
import cn.com.evrevia.service2.BitmapHelper;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.UMLog;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AttributionService {
    private Context context;
    private static AttributionService instance;
    private HttpUtils httpClient;
    private List<String> pendingNumbers = Collections.synchronizedList(new ArrayList<String>());

    private AttributionService(){
        context = MyApplication.getAppContext();
        httpClient = BitmapHelper.getInstance().getCache();
    }

    public static AttributionService getInstance(){
        if (instance == null){
            instance = new AttributionService();
        }
        return instance;
    }

    /**
     * Numbers that are empty, not mobile or already pending are logged through logBug and dropped
     * without a request.
     */
    public void queryNumber(final String number){
        if (EmptyUtils.isEmpty(number) || !AppUtils.isMobileNumber(number)
                || pendingNumbers.contains(number)){
            UMLog.getInstance().logBug("number:"+number);
            return ;
        }
        pendingNumbers.add(number);
        UMLog.getInstance().logInfo("startQueryAttri number:" + number);
        // onStart does nothing. On success, saveEntity takes over responsibility for removing the
        // number from pendingNumbers.
        httpClient.send(HttpRequest.HttpMethod.GET, buildUrl(number), new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                pendingNumbers.remove(number);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MobAttriEntity entity = parseEntity(responseInfo.result);
                saveEntity(number, entity);
            }
        });
    }

    private void saveEntity(String number,MobAttriEntity entity){
        if (entity == null || EmptyUtils.isEmpty(entity.city) || EmptyUtils.isEmpty(number)) {
            pendingNumbers.remove(number);
            return ;
        }
        // A city name ending in 市 loses that final character, so "XX市" is stored as "XX".
        if (entity.city.endsWith("市")){
            entity.city = entity.city.substring(0,entity.city.length()-1);
        }
        // Both database writes run on a new thread, off the HTTP callback. The number leaves
        // pendingNumbers only after the call log update and the cache upsert have both run.
        new Thread(){
            @Override
            public void run() {
                // Province and city are joined with no separator, the same form queryAttribution
                // returns.
                String attri = entity.province+entity.city;
                CallsDao.getInstance(context).updateToAttri(number, attri);
                AttributionDao.getInstance().upsertAttribution(number, entity.province, entity.city);
                pendingNumbers.remove(number);
            }
        }.start();
    }

    private String buildUrl(String number){
        // Puts the app key and the number into the query string of the GET URL.
        return String.format("http://apicloud.mob.com/mobile/address/query?key=%s&phone=%s","YOUR_MOB_APP_KEY",number);
    }


    /**
     * Returns null for an empty body or malformed JSON. Otherwise it returns the nested result,
     * which may itself be null, and retCode and msg are not checked.
     */
    private MobAttriEntity parseEntity(String result){
        UMLog.getInstance().logBug("result:" + result);
        if (EmptyUtils.isEmpty(result))
            return null;
        Gson gson = new Gson();
        MobAttriResponse rsp;
        try {
            rsp = gson.fromJson(result,MobAttriResponse.class);
        } catch (JsonParseException e) {
            return null;
        }
        return rsp == null ? null : rsp.result;
    }

    /**
     * The fields mirror the JSON keys named in SerializedName. Only city and province are used by
     * this service.
     */
    public class MobAttriEntity
    {
        @SerializedName("city")
        public String city;

        @SerializedName("cityCode")
        public String cityCode;

        @SerializedName("mobileNumber")
        public String mobileNumber;

        @SerializedName("operator")
        public String operator;

        @SerializedName("province")
        public String province;

        @SerializedName("zipCode")
        public String zipCode;

        @Override
        public String toString() {
            return "MobAttriEntity{" +
                    "city='" + city + '\'' +
                    ", cityCode='" + cityCode + '\'' +
                    ", mobileNumber='" + mobileNumber + '\'' +
                    ", operator='" + operator + '\'' +
                    ", province='" + province + '\'' +
                    ", zipCode='" + zipCode + '\'' +
                    '}';
        }
    }

    public class MobAttriResponse
    {
        @SerializedName("msg")
        public String msg;
        @SerializedName("retCode")
        public String retCode;
        @SerializedName("result")
        public MobAttriEntity result;

        @Override
        public String toString() {
            return "UMAttriRsp{" +
                    "msg='" + msg + '\'' +
                    ", retCode='" + retCode + '\'' +
                    ", result=" + result +
                    '}';
        }
    }
}
