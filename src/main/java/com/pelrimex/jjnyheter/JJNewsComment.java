/*
 * Holds one comment (id, title, signature, content, date) and sends it through a Parcel;
 * writeToParcel and the Parcel constructor handle the fields in the same order.
 */
package com.pelrimex.jjnyheter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class JJNewsComment implements Parcelable {
	public String id = null;
	public String title = null;
	public String signature = null;
	public String content = null;
	public Date date = null;

	// Empty comment
	public JJNewsComment() {
		// Empty strings and the current time, so no field is null.
		id = "";
		title = "";
		signature = "";
		content = "";
		date = new Date();
	}

	// Create from parcel
	public JJNewsComment(Parcel src) {
		id = src.readString();
		title = src.readString();
		signature = src.readString();
		content = src.readString();
		// Reads must match the write order. The date travels wrapped in ParcelableDate and is
		// unwrapped here.
		date = ((ParcelableDate) src.readParcelable(ParcelableDate.class
				.getClassLoader())).getDate();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(signature);
		dest.writeString(content);
		dest.writeParcelable(new ParcelableDate(date), flags);
	}

	// Parcelable creator
	public static final Parcelable.Creator<JJNewsComment> CREATOR = new Parcelable.Creator<JJNewsComment>() {
		public JJNewsComment createFromParcel(Parcel in) {
			return new JJNewsComment(in);
		}

		public JJNewsComment[] newArray(int size) {
			return new JJNewsComment[size];
		}
	};
}
