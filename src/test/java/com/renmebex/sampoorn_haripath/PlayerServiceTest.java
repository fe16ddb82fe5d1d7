package com.renmebex.sampoorn_haripath;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;

import com.renmebex.sampoorn_haripath.musicplayer.MusicPlayerService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import unnamed.TimeConverter;

/** Jobs 4 to 14 and 18, through the service's own binder. */
public class PlayerServiceTest extends Host {

	private static final String MISSING = "Track file missing. Please use 'UPDATE' option in 'DOWNLOAD' Menu to download it.";

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void wholeBookLoadPicksTheNamedChapter() throws Exception {
		assertEquals(-1, player.getBufferedPercent());
		assertTrue(player.addTrack(book, "chapter03", 0, 0, 0, 0));
		assertEquals(3, MusicPlayerService.playlist.length);
		assertEquals(2, player.getBufferedPercent());
		assertFalse(player.addTrack("No such book", "Chapter01", 0, 0, 0, 0));
	}

	@Test
	public void skipsChaptersAndWrapsInRepeatModeOne() throws Exception {
		play("Chapter01", 0);
		player.skipPrevious();
		assertEquals("First Track", toast());
		player.skipNext();
		player.skipNext();
		assertEquals("Chapter03", player.getCurrentUrl());
		player.skipNext();
		assertEquals("Last Track", toast());
		player.clearQueue();
		player.skipNext();
		assertEquals("Chapter01", player.getCurrentUrl());
		player.skipPrevious();
		assertEquals("Chapter03", player.getCurrentUrl());
		assertTrue(player.isPlaying());
	}

	@Test
	public void repeatModeCyclesAndToggles() throws Exception {
		int[] cycle = { 1, 2, 0 };
		for (int mode : cycle) {
			player.clearQueue();
			assertEquals(mode, player.getQueueSize());
		}
		player.play();
		assertEquals(2, player.getQueueSize());
		player.play();
		assertEquals(0, player.getQueueSize());
		player.clearQueue();
		player.play();
		assertEquals(0, player.getQueueSize());
	}

	@Test
	public void trackEndGoesOnWrapsOrRepeatsByRepeatMode() throws Exception {
		play("Chapter02", 1);
		finishTrack();
		assertEquals("Chapter03", player.getCurrentUrl());
		finishTrack();
		assertFalse(player.isPlaying());
		player.setRepeatMode(2);
		player.clearQueue();
		finishTrack();
		assertEquals("Chapter01", player.getCurrentUrl());
		player.clearQueue();
		finishTrack();
		assertEquals("Chapter01", player.getCurrentUrl());
		assertTrue(player.isPlaying());
	}

