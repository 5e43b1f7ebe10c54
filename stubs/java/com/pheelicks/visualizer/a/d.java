/* Stand-in for one of the pheelicks visualizer's renderers: the plain bar pattern of Renderer. */
package com.pheelicks.visualizer.a;

import android.graphics.Paint;

public final class d extends Renderer {
    public d(Paint paint, Paint flashPaint) {
        super(paint);
    }
}
