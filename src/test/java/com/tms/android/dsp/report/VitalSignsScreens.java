package com.tms.android.dsp.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tms.android.AppTestBase;
import com.tms.android.LoadMaster;
import com.tms.android.R;

import java.util.ArrayList;
import java.util.List;

/** The ways through vital signs that its tests share: home, the menu, a profile, its report. */
abstract class VitalSignsScreens extends AppTestBase {

	/** Home "Vital Signs". */
	protected VitalSignsMenuActivity openMenu() {
		LoadMaster home = startHome();
		click(home, R.id.btnVitalSigns);
		return next(home, VitalSignsMenuActivity.class);
	}

	/** A menu button's profile screen, once its profiles are loaded. */
	protected <T extends Activity> T openProfiles(int button, Class<T> type) {
		VitalSignsMenuActivity menu = openMenu();
		click(menu, button);
		T profiles = next(menu, type);
		Spinner spinner = (Spinner) profiles.findViewById(R.id.profile);
		waitUntil(() -> spinner.getAdapter().getCount() > 0);
		later(100);
		return profiles;
	}

	/** Chooses the spinner's entry that shows the text. */
	protected static void choose(Activity profiles, String shown) {
		Spinner spinner = (Spinner) profiles.findViewById(R.id.profile);
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (spinner.getAdapter().getItem(i).toString().equals(shown)) {
				spinner.setSelection(i);
				later(100);
				return;
			}
		}
		throw new AssertionError("no profile " + shown);
	}

	/** The profile screen's menu: the report, once its data has come (the screen asks 250 ms after it opens). */
	protected static <T extends Activity> T report(Activity profiles, Class<T> type, int shownView) {
		shadowOf(profiles).clickMenuItem(R.id.menu_report_send);
		T report = next(profiles, type);
		View shown = report.findViewById(shownView);
		waitUntil(() -> {
			later(50);
			return shown instanceof TableLayout ? ((TableLayout) shown).getChildCount() > 0
					: !((TextView) shown).getText().toString().trim().isEmpty();
		});
		return report;
	}

	/** A finger's fling across the screen from one x to another. */
	protected static void swipe(Activity screen, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
		for (int i = 1; i <= 4; i++) {
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 5, 400, 0));
		}
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 400, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the report's "Charts" tab and returns its pages once each shows its downloaded chart. */
	protected static List<Bitmap> charts(TabActivity report, int expected) {
		// Robolectric's TabHost keeps its tabs without indicator views: the tab is chosen as a click would.
		report.getTabHost().setCurrentTabByTag("charts");
		ViewFlipper flipper = (ViewFlipper) report.findViewById(R.id.vitalSignsChartsFlipper);
		assertEquals(expected, flipper.getChildCount());
		List<Bitmap> charts = new ArrayList<>();
		waitUntil(() -> {
			charts.clear();
			for (int i = 0; i < flipper.getChildCount(); i++) {
				Bitmap b = ((BitmapDrawable) ((ImageView) flipper.getChildAt(i)).getDrawable()).getBitmap();
				if (b.getWidth() == 32) {
					return false; // still the loading picture
				}
				charts.add(b);
			}
			return true;
		});
		return charts;
	}

	/** The cells of the tablet table's row with that label. */
	protected static List<String> row(Activity report, String label) {
		TableLayout table = (TableLayout) report.findViewById(R.id.tableLayout);
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			if (((TextView) row.getChildAt(0)).getText().toString().equals(label)) {
				List<String> cells = new ArrayList<>();
				for (int j = 1; j < row.getChildCount(); j++) {
					cells.add(((TextView) row.getChildAt(j)).getText().toString());
				}
				return cells;
			}
		}
		throw new AssertionError("no row " + label);
	}
}
