package com.tms.android.mc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.Toast;

import com.tms.android.R;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.lib.XMLHelper;
import com.tms.android.parsers.McFormParser;
import com.tms.android.parsers.McUnitParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Two-page activity: page 0 picks the unit and form, page 1 shows the fields built from that form.
 * The menu send action is handed to page 0.
 */
public class McMessageSendActivity extends ActionBarActivity {

	Intent i;
	/**
	 * Static so the static nested fragments and their worker threads can post UI work. The handler
	 * is bound to the main looper when the class loads.
	 */
	static Handler uiHandler = new Handler();
	/**
	 * Static and reassigned on every onCreate, so DismissProgressRunnable always hides the bar of
	 * the most recently created activity.
	 */
	static ProgressBar pb;
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	McMessageSendGeneralFragment frag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_view_pager);
		i = getIntent();
		pb = (ProgressBar)findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);

		// make an instance of the form fragment up front
		McMessageSendFormFragment.getInstance();

		// Create the adapter that will return a fragment for each of the two
		// primary sections of the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mc_message_send, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		switch(item.getItemId()) {
		case R.id.menu_mc_message_send:
			// frag is assigned when the adapter instantiates page 0.
			frag.sendMessage();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// Clear the instances on back so their data is not reused
		McMessageSendGeneralFragment.clearInstance();
		McMessageSendFormFragment.clearInstance();
		super.onBackPressed();
	}
	
	/**
	 * Posted to uiHandler at the end of every worker thread, after success or an exception, so the
	 * bar is hidden either way.
	 */
	static public class DismissProgressRunnable implements Runnable {
		public void run() {
			pb.setVisibility(View.GONE);
		}
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			Fragment fragment = null;
			// Positions 0 and 1 return the shared singletons. Other positions return null, and
			// getCount keeps the pager within 0..1.
			switch(position) {
			case 0:
				fragment = McMessageSendGeneralFragment.getInstance();
				// Set an activity level frag reference so we can call into it on menu selection
				frag = (McMessageSendGeneralFragment)fragment;
				break;
			case 1:
				fragment = McMessageSendFormFragment.getInstance();
				break;
			default:
				break;
			}
			
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj = super.instantiateItem(container, position);
			if(position == 0) {
				frag = (McMessageSendGeneralFragment)obj;
			}
			return obj;
		}

		@Override
		public int getCount() {
			// Return the number of available fragments
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return getString(R.string.activity_mc_message_general_title).toUpperCase(l);
			case 1:
				return getString(R.string.activity_mc_message_form_details).toUpperCase(l);
			}
			return null;
		}
	}

	/**
	 * Fragment to hold the general details of the message to send
	 *
	 */
	public static class McMessageSendGeneralFragment extends Fragment {

		/**
		 * okToSend becomes true on a form selection and is reset when the unit changes. sendMessage
		 * refuses to send until then.
		 */
		McForm form;
		McUnit unit;
		String replyUnitId;
		Intent i;
		View rootView;

		DataFormatter formatter = new DataFormatter(this.getActivity());

		// UI elements
		TableLayout layout;
		Spinner formNumber;
		Spinner mcUnit;
		EditText userId;
		EditText sendingStatus;
		EditText deliveryPriority;
		ArrayAdapter<McUnit> unitAdapter;
		ArrayAdapter<McForm> formAdapter;
		Activity activity;
		ArrayList<String> units;
		boolean okToSend = false;

		public static McMessageSendGeneralFragment getInstance() {
			if(instance == null) {
				instance = new McMessageSendGeneralFragment();
			}
			return instance;
		}
		
		public static void clearInstance() {
			instance = null;
		}
		private static McMessageSendGeneralFragment instance;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_mc_message_send_general, container, false);
			layout = (TableLayout)rootView.findViewById(R.id.layoutGeneral);

			activity = getActivity();
			i = activity.getIntent();
			// A reply launch carries the unit in the intent. The unit spinner then holds only that
			// unit, and the tractor list is not fetched.
			if(i.hasExtra("unit")) {
				unit = (McUnit)i.getExtras().getSerializable("unit");
				replyUnitId = unit.getId();
			}
			mcUnit = (Spinner)rootView.findViewById(R.id.unitNumber);
			userId = (EditText)rootView.findViewById(R.id.userId);
			formNumber = (Spinner)rootView.findViewById(R.id.formNumber);
			sendingStatus = (EditText)rootView.findViewById(R.id.sendingStatus);
			deliveryPriority = (EditText)rootView.findViewById(R.id.priority);;

			// Set up UI elements
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			unitAdapter = new ArrayAdapter<McUnit>(activity, android.R.layout.simple_spinner_item);
			unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mcUnit.setAdapter(unitAdapter);
			mcUnit.setOnItemSelectedListener(new UnitSelectedListener());

			formAdapter = new ArrayAdapter<McForm>(activity, android.R.layout.simple_spinner_item);
			formAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			formNumber.setAdapter(formAdapter);
			formNumber.setOnItemSelectedListener(new FormSelectedListener());

			// User id and sending status are display-only. User id comes from the currentUser
			// preference, or is empty if it is unset.
			userId.setFocusable(false);
			sendingStatus.setFocusable(false);
			userId.setText(prefs.getString("currentUser", ""));
			sendingStatus.setText("0");
			deliveryPriority.setText("0");

			// If this came from replying to a message, set tractor text, or load available
			if(unit == null) {
				// Load the list of available units
				getAvailableTractors();
			} else {
				unitAdapter.clear();
				unitAdapter.add(unit);
			}
			
			return rootView;

		}

		/**
		 * Loads the forms available for the given control id.
		 * @param id
		 */
		private void getAvailableForms(final String id) {
			// Runs query 26 with the unit's control id. A null or empty id returns before the
			// progress bar is shown, so a blank unit selection makes no call.
			if(id == null || id.equals("")) {
				return;
			}
			pb.setVisibility(View.VISIBLE);
			Thread t = new Thread() {
				@Override
				public void run() {
					Looper.prepare();//For Preparing Message Pool for the calling thread
		
					try {
						WebServiceQuery ws = new WebServiceQuery(activity, id, WebServiceQuery.MCFORM_LIST);
						final TmsResponse response = ws.callWebService();
						// Processing web service result
						if(!Util.isEmptyString(response.getBody())) {									
							// Adapter changes are posted because ArrayAdapter and its spinner must
							// be touched on the main thread.
							uiHandler.post(new Runnable() {
								public void run() {
									McFormParser parser = new McFormParser();
									final List<McForm> forms = parser.parseDataSet(response.getBody());
									if(forms != null) {
										// Build the actual view out of the data
										formAdapter.clear();
										for(McForm f : forms) {
											formAdapter.add(f);
										}
									}
								}
							});

						}


					} catch (Exception e) {
						Log.e("Loadmaster", "Unable to parse results");
					} 

					// Both posts go to the same handler, so the dismiss runs after the adapter
					// update has been queued.
					uiHandler.post(new DismissProgressRunnable());

				}
			};
			t.start();
		}

		/**
		 * Runs query 24 with an empty id. The result replaces the whole unit list.
		 */
		private void getAvailableTractors() {
			pb.setVisibility(View.VISIBLE);
			Thread t = new Thread() {
				@Override
				public void run() {
					Looper.prepare();//For Preparing Message Pool for the calling thread

					try {
						WebServiceQuery ws = new WebServiceQuery(activity, "", WebServiceQuery.MCUNIT_LIST);
						final TmsResponse response = ws.callWebService();
						// Processing web service result
						if(!Util.isEmptyString(response.getBody())) {									
							uiHandler.post(new Runnable() {
								public void run() {
									McUnitParser parser = new McUnitParser(WebServiceQuery.MCUNIT_LIST);
									final List<McUnit> units = parser.parseDataSet(response.getBody());
									if(units != null) {
										unitAdapter.clear();
										// A blank McUnit is placed first, so the spinner's initial
										// selection is not a real unit.
										unitAdapter.add(new McUnit());
										// Build the actual view out of the data
										for(McUnit u : units) {
											unitAdapter.add(u);
										}
									}
								}
							});

						}


					} catch (Exception e) {
						Log.e("Loadmaster", "Unable to parse results");
					} 

					uiHandler.post(new DismissProgressRunnable());

				}
			};
			t.start();
		}

		/**
		 * Sends only after a form has been selected. Query 27 gets the XML built from the current
		 * unit, form and field text. The post happens only when the form text is non-empty.
		 */
		private void sendMessage() {
			if(!okToSend)  {
				Toast.makeText(getActivity(), "You must select a unit and form to send.", Toast.LENGTH_SHORT).show();
			} else {
				final String text = McMessageSendFormFragment.getInstance().getMessageText();
				// dataToXml reads form and unit, so it must stay inside the okToSend branch.
				final String requestText = dataToXml(text);
				if(text != null && !text.equals("")) {
					pb.setVisibility(View.VISIBLE);
					Thread t = new Thread() {
						@Override
						public void run() {
							Looper.prepare();//For Preparing Message Pool for the calling thread

							try {
								WebServiceQuery ws = new WebServiceQuery(activity, "", WebServiceQuery.MCMESSAGE_CREATE);
								final TmsResponse response = ws.callWebService(requestText);
								if(response.getCode() <= 0 || response.getCode() >= 400) {
									showSendFailure();
								}
								// Processing web service result
								if(response.getCode() > 0 && response.getCode() < 400) {	
									uiHandler.post(new Runnable() {
										public void run() {
											pb.setVisibility(View.GONE);
											// Close this activity, clearing the instances as back does
											McMessageSendGeneralFragment.clearInstance();
											McMessageSendFormFragment.clearInstance();
											getActivity().finish();
										}
									});


								}


							} catch (Exception e) {
								Log.e("Loadmaster", "Unable to parse results");
								showSendFailure();
							} 

							uiHandler.post(new DismissProgressRunnable());

						}
					};
					t.start();
				}
			}
		}

		private void showSendFailure() {
			uiHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(activity, "Unable to send message.", Toast.LENGTH_SHORT).show();
				}
			});
		}

		/**
		 * Builds one self-closing mcMessage element. User id, priority and message text go through
		 * protectSpecialCharacters. Ids and version are appended as they are. messageType O and
		 * msgSendingStatus 0 are fixed.
		 */
		private String dataToXml(String text) {				
			StringBuilder builder = new StringBuilder("<mcMessage ");
			// Append content to the builder
			builder.append("mcControlId=\"").append(form.getMcControlId()).append("\" ");
			builder.append("mcUnitNo=\"").append(unit.getId()).append("\" ");
			builder.append("mcUserId=\"").append(XMLHelper.protectSpecialCharacters(userId.getText().toString())).append("\" ");
			builder.append("mcFormNumber=\"").append(form.getId()).append("\" ");
			builder.append("mcFormNumberVersion=\"").append(form.getVersionNumber()).append("\" ");
			builder.append("deliveryPriority=\"").append(XMLHelper.protectSpecialCharacters(deliveryPriority.getText().toString())).append("\" ");
			builder.append("messageType=\"O\" ");
			builder.append("messageSendDate=\"").append(formatter.dateOutConvert(new Date(), false)).append("\" ");
			builder.append("msgSendingStatus=\"0\" ");
			builder.append("messageText=\"").append(XMLHelper.protectSpecialCharacters(text)).append("\" ");
			builder.append("/>");
			
			return builder.toString();

		}

		/**
		 * Selecting a unit stores it for dataToXml and reloads forms for its control id.
		 */
		private class UnitSelectedListener implements AdapterView.OnItemSelectedListener {
			public void onItemSelected(AdapterView<?> parent,
					View view, int pos, long id) {
				unit = (McUnit)parent.getItemAtPosition(pos);
				okToSend = false;
				formAdapter.clear();
				getAvailableForms(unit.getMcControlId());
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		}

		private class FormSelectedListener implements AdapterView.OnItemSelectedListener {
			public void onItemSelected(AdapterView<?> parent,
					View view, int pos, long id) {
				// Rebuilds the form page for the new form. A non-empty form priority overrides the
				// shown one, and sending becomes possible.
				form = (McForm)parent.getItemAtPosition(pos);
				McMessageSendFormFragment.getInstance().createForm(form);
				if(form.getDeliveryPriority() != null && !form.getDeliveryPriority().equals("")) {
					deliveryPriority.setText(form.getDeliveryPriority());
				}
				okToSend = true;
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		}
	}
	


	//====================================================================================
	/**
	 * Fragment to hold a dynamically created form
	 *
	 */
	public static class McMessageSendFormFragment extends Fragment {

		/**
		 * formViews holds the views built from the selected form's definition. getMessageText
		 * reads back their EditText values in that order.
		 */
		McForm form;
		Intent i;
		View rootView;

		// UI elements
		LinearLayout layout;
		Activity activity;
		
		List<View> formViews = new ArrayList<View>();

		public static McMessageSendFormFragment getInstance() {
			if(instance == null) {
				instance = new McMessageSendFormFragment();
			}
			return instance;
		}
		
		public static void clearInstance() {
			instance = null;
		}

		private static McMessageSendFormFragment instance;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_mc_message_send_form, container, false);

			// Set up UI elements
			layout = (LinearLayout)rootView.findViewById(R.id.formLayout);
			instance = this;
			activity = getActivity();
			i = activity.getIntent();
			
				
			return rootView;

		}

		private void createForm(McForm form) {
			this.form = form;

			// Clears the previous form's views before adding the new ones. layout is set in
			// onCreateView, so this relies on that having run.
			layout.removeAllViews();
			
			FormTranslationManager tm = new FormTranslationManager();
			formViews = tm.getDynamicViews(form.getFormDefinition(), "", form.getId());


			// Build the actual view out of the data
			for(View v : formViews) {
				layout.addView(v);
			}
			
		}
		
		/**
		 * Joins the trimmed EditText values with pipes, each value followed by two spaces. Form id
		 * "0" has no leading pipe, other forms start with one. Example: form "5" with fields A and
		 * B gives "|A  |B  ", and form "0" gives "A  |B  ".
		 */
		private String getMessageText(){
			StringBuilder builder;
			if(form.getId().equals("0")) {
				builder = new StringBuilder();
			} else {
				builder = new StringBuilder("|");
			}
			boolean firstPass = true;
			String text = "";
			
			for(View v : formViews) {
				if(v instanceof EditText) {
					text = ((EditText)v).getText().toString().trim();
					if(firstPass && text == null) {
						text = " ";
						builder = new StringBuilder(text);
					}
					if(!firstPass) {
						builder.append("|");
					}
					firstPass = false;
					builder.append(text + "  ");
				}
			}

			return builder.toString();

		}
		
	}
	
}
