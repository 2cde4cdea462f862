/*
 * Holds one news article with its comments and lets it pass between Android components as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so the two must change together. The date travels wrapped in ParcelableDate, and the
 * comments travel as an array.
 */
package com.pelrimex.jjnyheter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class JJNewsItem implements Parcelable {
	public String title = null;
	public String id = null;
	public String link = null;
	public Date published = null;
	public String newsContent = null;
	public ArrayList<JJNewsComment> comments = null;
	
	/**
	 * Defaults are empty strings, the current time and an empty comment list, so a parser can fill
	 * only the elements the feed supplies.
	 */
	public JJNewsItem() {
		title = "";
		id = "";
		link = "";
		published = new Date();
		newsContent = "";
		comments = new ArrayList<JJNewsComment>();
	}
	
	public JJNewsItem(Parcel src) {
		title= src.readString();
		id = src.readString();
		link= src.readString();
		published = ((ParcelableDate)src.readParcelable(ParcelableDate.class.getClassLoader())).getDate();
		newsContent= src.readString();
		// Reads with JJNewsComment's class loader so the comment objects can be rebuilt from the
		// parcel.
		Object[] list = src.readArray(JJNewsComment.class.getClassLoader());
		comments = new ArrayList<JJNewsComment>();
		for (Object object : list) {
			comments.add((JJNewsComment) object);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(id);
		dest.writeString(link);
		dest.writeParcelable(new ParcelableDate(published), flags);
		dest.writeString(newsContent);
		dest.writeArray(comments.toArray());
	}

	public static final Parcelable.Creator<JJNewsItem> CREATOR = new Creator<JJNewsItem>() {
		
		@Override
		public JJNewsItem[] newArray(int size) {
			return new JJNewsItem[size];
		}
		
		@Override
		public JJNewsItem createFromParcel(Parcel source) {
			return new JJNewsItem(source);
		}
	};
}
