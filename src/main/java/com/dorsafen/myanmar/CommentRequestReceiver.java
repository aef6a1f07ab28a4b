/*
 * Receives comment lists broadcast under the PROCESS_RESPONSE action and refreshes the fragment's
 * comment list when the broadcast holds more comments than are shown. The JSON text comes in the
 * "commentResponse" extra; its server_response array is parsed into Comment objects, swapped into
 * the fragment's list, and the adapter is notified. DiscussionFragment registers it in
 * onCreateView and unregisters it in onDestroyView, so it only delivers while that view exists.
 */
package com.dorsafen.myanmar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentRequestReceiver extends BroadcastReceiver {
    /**
     * Action string matched by the IntentFilter the fragment registers; broadcasts must use this
     * exact value to arrive here.
     */
    public static final String PROCESS_RESPONSE = "Comments_sync_response";
    /**
     * Owner of the comments list and adapter being updated.
     */
    private DiscussionFragment fragment;

    public CommentRequestReceiver(DiscussionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String commnetsResponse = intent.getStringExtra("commentResponse");
        try {
            JSONArray vJsonArray = new JSONObject(commnetsResponse).getJSONArray("server_response");
            // Updates only when the count grows: with 5 comments shown, a broadcast of 5 is
            // ignored and a broadcast of 6 rebuilds the list with all 6. Edits or removals that
            // keep or lower the count are never applied.
            if (vJsonArray.length() > 0&& vJsonArray.length() > fragment.comments.size()) {
                ArrayList<Comment> fresh = new ArrayList<>();
                for (int i = 0; i < vJsonArray.length(); i++) {
                    JSONObject vJsonObject = vJsonArray.getJSONObject(i);
                    Comment comment = new Comment();
                    // comment_id is read as an int and stored as text; comment_type and
                    // comment_by_id stay ints.
                    comment.setCommentId(Integer.toString(vJsonObject.getInt("comment_id")));
                    comment.setCommentContent(vJsonObject.getString("comment_content"));
                    comment.setCommentByName(vJsonObject.getString("comment_by_name"));
                    comment.setCommentByPic(vJsonObject.getString("comment_by_pic"));
                    comment.setCommentDate(vJsonObject.getString("comment_date"));
                    comment.setCommentBYSpecialty(vJsonObject.getString("comment_by_speciality"));
                    comment.setCommentType(vJsonObject.getInt("comment_type"));
                    comment.setCommentByID(vJsonObject.getInt("comment_by_id"));
                    fresh.add(comment);
                }
                // replaced once every comment is read, so a bad one leaves the shown list as it was
                fragment.comments.clear();
                fragment.comments.addAll(fresh);
                fragment.commentsAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing key is only logged, and the shown list stays as it was.
            e.printStackTrace();
        }
    }
}
