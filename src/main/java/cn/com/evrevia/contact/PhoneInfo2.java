/*
 * Phone number with its integer type and display label, plus a static table mapping mobile, work
 * and home phone types to display strings. Labels come either from the caller or from the
 * platform's type label resource.
 */
package cn.com.evrevia.contact;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import cn.com.evrevia.util.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: PhoneInfo
 * @Description: 电话的类型和值
 */

public class PhoneInfo2 {

	public String number;
	public int type;
	public String label;
	public static List<LabelPair> typeLabels;
	static {
		typeLabels = new ArrayList<LabelPair>();
		typeLabels.add(new LabelPair(Phone.TYPE_MOBILE, "手机", "电话"));
		typeLabels.add(new LabelPair(Phone.TYPE_WORK, "单位", "电话"));
		typeLabels.add(new LabelPair(Phone.TYPE_HOME, "住宅", "电话"));
	}

	public PhoneInfo2(String number, int type) {
		super();
		this.number = number;
		this.type = type;
	}

	/**
	 * Label always comes from the platform resource for this type, looked up through the context.
	 */
	public PhoneInfo2(Context mContext, String number, int type) {
		super();
		this.number = number;
		this.type = type;
		this.label = mContext.getString(Phone
				.getTypeLabelResource(type));
	}

	/**
	 * A label that EmptyUtils treats as empty is replaced by the platform resource label for the
	 * type; otherwise the given label is kept.
	 */
	public PhoneInfo2(Context mContext, String number, int type, String label) {
		super();
		this.number = number;
		this.type = type;
		this.label = label;
		if (EmptyUtils.isEmpty(label)) {
			this.label = mContext.getString(Phone
					.getTypeLabelResource(type));
		}
	}

	/**
	 * Equal when types match and numbers match; two numbers both empty under EmptyUtils count as
	 * the same, so an empty mobile equals another empty mobile. The label is not compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof PhoneInfo2) {
			PhoneInfo2 tempInfo = (PhoneInfo2) o;
			boolean isSameNumber = false;
			if (EmptyUtils.isEmpty(tempInfo.number)
					&& EmptyUtils.isEmpty(this.number)) {
				isSameNumber = true;
			} else if (tempInfo.number != null && tempInfo.number.equals(this.number)) {
				isSameNumber = true;
			}
			boolean isSameType = false;
			if (tempInfo.type == this.type) {
				isSameType = true;
			}

			if (isSameNumber && isSameType) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "PhoneInfo [number=" + number + ", type=" + type + ", label="
				+ label + "]";
	}

}
