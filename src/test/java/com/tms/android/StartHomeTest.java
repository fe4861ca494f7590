/*
 * Drives the home screen against the stub back end and checks several things: which area buttons
 * the metadata's perms and serviceVersion leave visible, the preferences the metadata is saved to,
 * and the dialogs for a too-old or too-new service. It also checks the screen each button opens,
 * and switching to another company through the change-company dialog, including a switch the
 * server refuses. Tests edit the stub's metadata element before startHome or before a reload, so
 * the home reads the edited reply.
 */
package com.tms.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;

import com.tms.android.ar.CustomerSearchActivity;
import com.tms.android.drs.CarrierSearchActivity;
import com.tms.android.dsp.LocationSearchActivity;
import com.tms.android.dsp.MovementSearchActivity;
import com.tms.android.dsp.OrderSearchActivity;
import com.tms.android.dsp.report.VitalSignsMenuActivity;
import com.tms.android.edi.EdiMenuActivity;
import com.tms.android.equip.DriverSearchActivity;
import com.tms.android.equip.TractorSearchActivity;
import com.tms.android.equip.TrailerSearchActivity;
import com.tms.android.general.UserSearchActivity;
import com.tms.android.mc.McMenuActivity;
import com.tms.android.rapidalert.RapidAlertListActivity;
import com.tms.android.sysadmin.UtilitiesMenuActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home screen: what the metadata makes of it, its dialogs, its buttons and the company change.
 */
public class StartHomeTest extends AppTestBase {

	/**
	 * Indexed together with AREA_SCREENS: button i must open screen i, so both arrays keep the
	 * same order and length, 14.
	 */
	private static final int[] AREA_BUTTONS = { R.id.btnCustomers, R.id.btnLocation, R.id.btnOrders, R.id.btnMovements,
			R.id.btnTractors, R.id.btnTrailers, R.id.btnDrivers, R.id.btnCarriers, R.id.btnUsers, R.id.btnRapidAlert,
			R.id.btnEdi, R.id.btnMobileComm, R.id.btnVitalSigns, R.id.btnUtilities };

	private static final Class<?>[] AREA_SCREENS = { CustomerSearchActivity.class, LocationSearchActivity.class,
			OrderSearchActivity.class, MovementSearchActivity.class, TractorSearchActivity.class,
			TrailerSearchActivity.class, DriverSearchActivity.class, CarrierSearchActivity.class, UserSearchActivity.class,
			RapidAlertListActivity.class, EdiMenuActivity.class, McMenuActivity.class, VitalSignsMenuActivity.class,
			UtilitiesMenuActivity.class };

	/** The area buttons that show, in the layout's order, by their text. */
	private static List<String> shown(LoadMaster home) {
		// Collects button texts, not ids, so assertions read as the labels a user sees; a hidden
		// button is left out, not blank.
		List<String> shown = new ArrayList<>();
		for (int id : AREA_BUTTONS) {
			if (home.findViewById(id).getVisibility() == View.VISIBLE) {
				shown.add(text(home, id));
			}
		}
		return shown;
	}

	@Test
	public void homeShowsTheCompanyAndKeepsTheMetadata() {
		LoadMaster home = startHome();
		assertEquals("TMS Freight Lines", home.getTitle().toString());
		// With the stub's default metadata all 14 area buttons show.
		assertEquals(AREA_BUTTONS.length, shown(home).size());
		assertEquals(View.VISIBLE, home.findViewById(R.id.btnPrivacyPolicy).getVisibility());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
		// The defaults passed to each getter differ from the expected values, so a key the home
		// failed to store makes the assertion fail.
		assertEquals("C", prefs.getString("time_format", null));
		assertEquals(6, prefs.getInt("service_version", 0));
		assertEquals(0, prefs.getInt("service_revision", -1));
		assertEquals(16, prefs.getInt("lmeVersion", 0));
		assertEquals(1, prefs.getInt("lmeRevision", 0));
		assertEquals("jsmith", prefs.getString("currentUser", null));
		assertEquals("TMS", prefs.getString("companyId", null));
		// 144115188075855871 is 2^57 - 1, the lowest 57 bits set.
		assertEquals(144115188075855871L, prefs.getLong("perms", 0));
		assertEquals(1048575L, prefs.getLong("imagingPerms", 0));
		assertTrue(prefs.getBoolean("multiCurrencyEnabled", false));
	}

