/*
 * Runs the weather alarm check when its broadcast arrives. It resolves the device location, loads
 * the remote forecast on a worker thread, and matches each active event from EventDatabase first
 * against the current weather and then against each forecast slot. In the forecast pass, the
 * forecast items are laid out as TimeWindow spans in minutes of the week, and AlarmWindows
 * attaches each event's id to the windows its days and period overlap. Matches become
 * ForecastPoints on the events and are collected in triggeredAlarms, which showWeatherNotification
 * turns into notification 1 and hands to EventStorage. Failures replace that notification with an
 * error message on the same id.
 */
package info.syviren.weatheralarmspro.alarmas;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.a.ab;
import android.widget.RemoteViews;

import android.support.v7.d2.MainActivity;
import android.support.v7.d2.R;
import info.syviren.weatheralarmspro.events.Event;
import info.syviren.weatheralarmspro.events.EventDatabase;
import info.syviren.weatheralarmspro.events.ForecastPoint;
import info.syviren.weatheralarmspro.forecast.RemoteForecastLoader;
import info.syviren.weatheralarmspro.gps.LocationHelper;
import info.syviren.weatheralarmspro.location.CurrentWeather;
import info.syviren.weatheralarmspro.location.ForecastItem;
import info.syviren.weatheralarmspro.location.GeoLocation;
import info.syviren.weatheralarmspro.settings.WeatherPrefs;
import info.syviren.weatheralarmspro.weather.LocationResolver;
import info.syviren.weatheralarmspro.weather.NetworkStatus;
import info.syviren.weatheralarmspro.weather.SoundPlayer;
import info.syviren.weatheralarmspro.weather.WeatherFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class AlarmaReceiver extends BroadcastReceiver {

	/**
	 * Whole days in a minute count, by integer division; for example, 3000 minutes gives 2, and
	 * negative counts truncate toward zero.
	 */
	private int minutesToDays(int minutes) {
		return minutes / 1440;
	}

	/**
	 * One forecast slot placed on the week. day is a 1-based day of week, compared with d + 1
	 * elsewhere, and alarmIds lists the events whose period touches the slot.
	 */
	private static class TimeWindow {
		// start and end are minutes counted from the start of the week
		private int day, start, end;
		/**
		 * Stays null until the first id is added, so a window that no event touches reports null
		 * from getAlarmIds rather than an empty list.
		 */
		private ArrayList<Integer> alarmIds = null;

		public int getDay() {
			return day;
		}

		public void setDay(int day) {
			this.day = day;
		}

		public int getEnd() {
			return end;
		}

		public void setEnd(int end) {
			this.end = end;
		}

		public int getStart() {
			return start;
		}

		public void setStart(int start) {
			this.start = start;
		}

		public ArrayList<Integer> getAlarmIds() {
			if (alarmIds == null)
				return null;
			return alarmIds;
		}

		/**
		 * Ignores an id that is already present, so an event reaching the window through several
		 * days, or through the week-wrap pass, is listed once.
		 */
		public void addAlarmId(int id) {
			if (alarmIds == null)
				alarmIds = new ArrayList<Integer>();
			if (!alarmIds.contains(id))
				alarmIds.add(id);
		}
	}

	/**
	 * Holds one TimeWindow per forecast item, at the same index as in MainActivity.forecastItems;
	 * checkWeatherAlarms relies on this when it tests item f for window f.
	 */
	private static class AlarmWindows {
		private TimeWindow[] windows;

		public AlarmWindows() {
			// Reads MainActivity.forecastItems at construction, so it must be built after the
			// forecast has loaded; an empty list gives no windows.
			this.windows = new TimeWindow[MainActivity.forecastItems.size()];
			for (int i = 0; i < windows.length; i++) {
				windows[i] = new TimeWindow();
				int day = WeatherFormatter.getDayOfWeek(
						MainActivity.forecastItems.get(i).getTime());
				windows[i].setDay(day);
				// Takes the HH:MM at characters 11 to 16 of the formatted date-time and offsets it
				// by the start day; for example, day 3 at 09:00 gives 2 * 1440 + 540 = 3420.
				int start = (day - 1) * 24 * 60 + parseTimeToMinutes(
						WeatherFormatter.formatDateTime(
								MainActivity.forecastItems.get(i).getTime()).
								substring(11, 16));
				// The end is offset by the start's day as well. A slot that crosses midnight
				// therefore comes out smaller than start and is moved forward a day below; for
				// example, day 7 from 22:30 to 01:30 gives 9990 to 8730, then 10170.
				int end = parseTimeToMinutes(
						WeatherFormatter.formatDateTime(
								MainActivity.forecastItems.get(i).getEndTime()).
								substring(11, 16)) + (day - 1) * 24 * 60;
				if (end < start)
					end += 1440;
				windows[i].setStart(start);
				windows[i].setEnd(end);
			}
		}

		/**
		 * Adds the event to each window it overlaps: the event starts inside the window's
		 * half-open span, ends inside it, or covers a whole window. Minutes are compared without
		 * wrapping, so an event running past the week's 10080 minutes needs the caller's second
		 * pass.
		 */
		private void markWindowsInRange(Event alarm, int startOfEvent, int endOfEvent){
			for (int w = 0; w < windows.length; w++) {
				if ((startOfEvent >= windows[w].getStart()
						&& startOfEvent < windows[w].getEnd())
						|| (endOfEvent > windows[w].getStart()
						&& endOfEvent <= windows[w].getEnd())
						|| (windows[w].getStart() >= startOfEvent
						&& windows[w].getEnd() < endOfEvent
						&& windows[w].getStart() < windows[w].getEnd())) {
					windows[w].addAlarmId(alarm.getId());
				}
			}
		}

		/**
		 * Reads days as seven characters, with 'X' at index d marking day d + 1. An anytime event
		 * gets every window on a marked day, plus any window that holds that day's midnight start
		 * or end. Other periods are parsed as HH:MM at characters 0 to 5 and HH:MM from character
		 * 6.
		 */
		public void assignAlarm(Event alarm) {
			String days = alarm.getDays();
			int startOfEvent;
			int endOfEvent;
			for (int d = 0; d < 7; d++) {
				if (days.charAt(d) == 'X') {
					if (alarm.getPeriod().equals("anytime")) {
						for (int w = 0; w < windows.length; w++) {
							if (windows[w].getDay() == d + 1)
								windows[w].addAlarmId(alarm.getId());
							else {
								startOfEvent = d * 1440;
								endOfEvent = d * 1440 + 1440;
								// Catches windows from a neighbouring day that cross into the
								// marked day; for example, a day-3 window from 4230 to 4410 (22:30
								// to 01:30) holds day index 3's start, 4320.
								if ((startOfEvent >= windows[w].getStart()
										&& startOfEvent < windows[w].getEnd()) ||
										(endOfEvent > windows[w].getStart()
												&& endOfEvent <= windows[w].getEnd())) {
									windows[w].addAlarmId(alarm.getId());
								}
							}
						}
					} else {
						int start = parseTimeToMinutes(alarm.getPeriod().substring(0, 5));
						int end = parseTimeToMinutes(alarm.getPeriod().substring(6));
						startOfEvent = d * 24 * 60 + start;
						endOfEvent = d * 24 * 60 + end;
						// An end clock time earlier than the start means the period runs past
						// midnight; for example, 23:00 to 02:00 on index 6 gives 10020 to 8760,
						// and the end becomes 10200.
						if (endOfEvent < startOfEvent)
							endOfEvent += 1440;
						markWindowsInRange(alarm, startOfEvent, endOfEvent);
						// a period running past the end of the week continues at its start
						if (d == 6 && endOfEvent > 10080) {
							// Continuing that example, 10200 becomes 120, so windows in the first
							// two hours of day 1 also get the event.
							endOfEvent -= 10080;
							startOfEvent = 0;
							markWindowsInRange(alarm, startOfEvent, endOfEvent);
						}
					}
				}
			}
		}

		public TimeWindow[] getWindows() {
			return windows;
		}
	}

	/**
	 * Needs GPS enabled or a non-zero location mode, a resolved location and a network connection;
	 * it posts gpsError, errorNoHayLocalidad or errorConexion when one of these is lacking.
	 */
	@Override
	public void onReceive(final Context context, Intent intent) {
		// Each broadcast has its own receiver and list, so a check never sees another's alarms.
		triggeredAlarms = null;
		// Preferences load first because the location mode, forecast hours, query time,
		// temperature unit and sound type are all read from WeatherPrefs later in the check.
		WeatherPrefs.loadPreferences(context);
		if (LocationHelper.isGpsEnabled(context) ||
				WeatherPrefs.getLocationMode() != 0) {
			try{
				final GeoLocation location = LocationResolver.
						getCurrentLocation(context);
				if(location!=null && NetworkStatus.isConnected(context)) {
					// The check waits for the forecast, so it runs off the main thread while the
					// broadcast is kept open.
					final PendingResult pendingResult = goAsync();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								checkWeatherAlarms(context, location);
							} catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
								showErrorNotification(context, R.string.errorConexion);
							} finally {
								// finish runs in finally so the broadcast held open by goAsync is
								// released on success and on failure alike.
								pendingResult.finish();
							}
						}
					}).start();
				}else if(location!=null){
					// With no network, a non-daemon thread polls every 20 seconds and checks once
					// a connection appears; an interrupt ends the wait.
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							while (!NetworkStatus.isConnected(context)) {
								try {
									Thread.sleep(20000);
								} catch (InterruptedException e) {
									break;
								}
							}
							// The wait loop also ends on interrupt, so connectivity is tested
							// again before the check runs.
							if (!NetworkStatus.isConnected(context)) {
								showErrorNotification(context, R.string.errorConexion);
							} else {
								checkWeatherAlarms(context, location);
							}
						}
					});
					thread.setDaemon(false);
					thread.start();
				}else{
					showErrorNotification(context, R.string.errorNoHayLocalidad);
				}
			}catch (ArrayIndexOutOfBoundsException e){
				showErrorNotification(context, R.string.errorConexion);
			}catch(NullPointerException e){
				showErrorNotification(context, R.string.errorConexion);
			}
		} else {
			// Reached when GPS is off and the location mode is 0.
			showErrorNotification(context, R.string.gpsError);
		}
	}

		/**
		 * Expects triggeredAlarms to be non-null. It builds a heading from the plural event count
		 * and the forecast hours, one row per event up to a limit, a summary row for the rest, the
		 * details and delete buttons, and the sound chosen in preferences.
		 */
		private void showWeatherNotification(Context context){
			NotificationManager n = (NotificationManager)
					context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancelling id 1 first removes any earlier weather or error notification before the
			// new one is posted on the same id.
			n.cancel(1);
			createAlarmChannel(context, n);
			String bigText = context.getResources().getQuantityString(R.plurals.xEventos,
					triggeredAlarms.size(), triggeredAlarms.size())
		+" "+context.getString(R.string.proximasHoras, WeatherPrefs.getForecastHours());
			// Epoch seconds. The same value goes into the "hora" extras and, multiplied by 1000,
			// into mBuilder.
			long alarmTime = System.currentTimeMillis() / 1000;
			RemoteViews expandedView = new RemoteViews(context.getPackageName(),
					R.layout.notification_weather);
			expandedView.setTextViewText(R.id.tvCabecera, bigText);
			expandedView.setTextViewText(R.id.tvHoraNotificacion,
					WeatherFormatter.formatTime(alarmTime));
			// Exactly four events show four rows. Otherwise at most three rows are shown, leaving
			// room for the summary row; for example, six events show three rows and a row counting
			// three more.
			int numberEvents = triggeredAlarms.size() == 4? 4:3;
			for (int i = 0; i < triggeredAlarms.size() && i < numberEvents; i++) {
				Event alarm = triggeredAlarms.get(i);
				RemoteViews forecastView = new RemoteViews(context.getPackageName(),
						R.layout.notification_item_weather);
				StringBuilder text = new StringBuilder();
				text.append(WeatherFormatter.getEventTypeName(alarm.getType(), context)+" ");
				// Only types 0, 1, 2 and 5 get a description after the type name; the other types
				// show the name alone.
				if(alarm.getType()==0||alarm.getType()==2||alarm.getType()==1
						||alarm.getType()==5)
					text.append(WeatherFormatter.describeEvent(alarm, context));
				forecastView.setTextViewText(R.id.tvWeatherEventDescription, text);
				forecastView.setImageViewResource(R.id.ivWeatherEventIcon,
						WeatherFormatter.getEventIconRes(alarm.getType()));
				expandedView.addView(R.id.llNotificaciones, forecastView);

			}
			// The summary counts size minus 3, which matches the three rows drawn whenever there
			// are more than four events.
			if(triggeredAlarms.size()>4){
				RemoteViews extraEventsView = new RemoteViews(context.getPackageName(),
						R.layout.notification_item_mas_eventos);
				extraEventsView.setTextViewText(R.id.tvMasEventos, String.format
						(context.getString(R.string.masEventos),(triggeredAlarms.size()-3)));
				expandedView.addView(R.id.llNotificaciones, extraEventsView);
			}
			// Opens DetallesAlarmaActivity with the notification time through resultPendingIntent.
			// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from outside an
			// activity context.
			Intent detailsIntent = new Intent(context, DetallesAlarmaActivity.class);
			detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			detailsIntent.putExtra("hora", alarmTime);
			PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0,
					detailsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Broadcasts to CancelaNotificacionReceiver, which stops the sound and deletes the
			// saved events.
			Intent i = new Intent(context, CancelaNotificacionReceiver.class);
			PendingIntent deleteIntent = PendingIntent.getBroadcast
					(context.getApplicationContext(), 0, i, 0);
			ab.b mBuilder = new ab.b
					(context, "ID_CHANNEL_01")
					.a(expandedView)
					.a(Color.parseColor("#30aab3"), 500, 500)
					.a(R.drawable.info_white_36dp)
					.b(Color.parseColor("#30aab3"))
					.a((CharSequence) context.getString(R.string.app_name))
					.b(bigText)
					.a(Notification.CATEGORY_EVENT)
					.a(alarmTime*1000)
					.a(resultPendingIntent)
					.a(true)
					.b(deleteIntent);
			// The two button broadcasts get request codes 1 and 2, because requestCode is
			// post-incremented. BotonesNotificacionReceiver tells them apart by the actions
			// "borrar" and "detalles".
			int requestCode = 1;
			Intent deleteButtonIntent = new Intent("borrar")
					.putExtra("hora", alarmTime);
			PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context,
					requestCode++,deleteButtonIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			expandedView.setOnClickPendingIntent(R.id.btNotificacionBorrar,
					deletePendingIntent);
			Intent detailsButtonIntent = new Intent("detalles")
					.putExtra("hora", alarmTime);
			PendingIntent detailsPendingIntent = PendingIntent.getBroadcast(context,
					requestCode++, detailsButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			expandedView.setOnClickPendingIntent(R.id.btNotificacionDetalles,
					detailsPendingIntent);
			// Sound type 0 uses the notification sound and 1 the alarm sound; any other value
			// leaves Uri.EMPTY.
			Uri sound = Uri.EMPTY;
			if (WeatherPrefs.getSoundType() == 0)
				sound = Uri.parse("android.resource://"
						+context.getPackageName()+"/"+R.raw.notification);
			else if (WeatherPrefs.getSoundType() == 1)
				sound = Uri.parse("android.resource://"
						+context.getPackageName()+"/"+R.raw.alarm);
			mBuilder.a(sound, AudioManager.STREAM_NOTIFICATION);
			Notification notification = mBuilder.a();
			// Vibration is added after build through defaults; sound type 1 also makes the
			// notification insistent.
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			if (WeatherPrefs.getSoundType() == 1)
				notification.flags |= Notification.FLAG_INSISTENT;
			NotificationManager mNotificationManager = (NotificationManager)
					context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(1, notification);
			// Stores the listed events; BotonesNotificacionReceiver and
			// CancelaNotificacionReceiver delete them later.
			EventStorage.saveEvents(triggeredAlarms);
		}

		/**
		 * Plays the notification sound through SoundPlayer, then replaces notification 1 with a
		 * single message for messageId on the same channel.
		 */
		private void showErrorNotification(Context context, int messageId){
			NotificationManager n = (NotificationManager)
					context.getSystemService(Context.NOTIFICATION_SERVICE);
			n.cancel(1);
			SoundPlayer.play(R.raw.notification, context, false);
			SoundPlayer.start();
			createAlarmChannel(context, n);
			ab.b mBuilder = new ab.b(context, "ID_CHANNEL_01");
			long alarmTime = System.currentTimeMillis() / 1000;
			mBuilder.a(Color.parseColor("#30aab3"), 500, 500);
			mBuilder.a(R.drawable.info_white_36dp);
			mBuilder.b(Color.parseColor("#30aab3"));
			mBuilder.a((CharSequence) context.getString(R.string.app_name));
			mBuilder.b(context.getString(messageId));
			mBuilder.a(Notification.CATEGORY_EVENT);
			mBuilder.a(alarmTime*1000);
			mBuilder.a(true);
			NotificationManager mNotificationManager = (NotificationManager)
					context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(1, mBuilder.a());
		}

	/**
	 * Channels exist only above API 25, so older versions post without one. The channel is created
	 * before every post, so whichever notification comes first finds it.
	 */
	private void createAlarmChannel(Context context, NotificationManager n){
		if(Build.VERSION.SDK_INT> Build.VERSION_CODES.N_MR1) {
			NotificationChannel channel = new NotificationChannel("ID_CHANNEL_01",
					context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription(context.getString(R.string.app_name));
			channel.enableLights(true);
			channel.setLightColor(Color.parseColor("#30aab3"));
			long[] pattern = {0, 500, 0, 500};
			channel.setVibrationPattern(pattern);
			channel.enableVibration(true);
			n.createNotificationChannel(channel);
		}
	}

	/**
	 * After the forecast loads, makes two passes over the active events: one against
	 * MainActivity.currentWeather, and one against each forecast window within the forecastHours
	 * preference. A timeout posts the connection error, and no events are checked.
	 */
	private void checkWeatherAlarms(Context context, GeoLocation location) {
		int forecastHours = WeatherPrefs.getForecastHours();
		RemoteForecastLoader.start(location.getAddress(), location.getLatitude(),
				location.getLongitude(),context);
		if (!RemoteForecastLoader.awaitResult(20000))
			showErrorNotification(context,R.string.errorConexion);
		else {

			// Check with current weather
			EventDatabase.openDatabase(context);
			Event[] events = EventDatabase.getActiveEvents();
			int start, end;
			CurrentWeather currentWeather = MainActivity.currentWeather;
			// Calendar's DAY_OF_WEEK runs from 1 (Sunday) to 7, so today - 1 is an index into the
			// days string.
			int today = Calendar.getInstance(TimeZone.getDefault()).
					get(Calendar.DAY_OF_WEEK);
			// Current-weather points are stamped 10800 seconds (three hours) before the first
			// forecast item's time.
			long startOfForecast = MainActivity.forecastItems.get(0).getTime() - 10800;
			for (int e = 0; e < events.length; e++) {
				String days = events[e].getDays();
				for (int d = 0; d < 7; d++) {
					// The comparison window spans the 180 minutes ending at the first forecast
					// item's clock time, placed on day index d; for example, a 15:00 item with d =
					// 2 gives 3600 to 3780.
					int startOfForecastInMinutes = parseTimeToMinutes(WeatherFormatter.formatTime(
							MainActivity.forecastItems.get(0).getTime()));
					int endOfForecastInMinutes = startOfForecastInMinutes + d * 24 * 60;
					startOfForecastInMinutes = endOfForecastInMinutes - 180;
					// A day counts when it is marked and is today, or when the window's start
					// falls on today's index and today is marked; the second test ignores the mark
					// for d.
					if ((days.charAt(d) == 'X' && d + 1 == today)
							|| (minutesToDays(startOfForecastInMinutes) == today - 1
							&& days.charAt(today - 1) == 'X')) {
						// Timed periods are placed on day d. An anytime event becomes a single
						// instant at the query time today; for example, a query at 08:00 with
						// today = 3 gives start = end = 3360.
						if (!events[e].getPeriod().equals("anytime")) {
							start = d * 24 * 60 + parseTimeToMinutes(events[e].getPeriod().
									substring(0, 5));
							end = d * 24 * 60 + parseTimeToMinutes(events[e].getPeriod().
									substring(6));
						} else {
							end = (today - 1) * 24 * 60 + parseTimeToMinutes(
									WeatherPrefs.getQueryTime());
							start = end;
						}
						// Overlap holds, with inclusive bounds, when the event starts or ends
						// inside the window or covers it. For example, 14:00 to 16:00 on d = 2
						// gives 3720 to 3840, whose start lies within 3600 to 3780.
						if ((start >= startOfForecastInMinutes
								&& start <= endOfForecastInMinutes)
								|| (end >= startOfForecastInMinutes
								&& end <= endOfForecastInMinutes)
								|| (start <= startOfForecastInMinutes
								&& end >= endOfForecastInMinutes)) {
							// Each type compares the current weather with the event's value or
							// tests the weather id, and records the measured value as a
							// ForecastPoint; type 3 records -1.
							switch (events[e].getType()) {
								case 0:
									if (currentWeather.getRainAmount() >
											events[e].getValue())
										events[e].addForecastPoint(new ForecastPoint(
												startOfForecast, (float)currentWeather.getRainAmount()));
									break;
								case 4:
									if (currentWeather.getWeatherId().charAt(0) == '6')
										events[e].addForecastPoint(new ForecastPoint(
												startOfForecast, (float)currentWeather.getRainAmount()));
									break;
								case 2:
									if (currentWeather.getWindSpeed() > events[e].getValue())
										events[e].addForecastPoint(new ForecastPoint(
												startOfForecast, (float)currentWeather.getWindSpeed()));
									break;
								case 1:
									if (events[e].getComparison().equals(">") &&
													currentWeather.getTemperature() > events[e].getValue())
										events[e].addForecastPoint(new ForecastPoint(
												startOfForecast, (float)currentWeather.getTemperature()));
									else if (events[e].getComparison().equals("<") &&
											currentWeather.getTemperature() < events[e].getValue())
										events[e].addForecastPoint(new ForecastPoint(
												startOfForecast, (float)currentWeather.getTemperature()));
									break;
								case 3:
									if (currentWeather.getWeatherId().equals("701") ||
											currentWeather.getWeatherId().equals("721") ||
											currentWeather.getWeatherId().equals("741"))
										events[e].addForecastPoint(new ForecastPoint(
												startOfForecast, -1));
									break;
								case 5:
									if (events[e].getComparison().equals(">") &&
											currentWeather.getCloudiness()!=null && Float.parseFloat(currentWeather.getCloudiness()) >
													events[e].getValue())
										events[e].addForecastPoint(new ForecastPoint(
												startOfForecast, Float.parseFloat(currentWeather.getCloudiness())));
									else if (events[e].getComparison().equals("<") &&
											currentWeather.getCloudiness()!=null &&(Float.parseFloat(currentWeather.getCloudiness()) <
													events[e].getValue()))
										events[e].addForecastPoint(new ForecastPoint(
												startOfForecast, Float.parseFloat(currentWeather.getCloudiness())));
									break;
								case 6:
									if (currentWeather.getWeatherId().charAt(0) == '2')
										events[e].addForecastPoint(new ForecastPoint(
												startOfForecast, (float)currentWeather.getRainAmount()));
									break;
							}
						}

					}
				}
				// The list is created lazily, so null means that no event has triggered.
				if (events[e].getForecastPoints() != null) {
					if (triggeredAlarms == null) {
						triggeredAlarms = new ArrayList<Event>();
					}
					triggeredAlarms.add(events[e]);
				}
			}
			// Every active event is spread over the forecast windows before the windows are
			// checked.
			AlarmWindows alarmWindows = new AlarmWindows();
			for (int e = 0; e < events.length; e++) {
				alarmWindows.assignAlarm(events[e]);
			}
			TimeWindow[] windows = alarmWindows.getWindows();
			// Windows are taken as three-hour steps, so forecastHours = 12 checks windows 0 to 3;
			// the array length also bounds the loop.
			for (int f = 0; f < windows.length && f * 3 < forecastHours; f++) {
				ForecastPoint point = null;
				if (windows[f].getAlarmIds() != null) {
					ArrayList<Integer> alarmIds = windows[f].getAlarmIds();
					for (int i = 0; i < alarmIds.size(); i++) {
						Event alarm = EventDatabase.getEvent((alarmIds.get(i)).intValue());
						// The event is tested against the forecast item at the window's own index.
						ForecastItem item = MainActivity.forecastItems.get(f);
						switch (alarm.getType()) {
							case 4:
								if (item.getWeatherId().charAt(0) == '6') {
									point = new ForecastPoint(item.getTime(),
											Float.parseFloat(item.getPrecipitation()));
									alarm.addForecastPoint(point);
								}
								break;
							case 0:
								if (Float.parseFloat(item.getPrecipitation()) > alarm.getValue()) {
									point = new ForecastPoint(item.getTime(),
											Float.parseFloat(item.getPrecipitation()));
									alarm.addForecastPoint(point);
								}
								break;
							case 2:
								if (item.getWindSpeed() > alarm.getValue()) {
									point = new ForecastPoint(item.getTime(),
											(float)item.getWindSpeed());
									alarm.addForecastPoint(point);
								}
								break;
							case 1:
								// Both the forecast temperature and the threshold are converted
								// from kelvin to the preferred unit before comparing, while the
								// point keeps the unconverted item temperature.
								float temperatureFiltered = WeatherFormatter.
										convertTemperature(item.getTemperature(), "kelvin",
												WeatherPrefs.getTempUnit());
								float thresholdFiltered = WeatherFormatter.
										convertTemperature(alarm.getValue(), "kelvin",
												WeatherPrefs.getTempUnit());
								if (alarm.getComparison().equals(">")
										&& temperatureFiltered > thresholdFiltered) {
									point = new ForecastPoint(item.getTime(),
											(float)item.getTemperature());
									alarm.addForecastPoint(point);
								} else if (alarm.getComparison().equals("<")
										&& temperatureFiltered < thresholdFiltered) {
									point = new ForecastPoint(item.getTime(),
											(float)item.getTemperature());
									alarm.addForecastPoint(point);
								}
								break;
							case 5:
								if (alarm.getComparison().equals(">") &&
										(Float.parseFloat(item.getCloudiness())) >
												alarm.getValue()) {
									point = new ForecastPoint(item.getTime(),
											Float.parseFloat(item.getCloudiness()));
									alarm.addForecastPoint(point);
								} else if (alarm.getComparison().equals("<") &&
										(Float.parseFloat(item.getCloudiness())) <
												alarm.getValue()) {
									point = new ForecastPoint(item.getTime(),
											Float.parseFloat(item.getCloudiness()));
									alarm.addForecastPoint(point);
								}
								break;
							case 3:
								if (item.getWeatherId().equals("701") ||
										item.getWeatherId().equals("721") ||
										item.getWeatherId().equals("741")) {
									point = new ForecastPoint(item.getTime(), -1);
									alarm.addForecastPoint(point);
								}
								break;
							case 6:
								if (item.getWeatherId().charAt(0) == '2') {
									point = new ForecastPoint(item.getTime(),
											Float.parseFloat(item.getPrecipitation()));
									alarm.addForecastPoint(point);
								}
								break;
						}
						// indexOf compares by equals to find an event already added by the
						// current-weather pass or by an earlier window; when one is found, point
						// is added to that entry instead of adding a second entry.
						if (alarm.getForecastPoints() != null) {
							if (triggeredAlarms == null) {
								triggeredAlarms = new ArrayList<Event>();
								triggeredAlarms.add(alarm);
							} else {
								int eventPosition = triggeredAlarms.indexOf(alarm);
								if (eventPosition == -1) {
									triggeredAlarms.add(alarm);
								} else
									triggeredAlarms.get(eventPosition).addForecastPoint(point);
							}
						}
					}
				}
			}
			// Nothing is posted when no event matched in either pass.
			if (triggeredAlarms != null) {
				showWeatherNotification(context);
			}
		}
	}

	/**
	 * Collects the events that matched in the current check. onReceive resets it,
	 * checkWeatherAlarms fills it, and showWeatherNotification reads and stores it.
	 */
	private ArrayList<Event> triggeredAlarms = null;

	/**
	 * Converts "HH:MM" to minutes since midnight; for example, "07:45" gives 7 * 60 + 45 = 465. It
	 * expects two hour digits and the minutes from index 3, and throws NumberFormatException
	 * otherwise.
	 */
	private static int parseTimeToMinutes(String timeStr) {
		int result = 0;
		result = Integer.parseInt(timeStr.substring(0, 2)) * 60;
		result += Integer.parseInt(timeStr.substring(3));
		return result;
	}
}
