/*
 * Email address with its integer type and a free label, plus a shared static table mapping the
 * work and home email types to display strings.
 */
package cn.com.evrevia.contact;

import android.provider.ContactsContract.CommonDataKinds.Email;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: EmailInfo
 * @Description: 邮件的类型和值
 */

public class EmailInfo {

	public String address;
	public int type;
	public String label;
	/**
	 * Filled once by the static block; labelForType reads its first entry as the fallback, so it
	 * must never be empty.
	 */
	public static List<LabelPair> typeLabels;
	static {
		typeLabels = new ArrayList<LabelPair>();
		typeLabels.add(new LabelPair(Email.TYPE_WORK, "工作", "邮件"));
		typeLabels.add(new LabelPair(Email.TYPE_HOME, "个人", "邮件"));
	}

	/**
	 * Leaves label null; callers set it themselves if needed.
	 */
	public EmailInfo(String address, int type) {
		super();
		this.address = address;
		this.type = type;
	}

	/**
	 * Returns the label of the first pair whose key equals the type; for any unlisted type it
	 * returns the value string of the first pair, not its label.
	 */
	public static String labelForType(int type) {
		for (LabelPair value : typeLabels) {
			if (value.key == type) {
				return value.label;
			}
		}
		return typeLabels.get(0).value;
	}

	@Override
	public String toString() {
		return "EmailInfo [address=" + address + ", type=" + type + ", label="
				+ label + "]";
	}

}
