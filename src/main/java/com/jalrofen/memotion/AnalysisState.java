/*
 * Posts two ongoing "pending" status notifications, one for emotion analysis and one for
 * transcripts, each under its own fixed id, and cancels either one by id. Both show methods look
 * up the system NotificationManager and keep it in a static field. removeNotification uses that
 * field, so it can cancel only after a show method has run in this process; before that it returns
 * false. Each method reports success as a boolean and prints any exception instead of throwing it.
 */
package com.jalrofen.memotion;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

/*
 Shows and removes the pending analysis and transcript notifications
 */

public final class AnalysisState {

	/**
	 * Assigned on every show call and read by removeNotification; null until a show method has
	 * reached the lookup.
	 */
	private static NotificationManager notificationManager;
    /**
     * Passed to notify and later to removeNotification; posting again under the same id replaces
     * the shown notification instead of adding a second one.
     */
    public static int emotionNotificationId = 1984, transcriptNotificationId = 1066;

    public static boolean showEmotionPendingNotification(Context context) {
		if (DebugLog.debugEnabled) {
			Log.i("memotion", "createNotification: uploadBVNotification");
		}
		boolean state = false;
		
		try {
		    // an empty intent for the notification
		    Intent intent = new Intent();
		    // Request code 0 and an empty Intent make both show methods resolve to the same
		    // PendingIntent, which FLAG_UPDATE_CURRENT updates in place.
		    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 
		            PendingIntent.FLAG_UPDATE_CURRENT);
	
		    // create Notification Manager
		    notificationManager = (NotificationManager) 
		            context.getSystemService(Context.NOTIFICATION_SERVICE);
	
		    // build notification
		    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		    builder.setContentIntent(pendingIntent);
		    NotificationCompat.Builder details = builder.setSmallIcon(R.drawable.ic_launcher).setTicker("Fetching emotion analysis").setWhen(System.currentTimeMillis());
		    details.setContentTitle("Analysis Pending");
		    details.setContentText("syncing...");
		    // Ongoing notifications can't be swiped away, so removeNotification is the way this
		    // one is cleared.
		    details.setOngoing(true);

            // When the same id is posted again while still showing, only the first post alerts the
            // user; repeats update silently.
            builder.setOnlyAlertOnce(true);
		    Notification notification = builder.build();

		    notificationManager.notify(emotionNotificationId, notification);
            // Set only after notify returns, so a failure while building or posting leaves the
            // result false.
            state = true;
		} catch (Exception e) {
			if (DebugLog.debugEnabled) {
				Log.e("memotion", "Notification failure");
			}
			e.printStackTrace();
		}				

		return state;
	}
	
	public static boolean showTranscriptPendingNotification(Context context) {
		if (DebugLog.debugEnabled) {
			Log.i("memotion", "createNotification: uploadGVSNotification");
		}
		boolean state = false;
		
		try {
		    // an empty intent for the notification
		    Intent intent = new Intent();
		    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 
		            PendingIntent.FLAG_UPDATE_CURRENT); 
		    
		    // create Notification Manager
		    notificationManager = (NotificationManager) 
		            context.getSystemService(Context.NOTIFICATION_SERVICE);
		    
		    // build notification
		    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		    builder.setContentIntent(pendingIntent);
		    NotificationCompat.Builder details = builder.setSmallIcon(R.drawable.ic_launcher).setTicker("Fetching transcript").setWhen(System.currentTimeMillis());
		    details.setContentTitle("Transcript Pending");
		    details.setContentText("syncing...");
		    details.setOngoing(true);

            builder.setOnlyAlertOnce(true);
		    Notification notification = builder.build();
		    
		    notificationManager.notify(transcriptNotificationId, notification);
            state = true;
		} catch (Exception e) {
			if (DebugLog.debugEnabled) {
				Log.e("memotion", "Notification failure");
			}
			e.printStackTrace();
		}				    
		
		return state;
	}
	
	/**
	 * Pass emotionNotificationId or transcriptNotificationId. Returns false when the stored
	 * manager is still null, meaning no show method has run in this process, or when cancel
	 * throws.
	 */
	public static boolean removeNotification(int notificationId) {
		if (DebugLog.debugEnabled) {
			Log.i("memotion", "removeNotification");
		}
		boolean state = false;

		// Remove the notification from the notification manager
		if (notificationManager != null) {
			if (DebugLog.debugEnabled) {
				Log.i("memotion", "notificationManager != null");
			}
			try {
				notificationManager.cancel(notificationId);
				state = true;
			} catch (Exception e) {
				if (DebugLog.debugEnabled) {
					Log.e("memotion", "Failed to cancel notification");
				}	
				e.printStackTrace();
			}
		} else {
			if (DebugLog.debugEnabled) {
				Log.i("memotion", "notificationManager == null");
			}
		}
		
		return state;
	}
}
