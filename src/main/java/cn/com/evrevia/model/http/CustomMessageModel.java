/*
 * Push-message record. setData parses a JSON string with fastjson into a temporary instance and
 * copies six content fields from it. The other setters fill the identity and bookkeeping fields,
 * and setRead sets bits in flag.
 */
package cn.com.evrevia.model.http;

import cn.com.evrevia.util.LogUtil;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * Does not extend BaseModel; it implements Serializable directly.
 */
public class CustomMessageModel implements Serializable {

	public String title;
	public String summary;
	public String content;
	public int content_type;
	public int type;
	public String date;
	public String source;
	public String source_platform;
	public String dialog_content;
	
	public String createdate;
	public int _id;
	public String push_id;
	public int flag; // 状态位，setRead 写入第1位
	
	public void set_id(int _id) {
		this._id = _id;
	}
	
	public void setPush_id(String push_id) {
		this.push_id = push_id;
	}
	
	public void setRead(int bit) {
		// The argument is shifted left by one before OR-ing, e.g. setRead(1) makes flag 2. Earlier
		// bits stay set, so calls only add bits and never clear them.
		this.flag |= bit << 1;
		// Logs the resulting flag value as a string.
		LogUtil.log(""+flag);
	}
	
	/** 根据json字符串设置消息内容 **/
	public void setData(String messageKey) {
		// Parses into a separate object, then copies only selected fields onto this one.
		CustomMessageModel mModel= JSON.parseObject(messageKey, CustomMessageModel.class);
		this.title = mModel.title;
		this.summary = mModel.summary;
		this.content = mModel.content;
		this.content_type = mModel.content_type;
		this.type = mModel.type;
		// source, source_platform, dialog_content, createdate, _id, push_id and flag are not
		// copied, so they keep their current values.
		this.date = mModel.date;
	}
	
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	
	public void setSource_platform(String source_platform) {
		this.source_platform = source_platform;
	}
}
