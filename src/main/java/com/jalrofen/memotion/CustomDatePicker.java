package com.jalrofen.memotion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

/**
 * The date of birth picker of the settings screen.
 */
public class CustomDatePicker extends DatePicker {

	public CustomDatePicker(Context context) {
		super(context);
	}

	/**
	 * This is the constructor used when the picker is inflated from a layout.
	 */
	public CustomDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
