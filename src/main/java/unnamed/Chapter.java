/*
 * Holds one row of the chapters table, unchanged after construction; LibraryStore builds these in
 * chapter_no order, and the player reaches them through PlaylistEntry.
 */
package unnamed;

/**
 * A chapter of a book: its track file is {@code fileName + ".sof"} under the book's folder.
 */
public class Chapter {

	/**
	 * chapterNo counts from 1 in the shipped list's line order; id is the row's _id.
	 */
	private final int id, chapterNo;
	private final String name, title, fileName, bookName;

	public Chapter(int id, String name, String title, String fileName, String bookName, int chapterNo) {
		this.id = id;
		this.name = name;
		this.title = title;
		this.fileName = fileName;
		this.bookName = bookName;
		this.chapterNo = chapterNo;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getFileName() {
		return fileName;
	}

	public String getBookName() {
		return bookName;
	}

	public int getChapterNo() {
		return chapterNo;
	}
}
