/*
 * Gold-bill response: a count and records whose amounts, balance, type and time all come as
 * strings.
 */
package cn.com.evrevia.model.http;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class UserBillGoldModel extends BaseModel implements Serializable {

	public int count;
	public List<Info> info;

	public class Info implements Serializable{
		  /**
		   * Every field is a string, so numeric values must be parsed before doing arithmetic.
		   */
		  public String createtime; // 创建时间
		  public String ecaftergold; // 剩余金币
		  public String orderid; // 订单号
		  public String shop; // 奖品描述
		  public String gold; // 金额
		  public String type; // 类型
		  public String title;
		 
		 
	}
	
}
