/*
 * Lets the user write a comment on the record passed in the "commentable" extra, pick its type and
 * optionally attach one camera photo, gallery image or CSV file, then send it to the server.
 * onCreate reads the parent record and starts a background load of comment types into the spinner.
 * selectAttachment and onActivityResult turn the chosen file into Base64 text held in encodedFile.
 * The send menu item calls sendMessage, which checks the fields, builds an XML element through
 * getXmlData and posts it on a worker thread. Worker threads reach the screen only through
 * uiHandler, and a 201 reply closes the activity with RESULT_OK.
 */
package com.tms.android.general;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.tms.android.R;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.CommentTypeParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat") public class CommentCreateActivity extends ActionBarActivity {
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int CAPTURE_IMAGE = 0;
	public static final int SELECT_IMAGE = 1;
	public static final int SELECT_FILE = 2;
	/**
	 * Kinds of file getOutputMediaFile can name; only the image kind is requested in this class.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	Spinner commentTypeSpinner;
	EditText commentText;
	Button btnAttachment;
	ArrayAdapter<CommentType> commentTypeAdapter;
	/**
	 * File the camera app writes to; kept in the saved state because onActivityResult reads it
	 * rather than the result intent.
	 */
	Uri imageUri;
	/**
	 * Base64 text of the current attachment, or null when there is none; each new pick replaces it
	 * and getXmlData sends it.
	 */
	String encodedFile;
	Dialog dialog;
	String parentRowId;
	String parentRowType;
	ProgressBar pb;
	/**
	 * Spinner selection set by TypeSelectedListener; read by sendMessage and getXmlData.
	 */
	CommentType type;
	/**
	 * Created with the activity on the main thread, so work posted here from the worker threads
	 * runs where views may be touched.
	 */
	Handler uiHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the camera target so a capture still resolves when the activity was
			// recreated while the camera app was in front.
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
		setContentView(R.layout.activity_comment_create);
		pb = (ProgressBar) findViewById(R.id.progressBar);
		pb.setVisibility(ProgressBar.GONE);
		// There should be a Commentable object as an extra
		Commentable parentRecord = (Commentable) getIntent().getSerializableExtra("commentable");
		// Precondition: the extra must be present, otherwise this throws before any view is wired
		// up.
		parentRowId = parentRecord.getId();
		parentRowType = parentRecord.getCommentRowType();
		commentTypeSpinner = (Spinner) findViewById(R.id.commentType);
		commentTypeAdapter = new ArrayAdapter<CommentType>(this, android.R.layout.simple_spinner_item);
		commentTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		commentTypeSpinner.setAdapter(commentTypeAdapter);
		// Each selection overwrites type, including a selection of the blank first entry.
		commentTypeSpinner.setOnItemSelectedListener(new TypeSelectedListener());
		commentText = (EditText) findViewById(R.id.commentsText);
		btnAttachment=(Button)findViewById(R.id.btnAttachment);
		btnAttachment.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {	
				selectAttachment();
			}			
	    });
		// Get the comment types
        if (type == null) { 
        	// The spinner stays empty until getCommentTypes posts the fetched list back to the UI
        	// thread.
        	getCommentTypes(); 
        } else {
        	commentTypeAdapter.clear();
        	commentTypeAdapter.add(type);
        }
	}
	
	private void sendMessage() {
		// Checks run in order, type first, so a missing type is reported even when the text is
		// empty too; an entry whose id is null or empty, such as an unfilled placeholder, is
		// refused here.
		if (type == null || type.getId() == null || "".equalsIgnoreCase(type.getId())) {
			Toast.makeText(getApplicationContext(), "Comment type is required to create this comment.", Toast.LENGTH_SHORT).show();
		} else if (Util.isEmptyString(commentText.getText().toString())) {
			Toast.makeText(getApplicationContext(), "Comment text is required to create this comment.", Toast.LENGTH_SHORT).show();
		} else {
			String text = commentText.getText().toString();
			// Built on the UI thread before the worker starts, so the thread only uses this final
			// string and not the live fields.
			final String requestText = getXmlData(text);
			if (text != null && !text.equals(""))
			{  
				pb.setVisibility(ProgressBar.VISIBLE);		
				Thread t = new Thread() {
					@Override
		            public void run() {
						Looper.prepare();
						try
						{
							WebServiceQuery ws = new WebServiceQuery(getApplicationContext(),"",WebServiceQuery.COMMENT_CREATE);
							// Blocks this worker thread until the server answers.
							TmsResponse response = ws.callWebService(requestText);
							uiHandler.post(new DismissProgressBarRunnable());
							// Only 201 closes the screen; any other code just hides the progress
							// bar and leaves the text in place for another try.
							if (201 == response.getCode()) {
								uiHandler.post(new SendHandlerRunnable());
							}
						} catch (Exception e) {
							// Any thrown failure, network or otherwise, is reported to the user
							// through a toast posted to the UI thread.
							Log.e("Loadmaster","Unable to parse results");
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "Unable to send the comment.", Toast.LENGTH_SHORT).show();
								}
							});
						}finally{
							// Runs on every path, so the bar is hidden even when an exception
							// skipped the earlier post.
							uiHandler.post(new DismissProgressBarRunnable());
						}
					}
				};
				t.start();
			}
		}
	}
	
	/**
	 * Builds one self-closing element with every value as an attribute. For example, type 7, row
	 * type ORDER, row id 12 and text a<b give <comment commentTypeId="7" parentRowType="ORDER"
	 * parentRowId="12" comments="a&lt;b" />.
	 */
	private String getXmlData(String text) {
		StringBuilder builder = new StringBuilder();
		builder.append("<comment ");
		builder.append("commentTypeId=\"").append(type.getId()).append("\" ");
		builder.append("parentRowType=\"").append(parentRowType).append("\" ");
		builder.append("parentRowId=\"").append(parentRowId).append("\" ");
		// Escape the user's text so it cannot break out of the attribute
		builder.append("comments=\"").append(TextUtils.htmlEncode(text)).append("\" ");
		if (encodedFile != null) {
			builder.append("attachmentBytes=\"").append(encodedFile).append("\" ");
		}
		builder.append("/>");
		return builder.toString();
	}
	
	/**
	 * Shows the progress bar, then fetches the type list on a worker thread and hands the body to
	 * the UI thread for parsing and display.
	 */
	private void getCommentTypes() {
		pb.setVisibility(ProgressBar.VISIBLE);
		// Fetch the comment types from TMS
		Thread t = new Thread() {
			@Override
            public void run() {
				Looper.prepare();
				try
				{
					final WebServiceQuery ws = new WebServiceQuery(getApplicationContext(),"",WebServiceQuery.COMMENT_TYPES_LIST);
					final TmsResponse response = ws.callWebService();
					// Update the list
					if (!Util.isEmptyString(response.getBody())) {
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								CommentTypeParser typeParser = new CommentTypeParser();
								List<CommentType> types = typeParser.parseDataSet(response.getBody());
								// A null parse result also keeps the old entries; otherwise the
								// list is rebuilt from scratch.
								if (types != null) {
									commentTypeAdapter.clear();
									// Blank first entry so no real type is chosen until the user
									// picks one; sendMessage refuses it when its id is null or
									// empty.
									commentTypeAdapter.add(new CommentType());
									for (CommentType t : types) {
										commentTypeAdapter.add(t);
									}
								}
							}
						});
					}
				} catch (Exception e) {
					Log.e("Loadmaster","Unable to parse results");
				} finally{
					// Hides the bar whatever happened, including an empty body or a failed call.
					uiHandler.post(new DismissProgressBarRunnable());
				}
			}
		};
		t.start();
	}
	
	/**
	 * Posted after a 201 reply: reports success to the launching screen and closes this one.
	 */
	private class SendHandlerRunnable implements Runnable {
		@Override
		public void run() {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	private class DismissProgressBarRunnable implements Runnable {
		@Override
		public void run() {
			pb.setVisibility(ProgressBar.GONE);
		}
	}
	
	/**
	 * Builds a fresh dialog on each tap with the ways to attach; it is dismissed only in
	 * onActivityResult after a successful pick, so cancelling a picker returns to the dialog.
	 */
	private void selectAttachment()
	{
		dialog=new Dialog(CommentCreateActivity.this);
		dialog.setContentView(R.layout.attachment_dialog);
		dialog.setTitle("Select an Attachment");
		dialog.setCancelable(true);
		Button btnCaptureImage=(Button)dialog.findViewById(R.id.btnCaptureImage);
		Button btnSelectImage=(Button)dialog.findViewById(R.id.btnSelectImage);
		Button btnSelectFile=(Button)dialog.findViewById(R.id.btnSelectFile);
		PackageManager pm=getPackageManager();
		// Devices without a camera never see the capture button.
		if(!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA))
		{
			btnCaptureImage.setVisibility(View.GONE);
		}
		else
		{
			btnCaptureImage.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Does nothing when no app handles image capture.
					if (Util.isIntentAvailable(CommentCreateActivity.this, MediaStore.ACTION_IMAGE_CAPTURE)) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera app writes the full image to this file; onActivityResult
						// later encodes it from imageUri.
						imageUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE); // create a file to save the image
						if (imageUri == null) {
							Toast.makeText(getApplicationContext(), "Unable to create a file for the image.", Toast.LENGTH_SHORT).show();
							// The dialog stays open so the user can choose another source.
							return;
						}
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); // set the image file name
						startActivityForResult(intent, CAPTURE_IMAGE);
					}		
				}			
		    });
		}
		btnSelectImage.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
			}			
		});
		
		btnSelectFile.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				// The picker is filtered to CSV content.
				intent.setType("text/csv");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent, "Select a file to upload"), SELECT_FILE);
			}			
		});
		dialog.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed pickers are ignored, keeping any earlier attachment.
		if (resultCode == RESULT_OK) {
			switch(requestCode) {
			// Each branch replaces encodedFile, so only the last attachment is sent, and shows its
			// path on the attachment button.
			case CAPTURE_IMAGE:
				encodedFile = encodeImage(imageUri.getPath());
				btnAttachment.setText(imageUri.getPath());
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			case SELECT_IMAGE:
				// Gallery results resolve to a filesystem path through MediaStore; getImagePath
				// gives null when it cannot.
				Uri selectedImageUri = data.getData();
				String imagePath = getImagePath(selectedImageUri);
				encodedFile = encodeImage(imagePath);
				btnAttachment.setText(imagePath);
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			case SELECT_FILE:
				 Uri uri = data.getData();
				 String filePath = getFilePath(uri);
				 // A null path makes encodeFile fail and return null, so no attachment attribute
				 // is sent.
				 encodedFile = encodeFile(filePath);
				 btnAttachment.setText(getFilePath(uri));
				 if (dialog != null) {
					 dialog.dismiss();
				 }
				 break;
			}
		}
	}

	/** Create a file Uri for saving an image or video */
	private static Uri getOutputMediaFileUri(int type){
	      // Null when the file could not be named, which the capture handler turns into a toast.
	      File file = getOutputMediaFile(type);
	      return file == null ? null : Uri.fromFile(file);
	}

	/** Create a File for saving an image or video */
	private static File getOutputMediaFile(int type){
	    // To be safe, you should check that the SDCard is mounted using Environment.getExternalStorageState() before doing this.
	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Loadmaster");
	    // This location works best if you want the created images to be shared between applications and persist after your app has been uninstalled.
	    // Create the storage directory if it does not exist
	    File mediaFile = null;
	    if (! mediaStorageDir.exists()){
	        if (! mediaStorageDir.mkdirs()){
	            Log.d("Loadmaster", "failed to create directory");
	            return null;
	        }
	    }
	    // Create a media file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    if (type == MEDIA_TYPE_IMAGE){
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
	    } else if(type == MEDIA_TYPE_VIDEO) {
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
	    } else {
	        // Any type other than image or video yields no file.
	        return null;
	    }
	    return mediaFile;
	}
	
	/**
	 * Returns Base64 JPEG text, null after a toast when the image cannot be decoded, or an empty
	 * string when an exception escapes; getXmlData adds the attribute for both text results.
	 */
	private String encodeImage(String fileUri) {
		 try {
        	BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        	bitmapOptions.inJustDecodeBounds = true;
    		BitmapFactory.decodeFile(fileUri, bitmapOptions);
        	// Decode at half size and recompress as JPEG
        	bitmapOptions = new BitmapFactory.Options();
        	// A sample size of 2 halves each side, so a 4000 by 3000 photo decodes to 2000 by
        	// 1500, a quarter of the pixels, before recompressing at quality 90.
        	bitmapOptions.inSampleSize = 2;
        	bitmapOptions.inJustDecodeBounds = false;
        	Bitmap bitmap = BitmapFactory.decodeFile(fileUri, bitmapOptions);
        	if (bitmap == null) {
        		Toast.makeText(getApplicationContext(), "Unable to read the selected image.", Toast.LENGTH_SHORT).show();
        		return null;
        	}
        	ByteArrayOutputStream bao = new ByteArrayOutputStream();
        	try {
        		 bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bao);
        	} catch (Exception e) {
 	        	// A failed compress is only logged; whatever bytes were written, possibly none,
 	        	// still get encoded.
 	        	Log.e("Image", e.getMessage(), e);
 	        }
        	byte[] ba = bao.toByteArray();
        	// DEFAULT mode breaks the encoded text into lines.
        	return Base64.encodeToString(ba, Base64.DEFAULT);
        } catch (Exception e) {
        	Log.e("Image", e.getMessage(), e);
        }
        return "";
	}
	
	/**
	 * Reads the whole file into memory and returns it as Base64, or null on any failure; the
	 * stream is closed in every case.
	 */
	private String encodeFile(String filePath) {
		InputStream in = null;
		try {
		    in = new BufferedInputStream(new FileInputStream(filePath));
		    ByteArrayOutputStream bao = new ByteArrayOutputStream();
		    int b = 0;
		    // The buffered stream keeps these single-byte reads from each going to the file.
		    while (in.available() > 0) {
		        b = in.read();
		        bao.write(b);
		    }
		    return Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
        } catch (Exception e){
        } finally {
        	try {
        		if (in != null) {
        			in.close();
        		}
        	} catch (IOException e) {
        		// Ignore
        	}
        }
		return null;
	}
	
	/**
	 * Maps a picked URI to a filesystem path: content URIs are looked up in the MediaStore DATA
	 * column, file URIs give their own path, and other schemes, an empty result or a failed query
	 * give null.
	 */
	public String getFilePath(Uri originalUri) {
		String path = null;
        if ("content".equalsIgnoreCase(originalUri.getScheme())) {
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = null;
            try {
	            cursor = getContentResolver().query(originalUri,    projection, null, null, null);
	            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	            // With no row the method falls through to return null.
	            if (cursor.moveToFirst()) {
	                return cursor.getString(column_index);
	            }
            } catch (Exception e) {
            } finally {
            	if (cursor != null) {
            		cursor.close();
            	}
            }
        } else if ("file".equalsIgnoreCase(originalUri.getScheme())) {
            return originalUri.getPath();
        }
        return path;
    }
	
	/**
	 * Returns null when the resolver gives no cursor, no row or no DATA column.
	 */
	public String getImagePath(Uri originalUri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(originalUri,    projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // When there is no row, moveToFirst fails and getString throws, which the catch turns
            // into null.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with the restore in onCreate; a null URI is stored too when nothing was captured.
		outState.putParcelable("imageUri", imageUri);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.report_send, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			case R.id.menu_report_send:
				sendMessage();
				break;
		}
		// The click is reported as handled for every item, not only the send item.
		return true;
	}
	
	private class TypeSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Stores the chosen item, which may be the blank placeholder at position 0.
			type = (CommentType) parent.getItemAtPosition(pos);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) { /* do nothing */ }
	}
}
