package com.evvolor.pronetcut.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A news article: its id, its HTML title, its cover image, its publication and when it was
 * published. Parcelable, so lists of articles travel as intent extras.
 */
public class HubiiArticle implements Parcelable {

	/**
	 * The cover image of an article.
	 */
	public static class HubiiImage {

		public String url;

		public HubiiImage(String url) {
			this.url = url;
		}
	}

	public String ArticleId;

	/**
	 * The title, as HTML.
	 */
	public String Header;

	/**
	 * Null when the article has no cover.
	 */
	public HubiiImage Image;

	public String PublicationName;

	/**
	 * Publication time in milliseconds; 0 when unknown.
	 */
	public long PublishedTime;

	public HubiiArticle() {
	}

	/**
	 * Mirror of writeToParcel: id, header, image url (null for no image), publication, time.
	 */
	protected HubiiArticle(Parcel in) {
		ArticleId = in.readString();
		Header = in.readString();
		String imageUrl = in.readString();
		Image = imageUrl == null ? null : new HubiiImage(imageUrl);
		PublicationName = in.readString();
		PublishedTime = in.readLong();
	}

	public static final Creator<HubiiArticle> CREATOR = new Creator<HubiiArticle>() {
		@Override
		public HubiiArticle createFromParcel(Parcel in) {
			return new HubiiArticle(in);
		}

		@Override
		public HubiiArticle[] newArray(int size) {
			return new HubiiArticle[size];
		}
	};

	/**
	 * True when the article has a cover image with a non-empty url.
	 */
	public boolean hasImage() {
		return Image != null && !TextUtils.isEmpty(Image.url);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ArticleId);
		dest.writeString(Header);
		dest.writeString(Image != null ? Image.url : null);
		dest.writeString(PublicationName);
		dest.writeLong(PublishedTime);
	}
}
