/*
 * Builds the JSON bodies for the verbal score exchange. buildVote makes a flat object of five
 * string fields. buildParent nests recorder, analysis-option, subject and audio-format objects.
 * Both methods catch JSONException, print it, and return the object with whatever was put before
 * the failure.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to build JSONObjects for Verbal Score transfer
 * 
 * provides methods for building JSONObjects Vote and Parent
 */
public final class JsonPayloads {

    /**
     * Builds vote JSONObject
     * 
     * @param offset
     * @param duration
     * @param voteScore
     * @param verbalVote
     * @return - JSONObject
     */
    public static JSONObject buildVote(String offset, String duration, String voteScore,
            String verbalVote) {

        // Four fields come from the arguments; the subject is fixed to "CompositeMood".
        JSONObject vote = new JSONObject();

        try {
            vote.put("offset", offset);
            vote.put("duration", duration);
            vote.put("subject", "CompositeMood");
            vote.put("voteScore", voteScore);
            vote.put("verbalVote", verbalVote);
        } catch (JSONException je) {
            je.printStackTrace();
            if (DebugLog.debugEnabled) {
                Log.e("memotion", "getVoteParent() JSONException");
            }
        }

        return vote;
    }

    /**
     * Builds parent JSONObject
     * 
     * @param context
     * @return - JSONObject
     */
    public static JSONObject buildParent(Context context) {

        JSONObject parent = new JSONObject();
        JSONObject recorder = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject analysis = new JSONObject();
        JSONObject subject = new JSONObject();
        // Read once and used for both recorder and subject. For a minor, gender and
        // manufacturer-model are left out, while the app version and Android id are sent either
        // way.
        boolean minorCheck = AppPreferences.isMinor(context);

        try {
            if (!minorCheck) {
                recorder.put("gender", DeviceUtils.getGender(context));
                recorder.put("device_info", Build.MANUFACTURER + "-" + Build.MODEL);
            }
            // memotion_id carries the app_version string resource, not a user id.
            recorder.put("memotion_id", context.getString(R.string.app_version));
            recorder.put("device_id", DeviceUtils.getAndroidId(context));
            parent.put("recorder_info", recorder);

            // Asks for phrase analysis but not the base-emotion summary.
            analysis.put("base_emotions_summary", false);
            analysis.put("phrases", true);
            parent.put("analysis_options", analysis);

            if (!minorCheck) {
                subject.put("gender", DeviceUtils.getGender(context));
                subject.put("device_info", Build.MANUFACTURER + "-" + Build.MODEL);
            }
            subject.put("memotion_id", context.getString(R.string.app_version));
            subject.put("device_id", DeviceUtils.getAndroidId(context));
            parent.put("subject_info", subject);

            // Describes mono, 16-bit, 8000 Hz WAV audio. All values are strings, not JSON numbers.
            data.put("type", "wav");
            data.put("channels", "1");
            data.put("sample_rate", "8000");
            data.put("bits_per_sample", "16");
            parent.put("data_format", data);
        } catch (JSONException je) {
            je.printStackTrace();
            if (DebugLog.debugEnabled) {
                Log.e("memotion", "getParent() JSONException");
            }
        }

        return parent;
    }
}
