/*
 * Lists textbooks fetched from a server and opens the chosen one in TextBooksFragment.
 * onCreateView sets up an empty list and adapter, then starts an AsyncTask that sends a POST from
 * a worker thread. The task parses the JSON reply on the main thread into Pdf objects and
 * refreshes the adapter. Tapping a row replaces the content frame with a TextBooksFragment that
 * carries that row's URL, and the change is added to the back stack so Back returns to the list.
 */
package com.dorsafen.myanmar;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextBooksListFragment extends Fragment {

    private Context mContext;
    private ListView mListView;

    DataAdapter adapter;
    ArrayList pdfs;
    String currentLine = "";

    /**
     * Shows a modal message with an OK button that only closes it. It needs mContext set and must
     * run on the main thread, as the calls from onPostExecute do.
     */
    final void notifyAlert(String message) {
        android.support.v7.app.AlertDialog.Builder builder
                = new android.support.v7.app.AlertDialog.Builder(mContext);

        builder.setMessage(message);

        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    /**
     * Keeps a reference to the fragment and writes to its loadingLayout, pdfs and adapter, which
     * onCreateView creates before execute is called.
     */
    private class AsyncGetListMembers extends AsyncTask {

        private boolean running;
        private TextBooksListFragment fragment;

        public AsyncGetListMembers(TextBooksListFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Reads the whole response line by line, joins the lines with "\n" and trims the result.
         * It returns null when running is false or on any URL or I/O exception, and onPostExecute
         * then shows the error alert.
         */
        private String loadTextbookList() {

            if (running) {
                try {
                    URL url = new URL("https://api.example/get_textbook_list.php");
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);

                    // getInputStream sends the request and throws IOException for an HTTP error
                    // status, which ends in the null return.
                    InputStream inputStream = urlConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

                    StringBuilder sb = new StringBuilder();

                    // Each line passes through the fragment's currentLine field before being
                    // appended, and publishProgress is called once per line.
                    while ((fragment.currentLine = bufferedReader.readLine()) != null) {

                        publishProgress(1);
                        sb.append(fragment.currentLine + "\n");
                    }

                    bufferedReader.close();
                    inputStream.close();
                    urlConnection.disconnect();

                    return sb.toString().trim();

                } catch (MalformedURLException e) {

                    e.printStackTrace();

                } catch (IOException e) {

                    e.printStackTrace();

                }
            }

            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadTextbookList();
        }

        @Override
        protected void onPreExecute() {
            // running is set to true before doInBackground runs, and loadTextbookList fetches only
            // while it is true.
            running = true;
            fragment.loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Object jsonString) {

            fragment.loadingLayout.setVisibility(View.INVISIBLE);

            // The reply is expected to be an object with a "server_response" array whose items
            // have "name" and "url" strings. For example,
            // {"server_response":[{"name":"A","url":"u"}]} gives one Pdf. A missing key or
            // malformed text throws JSONException and shows the alert.
            if (jsonString != null) {

                try {

                    JSONObject obj = new JSONObject((String) jsonString);
                    JSONArray pdfArray = obj.getJSONArray("server_response");

                    // An empty array leaves the current list unchanged and shows no alert.
                    // Otherwise the list is cleared first, so a reload does not duplicate rows.
                    if(pdfArray.length()>0){

                        fragment.pdfs.clear();

                        for (int i = 0; i < pdfArray.length(); i++) {

                            JSONObject pdfObject = pdfArray.getJSONObject(i);
                            Pdf pdf = new Pdf();

                            pdf.setFileName(pdfObject.getString("name"));
                            pdf.setFileURL(pdfObject.getString("url"));
                            fragment.pdfs.add(pdf);
                        }
                        fragment.adapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                    fragment.adapter.notifyDataSetChanged();
                    fragment.notifyAlert("Something went wrong. please try agian");

                }
            } else {

                fragment.notifyAlert("Something went wrong. please try agian");

            }
        }

        @Override
        protected void onProgressUpdate(Object[] values) {

        }

        @Override
        protected void onCancelled(Object result) {
            running = false;
            super.onCancelled();
        }
    }

    RelativeLayout loadingLayout;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_textbooks_list, container, false);

        mContext = getActivity();

        mListView = rootView.findViewById(R.id.listView_textbooks);

        loadingLayout = rootView.findViewById(R.id.layoutListTextBooksProgress);

        // The adapter is built on this same list, so the task fills pdfs and calls
        // notifyDataSetChanged instead of making a new adapter.
        pdfs = new ArrayList();

        loadingLayout.setVisibility(View.INVISIBLE);

        adapter = new DataAdapter(mContext, R.layout.list_item_textbooks, pdfs);

        mListView.setAdapter(adapter);

        // The fetch runs on every onCreateView, so coming back from a textbook through the back
        // stack loads the list again.
        new TextBooksListFragment.AsyncGetListMembers(this).execute();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getItem returns the Pdf at that row of pdfs; the cast works because the task
                // adds only Pdf objects.
                Pdf pdf = (Pdf)
                        parent.getAdapter().getItem(position);
                TextBooksFragment textBooksContentFragment = new TextBooksFragment();
                Bundle data = new Bundle();
                data.putString("url", pdf.getFileURL());
                textBooksContentFragment.setArguments(data);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, textBooksContentFragment);
                transaction.addToBackStack("textbooks");
                transaction.commit();
            }
        });
        return rootView;
    }

}
