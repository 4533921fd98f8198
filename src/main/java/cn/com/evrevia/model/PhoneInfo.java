/*
 * Carries a phone number with its type and attribution through a Parcel; CREATOR rebuilds it with
 * the Parcel constructor.
 */
package cn.com.evrevia.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 电话号码、类型和归属地
 */
public class PhoneInfo implements Parcelable {
	public String number;
	public int type;
	public String attribution; // 归属地

	public static final Parcelable.Creator<PhoneInfo> CREATOR = new Parcelable.Creator<PhoneInfo>() {
		@Override
		public PhoneInfo[] newArray(int size) {
			return new PhoneInfo[size];
		}

		@Override
		public PhoneInfo createFromParcel(Parcel in) {
			return new PhoneInfo(in);
		}
	};

	public PhoneInfo() {
	}

	/**
	 * Reads number, type and attribution in the order writeToParcel writes them; changing one
	 * order without the other mixes up the fields.
	 */
	public PhoneInfo(Parcel in) {
		number = in.readString();
		type = in.readInt();
		attribution = in.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the contents flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(number);
		out.writeInt(type);
		out.writeString(attribution);
	}

	@Override
	public String toString() {
		return "PhoneInfo [number=" + number + ", type=" + type + ", attribution=" + attribution + "]";
	}
}
