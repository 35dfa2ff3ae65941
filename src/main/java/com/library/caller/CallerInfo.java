package com.library.caller;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What is known about the caller of one call: number, contact name and id, direction and whether it was missed.
 */
public class CallerInfo implements Parcelable {
	public String number;
	public String name;
	public long contactId;
	public CallType callType = CallType.IN;
	public Boolean missed;
	public long date;

	public CallerInfo(String number) {
		this.number = number;
	}

	protected CallerInfo(Parcel in) {
		number = in.readString();
		name = in.readString();
		contactId = in.readLong();
		callType = CallType.values()[in.readInt()];
		int m = in.readInt();
		missed = m < 0 ? null : m == 1;
		date = in.readLong();
	}

	/** Fills what this one lacks from other. */
	public void merge(CallerInfo other) {
		if (other == null) return;
		if (number == null) number = other.number;
		if (name == null) name = other.name;
		if (contactId == 0) contactId = other.contactId;
		if (missed == null) missed = other.missed;
		if (date == 0) date = other.date;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(number);
		dest.writeString(name);
		dest.writeLong(contactId);
		dest.writeInt(callType.ordinal());
		dest.writeInt(missed == null ? -1 : missed ? 1 : 0);
		dest.writeLong(date);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<CallerInfo> CREATOR = new Creator<CallerInfo>() {
		@Override
		public CallerInfo createFromParcel(Parcel in) {
			return new CallerInfo(in);
		}

		@Override
		public CallerInfo[] newArray(int size) {
			return new CallerInfo[size];
		}
	};

	@Override
	public String toString() {
		return "CallerInfo{" + number + ", " + name + ", " + callType + ", missed=" + missed + "}";
	}
}
