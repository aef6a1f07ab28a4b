/*
 * Lists users as agenda rows showing name, speciality, address and a time span parsed from their
 * stored date-time strings. Each row's click is passed to AgendaItemClickListener with its
 * position. getView recycles row views through a ViewHolder kept in the view's tag, parsing with
 * simpleDateFormat and then formatting with timeformat. remove edits the shared items list and
 * refreshes the list.
 */
package com.dorsafen.myanmar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AgendaDataAdapter extends ArrayAdapter {
    private SimpleDateFormat dateFormat;
    Context context;
    List<User> items;
    private LayoutInflater inflater;
    private SimpleDateFormat simpleDateFormat;
    private SimpleDateFormat timeformat;

    private class ViewHolder {
        TextView addressView;
        TextView morningTimeView;
        TextView nameView;
        TextView specialityView;
        TextView timeRangeView;
        LinearLayout itemLayout;

        private ViewHolder() {
        }
    }

    public AgendaDataAdapter(Context _context, int layoutResourceId, List<User> _items) {
        super(_context, layoutResourceId, _items);
        this.context = _context;
        this.items = _items;
        this.inflater = LayoutInflater.from(this.context);
        // Input pattern for getMornAdd and getEvenAdd; the strings must match it in full, with
        // hours from 0 to 23.
        this.simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.dateFormat = new SimpleDateFormat("MM-dd-yyy");
        // Output pattern on a 12-hour clock with an AM/PM marker, so a stored time of 14:05:00 is
        // shown as 02:05 PM.
        this.timeformat = new SimpleDateFormat("hh:mm aa");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.list_item_layout, null);
            holder.morningTimeView = (TextView) convertView.findViewById(R.id.morningTime);
            holder.timeRangeView = (TextView) convertView.findViewById(R.id.timeRange);
            holder.addressView = (TextView) convertView.findViewById(R.id.address);
            holder.nameView = (TextView) convertView.findViewById(R.id.userName);
            holder.specialityView = (TextView) convertView.findViewById(R.id.speciality);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        User item = (User) getItem(position);
        // Rows whose getCnin is "2" are hidden but still take a list position; with the literal on
        // the left, a null getCnin does not throw.
        if ("2".equals(item.getCnin())) {
            holder.itemLayout.setVisibility(View.GONE);
        } else {
            holder.itemLayout.setVisibility(View.VISIBLE);
        }
        holder.nameView.setText(item.getUserName());
        holder.specialityView.setText(item.getSpeciality());
        holder.addressView.setText(item.getAddress());
        // Both strings are parsed before either view is set. If either one fails to parse, the
        // range shows the placeholder text and morningTimeView keeps its previous content.
        try {
            Date parseDateFrom = this.simpleDateFormat.parse(item.getMornAdd());
            Date parseDateTo = this.simpleDateFormat.parse(item.getEvenAdd());
            holder.morningTimeView.setText(this.timeformat.format(parseDateFrom));
            // The range joins the start and end times with a dash, for example 09:00 AM - 05:30
            // PM.
            holder.timeRangeView.setText(this.timeformat.format(parseDateFrom) + " - " + this.timeformat.format(parseDateTo));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.timeRangeView.setText("time");
        }
        // The listener is attached to itemLayout rather than the whole row, and is rebuilt on each
        // bind so it carries the current position.
        holder.itemLayout.setOnClickListener(new AgendaItemClickListener(this, position));
        return convertView;
    }

    /**
     * Removes by equality from items and redraws; the Object overload below casts and delegates
     * here.
     */
    public void remove(User item) {
        this.items.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public void remove(Object object) {
        remove((User) object);
    }
}
