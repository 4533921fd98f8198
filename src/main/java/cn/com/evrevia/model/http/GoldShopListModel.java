/*
 * Gold-shop listing response: a count and a list of prize entries with cost in gold, stock,
 * images, texts and status.
 */
package cn.com.evrevia.model.http;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class GoldShopListModel extends BaseModel implements Serializable {

	public int count;
	public List<Info> info;

	public class Info implements Serializable{
		/**
		 * Kept as an int, so a value the JSON reader cannot turn into a number will not fit this
		 * field.
		 */
		public int change_number; // 可兑换数量
		public String createtime; // 创建时间
		public int exchange_gold; // 兑换所需金币
		/**
		 * number and orderid carry no comment and are not used here.
		 */
		public int number;
		public String orderid;
		public String prizedetail;// 奖品内容
		public String prizerules;// 描述
		public int shopid; // 奖品id
		public String shopimages; // 奖品图片地址
		public String shopname; // 奖品名称
		public int status;//状态
		public String title;// 标题
	}

}
