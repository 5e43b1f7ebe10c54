/* Stand-in for one of the pheelicks visualizer's renderers: the plain bar pattern of Renderer. */
package com.pheelicks.visualizer.renderer;

import android.graphics.Paint;

public final class CircleRenderer extends Renderer {
    public CircleRenderer(Paint paint) {
        super(paint);
    }
}
