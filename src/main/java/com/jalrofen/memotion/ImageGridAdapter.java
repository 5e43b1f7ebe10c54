/*
 * Supplies grid cells for a list of image URLs, one ImageView per URL. getView inflates a new cell
 * or reuses a recycled one, then hands it and its URL to the shared image loader. The loader fills
 * the cell asynchronously and reports load starts and cancellations to a new ImageLoadListener.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/*
 Grid adapter for stock images
 */

public final class ImageGridAdapter extends BaseAdapter {

	/**
	 * Raw list; getView casts each element to String, so the list must hold only URL strings.
	 */
	private final ArrayList imageUrls;
	private final ImageLoader imageLoader;
	private Context context;
	
	public ImageGridAdapter(Context c, ArrayList imageUrls) {
		context = c;
		this.imageUrls = imageUrls;
		// ImageLoader is a process-wide singleton, and init is called with a default configuration
		// every time an adapter is constructed.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(new ImageLoaderConfiguration.Builder(context).build());
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0, so callers can't look up a URL or a stable
		// id through the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Every view, new or recycled, loads the image of its own position.
	 */
	@Override
	public View getView(int position,
						View convertView,
						ViewGroup parent) {
		ImageView imageView;
		// Both branches cast to ImageView, so the root of grid_item and any recycled view must be
		// ImageViews.
		if (convertView == null) {
			// If it's not recycled, initialize some attributes
			imageView = (ImageView) ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.grid_item, parent, false);	
		} else {
			imageView = (ImageView) convertView;
		}
		imageLoader.displayImage((String) imageUrls.get(position), imageView, 
				new ImageLoadListener(this));
		return imageView;
	}
}
