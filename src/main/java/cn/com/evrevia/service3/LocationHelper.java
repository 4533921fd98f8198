/*
 * Warns the user when the current region differs from the phone number's home region, at most once
 * per six-hour window. A location comes from the last known GPS fix, then the last known network
 * fix, then the CDMA cell. If none of these exists, a one-shot listener waits for the next fix.
 * The coordinates go to the server, which returns district names. These are compared with the
 * attribution of the stored phone number. A mismatch stores an alert text under "wanderAlert", and
 * every completed comparison stamps "wanderTime". The singleton keeps the activity used for the
 * request and the one pending listener across calls.
 */
package cn.com.evrevia.service3;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.Log;

import cn.com.evrevia.dao.attribution.AttributionCallback;
import cn.com.evrevia.dao.attribution.AttributionDao;
import cn.com.evrevia.httpitf.AreaInfoMsg;
import cn.com.evrevia.httpitf.AreaInfoReq;
import cn.com.evrevia.httpitf.AreaInfoRsp;
import cn.com.evrevia.httpitf.BaseRsp;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PrefsUtil2;

import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Date;

/**
 * 地理位置服务
 */
public class LocationHelper {
    /**
     * Created lazily inside the synchronized getInstance, so all callers share one activity field
     * and one pending listener.
     */
    private static LocationHelper instance;
    /**
     * Set only by startWanderAlert. requestAreaInfo hands it to the network message, so
     * startWanderAlert has to run before a direct checkWanderLocation call can send anything.
     */
    private Activity activity;
    /**
     * The listener registered last. It is unregistered before a replacement is stored, so repeated
     * checks never leave two listeners running.
     */
    private LocationListener wanderListener;
    private LocationHelper(){}
    public static synchronized LocationHelper getInstance(){
        if(instance==null)
            instance = new LocationHelper();

        return instance;
    }

    public void startWanderAlert(Activity mActivity,int taskId){
        this.activity = mActivity;
        checkWanderLocation(mActivity);
    }

