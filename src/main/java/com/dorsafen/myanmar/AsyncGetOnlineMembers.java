/*
 * Loads user pictures from a fixed server address on a background thread and fills the owning
 * PicsFragment's list with User objects. onPreExecute sets the running flag and shows the
 * fragment's progress dialog. doInBackground sends a POST and reads the body, decoded as
 * ISO-8859-1, into one string. onPostExecute dismisses the dialog and parses the JSON
 * "server_response" array, reading "id" and "pic" from each entry. It then refreshes the
 * fragment's adapter, or shows the fragment's alert when the response is null or cannot be parsed.
 */
package com.dorsafen.myanmar;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AsyncGetOnlineMembers extends AsyncTask<String, Integer, String> {
	private PicsFragment fragment;
	/**
	 * Set true in onPreExecute and false in onCancelled; doInBackground fetches only while it is
	 * true.
	 */
	private boolean running;

	AsyncGetOnlineMembers(PicsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	protected void onCancelled(String result) {
		running = false;
		super.onCancelled();
	}

	@Override
	protected String doInBackground(String... arg0) {
		if (running) {

			try {
				URL url = new URL(
						"https://app-server.example/get_pics.php");
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setDoInput(true);

				InputStream in = connection.getInputStream();
				BufferedReader streamReader = new BufferedReader(
						new InputStreamReader(in, "iso_8859_1"));
				StringBuilder responseStrBuilder = new StringBuilder();

				// Every line passes through the fragment's currentLine field before being appended
				// with a newline; the trailing one is trimmed at return.
				while ((fragment.currentLine = streamReader.readLine()) != null) {
					publishProgress(1);
					responseStrBuilder.append(fragment.currentLine + "\n");
				}
				streamReader.close();
				in.close();
				connection.disconnect();

				return responseStrBuilder.toString().trim();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		// A null result leads onPostExecute to show the error alert.
		return null;
	}

	@Override
	protected void onPreExecute() {

		running = true;
		// The isShowing check keeps a second call from showing the dialog again.
		if (!fragment.progressDialog.isShowing())
			fragment.progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected void onPostExecute(String response) {
		if (fragment.progressDialog.isShowing())
			fragment.progressDialog.dismiss();

		if (response != null) {
			try {
				final JSONObject json = new JSONObject(response);

				final JSONArray array = json.getJSONArray("server_response");

				// With an empty array the earlier items stay in place.
				if (array.length() > 0) {

					// clears array if already populated
					fragment.items.clear();

					// populate array
					for (int i = 0; i < array.length(); i++) {
						final JSONObject object = array.getJSONObject(i);

						// fetches user ids and pictures
						User user = new User();
						
						// A missing "id" or "pic" key throws JSONException, which stops the loop
						// with the items added so far; the catch shows them and the error alert.
						user.setUserId( object.getInt("id"));
						user.setPic(object.getString("pic"));

						// adds to list
						fragment.items.add(user);
					}

					fragment.adapter.notifyDataSetChanged();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// Refreshes so that users added before the failure still appear.
				fragment.adapter.notifyDataSetChanged();
				fragment.notifyAlert("Something went wrong. please try agian");
			}

		} else

			fragment.notifyAlert("Something went wrong. please try agian");

	}

}
