/*
 * Shows user pictures in a list filled by AsyncGetOnlineMembers. onCreateView creates the items
 * list, the progress dialog and the adapter over items, then starts the task. The task reads and
 * writes currentLine, items, adapter, progressDialog and notifyAlert on this fragment. All of them
 * must exist before execute is called.
 */
package com.dorsafen.myanmar;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.ArrayList;

public class PicsFragment extends Fragment {

	private ListView mOnlineMemberListView;
	private ScrollView scrollView;
	/**
	 * Raw list shared by the adapter and the loading task; it holds User objects.
	 */
	ArrayList items;
	PicsDataAdapter adapter;

	ProgressDialog progressDialog;
	private Context mContext;
	/**
	 * Overwritten with each response line by the task on its background thread.
	 */
	String currentLine = "";

	/**
	 * Needs mContext, which is set in onCreateView; the empty OK handler just lets the button
	 * close the dialog.
	 */
	final void notifyAlert(String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setMessage(message);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alert.show();
	}

	/**
	 * Sets the list view's height to the sum of all row heights plus the dividers between them, so
	 * every row fits without scrolling. For example, 3 rows of 100 px with 2 px dividers give 300
	 * + 2 × 2 = 304.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				View.MeasureSpec.UNSPECIFIED);
		View listItem = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// The previous row view is passed back as the convert view so the adapter can reuse
			// one view for every measurement.
			listItem = listAdapter.getView(i, listItem, listView);
			// Layout params are set once on the first row; reused views keep them.
			if (i == 0) {
				listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();

		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_pics, container,
				false);

		mContext = getActivity();
		
		
		mOnlineMemberListView = (ListView) rootView
				.findViewById(R.id.lv_surgeries_list);

		items = new ArrayList();

		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("Processing");
		// The dialog cannot be dismissed by the user; it stays until the task's onPostExecute
		// closes it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		adapter = new PicsDataAdapter(mContext, R.layout.pic_item,
				items);

		mOnlineMemberListView.setAdapter(adapter);
		// Started only after the adapter is attached, because the task's callbacks use the
		// adapter, items and dialog.
		new AsyncGetOnlineMembers(this).execute();

		return rootView;
	}

}
