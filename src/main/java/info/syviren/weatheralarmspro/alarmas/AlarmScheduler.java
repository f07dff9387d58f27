/*
 * Schedules and cancels a daily wake-up broadcast to AlarmaReceiver at a given time of day. The
 * AlarmManager and PendingIntent from the last schedule call are kept in static fields so that
 * cancel can reach them, and isScheduled reports whether a manager is still held.
 */
package info.syviren.weatheralarmspro.alarmas;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

public class AlarmScheduler {

	private static AlarmManager alarmManager;
	private static PendingIntent pendingIntent;
	
	public static void cancel()
	{
		if (alarmManager != null && pendingIntent != null)
			alarmManager.cancel(pendingIntent);
		alarmManager = null;
	}
	
	public static void schedule(Context context, String hora, boolean skipToday)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getDefault());
		
		int hours, minutes;
		// The time string is read by position: the first two characters are the hours and
		// everything from index 3 on is the minutes, so "07:30" gives 7 and 30.
		hours = Integer.parseInt(hora.substring(0, 2));
		minutes = Integer.parseInt(hora.substring(3));
		calendar.set(Calendar.HOUR_OF_DAY, hours);
		calendar.set(Calendar.MINUTE, minutes);
		calendar.set(Calendar.SECOND, 0);
		
		// If skipToday is set or the time has already passed today, the alarm moves to tomorrow;
		// for example, at 09:00 a time of "08:00" first fires tomorrow at 08:00.
		if (skipToday || calendar.getTimeInMillis() < System.currentTimeMillis())
			calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);
		
		alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmaReceiver.class);
		// Request code 0 with FLAG_UPDATE_CURRENT gives every call the same PendingIntent
		// identity, so a later schedule replaces the earlier repeating alarm.
		pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Si la alarma está configurada a una hora en punto, se retrasa hasta 3 minutos
		// aleatoriamente
		long offset = 0;
		if (minutes == 0)
		{
			Random r = new Random();
			// The offset is between 0 and 179999 ms, so alarms set exactly on the hour are spread
			// over the next three minutes.
			offset = r.nextInt(3 * 60 * 1000);
		}
		
		long alarmTime = calendar.getTimeInMillis() + offset;
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, alarmTime, 
				AlarmManager.INTERVAL_DAY, pendingIntent);
	}
	
	/**
	 * This only reflects state in this process's static field, which cancel clears.
	 */
	public static boolean isScheduled()
	{
		return alarmManager != null;
	}
}
