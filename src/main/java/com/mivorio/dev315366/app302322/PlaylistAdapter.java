/*
 * Adapts a Playlist to a list view, with one row per track. Recycled rows keep their looked-up
 * views in a holder tag. A null playlist shows no rows, and setPlaylist swaps the data and
 * redraws.
 */
package com.mivorio.dev315366.app302322;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of a playlist, each in the row layout it is given (TextViews title and artist, ImageView
 * art); the current track's row is lit.
 */
public class PlaylistAdapter extends BaseAdapter {
	private static final int CURRENT_ROW_COLOR = 0x40ffffff;

	private final Activity activity;
	private final int rowLayout;
	private Playlist playlist;

	public PlaylistAdapter(final Activity activity, final Playlist playlist, final int rowLayout) {
		this.activity = activity;
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	public void setPlaylist(final Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public Object getItem(final int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated and searched for their views; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(rowLayout, parent, false);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.artistView = (TextView) convertView.findViewById(R.id.artist);
			holder.artView = (ImageView) convertView.findViewById(R.id.art);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// playlist is non-null here because getCount returns 0 without one, so the list asks for
		// no row.
		final AudioItem item = playlist.getItem(position);
		final String title = item.getTitle();
		// An empty or null title shows the URI instead. The artist line falls back to the
		// description only when the artist is null.
		holder.titleView.setText(title != null && title.length() > 0 ? title : item.getUri());
		holder.artistView.setText(item.getArtist() != null ? item.getArtist() : item.getDescription());
		// The background is set in both cases, so a recycled row doesn't keep the highlight of the
		// row it showed before.
		convertView.setBackgroundColor(playlist.isCurrentIndex(position) ? CURRENT_ROW_COLOR : Color.TRANSPARENT);
		return convertView;
	}
}
