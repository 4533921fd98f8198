/*
 * Serves the CallsInfo table from the database that CallsDao exposes. Three URI families (main,
 * aggregation and the bare CallsInfo path) all read and write that one table, and the family only
 * decides which change notifications go out. Each family has a collection form and an item form
 * ending in a numeric id, and the item form narrows the operation to that _id. Every operation
 * catches exceptions and reports failure as a null cursor, a null URI or a zero count instead of
 * throwing.
 */
package cn.com.evrevia.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import cn.com.evrevia.callog.CallsDao;
import cn.com.evrevia.util.Logger2;

/**
 *  通话记录的provider
 */
public class CallContentProvider extends ContentProvider {
	/**
	 * The bare path; inserts, updates and deletes through it notify both mainUri and
	 * aggregationUri, never this URI itself.
	 */
	public final static Uri callsInfoUri=Uri.parse("content://cn.com.evrevia.provider.CallContentProvider/CallsInfo");

	public final static Uri mainUri=Uri.parse("content://cn.com.evrevia.provider.CallContentProvider/CallsInfo/main");
	public final static Uri aggregationUri=Uri.parse("content://cn.com.evrevia.provider.CallContentProvider/CallsInfo/aggregation");
	/**
	 * 将指定的uri跟int关联在一起，通过int的值，可以知道匹配的是什么类型
	 */
	private final static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Codes 0, 2 and 4 are collection URIs and 1, 3 and 5 their item forms; every switch below
		// groups cases by these values, so a renumbering must be repeated in each of them.
		uriMatcher.addURI("cn.com.evrevia.provider.CallContentProvider", "CallsInfo/main", 0);//代表访问全部的记录
		uriMatcher.addURI("cn.com.evrevia.provider.CallContentProvider", "CallsInfo/main/#", 1);//代表访问单个的记录
		uriMatcher.addURI("cn.com.evrevia.provider.CallContentProvider", "CallsInfo/aggregation", 2);//代表访问全部的记录
		uriMatcher.addURI("cn.com.evrevia.provider.CallContentProvider", "CallsInfo/aggregation/#", 3);//代表访问单个的记录


		uriMatcher.addURI("cn.com.evrevia.provider.CallContentProvider", "CallsInfo", 4);//代表访问全部的记录
		uriMatcher.addURI("cn.com.evrevia.provider.CallContentProvider", "CallsInfo/#", 5);//代表访问单个的记录
	}

	/**
	 * Assigned in onCreate, which reports failure when it is null; every operation takes its
	 * database from here.
	 */
	private CallsDao callsDao;

	/**
	 * Builds an item filter: for .../CallsInfo/main/7 with selection "type=1" it returns "_id=7
	 * and (type=1)", and with a null or empty selection just "_id=7". The parentheses stop an OR
	 * in the caller's selection from escaping the id test.
	 */
	private static String itemSelection(Uri uri, String selection) {
		String myselection = BaseColumns._ID + "=" + ContentUris.parseId(uri);
		if (selection != null && !"".equals(selection)) {
			myselection = myselection + " and (" + selection + ")";
		}
		return myselection;
	}

	@Override
	public boolean onCreate() {
		Logger2.getInstance().debug("onCreate");
		callsDao=CallsDao.getInstance(this.getContext());
		return callsDao != null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						  String[] selectionArgs, String sortOrder) {
		Logger2.getInstance().debug("query uri:"+uri.getPath());
		Cursor cursor = null;
		try {
			// A URI that matches no code falls to default, and the method returns a null cursor
			// rather than throwing.
			switch (uriMatcher.match(uri)) {
				case 0:
				case 2:
				case 4:
					SQLiteDatabase db=callsDao.getDatabase();
					cursor=db.query("CallsInfo", projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case 1:
				case 3:
				case 5:
					SQLiteDatabase db1=callsDao.getDatabase();
					long id = ContentUris.parseId(uri);
					String myselection = BaseColumns._ID + "=" + id;
					if (selection != null && !"".equals(selection)) {
						myselection = myselection + " and (" + selection + ")";
					}
					cursor=db1.query("CallsInfo", projection, myselection, selectionArgs, null, null, sortOrder);
					break;
				default:
					break;
			}

		}catch (Exception e){
			e.printStackTrace();
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Only codes 0 and 1 map to a MIME type; any other code, including the aggregation and
		// bare paths, throws IllegalArgumentException.
		switch (uriMatcher.match(uri)) {
			case 0:
				return "vnd.android.cursor.dir/Information";
			case 1:
				return "vnd.android.cursor.item/Information";
		}
		throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri uriRet=null;
		try{
			SQLiteDatabase db=callsDao.getDatabase();
			// The returned row id is appended to the caller's URI, so main with id 12 yields
			// .../CallsInfo/main/12.
			long id = db.insert("CallsInfo", null, values);
			uriRet = ContentUris.withAppendedId(uri, id);
			Logger2.getInstance().debug("insert record...values:"+values.toString());

			// Only the collection codes 0, 2 and 4 are handled here; any other code throws, and
			// the catch below turns that into a null result.
			switch (uriMatcher.match(uri)){
				case 0:
					this.getContext().getContentResolver().notifyChange(mainUri, null);
					break;

				case 2:
					this.getContext().getContentResolver().notifyChange(aggregationUri, null);
					break;
				case 4:
					this.getContext().getContentResolver().notifyChange(mainUri, null);
					this.getContext().getContentResolver().notifyChange(aggregationUri, null);
					break;
				default:throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
			}

		}catch(Exception e){
			uriRet=null;
		}

		return uriRet;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int number = 0;
		try{
			SQLiteDatabase db=callsDao.getDatabase();
			int match = uriMatcher.match(uri);
			// Item URIs first fold their id into the selection, so the delete is restricted to
			// that _id.
			if (match == 1 || match == 3 || match == 5) {
				selection = itemSelection(uri, selection);
			}
			number = db.delete("CallsInfo", selection, selectionArgs);
			// The item and collection forms of a family notify the same observers; an unmatched
			// URI throws, and the catch reports 0.
			switch (match){
				case 0:
				case 1:
					this.getContext().getContentResolver().notifyChange(mainUri, null);
					break;
				case 2:
				case 3:
					this.getContext().getContentResolver().notifyChange(aggregationUri, null);
					break;
				case 4:
				case 5:
					this.getContext().getContentResolver().notifyChange(mainUri, null);
					this.getContext().getContentResolver().notifyChange(aggregationUri, null);
					break;
				default:throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
			}
		}catch(Exception e){
			number = 0;
		}

		return number;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int number = 0;
		try{
			SQLiteDatabase db=callsDao.getDatabase();
			int match = uriMatcher.match(uri);
			if (match == 1 || match == 3 || match == 5) {
				selection = itemSelection(uri, selection);
			}
			number = db.update("CallsInfo", values, selection, selectionArgs);
			switch (match){
				case 0:
				case 1:
					this.getContext().getContentResolver().notifyChange(mainUri, null);
					break;
				case 2:
				case 3:
					this.getContext().getContentResolver().notifyChange(aggregationUri, null);
					break;
				case 4:
				case 5:
					this.getContext().getContentResolver().notifyChange(mainUri, null);
					this.getContext().getContentResolver().notifyChange(aggregationUri, null);
					break;
				// Unlike delete, an unmatched URI does not throw here; the count is reset to 0 and
				// no notification is sent.
				default:
					number = 0;
					break;
			}
		}catch(Exception e){
			number = 0;
		}

		return number;
	}
}
