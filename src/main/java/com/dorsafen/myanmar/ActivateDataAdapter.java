/*
 * Lists users, each row showing a name and a button labelled from the user's active flag, and
 * hands button clicks to ActivateToggleListener along with the row position. getView reuses
 * recycled rows through a ViewHolder stored in the view's tag. users is the list passed to the
 * superclass, so remove edits it directly and then refreshes the list.
 */
package com.dorsafen.myanmar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class ActivateDataAdapter extends ArrayAdapter {
    Context context;
    List<User> users;
    private LayoutInflater inflater;

    /**
     * Caches a row's child views so a recycled row does not repeat findViewById.
     */
    private class ViewHolder {
        TextView nameView;
        Button toggleButton;

        private ViewHolder() {
        }
    }

    public ActivateDataAdapter(Context context, int layoutReourceId, List<User> users) {
        super(context, layoutReourceId, users);
        this.context = context;
        this.users = users;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.user_data_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.textUserName);
            holder.toggleButton = (Button) convertView.findViewById(R.id.toggleActivate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        User parseUser = (User) getItem(position);
        holder.nameView.setText(parseUser.getUserName());
        // Only an active value of 1 shows Deactivate; 0 or any other value shows Activate.
        if (parseUser.getActive() == 1) {
            holder.toggleButton.setText("Deactivate");
        } else {
            holder.toggleButton.setText("Activate");
        }
        // A fresh listener is set on every bind, so a recycled button carries the position of the
        // row it now shows.
        holder.toggleButton.setOnClickListener(new ActivateToggleListener(this, position));
        return convertView;
    }

    /**
     * Removes by equality from the shared list, then notifyDataSetChanged redraws the visible
     * rows.
     */
    public void remove(User item) {
        this.users.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public void remove(Object object) {
        remove((User) object);
    }
}
