/*
 * Response model for a gold exchange: one Info with the gold value and creation and modification
 * times, all strings. toString also prints the inherited retCode and retMsg.
 */
package cn.com.evrevia.httpitf;

public class GoldExchangeRsp extends BaseRsp {
	public Info info;

	public class Info {
		public String gold;
		public String createTime;
		public String modifyTime;

		@Override
		public String toString() {
			return "Info [gold=" + gold + ", createTime=" + createTime + ", modifyTime=" + modifyTime + "]";
		}

	}

	@Override
	public String toString() {
		return "GoldExchangeRsp [info=" + info + ", retCode=" + retCode + ", retMsg=" + retMsg + "]";
	}

}
