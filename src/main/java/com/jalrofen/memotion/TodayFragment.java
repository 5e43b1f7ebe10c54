/*
 * Builds the Today screen: a Google map centred on the last known location, four content cards
 * (weather, headlines, today in history, horoscope) and a banner ad. Each feed starts a background
 * task, which fetches when the cache is stale or empty and loads the cached copy otherwise. The
 * static update methods put a new card into the matching view. Card views and has-flags are static
 * so those methods work without a fragment instance; the flags choose setCard or replaceCard and
 * are cleared in onDestroy. AdLoadListener counts ad failures here and retries through requestAd.
 */
package com.jalrofen.memotion;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import it.gmariotti.cardslib.library.view.CardView;

public final class TodayFragment extends Fragment {
  /**
   * These static flags record whether the matching card view already holds a card, so the update
   * methods call replaceCard instead of setCard; onDestroy clears all four.
   */
  private static boolean hasHoroscope = false;
  private static HoroscopeCard horoscopeCard;
  private static CardView horoscopeCardView;
  private static boolean hasWeather = false;
  private static WeatherCard weatherCard;
  private static CardView weatherCardView;
  private static boolean hasTodayInHistory = false;
  private static TodayInHistoryCard todayInHistoryCard;
  private static CardView todayInHistoryCardView;
  private static boolean hasHeadlines = false;
  private static HeadlinesCard headlinesCard;
  private static CardView headlinesCardView;
  /**
   * Both stay null when Play services are unavailable, which is why the lifecycle methods check
   * them before forwarding calls.
   */
  private MapView mapView;
  private GoogleMap googleMap;
  AdView adView;
  /**
   * AdLoadListener resets this to 0 on a successful load and adds one per failure; reaching 5
   * hides adLayout and stops retries.
   */
  int adFailureCount;
  RelativeLayout adLayout;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final FragmentActivity activity = getActivity();
    View rootView = inflater.inflate(R.layout.fragment_today_layout, container, false);
    // The static card views are reassigned each time the view is created, so the update methods
    // target the current layout and not one left by an earlier instance.
    weatherCardView = (CardView) rootView.findViewById(R.id.cardWeather);
    todayInHistoryCardView = (CardView) rootView.findViewById(R.id.cardTIH);
    horoscopeCardView = (CardView) rootView.findViewById(R.id.cardHoroscope);
    headlinesCardView = (CardView) rootView.findViewById(R.id.cardHeadlines);
    
    int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
    
