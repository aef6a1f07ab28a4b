/*
 * Loads a single post by id for the fragment when only the post id is known, then fills the
 * fragment's header views, image slider and author picture from it. onPreExecute shows the
 * fragment's shared progressDialog. doInBackground POSTs the id and returns the trimmed response,
 * or null on failure. onPostExecute dismisses the dialog, replaces fragment.post with the parsed
 * Post and renders it. Unlike the other tasks it keeps no running flag, sets a connect timeout,
 * and reports failure with a toast rather than an alert dialog. Reading lines also writes the
 * fragment's shared response field.
 */
package com.dorsafen.myanmar;

import android.os.AsyncTask;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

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
import java.text.ParseException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AsyncGetNotifyDiscussion extends AsyncTask
{
    /**
     * Provides the id to look up and receives the result: both its post field and its views are
     * overwritten.
     */
    private DiscussionFragment fragment;

    AsyncGetNotifyDiscussion(DiscussionFragment fragment) {
        this.fragment = fragment;
    }

    private String doInBackgroundTask() {
        try {
            URL url = new URL("http://app-backend.example/get_discussion_by_id.php");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Bounds only the connection phase, at 10000 ms; no read timeout is set, and
            // HttpURLConnection's default of 0 means reads may wait without limit.
            conn.setConnectTimeout(10000);
            OutputStream os = conn.getOutputStream();
            BufferedWriter osw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // fragment.post must already hold the id before execute; in DiscussionFragment it is
            // set from the notify_id argument.
            osw.write(URLEncoder.encode("id", "UTF-8") + "=" + URLEncoder.encode(fragment.post.getPostId(), "UTF-8"));
            osw.flush();
            osw.close();
            os.close();
            InputStream is = conn.getInputStream();
            BufferedReader vBufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            while (true) {
                // Shares the fragment's response field with the other tasks' reader loops.
                this.fragment.response = vBufferedReader.readLine();
                if (this.fragment.response == null) {
                    break;
                }
                publishProgress(1);
                sb.append(this.fragment.response + "\n");
            }
            vBufferedReader.close();
            is.close();
            conn.disconnect();
            // Lines are joined with '\n' and the whole text is trimmed.
            return sb.toString().trim();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        // Null on a malformed URL or any I/O error, including a connect timeout.
        return null;
    }

    private static void onProgressUpdateTask() {
    }
    private void onPostExecute(String vResponse) {
        if (fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        if (vResponse != null) {
            try {
                JSONArray vJsonArray = new JSONObject(vResponse).getJSONArray("server_response");
                if (vJsonArray.length() > 0) {
                    for (int i = 0; i < vJsonArray.length(); i++) {
                        JSONObject vJsonObject = vJsonArray.getJSONObject(i);
                        fragment.post = new Post();
                        fragment.post.setPostId(Integer.toString(vJsonObject.getInt("post_id")));
                        fragment.post.setPost_category(vJsonObject.getString("post_category"));
                        fragment.post.setPostTitle(vJsonObject.getString("post_title"));
                        fragment.post.setPostContent(vJsonObject.getString("post_content"));
                        fragment.post.setPostPicA(vJsonObject.getString("post_pic_a"));
                        fragment.post.setPostPicB(vJsonObject.getString("post_pic_b"));
                        fragment.post.setPostPicC(vJsonObject.getString("post_pic_c"));
                        fragment.post.setPostPicD(vJsonObject.getString("post_pic_d"));
                        fragment.post.setPostByName(vJsonObject.getString("post_by_name"));
                        fragment.post.setPostByPic(vJsonObject.getString("post_by_pic"));
                        fragment.post.setPostDate(vJsonObject.getString("post_date"));
                        fragment.post.setPostById(vJsonObject.getInt("post_by_id"));
                        fragment.post.setPostBySpeciality(vJsonObject.getString("post_by_specialty"));
                        fragment.post.setPostCommentCount(Integer.toString(vJsonObject.getInt("count_comment")));
                    }
                    fragment.titleView.setText(fragment.post.getPostTitle());
                    fragment.contentView.setText(fragment.post.getPostContent());
                    fragment.authorNameView.setText(fragment.post.getPostByName());
                    fragment.categoryView.setText("Cardiopedia Observation");
                    fragment.commentCountView.setText(fragment.post.getPostCommentCount());
                    Date postDate = null;
                    try {
                        postDate = fragment.postDateParser.parse(fragment.post.getPostDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    fragment.dateView.setText(fragment.dateFormat.format(postDate));
                    fragment.timeView.setText(fragment.timeFormat.format(postDate));
                    if (fragment.post.getPostPicA() != null && !fragment.post.getPostPicA().equals("")) {
                        fragment.setimage(fragment.post.getPostPicA());
                    }
                    if (fragment.post.getPostPicB() != null && !fragment.post.getPostPicB().equals("")) {
                        fragment.setimage(fragment.post.getPostPicB());
                    }
                    if (fragment.post.getPostPicC() != null && !fragment.post.getPostPicC().equals("")) {
                        fragment.setimage(fragment.post.getPostPicC());
                    }
                    if (fragment.post.getPostPicD() != null && !fragment.post.getPostPicD().equals("")) {
                        fragment.setimage(fragment.post.getPostPicD());
                    }
                    fragment.imageSlider.setPresetTransformer(SliderLayout.Transformer.DepthPage);
                    fragment.imageSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                    fragment.imageSlider.setCustomAnimation(new DescriptionAnimation());
                    fragment.imageSlider.setDuration(300000L);
                    fragment.imageSlider.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
                        @Override
                        public void onPageScrollStateChanged(int arg0) {
                        }
                        @Override
                        public void onPageScrolled(int arg0, float arg1, int arg2) {
                        }
                        @Override
                        public void onPageSelected(int arg0) {
                        }
                    });
                    UrlImageViewHelper.setUrlDrawable(fragment.authorPicView, fragment.post.getPostByPic(), R.drawable.default_pic);
                }
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        Toast.makeText(fragment.context, "Network Error. Please try again",Toast.LENGTH_LONG).show();
    }
    private void onCancelledTask() {
        super.onCancelled();
    }
    @Override
    protected void onPreExecute() {
        // The dialog belongs to the fragment and may already be showing, so it is only shown when
        // it is not.
        if (!fragment.progressDialog.isShowing()) {
            fragment.progressDialog.show();
        }
    }
    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackgroundTask();
    }
    @Override
    protected void onProgressUpdate(Object[] values) {
    }
    @Override
    protected void onPostExecute(Object representation) {
        String vResponse = (String) representation;
        // Dismissed before the result is checked, so the dialog closes on success and on failure
        // alike.
        if (fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        if (vResponse != null) {
            try {
                JSONArray vJsonArray = new JSONObject(vResponse).getJSONArray("server_response");
                // An empty array renders nothing and shows no toast; the method still returns
                // early.
                if (vJsonArray.length() > 0) {
                    // Each element replaces fragment.post, so with more than one element the last
                    // one is what gets rendered; with two elements, the second is shown.
                    for (int i = 0; i < vJsonArray.length(); i++) {
                        JSONObject vJsonObject = vJsonArray.getJSONObject(i);
                        fragment.post = new Post();
                        // post_id and count_comment arrive as ints and are stored as text;
                        // post_by_id stays an int.
                        fragment.post.setPostId(Integer.toString(vJsonObject.getInt("post_id")));
                        fragment.post.setPost_category(vJsonObject.getString("post_category"));
                        fragment.post.setPostTitle(vJsonObject.getString("post_title"));
                        fragment.post.setPostContent(vJsonObject.getString("post_content"));
                        fragment.post.setPostPicA(vJsonObject.getString("post_pic_a"));
                        fragment.post.setPostPicB(vJsonObject.getString("post_pic_b"));
                        fragment.post.setPostPicC(vJsonObject.getString("post_pic_c"));
                        fragment.post.setPostPicD(vJsonObject.getString("post_pic_d"));
                        fragment.post.setPostByName(vJsonObject.getString("post_by_name"));
                        fragment.post.setPostByPic(vJsonObject.getString("post_by_pic"));
                        fragment.post.setPostDate(vJsonObject.getString("post_date"));
                        fragment.post.setPostById(vJsonObject.getInt("post_by_id"));
                        fragment.post.setPostBySpeciality(vJsonObject.getString("post_by_specialty"));
                        fragment.post.setPostCommentCount(Integer.toString(vJsonObject.getInt("count_comment")));
                    }
                    // The views are filled from the single Post left after the loop.
                    fragment.titleView.setText(fragment.post.getPostTitle());
                    fragment.contentView.setText(fragment.post.getPostContent());
                    fragment.authorNameView.setText(fragment.post.getPostByName());
                    // The category view gets a fixed label; the parsed post_category is not shown
                    // here.
                    fragment.categoryView.setText("Cardiopedia Observation");
                    fragment.commentCountView.setText(fragment.post.getPostCommentCount());
                    Date postDate = null;
                    try {
                        // Parses with the fragment's "yyyy-MM-dd HH:mm:ss" pattern; on a
                        // ParseException the date and time views keep their previous text.
                        postDate = fragment.postDateParser.parse(fragment.post.getPostDate());
                        fragment.dateView.setText(fragment.dateFormat.format(postDate));
                        fragment.timeView.setText(fragment.timeFormat.format(postDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Each non-null, non-empty picture URL adds one slide, in the order A, B, C,
                    // D; slides are appended to whatever the slider already holds.
                    if (fragment.post.getPostPicA() != null && !fragment.post.getPostPicA().equals("")) {
                        fragment.setimage(fragment.post.getPostPicA());
                    }
                    if (fragment.post.getPostPicB() != null && !fragment.post.getPostPicB().equals("")) {
                        fragment.setimage(fragment.post.getPostPicB());
                    }
                    if (fragment.post.getPostPicC() != null && !fragment.post.getPostPicC().equals("")) {
                        fragment.setimage(fragment.post.getPostPicC());
                    }
                    if (fragment.post.getPostPicD() != null && !fragment.post.getPostPicD().equals("")) {
                        fragment.setimage(fragment.post.getPostPicD());
                    }
                    fragment.imageSlider.setPresetTransformer(SliderLayout.Transformer.DepthPage);
                    fragment.imageSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                    fragment.imageSlider.setCustomAnimation(new DescriptionAnimation());
                    // 300000 ms, which is five minutes, between automatic slide changes.
                    fragment.imageSlider.setDuration(300000L);
                    // The page-change callbacks are all empty.
                    fragment.imageSlider.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
                        @Override
                        public void onPageScrollStateChanged(int arg0) {
                        }
                        @Override
                        public void onPageScrolled(int arg0, float arg1, int arg2) {
                        }
                        @Override
                        public void onPageSelected(int arg0) {
                        }
                    });
                    // Loads the author picture from its URL, with default_pic as the placeholder
                    // image.
                    UrlImageViewHelper.setUrlDrawable(fragment.authorPicView, fragment.post.getPostByPic(), R.drawable.default_pic);
                }
                return;
            } catch (JSONException e) {
                // a malformed answer is told as a network error below
                e.printStackTrace();
            }
        }
        // Reached when the background step returned null or the JSON could not be parsed.
        Toast.makeText(fragment.context, "Network Error. Please try again", Toast.LENGTH_LONG).show();
    }
    @Override
    protected void onCancelled(Object result) {
        // Defers to the base handler; onPostExecute is not called after a cancel, so the
        // fragment's dialog is not dismissed here.
        super.onCancelled();
    }
}
