/*
 * Reports usage events to the analytics library through MobclickAgent and echoes each one to the
 * debug log. Most methods build a one-entry attribute map and send it at once, and the
 * onEventValue calls also attach an integer duration. Two paths add gating that persists through
 * PrefsUtil. trackActivityGoto sends an event at most once per 24-hour window for each event name,
 * using a stored deadline. trackPermissionRefuse sends each permission value once and then marks
 * it as seen. Both store under the raw event or permission string as the preference key.
 */
package cn.com.evrevia.service2;

import android.content.Context;
import android.os.Build;

import cn.com.evrevia.util.DateUtil;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PrefsUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class EventTracker {

    /**
     * Returns early while the daily window for this event name is still open, so repeated calls
     * inside one window send nothing. DeviceType carries the event name joined with the device
     * brand.
     */
    public static void trackActivityGoto(Context ctx,String event) {
        if(checkDailyEventLimit(ctx,event)) {
            return;
        }
        String deviceInfo = buildDeviceType(event);
        Map<String, String> map = new HashMap<String, String>();
        map.put("EventType", event);
        map.put("DeviceType", deviceInfo);
        MobclickAgent.onEvent(ctx, "ActivityGoto", map);
        Logger2.getInstance().debug("activityGotoEvent  map:" + map);
    }

    /**
     * Appends a dash and Build.BRAND to non-empty input: "home" on a device whose brand is "xyz"
     * becomes "home-xyz". Null or empty input comes back unchanged.
     */
    private static String buildDeviceType(String ktype) {
        String deviceInfo = ktype;
        if (!EmptyUtils.isEmpty(deviceInfo)) {
            deviceInfo += ("-" + Build.BRAND);
        }
        return deviceInfo;
    }


    /**
     * Returns true (skip the event) while the stored deadline has not passed, and whenever ctx is
     * null. With no stored value, the deadline becomes the long DateUtil derives from today's date
     * with the yyyy-MM-dd pattern plus 86,400,000 ms (24 hours). That deadline is saved first and
     * then compared like on any later call.
     */
    private static boolean checkDailyEventLimit(Context ctx, String eventId){
        boolean isLimited = true;
        if(ctx != null) {
            long localTime = PrefsUtil.getLong(ctx, eventId, 0L);
            long currTime = DateUtil.currentTimeMillis();
            if(localTime <= 0) {
                String today = DateUtil.formatCurrentDateTime();
                localTime = DateUtil.formatTimeWithPattern(today, "yyyy-MM-dd") + 24 * 60 * 60 * 1000;
                PrefsUtil.putLong(ctx, eventId, localTime);
            }
            Logger2.getInstance().debug("eventId:" + eventId + " currTime:" + DateUtil.formatDateTime(currTime) + "  localTime:" + DateUtil.formatDateTime(localTime));
            // Once the current time passes the deadline, the loop moves it forward by whole days
            // until it lies strictly after now, then saves it and lets the event through. Example:
            // deadline D and now D + 2.5 days step through D+1, D+2 and D+3 days, and D+3 days is
            // stored.
            if(currTime > localTime) {
                while (localTime <= currTime) localTime += 24 * 60 * 60 *1000;//有效期24小时
                PrefsUtil.putLong(ctx, eventId, localTime);
                isLimited = false;
            }
        }

        return isLimited;
    }

    /**
     * True when ctx is null, or when a non-empty string is already stored under the permission
     * key, which is what trackPermissionRefuse writes after sending.
     */
    private static boolean hasPermissionRefused(Context ctx, String permissionValue){
        return ctx == null || !EmptyUtils.isEmpty(PrefsUtil.getString(ctx, permissionValue));
    }

    public static void trackPermissionRefuse(Context ctx, String permissionValue) {
        // 只记录一次
        if (!hasPermissionRefused(ctx,permissionValue)){
            String deviceInfo = buildDeviceType(permissionValue);
            Map<String, String> map = new HashMap<String, String>();
            map.put("EventType", permissionValue);
            map.put("DeviceType", deviceInfo);
            MobclickAgent.onEvent(ctx, "PermissionRefuse", map);
            // Stores the value under its own key as the marker, so the next call for the same
            // permission is skipped.
            PrefsUtil.putString(ctx, permissionValue, permissionValue);
            Logger2.getInstance().debug("permissionRefuseEvent  map:"+map);
        }
    }

    /**
     * No attributes are attached; only the integer duration goes with the event.
     */
    public static void trackTopicDuration(Context ctx, int duration) {
        MobclickAgent.onEventValue(ctx, "TopicDuration", null, duration);
        Logger2.getInstance().debug("duration:" + duration);
    }

    public static void trackNotificationGoto(Context ctx, String gotoType) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("GotoType", gotoType);
        MobclickAgent.onEvent(ctx, "NotificationGoto", map);
        Logger2.getInstance().debug("notificationGotoEvent  map:"+map);
    }

    public static void trackSignInClick(Context ctx) {
        MobclickAgent.onEvent(ctx, "SignInClick");
        Logger2.getInstance().debug("signInClickEvent  SIGN_IN_CLICK:SignInClick");
    }

    public static void trackCallKeyboard(Context ctx, String value) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("EventType", value);
        MobclickAgent.onEvent(ctx, "CallKeyboard", map);
        Logger2.getInstance().debug("callKeyboardEvent  map:" + map);

    }

    public static void trackCallSelect(Context ctx, String value) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("EventType", value);
        MobclickAgent.onEvent(ctx, "CallSelect", map);
        Logger2.getInstance().debug("callSelectEvent  map:" + map);
    }

    public static void trackCallDetailTopic(Context ctx, String value) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("EventType", value);
        MobclickAgent.onEvent(ctx, "CallDetailTopic", map);
        Logger2.getInstance().debug("callDetailTopicEvent  map:" + map);
    }


    public static void trackDialDirect(Context ctx, String value) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("EventType", value);
        MobclickAgent.onEvent(ctx, "DialDirect", map);
        Logger2.getInstance().debug("dialDirect  map:" + map);
    }

    public static void trackBatchDelete(Context ctx) {
        MobclickAgent.onEvent(ctx, "BatchDelete");
        Logger2.getInstance().debug("batchDelete");
    }

    public static void trackBadRequest(Context ctx) {
        MobclickAgent.onEvent(ctx, "BadRequest");
        Logger2.getInstance().debug("badRequest");
    }

    public static void trackNotFound(Context ctx) {
        MobclickAgent.onEvent(ctx, "NotFound");
        Logger2.getInstance().debug("NotFound");
    }

    /**
     * Same single EventType attribute as the plain events, plus the duration as the event's
     * numeric value.
     */
    public static void trackPrepareDialing(Context ctx, String value, int duration) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("EventType", value);
        MobclickAgent.onEventValue(ctx, "PrepareDialing", map, duration);
        Logger2.getInstance().debug("prepareDialingEvent:" + duration);
    }

    public static void trackPrepareDialingSwitch(Context ctx) {
        MobclickAgent.onEvent(ctx, "PrepareDialingSwitch");
        Logger2.getInstance().debug("prepareDialingSwitchEvent");
    }

    public static void trackGameDownload(Context ctx, String value) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("EventType", value);
        MobclickAgent.onEvent(ctx, "GameDownload", map);
        Logger2.getInstance().debug("gameDownload  map:"+map);
    }

    public static void trackMainGroup(Context ctx, String gotoType, int duration) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("EventType", gotoType);
        MobclickAgent.onEventValue(ctx, "MainGroup", map, duration);
        Logger2.getInstance().debug("mainGroup:" + duration + "  eventType:" + gotoType);
    }

    /**
     * The caller's eventType serves both as the analytics event id and as the EventType attribute,
     * so each distinct value becomes its own event.
     */
    public static void trackMainPage(Context ctx, String eventType, int duration) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("EventType", eventType);
        MobclickAgent.onEventValue(ctx, eventType, map, duration);
        Logger2.getInstance().debug("mainPage:" + duration + "  eventType:" + eventType);
    }

}
