package com.jallaren.cm.db.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One black (type 1) or white (type 0) list entry.
 */
public class BlackWhiteListModel extends RecordModel implements Parcelable {
	private static final long serialVersionUID = 1L;

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeInt(type);
		dest.writeInt(read);
	}

	public static final Parcelable.Creator<BlackWhiteListModel> CREATOR = new Parcelable.Creator<BlackWhiteListModel>() {
		public BlackWhiteListModel createFromParcel(Parcel in) {
			BlackWhiteListModel m = new BlackWhiteListModel();
			m.id = in.readLong();
			m.name = in.readString();
			m.address = in.readString();
			m.type = in.readInt();
			m.read = in.readInt();
			return m;
		}

		public BlackWhiteListModel[] newArray(int size) {
			return new BlackWhiteListModel[size];
		}
	};
}
