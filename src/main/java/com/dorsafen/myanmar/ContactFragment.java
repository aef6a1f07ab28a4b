/*
 * Supplies the contact screen as a fragment that other screens swap into the content frame; its
 * view is the inflated contact layout with no data bound and no listeners attached.
 */
package com.dorsafen.myanmar;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.SliderLayout;

/**
 * Inflates the contact_us layout only; both fields stay null.
 */
public class ContactFragment extends Fragment {
    private SliderLayout mImageView;
    private Context mContext;
 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.contact_us, container, false);
        return view;
    }
}