    // A status of 0 means Play services are usable; any other code shows the library's error
    // dialog, and the map fields stay unset.
    if (status == 0) {
    	// transparent overlay over the fragment's views
    	FrameLayout mfl = new FrameLayout(activity);
        // It is appended with MATCH_PARENT in both directions, so it spans the whole root view.
        mfl.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ViewGroup) rootView).addView(mfl, params);
      
	    mapView = (MapView) rootView.findViewById(R.id.map_today);
	    // The MapView must receive onCreate before getMap is called; its later lifecycle calls are
	    // forwarded from onResume, onPause, onDestroy and onLowMemory.
	    mapView.onCreate(savedInstanceState);
	    googleMap = mapView.getMap();
	    
	    // Initialization failures are only printed, and setup continues with the map obtained
	    // above.
	    try {
	      MapsInitializer.initialize(activity);
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  
	    googleMap.getUiSettings().setMyLocationButtonEnabled(true);
	    googleMap.getUiSettings().a();
	    
	    GoogleMap.OnMapClickListener mapClickListener = new MapClickListener(this);
	    googleMap.setOnMapClickListener(mapClickListener);
	
	    // When no enabled provider has a fix, no marker is added and the camera stays where the
	    // map starts.
	    Location myLocation = LocationHelper.getLastKnownLocation(activity);
	    if (myLocation != null) {
	      double lt = myLocation.getLatitude();
	      double lg = myLocation.getLongitude();
	
	      LatLng latLng = new LatLng(lt, lg);
	      MarkerOptions markerOptions = new MarkerOptions();
	      markerOptions.position(latLng);
	      markerOptions.title(activity.getString(R.string.current_location));
	      googleMap.addMarker(markerOptions);
	
	      if (DebugLog.debugEnabled) {
	        Log.v("memotion", "moveMap");
	      }
	
	      LatLng cameraTarget = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
	      CameraPosition.Builder positionBuilder = new CameraPosition.Builder();
	      positionBuilder.target(cameraTarget);
	      // Zoom level 15, on the same coordinates as the marker, centres the view on the marker.
	      positionBuilder.zoom(15.0F);
	      CameraPosition cameraPosition = positionBuilder.build();
	      googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	    }
    } else {
    	if (DebugLog.debugEnabled) {
    		Log.w("memotion", "MAP ERROR!");
    	}
    	GooglePlayServicesUtil.getErrorDialog(status, activity).show();
    }

    // From API 11, AsyncTask.execute runs tasks one after another, so here the four feeds go to
    // THREAD_POOL_EXECUTOR and run in parallel; older versions only offer execute.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // For each feed, a fresh fetch runs when its should-update check is true or no cached value
      // exists; otherwise the cached copy is loaded.
      if (AppPreferences.shouldUpdateWeather(activity) ||
          AppPreferences.getTemperature(activity) == null) {
        new WeatherFetchTask(activity.getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      } else {
    	new CachedWeatherLoadTask(activity.getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }

      if (AppPreferences.shouldUpdateHeadlines(activity) ||
          AppPreferences.getHeadlines(activity) == null) {
        new HeadlinesFetchTask(activity.getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      } else {
        new HeadlinesLoadTask(activity.getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }

      if (AppPreferences.shouldUpdateTih(activity) ||
          AppPreferences.getTihText(activity) == null) {
        new TodayInHistoryFetchTask(activity.getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      } else {
        new EventsLoadTask(activity.getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }

      if (AppPreferences.shouldUpdateHoroscope(activity) ||
          AppPreferences.getHoroscope(activity) == null) {
        new HoroscopeFetchTask(activity.getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      } else {
        new TextLoadTask(activity.getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    } else {
      // Same choice per feed as above, using execute.
      if (AppPreferences.shouldUpdateWeather(activity) ||
          AppPreferences.getTemperature(activity) == null) {
        new WeatherFetchTask(activity.getApplicationContext()).execute();
      } else {
    	new CachedWeatherLoadTask(activity.getApplicationContext()).execute();
      }

      if (AppPreferences.shouldUpdateHeadlines(activity) ||
          AppPreferences.getHeadlines(activity) == null) {
        new HeadlinesFetchTask(activity.getApplicationContext()).execute();
      } else {
        new HeadlinesLoadTask(activity.getApplicationContext()).execute();
      }

      if (AppPreferences.shouldUpdateTih(activity) ||
          AppPreferences.getTihText(activity) == null) {
        new TodayInHistoryFetchTask(activity.getApplicationContext()).execute();
      } else {
        new EventsLoadTask(activity.getApplicationContext()).execute();
      }

      if (AppPreferences.shouldUpdateHoroscope(activity) ||
          AppPreferences.getHoroscope(activity) == null) {
        new HoroscopeFetchTask(activity.getApplicationContext()).execute();
      } else {
        new TextLoadTask(activity.getApplicationContext()).execute();
      }
    }
    
    // create the adView
    adView = new AdView(activity);
    // The ad view is built in code and added to the ad_layout container, which AdLoadListener
    // hides after repeated failures.
    adLayout = (RelativeLayout) rootView.findViewById(R.id.ad_layout);
    adLayout.addView(adView);

    // set AdId
    adView.setAdUnitId("YOUR_AD_UNIT_ID");

    // set AdSize
    adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);

    // This is the first request; later ones come from the retry path after failed loads.
    requestAd();

    return rootView;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without this, onCreateOptionsMenu is not invoked and the refresh action never appears.
    setHasOptionsMenu(true);
  }

  @Override
  public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.fragment_today_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    final FragmentActivity activity = getActivity();
    // It starts as true so the refresh case returns handled; every other item goes to the
    // superclass.
    boolean handled = true;

    switch (item.getItemId()) {
      case R.id.action_refresh:
        if (DebugLog.debugEnabled) {
          Log.v("memotion", "actionbar button pressed: action_refresh");
        }

        // Refresh fetches all four feeds every time, skipping the staleness and cache checks used
        // in onCreateView.
        ActivityMainFragment.setProcessing(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          new WeatherFetchTask(activity.getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
          new HeadlinesFetchTask(activity.getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
          new TodayInHistoryFetchTask(activity.getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
          new HoroscopeFetchTask(activity.getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
          new WeatherFetchTask(activity.getApplicationContext()).execute();
          new HeadlinesFetchTask(activity.getApplicationContext()).execute();
          new TodayInHistoryFetchTask(activity.getApplicationContext()).execute();
          new HoroscopeFetchTask(activity.getApplicationContext()).execute();
        }
        break;
      default:
        handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  /**
   * Builds a request through AdRequestConfig from the current activity and loads it into adView. A
   * new AdLoadListener is attached on each call, so the failure count stays on this fragment.
   */
  final void requestAd() {
    final FragmentActivity activity = getActivity();
    AdRequest adRequest;
    AdRequest.Builder builder = new AdRequest.Builder();
    adRequest = AdRequestConfig.configure(activity, builder).build();

    // adView is null after onDestroy, so a retry that arrives after destruction does nothing.
    if (adView != null) {
      adView.loadAd(adRequest);
      adView.setAdListener(new AdLoadListener(TodayFragment.this));
    }
  }

  /**
   * Replaces the weather card with a new one built from the given values. If no card was ever
   * built, the flag is forced to false. A missing static view is looked up through context, which
   * must then be an Activity showing cardWeather. The inner layout is set before the card is
   * attached. replaceCard is used when a card is already shown and setCard otherwise, and the flag
   * is set afterwards.
   */
  public static void updateWeatherCard(Context context,
                                       String description,
                                       Bitmap icon,
                                       String maxTemperature,
                                       String minTemperature,
                                       String sunrise,
                                       String sunset,
                                       String currentTemperature) {
    if (DebugLog.debugEnabled) {
      Log.i("memotion", "updateWeatherCard: hasWeather: " + hasWeather);
    }
    if (weatherCard == null) hasWeather = false;
    weatherCard = new WeatherCard(context, description, icon, maxTemperature, minTemperature, sunrise, sunset, currentTemperature);
    if (weatherCardView == null) {
      if (DebugLog.debugEnabled) {
        Log.w("memotion", "cardViewWeather: null");
      }
      weatherCardView = (CardView) ((Activity) context).findViewById(R.id.cardWeather);
    }
    weatherCard.setInnerLayout(R.layout.card_weather_layout);
    if (hasWeather) {
      if (DebugLog.debugEnabled) {
        Log.i("memotion", "hasWeather: true");
      }
      weatherCardView.replaceCard(weatherCard);
    } else {
      weatherCardView.setCard(weatherCard);
    }
    hasWeather = true;
  }

  /**
   * Same flow as updateWeatherCard for the today-in-history card, titled from
   * R.string.today_in_history and using the shared text layout.
   */
  public static void updateTodayInHistoryCard(Context context,
                                              String body) {
    if (todayInHistoryCard == null) hasTodayInHistory = false;
    todayInHistoryCard = new TodayInHistoryCard(context, context.getString(R.string.today_in_history), body);
    if (todayInHistoryCardView == null) {
      if (DebugLog.debugEnabled) {
        Log.w("memotion", "cardViewTIH: null");
      }
      todayInHistoryCardView = (CardView) ((Activity) context).findViewById(R.id.cardTIH);
    }
    todayInHistoryCard.setInnerLayout(R.layout.card_text_layout);
    if (hasTodayInHistory) {
      if (DebugLog.debugEnabled) {
        Log.i("memotion", "hasTIH: true");
      }
      todayInHistoryCardView.replaceCard(todayInHistoryCard);
    } else {
      todayInHistoryCardView.setCard(todayInHistoryCard);
    }
    hasTodayInHistory = true;
  }

  /**
   * Same flow for the horoscope card; the card itself appends the star sign to its title.
   */
  public static void updateHoroscopeCard(Context context,
                                         String body) {
    if (DebugLog.debugEnabled) {
      Log.i("memotion", "updateHoroscope: hasHoroscope: " + hasHoroscope);
    }
    if (horoscopeCard == null) hasHoroscope = false;
    horoscopeCard = new HoroscopeCard(context, context.getString(R.string.horoscope), body);
    if (horoscopeCardView == null) {
      if (DebugLog.debugEnabled) {
        Log.w("memotion", "cardViewHoroscope: null");
      }
      horoscopeCardView = (CardView) ((Activity) context).findViewById(R.id.cardHoroscope);
    }
    horoscopeCard.setInnerLayout(R.layout.card_text_layout);
    if (hasHoroscope) {
      if (DebugLog.debugEnabled) {
        Log.i("memotion", "hasHoroscope: true");
      }
      horoscopeCardView.replaceCard(horoscopeCard);
    } else {
      horoscopeCardView.setCard(horoscopeCard);
    }
    hasHoroscope = true;
  }

  /**
   * Same flow for the headlines card, titled from R.string.world_news.
   */
  public static void updateHeadlinesCard(Context context,
                                       String body) {
    if (headlinesCard == null) hasHeadlines = false;
    headlinesCard = new HeadlinesCard(context, context.getString(R.string.world_news), body);
    if (headlinesCardView == null) {
      if (DebugLog.debugEnabled) {
        Log.w("memotion", "cardViewHeadlines: null");
      }
      headlinesCardView = (CardView) ((Activity) context).findViewById(R.id.cardHeadlines);
    }
    headlinesCard.setInnerLayout(R.layout.card_text_layout);
    if (hasHeadlines) {
      if (DebugLog.debugEnabled) {
        Log.i("memotion", "hasHeadlines: true");
      }
      headlinesCardView.replaceCard(headlinesCard);
    } else {
      headlinesCardView.setCard(headlinesCard);
    }
    hasHeadlines = true;
  }

  /**
   * Pauses the map, turns off its my-location layer and pauses the ad, all before the superclass
   * call.
   */
  @Override
  public final void onPause() {
    if (mapView != null && googleMap != null) {
      mapView.onPause();
      googleMap.setMyLocationEnabled(false);
    }
    if (adView != null) adView.pause();
    super.onPause();
  }

  @Override
  public final void onResume() {
    if (mapView != null && googleMap != null) {
      mapView.onResume();
    }
    if (adView != null) adView.resume();
    super.onResume();
  }

  /**
   * Releases the map and the ad and clears the has-flags, so the next created view gets setCard on
   * its new card views; the static card objects themselves are kept.
   */
  @Override
  public final void onDestroy() {
    super.onDestroy();
    if (mapView != null && googleMap != null) {
      googleMap.setMyLocationEnabled(false);
      mapView.onDestroy();
    }
    
    if (adView != null) {
    	// adView is set to null last, and only if every teardown call before it succeeds.
    	try {
    		adView.removeAllViews();
    		adView.destroyDrawingCache();
    		adView.invalidate();
    		adView.destroy();
    		adView = null;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    hasHoroscope = false;
    hasWeather = false;
    hasTodayInHistory = false;
    hasHeadlines = false;
  }

  /**
   * Forwards the low-memory call to the map only; the ad view gets no call.
   */
  @Override
  public final void onLowMemory() {
    super.onLowMemory();
    if (mapView != null) {
      mapView.onLowMemory();
    }
  }
}
