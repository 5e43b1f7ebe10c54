/*
 * Shows the glossary of analysis terms as a card list, with a banner ad in its own layout slot.
 * onCreateView inflates the view and starts the ad. The cards are built in onActivityCreated, once
 * the activity's view hierarchy can be searched for the list. The ad fields are shared with
 * GlossaryAdListener, which counts failures, retries through AdRetryTask and loadAd, and hides
 * adLayout after repeated failures. The lifecycle methods pause, resume and release the same
 * AdView.
 */
package com.jalrofen.memotion;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;

public class GlossaryFragment extends Fragment {

    /**
     * The banner is created for each view and set to null in onDestroy. loadAd, onPause and
     * onResume check for null, so calls that arrive after destruction do nothing.
     */
    AdView adView;
    /**
     * The container the banner is added to. GlossaryAdListener hides it after five consecutive
     * failed loads.
     */
    RelativeLayout adLayout;
    /**
     * Counts consecutive failed loads and is changed only by GlossaryAdListener. It starts at zero
     * for each new fragment instance and is not reset when the view is recreated.
     */
    int failedLoadCount;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_glossary_layout, container, false);
        // A fresh AdView is built from the activity context on each view creation. It gets its
        // unit id and size before the first loadAd call, as the ads library requires.
        adView = new AdView(getActivity());
        adLayout = (RelativeLayout) v.findViewById(R.id.ad_layout);
        adLayout.addView(adView);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN");
        adView.setAdSize(AdSize.SMART_BANNER);
        loadAd();
        return v;
    }

    /**
     * The list is looked up through the activity, not this fragment's view, so the fragment view
     * must already be attached. If bv_list is not found, the cards are built but never shown.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayList cards = new ArrayList();

        // Each card gets a localised header title and a body that starts with the platform line
        // separator, so the body text begins on a new line.
        MoodCard mainMood = new MoodCard(this, getActivity(), getActivity().getString(R.string.primary_composite_mood), System.getProperty("line.separator")
                + getActivity().getString(R.string.the_most_predominant_emotional_state_during_the_analysed_voice_section_this_output_is_usually_associated_with_the_more_expressed_emotional_state_));
        // Ids 0 to 8 follow list order. Every card is set not clickable, so the glossary is
        // read-only.
        mainMood.setId("0");
        mainMood.setClickable(false);
        cards.add(mainMood);

        MoodCard hiddenMood =  new MoodCard(this, getActivity(), getActivity().getString(R.string.secondary_composite_mood), System.getProperty("line.separator")
                + getActivity().getString(R.string.the_second_most_substantial_emotional_state_in_the_analysed_voice_segment_this_mood_in_usually_associated_though_not_always_with_the_more_hidden_underlined_emotional_state_of_the_speaker_));
        hiddenMood.setId("1");
        hiddenMood.setClickable(false);
        cards.add(hiddenMood);

        MoodCard mainGroup =  new MoodCard(this, getActivity(), getActivity().getString(R.string.primary_mood_group), System.getProperty("line.separator")
                + getActivity().getString(R.string.the_most_predominant_summarised_and_condensed_indication_of_the_speaker_s_transitory_emotional_state_during_the_analysis_));
        mainGroup.setId("2");
        mainGroup.setClickable(false);
        cards.add(mainGroup);

        MoodCard hiddenGroup =  new MoodCard(this, getActivity(), getActivity().getString(R.string.secondary_mood_group), System.getProperty("line.separator")
                + getActivity().getString(R.string.the_second_most_predominant_summarised_and_condensed_indication_of_the_speaker_s_transitory_emotional_state_during_the_analysis_));
        hiddenGroup.setId("3");
        hiddenGroup.setClickable(false);
        cards.add(hiddenGroup);

        // The temper, temper meter and composure bodies are literal English text rather than
        // string resources, so they are not localised.
        MoodCard temperGroup =  new MoodCard(this, getActivity(), getActivity().getString(R.string.temper_value), System.getProperty("line.separator") +
                "This reflects a single-dimension transitory scale that varies between the depressive on one side, to the embracive and friendly in the middle, finally to the aggressive at the extreme.\n\n" +
                "0 - Low Temper - Depressive. Speaker is withdrawn, demonstrating inferiority, want, loneliness, deprivation etc.\n\n" +
                "1 - Mid Temper - Embracive. Speaking is friendly and open, demonstrating normal/common social conduct and behaviour.\n\n" +
                "2 - High Temper - Aggressive. Speaker is confrontational, displaying a range of antagonistic conduct, such as hostility, contempt, superiority etc.\n\n");
        temperGroup.setId("4");
        temperGroup.setClickable(false);
        cards.add(temperGroup);

        MoodCard relativeTemperGroup =  new MoodCard(this, getActivity(), getActivity().getString(R.string.temper_meter), System.getProperty("line.separator") +
                "Ranging for 0-100 and similar to the Temper Level, the Temper Meter also gauges a speaker's overall temperament.\n\n" +
                "Unlike the Temper Group, it is a relative scale, aimed at comparing the ongoing temperament of the individual speaker throughout the voice input. It can therefore be interpreted relative to past Temper Values to assess the speaker's changing mood over time.\n\n");
        relativeTemperGroup.setId("5");
        relativeTemperGroup.setClickable(false);
        cards.add(relativeTemperGroup);

        // These ranges are display text only; nothing here classifies a composure value.
        MoodCard composureGroup =  new MoodCard(this, getActivity(), getActivity().getString(R.string.composure_meter), System.getProperty("line.separator") +
                "As the name suggests, the value ranging from 0-100 represents the composure and self-control status of the speaker during the voice input. The range represents high composure, relaxed and controlled, to not composed, finally to about to burst!\n\n" +
                "The composure value is a separate, attitude-based algorithmic analysis and is unrelated to the mood based engine.\n\n" +
                "0-25\t\t - High composure, relaxed and in high control.\n" +
                "25-50\t - Composed but agitated.\n" +
                "50-75\t - Low composure. Uncomfortable.\n" +
                "75-100\t - Uncomposed. About to burst.\n\n");
        composureGroup.setId("6");
        composureGroup.setClickable(false);
        cards.add(composureGroup);

        MoodCard offsetGroup = new MoodCard(this, getActivity(), getActivity().getString(R.string.offset), System.getProperty("line.separator")
                + getActivity().getString(R.string.the_point_in_the_audio_recording_at_which_the_related_emotion_analysis_segment_began));
        offsetGroup.setId("7");
        offsetGroup.setClickable(false);
        cards.add(offsetGroup);

        MoodCard durationGroup = new MoodCard(this, getActivity(), getActivity().getString(R.string.duration), System.getProperty("line.separator")
                + getActivity().getString(R.string.the_point_in_the_audio_recording_at_which_the_related_emotion_analysis_segment_ceases_any_further_analysis_will_begin_at_the_next_offset_time));
        durationGroup.setId("8");
        durationGroup.setClickable(false);
        cards.add(durationGroup);

        // The adapter receives the nine cards in the order they were added.
        CardArrayAdapter adapter = new CardArrayAdapter(getActivity(), cards);
        CardListView listView = (CardListView)getActivity().findViewById(R.id.bv_list);
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    /**
     * Releases the banner before the superclass call. All steps share one try block, so a failure
     * partway through leaves adView set and the exception is only printed.
     */
    @Override
    public final void onDestroy() {
        if (DebugLog.debugEnabled) {
            Log.i("memotion", new StringBuilder(String.valueOf(GlossaryFragment.class.getSimpleName())).append(" onDestroy").toString());
        }
        if (adView != null) {
            try {
                adView.removeAllViews();
                adView.destroyDrawingCache();
                adView.invalidate();
                adView.destroy();
                // Clearing the field makes a pending retry's loadAd call, and the pause and resume
                // hooks, do nothing.
                adView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Builds a request through AdRequestConfig and starts loading. It is called once from
     * onCreateView and again for each retry that GlossaryAdListener schedules. Each call installs
     * a new GlossaryAdListener, but the failure count lives on this fragment, so replacing the
     * listener keeps the count.
     */
    final void loadAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = AdRequestConfig.configure(getActivity(), builder).build();
        if (adView != null) {
            adView.loadAd(adRequest);
            // The listener is attached after loadAd. Both calls run on the UI thread, and the
            // result callback is delivered later.
            adView.setAdListener(new com.jalrofen.memotion.GlossaryAdListener(this));
        }
    }

    /**
     * Pauses the banner before the superclass call. onResume mirrors this by resuming it after
     * super.
     */
    @Override
    public final void onPause() {
        if (DebugLog.debugEnabled) {
            Log.i("memotion", new StringBuilder(String.valueOf(GlossaryFragment.class.getSimpleName())).append(" onPause").toString());
        }
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (DebugLog.debugEnabled) {
            Log.i("memotion", new StringBuilder(String.valueOf(GlossaryFragment.class.getSimpleName())).append(" onResume").toString());
        }
        if (adView != null) {
            adView.resume();
        }
    }
}
