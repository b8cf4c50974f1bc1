/*
 * Turns a push payload bundle into a system notification. sendToApp posts at once, while saveToLog
 * first stores the bundle's key/value lines and a missed-message count in savedValues and then
 * posts. Both read id, title, message, sound and category from the bundle and build an intent for
 * SplashScreenActivity that carries the bundle. Both then call postNotification, which picks and
 * optionally tints a large icon, chooses the sound, creates the channel on Android 8.0 and later,
 * and posts under the message id. savedValues is static and is set only in onCreate, so the
 * storing step in saveToLog runs only after a service instance has been created in this process.
 */
package de.solnenex.biwappdev.messaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.R;
import de.solnenex.biwappdev.app.SplashScreenActivity;

public class MessageReceivingService extends Service {

	public GoogleCloudMessaging gcm;
	
	private static int RADIUS_DEFAULT_VALUE = 20;
	
	static Bitmap largeIcon;
	/**
	 * Null until onCreate runs, and saveToLog checks for that before writing.
	 */
	public static SharedPreferences savedValues;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {        
		super.onCreate();

		String PREFS_FILE_NAME = getString( R.string.preferences );
		savedValues =  getApplicationContext().getSharedPreferences( PREFS_FILE_NAME, MODE_PRIVATE );

		gcm = GoogleCloudMessaging.getInstance( this.getApplicationContext() );
		
		Bundle bundle = new Bundle();
		// An empty bundle has no "message", so this call posts nothing.
		sendToApp(bundle, this);
	}

	public final static String NOTIFICATION_CHANNEL_ID = "10001";

	public static void sendToApp(Bundle bundle, Context context) {
		
		// Bundles without a "message" string are ignored.
		if(bundle.getString("message") != null) {
			try {

				// A missing or non-numeric "id", or a missing "title" or "sound", throws here or
				// below; the catch at the end then skips the notification.
				int id = Integer.parseInt(bundle.getString("id"));
				String title = bundle.getString("title");
				String message = bundle.getString("message");
				// Only the exact value "airhorn.wav" selects the custom alarm sound.
				boolean sound = bundle.getString("sound").equals("airhorn.wav");

				String category;
				// "appicon" is the default and is also the drawable name that postNotification
				// leaves untinted.
				if(bundle.getString("category") == null || bundle.getString("category").equals("")) {
					category = "appicon";
				} else {
					category = bundle.getString("category");
				}


				Intent intent = new Intent();
				intent.setClass(context, SplashScreenActivity.class);
				if(title.equals("BIWAPP")) {
					bundle.putInt("id", 6);
				} else {
					bundle.putInt("id", id);
				}
				intent.putExtras(bundle);
				// Required because the context here is not necessarily an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				//Set Update for Catastrophy and News list to "true"
				MainActivity.setUpdatedCatastrophy(true);
				MainActivity.setUpdatedNews(true);

				postNotification(intent, context, title, message, id, sound, category);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected static void saveToLog(Bundle bundle, Context context) {
		//Save Messages for Missed Messages
		if ( savedValues != null ) {
			SharedPreferences.Editor editor = savedValues.edit();
			if ( editor != null ) {

				String missedMessagesKey = context.getString( R.string.num_of_missed_messages );

				int lineNum = 0;
				// Each key becomes one line "key=value": keys "title" and "id" give MessageLine0
				// and MessageLine1 and a line count of 2. A non-string value is written as "null".
				for(String key: bundle.keySet()) {
					String formatLine = "%s=%s";
					String curLine = String.format(formatLine, key, bundle.getString(key));
					editor.putString("MessageLine" + lineNum++, curLine);
				}
				editor.putInt ( context.getString( R.string.lines_of_message_count ), lineNum );
				
				if ( savedValues != null ) {
					// Adds one to the stored missed-message count for each saved bundle.
					int newMessages = savedValues.getInt( missedMessagesKey, 0 );
					editor.putInt( missedMessagesKey, newMessages + 1 );
				}

				editor.apply();
			}
		}


		try {

			int id = Integer.parseInt(bundle.getString("id"));
			String title = bundle.getString("title");
			String message = bundle.getString("message");
			boolean sound = bundle.getString("sound").equals("airhorn.wav");

			String category;
			if(bundle.getString("category") == null || bundle.getString("category").equals("")) {
				category = "appicon";
			} else {
				category = bundle.getString("category");
			}

			// Unlike sendToApp, this intent gets no NEW_TASK flag and does not mark the lists as
			// updated.
			Intent intent = new Intent();
			intent.setClass(context, SplashScreenActivity.class);
			bundle.putInt("id", id);
			intent.putExtras(bundle);

			postNotification(intent, context, title, message, id, sound, category);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected static void postNotification(Intent intent, Context context, String title, String message, int id, boolean sound, String category) {

		SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE);
		// A running counter, raised by one after each posted notification.
		int pushid = preferences.getInt("pushid", 0);

		//Get Picture from drawable
		View v = new View(context);
		// category must name an existing drawable, because getIdentifier returns 0 when none
		// matches.
		int resId = context.getResources().getIdentifier(category, "drawable", context.getPackageName());
		largeIcon = BitmapFactory.decodeResource(v.getResources(), resId);

		if(!category.equals("appicon")) {
			// Crops one pixel off the right and bottom edges, so a 96x96 icon becomes 95x95.
			largeIcon = Bitmap.createBitmap(largeIcon, 0, 0, largeIcon.getWidth()-1, largeIcon.getHeight()-1);

			Paint p = new Paint();
			ColorFilter filter;

			if(category.equals("dwd")) {
				// SRC_IN keeps the icon's alpha shape and fills it with the colour: blue for
				// "dwd", red for every other category.
				filter = new PorterDuffColorFilter(context.getResources().getColor(R.color.dwd_blue), PorterDuff.Mode.SRC_IN);
			} else {
				filter = new PorterDuffColorFilter(context.getResources().getColor(R.color.biwapp_red), PorterDuff.Mode.SRC_IN);
			}

			p.setColorFilter(filter);
			Canvas canvas = new Canvas(largeIcon);
			// Draws the bitmap onto itself through the filter, which tints it in place.
			canvas.drawBitmap(largeIcon, 0, 0, p);

		}

		intent.removeExtra("id");
		intent.putExtra("id", id);
		// The action makes each id's intent distinct, since PendingIntent matching ignores extras;
		// with request code 0 and FLAG_UPDATE_CURRENT, two ids would otherwise share one
		// PendingIntent.
		intent.setAction(String.valueOf(id));
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


		Notification.Builder builder = new Notification.Builder(context)
				.setContentTitle(title)
				.setStyle(new Notification.BigTextStyle().bigText(message))
				.setContentText(message)
				.setAutoCancel(true)
				.setLargeIcon(largeIcon)
				.setSmallIcon(R.drawable.notifiycation_icon)
				.setContentIntent(pendingIntent);

		if(sound) {
			// raw resource id of the alarm sound
			builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.airhorn));
		} else {
			builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// From Android 8.0 on, a notification needs a channel, and the channel's importance,
		// lights and vibration settings apply.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "BIWAPP Meldungen", importance);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.enableVibration(true);
			notificationChannel.setVibrationPattern(new long[]{ 100, 200, 300, 400, 500, 400, 300, 200, 400 });

			builder.setChannelId(NOTIFICATION_CHANNEL_ID);

			notificationManager.createNotificationChannel(notificationChannel);
		}

		// A later message with the same id replaces the earlier notification.
		notificationManager.notify(id, builder.build());

		preferences.edit().putInt("pushid", pushid + 1).apply();
	}
}
