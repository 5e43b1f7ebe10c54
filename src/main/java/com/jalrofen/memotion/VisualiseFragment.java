/*
 * Displays the outcome of one analysis: a user image, several result cards, a small location map
 * and a looping audio player that drives a visualiser. onCreateView stores the view handles in
 * static fields, so other classes can call the static show, hide and set methods without a
 * fragment reference, but only after the view exists. The start button plays the WAV path first
 * and falls back to the FLAC path, then attaches renderers to the visualiser. The stop button and
 * a ringing phone both go through stopPlayback. onDestroy releases the player and visualiser,
 * unregisters the call listener and clears ActivityVisualise.visualiseFragment.
 */
package com.jalrofen.memotion;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pheelicks.visualizer.VisualizerView;
import com.pheelicks.visualizer.renderer.BarGraphRenderer;
import com.pheelicks.visualizer.renderer.CircleBarRenderer;
import com.pheelicks.visualizer.renderer.CircleRenderer;
import com.pheelicks.visualizer.renderer.LineRenderer;

import it.gmariotti.cardslib.library.view.CardView;

import java.io.File;
import java.io.IOException;

public final class VisualiseFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Read by VoteCard before an upload; while it is null, a rating is never uploaded.
	 */
	static String analysisId = null;
	/**
	 * These two are assigned by VoteCard.setupInnerViewElements, not by this class, so the setters
	 * that use them need the feedback card's view built first.
	 */
	static RatingBar ratingBar;
	static EditText commentField;	
	
    /**
     * These static handles are shared by the static show and hide methods, and each run of
     * onCreateView replaces them.
     */
    private static ImageView	userImageView;
    private static CardView 	transcriptCardView;
    private static TextCard 	transcriptCard;
    private static CardView 	emotionsCardView;
    private static EmotionsCard emotionsCard;
    private static CardView 	horoscopeCardView;
    private static TextCard 	horoscopeCard;
    private static CardView 	todayInHistoryCardView;
    private static TextCard 	todayInHistoryCard;
    private static CardView 	worldNewsCardView;
    private static TextCard 	worldNewsCard;
    private static CardView 	voteCardView;
    private static VoteCard 	voteCard;
    private static CardView 	weatherCardView;
    private static WeatherCard weatherCard;
    private static CardView 	webLinkCardView;
    private static WebLinkCard 	webLinkCard;
    private static CardView 	friendsCardView;
    private static FriendsCard 	friendsCard;
	/**
	 * This belongs to the instance, while map is static; the lifecycle methods check both before
	 * touching the map.
	 */
	private MapView       	mapView;	
	private VisualizerView 			visualizerView;
	private static GoogleMap 		map;	    
    private ImageButton 			stopButton;	  
    private ImageButton 			startButton;
    private MediaPlayer 			mediaPlayer;
    /**
     * Created during field initialisation so that it holds this fragment. The same object is
     * registered in onCreateView and unregistered in onDestroy.
     */
    private final PhoneStateListener	phoneListener = new PlaybackCallListener(this);

    private static TelephonyManager telephonyManager;
    private static RelativeLayout 	transcriptLayout;
	private static RelativeLayout 	emotionsLayout;
	private static RelativeLayout 	friendsLayout;
	private static RelativeLayout 	webLinkLayout;
	private static RelativeLayout	voteLayout;;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final FragmentActivity activity = getActivity();
		// attachToRoot is false because the fragment manager attaches the view returned below.
		View rootView = inflater.inflate(R.layout.fragment_visualise_layout, container, false);		
		// Set the view handles:
		userImageView 		  = (ImageView) rootView.findViewById(R.id.imageViewUserImage);  
        transcriptCardView    = (CardView)  rootView.findViewById(R.id.cardTranscript);
        emotionsCardView   	  = (CardView)  rootView.findViewById(R.id.cardEmotions);
        voteCardView          = (CardView)  rootView.findViewById(R.id.cardVote);
        weatherCardView       = (CardView)  rootView.findViewById(R.id.cardWeather);
        horoscopeCardView     = (CardView)  rootView.findViewById(R.id.cardHoroscope);
        webLinkCardView       = (CardView)  rootView.findViewById(R.id.cardWebLink);        
        todayInHistoryCardView= (CardView)  rootView.findViewById(R.id.cardTIH);        
        friendsCardView       = (CardView)  rootView.findViewById(R.id.cardFriends);
        worldNewsCardView     = (CardView)  rootView.findViewById(R.id.cardHeadlines);
        friendsLayout    	  = (RelativeLayout) rootView.findViewById(R.id.relFriends);
        emotionsLayout		  = (RelativeLayout) rootView.findViewById(R.id.relEmo);
        transcriptLayout 	  = (RelativeLayout) rootView.findViewById(R.id.relTran);
        voteLayout       	  = (RelativeLayout) rootView.findViewById(R.id.relVote);
        webLinkLayout    	  = (RelativeLayout) rootView.findViewById(R.id.relWebLink);
        stopButton 			  = (ImageButton) rootView.findViewById(R.id.stop);   
        stopButton.setOnClickListener(this);
        startButton 		  = (ImageButton) rootView.findViewById(R.id.start);    
        startButton.setOnClickListener(this);
        // Setup the visualiser view:
        visualizerView = (VisualizerView)rootView.findViewById(R.id.visualizerView);
        // Setup the default call state listener:
        telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // From here on, call-state events reach PlaybackCallListener until onDestroy unregisters
        // it.
        telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);       
        // Only set up the map when Google Play services are available:
	    final int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
	    // Zero is the Play services success code. Any other code is shown in the error dialog and
	    // mapView stays null for this instance, so the lifecycle methods skip the map.
	    if (errorCode == 0) {	    	
	    	mapView = (MapView) rootView.findViewById(R.id.map_visualise);
	    	// Gets to GoogleMap from the MapView and does initialisation stuff
	    	mapView.onCreate(savedInstanceState);	    	
	       	map = mapView.getMap();
	       	// Initialise the maps library:
            try {
                // A failure to initialise is only printed, and setup carries on with the map as
                // returned.
                MapsInitializer.initialize(activity);
            } catch(Exception e) {
                e.printStackTrace();
            }
	    	// Configure the map:
	    	map.getUiSettings().setMyLocationButtonEnabled(false); 
	    	map.getUiSettings().a();
	    	// A tap on the map is handled by VisualiseMapClickListener, which gets this fragment
	    	// for its activity.
	    	map.setOnMapClickListener(new VisualiseMapClickListener(this));
	      
	    } else {
	    	if (DebugLog.debugEnabled) Log.w("memotion","MAP ERROR!");
	    	GooglePlayServicesUtil.getErrorDialog(errorCode, activity).show(); // dialog gives resolution link
	    }
	    // The artwork is read from the FLAC path in the background. From HONEYCOMB on, plain
	    // execute runs tasks one at a time, so the thread-pool executor lets this task run
	    // alongside others.
	    File albumArtFile = new File(ActivityVisualise.flacFilePath);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new ArtworkLoader(activity,albumArtFile)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new ArtworkLoader(activity,albumArtFile).execute();
		}
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Each call builds a new card and binds it to the handle found in onCreateView, replacing any
	 * card already in that view.
	 */
	public static void showTranscriptCard(Context context,String transcript) {
		transcriptCard = new TextCard(context, context.getString(R.string.transcript), transcript);
		transcriptCard.setInnerLayout(R.layout.card_text_layout);
        transcriptCardView.setCard(transcriptCard);
	}
	
	/**
	 * Both the card and its surrounding layout are set to GONE, and the show methods never reset
	 * visibility.
	 */
	public static void hideTranscriptCard() {
		transcriptCardView.setVisibility(View.GONE);
		transcriptLayout.setVisibility(View.GONE);
	}	
	
	/**
	 * The strings go to EmotionsCard in this exact order.
	 */
	public static void showEmotionsCard(Context context,String mgp, String mgs, String cmp, 
			String cms, String tv, String tm, String cm, String offset, String duration) {
		emotionsCard = new EmotionsCard(context,  mgp, mgs, cmp, cms, tv, tm, cm, offset, duration);
		emotionsCard.setInnerLayout(R.layout.card_emotions_layout);
        emotionsCardView.setCard(emotionsCard);
	}
	
	public static void hideEmotionsCard() {
		emotionsCardView.setVisibility(View.GONE);
		emotionsLayout.setVisibility(View.GONE);
	}

	public static void showHoroscopeCard(Context context,String text) {
		horoscopeCard = new TextCard(context, context.getString(R.string.horoscope), text);
		horoscopeCard.setInnerLayout(R.layout.card_text_layout);
        horoscopeCardView.setCard(horoscopeCard);

	}
	
	/**
	 * Only the card view is hidden; this class keeps no surrounding layout for the horoscope card.
	 */
	public static void hideHoroscopeCard() {
		horoscopeCardView.setVisibility(View.GONE);
	}
	
	/**
	 * Unlike the transcript card, this looks the view up again through the activity, so context
	 * must be the Activity showing this layout. Any other Context makes the cast throw
	 * ClassCastException.
	 */
	public static void showTodayInHistoryCard(Context context,String text) {
		todayInHistoryCard = new TextCard(context, context.getString(R.string.today_in_history), text);		
		todayInHistoryCardView = (CardView) ((Activity) context).findViewById(R.id.cardTIH);
		todayInHistoryCard.setInnerLayout(R.layout.card_text_layout);
        todayInHistoryCardView.setCard(todayInHistoryCard);

	}
	
	public static void hideTodayInHistoryCard() {
		todayInHistoryCardView.setVisibility(View.GONE);
	}	
	
	public static void showWorldNewsCard(Context context,String text) {
		worldNewsCard = new TextCard(context, context.getString(R.string.world_news), text);		
		worldNewsCardView = (CardView) ((Activity) context).findViewById(R.id.cardHeadlines);
		worldNewsCard.setInnerLayout(R.layout.card_text_layout);
        worldNewsCardView.setCard(worldNewsCard);

	}
	
	public static void hideWorldNewsCard() {
		worldNewsCardView.setVisibility(View.GONE);
	}	
	
	/**
	 * Building this card's view runs VoteCard.setupInnerViewElements, and that is what fills
	 * ratingBar and commentField.
	 */
	public static void showFeedbackCard(Context context) {
		voteCard = new VoteCard(context, context.getString(R.string.analysis_feedback));
		voteCard.setInnerLayout(R.layout.card_vote_layout);
        voteCardView.setCard(voteCard);
	}
	
	public static void hideFeedbackCard() {
		voteCardView.setVisibility(View.GONE);
		voteLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Every weather reading arrives as preformatted text, and only the icon is a bitmap.
	 */
	public static void showWeatherCard(Context context,String town, Bitmap icon, 
			String temperatureValue, String pressureValue, String humidityValue, String windSpeedValue,
			String windDegValue) {
		weatherCard = new WeatherCard(context, town, 
				icon, temperatureValue, pressureValue, humidityValue, windSpeedValue, windDegValue);
		weatherCardView = (CardView) ((Activity) context).findViewById(R.id.cardWeather);
		weatherCard.setInnerLayout(R.layout.card_weather_layout);
        weatherCardView.setCard(weatherCard);
	}
	
	public static void hideWeatherCard() {
		weatherCardView.setVisibility(View.GONE);
	}
	
	public static void showWebLinkCard(Context context,String title, Bitmap thumb) {
		webLinkCard = new WebLinkCard(context,title,thumb);
		webLinkCardView = (CardView) ((Activity) context).findViewById(R.id.cardWebLink);
		webLinkCard.setInnerLayout(R.layout.card_weblink_layout);
        webLinkCardView.setCard(webLinkCard);
	}
	
	public static void hideWebLinkCard() {
		webLinkCardView.setVisibility(View.GONE);
		webLinkLayout.setVisibility(View.GONE);
        
	}
	
	/**
	 * As with the other re-fetching show methods, context must be the hosting Activity.
	 */
	public static void showFriendsCard(Context context,String userName,Bitmap userThumb) {
		friendsCard = new FriendsCard(context,userName,userThumb);
		friendsCardView = (CardView) ((Activity) context).findViewById(R.id.cardFriends);
		friendsCard.setInnerLayout(R.layout.card_contact_layout);
        friendsCardView.setCard(friendsCard);
	}

	public static void hideFriendsCard() {
		friendsCardView.setVisibility(View.GONE);
		friendsLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Adds one line renderer with a translucent blue thin stroke and a thicker near-white stroke.
	 * It is called twice per successful start, so that renderer gets added twice.
	 */
	private void setupVisualizer() {
		Paint paint = new Paint();
		paint.setStrokeWidth(1f);
		paint.setAntiAlias(true);
		// Color.argb takes alpha first, so 88 of 255 leaves the thin blue stroke mostly
		// transparent, while 188 below keeps the white stroke mostly opaque.
		paint.setColor(Color.argb(88, 0, 128, 255));

		Paint paint2 = new Paint();
		paint2.setStrokeWidth(5f);
		paint2.setAntiAlias(true);
		paint2.setColor(Color.argb(188, 255, 255, 255));

		LineRenderer lineRenderer = new LineRenderer(paint, paint2);
		visualizerView.addRenderer(lineRenderer);
	}
	
	/** Adds a marker at the given location and moves the camera there. */
    public static void moveMap(Context context,LatLng latLng) {
    	if (DebugLog.debugEnabled) Log.v("memotion","moveMap");
    	// Ensure the map is not null:
    	if (map != null) {
    		MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.title(context.getString(R.string.memory_location));
            map.addMarker(markerOptions);
            CameraPosition.Builder builder = new CameraPosition.Builder();
    	    builder.target(latLng);
    	    builder.zoom(15);
    	    // Creates a CameraPosition from the builder
    	    CameraPosition cameraPosition = builder.build();    	    
    	    map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    	}
    }  
	
	public static void setUserImage(Bitmap bitmap) {		
		userImageView.setImageBitmap(bitmap);	
	}
	
	public static void setVoteEnabled(boolean isEnabled) {		
		ratingBar.setEnabled(isEnabled);	
	}
	
	/**
	 * The hint is replaced, the text cleared and the field disabled, so no further comment can be
	 * typed.
	 */
	public static void setCommentHint(String comment) {
		commentField.setHint(comment);
		commentField.setText("");
		commentField.setEnabled(false);
	}
	
	/**
	 * Because this change comes from code, VoteCard sees fromUser as false and uploads nothing.
	 */
	public static void setRating(float rating) {		
		ratingBar.setRating(rating);	
	}
	
	public static void hideUserImage() {		
		userImageView.setVisibility(View.GONE);	
	}
	
	/* Sets the current analysis id, it will be used when uploading the rating. */
	public static void setAnalysisId(String id) {
		// The id is static, so it outlives this fragment instance until it is replaced.
		analysisId = id;	
	}
	
	@Override
	public void onClick(final View v) {
		final FragmentActivity activity = getActivity();
		// The start and stop buttons are the only views that register this listener.
		switch (v.getId()) {
		case R.id.start:
			if (DebugLog.debugEnabled) Log.i("memotion","onClick: start");
			// A player is created only on the first start press. Later presses reuse it and go on
			// to the restart step further down.
			if (mediaPlayer == null) {
				if (DebugLog.debugEnabled) Log.d("memotion", "ABOUT TO INITIALISE THE PLAYER!!!!!");
				boolean cancelAction = false;
				// Set up the player to play the WAV file:
				try {				
					File file = new File(ActivityVisualise.wavFilePath);
					Uri uri = Uri.fromFile(file);
					// MediaPlayer.create returns null when the file cannot be opened. setLooping
					// then throws NullPointerException, which is caught and leads to the FLAC
					// attempt.
					mediaPlayer = MediaPlayer.create(activity, uri);
					// Set it on repeat:
					mediaPlayer.setLooping(true);
					// Start the player:
					mediaPlayer.start();
					// Start the visualiser:
					visualizerView.link(mediaPlayer);
					if (DebugLog.debugEnabled) Log.i("memotion","init(): Initialising player: wav");						
				} catch (IllegalStateException e) {
					cancelAction = true;
					e.printStackTrace();				
				} catch (NullPointerException e) {
					cancelAction = true;
					e.printStackTrace();				
				} catch (Exception e){
					cancelAction = true;
					e.printStackTrace();
				}			
				// If it's not the *.wav file, try for the FLAC one:
				if (cancelAction) {
					try {
						File file = new File(ActivityVisualise.flacFilePath);
						Uri uri = Uri.fromFile(file);
						// This releases a player that was created from the WAV path but then
						// failed, before it is replaced.
						if (mediaPlayer != null) mediaPlayer.release();
						mediaPlayer = MediaPlayer.create(activity, uri);
						// Set it on repeat:
						mediaPlayer.setLooping(true);
						// Start the player:
						mediaPlayer.start();
						// Start the visualiser:
						visualizerView.link(mediaPlayer);
						cancelAction = false;
						if (DebugLog.debugEnabled) Log.i("memotion","init(): Initialising player: flac");
					} catch (IllegalStateException e) {
						cancelAction = true;
						e.printStackTrace();				
					} catch (NullPointerException e) {
						cancelAction = true;
						e.printStackTrace();				
					} catch (Exception e){
						cancelAction = true;
						e.printStackTrace();
					}
				}
				// Neither file could be played:
				if (cancelAction) {
					// Both attempts failed, so no renderers are added, and mediaPlayer may be null
					// or hold the player that failed.
					Toast.makeText(activity, R.string.media_player_failed_, Toast.LENGTH_SHORT).show();
				} else {				
					// Set up some new visualisers:		
					setupVisualizer();
			
					// Create a paint object:
					Paint paint = new Paint();
					paint.setStrokeWidth(50f);
					paint.setAntiAlias(true);
					paint.setColor(Color.argb(200, 56, 138, 252));
					// The first argument differs between the two bar graphs, 16 here and 4 below,
					// and so does the boolean, false here and true below.
					BarGraphRenderer barGraphRendererTop = new BarGraphRenderer(16, paint, false);
					visualizerView.addRenderer(barGraphRendererTop);
			
					Paint paint3 = new Paint();
					paint3.setStrokeWidth(12f);
					paint3.setAntiAlias(true);
					paint3.setColor(Color.argb(200, 181, 111, 233));
					BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(4, paint3, true);
					visualizerView.addRenderer(barGraphRendererBottom);
			
					Paint paint2 = new Paint();
					paint2.setStrokeWidth(3f);
					paint2.setAntiAlias(true);
					paint2.setColor(Color.argb(255, 222, 92, 143));
					CircleRenderer circleRenderer = new CircleRenderer(paint2);
					visualizerView.addRenderer(circleRenderer);

					Paint paint4 = new Paint();
					paint4.setStrokeWidth(8f);
					paint4.setAntiAlias(true);
					// With LIGHTEN, each pixel keeps the lighter of the new and existing colours,
					// so the circle bars brighten what lies beneath instead of covering it.
					paint4.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
					paint4.setColor(Color.argb(255, 222, 92, 143));
					CircleBarRenderer circleBarRenderer = new CircleBarRenderer(paint4);
					visualizerView.addRenderer(circleBarRenderer);
					// Draw the thing:
					setupVisualizer();
					// Get the device volume:
					AudioManager audioManager =  (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
					// The music-stream volume is counted in the device's own steps. Below 3 steps
					// only a warning toast appears, and playback goes on.
					int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					int lowestPossible = 3;
					if (volume < lowestPossible) {
						// Toast:
						Toast.makeText(activity, R.string.volume_too_low_, Toast.LENGTH_SHORT).show();   
					}
				}
			} else {
				if (DebugLog.debugEnabled) Log.d("memotion", "PLAYER ALREADY INITIALISED!!!!!");
			}
			// This runs on every start press. A player that is already playing, like one just
			// started above, skips it, while a player stopped by stopPlayback must be prepared
			// again before start can work.
			if (mediaPlayer != null && ! mediaPlayer.isPlaying()) {
				if (DebugLog.debugEnabled) Log.d("memotion", "PREPARING THE PLAYER!!!!!");
				try {
					mediaPlayer.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					mediaPlayer.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.stop:
			if (DebugLog.debugEnabled) Log.i("memotion","onClick: stop");
			// Stop goes through the same path as an incoming call.
			stopPlayback();		
			break;
		}	
	}	
	
	/* Stops the (audio) playback. */
	void stopPlayback() {
		// stop keeps the player object so that the start button can prepare and start it again; it
		// is released only in onDestroy.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}		
	}
	
	@Override
    public void onPause() {
        // mapView is null when Play services were unavailable, so the map is left alone.
        if (mapView != null && map != null) {
            mapView.onPause();
            map.setMyLocationEnabled(false);
        }        
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mapView != null && map != null) {
            mapView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {    
        // The activity is captured before super.onDestroy and used afterwards to clear the window
        // flag.
        final FragmentActivity activity = getActivity();
        super.onDestroy();  
        if (mapView != null && map != null) {
            map.setMyLocationEnabled(false);
            mapView.onDestroy();
        }        
        // Release and delete the media player:
        if (mediaPlayer != null) {
			try {				
				mediaPlayer.release();
			} catch (Exception e) {				
				e.printStackTrace();
			}
			try {
				mediaPlayer = null;
			} catch (Exception e) {				
				e.printStackTrace();
			}
		}
		// Errors from releasing the visualiser are dropped so that the cleanup below still runs.
		if (visualizerView != null) {
			try {				
				visualizerView.release();
			} catch (Exception e) {}
			try {
				visualizerView = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Allow the screen to turn off again:
		activity.getWindow().clearFlags(
	            android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 try {
		        // LISTEN_NONE unregisters the same listener object, so call events stop reaching
		        // this destroyed fragment.
		        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		} catch (Exception e) {
			if (DebugLog.debugEnabled) Log.e("memotion","PhoneStateListener.LISTEN_NONE Exception");
		    e.printStackTrace();
		}
		// This drops the activity's static reference to this fragment.
		ActivityVisualise.visualiseFragment = null;
    }
    
    @Override
    public void onLowMemory() {
        // Low-memory signals reach the MapView only when it was created in onCreateView.
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }	
	
}
