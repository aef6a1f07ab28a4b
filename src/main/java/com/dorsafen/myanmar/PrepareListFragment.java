/*
 * Shows a list of PDF entries loaded by AsyncGetListMembers, with footer icons that move to other
 * screens. onCreateView sets the context, wires the footer, and creates the progress layout, the
 * items list and the adapter. It then starts the task. The task reads and writes items, adapter,
 * currentLine and progressLayout, and calls notifyAlert on this fragment, so these must be ready
 * before it runs. Tapping an entry opens a TextBooksFragment with that entry's URL and puts the
 * change on the back stack.
 */
package com.dorsafen.myanmar;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PrepareListFragment extends Fragment {

	private ListView mListView;

	/**
	 * Package-private so the loading task can refresh it after filling items.
	 */
	DataAdapter adapter;
	Context context;
	/**
	 * Shown by the task when loading starts and hidden when it ends.
	 */
	RelativeLayout progressLayout;
	/**
	 * Raw list shared with the adapter; the task fills it with Pdf objects.
	 */
	ArrayList items;
	String currentLine = "";
	private TextView mHomeFooterButtonIcon;
	private TextView mLogoutFooterButtonIcon;
	private TextView mDisclaimerFooterButtonIcon;
	private TextView mContactFooterButtonIcon;

	/**
	 * Uses the context field, so it must run after onCreateView has set it.
	 */
	private void inializeFooter(View view) {
		mHomeFooterButtonIcon = (TextView) view
				.findViewById(R.id.tv_fb_icon_for_home);
		mLogoutFooterButtonIcon = (TextView) view
				.findViewById(R.id.tv_fb_icon_for_logout);

		mDisclaimerFooterButtonIcon = (TextView) view
				.findViewById(R.id.tv_fb_icon_for_disclaimer);
		mContactFooterButtonIcon = (TextView) view
				.findViewById(R.id.tv_fb_icon_for_contact);

		// All four footer icons share the typeface returned for the named font file.
		Typeface mFoontAweSomeTypeface = FontManager.getTypeface(context
				.getApplicationContext(), "fontawesome-webfont.ttf");
		mHomeFooterButtonIcon.setTypeface(mFoontAweSomeTypeface);
		mLogoutFooterButtonIcon.setTypeface(mFoontAweSomeTypeface);
		mDisclaimerFooterButtonIcon.setTypeface(mFoontAweSomeTypeface);
		mContactFooterButtonIcon.setTypeface(mFoontAweSomeTypeface);

		mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragment fragment1 = new MainFragment();
				android.app.FragmentManager fm = getFragmentManager();
				android.app.FragmentTransaction fragmentTransaction = fm
						.beginTransaction();
				// Not added to the back stack, so Back does not return here, unlike a tap on a
				// list entry.
				fragmentTransaction.replace(R.id.content_frame, fragment1);
				fragmentTransaction.commit();

			}
		});

		mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				SplashActivity s = new SplashActivity();
				// The logout is done through a SplashActivity instance created here, using this
				// fragment's context.
				s.setLogOut(context);
				Intent intent = new Intent(context, SignInActivity.class);
				// CLEAR_TOP and NEW_TASK, together with finishing the current activity, make the
				// sign-in screen the one left showing.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				getActivity().finish();
			}
		});

		mDisclaimerFooterButtonIcon
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						DisclaimerFragment fragment1 = new DisclaimerFragment();
						android.app.FragmentManager fm = getFragmentManager();
						android.app.FragmentTransaction fragmentTransaction = fm
								.beginTransaction();
						fragmentTransaction.replace(R.id.content_frame,
								fragment1);
						fragmentTransaction.commit();

					}
				});

		mContactFooterButtonIcon
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ContactFragment fragment = new ContactFragment();
						android.app.FragmentManager fm = getFragmentManager();

						android.app.FragmentTransaction fragmentTransaction = fm
								.beginTransaction();
						fragmentTransaction.replace(R.id.content_frame,
								fragment);
						fragmentTransaction.commit();
					}
				});
	}

	/**
	 * Needs the context field; the empty OK handler only lets the button close the dialog.
	 */
	final void notifyAlert(String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setMessage(message);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alert.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.frame_container, container,
				false);

		context = getActivity();

		inializeFooter(rootView);

		mListView = (ListView) rootView
				.findViewById(R.id.lv_surgeries_list);

		progressLayout=(RelativeLayout) rootView.findViewById(R.id.progressBar_view);
		items = new ArrayList();
		// Starts hidden; the task's onPreExecute makes it visible when the fetch begins.
		progressLayout.setVisibility(View.INVISIBLE);
		adapter = new DataAdapter(context, R.layout.database_item_layout, items);

		mListView.setAdapter(adapter);
		// onPreExecute runs on this thread as part of execute, so progressLayout, items and the
		// adapter must already be set.
		new AsyncGetListMembers(this).execute();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The cast holds because the loading task only adds Pdf objects to items.
				Pdf pdf = (Pdf) parent.getAdapter().getItem(position);
				
				
				TextBooksFragment fragment1 = new TextBooksFragment();

				Bundle bundle1 = new Bundle();

				bundle1.putString("url", pdf.getFileURL());

				fragment1.setArguments(bundle1);
				

				android.app.FragmentManager fm = getFragmentManager();

				android.app.FragmentTransaction fragmentTransaction = fm
						.beginTransaction();

				fragmentTransaction.replace(R.id.content_frame, fragment1);
				// Added under the name "prepare" so Back returns to this list from the document
				// view.
				fragmentTransaction.addToBackStack("prepare");
				fragmentTransaction.commit();
			}
		});

		return rootView;
	}

}
