/*
 * Opens library.db through SQLiteOpenHelper, which runs onCreate once, when the file is first
 * made: it creates both tables and fills chapters from the raw list. getChapters and getChapter
 * read one book's chapters. addBookmark and addHighlight format times with TimeConverter and share
 * add for the insert, while getBookmarks and getEntries share bookmarks for the read. Each call
 * opens the database lazily through getReadableDatabase or getWritableDatabase.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renmebex.sampoorn_haripath.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: the chapters of the book, shipped in res/raw/chapters.txt (name, title and
 * file name, tab-separated, in chapter order), and the bookmarks and highlights. A highlight is a
 * bookmark with an end time; a bookmark's end time is empty.
 */
public class LibraryStore extends SQLiteOpenHelper {

	private final Context context;

	public LibraryStore(Context context) {
		// The constructor only records the name and version; the tables appear on the first
		// database open.
		super(context, "library.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE chapters (_id INTEGER PRIMARY KEY AUTOINCREMENT, book TEXT, name TEXT,"
				+ " title TEXT, file_name TEXT, chapter_no INTEGER)");
		db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, chapter_id INTEGER,"
				+ " book TEXT, chapter_name TEXT, start_time TEXT, end_time TEXT, note TEXT, chapter_no INTEGER)");
		// Every shipped chapter is filed under the paid book's name, the same string the screens
		// query with.
		String book = context.getString(R.string.paid_book_name);
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				context.getResources().openRawResource(R.raw.chapters), StandardCharsets.UTF_8))) {
			String line;
			// no numbers lines from 1, so the first line is chapter 1; each line needs at least
			// three tab-separated fields, and any beyond the third are dropped.
			for (int no = 1; (line = in.readLine()) != null; no++) {
				String[] fields = line.split("\t");
				db.execSQL("INSERT INTO chapters (book, name, title, file_name, chapter_no) VALUES (?, ?, ?, ?, ?)",
						new Object[] { book, fields[0], fields[1], fields[2], no });
			}
		} catch (IOException e) {
			// Rethrown unchecked because onCreate cannot throw IOException.
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The book's chapters in chapter order; none gives an empty array. */
	public Chapter[] getChapters(String book) {
		try (Cursor c = getReadableDatabase().rawQuery(
				"SELECT _id, name, title, file_name, book, chapter_no FROM chapters WHERE book = ? ORDER BY chapter_no",
				new String[] { book })) {
			// The ORDER BY makes cursor position equal array index, so chapter_no 1 lands at 0; an
			// unknown book gives a zero-length array.
			Chapter[] chapters = new Chapter[c.getCount()];
			while (c.moveToNext()) {
				chapters[c.getPosition()] = new Chapter(c.getInt(0), c.getString(1), c.getString(2),
						c.getString(3), c.getString(4), c.getInt(5));
			}
			return chapters;
		}
	}

	public Chapter getChapter(String name, String book) {
		// A linear scan with exact name matching; no match returns null.
		for (Chapter chapter : getChapters(book)) {
			if (chapter.getName().equals(name)) {
				return chapter;
			}
		}
		return null;
	}

	public ArrayList<Bookmark> getBookmarks(String book, String chapterName) {
		return bookmarks("book = ? AND chapter_name = ?", book, chapterName);
	}

	/** The chapter's bookmarks and highlights in any book. */
	public List<Bookmark> getEntries(String chapterName) {
		return bookmarks("chapter_name = ?", chapterName);
	}

	public boolean bookmarkExists(int chapterId, int position) {
		// Only plain bookmarks, those with an empty end time, count, and positions are compared as
		// text to the second, so 65000 and 65999 ms both match 0:01:05.
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), "bookmarks",
				"chapter_id = ? AND start_time = ? AND end_time = ''",
				new String[] { "" + chapterId, TimeConverter.toText(position) }) > 0;
	}

	public boolean addBookmark(int chapterId, int position, String chapterName, String book, int chapterNo) {
		return add(chapterId, book, chapterName, TimeConverter.toText(position), "", chapterNo);
	}

	public boolean addHighlight(int chapterId, String book, long start, long end, int chapterNo) {
		// The name is looked up by id so the highlight is found by the same chapter_name queries
		// as bookmarks; the id must exist in chapters.
		String chapterName = DatabaseUtils.stringForQuery(getReadableDatabase(),
				"SELECT name FROM chapters WHERE _id = ?", new String[] { "" + chapterId });
		return add(chapterId, book, chapterName, TimeConverter.toText(start), TimeConverter.toText(end), chapterNo);
	}

	private boolean add(int chapterId, String book, String chapterName, String start, String end, int chapterNo) {
		ContentValues values = new ContentValues();
		values.put("chapter_id", chapterId);
		values.put("book", book);
		values.put("chapter_name", chapterName);
		values.put("start_time", start);
		values.put("end_time", end);
		values.put("note", "");
		values.put("chapter_no", chapterNo);
		// insert returns -1 on failure, which is reported as false.
		return getWritableDatabase().insert("bookmarks", null, values) != -1;
	}

	private ArrayList<Bookmark> bookmarks(String where, String... args) {
		ArrayList<Bookmark> list = new ArrayList<Bookmark>();
		try (Cursor c = getReadableDatabase().query("bookmarks", new String[] { "_id", "book", "chapter_name",
				"start_time", "end_time", "note", "chapter_no" }, where, args, null, null, "_id")) {
			while (c.moveToNext()) {
				list.add(new Bookmark(c.getInt(0), c.getString(1), c.getString(2), c.getString(3),
						c.getString(4), c.getString(5), c.getString(6)));
			}
		}
		return list;
	}
}
