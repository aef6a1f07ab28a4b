/*
 * Shows a list of strings in which each row is either a section header or a plain item, reusing
 * row views through a ViewHolder kept in the view's tag.
 */
package com.dorsafen.myanmar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class HighlightsDataAdapter extends ArrayAdapter {
    private String label;
    private LayoutInflater inflater;
    private Context context;
    private List list;

    public HighlightsDataAdapter(Context context, int textViewResourceId, List list) {
        super(context, textViewResourceId, list);
        // Keeps the same list reference that is passed to the superclass, so remove can change it.
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its three views are looked up once; recycled rows get them
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.highlight_item, null);
            holder.itemText = (TextView) convertView.findViewById(R.id.item_text);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.reply_layout);
            holder.headerText = (TextView) convertView.findViewById(R.id.header_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Items must be Strings; any other type fails this cast.
        String str = (String) getItem(position);
        // Items starting with "-" are shown as section headers
        if (str.startsWith("-")) {
            holder.itemLayout.setVisibility(View.GONE);
            holder.headerText.setVisibility(View.VISIBLE);
            // The leading dash is dropped, so "-Cardiology" shows as the header "Cardiology".
            str = str.substring(1);
            holder.headerText.setText(str);
        } else {
            // Both branches set both visibilities, since a recycled row may last have been shown
            // in the other mode.
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.headerText.setVisibility(View.GONE);
            holder.itemText.setText(str);
        }

        return convertView;
    }

    /**
     * Removes the object from the held list and asks attached views to redraw.
     */
    public void remove(User object) {
        list.remove(object);
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView itemText;
        LinearLayout itemLayout;
        TextView headerText;
    }

}
