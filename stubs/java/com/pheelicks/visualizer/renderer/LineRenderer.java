/* Stand-in for one of the pheelicks visualizer's renderers: the plain bar pattern of Renderer. */
package com.pheelicks.visualizer.renderer;

import android.graphics.Paint;

public final class LineRenderer extends Renderer {
    public LineRenderer(Paint paint, Paint flashPaint) {
        super(paint);
    }
}
