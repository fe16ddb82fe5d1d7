/*
 * Builds the list from LibraryStore's chapters for the paid book. A tap starts MusicPlayerActivity
 * with that chapter's name and list position as extras. The chapters array and the adapter's
 * titles are filled in one order, so a tapped position indexes both.
 */
package com.renmebex.sampoorn_haripath;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renmebex.sampoorn_haripath.musicplayer.MusicPlayerActivity;

import java.util.ArrayList;

import unnamed.Chapter;
import unnamed.LibraryStore;

/** The launcher: the book's chapters; a tap plays one in the player screen. */
public class ChapterListActivity extends ListActivity {

	/**
	 * Static so the tests can read the list's titles; onDestroy clears it.
	 */
	public static ArrayAdapter<String> dataAdapter;
	private Chapter[] chapters;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		chapters = new LibraryStore(this).getChapters(getString(R.string.paid_book_name));
		ArrayList<String> titles = new ArrayList<String>();
		for (Chapter chapter : chapters) {
			titles.add(chapter.getTitle());
		}
		dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles);
		setListAdapter(dataAdapter);
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// The index extra is the chapter's place in the whole book, and the player screen passes
		// it on to playChapterAt.
		startActivity(new Intent(this, MusicPlayerActivity.class)
				.putExtra("chapterName", chapters[position].getName())
				.putExtra("index", position));
	}

	@Override
	protected void onDestroy() {
		dataAdapter = null;
		super.onDestroy();
	}
}
