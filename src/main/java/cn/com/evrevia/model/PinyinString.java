/*
 * A Parcelable holder of a name, its pinYinName and a header flag, with getters and setters.
 * writeToParcel and the Parcel constructor must keep the same order: name, then pinYinName, then
 * the flag.
 */
package cn.com.evrevia.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PinyinString implements Parcelable {
	private String name;
	private String pinYinName;
	private boolean isHeader;

	/**
	 * Leaves both strings null and isHeader false.
	 */
	public PinyinString() {

	}

	public PinyinString(String name) {
		this.name = name;
	}

	public PinyinString(String name, boolean isHeader) {
		this.name = name;
		this.isHeader = isHeader;
	}

	public PinyinString(String name, String pinYinName) {
		this.name = name;
		this.pinYinName = pinYinName;
	}

	public PinyinString(String name, String pinYinName, boolean isHeader) {
		this.name = name;
		this.pinYinName = pinYinName;
		this.isHeader = isHeader;
	}

	public boolean isHeader() {
		return isHeader;
	}

	public void setHeader(boolean isHeader) {
		this.isHeader = isHeader;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinYinName() {
		return pinYinName;
	}

	public void setPinYinName(String pinYinName) {
		this.pinYinName = pinYinName;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeString(pinYinName);
		// The flag is written as a single byte, 1 for true and 0 for false.
		out.writeByte((byte) (isHeader ? 1 : 0));
	}

	/**
	 * Parcel reading calls this CREATOR, which rebuilds each instance through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<PinyinString> CREATOR = new Parcelable.Creator<PinyinString>() {
        @Override
        public PinyinString[] newArray(int size) {
            return new PinyinString[size];
        }

        @Override
        public PinyinString createFromParcel(Parcel in) {
            return new PinyinString(in);
        }
    };
	
	public PinyinString(Parcel in) {
		name = in.readString();
		pinYinName = in.readString();
		// Only the byte 1 reads back as true, which matches what writeToParcel writes.
		isHeader = in.readByte() == 1;
	}
	
}
