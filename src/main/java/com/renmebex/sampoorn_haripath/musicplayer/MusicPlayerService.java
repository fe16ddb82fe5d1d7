/*
 * Runs audiobook chapter playback as an Android bound service: clients drive it through the binder
 * stub, which reads and writes the service's fields directly. A client first calls loadPlaylist to
 * build the static playlist from LibraryStore, either every chapter of a book or a single
 * bookmarked chapter, and then asks for a chapter to play. playChapter resolves the chapter's file
 * under the app's external files directory, prepares the single MediaPlayer, seeks to any bookmark
 * position and starts it; a missing file makes it recurse to a neighbouring chapter. onCompletion
 * advances according to repeatMode, and onSeekComplete re-seeks silently until the bookmark
 * position is reached. onCreate must run before playback because it attaches the listeners,
 * registers the receivers and creates the notifier.
 */
package com.renmebex.sampoorn_haripath.musicplayer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.renmebex.sampoorn_haripath.ChapterListActivity;
import com.renmebex.sampoorn_haripath.R;
import com.renmebex.sampoorn_haripath.receivers.PhoneStateReceiver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.Bookmark;
import unnamed.Chapter;
import unnamed.HeadsetPlugReceiver;
import unnamed.LibraryStore;
import unnamed.MusicPlayerService2;
import unnamed.NotificationHelper;
import unnamed.PlaylistEntry;
import unnamed.StorageChecker;
import unnamed.TimeConverter;

/**
 * onCreate attaches both listener interfaces to this service's own mediaPlayer.
 */
public class MusicPlayerService extends Service implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnSeekCompleteListener {   


	/**
	 * Static, so it is readable without the binder; destroy and both storage-failure paths reset
	 * it to 0.
	 */
	public static Integer chapterIndex = 0;
	/**
	 * Becomes true only after loadPlaylist builds a non-empty playlist; until then many binder
	 * getters return null, 0, -1 or false, and playChapter only shows a toast.
	 */
	public static boolean playlistReady = false;
	/**
	 * Holds either every chapter of a book or a single entry when a bookmark or highlight is
	 * loaded.
	 */
	public static PlaylistEntry[] playlist = null;

	/**
	 * Lets the binder stub reach the instance method through MusicPlayerService.this.
	 */
	public static float readVolume(MusicPlayerService priOctaveMusicService) {
		return priOctaveMusicService.getSystemVolume();

	}

