package com.tms.android.mc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.dsp.Movement;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.general.Permissions;
import com.tms.android.general.UserActivity;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.McUnitParser;
import com.tms.android.parsers.MovementParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows one MC message, passed as the serializable extra "mcMessage", on a two-page pager. The
 * menu actions reply, forward and confirm call the web service on background threads.
 */
public class McMessageActivity extends ActionBarActivity {

	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	/**
	 * Static so the static fragments and runnables can reach it. Each onCreate rebinds it to the
	 * newest activity's bar, so every show and hide acts on that bar only.
	 */
	static ProgressBar pb;
	/**
	 * Built without a Looper argument, so posts run on the Looper of the thread that loaded the
	 * class. The worker threads rely on that being the UI thread when they touch views.
	 */
	static Handler uiHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_view_pager);

		pb = (ProgressBar) findViewById(R.id.progressBar);
		// Stays hidden until a web call starts. Every path that shows it posts a dismiss runnable
		// when it finishes.
		pb.setVisibility(View.GONE);

		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mc_message_view, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.

		Intent i = getIntent();
		// Read again on every click. If the activity was started without extras, getExtras()
		// returns null and this throws.
		final McMessage message = (McMessage) i.getExtras().getSerializable(
				"mcMessage");

		switch (item.getItemId()) {
		case R.id.menu_mc_message_reply:
			replyToMessage(message);
			break;
		case R.id.menu_mc_message_forward:
			forwardMessage(message);
			break;
		case R.id.menu_mc_message_confirm:
			confirmMessage(message);
			break;
		default:
			break;
		}
		// Returns true for every item, unknown ids included, so no item is passed on to the
		// superclass.
		return true;
	}

	/**
	 * Confirms the message on the server. The id is URL-encoded because it is sent as the query
	 * value.
	 */
	private void confirmMessage(final McMessage message) {
		pb.setVisibility(View.VISIBLE);

		Thread t = new Thread() {
			public void run() {
				Looper.prepare(); // For thread to show a Toast

				try {

					WebServiceQuery ws = new WebServiceQuery(
							getApplicationContext(), URLEncoder.encode(message
									.getId().toString(), "UTF-8"),
							WebServiceQuery.MCMESSAGE_CONFIRM);

					// A code of 0 or below, a code of 400 or above, or an exception shows no
					// toast. The user only sees the bar disappear.
					TmsResponse response = ws.callWebService();

					// More than 0, less than 400 means we can consider a
					// success
					if (response.getCode() > 0 && response.getCode() < 400)
						uiHandler.postDelayed(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(),
										"Message confirmed.", Toast.LENGTH_SHORT).show();
							}
						}, 500);

				} catch (Exception e) {
					// This could be due to an error in the Data from the
					// database, or due to an error in the connection. Either
					// way we cannot do anything.
					Log.e("Loadmaster",
							"Unable to confirm message.");

				} finally {
					// In finally so the bar hides on every outcome. It is posted at once, so it
					// runs before the toast, which waits 500 ms.
					uiHandler.post(new DissmissProgressRunnable());
				}
			}
		};
		t.start();

	}

	/**
	 * Looks up the message's unit and opens McMessageSendActivity with the first unit found. An
	 * empty response body opens nothing.
	 */
	private void replyToMessage(final McMessage message) {
		pb.setVisibility(View.VISIBLE);

		Thread t = new Thread() {
			public void run() {
				Looper.prepare(); // For thread to show a Toast

				try {

					WebServiceQuery ws = new WebServiceQuery(
							getApplicationContext(), message.getMcUnitNo(),
							WebServiceQuery.MCUNIT_DETAIL);

					final TmsResponse response = ws.callWebService();
					if (!Util.isEmptyString(response.getBody()))
						uiHandler.post(new Runnable() {
							public void run() {
								try {
									// Uses the same 25 that was passed to the query above.
									McUnitParser parser = new McUnitParser(
											WebServiceQuery.MCUNIT_DETAIL);
									List<McUnit> units = parser
											.parseDataSet(response.getBody());
									// A null result opens nothing. An empty list throws at get(0),
									// and the catch below shows the trailer toast.
									if (units != null) {
										Intent i = new Intent();
										i.setClass(
												getApplicationContext(),
												McMessageSendActivity.class);
										i.putExtra("unit", units.get(0));
										startActivity(i);
									}
								} catch (Exception e) {
									// Replying to a trailer message fails
									// here.
									uiHandler.post(new Runnable() {
										public void run() {
											Toast.makeText(
													getApplicationContext(),
													"Cannot reply to trailer messages",
													Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						});

				} catch (Exception e) {
					// This could be due to an error in the Data from the
					// database, or due to an error in the connection. Either
					// way we cannot do anything.
					Log.e("Loadmaster", "Unable to parse results");
				}
				// Runs after both the try and the catch. It is queued behind the parse runnable,
				// so the bar hides only after that has run.
				uiHandler.post(new DissmissProgressRunnable());
			}
		};
		t.start();
	}

	/**
	 * Forward an existing MC Message to another User
	 * 
	 * @param message
	 *            The message to be forwarded
	 */
	private void forwardMessage(final McMessage message) {
		// Asks for a user id and sends "<encoded id>/<typed user id>". Cancel sends nothing.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Forward MC Message");
		alert.setMessage("Enter the user id for whom you wish to forward this message.");

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String messageId = null;
				try {
					messageId = URLEncoder.encode(message.getId().toString(),
							"UTF-8");
				} catch (Exception e) {
					// This will not happen, but if it does, we just carry on,
					// and the query will deal with the error.
					messageId = message.getId().toString();
				}
				// Both the id and the typed text are encoded. For example, id
				// 123 and user jdoe give "123/jdoe".
				String targetUser = input.getText().toString();
				try {
					targetUser = URLEncoder.encode(targetUser, "UTF-8").replace("+", "%20");
				} catch (Exception e) {
					// UTF-8 is always supported, so the text is kept as entered.
				}
				final String value = messageId + "/" + targetUser;

				// show the progress bar
				pb.setVisibility(View.VISIBLE);

				Thread t = new Thread() {
					public void run() {
						Looper.prepare(); // For thread to show a Toast

						try {

							WebServiceQuery ws = new WebServiceQuery(
									getApplicationContext(), value,
									WebServiceQuery.MCMESSAGE_FORWARD);
							// Outside 0 < code < 400 the user is told the forward failed.
							TmsResponse response = ws.callWebService();
							if (response.getCode() <= 0 || response.getCode() >= 400)
								showForwardFailed();

						} catch (Exception e) {
							// This could be due to an error in the Data from
							// the
							// database, or due to an error in the connection.
							// Either way we cannot do anything.
							Log.e("Loadmaster",
									"Unable to forward message.");
							showForwardFailed();
						}
						uiHandler.post(new DissmissProgressRunnable());
					}
				};
				t.start();
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// cancelled, do nothing.
			}
		});

		alert.show();
	}

	private void showForwardFailed() {
		uiHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(),
						"Unable to forward message.", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Hide progressbar
	 * 
	 */
	static class DismissProgressRunnable implements Runnable {
		public void run() {
			pb.setVisibility(View.GONE);
		}
	}

	/**
	 * This class is used by the overall {@link FragmentPagerAdapter} class to
	 * work with the 2 Fragments displayed to show messages.
	 * 
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 or 1 returns null. getCount keeps the pager from asking
			// for one.
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new GeneralFragment();
				break;
			case 1:
				fragment = new FormFragment();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Show 2 total pages.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are upper-cased with the device's default locale.
			Locale l = Locale.getDefault();
			String s = null;
			switch (position) {
			case 0:
				s = getString(R.string.activity_mc_message_general_title)
						.toUpperCase(l);
				break;
			case 1:
				s = getString(R.string.activity_mc_message_form_details)
						.toUpperCase(l);
				break;
			}
			return s;
		}
	}


	/**
	 * This tab presents the details for the MC Message including all fields,
	 * except the user id, for which it provides a link to the user activity.
	 * 
	 */
	public static class GeneralFragment extends Fragment {
		Activity activity;
		View rootView;
		McMessage message;
		EditText unitNumber;
		EditText userId;
		EditText messageNumber;
		EditText type;
		EditText formNumber;
		EditText sendingStatus;
		EditText deliveryPriority;
		EditText requestReply;
		EditText receiptConfirmation;
		EditText sendDate;
		EditText receiveDate;
		EditText movementId;
		Permissions perms;

		public GeneralFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(
					R.layout.fragment_mc_message_view_details, container, false);

			activity = getActivity();
			// Reads the same extra as the activity, so this fragment works only inside a
			// McMessageActivity started with "mcMessage".
			message = (McMessage) activity.getIntent().getExtras()
					.getSerializable("mcMessage");

			perms = new Permissions(activity);

			unitNumber = (EditText) rootView.findViewById(R.id.unitNumber);
			userId = (EditText) rootView.findViewById(R.id.userId);
			messageNumber = (EditText) rootView.findViewById(R.id.messageNumber);
			type = (EditText) rootView.findViewById(R.id.type);
			formNumber = (EditText) rootView.findViewById(R.id.formNumber);
			sendingStatus = (EditText) rootView
					.findViewById(R.id.sendingStatus);
			deliveryPriority = (EditText) rootView
					.findViewById(R.id.priority);
			requestReply = (EditText) rootView.findViewById(R.id.requestReply);
			receiptConfirmation = (EditText) rootView.findViewById(R.id.receiptConfirmation);
			sendDate = (EditText) rootView.findViewById(R.id.sendDate);
			receiveDate = (EditText) rootView.findViewById(R.id.receiveDate);
			movementId = (EditText) rootView.findViewById(R.id.movementId);

			// set all strings
			unitNumber.setText(message.getMcUnitNo());
			messageNumber.setText(message.getId().toString());
			type.setText(message.getMessageType());
			formNumber.setText(message.getMcFormNumber());
			sendingStatus.setText(message.getMsgSendingStatus());
			deliveryPriority.setText(message.getDeliveryPriority());
			requestReply.setText(message.isRequestReply()?"Yes":"No");
			receiptConfirmation.setText(message.isConfirmReceipt()?"Yes":"No");
			sendDate.setText(message.getMessageSendDate());
			receiveDate.setText(message.getMessageRcvdDate());

			movementId.setText(message.getMovementId());

			// Set the following fields as non-focusable, since they are just
			// plain text boxes
			unitNumber.setFocusable(false);
			messageNumber.setFocusable(false);
			type.setFocusable(false);
			formNumber.setFocusable(false);
			sendingStatus.setFocusable(false);
			deliveryPriority.setFocusable(false);
			requestReply.setFocusable(false);
			receiptConfirmation.setFocusable(false);
			sendDate.setFocusable(false);
			receiveDate.setFocusable(false);
			movementId.setFocusable(false);

			// Prefers the linked user's name. Falls back to the raw MC user id when there is no
			// user or no name.
			if (message.getUser() != null && message.getUser().getName() != null) {
				userId.setText(message.getUser().getName());
			} else {
				userId.setText(message.getMcUserId());
			}
			try {
				// If you have permissions, you get a clickable link that
				// launches the UserActivity
				if (perms.isAllowed(Permissions.PERMS_USER)) {
					// the user id will become a clickable link
					userId.setFocusable(true);
					// The click listener is set only when perms allows 1024L; otherwise the id
					// stays plain text.
					userId.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent userActivity = new Intent();
							userActivity.setClass(getActivity()
									.getApplicationContext(), UserActivity.class);
							userActivity.putExtra("data", message.getUser());
							startActivity(userActivity);

						}
					});
				} else
					// Leave the user id as inactive if you do not have
					// permissions.
					userId.setTextColor(Color.BLACK);
			} catch (Exception e) {
				// This is not important, since at this point the user Id is
				// simply not clickable
				Log.i("Loadmaster",
						"Unable to launch user activity.");
			}

			// The movement link exists only for a non-empty movement id. Otherwise a click does
			// nothing.
			if (!Util.isEmptyString(message.getMovementId())) {
				movementId.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Launch movement activity for this movement
						if (perms.isAllowed(Permissions.PERMS_MOVEMENT)) {
							pb.setVisibility(View.VISIBLE);

							Thread t = new Thread() {
								public void run() {
									Looper.prepare(); // For thread to show a Toast

									try {

										WebServiceQuery ws = new WebServiceQuery(
												activity, message.getMovementId(),
												WebServiceQuery.MOVEMENT_DETAIL);

										final TmsResponse response = ws.callWebService();
										// Only a null body is skipped; an empty body still reaches
										// the parser.
										if (response.getBody() != null)
											uiHandler.post(new Runnable() {

												@Override
												public void run() {
													try {
													MovementParser mParser = new MovementParser(
															WebServiceQuery.MOVEMENT_DETAIL);
													List<Movement> singleMovement = mParser
															.parseDataSet(response.getBody());
													Intent movementActivity = new Intent();
													movementActivity
															.setClass(
																	getActivity()
																			.getApplicationContext(),
																	MovementActivity.class);
													movementActivity.putExtra("data",
															singleMovement.get(0));

													// Hides the bar before the movement screen starts.
													// The worker posts one more dismiss after its try,
													// which just sets GONE again.
													uiHandler
															.post(new DismissProgressRunnable());
													startActivity(movementActivity);
													} catch (Exception e) {
														Log.e("Loadmaster", "Unable to parse results");
													}
												}
											});

									} catch (Exception e) {
										// This could be due to an error in the Data from the
										// database, or due to an error in the connection. Either
										// way we cannot do anything.
										Log.e("Loadmaster", "Unable to parse results");
									}
									uiHandler
										.post(new DismissProgressRunnable());			}
							};
							t.start();
						} else
							Toast.makeText(
									LoadMaster.getLoadmasterContext(),
									"You do not have permissions to access movement details.",
									Toast.LENGTH_SHORT).show();
					}
				});
			}
			return rootView;
		}

	}

	/**
	 * Hide progressbar
	 * 
	 */
	static class DissmissProgressRunnable implements Runnable {
		public void run() {
			pb.setVisibility(View.GONE);
		}
	}

	/**
	 * This tab presents the fields based on the MC Form Number and the MC
	 * Message Text, and may be very different depending on which form was sent,
	 * and depending on how much of the message content was selected.
	 * 
	 */
	public static class FormFragment extends Fragment {

		View rootView;
		LinearLayout layout;
		McMessage message;
		Activity activity;
		List<View> formViews = new ArrayList<View>();

		public FormFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			rootView = inflater.inflate(R.layout.fragment_mc_message_send_form,
					container, false);

			layout = (LinearLayout) rootView.findViewById(R.id.formLayout);
			activity = getActivity();
			message = (McMessage) activity.getIntent().getExtras()
					.getSerializable("mcMessage");

			createForm();
			return rootView;
		}

		/**
		 * Create the form as specified by the formTranslationManager
		 * 
		 */
		private void createForm() {

			FormTranslationManager tm = new FormTranslationManager();
			formViews = tm.getDynamicViews(message.getMcFormDefinition(), message.getMessageText(), message.getMcFormNumber());

			// Made non-clickable and non-focusable so the form shows the sent values read-only.
			for (View v : formViews) {
				v.setClickable(false);
				v.setFocusable(false);
				layout.addView(v);
			}
		}

	}
}
