/*
 * Builds the home menu: inflates fragment_main, gives every entry id in ENTRIES one shared click
 * listener, and on a click swaps the fragment that sectionFor makes for that id into
 * content_frame. The transaction goes on the back stack, so Back returns to the menu; the activate
 * entry is hidden for any user type other than 1.
 */
package com.dorsafen.myanmar;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The home menu: one entry per section. Member activation is shown to admins (user type 1) only.
 */
public class MainFragment extends Fragment {

    /**
     * Every id here must exist in fragment_main, because onCreateView calls setOnClickListener on
     * each findViewById result, and a missing view gives null.
     */
    private static final int[] ENTRIES = {R.id.menu_learning, R.id.menu_news, R.id.menu_textbooks, R.id.menu_prepare,
            R.id.menu_drugs, R.id.menu_dictionary, R.id.menu_aha, R.id.menu_journal, R.id.menu_downloads,
            R.id.menu_event, R.id.menu_my_discussions, R.id.menu_agenda, R.id.menu_activate};

    /**
     * Makes a new section fragment on every click; an id with no case, including menu_activate,
     * falls to the default and opens ActivateFragment.
     */
    final Fragment sectionFor(int entry) {
        switch (entry) {
            case R.id.menu_learning: return new LearningFragment();
            case R.id.menu_news: return new NewsListFragment();
            case R.id.menu_textbooks: return new TextBooksListFragment();
            case R.id.menu_prepare: return new PrepareListFragment();
            case R.id.menu_drugs: return new DrugsDIFragment();
            case R.id.menu_dictionary: return new DictionaryFragment();
            case R.id.menu_aha: return new AHAFragment();
            case R.id.menu_journal: return new OnlineJournalFragment();
            case R.id.menu_downloads: return new DownloadsFragment();
            case R.id.menu_event: return new SubscribedFragment();
            case R.id.menu_my_discussions: return new DiscussionMyListFragment();
            case R.id.menu_agenda: return new AgendaFragment();
            default: return new ActivateFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        View.OnClickListener openSection = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // replace takes the menu out of content_frame, and addToBackStack lets Back undo
                // that transaction and show the menu again.
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, sectionFor(v.getId()))
                        .addToBackStack("main")
                        .commit();
            }
        };
        for (int entry : ENTRIES) {
            view.findViewById(entry).setOnClickListener(openSection);
        }
        // The user is read through a throwaway SplashActivity, with this fragment's activity as
        // context; the activate entry stays only for type 1.
        if (new SplashActivity().getLoggedInUser(getActivity()).getUserType() != 1) {
            view.findViewById(R.id.menu_activate).setVisibility(View.GONE);
        }
        return view;
    }
}
