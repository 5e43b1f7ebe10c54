/* Stand-in for the Mobile Ads SDK's AdRequest and its Builder: the request keeps the targeting it was given. */
package com.google.android.gms.ads;

import java.util.Date;

public final class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    /**
     * This stub only stores gender and birthday and has no getters, unlike the SDK's AdRequest.
     */
    private final int gender;
    private final Date birthday;

    AdRequest(int gender, Date birthday) {
        this.gender = gender;
        this.birthday = birthday;
    }

    public static final class Builder {
        private int gender = GENDER_UNKNOWN;
        private Date birthday;

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(gender, birthday);
        }
    }
}
