/*
 * Binds media-session queue items to item_track rows, reading title, subtitle and artwork URI from
 * each item's description and loading the artwork through Universal Image Loader. Subclasses can
 * tint rows by position through getRowColor.
 */
package com.branobex.edmmusic.ncs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat.QueueItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branobex.edmmusic.ncs.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Track rows: title, genre and artwork.
 */
public class TrackAdapter extends ArrayAdapter<QueueItem> {

    public TrackAdapter(Context context, List<QueueItem> items) {
        super(context, R.layout.item_track, R.id.title, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // ArrayAdapter has already filled the title view with the item's toString; the lines below
        // replace it with the description's title and subtitle.
        MediaDescriptionCompat description = getItem(position).getDescription();
        ((TextView) view.findViewById(R.id.title)).setText(description.getTitle());
        ((TextView) view.findViewById(R.id.artist)).setText(description.getSubtitle());
        // A track without an icon URI passes null instead of calling toString on null.
        ImageLoader.getInstance().displayImage(description.getIconUri() == null ? null
                : description.getIconUri().toString(), (ImageView) view.findViewById(R.id.album_art));
        // Set on every bind so a recycled row drops the colour of its old position.
        view.setBackgroundColor(getRowColor(position));
        return view;
    }

    /**
     * The row's background; rows are plain unless a subclass marks them.
     */
    protected int getRowColor(int position) {
        return Color.TRANSPARENT;
    }
}
