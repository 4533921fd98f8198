/*
 * Exposes the contact_tb table through a ContentProvider, opening it via the ComonHelper created
 * in onCreate. There is one collection URI and one item URI ending in a numeric id; the item form
 * restricts queries, updates and deletes to that _id. Every change is announced on contactUri, and
 * exceptions are swallowed and reported as a null cursor, a null URI or a zero count.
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

import cn.com.evrevia.dao.ComonHelper;
import cn.com.evrevia.callback.contacts.ContactSortHelper;
import cn.com.evrevia.util.Logger2;

/**
 *  联系人表的provider
 */
@Deprecated
public class ContactContentProvider extends ContentProvider {
	public final static Uri contactUri=Uri.parse("content://cn.com.evrevia.provider.ContactContentProvider/contact_tb");

	/**
	 * 将指定的uri跟int关联在一起，通过int的值，可以知道匹配的是什么类型
	 */
	private final static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI("cn.com.evrevia.provider.ContactContentProvider", "contact_tb", 0);//代表访问全部的记录
		uriMatcher.addURI("cn.com.evrevia.provider.ContactContentProvider", "contact_tb/#", 1);//代表访问单个的记录
	}
	
	/**
	 * Created in onCreate and shared by all operations; collection queries use its readable
	 * database, and everything else uses the writable one.
	 */
	private ComonHelper dbHelper;
	@Override
	public boolean onCreate() {
		Logger2.getInstance().debug("onCreate");
		ContactSortHelper.getSortColumn(this.getContext());
		dbHelper = new ComonHelper(this.getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						  String[] selectionArgs, String sortOrder) {
		Logger2.getInstance().debug("query uri:"+uri.getPath());
		Cursor cursor = null;
		try {
			// Unmatched URIs fall through to default and yield a null cursor.
			switch (uriMatcher.match(uri)) {
				case 0:
					Logger2.getInstance().debug("query 0");
					SQLiteDatabase db=dbHelper.getReadableDatabase();
					cursor=db.query("contact_tb", projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case 1:
					long id = ContentUris.parseId(uri);
					String myselection = BaseColumns._ID + "=" + id;
					if (selection != null && !"".equals(selection)) {
						myselection = myselection + " and (" + selection + ")";
					}
					SQLiteDatabase db1=dbHelper.getWritableDatabase();
					cursor=db1.query("contact_tb", projection, myselection, selectionArgs, null, null, sortOrder);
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
		switch (uriMatcher.match(uri)) {
			case 0:
				return "vnd.android.cursor.dir/cn.com.evrevia.contacts";
			case 1:
				return "vnd.android.cursor.item/cn.com.evrevia.contacts";
		}
		throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri uriRet=null;
		try{
			SQLiteDatabase db=dbHelper.getWritableDatabase();
			long id = db.insert("contact_tb", null, values);
			// The new row's id is appended to the request URI, so contact_tb with id 5 gives
			// .../contact_tb/5.
			uriRet = ContentUris.withAppendedId(uri, id);
			Logger2.getInstance().debug("insert record...values:"+values.toString());
			// Both codes notify contactUri; any other URI throws, and the catch turns that into a
			// null return.
			switch (uriMatcher.match(uri)){
				case 0:
				case 1:
					this.getContext().getContentResolver().notifyChange(contactUri, null);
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
			SQLiteDatabase db=dbHelper.getWritableDatabase();
			// Only the item URI narrows the selection: id 3 with "name=?" becomes "_id=3 and
			// (name=?)".
			if (uriMatcher.match(uri) == 1) {
				selection = idSelection(uri, selection);
			}
			number = db.delete("contact_tb", selection, selectionArgs);
			// An unmatched URI throws here, and the catch reports 0 deleted rows.
			switch (uriMatcher.match(uri)){
				case 0:
				case 1:
					this.getContext().getContentResolver().notifyChange(contactUri, null);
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
			SQLiteDatabase db=dbHelper.getWritableDatabase();
			if (uriMatcher.match(uri) == 1) {
				selection = idSelection(uri, selection);
			}
			number = db.update("contact_tb", values, selection, selectionArgs);
			switch (uriMatcher.match(uri)){
				case 0:
				case 1:
					this.getContext().getContentResolver().notifyChange(contactUri, null);
					break;
				// Unlike delete, an unknown URI only resets the count to 0, without throwing.
				default:
					number = 0;
					break;
			}
		}catch(Exception e){
			number = 0;
		}

		return number;
	}

	/**
	 * Builds the same filter as the inline one in query: the id test comes first and the caller's
	 * selection is wrapped in parentheses so its OR clauses cannot bypass it. A null or empty
	 * selection leaves just the id test.
	 */
	private static String idSelection(Uri uri, String selection) {
		String idSel = BaseColumns._ID + "=" + ContentUris.parseId(uri);
		if (selection != null && !"".equals(selection)) {
			idSel = idSel + " and (" + selection + ")";
		}
		return idSel;
	}
}
