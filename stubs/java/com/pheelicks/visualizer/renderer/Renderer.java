/*
 * Stand-in for the pheelicks visualizer's renderer base (not served here): draws a plain bar
 * pattern in its paint from the player's position, with no audio capture.
 */
package com.pheelicks.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class Renderer {
    protected final Paint paint;

    protected Renderer(Paint paint) {
        this.paint = paint;
    }

    /** level runs from 0 to 1 across the view, one value a bar. */
    public void render(Canvas canvas, float[] levels) {
        float width = canvas.getWidth() / (float) levels.length;
        for (int i = 0; i < levels.length; i++) {
            float x = width * i + width / 2;
            canvas.drawLine(x, canvas.getHeight(), x, canvas.getHeight() * (1 - levels[i]), paint);
        }
    }
}
