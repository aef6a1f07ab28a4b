/*
 * Fetches one page of discussion posts for DiscussionListFragment on a background thread and
 * merges them into that fragment's list. doInBackground POSTs form-encoded category, offset, a
 * page size of 20 and the ordering flag, all read from the fragment, and returns the trimmed
 * response body, or null on an I/O failure. onPostExecute runs on the UI thread, turns the
 * "server_response" array into Post objects and updates the fragment's paging state (offset,
 * isFirstPage, hasMoreItems). It then tells the PagingListView whether loading succeeded. The task
 * reads and writes the fragment's fields directly rather than through copies.
 */
package com.dorsafen.myanmar;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AsyncGetDiscussion extends AsyncTask<Void, Integer, String> {
    /**
     * The fragment whose paging fields supply the request parameters and receive the results.
     */
    private DiscussionListFragment fragment;

    AsyncGetDiscussion(DiscussionListFragment fragment) {
        this.fragment = fragment;
    }
    protected void onPreExecute()
    {
    }

    /**
     * Returning null on MalformedURLException or IOException is how onPostExecute learns that the
     * request failed.
     */
    protected String doInBackground(Void... arg0)
    {
        String result;
        URL url;
        HttpURLConnection urlConnection;
        InputStream is;
        try { url = new URL("http://discussions.example/get_discussions_list.php");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);

            OutputStream out = urlConnection.getOutputStream();
            BufferedWriter w = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));

            String categoryParam = URLEncoder.encode("category", "UTF-8") + "=" + URLEncoder.encode(fragment.category, "UTF-8");
            String offsetParam = URLEncoder.encode("offset", "UTF-8") + "=" + URLEncoder.encode(Integer.toString(fragment.offset), "UTF-8");
            // The page size 20 must match the 20 that onPostExecute uses to detect the last page
            // and to advance the offset.
            String limitParam = URLEncoder.encode("limit", "UTF-8") + "=" + URLEncoder.encode(Integer.toString(20), "UTF-8");
            String newestParam = URLEncoder.encode("newest", "UTF-8") + "=" + URLEncoder.encode(Integer.toString(fragment.newest), "UTF-8");

            // Each name and value is URL-encoded; for example, category "all", offset 40 and
            // newest 1 give "category=all&offset=40&limit=20&newest=1".
            String data = categoryParam + "&" + offsetParam + "&" + limitParam + "&" + newestParam;

            w.write(data);
            w.flush();
            // The body must be fully written before getInputStream reads the response.
            w.close();
            out.close();
            is = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            // Each line is kept in fragment.line and re-joined with "\n"; the trim below drops the
            // final newline.
            while ((fragment.line = reader.readLine()) != null) {
                publishProgress(1);
                sb.append(fragment.line + "\n");
            }
            reader.close();
            is.close();
            urlConnection.disconnect();
            result = sb.toString().trim();

            return result;
        }
        catch (MalformedURLException e) { e.printStackTrace();}
        catch (IOException e) { e.printStackTrace();}
        return null;
        }

    protected void onProgressUpdate(Integer... values) {}

    /**
     * A null result, malformed JSON and an empty array each end the list's loading state and show
     * a toast.
     */
    protected void onPostExecute(String result)
    {
        if(result!=null)
        {
            try{
                JSONArray array = new JSONObject(result).getJSONArray("server_response");

                // A page shorter than 20 marks the last page; for example, 7 items set
                // hasMoreItems false, so the next onLoadMoreItems ends loading without a request.
                if(array.length()<20)
                    fragment.hasMoreItems =false;

                // The first page replaces whatever the list held, and later pages append to it.
                if(fragment.isFirstPage)
                    fragment.discussionList.clear();

                if(array.length()>0)
                {

                    for(int i=0;i<array.length();i++)
                    {

                        // getInt or getString throws JSONException on a missing key, and items
                        // added before the failing one stay in the list.
                        JSONObject reader = array.getJSONObject(i);
                        Post discussion = new Post();


                        discussion.setPostId(Integer.toString(reader.getInt("post_id")));
                        discussion.setPost_category(reader.getString("post_category"));
                        discussion.setPostTitle(reader.getString("post_title"));
                        discussion.setPostContent(reader.getString("post_content"));
                        discussion.setPostPicA(reader.getString("post_pic_a"));
                        discussion.setPostPicB(reader.getString("post_pic_b"));
                        discussion.setPostPicC(reader.getString("post_pic_c"));
                        discussion.setPostPicD(reader.getString("post_pic_d"));
                        discussion.setPostByName(reader.getString("post_by_name"));
                        discussion.setPostByPic(reader.getString("post_by_pic"));
                        discussion.setPostDate(reader.getString("post_date"));
                        discussion.setPostById(reader.getInt("post_by_id"));
                        discussion.setPostBySpeciality(reader.getString("post_by_specialty"));
                        discussion.setPostCommentCount(Integer.toString(reader.getInt("count_comment")));

                        fragment.discussionList.add(discussion);
                    }


                    // The most-commented order (newest 0) is applied only to the first page:
                    // sortList sorts by descending comment count, and the field then refers to a
                    // new ArrayList in that order.
                    if(fragment.newest==0 && fragment.isFirstPage)
                    {
                        fragment.discussionList = new ArrayList(fragment.sortList(fragment.discussionList));
                    }

                    fragment.adapter.notifyDataSetChanged();
                    fragment.listView.onFinishLoading(true,fragment.discussionList);
                    fragment.isFirstPage =false;
                    // The offset advances by the full page size even when fewer than 20 items
                    // arrived.
                    fragment.offset +=20;

                }
                else
                {
                    // Offset and isFirstPage are left unchanged here.
                    fragment.listView.onFinishLoading(false, null);
                    Toast.makeText(fragment.context,"No more record found",Toast.LENGTH_LONG).show();
                }

            }catch(JSONException e){
                e.printStackTrace();
                fragment.adapter.notifyDataSetChanged();
                Toast.makeText(fragment.context,"Network Error. Please try again",Toast.LENGTH_LONG).show();
                fragment.listView.onFinishLoading(false, null);
            }

        }
        else
        {
            Toast.makeText(fragment.context,"Network Error. Please try again",Toast.LENGTH_LONG).show();
            fragment.listView.onFinishLoading(false, null);

        }
    }

    /**
     * Ends the list's loading state when the task is cancelled.
     */
    protected void onCancelled(String result){ fragment.listView.onFinishLoading(false, null);super.onCancelled();}
}
