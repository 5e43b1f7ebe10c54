package com.jalrofen.memotion;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import it.gmariotti.cardslib.library.view.CardView;

/**
 * Launcher: a pager of the dashboard, today and memories pages. Its static members let the
 * background tasks reach the running screen.
 */
public class ActivityMainFragment extends FragmentActivity {

	/** The running main screen, null once it is destroyed. */
	static ActivityMainFragment mActivity;
	static ViewPager viewPager;
	static int currentPage;
	static boolean isMinor;
	/** Set when the entry list must be rebuilt on the next return to this screen. */
	private static boolean refreshRequired;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The busy indicator of setProcessing is the action bar's progress spinner.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// Android requires requestWindowFeature before setContentView, or it throws.
		setContentView(R.layout.activity_main);
		// The spinner starts hidden until setProcessing(true) is called.
		setProgressBarIndeterminateVisibility(false);
		mActivity = this;
		isMinor = AppPreferences.isMinor(this);

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new MainPagerAdapter(this, getSupportFragmentManager()));
		MainPageChangeListener pageChangeListener = new MainPageChangeListener(this);
		viewPager.setOnPageChangeListener(pageChangeListener);
		// Setting the listener does not report the page already shown, so it is called here by
		// hand.
		pageChangeListener.onPageSelected(currentPage = viewPager.getCurrentItem());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new SetupTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new SetupTask(this).execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (refreshRequired) {
			// The flag is cleared before the rebuild, so one request gives exactly one rebuild.
			refreshRequired = false;
			EntryListFragment.updateList(this);
		}
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have replaced mActivity, so this only clears it while it
		// still points here.
		if (mActivity == this) {
			mActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_about:
				startActivity(new Intent(this, ActivityAboutFragment.class));
				return true;
			case android.R.id.home:
				// Up goes back to the dashboard page.
				viewPager.setCurrentItem(0, true);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/** Shows or hides the busy indicator; callable from any thread. */
	static void setProcessing(final boolean processing) {
		// The screen is read once into a local, so a later onDestroy cannot null it under the
		// runnable. With no screen the call does nothing.
		final ActivityMainFragment activity = mActivity;
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.setProgressBarIndeterminateVisibility(processing);
				}
			});
		}
	}

	/** Marks the entry list for a rebuild when this screen comes back. */
	static void setRefreshRequired(boolean required) {
		refreshRequired = required;
	}

	/**
	 * Shows an analysis result: the segments' values joined one per line, with a card to rate the
	 * analysis through voteUrl; or, when ok is false, the message.
	 */
	static void showAnalysis(boolean ok, String groupPrimary, String groupSecondary,
			String compositPrimary, String compositSecondary, String temperValue,
			String composureMeter, String temperMeter, String offset, String duration,
			String voteUrl, String message) {
		ActivityMainFragment activity = mActivity;
		// Tasks can finish after the screen is gone; the result is then dropped.
		if (activity == null || activity.isFinishing()) {
			if (DebugLog.debugEnabled) Log.w("memotion", "showAnalysis: no main screen");
			return;
		}
		if (!ok) {
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			return;
		}
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		// EntryCard takes temperMeter before composureMeter, the reverse of this method's
		// parameter order.
		EntryCard entryCard = new EntryCard(activity, groupPrimary, groupSecondary, compositPrimary,
				compositSecondary, temperValue, temperMeter, composureMeter, offset, duration);
		entryCard.setInnerLayout(R.layout.card_emotions_layout);
		CardView entryView = new CardView(activity);
		entryView.setCard(entryCard);
		layout.addView(entryView);
		RatingCard ratingCard = new RatingCard(activity, activity.getString(R.string.analysis_feedback), voteUrl);
		ratingCard.setInnerLayout(R.layout.card_vote_layout);
		CardView ratingView = new CardView(activity);
		ratingView.setCard(ratingCard);
		layout.addView(ratingView);
		// The scroll view lets the two cards scroll inside the dialog when they are taller than
		// it.
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(layout);
		// The OK button has a null listener, so it only dismisses the dialog.
		new AlertDialog.Builder(activity).setTitle(R.string.emotion_analysis).setView(scroll)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
