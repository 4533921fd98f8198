/*
 * Return-code response whose retMsg holds a JSON array of region records. setRetMsg both stores
 * the raw text and fills areaInfo from it.
 */
package cn.com.evrevia.model.http;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaRecognitionModel extends BaseModel {
	
	/**
	 * Stays null until setRetMsg receives a non-empty array.
	 */
	public List<AreaInfo> areaInfo;
	
	
	/** 保存返回消息，并将其作为JSON数组解析为归属地列表 */
	public void setRetMsg(String retMsg) {
		// Stored before parsing, so the raw text is kept even when parsing fails.
		this.retMsg = retMsg;
		try {
			JSONArray array = new JSONArray(retMsg);
			// An empty array leaves areaInfo unchanged, null if it was never filled.
			if (array!=null && array.length()>0) {
				int len = array.length();
				// A fresh list replaces any earlier result on each non-empty parse.
				areaInfo = new ArrayList<AreaInfo>();
				for (int i = 0; i < len; i++) {
					AreaInfo info = new AreaInfo();
					JSONObject jsonObject = array.optJSONObject(i);
					// optString returns an empty string for a missing key, so absent fields become
					// "" rather than null.
					info.ID = jsonObject.optString("ID");
					info.DistrictName = jsonObject.optString("DistrictName");
					info.TypeName = jsonObject.optString("TypeName");
					areaInfo.add(info);
				}
			}
		} catch (JSONException e) {
			// Invalid JSON is only printed; areaInfo keeps its previous value.
			e.printStackTrace();
		}
	}
	
	public class AreaInfo {

		public String ID; // 行政区编码
		public String DistrictName; // 行政区中文名称
		public String TypeName; // 运营商信息
		
	}
	
}
