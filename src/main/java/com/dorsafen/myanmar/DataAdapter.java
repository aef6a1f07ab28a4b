/*
 * Binds a list of Pdf items to list rows that each show one file name. A holder stored in each row
 * view's tag caches the text view, so the lookup runs once per inflated row and recycled rows
 * reuse it. Removal edits the same list that was handed to the superclass and then redraws.
 */
package com.dorsafen.myanmar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class  DataAdapter extends ArrayAdapter<Pdf> {

    private LayoutInflater inflater;
    private List<Pdf> list;
    private Context context;

    public DataAdapter (Context context, int resource, List<Pdf> items) {
        super(context, resource, items);
        this.list = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder mViewHolder ;
        // A null convertView means no recycled row is available, so inflate one and cache its text
        // view in a new holder; otherwise reuse the cached holder.
        if (convertView == null) {
            mViewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.under_listlayout, null);
            mViewHolder.fileName = (TextView) convertView.findViewById(R.id.studentname_tv);
            convertView.setTag(mViewHolder);
    
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }


        // getItem reads the list passed to super, which is the same list object kept in the list
        // field.
        Pdf data = getItem(position);

        mViewHolder.fileName.setText(data.getFileName());

        return convertView;
    }

    private class ViewHolder {

        TextView fileName;

    }

    @Override
    public void remove(Pdf object) {
        // Removes the first element equal to the object from the shared list, then notifies so
        // visible rows are rebuilt.
        list.remove(object);
        notifyDataSetChanged();
    }
}
