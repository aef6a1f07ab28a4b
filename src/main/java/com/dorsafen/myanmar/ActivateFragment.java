/*
 * Shows the member list and changes one member's active flag. onCreateView binds an empty list to
 * the adapter and starts AsyncGetMembers, whose result refills that same list on the UI thread.
 * setActive posts the change in its own task. On success it swaps in a new ActivateFragment, so
 * the list is fetched again rather than patched.
 */
package com.dorsafen.myanmar;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * For admins: lists the members with ActivateDataAdapter, whose button flips one member's active
 * flag.
 */
public class ActivateFragment extends Fragment {

    /**
     * The list the adapter wraps. AsyncGetMembers clears and refills it in place, and rows change
     * on screen only after notifyDataSetChanged.
     */
    ArrayList items;
    ActivateDataAdapter adapter;
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_activate, container, false);
        // Kept for the toasts shown when the fetch finishes.
        context = getActivity();
        items = new ArrayList();
        adapter = new ActivateDataAdapter(context, R.layout.user_data_item, items);
        ((ListView) rootView.findViewById(R.id.members_list)).setAdapter(adapter);
        // Started after the adapter is bound, so the result always lands in a list already on
        // screen.
        new AsyncGetMembers().execute();
        return rootView;
    }

    /**
     * Sends member id's new active value; on success the shown list is replaced by a fresh one.
     * Works from the given context alone, so it may be called on an instance made with new.
     */
    public void setActive(final int id, final String active, final Context context) {
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return FormPost.send("http://app-backend.example/set_active.php", "id", Integer.toString(id), "active", active);
            }

            @Override
            protected void onPostExecute(String result) {
                // success returns -1 for a null or unparseable reply, so an unreachable server
                // also ends in the toast below.
                if (FormPost.success(result) == 1) {
                    ((Activity) context).getFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, new ActivateFragment())
                            .commit();
                } else {
                    Toast.makeText(context, "Something went wrong. Please try again", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    private class AsyncGetMembers extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            return FormPost.send("http://app-backend.example/get_members_list.php");
        }

        @Override
        protected void onPostExecute(String result) {
            // Null means FormPost could not reach the server, and the list is left as it was.
            if (result == null) {
                Toast.makeText(context, "Network Error. Please try again", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // Expects an object whose "server_response" array holds rows with "id", "name" and
                // "active". A row missing any key throws and ends the parse in the catch below.
                JSONArray array = new JSONObject(result).getJSONArray("server_response");
                // Cleared first so a repeated fetch replaces the rows instead of adding
                // duplicates.
                items.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    User member = new User();
                    member.setUserId(object.getInt("id"));
                    member.setUserName(object.getString("name"));
                    member.setActive(object.getInt("active"));
                    items.add(member);
                }
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
