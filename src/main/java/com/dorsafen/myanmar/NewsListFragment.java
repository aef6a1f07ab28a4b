/*
 * Builds a paging news list whose rows live in the data list, which is also the adapter's backing
 * list. Each time the list asks for more, a new AsyncGetNews posts offset and limit to the news
 * service on a background thread. On the UI thread it then parses the "server_response" array,
 * appends News rows and advances offset. Tapping a row opens NewsFragment with that News, on the
 * back stack. The two footer icons replace the content frame with MainFragment or ContactFragment.
 * getNews, readFromAssets and fileAccess instead read a bundled asset file.
 */
package com.dorsafen.myanmar;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.paging.listview.PagingListView;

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

/**
 * Shows news titles in a paging list, loaded 20 per page. The page state lives in hasMoreItems,
 * isFirstPage and offset and is shared with AsyncGetNews.
 */
public class NewsListFragment extends Fragment {
/**
 * Told through onFinishLoading whether a page arrived and whether more may follow.
 */
PagingListView lv;
NewsDataAdapter adapter;
Context con;
/**
 * The same list instance is handed to NewsDataAdapter, so clear and add here change the adapter's
 * rows directly once it is notified.
 */
ArrayList data;
/**
 * hasMoreItems stays true while the last page was full, so more may follow. isFirstPage makes the
 * next successful page replace the list instead of adding to it.
 */
boolean hasMoreItems=true,isFirstPage=true;
/**
 * Next offset sent to the server. It is reset to 0 in onCreateView and advanced only after a
 * non-empty page.
 */
int offset=0;
private TextView mHomeFooterButtonIcon;

private TextView mContactFooterButtonIcon;
	/**
	 * Applies the same paging rules as onPostExecute to the "items" array of the asset file
	 * "news.txt", keeping only each title. On a JSONException or IOException it prints the trace
	 * and returns data with whatever rows were added before the failure.
	 */
	private ArrayList getNews() 
	{
		
	    int limit = 20;
	    JSONArray items;
		try {
			
		      // readFromAssets joins lines with no separator, so JSON split over several lines
		      // still parses as one object.
		      items = new JSONObject(readFromAssets(con,"news.txt")).getJSONArray("items");
		        // A short page ends paging. An exactly full page keeps hasMoreItems true, so one more
		        // load runs, gets an empty array and shows the toast.
		        if(items.length()<20)
		        	hasMoreItems=false;
		        if(isFirstPage)
		        {
		            // refresh all the group
		            data.clear();
		        }
		        if(items.length()>0) 
		        {
		            for (int index = 0; index < items.length(); index++) 
		            {
		                JSONObject item = items.getJSONObject(index);
		                News news = new News();
		                news.setNewsTitle(item.getString("title"));
		                data.add(news);
		            }
		           
		            // The new rows were added to the adapter's own list, so they appear only once
		            // the adapter is notified.
		            adapter.notifyDataSetChanged();
		            lv.onFinishLoading(true,data);
		            isFirstPage=false;
		            // This grows by the page size, not the item count. After pages of 20 and 7,
		            // offset is 40 although 27 rows exist; hasMoreItems is already false by then.
		            offset = offset + limit;
		        }
		        else
		        {
		        // no more records
		        lv.onFinishLoading(false,null);
		         // Reached when a page comes back empty, for example after a previous page of
		         // exactly 20.
		         Toast.makeText(con, "No more record found", Toast.LENGTH_LONG).show();
	        }
        
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
      return data;
	}
	
	/**
	 * Needs con to be set first, because the icon font is loaded from its application context. The
	 * footer transactions are not added to the back stack.
	 */
	private void inializeFooter(View v)
	{
		
		mHomeFooterButtonIcon=(TextView)v.findViewById(R.id.txtViewHomeFooterButtonIcon);
		mContactFooterButtonIcon=(TextView)v.findViewById(R.id.txtViewContactFooterButtonIcon);
		
		Typeface topTypeFace=FontManager.getTypeface(con.getApplicationContext(),"fontawesome-webfont.ttf");
			
		mHomeFooterButtonIcon.setTypeface(topTypeFace);
		mContactFooterButtonIcon.setTypeface(topTypeFace);
		
		
		mHomeFooterButtonIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			
					Fragment fragment=new MainFragment();

					FragmentManager fragmentManager=getFragmentManager();
					FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.content_frame, fragment);
					fragmentTransaction.commit();
			}
		});
		mContactFooterButtonIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
					Fragment fragment=new ContactFragment();

					FragmentManager fragmentManager=getFragmentManager();
					FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.content_frame, fragment);
					fragmentTransaction.commit();
				
			}
		});
	}
	/**
	 * Reads a whole asset line by line and joins the lines with no line breaks. For example, the
	 * lines "{" and "\"items\":[]}" give "{\"items\":[]}". An IOException from opening or reading
	 * goes to the caller.
	 */
	public static String readFromAssets(Context context, String filename) throws IOException 
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));

          // do reading, usually loop until end of file reading  
          StringBuilder sb = new StringBuilder();
          String mLine = reader.readLine();
          while (mLine != null) {
             //process line
        	  sb.append(mLine);
             mLine = reader.readLine();
          }
          reader.close();
          return sb.toString();
    }
	private void setPagingListner()
	{
		 // Each call starts a new AsyncGetNews. Once hasMoreItems is false, the list is told there
		 // is nothing more to load.
		 lv.setPagingableListener(new PagingListView.Pagingable() 
	        {
	            @Override
	            public void onLoadMoreItems() 
	            {
	            	
	               
	               // hasMoreItems is cleared by onPostExecute or getNews after a page shorter than
	               // 20.
	               if(hasMoreItems)
	               {
	            	   // An AsyncTask instance can run only once, so every load needs a fresh
	            	   // task.
	            	   new AsyncGetNews(NewsListFragment.this).execute();
	               }
	               else
	               {
	            	   // set whether you have more items to load
	            	   lv.onFinishLoading(false,null);
	               }
	            }

	        });
		
	}
	
	/**
	 * Joins the lines of the asset "news.txt.txt" with no separator. Any IOException is swallowed,
	 * so an unreadable file gives the text read so far, or an empty string if it could not be
	 * opened. The reader is closed in finally whenever it was opened.
	 */
	public String fileAccess() 
    {        
        Context context = con;
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();        

        try {                   
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("news.txt.txt")));                

            // do reading, usually loop until end of file reading  
            String mLine = "";                
            while ((mLine = reader.readLine()) != null) 
            {
                builder.append(""+mLine); 
            }            

        } 
        catch (IOException e) 
        {
        } 
        finally 
        {
            if (reader != null) 
            {
                try 
                {
                    reader.close();
                } 
                catch (IOException e) 
                {
                }
            }
        }       

        return builder.toString();      
    }
	/**
	 * The order matters. con must be set before inializeFooter and the adapter use it, and data
	 * and adapter must exist before the paging listener can fill them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View rootView = null;
		rootView = inflater.inflate(R.layout.activity_news_list, container, false);
		
		
		this.con = getActivity();
		inializeFooter(rootView);
		lv = (PagingListView)rootView.findViewById(R.id.listNews);
		
		data = new ArrayList();
		adapter=new NewsDataAdapter(con, R.layout.list_row_news, data);
		 
         lv.setAdapter(adapter);  
        lv.setHasMoreItems(true);
		// When the view is rebuilt, for example on returning from NewsFragment, paging starts
		// again from the first page, and that page replaces the old rows.
		offset=0;
		hasMoreItems=true;
		isFirstPage=true;
		 setPagingListner();
		
		 lv.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> g, View view, int position,
						long id) {
					// The row's News is read back from the adapter. putSerializable accepts it
					// only because News is Serializable.
					News news = (News)g.getAdapter().getItem(position);
					
					Fragment fragment = new NewsFragment();
					Bundle bundle = new Bundle();
		            bundle.putSerializable("News",news);
		            fragment.setArguments(bundle);

					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction ft = fragmentManager.beginTransaction();
			        ft.replace(R.id.content_frame, fragment);
			        // Named "NewsList" on the back stack, so Back returns to this fragment. Its
			        // view is then recreated through onCreateView.
			        ft.addToBackStack("NewsList");
					ft.commit();
				}
			});
		
		return rootView;
	}
	/**
	 * Holds its fragment in frag. doInBackground only does network work, while onPostExecute and
	 * onCancelled run on the UI thread and change frag's list, adapter and paging fields.
	 */
	class AsyncGetNews extends AsyncTask<Void, Integer, String>
    {
        private NewsListFragment frag;
        AsyncGetNews(NewsListFragment frag)
        {
            this.frag = frag;
        }

        @Override
        protected void onPreExecute(){}

        @Override
        protected String doInBackground(Void... arg0)
        {
            // Runs off the UI thread and returns the trimmed response body, or null when the
            // request fails.
            return fetchNews();
        }

        @Override
        protected void onProgressUpdate(Integer... values){}

        /**
         * Sends a form-encoded POST with a 10 second connect timeout and no read timeout set. A
         * malformed URL, a connection failure or an error status (which makes getInputStream
         * throw) returns null.
         */
        private String fetchNews()
        {
            try
            {
            	// Must match the 20 that onPostExecute compares the page length with. Otherwise a
            	// full page would look like the last one.
            	int limit = 20;
                URL url = new URL("http://news-service.example/get_news_list.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setConnectTimeout(10000);

                OutputStream OS = conn.getOutputStream();
                BufferedWriter BW = new BufferedWriter(new OutputStreamWriter(OS, "UTF-8"));

                // Form-encoded body, e.g. offset=40 gives "offset=40&limit=20".
                String post_data = URLEncoder.encode("offset", "UTF-8")+"="+URLEncoder.encode(Integer.toString(frag.offset), "UTF-8")+"&"+
                        URLEncoder.encode("limit", "UTF-8")+"="+URLEncoder.encode(Integer.toString(limit), "UTF-8");


                // The body is written and closed before getInputStream, which sends the request
                // and waits for the response.
                BW.write(post_data);
                BW.flush();
                BW.close();
                OS.close();
                InputStream IS = conn.getInputStream();
                // The response is decoded as UTF-8, and its lines are joined with no
                // separator.
                BufferedReader BR = new BufferedReader(new InputStreamReader(IS, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String strline;
                while((strline = BR.readLine()) != null)
                {
                    // One progress call per line. onProgressUpdate does nothing with it.
                    publishProgress(1);
                    sb.append(""+strline);
                }

                BR.close();
                IS.close();
                conn.disconnect();
                // Trimming drops surrounding whitespace before the JSON parse. A null return,
                // instead of a string, is what onPostExecute treats as a network error.
                return sb.toString().trim();

            }
            catch (MalformedURLException e1)
            {
                e1.printStackTrace();
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Expects an object holding a "server_response" array. Each item needs an integer
            // news_id and string fields news_title, news_content, news_pic and news_date, or
            // getInt or getString throws JSONException.
            int limit = 20;
            JSONArray items;
            if(result != null)
            {
                try
                {
                    JSONObject json = new JSONObject(result);
                 items  = json.getJSONArray("server_response");

                        if(items.length()<20)
                        	frag.hasMoreItems=false;
                        if(frag.isFirstPage)
                        {
                            // refresh all the group
                            frag.data.clear();
                        }
                        if(items.length()>0) 
                        {
                            for (int index = 0; index < items.length(); index++) 
                            {
                                JSONObject item = items.getJSONObject(index);
                                News news = new News();
                                // The numeric id is stored as text, e.g. 42 becomes "42".
                                news.setNewsId(Integer.toString(item.getInt("news_id")));
                                news.setNewsTitle(item.getString("news_title"));
                                news.setNewsContent(item.getString("news_content"));
                                news.setNewsPic(item.getString("news_pic"));
                                news.setNewsDate(item.getString("news_date"));
                                frag.data.add(news);
                            }
                           
                                frag.adapter.notifyDataSetChanged();
                                
                                frag.lv.onFinishLoading(true,frag.data);
                            
                                frag.isFirstPage=false;
                                 // Advanced only after a non-empty page, so an empty or failed
                                 // load leaves the next request at the same offset.
                                 frag.offset = frag.offset + limit;
                        }
                        else
                        {
                        // no more records
                        frag.lv.onFinishLoading(false,null);
                         Toast.makeText(frag.con, "No more record found", Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e)
                {
                    // isFirstPage and offset are left as they were, so the next load asks for the
                    // same offset again. hasMoreItems may already be false if the page was short.
                    e.printStackTrace();
                    // show the rows read so far and end this load
                    frag.adapter.notifyDataSetChanged();
                    Toast.makeText(frag.con,  "Network Error. Please try again", Toast.LENGTH_LONG).show();
                    frag.lv.onFinishLoading(false,null);
                }
            }
            else
            {
            	// fetchNews returned null. Paging state is unchanged, so the next scroll request
            	// retries the same offset.
            	Toast.makeText(frag.con,  "Network Error. Please try again", Toast.LENGTH_LONG).show();
            	frag.lv.onFinishLoading(false,null);
            }
        }

        @Override
        protected void onCancelled(String result)
        {
        	// Ends the list's loading state so a cancelled task does not leave it waiting.
        	frag.lv.onFinishLoading(false,null);
            super.onCancelled();
        }
    }
    
	
}