    //检查当前浮动地方位置
    public void checkWanderLocation(Context context) {
        Logger2.getInstance().log("getLocation start wanderAlert："+PrefsUtil2.getString2("wanderAlert"));
        // When this stored flag is true the whole check is skipped and no location is read.
        boolean isAlert = PrefsUtil2.getBoolean3("isWanderNotAlert");
        if (!isAlert) {
            // "wanderTime" is written only when an attribution lookup returns a usable result.
            // Failed or empty lookups therefore leave the window open, and the next check retries.
            long createTime= PrefsUtil2.getLong2("wanderTime");
            Date date = new Date();
            // 6*60*60*1000 is 21,600,000 ms. With a last stamp at 08:00, a call at 13:59 does
            // nothing and a call at 14:00 runs a new lookup.
            if (date.getTime() - createTime >= 6 * 60 * 60 * 1000) {
                // The old alert is cleared before a new lookup. If the new location matches the
                // home region, no stale warning is left behind.
                PrefsUtil2.remove("wanderAlert");
                double longitude = 0;
                double latitude = 0;
                double accuracy = 0;
                Location aLocation;
                LocationManager lManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (lManager == null) {
                    Log.e("location", "LocationManager is null");
                } else {
                    // GPS is tried first. The first provider that has a non-null last fix sends
                    // its coordinates and returns, so later sources are never consulted.
                    if (lManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        Logger2.getInstance().log("getLocation gps");
                        aLocation = lManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (aLocation != null) {
                            latitude = aLocation.getLatitude();
                            longitude = aLocation.getLongitude();
                            accuracy = aLocation.getAccuracy();
                            String locationInfo = new StringBuilder("location: ").append("latitude=").append(latitude).append(";").append("longitude=").append(longitude).append(";").append("accuracy=")
                                    .append(accuracy).toString();
                            requestAreaInfo(longitude, latitude);
                            return;
                        }
                    }

                    if (lManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        Logger2.getInstance().log("getLocation network");
                        aLocation = lManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        Logger2.getInstance().log("getLocation :" + aLocation);
                        if (aLocation != null) {
                            latitude = aLocation.getLatitude();
                            longitude = aLocation.getLongitude();
                            accuracy = aLocation.getAccuracy();
                            String locationInfo = new StringBuilder("location: ").append("latitude=").append(latitude).append(";").append("longitude=").append(longitude).append(";").append("accuracy=")
                                    .append(accuracy).toString();
                            requestAreaInfo(longitude, latitude);
                            return;
                        }
                    }

                    // The cell fallback works only on CDMA phones, where getCellLocation returns a
                    // CdmaCellLocation, so the cast holds only inside this branch.
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                        Logger2.getInstance().log("getLocation cdma");
                        CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) telephonyManager.getCellLocation();
                        if (cdmaCellLocation != null) {
                            // CDMA base-station coordinates are in quarter arc-seconds, and 4 ×
                            // 3600 = 14400 per degree. For example, 1,728,000 / 14400 = 120.0
                            // degrees.
                            latitude = cdmaCellLocation.getBaseStationLatitude() / 14400D;
                            longitude = cdmaCellLocation.getBaseStationLongitude() / 14400D;
                            String locationInfo = new StringBuilder("location: ").append("latitude=").append(latitude).append(";").append("longitude=").append(longitude).append(";").append("accuracy=")
                                    .append(accuracy).toString();
                            requestAreaInfo(longitude, latitude);
                            return;
                        }
                    }
                    // Reached only when no cached source gave a fix. Any listener left from an
                    // earlier call is dropped first.
                    if (wanderListener != null) {
                        lManager.removeUpdates(wanderListener);
                    }
                    LocationListener myLocationListener = new WanderLocationListener(lManager);
                    wanderListener = myLocationListener;
                    // 注册监听函数
                    if (lManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        // A zero interval and zero distance ask for the first fix as soon as
                        // possible. The listener unregisters itself after one fix. If neither
                        // provider is enabled, nothing is registered and no request is sent.
                        lManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, myLocationListener);
                    } else if (lManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        lManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, myLocationListener);
                    }

                }
            }
        }
    }
    private void requestAreaInfo(double longitude, double latitude) {
        // The request is skipped only when both coordinates are -1. A single -1 value still goes
        // out.
        if (longitude != -1 || latitude != -1) {
            Logger2.getInstance().log("wander longitude:" + longitude + "  latitude:" + latitude);
            // Coordinates travel as decimal strings built by string concatenation, for example
            // 116.4 becomes "116.4".
            AreaInfoReq req = new AreaInfoReq(longitude + "", latitude + "");
            AreaInfoMsg msg = new AreaInfoMsg(activity, HttpRequest.HttpMethod.POST, "http://api.service.example/client/Handle", req);
            // onFailure is empty. A failed request leaves "wanderTime" unchanged, so the next
            // check repeats the lookup.
            msg.commitAsync(new ItfMsg.OnItfListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onFailure(int error, String msg) {

                }

                @Override
                public void onSuccess(BaseRsp rsp, String s, boolean z) {
                    handleAreaInfo((AreaInfoRsp) rsp, s, z);
                }

                public void handleAreaInfo(AreaInfoRsp respone, String rawString, boolean useCache) {
                    // The response needs more than three entries. Entries 1 and 2 are joined and
                    // their 省 and 市 characters removed, so "广东省" + "广州市" becomes "广东广州" before it
                    // is compared with the attribution string.
                    if (respone.info != null && respone.info.size() > 3) {
                        String local = respone.info.get(1).DistrictName + respone.info.get(2).DistrictName;
                        local = local.replace("省", "");
                        local = local.replace("市", "");
                        // The text is copied into a final local so the anonymous callback below
                        // can read it.
                        final String tempLocal = local;
                        String phone = PrefsUtil2.getDecryptedString("phone");
                        Logger2.getInstance().log("local "+local+"  phone:"+phone);
                        // The attribution lookup runs only with a stored phone number and a
                        // non-empty district string. Otherwise nothing is stamped.
                        if (phone!=null&&!TextUtils.isEmpty(local))
                            AttributionDao.getInstance().queryAttributions(new AttributionCallback() {
                                @Override
                                public void onResult(String... phones) {
                                    // A missing result returns before the timestamp is written, so
                                    // the six-hour window stays open.
                                    if (phones == null || phones[0] == null)
                                        return;
                                    Logger2.getInstance().log("onResult :" + phones[0]);
                                    // Only a mismatch stores an alert. The timestamp below is
                                    // written in both cases, so a matching location also
                                    // suppresses checks for six hours.
                                    if (!tempLocal.equals(phones[0])) {
                                        String alert = "您的手机号码归属地是" + phones[0] + "，当前所在地是" + tempLocal + "。如果手机外地接听要钱，建议不要使用好好说拨打。";
                                        PrefsUtil2.putStrings("wanderAlert", alert);
                                    }
                                    PrefsUtil2.putLong("wanderTime", new Date().getTime());
                                }
                            }, phone);
                    }
                }
            });

        }
    }

    /**
     * Keeps the LocationManager that registered it, so it can unregister itself from inside the
     * callback.
     */
    private class WanderLocationListener implements LocationListener {
        private LocationManager manager;
        private WanderLocationListener(LocationManager manager){
            this.manager = manager;
        }
       
        @Override
        public void onLocationChanged(Location location) {
            Logger2.getInstance().log("onLocationChanged Latitude" + location.getLatitude());
            Logger2.getInstance().log("onLocationChanged location" + location.getLongitude());
            // Unregistering before the request makes the listener one-shot, so later fixes do not
            // send further requests.
            manager.removeUpdates(this);
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            requestAreaInfo(longitude, latitude);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d("Location", "onProviderDisabled");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d("Location", "onProviderEnabled");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
