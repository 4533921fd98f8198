/*
 * Recharge-option list response. Each option parses money and discount from strings in its
 * setters. Options compare by amount, largest first.
 */
package cn.com.evrevia.model.http;

import cn.com.evrevia.httpitf.BaseRsp;

import java.io.Serializable;
import java.util.List;

public class RechargeListModel extends BaseRsp implements Serializable {

	public List<Info> info;
	
	/**
	 * Inner Serializable class whose natural order is descending money.
	 */
	public class Info implements Serializable,Comparable<Info>{
		public double discount; // 优惠百分比
		public int money; // 金额
		public String describe; // 充值描述
		
		/**
		 * A non-numeric string is only printed, and money keeps its previous value, 0 at first.
		 */
		public void setMoney(String money) {
			try {
				this.money = Integer.parseInt(money);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		/**
		 * A parse failure is only printed, and discount keeps its previous value.
		 */
		public void setDiscount(String discount) {
			try {
				this.discount = Double.parseDouble(discount);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		public void setDescribe(String describe) {
			this.describe = describe;
		}
		/** 按金额从大到小排序 */
		@Override
		public int compareTo(Info another) {
			int i =0;
			// Example: 100 compared with 50 returns -1, so 100 sorts ahead; equal amounts return
			// 0.
			if (this.money > another.money) {
				i = -1;
			}else if(this.money < another.money){
				i = 1;
			}
			return i;
		}
	}
}
