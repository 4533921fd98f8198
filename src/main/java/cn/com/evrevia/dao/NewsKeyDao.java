/*
 * Creates an xUtils DbUtils handle on construction; no operations use it yet.
 */
package cn.com.evrevia.dao;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

/***
 *          门户快捷键的数据操作
 */

public class NewsKeyDao {

	private DbUtils dbUtils;

	public NewsKeyDao(Context context) {
		dbUtils = DbUtils.create(context);
	}
}
