/*
 * Response model for the gold shop list: a count and a list of Info items with names, images, gold
 * prices, counts, rules, order id and status. Both classes implement Serializable.
 */
package cn.com.evrevia.httpitf;

import java.io.Serializable;
import java.util.List;

public class GoldShopListRsp extends BaseRsp implements Serializable {

	public int count;
	public List<Info> info;

	public class Info implements Serializable {
		public String shopname;
		public int number;
		public int exchange_gold;
		public String shopimages;
		public int change_number;
		public String createtime;
		public String prizedetail;
		public String title;
		public int shopid;
		public String prizerules;
		public String orderid;
		public int status;

	}

}
