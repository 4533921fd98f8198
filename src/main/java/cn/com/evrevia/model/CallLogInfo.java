/*
 * A Serializable call record whose full constructor works out its display strings for the duration
 * and the date, using AppUtils, at build time.
 */
package cn.com.evrevia.model;

import cn.com.evrevia.util.AppUtils;

import java.io.Serializable;

public class CallLogInfo implements Serializable{

	public String name;
	public String phoneNumber;
	public int type;
	public String durationStr;
	public long duration;
	public String dateStr;
	public long date;
	public int id;
	public String attributton;
	public boolean success;
	public String callid;
	public boolean isCallComment;
	public String money;

	/**
	 * Leaves durationStr and dateStr null, so callers must fill them in themselves.
	 */
	public CallLogInfo() {
		super();
	}
	public CallLogInfo(int id, int type, String phoneNumber, String name, String attributton, long duration, boolean success, long date, String callid, boolean isCallComment, String money) {
		super();
		this.id = id;
		this.type = type;
		this.phoneNumber = phoneNumber;
		this.name = name;
		this.attributton = attributton;
		this.duration = duration;
		// The order matters: an unsuccessful call gets "未接通" whatever its duration, a successful
		// one with duration -1 gets "已取消", and only other cases are formatted by
		// AppUtils.formatDuration.
		if (!success)
			this.durationStr = "未接通";
		else if (this.duration == -1)
			this.durationStr = "已取消";
		else
			this.durationStr = AppUtils.formatDuration(duration, false);
		this.success = success;
		this.date = date;
		this.dateStr = AppUtils.formatMessageTime(date);
		this.callid = callid;
		this.isCallComment = isCallComment;
		this.money = money;
	}
}
