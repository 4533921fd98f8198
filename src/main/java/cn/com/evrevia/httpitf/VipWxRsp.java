package cn.com.evrevia.httpitf;

/**
 * WeChat prepay data of an order, handed one-to-one to the WeChat PayReq.
 */
public class VipWxRsp extends BaseRsp {

	public String prepayId; // 预支付订单号

	public String nonceStr; // 随机字符串

	public String timestamp; // 时间戳

	public String packageValue; // 扩展字段

	public String sign; // 签名

	@Override
	public String toString() {
		return "VipWxRsp [prepayId=" + prepayId + ", nonceStr=" + nonceStr + ", timestamp=" + timestamp
				+ ", packageValue=" + packageValue + ", sign=" + sign + ", retCode=" + retCode + ", retMsg=" + retMsg + "]";
	}
}
