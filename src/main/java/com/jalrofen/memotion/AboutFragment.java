/*
 * Builds the about page in code rather than from a layout: one padded text view holding the
 * version string and the description.
 */
package com.jalrofen.memotion;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The about page: the app's name, version and what it does.
 */
public final class AboutFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView about = new TextView(getActivity());
        about.setPadding(30, 20, 30, 20);
        about.setTextSize(17);
        // The blank line comes from the two newlines, which put a gap between the version and the
        // description.
        about.setText(getString(R.string.app_version) + "\n\n" + getString(R.string.about_memotion));
        return about;
    }
}
