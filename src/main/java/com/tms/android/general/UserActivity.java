package com.tms.android.general;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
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
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.Toast;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.lib.EmailEdit;
import com.tms.android.lib.EmptyListHandler;
import com.tms.android.lib.PhoneNumberEdit;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.UserParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserActivity extends ActionBarActivity {
	
	/**
	 * The request code of CreateCommentActivity, the only result onActivityResult acts on.
	 */
	static final int CREATE_COMMENT = 0;
	
	ViewPager mViewPager;
	SectionsPagerAdapter mSectionsPagerAdapter;
	Permissions perms;
	boolean searchMode;
	boolean editMode;
	User user;
	ProgressBar pb;
	
	EmptyListHandler emptyListHandler = new EmptyListHandler();
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that runs this static initializer.
	 * Worker threads post their UI work through it.
	 */
	static Handler uiHandler = new Handler();
	/**
	 * This flag is shared by all instances. The worker thread sets it before posting, and the
	 * posted runnable reads it on the handler's thread.
	 */
	static boolean updateSucces = false;
	static ProgressDialog pd;
	UserGeneralFragment frag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_view_pager);
		
		if (getIntent().hasExtra("data")) {
			user = (User)getIntent().getSerializableExtra("data");
		}
		
		pb = (ProgressBar)findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);
		
		// Only the presence of the extra matters; its value is ignored. It must be read before the
		// adapter is built below.
		searchMode = getIntent().hasExtra("searchMode");
        perms = new Permissions(this);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), searchMode);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
	}
	
	/**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
    	
    	boolean isSearching = false;
    	
        public SectionsPagerAdapter(FragmentManager fm, boolean isSearching) {
            super(fm);
            this.isSearching = isSearching;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                	fragment = new UserGeneralFragment();
                	// frag is assigned here and again whenever the fragment creates its view. The
                	// search, edit and send menu actions call through it.
                	frag = (UserGeneralFragment)fragment;
                    break;
                case 1:
                	if (!isSearching) {
                		fragment = new CommentListFragment();
                	}
                    break;
                default:
                    break;
            }
            
            return fragment;
        }

        @Override
        public int getCount() {
        	// Search mode shows only the general page, so position 1 is never requested and
        	// getItem's null for it is never used.
        	return isSearching ? 1 : 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            String s;
            switch (position) {
                case 0:
                    s = getString(R.string.activity_user_tab_general).toUpperCase(l);
	                	break;
                // When searching, case 1 falls through to default and yields a null title.
                case 1:
                	if (!isSearching) {
	                    s = getString(R.string.activity_user_tab_comments).toUpperCase(l);
	                	break;
                	}
                default:
                	s = null;
	        }
            return s;
        }
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user, menu);
        
        if (!searchMode) {
            //hide menu items based on the service version and the permissions of the logged-in user
            if (LoadMaster.SERVICE_VERSION < 3) {
            	menu.setGroupVisible(R.id.menuGroup_user_3, false);
            }
            
            if (LoadMaster.SERVICE_VERSION < 5) {
            	menu.setGroupVisible(R.id.menuGroup_user_5, false);
            }
            
            if (LoadMaster.SERVICE_VERSION < 6) {
            	menu.setGroupVisible(R.id.menuGroup_user_6, false);
            }
            
            if (LoadMaster.SERVICE_VERSION < 7) {
            	menu.setGroupVisible(R.id.menuGroup_user_7, false);
            }
            
            for (int i = 0; i < menu.size(); i++) {
            	switch (menu.getItem(i).getItemId()) {
            	case R.id.menu_advanced_search:
            		menu.getItem(i).setVisible(false);
            		break;
	            case R.id.menu_create_comment:
	            	if (!perms.isAllowed(Permissions.PERMS_USER_COMMENT)) {
	                	menu.getItem(i).setVisible(false);
	                }
	            	break;
            	case R.id.menu_images:
            		if (!perms.isImagingAllowed(Permissions.PERMS_IMAGING_USER)) {
                		menu.getItem(i).setVisible(false);
                	}
            		break;
            	case R.id.menu_edit:
            		// editMode is changed through setEditMode from the fragment, followed by
            		// invalidateOptionsMenu, so this visibility is recomputed on each switch.
            		if (editMode) { //hide edit menu option if already in edit mode
            			menu.getItem(i).setVisible(false);
            		}
            		break;
            	case R.id.menu_send:
            		if (!editMode) { //hide send menu option if not in edit mode
            			menu.getItem(i).setVisible(false);
            		}
            		break;
            	case R.id.menu_call_user:
            		// user stays null when the activity was started without a "data" extra, so the
            		// call and email items are hidden then.
            		if (user == null || Util.isEmptyString(user.getPhone())) {
            			menu.getItem(i).setVisible(false);
                    }
            		break;
            	case R.id.menu_email_user:
            		if (user == null || Util.isEmptyString(user.getEmailAddress())) {
            			menu.getItem(i).setVisible(false);
                    }
            		break;
            	}
            }
        } else {
        	//hide all menu groups when in search
        	menu.setGroupVisible(R.id.menuGroup_user_3, false);
        	menu.setGroupVisible(R.id.menuGroup_user_5, false);
        	menu.setGroupVisible(R.id.menuGroup_user_6, false);
        	menu.setGroupVisible(R.id.menuGroup_user_actions, false);
        	menu.setGroupVisible(R.id.menuGroup_user_7, false);
        }

        return true;
	}

	//handle selection of a menu option
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This reads the current "data" extra rather than the field set in onCreate. Updates
        // stored into the intent after a save or a new comment are therefore used here.
        User user = (User)getIntent().getSerializableExtra("data");
        switch (item.getItemId()) {
        case R.id.menu_advanced_search: //perform an advanced search against the current panel
        	frag.performSearch();
        	break;
        case R.id.menu_create_comment: //create a new comment for the current user
    		Intent commentIntent = new Intent();
    		commentIntent.setClass(getApplicationContext(), CommentCreateActivity.class);
    		commentIntent.putExtra("commentable", user);
    		startActivityForResult(commentIntent, CREATE_COMMENT);
    		break;
        case R.id.menu_images: //displays the images associated with the current user
        	Intent imagesIntent = new Intent();
        	imagesIntent.setClass(getApplicationContext(), ImagesListActivity.class);
        	imagesIntent.putExtra("type", "U");
        	imagesIntent.putExtra("id", user.getId());
        	startActivity(imagesIntent);
        	break;
        case R.id.menu_edit: //puts the fields on the current panel into "edit mode"
        	frag.changeEditMode(true);
        	break;
        case R.id.menu_send: //sends a user update request to the LoadMaster server
        	frag.sendUpdateRequest();
        	break;
        case R.id.menu_contact: //creates a contact entry in the android phone's address book
        	addToDeviceContacts();
        	break;
        case R.id.menu_call_user: //dials the user's phone number
        	if (!Util.isEmptyString(user.getPhone())) {
               	// ACTION_CALL places the call directly rather than opening the dialer, which
               	// requires the CALL_PHONE permission.
               	startActivity(new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + user.getPhone())));
        	}
        	break;
        case R.id.menu_email_user: //sends an email to the user's email address
        	if (!Util.isEmptyString(user.getEmailAddress())) {
        		// fromParts encodes the address as the scheme-specific part of a mailto URI.
        		startActivity(new Intent(Intent.ACTION_SENDTO, Uri
        				.fromParts("mailto", 
        						user.getEmailAddress(), 
        						null)));
        	}
        	break;
        default:
        	break;
        }

		return true;
	}
	
	/**
	 * Sets a boolean value indicating whether the current activity is in edit mode
	 * @param editMode - value representing whether the current activity is in edit mode
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}
	
	/**
	 * Shows a toast message with a specified message to be displayed
	 * @param message - the text to be displayed in the toast message
	 */
	public void showMessageToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
    
    //inserts the current user's information into the Android device's contact list
    private void addToDeviceContacts() {        
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        User user = (User)bundle.getSerializable("data");
        String name = user.getName();
        String phone = user.getPhone();
        String email = user.getEmailAddress();
        int phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
        int emailType = ContactsContract.CommonDataKinds.Email.TYPE_WORK;

        //the contact is created under the first account on the device
        Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();
        if (accounts.length == 0) {
        	Toast.makeText(getApplicationContext(), "Unable to create contact record.", Toast.LENGTH_SHORT).show();
        	return;
        }
        Account account = accounts[0];
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // This insert must stay at index 0 of ops. Each later insert takes its RAW_CONTACT_ID from
        // the result of operation 0 through withValueBackReference.
        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.RawContacts.CONTENT_URI).withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account.name).build());

        // inserts the name
        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());

        // inserts the phone number with its type
        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType).build());

        // inserts the email address with its type
        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email)
                        .withValue(ContactsContract.CommonDataKinds.Email.TYPE, emailType).build());

        // adds the contact to the group with row id 1
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, 1).build());

        Log.i(getString(R.string.tag), "Selected account: " + account.name + " (" + account.type + ")");
        Log.i(getString(R.string.tag), "Creating contact: " + name);

        try {  
        	// Any failure of the batch is caught and reported by toast and log.
        	getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);     	 
            Toast.makeText(getApplicationContext(), "Successfully created contact", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
        	Toast.makeText(getApplicationContext(), "Unable to create contact record.", Toast.LENGTH_SHORT).show();
        	Log.e(getString(R.string.tag), "Exception encoutered while inserting contact: " + ex);
        }
    }

	/**
	 * Displays the general information of a user. Performs a search when the user selects the 
	 * advanced search button and handles editing and updating the user.
	 */
	public static class UserGeneralFragment extends Fragment {
	
	    Intent intent;
	    User user;
	    TableLayout layout;
	    EditText id;
	    EditText userName;
	    PhoneNumberEdit phone;
	    EditText extension;
	    EditText fax;
	    EmailEdit email;
	       
	    public UserGeneralFragment() {}
	
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        //create the fragment view
	        View rootView = inflater.inflate(R.layout.fragment_user_general, container, false);
	        ((UserActivity)getActivity()).frag = this;
	        
	        intent = getActivity().getIntent();
	        // The fragment takes the user from the activity's intent, not from the activity's
	        // field.
	        user = (User)intent.getExtras().getSerializable("data");
	        
	        layout = (TableLayout)rootView.findViewById(R.id.userTabGeneral);
	        id = (EditText)rootView.findViewById(R.id.id);
	        userName = (EditText)rootView.findViewById(R.id.userName);
	        phone = (PhoneNumberEdit)rootView.findViewById(R.id.phone);
	        extension = (EditText)rootView.findViewById(R.id.extension);
	        fax = (EditText)rootView.findViewById(R.id.fax);
	        email = (EmailEdit)rootView.findViewById(R.id.email);
	       
	        if (intent.hasExtra("searchMode")) {
            	setupSearch();
            } else {
            	setupDisplay();
            }
	        
	        return rootView;
	    }
	    
	    //sets up the fragment for search mode.
        private void setupSearch() {
        	// In search mode every field accepts input so it can serve as a search criterion.
        	email.setSearchMode(true);
            setFieldsEnabled(true);
            getActivity().setTitle("User Search");
            phone.setTextColor(Color.BLACK);
            email.setTextColor(Color.BLACK);
            phone.setSearchMode(true);
	    }
		
		//calls the UserSearchActivity by creating a generic XML search request and getting data from the fields on 
		//the current screen
        private void performSearch() {
        	
            // The search XML is built from whatever values the fields in this layout hold.
            String xml = User.buildSearchXml(Util.getSearchValuesAsMap(layout));
            
            Log.d("Loadmaster", xml);
            
            Intent searchIntent = new Intent();
            searchIntent.setClass(getActivity().getApplicationContext(), UserSearchActivity.class);
            searchIntent.putExtra("params", xml);
            startActivity(searchIntent);
        }
         
        //displays data for the current user
        private void setupDisplay() {
        	getActivity().setTitle("User");
        	// This re-reads the extra so that a user stored by a successful update is shown.
        	user = (User)intent.getSerializableExtra("data");
        	setFieldsEnabled(false);
        	phone.setFocusableInTouchMode(false);
            email.setFocusableInTouchMode(false);
        	// Empty values leave the field's existing text untouched.
        	if (!Util.isEmptyString(user.getId())) {
        		id.setText(user.getId());
        	}
        	
        	if (!Util.isEmptyString(user.getName())) {
        		userName.setText(user.getName());
        	}
        	
        	if (!Util.isEmptyString(user.getPhone())) {
        		phone.setText(user.getPhone());
        	}
        	
        	if (!Util.isEmptyString(user.getExtension())) {
        		extension.setText(user.getExtension());
        	}
        	
        	if (!Util.isEmptyString(user.getFax())) {
        		fax.setText(user.getFax());
        	}
        	
        	if (!Util.isEmptyString(user.getEmailAddress())) {
        		email.setText(user.getEmailAddress());
        	}
            
            //creates a clickable link to send an email
            email.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) 
    			{
    				String e = email.getText().toString();
    				if (! e.equals(" ")) {
    					startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
    							"mailto", e, null)));
    				}
    			}
    		});
        }
        
        //Sets the editable state for fields in the current panel
	     private void setFieldsEnabled(boolean val) {
	        id.setFocusable(val);
	        userName.setFocusable(val);
	        extension.setFocusable(val);
	        fax.setFocusable(val);
	        phone.setFocusable(val);
	            
	        id.setEnabled(val);
	        userName.setEnabled(val);
	        extension.setEnabled(val);
	        fax.setEnabled(val);
	            
	        userName.setFocusableInTouchMode(val);
	        extension.setFocusableInTouchMode(val);
	        fax.setFocusableInTouchMode(val);
	        phone.setFocusableInTouchMode(val);
	        // For email only the touch-mode focus is toggled. It stays enabled, so its click
	        // listener can open a mail intent in display mode.
	        email.setFocusableInTouchMode(val);
	     }
	     
	    //swaps out the current screen between view and edit modes
	    private void changeEditMode(boolean editMode) {
	    	((UserActivity)getActivity()).setEditMode(editMode);
	    	// Rebuilding the menu re-runs onCreateOptionsMenu with the new editMode, which swaps
	    	// the Edit and Send items.
	    	ActivityCompat.invalidateOptionsMenu(getActivity());
	    	setFieldsEnabled(editMode);
	    	if (editMode) {
	    		phone.setTextColor(Color.BLACK);
	    		email.setTextColor(Color.BLACK);
	    	} else {
	    		// In display mode, phone and email are drawn in link blue; in edit and search mode
	    		// they are black.
	    		int blue = getResources().getColor(R.color.link_blue);
	    		phone.setTextColor(blue);
	    		email.setTextColor(blue);
	    	}
	     }
	     
	    //takes the user's changes to the current screen and sends an edit request to the LoadMaster server.
	    //Upon success, the screen will be refreshed to display the updated data
	    private void sendUpdateRequest() {
	    	boolean hasChanged = false;
	    	// With id "42" the builder starts as `<userPost id="42" `. Each changed field then
	    	// appends its own part, and "/>" closes it. It is final because the worker thread
	    	// reads it.
	    	final StringBuilder xml = new StringBuilder("<userPost ");
	    	xml.append("id=\"").append(user.getId()).append("\" ");
	    	  	
	    	//attribute-level update. checks each control for changes
	    	if (Util.hasChanged(user.getName(), userName.getText().toString())) {
	    		Util.getEditTextXmlForUpdate(xml, userName);
	    		hasChanged = true;
	    	}
	    	
	    	if (Util.hasChanged(user.getExtension(), extension.getText().toString())) {
	    		Util.getEditTextXmlForUpdate(xml, extension);
	    		hasChanged = true;
	    	}
	    	
	    	if (Util.hasChanged(user.getFax(), fax.getText().toString())) {
	    		Util.getEditTextXmlForUpdate(xml, fax);
	    		hasChanged = true;
	    	}
	    	
	    	if (Util.hasChanged(user.getPhone(), phone.getText().toString())) {
	    		Util.getEditTextXmlForUpdate(xml, phone);
	    		hasChanged = true;
	    	}
	    	
	    	if (Util.hasChanged(user.getEmailAddress(), email.getText().toString())) {
	    		Util.getEditTextXmlForUpdate(xml, email);
	    		hasChanged = true;
	    	}
	      
	    	xml.append("/>");
	    	
	    	//cancels the operation if no data has changed
	    	if (!hasChanged) {
	    		((UserActivity)getActivity()).showMessageToast("No values have changed.");
	    		changeEditMode(false);
	    	} else {
	    		//starts the progress dialog in the UI thread
	    		pd = ProgressDialog.show(getActivity(), "", "Updating user...");
	    		//starts an anonymous Thread to process the web service call
	    		Thread t = new Thread() {
	    			@Override
	    			public void run() {
	    				Looper.prepare();
	    				try {
	    					WebServiceQuery ws = new WebServiceQuery(getActivity(), "", WebServiceQuery.UPDATE_USER);
	    					final TmsResponse response = ws.callWebService(xml.toString());
	    					
	    					// An empty body counts as failure. The throw lands in the catch below,
	    					// which shows the reload message instead of a server error.
	    					if (Util.isEmptyString(response.getBody())) {
		        				updateSucces = false;
		        				throw (new Exception("User data could not be received from the server."));
		        			}
	    					
	    					if (response.getCode() < 400) {
	    						//successful response received
	    						UserParser parser = new UserParser(WebServiceQuery.USER_DETAIL);
	    						List<User> users = parser.parseDataSet(response.getBody());
	    						// An empty parse result still counts as success. The intent keeps
	    						// the old user and the display shows the previous values.
	    						if (users.size() > 0) {
	    							User us = users.get(0);
	    							// The parsed user replaces the "data" extra. setupDisplay, the
	    							// menu handlers and addToDeviceContacts all re-read it from
	    							// the intent.
	    							getActivity().getIntent().putExtra("data", us);
	    							((UserActivity)getActivity()).user = us;
	    						}
	    						
	    						updateSucces = true;
	    						// The success redisplay waits 500 ms. The undelayed post below
	    						// runs first, so the dialog is dismissed and edit mode is left
	    						// before setupDisplay refreshes the fields.
	    						uiHandler.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										setupDisplay();
									}
								}, 500);
	    						
	    					} else {
	    						//error received
	    						updateSucces = false;
	    						//posts a message to the handler to tell the user that there was an error
	    						uiHandler.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										((UserActivity)getActivity()).showMessageToast(response.getBody());
									}
								}, 500);
	    					}
	    				} catch (Exception ex) {
	    					// Every exception, including the empty-body one, ends up here and
	    					// shows the reload message.
	    					Log.e("Loadmaster", "Unable to reload user data due to " + ex.getMessage());
	    					//update the UI from a handler to inform the user that the data could not be reloaded
	    					uiHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									((UserActivity)getActivity()).showMessageToast("Unable to reload " +
				        					"user data. Please requery the user manually.");		
								}
							}, 500);
	    				}
	    				//executes after the update is processed. hides the progress dialog and 
	    				//switches off the edit mode if the update was successful
	    				uiHandler.post(new Runnable() {
							
							@Override
							public void run() {
								pd.dismiss();
								// Only a successful update leaves edit mode. After an error the
								// user's edits stay in the fields for another attempt.
								if (updateSucces) {
									changeEditMode(false);
								}
							}
						});
	    			}
	    		};
	    		t.start();
	    	}
	    }
}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == CREATE_COMMENT) {
			pb.setVisibility(View.VISIBLE);
			Thread t = new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					//checks to see if the comment list fragment is visible
					if (CommentListFragment.isShownIn(UserActivity.this)) {
						//refresh the data in the current ListView
						CommentListFragment.comments = Comment
								.getCommentsForRecord(UserActivity.this, "U", user.getId());
						user.setComments(CommentListFragment.comments);
						getIntent().putExtra("data", user);
						if (CommentListFragment.comments.size() > 0) {
							CommentListFragment.commentsAdapter = new CommentAdapter(UserActivity.this, CommentListFragment.comments);
							uiHandler.post(new Runnable() {
								
								@Override
								public void run() {
									CommentListFragment.listViewComments.setAdapter(CommentListFragment.commentsAdapter);
									CommentListFragment.commentsAdapter.notifyDataSetChanged();
									pb.setVisibility(View.GONE);
								}
							});
						} else {
							// With no comments, the empty-list handler is notified instead of
							// swapping the adapter.
							emptyListHandler.sendEmptyMessage(0);
						}
					} else {
						//set the comments for the current user and store the User object in the current intent
						user.setComments(Comment.getCommentsForRecord(UserActivity.this, "U", user.getId()));
						getIntent().putExtra("data", user);
					}
					
					// The progress bar is hidden on every path. On the non-empty path it is also
					// hidden by the earlier post.
					uiHandler.post(new Runnable() {						
						@Override
						public void run() {
							pb.setVisibility(View.GONE);												
						}
					});
				}
			};
			
			t.start();	
		}
	}

}
