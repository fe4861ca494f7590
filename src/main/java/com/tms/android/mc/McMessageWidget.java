/*
 * Shows a home-screen widget with the count of unconfirmed messages and when that count was taken,
 * and opens the message list when tapped. Each widget update starts UpdateService, which fetches
 * and parses the message list on a background thread, builds a RemoteViews, pushes it to the
 * widget instances and then stops itself.
 */
package com.tms.android.mc;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.tms.android.R;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.McMessageParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class McMessageWidget extends AppWidgetProvider {
	
	/**
	 * The appWidgetIds are not used: the service updates every instance of this widget through its
	 * ComponentName.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Start the service that builds the widget update
		context.startService(new Intent(context, UpdateService.class));
		
	}

	public static class UpdateService extends Service {
		RemoteViews updateViews;
		/**
		 * Uses a 12-hour clock with an AM/PM marker; the instance is static, so every service run
		 * shares the same formatter.
		 */
		private static SimpleDateFormat DATETIME_OUT_FORMATTER = new SimpleDateFormat("MM/dd/yyyy hh:mma");
		
		@Override
		public void onStart(Intent intent, int startid) {
			buildUpdate(this);
		}

		public void buildUpdate(final Context context) {
			// Taken before the thread starts, so "Last updated" shows when the refresh began
			// rather than when the response arrived.
			final Date now = new Date();
			// Cleared on each run so that an empty response pushes a null RemoteViews instead of
			// the previous run's views.
			updateViews = null;
			Thread t = new Thread() {
				@Override
				public void run() {
					WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), "", WebServiceQuery.MCMESSAGE_LIST);
					TmsResponse response = ws.callWebService();
					if(!Util.isEmptyString(response.getBody())) {
						McMessageParser messageParser = new McMessageParser(WebServiceQuery.MCMESSAGE_LIST);
						List<McMessage> messages = messageParser.parseDataSet(response.getBody());
						// If parsing returns null, updateUI is never called and the widget keeps
						// its old contents.
						if(messages != null) {
							
							// Get title
							String messageText = messages.size() + " unconfirmed messages";
							String lastUpdated = "Last updated " + DATETIME_OUT_FORMATTER.format(now);
							// Build an update that holds the updated widget contents
							updateViews = new RemoteViews(context.getPackageName(), R.layout.mc_message_widget);
							updateViews.setTextViewText(R.id.word_title, messageText);
							updateViews.setTextViewText(R.id.word_text, lastUpdated);

							// Intent to open the message list
							Intent messageViewActivity = new Intent();
							messageViewActivity.setClass(getApplicationContext(), McMessageListActivity.class);
							
							PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, messageViewActivity, 0);
							updateViews.setOnClickPendingIntent(R.id.widget, pendingIntent);
							
							// Update!
							updateUI();
						}
					}
					else {
						// Runs with updateViews still null from the reset above.
						updateUI();
					}
					// The update is pushed; the service has nothing more to do
					stopSelf();
				}
			};
			t.start();
		}
		
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
		
		/**
		 * Pushes the current updateViews to all instances of McMessageWidget.
		 */
		public void updateUI() {
			ComponentName thisWidget = new ComponentName(this, McMessageWidget.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			manager.updateAppWidget(thisWidget, updateViews);
		}
		


	}
}
