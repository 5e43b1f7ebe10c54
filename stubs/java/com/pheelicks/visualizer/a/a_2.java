/* Stand-in for one of the pheelicks visualizer's renderers: the plain bar pattern of Renderer. */
package com.pheelicks.visualizer.a;

import android.graphics.Paint;

public final class a_2 extends Renderer {
    public a_2(int divisions, Paint paint, boolean top) {
        super(paint);
    }
}