	/**
	 * Returns the music stream's current volume index from AudioManager, widened to float rather
	 * than scaled to a fraction; any exception is printed and 0 is returned.
	 */
	public final float getSystemVolume() {   
		float currentLevel = 0.0f;   
		try {   
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);   
			currentLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);   
			Log.d("Music Player Service", "Current volume---"+currentLevel);


		} catch (Exception e) {   
			e.printStackTrace();   
		}   
		return currentLevel;   
	}   
	
	@Override
	public boolean bindService(Intent service, ServiceConnection conn,
			int flags) {
		return super.bindService(service, conn, flags);
	}

	/**
	 * Broadcast by onCompletion only after it advances a chapter in repeat mode 0.
	 */
	public Intent updateIntent = new Intent("com.renmebex.sampoorn_haripath.updateui");
	/**
	 * Set true only after playChapter starts a chapter; pause leaves it true, so a paused chapter
	 * still counts as started.
	 */
	public boolean playing = false;
	/**
	 * getDuration relies on this when no chapter is playing.
	 */
	public boolean prepared = false;
	/**
	 * Only stored and reported through the binder; nothing here changes the player volume from it.
	 */
	public boolean muted = false;
	/**
	 * Read from the "pauseAudio" extra of each start intent.
	 */
	public boolean pauseRequested = false;
	public boolean pausedByUser = false;
	/**
	 * Direction playChapter takes past missing files: true steps to earlier chapters, false to
	 * later ones.
	 */
	public boolean skippingBack = false;
	/**
	 * Allows one wrap across the playlist end during a run of missing-file skips. With repeat mode
	 * 1 and no playable file, the walk wraps once, reaches the end again, clears the flag and
	 * stops with a toast instead of recursing forever.
	 */
	public boolean skipWrapped = false;
	/**
	 * One player is reused for every chapter; playChapter resets it before each new data source.
	 */
	public MediaPlayer mediaPlayer = new MediaPlayer();
	public Chapter currentChapter;
	public Chapter[] chapters;
	public String bookId;
	/**
	 * Set only in loadPlaylist's bookmark mode and only read back through the binder.
	 */
	public int startOffset, endOffset;
	/**
	 * Milliseconds from loadPlaylist; playChapter seeks to bookmarkPosition, and a non-zero
	 * bookmarkEnd labels the notification as a highlight. Both are 0 in full-book mode.
	 */
	public long bookmarkPosition = 0, bookmarkEnd = 0;
	public Bookmark currentBookmark;
	/**
	 * Bookmarks of the current chapter, reloaded by each playChapter call and scanned by
	 * updateCurrentBookmark.
	 */
	public static ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
	/**
	 * As onCompletion uses it: 0 stops after the last chapter, 1 wraps to the first, 2 replays the
	 * current chapter.
	 */
	public int repeatMode = 0;
	public boolean storageReadable;
	public StorageChecker storageChecker = new StorageChecker();
	/**
	 * Constructed during field initialisation, before onCreate has run.
	 */
	public LibraryStore database = new LibraryStore(this);
	/**
	 * Created directly here; playChapter and onCompletion call setChapter and refreshUi on it.
	 */
	public MusicPlayerActivity activity = new MusicPlayerActivity(); 
	/**
	 * Stays null until onCreate, so stop and playChapter depend on onCreate having run.
	 */
	public NotificationHelper notifier;
	public BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver();
	public BroadcastReceiver headsetReceiver = new HeadsetPlugReceiver();
	public TimeConverter timeConverter = new TimeConverter();

	public final MusicPlayerService2.Stub binder = new MusicPlayerService2.Stub() {
		@Override
		public void cycleRepeatMode() {
			if (repeatMode == 0) { 
				repeatMode = 1;
			} else if (repeatMode == 1) { 
				repeatMode = 2;
			} else if (repeatMode == 2) { 
				repeatMode = 0;
			}

		}

		@Override
		public void destroy() {
			playlist = null;
			playing = false;
			currentChapter = null;
			bookId = null;
			chapterIndex = 0;
			playlistReady = false;
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			stopForeground(true);
			stopSelf();
		}

		@Override
		public int getStartOffset() {

			return startOffset;
		}

		@Override
		public String getTrackPath() {
			// Uses the same path that playChapter builds, so currentChapter must already be set.
			File file = getExternalFilesDir(".system data/SO/android/secured/" + bookId + "/" + currentChapter.getFileName() + ".sof");
			if (file.exists()) {
				// A directory at the track path is deleted and treated as a missing file: null is
				// returned and both playback flags are cleared.
				if (file.isDirectory()) {
					Toast.makeText(
									getApplicationContext(),
									"Track file missing. Please use 'UPDATE' option in 'DOWNLOAD' Menu to download it.",
									Toast.LENGTH_LONG).show();
					Log.d("Music Player Service", "Buggy File(Directory) Found And Cleaned: " + file.getAbsolutePath());
					file.delete();
					playing = false;
					prepared = false;
					return null;
				} else {

					return file.getAbsolutePath();
				}
			} else {
				return null;
			}

		}

		@Override
		public String getBookmarkNote() {
			// Scans for the first bookmark whose inclusive start-to-end range contains the current
			// position. If toMillis yields 60000 and 65000, a position of 62000 matches and its
			// note is returned.
			currentBookmark = null;
			if (bookmarks != null) {
				for (Bookmark b : bookmarks) {
					if (mediaPlayer.getCurrentPosition() >= timeConverter.toMillis(b.getStartTime())
							&& mediaPlayer.getCurrentPosition() <= timeConverter.toMillis(b.getEndTime())) {
						currentBookmark = b;
						return currentBookmark.getNote();
					}
				}
			}

			// Reached only when nothing matched; the placeholder has id 0, the current book and
			// chapter name and empty text fields, and it needs a loaded playlist.
			if (currentBookmark == null) {
				currentBookmark = new Bookmark(0, bookId,
						playlist[chapterIndex].chapter.getName(), "", "", "", "");

			}

			return null;
		}

		@Override
		public int getEndOffset() {
			return endOffset;
		}

		@Override
		public String getCurrentTitle() {
			try {
				if (playlistReady) {

					// Any exception, such as a cleared playlist, is logged and the method returns
					// null.
					return playlist[chapterIndex].chapter.getTitle();

				}
			} catch (Exception e) {

				Log.d("Music Player Service", "EXCEPTION : " + e);
			}
			return null;
		}

		@Override
		public Bookmark getCurrentBookmark() {
			// Refreshes currentBookmark from the current position, so the result is either the
			// matching bookmark or the placeholder.
			updateCurrentBookmark();
			return currentBookmark;

		}

		@Override
		public String getChapterName() {
			try {
				if (playlistReady) {
					return playlist[chapterIndex].chapter.getName();
				}
			} catch (Exception e) {

				Log.d("Music Player Service", "EXCEPTION : " + e);
			}
			return null;
		}

		@Override
		public long getBookmarkPosition() {
			return bookmarkPosition;

		}

		@Override
		public long getBookmarkEnd() {
			return bookmarkEnd;
		}

		@Override
		public int getPosition() {
			// Returns 0 until a chapter has started; a paused chapter still reports its real
			// position because pause leaves playing set.
			if (playing) {
				return mediaPlayer.getCurrentPosition();

			}

			return 0;

		}

		@Override
		public int getRepeatMode() {
			return repeatMode;

		}

		@Override
		public String[] getNowPlaying() {
			try {
				if (playlistReady) {
					// Result layout is index, chapter name, bookId, bookmark start, bookmark end,
					// chapter number, all as strings. For index 2 in full-book mode that gives
					// "2", name, bookId, "0", "0" and the chapter number.
					String indexStr = "" + chapterIndex;
					String chapterName = playlist[chapterIndex].chapter.getName();
					String startStr = "" + bookmarkPosition;
					String endStr = "" + bookmarkEnd;
					String chapterNo = "" + playlist[chapterIndex].chapter.getChapterNo();

					return new String[] { indexStr, chapterName, bookId, startStr, endStr,
							chapterNo };

				}
			} catch (Exception e) {
				Log.d("Music Player Service", "EXCEPTION : " + e);
			}

			return null;

		}

		@Override
		public boolean isMuted() {
			return muted;
		}

		@Override
		public boolean resume() {
			try {
				if (!mediaPlayer.isPlaying()) {
					if (playlistReady && playing) {
						int position = mediaPlayer.getCurrentPosition();
						// A position equal to the duration on the last chapter means playback ran
						// to the end, which repeat mode 0 leaves in place, so only a toast is
						// shown.
						if ((chapterIndex == (playlist.length - 1))
								&& (position == mediaPlayer.getDuration())) {
							Toast.makeText(getApplicationContext(),
									"Last Track", Toast.LENGTH_SHORT).show();
						} else {

							mediaPlayer.seekTo(position);
							mediaPlayer.start();
							pausedByUser = false;
							return true;
						}
					} else if (playlistReady) {
						playChapter(chapterIndex);
						pausedByUser = false;
						return true;
					}
					return false;
				}
			} catch (Exception e) {
				Log.d("Music Player Service",
						"1 Unexpected Error : " + e.getMessage());
			}
			return false;
		}

		@Override
		public boolean isPlaying() {
			try {
				if (mediaPlayer.isPlaying()) {
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				Log.d("Music Player Service", "EXCEPTION: " + e.getMessage());
			}
			return false;

		}

		@Override
		public boolean isPlaylistReady() {
			if (playlistReady) {
				return true;
			} else
				return false;

		}

		@Override
		public boolean isStarted() {
			return playing;
		}

		@Override
		public void pause() {
			// Leaves playing true, so getPosition, seekTo and resume still treat the chapter as
			// started.
			mediaPlayer.pause();
			pausedByUser = true;

		}

		@Override
		public void toggleRepeatChapter() {
			// Switches between modes 0 and 2; mode 1 drops to 0.
			if (repeatMode == 0) {
				repeatMode = 2;
			} else if (repeatMode == 2) {
				repeatMode = 0;

			} else if (repeatMode == 1) {
				repeatMode = 0;

			}

		}

		@Override
		public boolean playBookmark(String bookId, String chapterName, int position) {

			if (!playlistReady) {
				playChapter(0);
				if (playing)
					return true;

			} else {
				// A different book starts the first entry of the loaded playlist.
				if (!bookId.equalsIgnoreCase(MusicPlayerService.this.bookId)) {
					playChapter(0);
					if (playing) {
						Toast.makeText(
								getApplicationContext(),
								"Playing Bookmark : "
										+ playlist[chapterIndex].chapter.getName(),
								Toast.LENGTH_SHORT).show();
						return true;
					}

				} else {
					if (currentChapter != null
							&& chapterName.equals(currentChapter.getName())) {
						// Restarts the chapter, which may already seek to bookmarkPosition, then
						// seeks again to the requested position.
						playChapter(chapterIndex);
						if (!mediaPlayer.isPlaying()) {
							mediaPlayer.start();
						}
						mediaPlayer.seekTo(position);

						Toast.makeText(
								getApplicationContext(),
								"Playing Bookmark : "
										+ currentChapter.getName(),
								Toast.LENGTH_SHORT).show();
						return true;

					}
					// Plays the first entry whose name matches, and break ends the search even if
					// that chapter failed to start.
					for (int i = 0; i < playlist.length; i++) {
						if (chapterName.equals(playlist[i].chapter.getName())) {

							playChapter(i);
							if (playing) {

								Toast.makeText(
										getApplicationContext(),
										"Playing Bookmark : "
												+ playlist[i].chapter.getName(),
										Toast.LENGTH_SHORT).show();

								return true;
							}
							break;
						}
					}
				}
			}
			return false;
		}

		@Override
		public int getDuration() {
			try {
				if (playing) {
					return mediaPlayer.getDuration();
				} else if (playlistReady && prepared) {
					return mediaPlayer.getDuration();
				} else {
					return 0;
				}
			} catch (Exception e) {
				Log.d("Music Player Service",
						"*** Unexpected Error : " + e.getMessage());
				return 0;
			}
		}

		@Override
		public void setMuted(boolean mute) { 
			muted = mute;
		}

		@Override
		public void skipNext() {
			// Clearing skippingBack makes playChapter step forward past missing files.
			skippingBack = false;
			if (chapterIndex < (playlist.length - 1)) {
				playChapter(chapterIndex + 1);
				Log.d("Success", "Playing next Chapter... Index no : "
						+ chapterIndex);
			} else {
				// At the last chapter only repeat mode 1 wraps to the first.
				if (repeatMode == 1) {
					playChapter(0);
				} else {
					Toast.makeText(getApplicationContext(), "Last Track",
							Toast.LENGTH_SHORT).show();
				}

			}

		}

		@Override
		public void skipPrevious() {
			// Makes playChapter step backward past missing files.
			skippingBack = true;
			if (chapterIndex > 0) {
				playChapter(chapterIndex - 1);
				Log.d("Success", "Playing previous Chapter... Index no : "
						+ chapterIndex);
			} else {
				// At the first chapter only repeat mode 1 wraps to the last.
				if (repeatMode == 1) {
					playChapter(playlist.length - 1);
				} else {
					Toast.makeText(getApplicationContext(), "First Track",
							Toast.LENGTH_SHORT).show();
				}

			}

		}

		@Override
		public void stop() {
			// Always cancels the notification, but clears playing only if the player was actually
			// playing, so a paused chapter stays started.
			notifier.cancel();
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				playing = false;
				Log.d("Music Player Service", "Music Player Stopped");

			}

		}

		@Override
		public void seekTo(int position) {
			// Ignored until a chapter has started.
			if (playing) {
				mediaPlayer.seekTo(position);

			}

		}

		@Override
		public boolean loadPlaylist(String bookName, String chapterName, long start, long end, int startOffset, int endOffset) {
			try {
				if (start > 0 || end > 0) {
					// A bookmark or highlight loads only its own chapter
					Chapter chapter = database.getChapter(chapterName, bookName);
					if (chapter != null) {
						playlist = new PlaylistEntry[1];
						playlist[0] = new PlaylistEntry(chapter);
						Log.d("Music Player Service",
								"Got playlist:" + playlist[0].chapter.getName() + "...."
										+ playlist[playlist.length - 1].chapter.getName());
						playlistReady = true;
						MusicPlayerService.this.startOffset = startOffset;
						MusicPlayerService.this.endOffset = endOffset;

					} else {
						playlistReady = false;
					}
				} else {
					chapters = database.getChapters(bookName);
					// Zeroing these makes bookmarkPosition and bookmarkEnd 0 below, so full-book
					// playback starts at the beginning.
					start = 0;
					end = 0;
					if (chapters != null && chapters.length > 0) {
						playlist = new PlaylistEntry[chapters.length];
						for (int i = 0; i < chapters.length; i++) {
							playlist[i] = new PlaylistEntry(
									chapters[i]);
							if (chapterName.equalsIgnoreCase(chapters[i].getName()))
								chapterIndex = i;
						}
						Log.d("Music Player Service",
								"Got playlist:" + playlist[0].chapter.getName() + "...."
										+ playlist[playlist.length - 1].chapter.getName());
						playlistReady = true;
					}

					else {
						playlistReady = false;
					}

				}

			} catch (Exception e) {
				Log.d("Music Player Service", "Error : " + e.getMessage());
				playlistReady = false;
			}

			
			// These run even when loading failed, so bookId and the bookmark range always reflect
			// the latest request.
			bookId = bookName;
			bookmarkPosition = start;
			bookmarkEnd = end;
			return playlistReady;

		}

		@Override
		public boolean addBookmark(int position, int index) {
			// index is a playlist index; a bookmark at the same chapter id and position is
			// rejected with a toast.
			if (playlistReady && playing) {
				
				if (database.bookmarkExists(playlist[index].chapter.getId(), position)) {
					Toast.makeText(getApplicationContext(),
							"This bookmark already exists.", Toast.LENGTH_SHORT)
							.show();
					return false;
				} else
					return database.addBookmark(playlist[index].chapter.getId(), position,
							playlist[index].chapter.getName(), playlist[index].chapter.getBookName(),
							playlist[index].chapter.getChapterNo());
			} else
				return false;
		}

		@Override
		public boolean addHighlight(long startLoop, long endLoop, int index) {
			try {
				// Any exception, including an out-of-range index, ends in false.
				if (playlistReady && playing) {
					return database.addHighlight(
							playlist[index].chapter.getId(), 
							playlist[index].chapter.getBookName(), 
							startLoop,
							endLoop,
							playlist[index].chapter.getChapterNo()); 
				} else
					return false;
			} catch (Exception e) {
				Log.d("Music Player Service", "EXCEPTION : " + e.getMessage());
				return false;
			}
		}

		@Override
		public void playChapterAt(int position) {
			if (playlistReady) {
				playChapter(position);
			} else {
				Toast.makeText(
						getApplicationContext(),
						"Error occured while loading playlist, Please try again.",
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void applySystemVolume() {
			// Applies the same stream volume value to the left and right channels.
			mediaPlayer.setVolume(readVolume(MusicPlayerService.this),
					readVolume(MusicPlayerService.this));
		}

		@Override
		public boolean hasMoreThanOneEntry(String chapterName) {
			List list=database.getEntries(chapterName);
			// True only when the database holds more than one entry for the chapter.
			if(list !=null && list.size()>1)
			{
				return true;
			}
			return false;
		}

		@Override
		public int getChapterIndex() {
			// -1 signals that no playlist is loaded.
			if (playlistReady) {
				return chapterIndex;
			} else
				return -1;
		}

		@Override
		public int getChapterId() {
			// -1 until a chapter has started.
			if (playlistReady && playing)
				return currentChapter.getId();
			else
				return -1;
		}

	};

	/**
	 * Checks storage, stops current playback, records the index and chapter, reloads that
	 * chapter's bookmarks and resolves its file. A valid file is prepared and started; a missing
	 * one recurses to a neighbour by skippingBack, at most once around the playlist. Every
	 * exception is caught and logged, so callers can only inspect playing.
	 */
	public void playChapter(int index) {
		try {
			storageReadable = storageChecker.isReadable();
			if (storageReadable) {
				if (this.mediaPlayer.isPlaying()) {
					Log.d("Music Player Service","PLAYING");
					mediaPlayer.stop();
				}
				if (playlistReady) {
					// The activity receives the chapter number before chapterIndex changes.
					activity.setChapter(playlist[index].chapter.getChapterNo());
					chapterIndex = index;
					Log.d("Service - platAudio()", "playing chapter index : " + index);
					currentChapter = playlist[index].chapter;
					File file = getExternalFilesDir(".system data/SO/android/secured/"
									+ bookId + "/" + currentChapter.getFileName()
									+ ".sof");
					// Bookmarks are looked up under the book name from the string resource, not
					// under bookId.
					bookmarks = (database.getBookmarks(
							getResources().getString(
									R.string.paid_book_name),
							currentChapter.getName()));

					if (file.exists()) {
						// The directory is deleted and then handled exactly like the missing-file
						// case below.
						if (file.isDirectory()) {
							Log.d("Music Player Service", "Buggy File(Directory) Found And Cleaned: "+ file.getAbsolutePath());
							file.delete();
							playing = false;
							prepared = false;
							// Backward skip: step to the previous chapter, or wrap once to the
							// last in repeat mode 1.
							if (skippingBack) {
								if (chapterIndex > 0) {
									playChapter(chapterIndex - 1);
									Log.d("Success",
											"Playing previous Chapter... Index no : "
													+ chapterIndex);
								} else {
									if (repeatMode == 1 && !skipWrapped) {
										skipWrapped = true;
										playChapter(playlist.length - 1);
									} else {
										skipWrapped = false;
										Toast.makeText(
												getApplicationContext(),
												"Track file missing. Please use 'UPDATE' option in 'DOWNLOAD' Menu to download it.",
												Toast.LENGTH_LONG).show();
									}
								} 
							} else {
								if (chapterIndex < playlist.length - 1) {
									// The assignment happens before the call, so chapterIndex
									// already points at the next chapter. Chapters with missing
									// files are skipped forward one by one; at the end of the
									// playlist the skip only wraps when repeatMode is 1, and only
									// once until a chapter starts.
									playChapter(chapterIndex = chapterIndex + 1);
								} else {
									if (repeatMode == 1 && !skipWrapped) {
										skipWrapped = true;
										playChapter(0);
									} else {
										skipWrapped = false;
										Toast.makeText(
												getApplicationContext(),
												"Track file missing. Please use 'UPDATE' option in 'DOWNLOAD' Menu to download it.",
												Toast.LENGTH_LONG).show();
									}
								}
							}

						} else {
							Log.d("Music Player Service",
									"Found valid file : "
											+ file.getAbsolutePath());
							// Reset returns the player to the idle state, the only state in which
							// setDataSource is accepted, whatever state the previous chapter left
							// it in.
							mediaPlayer.reset();
							mediaPlayer.setDataSource(file.getAbsolutePath());
							Log.d("Music Player Service",
									"Success : Set data source");
							// Synchronous prepare blocks until the file is ready, so start below
							// can be called right away.
							mediaPlayer.prepare();
							activity.refreshUi();
							Log.d("Music Player Service",
									"Music Player Prepared");
							// In bookmark mode the notification is labelled as a highlight when an
							// end is set, and the seek happens before start; onSeekComplete
							// repeats it until the target is reached.
							if (bookmarkPosition > 0) {
								if (bookmarkEnd > 0) {
									notifier.show(currentChapter
											.getName()
											+ " - HighLight",bookId);

								} else {
									notifier.show(currentChapter
											.getName()
											+ " - Bookmark",bookId);
								}
								mediaPlayer.seekTo((int) bookmarkPosition);
								Log.d("Music Player Service",
										"Bokmark mode --> Starting Chapter from position : "
												+ bookmarkPosition);
							} else {
								notifier.show(currentChapter.getName(),bookId);
							}
							mediaPlayer.start();
							// A successful start ends the skip run, so a later run may wrap once
							// again.
							skippingBack = false;
							skipWrapped = false;
							Log.d("Music Player Service",
									"Music Player Started");
							playing = true;
							prepared = true;
							mediaPlayer.setVolume(getSystemVolume(), getSystemVolume());
						}

					} else {
						// Same skip rules as the directory case.
						Log.d("Music Player Service","File Not Found : "+  file.getAbsolutePath());
						playing = false;
						prepared = false;
						if (skippingBack) {
							if (chapterIndex > 0) {
								playChapter(chapterIndex - 1);
								Log.d("Success","Playing previous Chapter... Index no : "+ chapterIndex);

							} else {
								if (repeatMode == 1 && !skipWrapped) {
									skipWrapped = true;
									playChapter(playlist.length - 1);
								} else {
									skipWrapped = false;
									Toast.makeText(getApplicationContext(),"Track file missing. Please use 'UPDATE' option in 'DOWNLOAD' Menu to download it.",Toast.LENGTH_LONG).show();
								}
							}

						} else {
							if (chapterIndex < playlist.length - 1) {
								// The assignment inside the argument updates chapterIndex before
								// the recursive call.
								playChapter(chapterIndex = chapterIndex + 1);

							} else {
								if (repeatMode == 1 && !skipWrapped) {
									skipWrapped = true;
									playChapter(0);
								} else {
									skipWrapped = false;
									Toast.makeText(	getApplicationContext(), "Track file missing. Please use 'UPDATE' option in 'DOWNLOAD' Menu to download it.", Toast.LENGTH_LONG).show();
								}
							}

						}
					}

				} else {
					Toast.makeText(getApplicationContext(),
							"Playlist is not ready.", Toast.LENGTH_SHORT)
							.show();
					playing = false;
				}

			} else {
				// Unreadable storage stops playback, clears all playlist state and stops the
				// service.
				Toast.makeText(
						getApplicationContext(),
						"Cannot Read From External Storage, Stopping Audiobook Player.",
						Toast.LENGTH_SHORT).show();

				Log.d("Music Player Service",
						"Exiting Media Player : Problem with External Storage");

				if (this.mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					playing = false;
					Log.d("Music Player Service", "Music Player Stopped");

				}
				playlist = null;
				playing = false;
				currentChapter = null;
				bookId = null;
				chapterIndex = 0;
				playlistReady = false;
				stopSelf();

			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.d("Error 1", "" + e.getMessage());
		} catch (IllegalStateException e) {
			Log.d("Error 2", "" + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("Error 3", "" + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			Log.d("Error ", "" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * The first bookmark whose inclusive millisecond range contains the position wins. When none
	 * matches, a placeholder is built, which needs a loaded playlist.
	 */
	public void updateCurrentBookmark() {
		currentBookmark = null;
		if (bookmarks != null) {
			for (Bookmark b : bookmarks) {
				if (mediaPlayer.getCurrentPosition() >= timeConverter.toMillis(b.getStartTime())
						&& mediaPlayer.getCurrentPosition() <= timeConverter
								.toMillis(b.getEndTime())) {
					currentBookmark = b;
					break;
				}

			}

			}
		if (currentBookmark == null) {

			currentBookmark = new Bookmark(0, bookId,
					playlist[chapterIndex].chapter.getName(),
					"", "", "", "");

		}

	}

	@Override
	public IBinder onBind(Intent arg0) {

		return binder;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d("Music Player Service", "TRACK COMPLETED");
		storageReadable = storageChecker.isReadable();
		if (storageReadable) {
			if (repeatMode == 0) {

				if (chapterIndex < playlist.length - 1) {
					playChapter(chapterIndex + 1);
					activity.refreshUi();
					sendBroadcast(updateIntent);
					Log.d("Music Player Service",
							"Playing next chapter... Index no : " + chapterIndex);
				}
			} else if (repeatMode == 1) {
				if (chapterIndex < playlist.length - 1)
					chapterIndex++;
				else
					chapterIndex = 0;
				playChapter(chapterIndex);
				activity.refreshUi();
				// The chapter list adapter is refreshed only if that screen has set it.
				if (ChapterListActivity.dataAdapter != null) {
					ChapterListActivity.dataAdapter.notifyDataSetChanged();
				}

			} else {
				playChapter(chapterIndex);
				activity.refreshUi();
				if (ChapterListActivity.dataAdapter != null) {
					ChapterListActivity.dataAdapter.notifyDataSetChanged();
				}
			}

		} else {
			Toast.makeText(
					getApplicationContext(),
					"Cannot Read From External Storage, Stopping Audiobook Player.",
					Toast.LENGTH_SHORT).show();

			Log.d("Music Player Service",
					"Exiting Media Player : Problem with External Storage");

			if (mp.isPlaying()) {
				mp.stop();
				playing = false;
				Log.d("Music Player Service", "Music Player Stopped");

			}
			playlist = null;
			playing = false;
			currentChapter = null;
			bookId = null;
			chapterIndex = 0;
			playlistReady = false;
			stopSelf();

		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Attaches the listeners before any chapter can be prepared.
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		registerReceiver(headsetReceiver, new IntentFilter(
				Intent.ACTION_HEADSET_PLUG)); 

		// The same receiver is registered for two actions; onDestroy's single unregisterReceiver
		// call removes both filters.
		registerReceiver(phoneStateReceiver, new IntentFilter(
				Intent.ACTION_NEW_OUTGOING_CALL));
		registerReceiver(phoneStateReceiver, new IntentFilter(
				TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		// Created last, and required by stop, playChapter and onStartCommand.
		notifier = new NotificationHelper(this);

	}

	@Override
	public void onDestroy() {
		stopForeground(true);
		mediaPlayer.release();

		unregisterReceiver(headsetReceiver);
		unregisterReceiver(phoneStateReceiver);
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Log.d("Music Player Service", "Trying to Seek at-->" +  this.bookmarkPosition
		        + "  Current position-->" + mp.getCurrentPosition());
		    // Seek again silently until the bookmark position is reached
		    if (this.bookmarkPosition - 200 > mp.getCurrentPosition()) 
		      {
		    mp.setVolume(0,0);
		        mp.seekTo((int) this.bookmarkPosition);
		        Log.d("Music Player Service", "Seeked. current pos : "+ mp.getCurrentPosition());
		      } else
		      {
		    mp.setVolume(getSystemVolume(), getSystemVolume());
		      }
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try { 
			pauseRequested=intent.getBooleanExtra("pauseAudio", false);
			String calledFrom = intent.getStringExtra("calledFrom");
			if (("PhoneStateReceiver").equalsIgnoreCase(calledFrom)
					|| ("HeadPhoneIntentReceive").equalsIgnoreCase(calledFrom)) {
				if (playlistReady && playing){
					if (pauseRequested) {
						mediaPlayer.pause();
						if (("HeadPhoneIntentReceive").equalsIgnoreCase(calledFrom)
								|| ("PhoneStateReceiver").equalsIgnoreCase(calledFrom))
							MusicPlayerActivity.playButton.setImageResource(R.drawable.btn_play_xml);
						if (pausedByUser == false)
							pausedByUser = false;
					} else {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
							if (pausedByUser == false)
								pausedByUser = false;
						} else {
							
							if (pausedByUser == true){ }
						}
					}
				}
			}
			else{
					// Any other start promotes the service to the foreground. The notification id
					// must be non-zero; the chapter notifications reuse it.
					startForeground(NotificationHelper.ID, notifier.create(getResources().getString(R.string.app_label)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

}
