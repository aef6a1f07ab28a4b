/*
 * Reads the News from the arguments and wraps it in a one-item list, so the header ListView draws
 * title and date with NewsDataAdapter's row layout. It then sets the body text and has
 * UrlImageViewHelper load the picture URL into the image view, with default_pic as the
 * placeholder.
 */
package com.dorsafen.myanmar;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

/**
 * Shows the one News item handed over under "News": its title and date as a NewsDataAdapter row,
 * then its text and picture.
 */
public class NewsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);
        // The fragment must be created with arguments holding a News under "News"; otherwise this
        // line or the calls on news below throw.
        News news = (News) getArguments().getSerializable("News");

        ArrayList items = new ArrayList();
        items.add(news);
        ((ListView) rootView.findViewById(R.id.news_header)).setAdapter(new NewsDataAdapter(getActivity(), R.layout.list_row_news, items));
        ((TextView) rootView.findViewById(R.id.news_content)).setText(news.getNewsContent());
        UrlImageViewHelper.setUrlDrawable((ImageView) rootView.findViewById(R.id.news_pic), news.getNewsPic(), R.drawable.default_pic);
        return rootView;
    }
}
