/*
 * Plain holder for one contact's full detail: a structured name, phone and email lists,
 * organization and photo, each a public field that callers fill and read directly.
 */
package cn.com.evrevia.contact;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailInfo {

	public StructuredNameInfo structuredName;
	public List<PhoneInfo2> phoneList;
	public List<EmailInfo> emailList;
	public OrganizationInfo organization;
	public PhotoInfo photo;

	/**
	 * Leaves every field null, so callers must check each part before use.
	 */
	public ContactDetailInfo() {
		super();
	}

	public ContactDetailInfo(StructuredNameInfo structuredName,
			List<PhoneInfo2> phoneList, List<EmailInfo> emailList, OrganizationInfo organization,
			PhotoInfo photo) {
		super();
		this.structuredName = structuredName;
		this.phoneList = phoneList;
		this.emailList = emailList;
		this.organization = organization;
		this.photo = photo;
	}

	/**
	 * Builds a minimal detail with a name and a single mobile number whose label is resolved
	 * through the context's resources; email list, organization and photo stay null.
	 */
	public ContactDetailInfo(Context mContext, String displayName, String phoneNumber) {
		this.structuredName = new StructuredNameInfo(displayName);
		this.phoneList = new ArrayList<PhoneInfo2>();
		this.phoneList.add(new PhoneInfo2(mContext,phoneNumber, Phone.TYPE_MOBILE));
	}

	@Override
	public String toString() {
		return "ContactDetailInfo [structuredName=" + structuredName
				+ ", phoneList=" + phoneList + ", emailList=" + emailList
				+ ", organization=" + organization + ", photo=" + photo + "]";
	}

}
