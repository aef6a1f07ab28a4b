/*
 * Turns a list of News objects into rows showing title and date, reusing recycled row views
 * through a ViewHolder kept in each view's tag.
 */
package com.dorsafen.myanmar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * List adapter showing each News item's title and date in a row of list_row_news.
 */
public class NewsDataAdapter extends ArrayAdapter {

    private LayoutInflater inflater;

    public NewsDataAdapter(Context context, int resource, List items) {
        super(context, resource, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its two TextViews looked up once; a recycled row already
        // carries its holder in the tag, since every row view passes through this branch first.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_row_news, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.news_title);
            holder.dateView = (TextView) convertView.findViewById(R.id.news_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The list is raw, so every item must be a News or this cast throws ClassCastException.
        News news = (News) getItem(position);
        holder.titleView.setText(news.getNewsTitle());
        holder.dateView.setText(news.getNewsDate());
        return convertView;
    }

    private class ViewHolder {
        TextView titleView;
        TextView dateView;
    }
}
