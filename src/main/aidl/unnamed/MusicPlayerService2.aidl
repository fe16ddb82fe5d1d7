package unnamed;

import unnamed.Bookmark;

interface MusicPlayerService2 {
	void cycleRepeatMode();
	void destroy();
	int getStartOffset();
	String getTrackPath();
	String getBookmarkNote();
	int getEndOffset();
	String getCurrentTitle();
	Bookmark getCurrentBookmark();
	String getChapterName();
	long getBookmarkPosition();
	long getBookmarkEnd();
	int getPosition();
	int getRepeatMode();
	String[] getNowPlaying();
	boolean isMuted();
	boolean resume();
	boolean isPlaying();
	boolean isPlaylistReady();
	boolean isStarted();
	void pause();
	void toggleRepeatChapter();
	boolean playBookmark(String bookId, String chapterName, int position);
	int getDuration();
	void setMuted(boolean mute);
	void skipNext();
	void skipPrevious();
	void stop();
	void seekTo(int position);
	boolean loadPlaylist(String bookName, String chapterName, long start, long end, int startOffset, int endOffset);
	boolean addBookmark(int position, int index);
	boolean addHighlight(long startLoop, long endLoop, int index);
	void playChapterAt(int position);
	void applySystemVolume();
	boolean hasMoreThanOneEntry(String chapterName);
	int getChapterIndex();
	int getChapterId();
}
