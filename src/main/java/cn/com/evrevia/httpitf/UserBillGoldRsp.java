/*
 * Holds one parsed page of gold bills as a count and a list of Info entries. Every Info field is a
 * string, so values such as gold must be parsed before any arithmetic.
 */
package cn.com.evrevia.httpitf;

import java.io.Serializable;
import java.util.List;

public class UserBillGoldRsp extends BaseRsp implements Serializable{

	public int count;
	public List<Info> info;
	
	public class Info implements Serializable{
		public String orderid;
		public String gold;
		public String shop;
		public String ecaftergold;
		public String title;
		public String type;
		public String createtime;
		@Override
		public String toString() {
			return "Info [orderid=" + orderid + ", gold=" + gold + ", shop="
					+ shop + ", ecaftergold=" + ecaftergold + ", title="
					+ title + ", type=" + type + ", createtime=" + createtime
					+ "]";
		}
		
	}

	@Override
	public String toString() {
		return "UserBillGoldRsp [info=" + info + ", count=" + count
				+ ", retCode=" + retCode + ", retMsg=" + retMsg + "]";
	}
	
	
}
