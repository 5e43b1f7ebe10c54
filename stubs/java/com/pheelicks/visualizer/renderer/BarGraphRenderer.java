/* Stand-in for one of the pheelicks visualizer's renderers: the plain bar pattern of Renderer. */
package com.pheelicks.visualizer.renderer;

import android.graphics.Paint;

public final class BarGraphRenderer extends Renderer {
    public BarGraphRenderer(int divisions, Paint paint, boolean top) {
        super(paint);
    }
}
