/*
 * Stand-in for the pheelicks VisualizerView (not served here): while a linked player plays, each
 * added renderer draws bars that follow the playback position; there is no audio capture.
 */
package com.pheelicks.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;

import com.pheelicks.visualizer.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

public class VisualizerView extends View {
    private final List<Renderer> renderers = new ArrayList<Renderer>();
    private MediaPlayer player;

    public VisualizerView(Context context) {
        this(context, null);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addRenderer(Renderer renderer) {
        renderers.add(renderer);
        invalidate();
    }

    /** Links the view to a player. */
    public void link(MediaPlayer mediaPlayer) {
        // Only kept; the real view opens an audio Visualizer on the player's session, needing
        // RECORD_AUDIO.
        player = mediaPlayer;
        invalidate();
    }

    /** Releases the player link. */
    public void release() {
        player = null;
        renderers.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (player == null) {
            return;
        }
        int position;
        try {
            position = player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return;
        }
        float[] levels = new float[16];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = (float) (0.5 + 0.5 * Math.sin(position / 100.0 + i));
        }
        for (Renderer renderer : renderers) {
            renderer.render(canvas, levels);
        }
        if (player.isPlaying()) {
            postInvalidateDelayed(50);
        }
    }
}
