package com.jalrofen.memotion;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * Dialog of the candidate pictures of a web page; the chosen one is embedded into the entry.
 */
public class ActivitySelectImageDialog extends Activity {

	/** The picture URLs, in the grid's order. */
	static ArrayList fileNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_image);
		fileNames = getIntent().getStringArrayListExtra("image_urls");
		// image_urls may be missing; an empty list keeps the grid adapter and later lookups from
		// seeing null.
		if (fileNames == null) {
			fileNames = new ArrayList();
		}
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(new ImageGridAdapter(this, fileNames));
		// The entry file and page link pass straight through to the click listener.
		grid.setOnItemClickListener(new ImageSelectListener(this,
				getIntent().getStringExtra("flac_file"), getIntent().getStringExtra("web_link")));
	}
}
