/*
 * Lists the titles of R.array.activity_000_titles, each row with an icon that an ImageLoader
 * fetches by row position. A tap launches the activity named "Radio" plus (43296 + position),
 * passing the row's title. The loader lives as long as the activity, and its icons are recycled in
 * onDestroy.
 */
package com.mivorio.dev315366.app302322;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The home screen: one row per radio, with its icon; a tap opens that radio's screen.
 */
public class Activity000 extends SherlockListActivity {
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoader(new LruDrawableCache(this), this);
		final String[] titles = getResources().getStringArray(R.array.activity_000_titles);
		setListAdapter(new ArrayAdapter<String>(this, R.layout.activity_000_row, android.R.id.text1, titles) {
			@Override
			public View getView(final int position, final View convertView, final ViewGroup parent) {
				final View row = super.getView(position, convertView, parent);
				final ImageView icon = (ImageView) row.findViewById(R.id.icon);
				// The row position is both the tag on the icon view and the index the loader
				// loads, so row 3 shows image 3.
				icon.setTag(Integer.valueOf(position));
				imageLoader.load(position, new SoftImageTarget(icon, position));
				return row;
			}
		});
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		// Position 0 launches "Radio43296" and position 2 launches "Radio43298"; the title passed
		// along is the row's own text.
		ActivityLauncher.launchActivityByName(this, "Radio" + (43296 + position),
				(String) getListAdapter().getItem(position));
	}

	@Override
	protected void onDestroy() {
		// Icons are freed before super.onDestroy(), and the loader is not used after this.
		imageLoader.recycleIcons();
		super.onDestroy();
	}
}
