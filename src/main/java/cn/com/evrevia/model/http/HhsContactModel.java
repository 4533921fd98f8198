/*
 * Contact response with two phone numbers, their labels and a name. equals and hashCode compare
 * tel1, tel2 and name inside info, so two responses carrying the same contact are treated as
 * equal.
 */
package cn.com.evrevia.model.http;

public class HhsContactModel extends BaseModel {
	
	
	public Info info;

	/**
	 * Static nested, so an Info can be created without an enclosing model.
	 */
	public static class Info {
		public String tel1; 	// 电话1
		public String tel2; 	// 电话2 
		public String label1;	// 备注1
		public String label2;	// 备注2
		public String name; 	// 联系人
		
		@Override
		public String toString() {
			return "Info [tel1=" + tel1 + ", tel2=" + tel2 + ", label1="
					+ label1 + ", label2=" + label2 + ", name=" + name + "]";
		}
		
		
	}

	@Override
	public String toString() {
		return "HhsContactModel [info=" + info + "]";
	}

	@Override
	public boolean equals(Object o) {
		// The instanceof check already rejects null, so the null test is redundant but harmless.
		if (o!=null && o instanceof HhsContactModel) {
			HhsContactModel tempModel = (HhsContactModel) o;
			boolean succ = false;
			try {
				// True only when both info blocks exist, the other's tel1, tel2 and name are
				// non-null, and each equals this one's; labels are ignored.
				succ = (tempModel.info!=null && info!=null &&
						tempModel.info.tel1!=null && 
						tempModel.info.tel2!=null && 
						tempModel.info.name!=null && 
						tempModel.info.tel1.equals(info.tel1) &&
						tempModel.info.tel2.equals(info.tel2) &&
						tempModel.info.name.equals(info.name)) ? true : false;
			} catch (Exception e) {
			}
			
			// succ stays false if the comparison throws.
			return succ;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// A model without info hashes to 0.
		if (info == null) {
			return 0;
		}
		// Example: tel1 "a", tel2 null, name null gives 31*31*97 = 93217.
		int result = info.tel1 != null ? info.tel1.hashCode() : 0;
		result = 31 * result + (info.tel2 != null ? info.tel2.hashCode() : 0);
		result = 31 * result + (info.name != null ? info.name.hashCode() : 0);
		return result;
	}
	
}
