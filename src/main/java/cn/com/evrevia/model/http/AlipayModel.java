/*
 * Alipay response whose payload is a single string in info, on top of BaseModel's return fields.
 */
package cn.com.evrevia.model.http;

public class AlipayModel extends BaseModel {
	
	public String info;

	@Override
	public String toString() {
		// Prints info together with all four inherited BaseModel fields.
		return "AlipayModel [info=" + info + ", retCode=" + retCode
				+ ", retMsg=" + retMsg + ", isCache=" + isCache + ", reserve1="
				+ reserve1 + "]";
	}
	
}
