/*
 * Lists agenda sessions and lets the user add one to their own agenda. onCreateView binds an empty
 * list to the adapter and starts AsyncGetAgenda, which replaces the list's contents with the
 * server's sessions. addAgenda reads the signed-in user's id, posts the session id and user id in
 * a separate task, and reports the outcome in a toast.
 */
package com.dorsafen.myanmar;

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
 * Lists the agenda sessions; AgendaDataAdapter's rows add the tapped one to the user's agenda.
 */
public class AgendaFragment extends Fragment {

    /**
     * Shared with the adapter; it is refilled in place, never replaced.
     */
    ArrayList items;
    AgendaDataAdapter adapter;
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_agenda, container, false);
        context = getActivity();
        items = new ArrayList();
        adapter = new AgendaDataAdapter(context, R.layout.list_item_layout, items);
        ((ListView) rootView.findViewById(R.id.agenda_list)).setAdapter(adapter);
        new AsyncGetAgenda().execute();
        return rootView;
    }

    /**
     * Adds session id to the signed-in user's agenda. Works from the given context alone, so it
     * may be called on an instance made with new.
     */
    public void addAgenda(final int id, final Context context) {
        // The user id is read here, on the calling thread, before the task starts, and is captured
        // as a final string for doInBackground.
        final String userId = Integer.toString(new SplashActivity().getLoggedInUser(context).getUserId());
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return FormPost.send("http://app-backend.example/add_agenda.php", "id", Integer.toString(id), "user_id", userId);
            }

            @Override
            protected void onPostExecute(String result) {
                // success yields -1 for a null or non-JSON reply, so a network failure shows the
                // error toast.
                if (FormPost.success(result) == 1)
                    Toast.makeText(context, "Added to your agenda", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(context, "Something went wrong. Please try again", Toast.LENGTH_LONG).show();
            }
        }.execute();
    }

    private class AsyncGetAgenda extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            return FormPost.send("http://app-backend.example/get_agenda_list.php");
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result means the server could not be reached, and the existing rows stay.
            if (result == null) {
                Toast.makeText(context, "Network Error. Please try again", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONArray array = new JSONObject(result).getJSONArray("server_response");
                // Clearing before the loop keeps a refetch from doubling the rows.
                items.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // Each session is carried in a User object: the server's specialty, city and
                    // cnic keys land in speciality, address and cnin.
                    User session = new User();
                    session.setUserId(object.getInt("id"));
                    session.setUserName(object.getString("name"));
                    session.setSpeciality(object.getString("specialty"));
                    session.setAddress(object.getString("city"));
                    session.setMornAdd(object.getString("morn_add"));
                    session.setEvenAdd(object.getString("even_add"));
                    session.setCnin(object.getString("cnic"));
                    items.add(session);
                }
                // Runs only if every row parsed; a JSONException skips it.
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
