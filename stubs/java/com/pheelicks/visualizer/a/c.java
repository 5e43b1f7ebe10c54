/* Stand-in for one of the pheelicks visualizer's renderers: the plain bar pattern of Renderer. */
package com.pheelicks.visualizer.a;

import android.graphics.Paint;

public final class c extends Renderer {
    public c(Paint paint) {
        super(paint);
    }
}
