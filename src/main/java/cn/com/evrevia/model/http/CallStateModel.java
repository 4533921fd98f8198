/*
 * Call-state response that adds a balance to BaseModel's return fields.
 */
package cn.com.evrevia.model.http;

public class CallStateModel extends BaseModel{

	public double money;//返回余额
	
}
