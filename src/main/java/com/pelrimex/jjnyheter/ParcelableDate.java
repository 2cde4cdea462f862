/*
 * Wraps a Date that may be null so it can travel in a Parcel. writeToParcel and CREATOR must keep
 * the same field order: an int flag (1 when a date is present), then a long of epoch milliseconds.
 */
package com.pelrimex.jjnyheter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Carries a Date, or null, through a Parcel.
 */
public class ParcelableDate implements Parcelable {
	private Date date = null;

	public ParcelableDate(Date date) {
		this.date = date;
	}

	public Date getDate() {
		return date;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(date != null ? 1 : 0);
		// The long is written even for a null date, as 0, so the reader always takes two fields
		// and stays in step with anything written after them.
		dest.writeLong(date != null ? date.getTime() : 0);
	}

	public static final Parcelable.Creator<ParcelableDate> CREATOR = new Parcelable.Creator<ParcelableDate>() {
		public ParcelableDate createFromParcel(Parcel in) {
			boolean hasDate = in.readInt() == 1;
			long time = in.readLong();
			return new ParcelableDate(hasDate ? new Date(time) : null);
		}

		public ParcelableDate[] newArray(int size) {
			return new ParcelableDate[size];
		}
	};
}
