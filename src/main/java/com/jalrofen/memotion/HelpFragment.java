/*
 * Shows the help screen as a list of cards. An empty layout is inflated first, and the cards are
 * built once the activity is created. The first two cards, for the forum and the roadmap, end with
 * a click-to-visit line and are not marked unclickable here. The remaining five cards are set not
 * clickable and describe planned features or known problems. Each ForumCard receives this fragment
 * along with its title and body.
 */
package com.jalrofen.memotion;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;

public final class HelpFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the layout is inflated here. The cards are added in onActivityCreated because they
        // look up the list through the activity.
        return inflater.inflate(R.layout.fragment_help_layout, container, false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A raw ArrayList filled in display order, which the adapter keeps.
        ArrayList cards = new ArrayList();

        // Each body is a line separator, a localised paragraph, a blank line, a call-to-action
        // line and a final separator. The forum title prefixes a literal "Memotion " to a
        // localised word.
        ForumCard forum = new ForumCard(this, getActivity(), "Memotion " + getActivity().getString(R.string.forum), System.getProperty("line.separator") +
                getActivity().getString(R.string.if_you_find_a_bug_or_have_any_suggestions_on_how_you_think_i_could_improve_the_application_please_visit_the_dedicated_forum_) +
                System.getProperty("line.separator") + System.getProperty("line.separator") + getActivity().getString(R.string.click_to_visit) + System.getProperty("line.separator"));
        // Ids are unique within this list and start at 1, not 0 as in the glossary.
        forum.setId("1");
        cards.add(forum);

        ForumCard roadmap = new ForumCard(this, getActivity(), getActivity().getString(R.string.what_s_coming_next_), System.getProperty("line.separator") +
                getActivity().getString(R.string.there_are_many_planned_features_please_visit_the_forum_to_see_my_to_do_list_) +
                System.getProperty("line.separator") + System.getProperty("line.separator") + getActivity().getString(R.string.click_to_visit) + System.getProperty("line.separator"));
        roadmap.setId("2");
        cards.add(roadmap);

        ForumCard multi = new ForumCard(this, getActivity(), getActivity().getString(R.string.i_can_only_add_one_of_everything), System.getProperty("line.separator") +
                getActivity().getString(R.string.this_is_a_limitation_in_this_release_you_ll_be_able_to_add_multiple_images_contacts_and_weblinks_in_a_future_version_) +
                System.getProperty("line.separator") + System.getProperty("line.separator") + getActivity().getString(R.string.coming_soon_) + System.getProperty("line.separator"));
        // From here on, each card is explicitly set not clickable. The forum and roadmap cards
        // leave that setting to ForumCard and the card defaults.
        multi.setId("3");
        multi.setClickable(false);
        cards.add(multi);

        ForumCard typing = new ForumCard(this, getActivity(), getActivity().getString(R.string.i_want_to_type_my_entries), System.getProperty("line.separator") +
                getActivity().getString(R.string.in_a_future_version_you_ll_be_able_to_do_this_in_a_simple_text_editor_and_the_content_of_your_typed_entry_will_also_be_analysed_) +
                System.getProperty("line.separator") + System.getProperty("line.separator") + getActivity().getString(R.string.coming_soon_) + System.getProperty("line.separator"));
        typing.setId("4");
        typing.setClickable(false);
        cards.add(typing);

        // The last three cards have no call-to-action line, only a final line separator.
        ForumCard playbackStutter = new ForumCard(this, getActivity(), getActivity().getString(R.string.the_playback_stutters), System.getProperty("line.separator") +
                getActivity().getString(R.string.i_m_working_on_a_fix_for_this_it_appears_that_the_device_is_sometimes_working_a_little_too_hard_with_everything_going_on_in_the_recording_screen_) +
                System.getProperty("line.separator"));
        playbackStutter.setId("5");
        playbackStutter.setClickable(false);
        cards.add(playbackStutter);

        ForumCard transcribe = new ForumCard(this, getActivity(), getActivity().getString(R.string.transcribe_doesn_t_work_properly), System.getProperty("line.separator") +
                getActivity().getString(R.string.i_m_working_on_a_fix_for_this_it_seems_as_though_the_transcription_will_cease_if_there_is_any_lengthy_pause_in_your_recording_additionally_the_resource_i_m_using_isn_t_liking_with_accents_doh_) +
                System.getProperty("line.separator"));
        transcribe.setId("6");
        transcribe.setClickable(false);
        cards.add(transcribe);

        ForumCard export = new ForumCard(this, getActivity(), getActivity().getString(R.string.encyption_doesn_t_change_anything_), System.getProperty("line.separator") +
                getActivity().getString(R.string.when_you_visualise_a_memory_from_within_memotion_it_will_automatically_unencrypt_the_emotions_however_if_exported_to_another_application_the_emotions_will_appear_encrypted_) +
                System.getProperty("line.separator"));
        export.setId("7");
        export.setClickable(false);
        cards.add(export);


        CardArrayAdapter adapter = new CardArrayAdapter(getActivity(), cards);
        // If help_list is not in the activity's view tree, the adapter is dropped and the list
        // stays empty, with no error.
        CardListView listView = (CardListView)getActivity().findViewById(R.id.help_list);
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }
}
