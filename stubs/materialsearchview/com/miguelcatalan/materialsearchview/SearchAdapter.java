/*
 * Stand-in for com.miguelcatalan:materialsearchview's SearchAdapter (see MaterialSearchView): lists the given
 * suggestion strings; a null array is an empty list.
 */
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Lists every suggestion unfiltered, whereas the library's SearchAdapter is Filterable and narrows
 * the list to entries matching the typed text.
 */
public class SearchAdapter extends BaseAdapter {

    private final Context context;
    private final String[] suggestions;

    public SearchAdapter(Context context, String[] suggestions) {
        this.context = context;
        this.suggestions = suggestions == null ? new String[0] : suggestions;
    }

    @Override
    public int getCount() {
        return suggestions.length;
    }

    @Override
    public Object getItem(int position) {
        return suggestions[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(suggestions[position]);
        return row;
    }
}
