/*
 * Plain mutable record of one SIM slot's identity, state and operator, filled field by field by
 * SimCardManager.loadSimCards and printed through toString when logged.
 */
package cn.com.evrevia.sim;

//sim卡信息
public class SimCardInfo {
	public int cardId;//sim卡位置Id
	public int simId;//sim卡唯一id
	public int state;//sim卡状态
	public int phoneType; //手机类型
	public int networkType; //网络类型
	public String operator; //运营商的代号
	public String operatorName; //运营商的名字 
	
	@Override
	public String toString() {
		return "SimCard [id=" + cardId + ", simId=" + simId + ", state=" + state
				+ ", phoneType=" + phoneType + ", networkType=" + networkType
				+ ", operator=" + operator + ", operatorName=" + operatorName
				+ "]";
	}
	
}
