/*
 * Binds a list of User objects to grid rows. Each row shows name, speciality, address, subject and
 * CNIN, shows a placeholder layout when the CNIN is empty, and formats two stored timestamps as a
 * time range. Rows are recycled through a ViewHolder kept in the view's tag, so the child lookups
 * run only once for each inflated view. Removal acts on the list the adapter was built with and
 * then refreshes the attached views.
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

public class WorkshopDataAdapter extends ArrayAdapter {

    private LayoutInflater inflater;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat simpleDateFormat,timeformat;
    /**
     * This is the same list passed to the superclass, so removing from it changes what getItem and
     * getCount return.
     */
    private List list;
    private Context context;


    public WorkshopDataAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        this.list = objects;
        this.inflater = LayoutInflater.from(context);
        // Parses the stored morning and evening values in getView. The text must match
        // year-month-day and 24-hour time down to seconds, or parsing throws ParseException.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat = new SimpleDateFormat("MM-dd-yyy");
        // Formats in 12-hour time with a marker. For example, hour 14 and minute 5 become "02:05
        // PM" in an English locale.
        timeformat = new SimpleDateFormat("hh:mm aa");
    }

    private class ViewHolder{
        TextView timeText;
        TextView cninText;
        TextView userNameText;
        TextView addressText;
        TextView specialityText;
        TextView subjectText;
        LinearLayout emptyCninLayout;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.providergrid_item, null);

            holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
            holder.cninText = (TextView) convertView.findViewById(R.id.cninText);
            holder.userNameText = (TextView) convertView.findViewById(R.id.userName);
            holder.specialityText = (TextView) convertView.findViewById(R.id.specialityValue);
            holder.addressText = (TextView) convertView.findViewById(R.id.address);
            holder.subjectText = (TextView) convertView.findViewById(R.id.subjectValue);
            holder.emptyCninLayout = (LinearLayout) convertView.findViewById(R.id.emptyCninLayout);


            // Storing the holder in the tag lets the else branch recover the same child views from
            // a recycled row.
            convertView.setTag(holder);
        } else {


            holder = (ViewHolder) convertView.getTag();


        }
        // The cast assumes every element is a User. Any other element throws ClassCastException
        // here.
        User user = (User) getItem(position);

        holder.userNameText.setText(user.getUserName());
        holder.specialityText.setText(user.getSpeciality());
        holder.addressText.setText(user.getAddress());
        holder.subjectText.setText(user.getSubject());
        holder.cninText.setText(user.getCnin());
        // Show the placeholder layout instead of the CNIN text when none is set
        if("".equals(user.getCnin())){
            holder.cninText.setVisibility(View.GONE);
            holder.emptyCninLayout.setVisibility(View.VISIBLE);
        }else{
            // Each branch sets both views, because a recycled row may still hold the opposite
            // state from an earlier item.
            holder.cninText.setVisibility(View.VISIBLE);
            holder.emptyCninLayout.setVisibility(View.GONE);
        }
        try {

            // If either value fails to parse, the catch replaces any time text with the literal
            // "time". The evening value is never parsed if the morning value has already failed.
            Date mornTime = simpleDateFormat.parse(user.getMornAdd());
            Date evenTime = simpleDateFormat.parse(user.getEvenAdd());

            holder.timeText.setText(timeformat.format(mornTime));
            holder.timeText.setText(timeformat.format(mornTime)+" - "+timeformat.format(evenTime));

        } catch (ParseException e) {
            e.printStackTrace();
            holder.timeText.setText("time");
        }

        return convertView;
    }

    @Override
    public void remove(Object object) {
        // Casts and hands off to remove(User). A non-User argument throws ClassCastException.
        remove((User) object);
    }

    public void remove(User user) {

        // List.remove drops the first element equal to user. If none matches, the list is
        // unchanged but the views are still notified.
        this.list.remove(user);
        notifyDataSetChanged();
    }


}