	private void finishTrack() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
	}

	/** The caller's seek; the host's player completes it on the main looper. */
	private void seek(int millis) throws Exception {
		player.setVolume(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void missingTrackFilesAreSkippedBothWays() throws Exception {
		track("chapter02").delete();
		play("Chapter01", 0);
		player.skipNext();
		assertEquals("Chapter03", player.getCurrentUrl());
		player.skipPrevious();
		assertEquals("Chapter01", player.getCurrentUrl());
		assertTrue(player.isPlaying());
		track("chapter03").delete();
		player.skipNext();
		assertEquals(MISSING, toast());
		assertFalse(player.isPlaying());
		track("chapter01").delete();
		player.clearQueue();
		player.skipNext();
		player.skipPrevious();
		assertEquals(MISSING, toast());
		assertFalse(player.isPlaying());
	}

	@Test
	public void seeksAndReseeksToABookmarkStart() throws Exception {
		play("Chapter01", 0);
		seek(20000);
		assertEquals(20000, player.getPlaybackState());
		assertTrue(player.addTrack(book, "Chapter02", 30000, 0, 0, 0));
		player.setRepeatMode(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30000, player.getPlaybackState());
		ShadowMediaPlayer decoder = shadowOf(service.mediaPlayer);
		decoder.setCurrentPosition(1000);
		decoder.invokeSeekCompleteListener();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30000, player.getPlaybackState());
	}

	@Test
	public void bookmarkPlaylistHoldsOneChapterWithItsRange() throws Exception {
		assertTrue(player.addTrack(book, "Chapter02", 5000, 9000, 4, 7));
		assertEquals(1, MusicPlayerService.playlist.length);
		assertArrayEquals(new String[] { "0", "Chapter02", book, "5000", "9000", "2" }, player.getQueue());
		assertEquals(5000, player.getDuration());
		assertEquals(9000, player.getBookmarkEnd());
		assertEquals(4, player.getAudioSession());
		assertEquals(7, player.getCurrentIndex());
		assertFalse(player.addTrack(book, "No such chapter", 5000, 0, 0, 0));
	}

	@Test
	public void addsABookmarkOnceAndAHighlight() throws Exception {
		assertFalse(player.setEqualizer(1000, 0));
		play("Chapter01", 0);
		assertTrue(player.setEqualizer(65000, 0));
		assertFalse(player.setEqualizer(65000, 0));
		assertEquals("This bookmark already exists.", toast());
		assertTrue(player.setLoopRange(10000, 20000, 0));
		assertEquals(2, service.database.getBookmarks(book, "Chapter01").size());
		assertTrue(player.removeTrack("Chapter01"));
		assertFalse(player.removeTrack("Chapter02"));
	}

	@Test
	public void findsTheHighlightAtThePosition() throws Exception {
		play("Chapter01", 0);
		assertTrue(player.setLoopRange(10000, 20000, 0));
		player.setRepeatMode(0);
		seek(15000);
		assertEquals("0:00:10", player.getCurrentTrack().getStartTime());
		assertEquals("", player.getCurrentArtist());
		seek(25000);
		assertEquals("", player.getCurrentTrack().getStartTime());
		assertNull(player.getCurrentArtist());
	}

	@Test
	public void playsABookmarkEntryInItsChapter() throws Exception {
		play("Chapter01", 0);
		player.skipNext();
		assertTrue(player.addPlaylistEntry(book, "Chapter02", 30000));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Chapter02", player.getCurrentUrl());
		assertEquals(30000, player.getPlaybackState());
		assertEquals("Playing Bookmark : Chapter02", toast());
		assertTrue(player.addPlaylistEntry(book, "Chapter03", 0));
		assertEquals("Chapter03", player.getCurrentUrl());
	}

	@Test
	public void reportsItsStateToACaller() throws Exception {
		assertNull(player.getCurrentTitle());
		assertNull(player.getQueue());
		assertEquals(-1, player.getRepeatMode());
		assertEquals(0, player.getVolume());
		assertFalse(player.isRepeating());
		play("Chapter02", 1);
		assertEquals("Chapter 2", player.getCurrentTitle());
		assertArrayEquals(new String[] { "1", "Chapter02", book, "0", "0", "2" }, player.getQueue());
		assertEquals(DURATION, player.getVolume());
		assertEquals(1, player.getBufferedPercent());
		assertEquals(MusicPlayerService.playlist[1].chapter.getId(), player.getRepeatMode());
		assertTrue(player.isRepeating());
		assertTrue(player.isShuffling());
		assertEquals(track("chapter02").getAbsolutePath(), player.getCurrentAlbum());
		player.setShuffle(true);
		assertTrue(player.isBuffering());
	}

	@Test
	public void resumeSetsThePlayerToTheSystemVolume() throws Exception {
		play("Chapter01", 0);
		service.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		player.resume();
		assertEquals(5f, shadowOf(service.mediaPlayer).getLeftVolume(), 0);
	}

	@Test
	public void unreadableStorageStopsThePlayer() throws Exception {
		play("Chapter01", 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		player.skipNext();
		assertEquals("Cannot Read From External Storage, Stopping Audiobook Player.", toast());
		assertFalse(player.isPlaying());
		assertNull(MusicPlayerService.playlist);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void convertsTimeTextToMillis() throws Exception {
		assertEquals(3_725_000, TimeConverter.toMillis("1:02:05"));
		assertEquals(65_000, TimeConverter.toMillis("01:05"));
		assertEquals(0, TimeConverter.toMillis(""));
	}
}
