/*
 * Loads a list of PDF entries from a fixed server address on a background thread and fills the
 * owning PrepareListFragment's list with them. onPreExecute sets the running flag and shows the
 * fragment's progress layout. doInBackground sends a POST and reads the body into one string.
 * onPostExecute hides the progress layout, turns the JSON "server_response" array into Pdf objects
 * in the fragment's items and refreshes its adapter. A null response or bad JSON ends in the
 * fragment's alert.
 */
package com.dorsafen.myanmar;

import android.os.AsyncTask;
import android.view.View;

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

class AsyncGetListMembers extends AsyncTask<String, Integer, String> {
	private PrepareListFragment fragment;
	/**
	 * Set true in onPreExecute and false in onCancelled; doInBackground does network work only
	 * while it is true.
	 */
	private boolean running;

	AsyncGetListMembers(PrepareListFragment fragment) {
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
		// When the flag is false no request is made and the method falls through to return null.
		if (running) {

			try {
				URL url = new URL(
						"https://app-server.example/get_prepare_list.php");
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setDoInput(true);

				InputStream in = connection.getInputStream();
				BufferedReader streamReader = new BufferedReader(
						new InputStreamReader(in, "UTF-8"));
				StringBuilder responseStrBuilder = new StringBuilder();

				// Each line is stored in the fragment's shared currentLine field before it is
				// appended with a newline; publishProgress has no visible effect because
				// onProgressUpdate is empty.
				while ((fragment.currentLine = streamReader.readLine()) != null) {
					publishProgress(1);
					responseStrBuilder.append(fragment.currentLine + "\n");
				}
				streamReader.close();
				in.close();
				connection.disconnect();

				// trim drops the newline added after the last line, along with any leading or
				// trailing whitespace in the body.
				return responseStrBuilder.toString().trim();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		// Reached after a network error or when not running; a null result makes onPostExecute
		// show the error alert.
		return null;
	}

	@Override
	protected void onPreExecute() {

		running = true;

		fragment.progressLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	
	@Override
	protected void onPostExecute(String response) {
		// Hidden first so the progress layout disappears on success and on every error path.
		fragment.progressLayout.setVisibility(View.INVISIBLE);

		if (response != null) {
			try {
				// json array of pdfs
				final JSONObject json = new JSONObject(response);

				final JSONArray array = json.getJSONArray("server_response");

				// An empty array leaves the previous items and the adapter untouched.
				if (array.length() > 0) {

					// clears array if already populated
					fragment.items.clear();

					// populate array
					for (int i = 0; i < array.length(); i++) {
						final JSONObject object = array.getJSONObject(i);

						// fetches pdf names and urls
						Pdf items = new Pdf();
						// A missing "name" or "url" key throws JSONException, which stops filling
						// after the items added so far; the catch shows them and the error alert.
						items.setFileName(object.getString("name"));
						items.setFileURL(object.getString("url"));

						// adds to list
						fragment.items.add(items);
					}

					fragment.adapter.notifyDataSetChanged();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// Refreshes so that items added before the failing entry are still shown.
				fragment.adapter.notifyDataSetChanged();
				fragment.notifyAlert("Something went wrong. please try agian");
			}

		} else

			fragment.notifyAlert("Something went wrong. please try agian");

	}

}
