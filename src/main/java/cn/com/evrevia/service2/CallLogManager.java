/*
 * Keeps the app's own call-record store in step with the system call log, offers the call-route
 * picker, and polls the server after a callback call. A single instance, built on the application
 * context, registers a ContentObserver on CallLog.Calls. Each change starts a worker thread that,
 * under syncLock, reads system-log rows whose id is above the "backupCallId_2" watermark in
 * preferences and saves them through CallsDao, then moves the watermark up. stop and
 * migrateToNewVersion lower the watermark so the next sync reads the log again.
 * RefreshCallLogThread keeps outOfAccount true while it polls, and showSimPickerFull reads that
 * flag when it builds its menu items; picked items are routed through onCallOptionSelected.
 */
package cn.com.evrevia.service2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.com.evrevia.R;
import cn.com.evrevia.ThirdLoginActivity;
import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.callog.CallsDao;
import cn.com.evrevia.callog.CallsInfo;
import cn.com.evrevia.contact.PhoneInfo2;
import cn.com.evrevia.contact.StructuredNameInfo;
import cn.com.evrevia.dao.ContactHelper;
import cn.com.evrevia.dao.attribution.AttributionDao;
import cn.com.evrevia.dao.attribution.AttributionDataStore;
import cn.com.evrevia.httpitf.BaseRsp;
import cn.com.evrevia.httpitf.CallLogMsg;
import cn.com.evrevia.httpitf.CallLogReq;
import cn.com.evrevia.httpitf.CallLogRsp;
import cn.com.evrevia.httpitf.CallPhoneRsp;
import cn.com.evrevia.httpitf.CallStatusLoopReq;
import cn.com.evrevia.httpitf.ItfBaseMsg;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.UserInfoRsp;
import cn.com.evrevia.model.SimpleListItem;
import cn.com.evrevia.model.http.HttpCallLogBackupModel;
import cn.com.evrevia.popmenu.EGGridPopMenu;
import cn.com.evrevia.provider.CallContentProvider;
import cn.com.evrevia.sim.SimCardInfo;
import cn.com.evrevia.sim.SimCardManager;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.ArrayUtils;
import cn.com.evrevia.util.CursorUtil;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PrefsUtil;
import cn.com.evrevia.util.PrefsUtil2;
import cn.com.evrevia.util.StoppableThread;

