/*
 * Organization part of a contact detail: company, office location and type, with job, department
 * and phonetic fields left for callers to assign directly.
 */
package cn.com.evrevia.contact;

/**
 * @ClassName: OrganizationInfo
 * @Description: 组织信息
 */

public class OrganizationInfo {
	public String company;
	public int type;
	public String label;
	public String title;
	public String department;
	public String jobDescription;
	public String symbol;
	public String phoneticName;
	public String officeLocation;
	public String phoneticNameStyle;

	/**
	 * Sets only company, officeLocation and type; every other String field stays null, and
	 * toString prints them as null.
	 */
	public OrganizationInfo(String company, String officeLocation, int type) {
		super();
		this.company = company;
		this.officeLocation = officeLocation;
		this.type = type;
	}

	@Override
	public String toString() {
		return "OrganizationInfo [company=" + company + ", type=" + type
				+ ", label=" + label + ", title=" + title + ", department="
				+ department + ", jobDescription=" + jobDescription
				+ ", symbol=" + symbol + ", phoneticName=" + phoneticName
				+ ", officeLocation=" + officeLocation
				+ ", phoneticNameStyle=" + phoneticNameStyle + "]";
	}

}
