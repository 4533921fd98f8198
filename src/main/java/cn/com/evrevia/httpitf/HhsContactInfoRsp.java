/*
 * Response model for shown contact info: one Info with two numbers, two labels and a name,
 * compared by equals on the numbers and name only.
 */
package cn.com.evrevia.httpitf;

public class HhsContactInfoRsp extends BaseRsp {
	public Info info;

	public static class Info {
		public String tel1;
		public String tel2;
		public String label1;
		public String label2;
		public String name;

		@Override
		public String toString() {
			return "Info [tel1=" + tel1 + ", tel2=" + tel2 + ", label1=" + label1 + ", label2=" + label2 + ", name=" + name + "]";
		}

	}

	@Override
	public boolean equals(Object o) {
		if (o != null) {
			if (o instanceof HhsContactInfoRsp) {
				HhsContactInfoRsp tempModel = (HhsContactInfoRsp) o;
				try {
					if (tempModel.info != null && this.info != null) {
						if (tempModel.info.tel1 != null && tempModel.info.tel2 != null && tempModel.info.name != null) {
							if (tempModel.info.tel1.equals(this.info.tel1) && tempModel.info.tel2.equals(this.info.tel2)
									&& tempModel.info.name.equals(this.info.name)) {
								return true;
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "HhsContactModel [info=" + info + "]";
	}

}
