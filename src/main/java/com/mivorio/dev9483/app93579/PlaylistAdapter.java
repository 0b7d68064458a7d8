/*
 * Adapts a Playlist to a list view. Each row is inflated once from rowLayout, its child views are
 * cached in an ItemViewHolder tag, and the row is refilled from the track at its position.
 * setPlaylist swaps the data and redraws.
 */
package com.mivorio.dev9483.app93579;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of a playlist: title (android:id/text1), description (android:id/text2) and an icon
 * (android:id/icon) that shows play or pause on the current track while the player is on it.
 */
public class PlaylistAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int rowLayout;
	private Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	@Override
	public int getCount() {
		// A null playlist shows as an empty list, so getItem and getView are not reached for it.
		return playlist == null ? 0 : playlist.size();
	}

	@Override
	public Object getItem(int position) {
		return playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(rowLayout, parent, false);
			holder = new ItemViewHolder();
			holder.titleView = (TextView) convertView.findViewById(android.R.id.text1);
			holder.subtitleView = (TextView) convertView.findViewById(android.R.id.text2);
			holder.iconView = (ImageView) convertView.findViewById(android.R.id.icon);
			// The holder in the tag spares findViewById on recycled rows; a recycled view must
			// come from the same rowLayout.
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		AudioItem item = playlist.getItem(position);
		// text1 is required here, while text2 and the icon may be absent from the layout.
		holder.titleView.setText(item.getTitle());
		if (holder.subtitleView != null) {
			holder.subtitleView.setText(item.getDescription());
		}
		if (holder.iconView != null) {
			PlayerState state = playlist.getPlayerState();
			boolean current = playlist.isCurrentIndex(position)
					&& (state == PlayerState.Playing || state == PlayerState.Preparing || state == PlayerState.Paused);
			// INVISIBLE rather than GONE keeps the icon's space on every row, so titles stay
			// aligned.
			holder.iconView.setVisibility(current ? View.VISIBLE : View.INVISIBLE);
			// The image follows the state on every row, but only the current row shows it: pause
			// while Paused, play otherwise.
			holder.iconView.setImageResource(state == PlayerState.Paused
					? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		}
		return convertView;
	}
}
