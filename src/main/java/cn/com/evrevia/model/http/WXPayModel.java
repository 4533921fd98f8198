package cn.com.evrevia.model.http;

/**
 * @see BaseModel
 */
public class WXPayModel extends BaseModel {
	
	/**
	 * Values are kept exactly as returned by WeChat Pay, to be passed on to its payment request.
	 */
	public String nonceStr; // 微信端提供的随机码
	public String timeStamp; // 微信端提供的时间戳
	public String packageValue; // 微信端提供的扩展字段
	public String sign; // 微信端提供的签名值
	public String prepayId; // 微信端提供的预支付订单id
	
}
