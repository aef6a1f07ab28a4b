/*
 * Adapter that binds each Post in the list to a list_item_discussion row. It keeps the row's five
 * views in a ViewHolder stored as the view's tag, so recycled rows skip the lookups.
 */
package com.dorsafen.myanmar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

/**
 * List adapter showing each discussion's title, author, author picture, date and comment count.
 */
public class DiscussionDataAdapter extends ArrayAdapter {

    private LayoutInflater inflater;

    public DiscussionDataAdapter(Context context, int resource, List discussions) {
        super(context, resource, discussions);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and searched; a recycled row already holds its ViewHolder.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so layout parameters on the XML root are not applied.
            convertView = inflater.inflate(R.layout.list_item_discussion, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.discussion_row_title);
            holder.authorNameView = (TextView) convertView.findViewById(R.id.discussion_row_by_name);
            holder.authorPicView = (ImageView) convertView.findViewById(R.id.discussion_row_by_pic);
            holder.dateView = (TextView) convertView.findViewById(R.id.discussion_row_date);
            holder.commentCountView = (TextView) convertView.findViewById(R.id.discussion_row_comments);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every item must be a Post; any other object fails this cast.
        Post discussion = (Post) getItem(position);
        holder.titleView.setText(discussion.getPostTitle());
        holder.authorNameView.setText(discussion.getPostByName());
        holder.dateView.setText(discussion.getPostDate());
        holder.commentCountView.setText(discussion.getPostCommentCount());
        // The author picture falls back to default_pic while loading or when the URL cannot be
        // loaded.
        UrlImageViewHelper.setUrlDrawable(holder.authorPicView, discussion.getPostByPic(), R.drawable.default_pic);
        return convertView;
    }

    private class ViewHolder {
        TextView titleView;
        TextView authorNameView;
        ImageView authorPicView;
        TextView dateView;
        TextView commentCountView;
    }
}
