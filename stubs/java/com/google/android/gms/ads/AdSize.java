/* Stand-in for the Mobile Ads SDK's AdSize. */
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Fixed height 50; the SDK's smart banner height depends on the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
