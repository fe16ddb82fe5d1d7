/*
 * onCreate finds the views, starts MusicPlayerService and binds to it. Once connected, the binder
 * loads the whole book and plays the chapter at the index the list passed. The play button then
 * pauses or resumes through the same binder. onDestroy unbinds and clears the static views.
 */
package com.renmebex.sampoorn_haripath.musicplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renmebex.sampoorn_haripath.R;

import unnamed.MusicPlayerService2;
import unnamed.PlaylistEntry;

/**
 * The player screen: plays the chapter picked in the list through the service. The service calls
 * setChapter and refreshUi on an instance of its own, so both work through the static views, which
 * are set only while the screen is open.
 */
public class MusicPlayerActivity extends Activity implements ServiceConnection, View.OnClickListener {

	public static ImageButton playButton;
	static TextView chapterTitle;
	private MusicPlayerService2 player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		playButton = findViewById(R.id.play_button);
		chapterTitle = findViewById(R.id.chapter_title);
		playButton.setOnClickListener(this);
		Intent service = new Intent(this, MusicPlayerService.class);
		// Starting before binding keeps the service running after this screen unbinds; binding
		// yields the binder handed to onServiceConnected.
		startService(service);
		bindService(service, this, BIND_AUTO_CREATE);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		player = MusicPlayerService2.Stub.asInterface(binder);
		try {
			// Zero bookmark start, end and offsets ask for the whole book rather than a
			// one-chapter bookmark playlist, so the index extra is a place in that book.
			player.loadPlaylist(getString(R.string.paid_book_name), getIntent().getStringExtra("chapterName"), 0, 0, 0, 0);
			player.playChapterAt(getIntent().getIntExtra("index", 0));
		} catch (RemoteException e) {
			Log.d("Music Player Activity", "EXCEPTION : " + e);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		player = null;
	}

	@Override
	public void onClick(View view) {
		try {
			if (player.isPlaying()) {
				player.pause();
				// Pausing swaps to the play image here; a resume that returns true shows the pause
				// image through refreshUi, and a false one leaves the image as it is.
				playButton.setImageResource(R.drawable.btn_play_xml);
			} else if (player.resume()) {
				refreshUi();
			}
		} catch (RemoteException e) {
			Log.d("Music Player Activity", "EXCEPTION : " + e);
		}
	}

	/** Shows the title of the playlist's chapter with that number. */
	public void setChapter(int chapterNo) {
		if (chapterTitle != null) {
			// Every entry is checked without stopping, so if several share the number, the last
			// one's title is shown.
			for (PlaylistEntry entry : MusicPlayerService.playlist) {
				if (entry.chapter.getChapterNo() == chapterNo) {
					chapterTitle.setText(entry.chapter.getTitle());
				}
			}
		}
	}

	/** Shows the pause image: a chapter has started. */
	public void refreshUi() {
		if (playButton != null) {
			playButton.setImageResource(R.drawable.btn_pause_xml);
		}
	}

	@Override
	protected void onDestroy() {
		unbindService(this);
		playButton = null;
		chapterTitle = null;
		super.onDestroy();
	}
}
