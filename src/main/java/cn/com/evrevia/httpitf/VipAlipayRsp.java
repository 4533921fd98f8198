/*
 * Holds the Alipay VIP order reply, whose info payload is kept as one raw string and not parsed
 * further.
 */
package cn.com.evrevia.httpitf;

public class VipAlipayRsp extends BaseRsp{
	public String info;

	@Override
	public String toString() {
		return "VipAlipayRsp [info=" + info + ", retCode=" + retCode
				+ ", retMsg=" + retMsg + "]";
	}
	
}
