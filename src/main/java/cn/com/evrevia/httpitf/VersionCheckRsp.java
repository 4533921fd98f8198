/*
 * Holds the parsed version-check result: Info carries the latest version code and name, update
 * type, explanation, download URL and size text.
 */
package cn.com.evrevia.httpitf;

public class VersionCheckRsp extends BaseRsp{
	
	public Info info;

	@Override
	public String toString() {
		return "VersionCheckRsp [info=" + info + ", retCode=" + retCode
				+ ", retMsg=" + retMsg + "]";
	}

	public class Info
	{
		/**
		 * Because versionCode is an int, it can be compared numerically with another build's code.
		 */
		public int versionCode;
		public String versionName;
		
		//更新方式 1-推荐更新，2-强制更新
		public int updateType;
		
		public String explain;
		
		public String downloadUrl;
		
		public String size;

		@Override
		public String toString() {
			return "Info [versionCode=" + versionCode + ", versionName="
					+ versionName + ", updateType=" + updateType
					+ ", explain=" + explain + ", downloadUrl=" + downloadUrl
					+ ", size=" + size + "]";
		}
	}
}
