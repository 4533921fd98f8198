/*
 * Base response type: a return code, its message, a cache flag and a reserve field. The other
 * models here build on it by extending it. It implements Serializable, so subclasses and their
 * nested types can be passed or stored as serialized objects.
 */
package cn.com.evrevia.model.http;

import java.io.Serializable;

public class BaseModel implements Serializable {
	
	public int retCode;// 返回码
	public String retMsg; // 和返回码对应的文字消息
	public boolean isCache; // 是否是缓存的实体
	public Object reserve1; // 预留字段
	
	@Override
	public String toString() {
		// Prints the code, message and cache flag, but not reserve1.
		return "BaseModel [retCode=" + retCode + ", retMsg=" + retMsg
				+ ", isCache=" + isCache + "]";
	}
	
}
