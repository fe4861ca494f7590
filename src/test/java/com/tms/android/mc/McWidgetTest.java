package com.tms.android.mc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tms.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The home-screen widget: McMessageWidget starts its UpdateService, whose views show the count of MC messages
 * (MCMESSAGE_LIST 20) and open the list when tapped. The views are applied as the home screen applies them.
 */
public class McWidgetTest extends McScreens {

	@Test
	public void widgetCountsTheMessagesAndOpensTheList() {
		startHome();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(AppWidgetManager.getInstance(app)).createWidget(McMessageWidget.class, R.layout.mc_message_widget);
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(McMessageWidget.UpdateService.class.getName(), update.getComponent().getClassName());
		McMessageWidget.UpdateService service = Robolectric.buildService(McMessageWidget.UpdateService.class, update)
				.create().startCommand(0, 1).get();
		// the views are complete once they carry the tap
		waitUntil(() -> service.updateViews != null && shown(service).hasOnClickListeners());
		waitUntil(() -> shadowOf(service).isStoppedBySelf());

		View widget = shown(service);
		assertEquals("3 unconfirmed messages", ((TextView) widget.findViewById(R.id.word_title)).getText().toString());
		widget.performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(McMessageListActivity.class.getName(), open.getComponent().getClassName());
		McMessageListActivity list = start(McMessageListActivity.class, open);
		waitUntil(() -> rows(list).getAdapter() != null);
		assertEquals(3, rows(list).getAdapter().getCount());
	}

	private static View shown(McMessageWidget.UpdateService service) {
		Application app = RuntimeEnvironment.getApplication();
		return service.updateViews.apply(app, new FrameLayout(app));
	}
}
