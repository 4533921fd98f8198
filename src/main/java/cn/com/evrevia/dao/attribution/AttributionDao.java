/*
 * Resolves the province and city of a phone number. A number starting with 0 has its area digits
 * prefix-matched in fixphone.txt. Any other number is keyed by its first seven digits: it is
 * looked up first in the SQLite cache, then in the comma-separated text files under
 * AttributionDataStore's data folder, and a hit from the files is written back to the cache. All
 * methods share the one database handle opened by the singleton.
 */
package cn.com.evrevia.dao.attribution;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.task.BaseAsyncTask;
import cn.com.evrevia.util.EmptyUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 归属地相关数据库操作
 */
public class AttributionDao implements Closeable {
    private SQLiteDatabase database;
    private AttributionDBHelper dbHelper;
    private AttributionDataStore dataStore;
    private static AttributionDao instance;

    private AttributionDao(Context mContext){
        dbHelper = new AttributionDBHelper(mContext);
        database = dbHelper.getReadableDatabase();
        dataStore = AttributionDataStore.getInstance();
    }

    public synchronized static AttributionDao getInstance() {
        if (instance == null) {
            instance = new AttributionDao(MyApplication.getAppContext());
        }
        return instance;
    }

	/**
	 * 根据手机或者固话号码查找归属地
	 * 
	 * @param phone
	 */
    public String queryAttribution(String phone) {
        // Empty input returns "", while a number that is too short or a lookup miss returns null,
        // so callers see both values.
        if (EmptyUtils.isEmpty(phone))
            return "";
        // For example, "+86 138-1234-5678" becomes "13812345678" once spaces, dashes and the +86
        // prefix are removed.
        String dialNo = phone.replace(" ", "").replace("-", "");
        if (dialNo.startsWith("+86")) {
            dialNo = dialNo.substring(3);
        }
        String retStr = null;
        if (dialNo == null || dialNo.length() < 4) {
            return retStr;
        }
        // Landline path: the three digits after the leading 0 are used, so "01012345678" gives
        // "101". Columns 1 and 2 of the matching row come back joined by a space, and the space is
        // then removed. Landline results are never cached.
        if (dialNo.startsWith("0")) {
            retStr = readPrefixMatch("fixphone.txt", dialNo.substring(1, 4),
                    new int[] { 1, 2 });
            if (retStr != null) {
                retStr = retStr.replaceAll(" ", "");
            }
            return retStr;
        }
        // Mobile numbers need at least seven digits, because the cache key and the file key are
        // the seven-digit prefix, for example "1381234".
        if (dialNo.length() < 7) {
            return retStr;
        }
        String phoneNum = dialNo.substring(0, 7);
        try {
                retStr = queryCachedAttribution(phoneNum);
                if (retStr != null)
                    return retStr;
                // lookupCityInfo fills the slots in order with city id, province and city. If any
                // slot stays null, the method returns null and nothing is cached.
                String[] attris = new String[3];
                lookupCityInfo(phoneNum, attris);
                if (attris[0] == null || attris[1] == null
                        || attris[2] == null) {
                    return null;
                }
                retStr = attris[1] + attris[2];
                // The arguments are column/value pairs. A failed insert, such as an existing key,
                // is only logged, and the looked-up value is still returned.
                long id = insertAttribution("phone", phoneNum,
                        "city_id", attris[0], "province", attris[1],
                        "city", attris[2]);
                if (id <= 0) {
                    Log.e("AttributionDBUtil", "插入数据失败");
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retStr;
    }

    /**
     * 批量查询归属地的接口，采用异步线程方式，将结果通过回调返回。
     * 
     * @param onResult
     *            获取归属地后的回调处理
     * @param phone
     *            查询电话号码
     */
    public void queryAttributions(final AttributionCallback onResult,
            final String... phone) {

        // doInBackground runs queryAttribution for each number, so results[i] belongs to phone[i].
        // onPostExecute passes the array to the callback, and an exception the callback throws is
        // printed, not rethrown. A null phone array reaches the callback as null.
        new BaseAsyncTask<String, Integer, String[]>() {
            @Override
            protected String[] doInBackground(String... phone) {
                if (phone == null)
                    return null;
                String[] results = new String[phone.length];
                for (int i = 0; i < phone.length; i++) {
                    results[i] = queryAttribution(phone[i]);
                }
                return results;
            }

            @Override
            protected void onPostExecute(String[] results) {
                deliverResult(results);
            }

            protected void deliverResult(String[] results) {
                try {
                    onResult.onResult(results);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute(phone);
    }

    /**
     * 从缓存的数据库中查询归属地信息
     * 
     * @param phone
     *            前七位的手机号
     * @return
     */
    public String queryCachedAttribution(String phone) {
        // Returns province + city from the row whose key equals phone exactly. It returns null
        // when there is no row, when either column is null, or when the query throws. Keys shorter
        // than 3 characters are rejected before any query runs.
        if (phone.length() < 3) {
            return null;
        }
        Cursor cursor = null;
        String retStr = null;
        try {
            String str = "select province ,city  from attribution where phone=?";
            cursor = database.rawQuery(str, new String[] { phone });
            if (cursor == null || cursor.getCount() <= 0) {
            } else {
                cursor.moveToFirst();
                String p = cursor.getString(0);

                String c = cursor.getString(1);
                if (p == null || c == null) {
                    retStr = null;
                } else {
                    retStr = p + c;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return retStr;
    }

	/**
	 * 从选择的.txt手机号码归属地文件中查询是否存在归属地，文件名由queryStr前三位字符加上.txt后缀组成
	 * 
	 * @param queryStr
	 *            要查询出的归属地关联的字符串，比如手机号码
	 * @param result
	 *            返回归属地代码，归属地省份，归属地城市，三个String长度的字符数组
	 */
    public void lookupCityInfo(String queryStr, String[] result) {
        // Two steps: the file is named after the first three digits ("1381234" gives "138.txt"),
        // and its rows map the prefix in column 0 to a city id in column 1. That id is then
        // matched exactly in column 0 of fixphone.txt, the file the landline path reads, and the
        // "province city" text from columns 1 and 2 is split on the space. On a miss the result
        // slots are left untouched.
        if (queryStr.length() < 3) {
            return;
        }
        if (result == null || result.length < 3) {
            return;
        }
        String fileName = queryStr.substring(0, 3) + ".txt";
        String con = readExactMatch(fileName, queryStr, new int[] { 1 });
        if (con != null) {
            result[0] = con;
            con = readExactMatch("fixphone.txt", con, new int[] { 1, 2 });
            if (con != null) {
                String[] multi = con.split(" ");
                if (multi != null) {
                    result[1] = multi[0];
                    result[2] = multi[1];

                }
            }
        }

    }

	/**
	 * 从指定的txt文件中查找第一列等于queryString的那一行，并将其通过,分隔出来，根据数组只取需要的列，多列之间以空格分隔
	 * 
	 * @param file
	 *            查询的文件
	 * @param queryString
	 *            要与每一行第一列比较的字符串
	 * @param returnIndex
	 *            需要返回的列下标
	 * @return 若存在对应的字段则返回，否则返回null
	 */
    private String readExactMatch(String file, String queryString,
            int[] returnIndex) {
        // Scans the file under dataStore.getDbPath() until the first row whose column 0 equals
        // queryString, and returns the chosen columns joined by single spaces. For example, row
        // "a,b,c" with indexes {1,2} gives "b c". A missing file or an IOException gives null.
        if (file == null || queryString == null) {
            return null;
        }
        File target = new File(dataStore.getDbPath(), file);
        if (!target.exists()) {
            return null;
        }
        FileReader fis = null;
        BufferedReader br = null;
        String retStr = null;
        try {
            fis = new FileReader(target);
            br = new BufferedReader(fis);
            String str;
            while ((str = br.readLine()) != null) {
                String[] temp = str.split(",");
                if (temp == null || !temp[0].equals(queryString))
                    continue;
                String arrivlieString = "";
                int length = returnIndex.length;
                for (int i = 0; i < length; i++) {
                    if (i == length - 1) {
                        arrivlieString += temp[returnIndex[i]];
                    } else {
                        arrivlieString += temp[returnIndex[i]] + " ";
                    }
                }
                retStr = arrivlieString;
                break;
            }

        } catch (IOException e) {
        } finally {
            // The two readers are closed separately, so a failure closing one is printed and does
            // not stop the other from closing.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return retStr;
    }

	/**
	 * 查找第一行以其第一列开头的queryString所在行，返回该行指定的列，多列之间以空格分隔
	 * @param file 查询的文件
	 * @param queryString 要匹配的字符串
	 * @param returnIndex 需要返回的列下标
	 * @return 若存在对应的字段则返回，否则返回null
	 */
    private String readPrefixMatch(String file, String queryString,
            int[] returnIndex) {
        if (file == null || queryString == null) {
            return null;
        }
        File target = new File(dataStore.getDbPath(), file);
        if (!target.exists()) {
            return null;
        }
        FileReader fis = null;
        BufferedReader br = null;
        String retStr = null;
        try {
            fis = new FileReader(target);
            br = new BufferedReader(fis);
            String str;
            while ((str = br.readLine()) != null) {
                String[] temp = str.split(",");
                // The match runs the other way from readExactMatch: the row's first column must be
                // a prefix of queryString, and the first such row in file order wins. For example,
                // query "101" matches a row "10,..." before a later row "101,...".
                if (temp == null || !queryString.startsWith(temp[0]))
                    continue;
                String arrivlieString = "";
                int length = returnIndex.length;
                for (int i = 0; i < length; i++) {
                    if (i == length - 1) {
                        arrivlieString += temp[returnIndex[i]];

                    } else {
                        arrivlieString += temp[returnIndex[i]] + " ";
                    }
                }

                retStr = arrivlieString;
                break;

            }

        } catch (IOException e) {
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return retStr;
    }

    /**
     * database column and values pairs.
     * 
     * @param valueStr
     * @return
     */
    public long insertAttribution(String... valueStr) {
        // valueStr is read as column, value pairs, so its length must be even, or index i + 1 runs
        // past the end. ("phone","1381234","city","x") sets two columns. The method returns the
        // new row id, -1 when SQLite reports a failure, and 0 when an exception was thrown.
        long result = 0;
        ContentValues newcv = new ContentValues();
        int length = valueStr.length;
        for (int i = 0; i < length; i += 2) {
            newcv.put(valueStr[i], valueStr[i + 1]);
        }
        try {
            result = database.insert("attribution", null, newcv);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 如果数据库中没有则插入一条数据，反之则更新这条数据为新号码的归宿地
     * @param phone
     * @param province
     * @param city
     * @return
     */
    public boolean upsertAttribution(String phone, String province, String city) {
        // Decides by the cached lookup: an empty or null cached value leads to an insert with an
        // empty city_id. Otherwise only province and city are updated on the row with this key.
        // Either branch returns true only when a row was written.
        if (EmptyUtils.isEmpty(queryCachedAttribution(phone))) {
            long result = insertAttribution("phone", phone, "city_id",
                    "", "province", province, "city", city);
            return result > 0;
        } else {
            ContentValues values = new ContentValues();
            values.put("province", province);
            values.put("city", city);
            int result = database.update("attribution", values, "phone=?", new String[]{phone});
            return result > 0;
        }
    }

    @Override
    public void close() throws IOException {
        // Closes the shared database and its helper. getInstance keeps returning this same object
        // afterwards, because instance is not cleared.
        if (database != null) {
            database.close();
            database = null;
        }
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }
}