	@Test
	public void buttonsFollowThePermissionsAndTheServiceVersion() {
		// 8 | 16 | 2 = 26, three bits set, and exactly three buttons show, listed in layout order.
		stub.root("metadata").setAttribute("perms", String.valueOf(8L | 16L | 2L));
		assertEquals(Arrays.asList("Customers", "Orders", "Mobile Comm"), shown(startHome()));

		// every permission, but a version 4 service: no vital signs, locations or utilities
		stub.root("metadata").setAttribute("perms", "140737488355327");
		// The second startHome builds a fresh home that fetches the edited metadata;
		// 140737488355327 is 2^47 - 1.
		stub.root("metadata").setAttribute("serviceVersion", "4");
		assertEquals(Arrays.asList("Customers", "Orders", "Movements", "Tractors", "Trailers", "Drivers", "Carriers",
				"Users", "Rapid Alert", "EDI", "Mobile Comm"), shown(startHome()));
	}

	@Test
	public void serviceVersionOneIsNotAvailable() {
		// With service version 1 the home shows no area button at all, and its dialog's neutral
		// button finishes the activity.
		stub.root("metadata").setAttribute("serviceVersion", "1");
		LoadMaster home = startHome();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Service is not available.\nContact your system administrator.",
				shadowOf(dialog).getMessage().toString());
		assertEquals(Arrays.asList(), shown(home));
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}

	@Test
	public void newerServiceOffersTheStore() {
		// A service newer than the app gets the incompatible-version dialog, whose positive button
		// starts a view of the market link instead of opening an area.
		stub.root("metadata").setAttribute("serviceVersion", "7");
		LoadMaster home = startHome();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Incompatible version", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.tms.android.twelve.two", store.getDataString());
	}

	@Test
	public void eachButtonOpensItsArea() {
		LoadMaster home = startHome();
		// Each click is checked by next(), which consumes the started intent, so one button's
		// intent cannot be mistaken for the next one's.
		for (int i = 0; i < AREA_BUTTONS.length; i++) {
			click(home, AREA_BUTTONS[i]);
			@SuppressWarnings("unchecked")
			Activity area = next(home, (Class<Activity>) AREA_SCREENS[i]);
			// Building each area screen through setup() and finding its content view shows it can
			// be created from the intent the home built.
			assertTrue(AREA_SCREENS[i].getSimpleName(), area.findViewById(android.R.id.content) != null);
		}
		click(home, R.id.btnPrivacyPolicy);
		// The privacy button starts a plain view intent carrying the URL from resources, not a
		// screen of this app.
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(home.getString(R.string.privacy_url), browser.getDataString());
	}

	@Test
	public void changeCompanyReloadsTheHomeForIt() {
		// the first company grants three areas, the brokerage every one
		stub.root("metadata").setAttribute("perms", String.valueOf(8L | 16L | 2L));
		LoadMaster home = startHome();
		shadowOf(home).clickMenuItem(R.id.menu_change_company);
		// The dialog's spinner lists both companies from the metadata; position 1 is the
		// brokerage.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Spinner companies = dialog.findViewById(R.id.company);
		assertEquals(2, companies.getCount());
		assertEquals("TMSB - TMS Brokerage", companies.getItemAtPosition(1).toString());
		companies.setSelection(1);
		// Changed after the dialog is filled but before OK, so the 14 buttons at the end can only
		// come from the metadata the reload fetched.
		stub.root("metadata").setAttribute("perms", "144115188075855871");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// the reload sends companyId TMSB, and the stub answers that company's metadata
		waitUntil(() -> "TMS Brokerage".contentEquals(home.getTitle()));
		// Both the stored preference and the static current company switch to TMSB, so later
		// requests and screens use it.
		assertEquals("TMSB", PreferenceManager.getDefaultSharedPreferences(home).getString("companyId", null));
		assertEquals("TMSB", LoadMaster.CURRENT_COMPANY.getId());
		assertEquals(AREA_BUTTONS.length, shown(home).size());
	}

	@Test
	public void failedCompanyChangeLeavesTheHomeUsable() throws InterruptedException {
		LoadMaster home = startHome();
		// the server drops the brokerage company after the home listed it: the reload gets a 406
		Element tmsb = stub.find("metadata", "id", "TMSB");
		// The home listed TMSB before this removal, so the dialog still offers it and only the
		// reload finds it missing.
		tmsb.getParentNode().removeChild(tmsb);
		shadowOf(home).clickMenuItem(R.id.menu_change_company);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) dialog.findViewById(R.id.company)).setSelection(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The reload runs on an app thread; joinAppThreads lets it fail and runs its posts, after
		// which the latest dialog, whichever it is, must be closed rather than left over the home.
		joinAppThreads();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// the failed reload left no company to pick: OK changes nothing
		shadowOf(home).clickMenuItem(R.id.menu_change_company);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The failed reload left the list empty, so the spinner has nothing selected and OK must
		// not switch company.
		assertEquals(0, ((Spinner) dialog.findViewById(R.id.company)).getCount());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The title still shows the first company, so the home kept working after the failure.
		assertEquals("TMS Freight Lines", home.getTitle().toString());
	}
}
