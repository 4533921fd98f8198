/*
 * Name part of a contact detail; only displayName is set by the constructor, while the given,
 * family, middle, prefix, suffix, phonetic and style fields start null and are assigned directly
 * by callers.
 */
package cn.com.evrevia.contact;

/**
 * @ClassName: StructuredNameInfo
 * @Description: 姓名信息
 */

public class StructuredNameInfo {

	public String displayName;
	public String givenName;
	public String familyName;
	public String prefix;
	public String middleName;
	public String suffix;
	public String phoneticGivenName;
	public String phoneticMiddleName;
	public String phoneticFamilyName;
	public String fullNameStyle;
	public String phoneticNameStyle;

	public StructuredNameInfo(String displayName) {
		super();
		this.displayName = displayName;
	}

	@Override
	public String toString() {
		return "StructuredNameInfo [displayName=" + displayName + ", givenName="
				+ givenName + ", familyName=" + familyName + ", prefix="
				+ prefix + ", middleName=" + middleName + ", suffix=" + suffix
				+ ", phoneticGivenName=" + phoneticGivenName
				+ ", phoneticMiddleName=" + phoneticMiddleName
				+ ", phoneticFamilyName=" + phoneticFamilyName
				+ ", fullNameStyle=" + fullNameStyle + ", phoneticNameStyle="
				+ phoneticNameStyle + "]";
	}

}
