/*
 * Holds the parsed monthly sign-in query: info keeps the returned entries as plain strings, beside
 * the inherited retCode and retMsg.
 */
package cn.com.evrevia.httpitf;

import java.util.List;

public class UserSignDateRsp extends BaseRsp{

	public List<String> info;

	@Override
	public String toString() {
		return "UserSignDateRsp [info=" + info + ", retCode=" + retCode
				+ ", retMsg=" + retMsg + "]";
	}
	 
	
}
