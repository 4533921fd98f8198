/*
 * Update-check response: BaseModel's return code and message, plus an Info block with download
 * address, version name and code, size, notes and update type.
 */
package cn.com.evrevia.model;

import cn.com.evrevia.model.http.BaseModel;

public class UpdateModel extends BaseModel {
	
	public Info info;
	
	/**
	 * Non-static inner class, so each Info instance is tied to an enclosing UpdateModel.
	 */
	public class Info {
		public String downloadUrl; // 下载地址
		public String versionName; // 版本名
		public int versionCode; // 版本号
		public String size; // 大小
		public String explain; // 版本说明
		public int updateType;	// 更新状态
	}
}
