/*
 * A contact that adds an id, a lookup key, two bitmaps, a phone list and job fields to the
 * inherited name and sortLetters. It can be passed through an Android Parcel, can free its
 * bitmaps, and can be cloned shallowly. writeToParcel and the Parcel constructor must keep the
 * same field order: id, look_key, name, sortLetters, corporation, position, photo, realPhoto,
 * phoneInfos.
 */
package cn.com.evrevia.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ContactInfo extends GroupMemberBean implements Parcelable,Cloneable{
	public long id;
	public String look_key;
	public Bitmap photo;
	public Bitmap realPhoto;
	public List<PhoneInfo> phoneInfos; //电话集合
	public String corporation;
	public String position;

	/**
	 * Parcel reading calls this CREATOR, which rebuilds each instance through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<ContactInfo> CREATOR = new Parcelable.Creator<ContactInfo>() {
        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }

        @Override
        public ContactInfo createFromParcel(Parcel in) {
            return new ContactInfo(in);
        }
    };

    public ContactInfo() {

    }
    public ContactInfo(long id, String name, String sortLetters, List<PhoneInfo> phoneInfo, Bitmap photo, Bitmap realPhoto, String corporation, String position, String look_key) {
        this.id = id;
        this.name = name;
        this.sortLetters = sortLetters;
        this.phoneInfos=phoneInfo;
        this.photo=photo;
        this.realPhoto=realPhoto;
        this.corporation = corporation;
        this.position = position;
        this.look_key = look_key;
    }
    /**
     * The int id widens to long; sortLetters, look_key, corporation and position stay null, and
     * sortLetters must be set before sorting, because compareTo reads its first character.
     */
    public ContactInfo(int id, String name, List<PhoneInfo> phoneInfo, Bitmap photo, Bitmap realPhoto) {
        this.id = id;
    	this.name = name;
    	this.phoneInfos=phoneInfo;
    	this.photo=photo;
    	this.realPhoto=realPhoto;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeString(look_key);
		out.writeString(name);
		out.writeString(sortLetters);
		out.writeString(corporation);
		out.writeString(position);
		// Parcel writes a null marker for a missing bitmap, and readParcelable gives null back for
		// it.
		out.writeParcelable(photo, 0);
		out.writeParcelable(realPhoto, 0);
		out.writeTypedList(phoneInfos);
	}

	public ContactInfo(Parcel in) {
		id = in.readLong();
		look_key = in.readString();
		name = in.readString();
		sortLetters = in.readString();
		corporation = in.readString();
		position = in.readString();
		photo = in.readParcelable(Bitmap.class.getClassLoader());
		realPhoto = in.readParcelable(Bitmap.class.getClassLoader());
		// readTypedList fills a list it is given rather than returning one, so an empty list is
		// made first, and PhoneInfo.CREATOR builds each element.
		phoneInfos = new ArrayList<PhoneInfo>();
		
		in.readTypedList(phoneInfos, PhoneInfo.CREATOR);
	}
	
	public void recycle() {
		if (photo != null) {
			// Locking on the bitmap keeps two callers holding the same bitmap from recycling it at
			// the same moment; a field is cleared only when this call recycles it, so a bitmap
			// that was already recycled stays referenced.
			synchronized (photo) {
				if (!photo.isRecycled()) {
					photo.recycle();
					photo = null;
				}
			}
		}
		
		if (realPhoto != null) {
			synchronized (realPhoto) {
				if (!realPhoto.isRecycled()) {
					realPhoto.recycle();
					realPhoto = null;
				}
			}
		}
	}
	
	@Override
	public Object clone(){
		ContactInfo o=null;
		try {
		o=(ContactInfo)super.clone();
		} catch (CloneNotSupportedException e) {
		e.printStackTrace();
		}
		return o;
	}
}
