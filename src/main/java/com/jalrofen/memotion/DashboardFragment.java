/*
 * Builds the dashboard screen by inflating its layout and giving each of six buttons a click
 * listener that holds this fragment, so it can reach the activity. The storage status is read once
 * per view creation and shared by the two listeners that lead to recording. A later change in
 * storage state is therefore seen only after the view is rebuilt. showUnderageDialog is the shared
 * refusal those two listeners show for minors.
 */
package com.jalrofen.memotion;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class DashboardFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflate the Dashboard layout:
        View v = inflater.inflate(R.layout.fragment_dashboard, container, false);

        //Storage mounted state and the message to show when it is not available:
        Pair pairMounted = StorageStatus.getStorageStatus();

        (v.findViewById(R.id.vocalise)).setOnClickListener(new com.jalrofen.memotion.VocaliseClickListener(this, pairMounted));
        (v.findViewById(R.id.transcribe)).setOnClickListener(new com.jalrofen.memotion.TranscribeClickListener(this));
        (v.findViewById(R.id.memories)).setOnClickListener(new com.jalrofen.memotion.MemoriesClickListener(this));
        (v.findViewById(R.id.lie)).setOnClickListener(new com.jalrofen.memotion.LieClickListener(this, pairMounted));
        (v.findViewById(R.id.today)).setOnClickListener(new com.jalrofen.memotion.TodayClickListener(this));
        (v.findViewById(R.id.settings)).setOnClickListener(new com.jalrofen.memotion.SettingsClickListener(this));
        return v;
    }

    /**
     * Called by the recording listeners when the user is flagged as a minor. It needs the fragment
     * attached, because both the builder and the text view are created from getActivity().
     */
    static void showUnderageDialog(DashboardFragment fragment) {
        AlertDialog.Builder ageAlertDialogBuilder = new AlertDialog.Builder(fragment.getActivity());
        ageAlertDialogBuilder.setTitle(R.string.parental_consent);
        ageAlertDialogBuilder.setIcon(R.drawable.ic_action_warning);
        TextView underagePopUpText = new TextView(fragment.getActivity());
        // The message is literal English text, while the title and button label come from string
        // resources.
        underagePopUpText.setText("Sorry, but as you are under the age of 13 you are not " +
                "allowed to use this application. \n\n" +
                "Please tell a parent or adult that is responsible " +
                "for you about this message, and ask them to read the application's Privacy Policy " +
                "for more information.");
        underagePopUpText.setTextSize(17);

        // The text colour is forced to white only on versions before Honeycomb. Newer versions
        // keep the TextView's default colour.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            underagePopUpText.setTextColor(Color.WHITE);
        }
        // Padding in pixels: left 30, top 2, right 20, bottom 10.
        underagePopUpText.setPadding(30, 2, 20, 10);
        underagePopUpText.setMovementMethod(LinkMovementMethod.getInstance());
        ageAlertDialogBuilder.setView(underagePopUpText);
        // A null click listener means the button just dismisses the dialog.
        ageAlertDialogBuilder.setPositiveButton(R.string.okay_i_will_, null);
        ageAlertDialogBuilder.create().show();
    }
}
