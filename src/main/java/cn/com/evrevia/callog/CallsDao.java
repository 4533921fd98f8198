/*
 * Stores call records for the app in one CallsInfo table, kept apart by mimetype into main, local
 * and hhs rows. Writes go through the xUtils DbUtils object and then notify CallContentProvider
 * URIs so observers reload. Deletes and the bulk read go through the content resolver, and one
 * delete targets the platform call log. Lookups return the first matching row or null, and
 * database errors are printed, not thrown.
 */
package cn.com.evrevia.callog;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;

import cn.com.evrevia.provider.CallContentProvider;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class CallsDao {
	/**
	 * Mimetype values that split rows of the single table into groups; each save method forces its
	 * own value.
	 */
	public final static String MIME_TYPE_MAIN = "cn.com.evrevia.callog.CallsDao/main";//主表
	public final static String MIME_TYPE_LOCAL = "cn.com.evrevia.callog.CallsDao/local";//本地表
	public final static String MIME_TYPE_HHS = "cn.com.evrevia.callog.CallsDao/hhs";//hhs表
	
	/**
	 * Values 1 to 4 equal the platform CallLog.Calls type codes; -1 lies outside that range.
	 */
	public final static int TYPE_INCOMING = 1;
	public final static int TYPE_OUTGOING = 2;
	public final static int TYPE_MISSED = 3;
	public final static int TYPE_VOICEMAIL = 4;
	public final static int TYPE_HHS = -1;
	
	private static CallsDao mInstance;
	
	private Context mContext;
	
	private DbUtils mDbUtils;
	
	private CallsDao(Context context){
		mContext = context;
		mDbUtils = DbUtils.create(context);
		try {
			// CallContentProvider queries the table directly, before any row was saved
			mDbUtils.createTableIfNotExist(CallsInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Not synchronized; the first caller's context is kept and later contexts are ignored.
	 */
	public static CallsDao getInstance(Context context){
		if(mInstance == null){
			mInstance = new CallsDao(context);
		}
		return mInstance;
	}
	
	public SQLiteDatabase getDatabase(){
		return mDbUtils.getDatabase();
	}
	
	public void saveOrUpdateMainData(CallsInfo data){
		// Only non-empty, digits-only numbers are stored: "12345" passes, while "+12345" or
		// "123-45" are dropped without notice.
		if(data != null && !EmptyUtils.isEmpty(data.number) && data.number.matches("^[0-9]*$")) {
			if(EmptyUtils.isEmpty(data.mimetype) || !data.mimetype.equals(MIME_TYPE_MAIN)) {
				data.mimetype = MIME_TYPE_MAIN;
			}
			
			CallsInfo info;
			// With a name, an exact name-and-number row is preferred, falling back to number
			// alone. For example, with row (A, 123) stored and data (B, 123) arriving, the first
			// query misses, the number match finds the row and it is overwritten with name B.
			if(EmptyUtils.isEmpty(data.name)) info = getMainDataByNumber(data.number);
			else {
				info = getMainDataByNameAndNumber(data.name, data.number);
				if(info == null) info = getMainDataByNumber(data.number);
			}

			// A copy made from data carries no _id, so it becomes a new row, while update keeps
			// the found row's _id so that row is rewritten.
			if(info == null) info = new CallsInfo(data);
			else info.update(data);
			saveOrUpdateData(info);
			
			mContext.getContentResolver().notifyChange(CallContentProvider.mainUri, null);
			Logger2.getInstance().log("saveOrUpdateMainData:"+info);
		}
	}

    /**
     * Quotes are doubled before concatenation, and a null argument becomes the text "null". All
     * rows with the number change whatever their mimetype, and false is returned only when a
     * DbException occurs.
     */
    public boolean updateToAttri(String number, String attri){
        boolean bSuccess = true;
        try {
            // 转义单引号，避免拼接SQL被注入
            String safeAttri = String.valueOf(attri).replace("'", "''");
            String safeNumber = String.valueOf(number).replace("'", "''");
            mDbUtils.execNonQuery("update CallsInfo set attributton='"+safeAttri+"' where number='"+safeNumber+"'");
            mContext.getContentResolver().notifyChange(CallContentProvider.mainUri, null);
        } catch (DbException e) {
            e.printStackTrace();
            bSuccess = false;
        }
        return bSuccess;
    }
	
	public CallsInfo getMainDataByName(String name){
		CallsInfo info = null;
		try {
			// Null is mapped to an empty string so that the query compares against "".
			if(name == null) name = "";
			info = mDbUtils.findFirst(Selector.from(CallsInfo.class).
				where(CallsInfo.KEY_MIMETYPE,"=",MIME_TYPE_MAIN).
				and(CallsInfo.KEY_NAME, "=", name));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return info;
	}
	
	public CallsInfo getMainDataByNumber(String number){
		CallsInfo info = null;
		try {
			if(number == null) number = "";
			info = mDbUtils.findFirst(Selector.from(CallsInfo.class).
					where(CallsInfo.KEY_MIMETYPE,"=",MIME_TYPE_MAIN).
					and(CallsInfo.KEY_NUMBER, "=", number));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return info;
	}
	
	public CallsInfo getMainDataByNameAndNumber(String name, String number){
		CallsInfo info = null;
		try {
			if(name == null) name = "";
			if(number == null) number = "";
			info = mDbUtils.findFirst(Selector.from(CallsInfo.class).
				where(CallsInfo.KEY_MIMETYPE,"=",MIME_TYPE_MAIN).
				and(CallsInfo.KEY_NAME, "=", name).
				and(CallsInfo.KEY_NUMBER, "=", number));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return info;
	}
	
	public boolean isNameExistByMainData(String name){
		return getMainDataByName(name) != null ;
	}
	
	public boolean isNumberExistByMainData(String number){
		return getMainDataByNumber(number) != null ;
	}

	public void saveOrUpdateLocalData(CallsInfo data){
		// Unlike main rows, the number need not be digits only.
		if(data != null && !EmptyUtils.isEmpty(data.number)) {
			if(EmptyUtils.isEmpty(data.mimetype) || !data.mimetype.equals(MIME_TYPE_LOCAL)) {
				data.mimetype = MIME_TYPE_LOCAL;
			}

			saveOrUpdateData(data);
			mContext.getContentResolver().notifyChange(CallContentProvider.aggregationUri, null);
			Logger2.getInstance().log("saveOrUpdateLocalData:"+data);
		}
	}
	
	/**
	 * Accepts any non-null record, even one with no number, and writes no log line.
	 */
	public void saveOrUpdateHhsData(CallsInfo data){
		if(data != null) {
			if(EmptyUtils.isEmpty(data.mimetype) || !data.mimetype.equals(MIME_TYPE_HHS)) {
				data.mimetype = MIME_TYPE_HHS;
			}
			
			saveOrUpdateData(data);
			mContext.getContentResolver().notifyChange(CallContentProvider.aggregationUri, null);
		}
	}
	
	public void deleteMainDataByNumber(String number){

		// Limited to main rows; deleteAllDataByNumber below removes rows of every mimetype for the
		// number.
		mContext.getContentResolver().delete(CallContentProvider.mainUri,
				CallsInfo.KEY_MIMETYPE+"=? and "+CallsInfo.KEY_NUMBER+"=?",
				new String[]{MIME_TYPE_MAIN, number});
	}
	
	public void deleteAllDataByNumber(String number){

		mContext.getContentResolver().delete(CallContentProvider.mainUri,
				CallsInfo.KEY_NUMBER+"=?",
				new String[]{number});
	}
	
	public void deleteSystemCallogByNumber(String number){
		// Removes matching entries from the device call log, not from this app's table.
		mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
				CallLog.Calls.NUMBER+"=?",
				new String[]{number});
	}
	
    /**
     * Errors are swallowed, so callers still send change notifications after a failed write.
     */
    public void saveOrUpdateData(CallsInfo data){
    	if(data != null){
    		try {
    			mDbUtils.saveOrUpdate(data);
			} catch (DbException e) {
				e.printStackTrace();
			}
    	}
    }

	
	/**
	 * Returns null, not an empty list, when the emptiness check holds; otherwise every main row is
	 * read and the cursor is closed.
	 */
	public List<CallsInfo> getAllMainCalls(){
		List<CallsInfo> list = null;
		Cursor cursor = mContext.getContentResolver().query(CallContentProvider.mainUri, 
				null, 
				CallsInfo.KEY_MIMETYPE + "=?", 
				new String[]{MIME_TYPE_MAIN}, 
				null);
		
	    if(!EmptyUtils.isEmptyAndClose(cursor ,true)){
	    	list = new ArrayList<CallsInfo>();
	    	while (cursor.moveToNext()) {
				CallsInfo info = new CallsInfo(cursor);
				list.add(info);
			}
	    	cursor.close();
	    }
	    
	    return list;
	}
}
