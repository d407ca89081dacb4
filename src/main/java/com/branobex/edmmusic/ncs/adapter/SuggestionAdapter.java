/*
 * Fills each row's android.R.id.text1 with its word through ArrayAdapter and wires the row's icon
 * view to onItemIconClicked; the row layout passed as resource must contain both views.
 */
package com.branobex.edmmusic.ncs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.branobex.edmmusic.ncs.R;

import java.util.List;

/**
 * Suggestion rows: the word, and an icon that hands the word to onItemIconClicked.
 */
public abstract class SuggestionAdapter extends ArrayAdapter<String> {

    public SuggestionAdapter(Context context, int resource, List<String> words) {
        super(context, resource, android.R.id.text1, words);
    }

    protected abstract void onItemIconClicked(String query);

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The listener is set on every bind, because a recycled row would otherwise keep the
        // listener bound to its old position.
        view.findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemIconClicked(getItem(position));
            }
        });
        return view;
    }
}
