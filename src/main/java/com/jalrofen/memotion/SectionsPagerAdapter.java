/*
 * Supplies the three pages of the about screen: about, glossary and help. getItem creates a new
 * fragment for each call and passes a 1-based "section_number" argument. Page titles come from the
 * hosting fragment's string resources, uppercased in the default locale. getCount limits positions
 * to 0 through 2; other positions fall back to the about page, or to an empty title.
 */
package com.jalrofen.memotion;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.Locale;

public final class SectionsPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    /**
     * The host is used only to resolve title strings in getPageTitle.
     */
    final ActivityAboutFragment fragment;

    public SectionsPagerAdapter(ActivityAboutFragment about, android.support.v4.app.FragmentManager fm) {
        super(fm);
        this.fragment = about;
    }

    @Override
    public final Fragment getItem(int position) {
        // This local variable hides the field of the same name, so getItem never touches the host
        // fragment.
        Fragment fragment;
        Bundle args;

        args = new Bundle();

        switch (position) {
            case 0:
                fragment = new AboutFragment();
                // The argument is 1-based: position 0 stores section_number 1.
                args.putInt(
                        "section_number",
                        position + 1);
                fragment.setArguments(args);
                break;
            case 1:
                fragment = new GlossaryFragment();
                args.putInt(
                        "section_number",
                        position + 1);
                fragment.setArguments(args);
                break;
            case 2:
                fragment = new HelpFragment();
                args.putInt(
                        "section_number",
                        position + 1);
                fragment.setArguments(args);
                break;
            // A position outside 0 to 2 gets the about page, with section_number set to position +
            // 1.
            default:
                fragment = new AboutFragment();
                args.putInt(
                        "section_number",
                        position + 1);
                fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public final int getCount() {
        // about, glossary and help pages
        return 3;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        String title;
        Locale l;

        // Uppercasing follows the device locale, so letters such as i can change differently in
        // some languages.
        l = Locale.getDefault();
        title = "";

        switch (position) {
            case 0:
                title = fragment.getString(R.string.title_about).
                        toUpperCase(l);
                break;
            case 1:
                title = fragment.getString(R.string.title_glossary).
                        toUpperCase(l);
                break;
            case 2:
                title = fragment.getString(R.string.title_help).
                        toUpperCase(l);
                break;
        }

        // A position outside 0 to 2 keeps the empty title set above.
        return title;
    }
}
