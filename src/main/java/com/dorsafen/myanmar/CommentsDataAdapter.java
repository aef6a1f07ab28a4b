/*
 * Adapter for a discussion's comments that reuses row views through a ViewHolder kept in each
 * view's tag. A file comment shows the last part of its URL. Its click listener hands the full URL
 * to DiscussionFragment.downloadfile with this adapter's context.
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
 * List adapter showing each comment's author, picture, date and text. A file comment (type 1)
 * shows its file name, and a tap offers to download it.
 */
public class CommentsDataAdapter extends ArrayAdapter {

    private Context context;
    private LayoutInflater inflater;

    public CommentsDataAdapter(Context context, int resource, List comments) {
        super(context, resource, comments);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views looked up once; recycled rows take them from the
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.comment_list_item, null);
            holder.authorNameView = (TextView) convertView.findViewById(R.id.comment_by_name);
            holder.authorPicView = (ImageView) convertView.findViewById(R.id.comment_by_pic);
            holder.dateView = (TextView) convertView.findViewById(R.id.comment_date);
            holder.contentView = (TextView) convertView.findViewById(R.id.comment_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Comment comment = (Comment) getItem(position);
        holder.authorNameView.setText(comment.getCommentByName());
        holder.dateView.setText(comment.getCommentDate());
        // default_pic is shown while the picture loads or if it cannot be fetched.
        UrlImageViewHelper.setUrlDrawable(holder.authorPicView, comment.getCommentByPic(), R.drawable.default_pic);
        if (comment.getCommentType() == 1) {
            // The content of a file comment is the file's URL.
            String url = comment.getCommentContent();
            holder.contentView.setText(url.substring(url.lastIndexOf("/") + 1));
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A bare DiscussionFragment instance is used only to call downloadfile with
                    // the adapter's context.
                    new DiscussionFragment().downloadfile(comment.getCommentContent(), context);
                }
            });
        } else {
            holder.contentView.setText(comment.getCommentContent());
            // Clears a listener that a recycled file row may still carry, so text comments do
            // nothing when tapped.
            holder.contentView.setOnClickListener(null);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView authorNameView;
        ImageView authorPicView;
        TextView dateView;
        TextView contentView;
    }
}