import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CallLogManager {

    public static int defaultCallIndex = 0;
    /**
     * Call type that isHhsCallType matches; callPhone requires a logged-in user for it, and
     * onCallOptionSelected passes it for picker position 0.
     */
    public static int hhsCallType = -1; //回呼手机的呼叫类型
    /**
     * 可能的SIM卡列名
     */
    private static final String[] simColumnNames = {"simid", "sim_id", "moduletype", "mode_id"};
    /**
     * Created on the first getInstance call; every later call returns the same object.
     */
    private static CallLogManager instance;
    private Context context;
    private ContentResolver resolver;

    /**
     * Set only by detectSimColumn, which registerObserver runs. Until then the sync projection and
     * getSimIdForNumber act as if the log has no SIM column.
     */
    private boolean hasSimColumn = false;//是否包含SIM卡列
    private String simColumnName = "";//SIM卡列的名称
    /**
     * Replaced by startStatusLoop after the previous thread has been asked to stop.
     */
    private RefreshCallLogThread loopThread; //刷新通话记录

    private boolean pendingFlag = false;

    /**
     * Serializes the observer's worker threads so two syncs can't read the same watermark and save
     * the same rows at once.
     */
    private Object syncLock = new Object();

    /**
     * Makes registerObserver a one-time operation; it is never reset in this class.
     */
    private boolean observerRegistered = false;//表示是已注册CallLog ContentObserver
    private boolean syncEnabled = false;

    /**
     * Used by the sync to recognize numbers it reports through isRecentCallTo; those rows go to
     * handleCallEnd instead of being stored.
     */
    private CallDurationTracker blockListDao;
    private Bundle directBundle; //直接呼叫的参数
    //出账
    private boolean outOfAccount = false;
    private boolean directCall = false;//是直接回呼

    /**
     * Uses the application context, so the long-lived singleton does not keep an Activity alive.
     */
    private CallLogManager(){
        context = MyApplication.getInstance();
        resolver = context.getContentResolver();
        blockListDao = CallDurationTracker.getInstance();
    }

    public static CallLogManager getInstance(){
        if(instance == null){
            instance = new CallLogManager();
        }

        return instance;
    }

    /**
     * A watermark of -1 makes every system-log id count as new, so the sync triggered here
     * re-imports up to the 200 newest calls.
     */
    public void stop(){
        PrefsUtil2.putInt("backupCallId_2", -1);
        triggerSync();
    }

    public boolean isSyncEnabled(){
        return syncEnabled;
    }

    public void setSyncEnabled(boolean syncEnabled){
        this.syncEnabled = syncEnabled;
    }

    public boolean isHhsCallType(int type){
        return type == hhsCallType;
    }

    /**
     * Builds one "number=?" per argument, then appends the two mimetype values after the numbers
     * so the argument order matches the placeholders. For example, two numbers give "(number=? OR
     * number=?) AND (mimetype=? OR mimetype=?)" with args [n1, n2, local, hhs]. An empty input
     * returns false without a query.
     */
    public boolean hasCallLogByNumbers(String... number){
        boolean flag = false;
        if(!EmptyUtils.isEmpty(number)){
            String selection = "(number=?";
            for(int i = 1; i < number.length; i++){
                selection += " OR number=?";
            }
            selection += ")";
            String[] selectionArgs = ArrayUtils.append(number, "cn.com.evrevia.callog.CallsDao/local", "cn.com.evrevia.callog.CallsDao/hhs");
            Logger2.getInstance().debug("hasCallogByNumbers:" + selection);
            Cursor cursor = context.getContentResolver().query(CallContentProvider.aggregationUri, null,
                    selection + " AND (mimetype=? OR mimetype=?)", selectionArgs, null);
            if(!EmptyUtils.isEmpty(cursor)){
                flag = true;
            }
            CursorUtil.close(cursor);
        }
        return flag;
    }

    //通话记录监听
    private ContentObserver callLogObserver = new ContentObserver(new Handler()){
        @Override
        public void onChange(boolean selfChange){
            Logger2.getInstance().debug("onChange selfChange:" + selfChange);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    synchronized (syncLock) {
                        AttributionDataStore.getInstance().ensureDataFile();
                        //得到最大的通话记录Id
                        Cursor cursor = null;
                        // Stays 0 when the log is empty, so nothing is imported unless the
                        // watermark is negative.
                        int maxCallId = 0;
                        int maxBackupCallId = PrefsUtil2.getInt2("backupCallId_2");

                        try{
                            // The "limit" is appended to the sort order, which relies on the
                            // provider passing sortOrder straight into SQLite; this returns only
                            // the highest id.
                            cursor = resolver.query(CallLog.Calls.CONTENT_URI,
                                    new String[]{CallLog.Calls._ID},
                                    null, null, BaseColumns._ID + " desc limit 0,1");
                            if (cursor != null && cursor.moveToFirst()) {
                                maxCallId = cursor.getInt(0);
                                // Closed early so the same variable can hold the second query; the
                                // finally block closes whichever cursor is still open.
                                cursor.close();
                                cursor = null;
                            }
                            Logger2.getInstance().debug("maxCallId:" + maxCallId + "  maxBackupCallId:" + maxBackupCallId);
                            //有新插入的数据，才进行操作
                            if (maxCallId > maxBackupCallId) {
                                String[] auxSdkProjection;
                                // The column order here must match the index-advancing reads
                                // below; the SIM column is appended last only when detectSimColumn
                                // found one.
                                if (hasSimColumn) {
                                    auxSdkProjection = new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME, CallLog.Calls.DURATION, CallLog.Calls.DATE, simColumnName};
                                } else {
                                    auxSdkProjection = new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME, CallLog.Calls.DURATION, CallLog.Calls.DATE};
                                }

                                // Only the 200 newest rows above the watermark, by date, are read.
                                // The watermark still moves to maxCallId, so older rows beyond
                                // that limit are not read on a later pass.
                                cursor = resolver.query(CallLog.Calls.CONTENT_URI, auxSdkProjection,
                                        BaseColumns._ID + ">" + maxBackupCallId, null,
                                        CallLog.Calls.DATE + " DESC limit 0,200");
                                if (cursor != null && cursor.getCount() > 0) {
                                    HttpCallLogBackupModel mHttpCallLogBackupModel = new HttpCallLogBackupModel();
                                    mHttpCallLogBackupModel.info = new ArrayList<HttpCallLogBackupModel.Info>();
                                    mHttpCallLogBackupModel.count = cursor.getCount();
                                    if (cursor.moveToFirst()) {
                                        do {

                                            HttpCallLogBackupModel.Info mInfo = Objects.requireNonNull(mHttpCallLogBackupModel).new Info();
                                            // Advanced after each read so the optional SIM column
                                            // lands at index 6 only when it is in the projection.
                                            int i = 0;
                                            mInfo.id = cursor.getInt(i++);
                                            mInfo.number = cursor.getString(i++);
                                            mInfo.type = cursor.getInt(i++);
                                            mInfo.name = cursor.getString(i++);
                                            mInfo.duration = cursor.getLong(i++);
                                            mInfo.date = cursor.getLong(i++);
                                            // Stays 0 when the log exposes no SIM column.
                                            int simid = 0;
                                            if (hasSimColumn) {
                                                simid = cursor.getInt(i++);
                                            }

                                            //比较通话记录是否已经发生变化，如果已经变化需要把最新的变化反馈到界面上
                                            if (maxCallId > maxBackupCallId) { //有更新
                                                // A contact lookup fills the name only when the log
                                                // has no cached name and the
                                                // "CONTACT_REGISTER_STATE" preference is set.
                                                if (TextUtils.isEmpty(mInfo.name) && PrefsUtil2.getBoolean3("CONTACT_REGISTER_STATE")) {
                                                    mInfo.name = ContactHelper.queryContactName(mInfo.number);
                                                }

                                                // Numbers the tracker reports are handed to
                                                // handleCallEnd and skip both CallsDao saves.
                                                if (blockListDao.isRecentCallTo(mInfo.number)) {
                                                    Logger2.getInstance().debug("delete call back number:" + mInfo.number + " name:" + mInfo.name);
                                                    blockListDao.handleCallEnd(mInfo.number);
                                                } else {
                                                    String attributton = AttributionDao.getInstance().queryAttribution(mInfo.number);
                                                    if (EmptyUtils.isEmpty(attributton)) {
                                                    }

                                                    // The same call is written twice, once under the
                                                    // main mimetype and once under the local mimetype,
                                                    // each with the looked-up attribution and the SIM
                                                    // id.
                                                    CallsDao.getInstance(context).saveOrUpdateMainData(new CallsInfo("cn.com.evrevia.callog.CallsDao/main", mInfo.type, attributton, mInfo.number,
                                                            mInfo.name, mInfo.date, mInfo.duration, simid));
                                                    CallsDao.getInstance(context).saveOrUpdateLocalData(new CallsInfo("cn.com.evrevia.callog.CallsDao/local", mInfo.type, attributton, mInfo.number,
                                                            mInfo.name, mInfo.date, mInfo.duration, simid));

                                                    Logger2.getInstance().debug("number:" + mInfo.number + " name:" + mInfo.name);
                                                }
                                            }

                                            mHttpCallLogBackupModel.info.add(mInfo);
                                        } while (cursor.moveToNext());
                                        //得到备份集之后，修改此次备份最新的ID号
                                        if (maxCallId > maxBackupCallId) {
                                            // Reached only after every row has been processed. An
                                            // exception mid-loop skips this step, so the next
                                            // change rereads from the old watermark, and
                                            // saveOrUpdate absorbs rows that were already saved.
                                            PrefsUtil2.putInt("backupCallId_2", maxCallId);
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
            }).start();
        }
    };


    /*------------------------------------------------------------------------
    方法描述：检测通话记录的包含simid列和列名。根据结果可以修改simColumnNames数组定义的可能值
    ------------------------------------------------------------------------*/
    private void detectSimColumn(){
        // Stays empty and hasSimColumn stays false when no candidate is queryable. A previous true
        // value is never cleared here.
        String simColumn = "";
        for(String columnName : simColumnNames){//simid, sim_id, moduletype, mode_id
            if(isColumnQueryable(columnName)){
                hasSimColumn = true;
                simColumn = columnName;
                break;
            }
        }

        simColumnName = simColumn;
        Logger2.getInstance().debug("mHasSimColumn:" + hasSimColumn + "  mSimColumnName:" + simColumnName);
    }

    /**
     * Writes every column name and value of the newest log row to the debug log; any failure is
     * only printed.
     */
    private void logCallLogColumns(){
        try{
            Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, BaseColumns._ID + " desc");
            if(!EmptyUtils.isEmptyAndClose(cursor, true)){
                cursor.moveToNext();
                for(String columnName : cursor.getColumnNames()){
                    Logger2.getInstance().debug("columnName:" + columnName + " :" + cursor.getString(cursor.getColumnIndex(columnName)));
                }
            }

            CursorUtil.close(cursor);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 更新通话记录
     */
    public boolean updateCallLogName(String name, String number){
        boolean flag = true;
        if(EmptyUtils.isEmpty(name)){
            name = "";
        }

        if(!EmptyUtils.isEmpty(number)){
            ContentValues values = new ContentValues();
            values.put(CallLog.Calls.CACHED_NAME, name);
            int count = context.getContentResolver().update(CallLog.Calls.CONTENT_URI, values, CallLog.Calls.NUMBER + "=?", new String[] {number});
            Logger2.getInstance().debug("number:" + number);
            flag = (count > 0);
        }
        return flag;
    }

    /**
     * For each number, the contact name is looked up again (an unknown contact gives "") and
     * written both to the system log and to the app's calls table. The result counts only the
     * system-log updates, and an exception leaves it true.
     */
    public boolean updateCallLogNamesByNumbers(String... number){
        boolean flag = true;
        if(!EmptyUtils.isEmpty(number)){
            try{
                String name;
                int count = 0;
                ContentValues values = new ContentValues();
                for(String mNumber : number){
                    name = ContactHelper.queryContactName(mNumber);
                    if(name == null){
                        name = "";
                    }

                    // Cleared before each put so every update writes exactly one column.
                    values.clear();
                    values.put(CallLog.Calls.CACHED_NAME, name);
                    count += context.getContentResolver().update(CallLog.Calls.CONTENT_URI, values, CallLog.Calls.NUMBER + "=?", new String[] {mNumber});

                    values.clear();
                    values.put("name", name);
                    context.getContentResolver().update(CallContentProvider.callsInfoUri, values, "number=?", new String[] {mNumber});
                    Logger2.getInstance().debug("updateCallogByNumber:" + mNumber);
                }

                flag = (count > 0);
            } catch(Exception e){
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * The same OR-chained selection and arguments are applied to the system log and to the app
     * table. The result reflects only the app-table delete count, and an empty input returns true.
     */
    public boolean deleteCallLogByNumbers(String... number){
        boolean flag = true;
        if(!EmptyUtils.isEmpty(number)){
            String selection = CallLog.Calls.NUMBER + "=?";
            for(int i = 1; i < number.length; i++){
                selection += " OR " + CallLog.Calls.NUMBER + "=?";
            }
            context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, selection, number);

            int count = context.getContentResolver().delete(CallContentProvider.callsInfoUri, selection, number);
            Logger2.getInstance().debug("deleteCallogByNumbers:" + count);
            flag = count > 0;
        }
        return flag;
    }

    /**
     * Runs the delete on a new thread and discards its result, so callers can't learn whether
     * anything was removed.
     */
    public void deleteCallLogByNumbersAsync(final String... number){
        new Thread(){
            @Override
            public void run(){
                CallLogManager.this.deleteCallLogByNumbers(number);
            }
        }.start();
    }


    public CallsInfo getMainCallsInfo(String number){
        return CallsDao.getInstance(context).getMainDataByNumber(number);
    }

    public void updateMainDataName(String structuredName, String number){
        StructuredNameInfo newStructuredNameInfo = new StructuredNameInfo(structuredName);
        List<PhoneInfo2> newPhones = new ArrayList<PhoneInfo2>();
        newPhones.add(new PhoneInfo2(number, 2));
        updateMainData(newStructuredNameInfo, newPhones);
    }

    /**
     * Only main records that exist and have no name get the new display name; names already stored
     * are kept. A null name, an empty display name or an empty phone list returns immediately.
     */
    public void updateMainData(StructuredNameInfo newStructuredNameInfo, List<PhoneInfo2> newPhones){
        if(newStructuredNameInfo == null || EmptyUtils.isEmpty(newStructuredNameInfo.displayName) || EmptyUtils.isEmpty(newPhones)){
            return;
        }

        Logger2.getInstance().debug("updateMainData structuredName:" + newStructuredNameInfo + " numbers:" + newPhones);

        CallsInfo mainCalls;
        for(PhoneInfo2 info : newPhones){
            mainCalls = getMainCallsInfo(info.number);
            Logger2.getInstance().debug("updateMainData:" + mainCalls);
            if(mainCalls != null && EmptyUtils.isEmpty(mainCalls.name)){
                mainCalls.name = newStructuredNameInfo.displayName;
                CallsDao.getInstance(context).saveOrUpdateMainData(mainCalls);
            }
        }
    }

    /**
     * Uses the same selection shape as hasCallLogByNumbers, with results sorted newest first. It
     * returns null when no numbers are given, so callers must check before use.
     */
    public CursorLoader createCallLogLoader(String... phoneNumber){
        CursorLoader cursorLoader = null;
        if(!EmptyUtils.isEmpty(phoneNumber)){
            String selection = "number=?";
            for(int i = 1; i < phoneNumber.length; i++){
                selection += " OR number=?";
            }
            selection = "(" + selection + ")";
            String[] selectionArgs = ArrayUtils.append(phoneNumber, "cn.com.evrevia.callog.CallsDao/local", "cn.com.evrevia.callog.CallsDao/hhs");
            selection += " AND (mimetype=? OR mimetype=?)";
            cursorLoader = new CursorLoader(context, CallContentProvider.aggregationUri,
                    null, selection, selectionArgs, "date DESC");

        }

        return cursorLoader;
    }

    /**
     * The 200 newest main records, with the limit again carried in the sort-order string.
     */
    public CursorLoader createMainCallsLoader(){
        CursorLoader cursorLoader = new CursorLoader(context, CallContentProvider.aggregationUri,
                null, "mimetype=?",
                new String[]{"cn.com.evrevia.callog.CallsDao/main"}, "date DESC limit 0,200");
        return cursorLoader;
    }

    /**
     * The key is wrapped in % on both sides, so it matches any substring of a main record's name
     * or number; the projection is limited to five columns.
     */
    public CursorLoader createSearchLoader(String key){
        CursorLoader cursorLoader = new CursorLoader(context, CallContentProvider.aggregationUri,
                new String[]{BaseColumns._ID, "mimetype", "name", "number", "data1"},
                "mimetype=? AND ((name like ?) OR (number like ?))",
                new String[]{"cn.com.evrevia.callog.CallsDao/main", "%" + key + "%", "%" + key + "%"}, "date DESC");
        return cursorLoader;
    }

    public void registerObserver(){
        if(!observerRegistered){
            Logger2.getInstance().debug("registerObserver now");
            observerRegistered = true;
            // The SIM column is detected before registering, so the very first sync already
            // includes it in its projection.
            detectSimColumn();
            logCallLogColumns();

            PrefsUtil2.putBoolean("CALL_REGISTER_STATE", true);

            resolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
            // Called directly so that calls logged before registration are imported without
            // waiting for the next change.
            callLogObserver.onChange(true);
        }
    }

    /**
     * Runs the same sync as a change notification, whether or not the observer has been
     * registered.
     */
    public void triggerSync(){
        if(callLogObserver != null){
            callLogObserver.onChange(true);
        }
    }

    //只需要执行一次
    //新版本，需要把以前的通话记录导入到新版本。
    public void migrateToNewVersion(){
        //只需要执行一次
        if(!PrefsUtil2.getBoolean2("ACCESS_NEW_VERSION", false)){
            PrefsUtil2.putBoolean("ACCESS_NEW_VERSION", true);
            Logger2.getInstance().debug("accessNewVersionDb start");
            PrefsUtil2.putInt("backupCallId_2", 0);
        }
    }

    //通话记录支持SIM卡
    public void migrateCallLogSimIds(){
        // The flag is set before the worker runs, so a failure is not retried. Records of type -1
        // get SIM id -10, which matches what the remote fetch writes. All other records take the
        // SIM id of the newest system-log row for their number, which is 0 if no SIM column was
        // detected yet. Exceptions are swallowed.
        if(!PrefsUtil.getBoolean(this.context, "ACCESS_NEW_VERSION_14_CALLOG")){
            PrefsUtil.putBoolean(this.context, "ACCESS_NEW_VERSION_14_CALLOG", true);
            Logger2.getInstance().debug("start");
            new Thread(){
                @Override
                public void run(){
                    try{
                        List<CallsInfo> callsInfos = CallsDao.getInstance(context).getAllMainCalls();
                        if(!EmptyUtils.isEmpty(callsInfos)){
                            for(CallsInfo info : callsInfos){
                                if(info.type == -1){
                                    info.setSimId(-10);
                                } else{
                                    info.setSimId(getSimIdForNumber(info.number));
                                }

                                CallsDao.getInstance(context).saveOrUpdateMainData(info);
                            }
                        }
                    } catch(Exception e){
                    }
                }
            }.start();
        }
    }

    public void startStatusLoop(CallStatusLoopReq request, long startTime, CallLogRefreshListener listener){
        // The previous thread is only asked to stop, so its current request may still finish and
        // call its own listener.
        stopStatusLoop();
        loopThread = new RefreshCallLogThread(request, startTime, listener);
        loopThread.start();
    }

    public void stopStatusLoop(){
        if(loopThread != null){
            loopThread.requestStop();
        }
    }

    /**
     * 判断是否有通话记录
     */
    public boolean hasCallLogRecords(){
        boolean flag = false;
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID},
                null, null, CallLog.Calls._ID + " desc limit 0,1");
        // True when the system log has at least one row; the cursor is handed to EmptyUtils for
        // the emptiness check.
        if(!EmptyUtils.isEmptyAndClose(cursor, true, true)){
            flag = true;
        }
        return flag;
    }

    /**
     * 用最新一条通话记录的号码重新写入该记录
     */
    public boolean repairLatestCallNumber(){
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER},
                null, null, CallLog.Calls._ID + " desc limit 0,1");
        boolean result = false;
        int id;
        String number;
        if(!EmptyUtils.isEmptyAndClose(cursor, true)){
            if(cursor.moveToFirst()){
                id = cursor.getInt(0);
                number = cursor.getString(1);
                CursorUtil.close(cursor);

                ContentValues values = new ContentValues();
                values.put(CallLog.Calls.NUMBER, number);
                int count = this.context.getContentResolver().update(CallLog.Calls.CONTENT_URI, values, CallLog.Calls._ID + "=?", new String[]{String.valueOf(id)});
                result = count > 0;
            }
        }
        return result;
    }

    /**
     * The result depends on the provider throwing for an unknown projection column; any exception
     * counts as not queryable.
     */
    private boolean isColumnQueryable(String columnName){
        boolean flag = false;
        try{
            Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{columnName},
                    null, null, CallLog.Calls._ID + " limit 0,1");
            CursorUtil.close(cursor);
            flag = true;
        } catch(Exception e){
        }
        return flag;
    }

    /**
     * Reads the SIM column of the newest log row for the number. It returns 0 when no SIM column
     * is known, no row matches, or the query fails.
     */
    private int getSimIdForNumber(String number){
        Cursor cursor = null;
        int simId = 0;
        try{
            if(hasSimColumn){
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                        new String[]{simColumnName},
                        CallLog.Calls.NUMBER + "=?", new String[]{number}, CallLog.Calls._ID + " desc limit 0,1");
                if(!EmptyUtils.isEmpty(cursor)){
                    cursor.moveToNext();
                    simId = cursor.getInt(0);
                }
                CursorUtil.close(cursor);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return simId;
    }

    public void saveDefaultSimIndex(int index){
        PrefsUtil.putInt(context, "DEFAULT_SIM_CALL_INDEX", index);
    }

    /**
     * 智能选择呼叫方式
     */
    public void callPhone(Activity activity, int type, String number){
        if(!UserSession.getInstance().isLoggedIn() && CallLogManager.getInstance().isHhsCallType(type)){
            //未登录
            Intent starter = new Intent(activity, ThirdLoginActivity.class);
            starter.putExtra("INTENT_TAG_KEY", "USER_CALL_KEY");
            activity.startActivity(starter);
        }else{
            AppUtils.dial(activity, type, number, new Serializable[]{"USER_CALL_KEY"});
        }
    }

    /**
     * Position 0 places a callback call, positions 1 and 2 dial through that SIM slot, and any
     * other position uses a plain dial. This matches the item order that showSimPickerFull builds.
     */
    public void onCallOptionSelected(Activity activity, String number, int position){
        Logger2.getInstance().debug("number:" + number + " position:" + position);
        if(position == 0){//走hhs

            callPhone(activity, CallLogManager.hhsCallType, number);
            EventTracker.trackCallSelect(context, "SelectHhs");

        } else if(position == 1 || position == 2){//SIM卡 直拨

            SimCardManager.getInstance().callWithSim(activity, number, position);
            EventTracker.trackCallSelect(context, "SelectLocal");
        } else {

            AppUtils.callPhone(activity, number);
        }
    }

    /**
     * 弹出选择框
     */
    public void showSimPicker(final int defaultIndex, final Activity activity, final String number, final CallAccessListener accessListener){
        // Uses 8 as the auto-dismiss counter, with no extra item listener.
        showSimPickerFull(defaultIndex, activity, number, 8, null, accessListener);
    }

    public void showSimPickerWithListener(final int defaultIndex, final Activity activity, final String number, final AdapterView.OnItemClickListener listener, final CallAccessListener accessListener){
        showSimPickerFull(defaultIndex, activity, number, 8, listener, accessListener);
    }

    public void showSimPickerWithCountDown(final int defaultIndex, final Activity activity, final String number, int counter){
        showSimPickerFull(defaultIndex, activity, number, counter, null, null);
    }

    /**
     * @param counter   自动消失时间
     */
    public void showSimPickerFull(final int defaultIndex, final Activity activity, final String number, int counter, final AdapterView.OnItemClickListener listener,
                                  final CallAccessListener accessListener) {
        final List<SimpleListItem> items = new ArrayList<SimpleListItem>();

        int localDefaultIndex = defaultIndex;
        if(counter <= 0){
            localDefaultIndex = 100;//表示不选任何
        }

        if(!UserSession.getInstance().hasCallMinutes()){ //出账处理

            items.add(new SimpleListItem(R.drawable.sim_pick_select_disable_0, 0, "好好说", "本月用光了", false, true));
            if(localDefaultIndex == 0){
                localDefaultIndex ++;
            }

        } else if(!AppUtils.isNetworkConnected(context)){ //没有网络处理

            items.add(new SimpleListItem(R.drawable.sim_pick_select_disable_0, 0, "好好说", "网络不可用", false, true));
            if(localDefaultIndex == 0){
                localDefaultIndex ++;
            }

        } else if(isOutOfAccount()){//出账中

            items.add(new SimpleListItem(R.drawable.sim_pick_select_frame, R.drawable.loading_out_account_progress, "好好说", "出账中~", false, true));
            if(localDefaultIndex == 0){
                localDefaultIndex ++;
            }

        } else{

            items.add(new SimpleListItem(R.drawable.sim_pick_select_0, 0, "好好说", localDefaultIndex==0, false));

        }
        Logger2.getInstance().debug("defalutIndex:" + localDefaultIndex);
        List<SimCardInfo> simCardInfos = SimCardManager.getInstance().getValidSimCards();
        if(!EmptyUtils.isEmpty(simCardInfos)){
            switch(simCardInfos.size()){
                case 1:
                    items.add(new SimpleListItem(R.drawable.sim_pick_select_1, 0, simCardInfos.get(0).operatorName, localDefaultIndex == 1, false));
                    break;
                case 2:
                    items.add(new SimpleListItem(R.drawable.sim_pick_select_1, 0, simCardInfos.get(0).operatorName, localDefaultIndex == 1, false));
                    items.add(new SimpleListItem(R.drawable.sim_pick_select_2, 0, simCardInfos.get(1).operatorName, localDefaultIndex == 2, false));
                    break;
            }
        }

        new EGGridPopMenu(activity).setTitle("请选择")
                .setItemsWithCountDown(items, counter)
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                        // Position 0 is always dispatched here. Other positions are dispatched
                        // unless accessListener returns true, which leaves the call to the caller.
                        // The extra listener is notified afterwards in every case.
                        if(position == 0 || accessListener == null || !accessListener.isAccess(number, position)){
                            onCallOptionSelected(activity, number, position);
                        }

                        if(listener != null){
                            listener.onItemClick(adapterView, view, position, l);
                        }
                    }

                })
                .show();
    }


    public boolean isOutOfAccount(){
        return outOfAccount;
    }

    public boolean isDirectCall(){
        return directCall;
    }

    public void setDirectCall(boolean isDirectCall){
        this.directCall = isDirectCall;
    }

    public Bundle getDirectBundle(){
        return directBundle;
    }

    public void setDirectBundle(Bundle mDirectBundle){
        this.directBundle = mDirectBundle;
    }

    /**
     * A null info clears all four stored fields to "".
     */
    public void saveSessionInfo(CallPhoneRsp.Info info){
        if(info == null){
            PrefsUtil2.putEncryptedStrings(new String[]{"sid", ""});
            PrefsUtil2.putEncryptedStrings(new String[]{"sidToken", ""});
            PrefsUtil2.putEncryptedStrings(new String[]{"clientId", ""});
            PrefsUtil2.putEncryptedStrings(new String[]{"clientPsw", ""});
        } else{
            PrefsUtil2.putEncryptedStrings(new String[]{"sid", info.sid});
            PrefsUtil2.putEncryptedStrings(new String[]{"sidToken", info.sidToken});
            PrefsUtil2.putEncryptedStrings(new String[]{"clientId", info.clientId});
            PrefsUtil2.putEncryptedStrings(new String[]{"clientPsw", info.clientPsw});
        }
    }

    /**
     * 与保存的通话账号（sid, sidToken, clientId, clientPsw）相同
     */
    public boolean isSameClient(CallPhoneRsp.Info info){
        CallPhoneRsp.Info prevInfo = loadSessionInfo();
        return prevInfo != null && info != null
                && TextUtils.equals(prevInfo.sid, info.sid) && TextUtils.equals(prevInfo.sidToken, info.sidToken)
                && TextUtils.equals(prevInfo.clientId, info.clientId) && TextUtils.equals(prevInfo.clientPsw, info.clientPsw);
    }

    /**
     * Returns null when the stored sid is empty. The other three fields are copied as stored, even
     * when they are empty.
     */
    public CallPhoneRsp.Info loadSessionInfo(){
        String sid = PrefsUtil2.getDecryptedString("sid");
        String sidToken = PrefsUtil2.getDecryptedString("sidToken");
        String clientId = PrefsUtil2.getDecryptedString("clientId");
        String clientPsw = PrefsUtil2.getDecryptedString("clientPsw");
        CallPhoneRsp.Info info = null;
        if(!EmptyUtils.isEmpty(sid)){
            info = new CallPhoneRsp.Info();
            info.sid = sid;
            info.sidToken = sidToken;
            info.clientId = clientId;
            info.clientPsw = clientPsw;
        }
        return info;
    }


    /**
     * No stored session counts as unchanged. A stored session with a null info counts as changed,
     * and four equal fields count as unchanged.
     */
    public boolean isSessionChanged(CallPhoneRsp.Info info){
        boolean changed = true;

        CallPhoneRsp.Info prevInfo = loadSessionInfo();
        if(prevInfo == null){
            changed = false;
        } else{
            if(info != null){
                if(prevInfo.sid.equals(info.sid) && prevInfo.sidToken.equals(info.sidToken)
                        && prevInfo.clientId.equals(info.clientId) && prevInfo.clientPsw.equals(info.clientPsw)){
                    changed = false;
                }
            }
        }

        return changed;
    }

    /**
     * onStart2 fires first. The onError codes are -1 for a missing request, -2 for a timeout or
     * failed status, and -3 for a failed call-log fetch. A null status response and missing user
     * info end the thread without calling this listener again.
     */
    public interface CallLogRefreshListener{
        void onStart2();

        void onError(int resultCode, String reason);

        void onSuccess2(CallsInfo mainCallsinfo);
    }

    public interface CallAccessListener{
        boolean isAccess(String number, int position);
    }

    /**
     * Polls the call-status endpoint after a callback call until it reports completion, then pulls
     * the remote call records into the main and hhs records.
     */
    public class RefreshCallLogThread extends StoppableThread{
        private int retryCount = 0; //重试次数
        private CallStatusLoopReq request;
        private CallLogRefreshListener listener;
        private long startTime;

        public RefreshCallLogThread(CallStatusLoopReq request, long startTime, CallLogRefreshListener listener){
            this.request = request;
            this.listener = listener;
            this.startTime = startTime;
        }

        @Override
        public void run(){
            if(listener != null){
                listener.onStart2();
            }

            if(request != null){
                outOfAccount = true;
                Logger2.getInstance().debug("mIsOutOfAccount start:" + outOfAccount);
                BaseRsp baseModel;
                // retCode 2 means the status is ready and triggers the fetch. retCode 1 means
                // still pending and waits, and any other code is reported as a failure. Each exit
                // resets outOfAccount.
                while(!isStopped()){
                    ItfBaseMsg msg = new ItfBaseMsg(context, HttpRequest.HttpMethod.POST, "http://api.callapp.example/client/Handle", request);
                    msg.commitSync(null);
                    baseModel = msg.getRespone();
                    Logger2.getInstance().debug("RefreshCallogThread baseModel:" + baseModel);
                    if(baseModel == null){
                        outOfAccount = false;
                        break;
                    } else if(baseModel.retCode == 2){ //出账处理

                        outOfAccount = false;
                        fetchRemoteCallLogs();
                        break;

                    } else if(baseModel.retCode == 1){//处理中
                        // The post-increment allows 30 waits of 2 s, roughly 60 s. The 31st
                        // pending reply reports a timeout.
                        if(retryCount++ < 30){ //最多重试30次，每次间隔2s
                            try{
                                // An interruption is only printed and the loop goes on; stopping
                                // depends on isStopped.
                                sleep(2000);
                            } catch(InterruptedException e){
                                e.printStackTrace();
                            }
                        } else{ //超时处理
                            outOfAccount = false;
                            if(listener != null){
                                listener.onError(-2, "请求超时");
                            }
                            break;
                        }
                    } else{ //其他失败的处理
                        outOfAccount = false;
                        if(listener != null){
                            listener.onError(-2, "获取失败");
                        }
                        break;
                    }
                }

                Logger2.getInstance().debug("mIsOutOfAccount end:" + outOfAccount);
            } else{
                if(listener != null){
                    listener.onError(-1, "参数为空");
                }
            }
        }

        /**
         * 远程获取通话记录
         */
        private void fetchRemoteCallLogs(){
            UserInfoRsp model = UserSession.getInstance().getUserInfo();
            // Without cached user info nothing is fetched and the listener gets no result.
            if(model != null && model.info != null){

                CallLogReq req = new CallLogReq(model.info.userKey, request.calledPhone, 0, 2);
                CallLogMsg msg = new CallLogMsg(context, HttpRequest.HttpMethod.POST, "http://api.callapp.example/client/Handle", req);
                msg.commitSync(new ItfMsg.OnItfListener(){
                    @Override
                    public void onSuccess(BaseRsp rsp, String response, boolean fromCache){
                        handleResponse((CallLogRsp) rsp, response, fromCache);
                    }

                    @Override
                    public void onStart(){

                    }

                    // Entries are skipped when startTime is 0 or less, when they started before
                    // startTime, or when they belong to a different called number. The first kept
                    // entry zeroes the existing record's date and duration, so the result covers
                    // only this session. For example, entries (date 1000, 30 s) and (1500, 20 s)
                    // give date 1000 and duration 50. A missing record is created from the first
                    // kept entry with type -1 and SIM id -10.
                    public void handleResponse(CallLogRsp callLogModel, String response, boolean fromCache2){
                        Logger2.getInstance().debug("RefreshCallogThread HttpCallLogModel:" + callLogModel);
                        if(callLogModel == null || EmptyUtils.isEmpty(callLogModel.info)){
                            if(listener != null){
                                listener.onError(-3, "获取通话记录失败");
                            }
                            return;
                        }

                        CallsInfo mainCallsinfo = getMainCallsInfo(request.calledPhone);
                        long date;
                        long duration;
                        boolean isFirst = false;
                        for(CallLogRsp.Info info : callLogModel.info){
                            date = info.start_time_long;
                            duration = info.call_time_long;
                            Logger2.getInstance().info("mStartTime:" + startTime + "  date:" + date + " duration:" + duration);
                            if(startTime <= 0 || startTime > date || !info.called_phone.equals(request.calledPhone)){
                                continue;
                            }

                            if(mainCallsinfo != null && !isFirst){
                                isFirst = true;
                                mainCallsinfo.duration = 0;
                                mainCallsinfo.date = 0;
                            }

                            if(mainCallsinfo == null){
                                String attributton = AttributionDao.getInstance().queryAttribution(request.calledPhone);
                                String name = ContactHelper.queryContactName(request.calledPhone);
                                mainCallsinfo = new CallsInfo("cn.com.evrevia.callog.CallsDao/main", -1, attributton, request.calledPhone, name, date, duration, -10);
                            } else{
                                mainCallsinfo.type = -1;
                                if(mainCallsinfo.date <= 0){

                                } else{
                                    date = Math.min(mainCallsinfo.date, date);
                                }
                                mainCallsinfo.date = date;
                                mainCallsinfo.duration += duration;
                                mainCallsinfo.setSimId(-10);

                                if(EmptyUtils.isEmpty(mainCallsinfo.attributton)){
                                }
                            }

                        }

                        // Saved as the main record, and a copy is saved as the hhs record. An
                        // existing record is saved again even if no entry matched.
                        if(mainCallsinfo != null){
                            CallsDao.getInstance(context).saveOrUpdateMainData(mainCallsinfo);
                            CallsDao.getInstance(context).saveOrUpdateHhsData(new CallsInfo(mainCallsinfo));
                        }
                        if(listener != null){//成功处理
                            // Receives null when no main record existed and no entry matched.
                            listener.onSuccess2(mainCallsinfo);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error){
                        if(listener != null){
                            listener.onError(-3, "获取通话记录失败");
                        }
                    }
                });
            }
        }

    }
}
