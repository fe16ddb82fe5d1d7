/*
 * Carries one row of the bookmarks table as a Parcelable; LibraryStore builds it from a cursor,
 * and the player's binder hands it to callers.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bookmark, or a highlight when it has an end time. Times are text such as {@code 0:01:05}.
 */
public class Bookmark implements Parcelable {

	private final int id;
	private final String bookName, chapterName, startTime, endTime, note, chapterNo;

	public Bookmark(int id, String bookName, String chapterName, String startTime, String endTime,
			String note, String chapterNo) {
		this.id = id;
		this.bookName = bookName;
		this.chapterName = chapterName;
		this.startTime = startTime;
		this.endTime = endTime;
		this.note = note;
		this.chapterNo = chapterNo;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getNote() {
		return note;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must match createFromParcel's read order, which feeds the values
		// straight into the constructor in parameter order.
		out.writeInt(id);
		out.writeString(bookName);
		out.writeString(chapterName);
		out.writeString(startTime);
		out.writeString(endTime);
		out.writeString(note);
		out.writeString(chapterNo);
	}

	public static final Creator<Bookmark> CREATOR = new Creator<Bookmark>() {
		@Override
		public Bookmark createFromParcel(Parcel in) {
			return new Bookmark(in.readInt(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readString());
		}

		@Override
		public Bookmark[] newArray(int size) {
			return new Bookmark[size];
		}
	};
}
