/*
 * Turns a broadcast carrying title, message and id extras into a posted notification that reopens
 * MainActivity when tapped. onReceive reads the extras, builds the notification with sound,
 * vibration, lights and icons, attaches a PendingIntent for the activity, and posts it under that
 * id.
 */
package com.torbero.puzrelicmatch;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public class LocalNotifBroadcastReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
		  try{
			  
			  Bundle extras = intent.getExtras();
			  
			  String message = extras.getString("alarm_message");
			  String title= extras.getString("alarm_title");
			  // A missing "id" extra reads as 0. The id is also used as the badge number, the
			  // PendingIntent request code and the notification id, so a later broadcast with the
			  // same id replaces the shown notification.
			  int id= extras.getInt("id");
		      NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		      Uri soundUri =  RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		      Bitmap artwok=    BitmapFactory.decodeResource(context.getResources(),R.drawable.bignotif);;
		      builder.setContentTitle(title).setNumber(id).setContentText(message).setSmallIcon(R.drawable.notif).setLargeIcon(artwok).setSound(soundUri).    
		                setAutoCancel(false).setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE).setLights(Color.GREEN, 300, 100).setTicker(title).setWhen(System.currentTimeMillis());
		      

		      Intent intentMain = new Intent(context, MainActivity.class);
		      intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		      // With FLAG_UPDATE_CURRENT, a repeated request code reuses the existing
		      // PendingIntent and updates its extras instead of creating another.
		      PendingIntent intentBack = PendingIntent.getActivity(context, id,
		        intentMain, PendingIntent.FLAG_UPDATE_CURRENT);

		      builder.setContentIntent(intentBack);
		      NotificationManager notificationManager = 
		        (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		      notificationManager.notify(id, builder.build());
		
		      
		  }catch(Exception e){e.printStackTrace();}
    }
}
