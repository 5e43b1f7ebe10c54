package com.jalrofen.memotion;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

import java.util.GregorianCalendar;

/**
 * Shared set-up of the banner ad requests of the today and glossary pages: the gender and date of
 * birth saved in Settings go with the request for ad targeting, as the privacy policy says.
 */
final class AdRequestConfig {

    /** Returns the builder, ready for build(), with what of gender and birthday is set. */
    static AdRequest.Builder configure(Context context, AdRequest.Builder builder) {
        String sex = AppPreferences.getUserSex(context);
        // Any other value sends no gender; sex must not be null here.
        if (sex.equals("M")) {
            builder.setGender(AdRequest.GENDER_MALE);
        } else if (sex.equals("F")) {
            builder.setGender(AdRequest.GENDER_FEMALE);
        }
        int year = AppPreferences.getDobYear(context);
        // A year of zero or less means no date of birth is saved, so no birthday is sent.
        if (year > 0) {
            // the stored month is zero-based, as the calendar's is
            builder.setBirthday(new GregorianCalendar(year, AppPreferences.getDobMonth(context),
                    AppPreferences.getDobDay(context)).getTime());
        }
        if (DebugLog.debugEnabled) {
            Log.i("memotion", "ad request: gender " + sex + ", birth year " + year);
        }
        return builder;
    }
}
