/*
 * Stand-in for the Maps API's MapView (Google Play services are not served here): a plain
 * background with each marker drawn as a dot and its title, placed around the camera's target.
 * A tap reports the camera's target to the map's click listener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapView extends View implements View.OnClickListener {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xCF, 0xE8, 0xC4));
        setOnClickListener(this);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    /** The map shown by this view. */
    public GoogleMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    @Override
    public void onClick(View v) {
        if (map.clickListener != null) {
            map.clickListener.onMapClick(map.camera != null ? map.camera.target : null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // pixels per degree at the camera's zoom, as on a Mercator map 256 pixels wide at zoom 0
        double scale = 256 * Math.pow(2, map.camera != null ? map.camera.zoom : 0) / 360.0;
        LatLng centre = map.camera != null ? map.camera.target : null;
        paint.setTextSize(28);
        for (MarkerOptions marker : map.markers) {
            if (marker.position == null) {
                continue;
            }
            float x = cx, y = cy;
            if (centre != null) {
                x += (float) ((marker.position.longitude - centre.longitude) * scale);
                // Latitude scales linearly here; on a real Mercator map, pixels per degree grow
                // away from the equator.
                y -= (float) ((marker.position.latitude - centre.latitude) * scale);
            }
            paint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
            canvas.drawCircle(x, y, 12, paint);
            if (marker.title != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(marker.title, x + 16, y + 8, paint);
            }
        }
    }
}
