package unnamed;

import unnamed.Bookmark;

interface MusicPlayerService2 {
	void clearQueue();
	void destroy();
	int getAudioSession();
	String getCurrentAlbum();
	String getCurrentArtist();
	int getCurrentIndex();
	String getCurrentTitle();
	Bookmark getCurrentTrack();
	String getCurrentUrl();
	long getDuration();
	long getBookmarkEnd();
	int getPlaybackState();
	int getQueueSize();
	String[] getQueue();
	boolean isBuffering();
	boolean isPaused();
	boolean isPlaying();
	boolean isRepeating();
	boolean isShuffling();
	void pause();
	void play();
	boolean addPlaylistEntry(String bookId, String mp3, int position);
	int getVolume();
	void setShuffle(boolean shuffleMode);
	void skipNext();
	void skipPrevious();
	void stop();
	void setVolume(int i);
	boolean addTrack(String bookName, String mp3, long start, long end, int pos, int startOffset);
	boolean setEqualizer(int position, int index);
	boolean setLoopRange(long startLoop, long endLoop, int index);
	void setRepeatMode(int position);
	void resume();
	boolean removeTrack(String url);
	int getBufferedPercent();
	int getRepeatMode();
}
