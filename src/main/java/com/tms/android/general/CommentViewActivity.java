/*
 * Shows one comment, passed whole in the "comment" extra, in non-focusable text fields and opens
 * its attachment when tapped. Web links open in another app; other names are downloaded from the
 * configured server on a worker thread and handed to a viewer chosen by file extension, with the
 * progress bar hidden through handler posts. When the intent carries "searchMode", the fields are
 * left blank.
 */
package com.tms.android.general;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.lib.FileDownloader;
import com.tms.android.lib.Util;

import java.io.File;
import java.net.URLEncoder;

public class CommentViewActivity extends ActionBarActivity {
	EditText enteredBy;
	EditText enteredDate;
	EditText type;
	EditText attachmentName;
	EditText comments;
	ProgressBar pb;
	Comment comment;
	Intent i;
	
	/**
	 * Made on the main thread with the activity, so posts from the download thread run on the UI
	 * thread.
	 */
	Handler handler = new Handler();
		
	@Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_comment);
        i = getIntent();
        comment = (Comment)i.getExtras().getSerializable("comment");
        pb = (ProgressBar) findViewById(R.id.progressBar);
        pb.setVisibility(ProgressBar.GONE);
        enteredBy = (EditText) findViewById(R.id.enteredBy);
        enteredDate = (EditText) findViewById(R.id.enteredDate);
        type = (EditText) findViewById(R.id.commentType);
        attachmentName = (EditText) findViewById(R.id.attachment);
        comments = (EditText) findViewById(R.id.comments);
        // Only the presence of the extra counts, not its value.
        if(!i.hasExtra("searchMode")){
        	setupDisplay(); 
        }
	}

	private void setFieldsEnabled(boolean enabled) {
		// Set whether the text fields can take focus
		enteredBy.setFocusable(enabled);
		enteredDate.setFocusable(enabled);
		type.setFocusable(enabled);
		attachmentName.setFocusable(enabled);
		comments.setFocusable(enabled);
	}
	
	private void setupDisplay() {
		// Fields show data but cannot take focus; the attachment field regains focus below only
		// when there is a file name.
		setFieldsEnabled(false);
		// Set the text content
		enteredBy.setText(comment.getEnteredUserId());
		enteredDate.setText(comment.getEnteredDateAsString());
		type.setText(comment.getCommentTypeIdAndDescription());
		attachmentName.setText(comment.getAttachFileName());
		comments.setText(comment.getComments());
		// Trim the data in these fields
		type.setSingleLine();
		// Long type descriptions and file names are cut with an ellipsis instead of wrapping.
		type.setEllipsize(TextUtils.TruncateAt.END);
		attachmentName.setSingleLine();
		attachmentName.setEllipsize(TextUtils.TruncateAt.END);
		if (!Util.isEmptyString(comment.getAttachFileName())) {
			attachmentName.setFocusable(true);
			// Handle attached file
	        attachmentName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = comment.getAttachFileName();
					Intent i = null;
					// Only names starting with http that URLUtil accepts are opened as links;
					// anything else, including a malformed http string, is fetched as a server
					// attachment.
					if (url.startsWith("http") && URLUtil.isValidUrl(url)) {
						i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(i);
					} else {					
						downloadFile(url, comment.getId());
					}
				}
			});
		}
	}
	
	/**
	 * Downloads the attachment of the comment with the given id and opens it with a viewer
	 * registered for its extension.
	 */
	private void downloadFile(String fileName, String id){
		final String ext = FileDownloader.getExtension(fileName);
		Log.i("Loadmaster", "File ext: " + ext);
		SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(LoadMaster.getLoadmasterContext());
		String idString;
		try {
			// For example an id "A 1" becomes "A+1"; if encoding throws, the raw id is used.
			idString = URLEncoder.encode(id, "UTF-8");
		} catch (Exception e) {
			idString = id;
		}
		// With no "server" preference the base is the literal text unknown.
		final String baseUrl = prefs.getString("server", "unknown");
		final String fileUrl = "/comments/" + idString + "/attachment";
		pb.setVisibility(ProgressBar.VISIBLE);
		Log.i("Loadmaster", baseUrl + fileUrl);
		Thread t = new Thread() {
			@Override
			public void run() {			
				File file = FileDownloader.getFile(baseUrl + fileUrl, ext);
				// When no file results, the viewer is skipped and only the bar is hidden.
				if (file.exists()) {
					Uri path = Uri.fromFile(file);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(path, FileDownloader.getIntentType(ext));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 	try{
                 		handler.post(new DismissProgressBar());
                    	startActivity(intent);
                 	} 
                 	catch (ActivityNotFoundException e){
                 		Log.i("Loadmaster", "Cannot find activity to read the " + ext + "!");
                 	}
				}
				// Posted on every path, so the bar is hidden even when the file is missing or no
				// viewer exists.
				handler.post(new DismissProgressBar());
			}
		};
		t.start();
	}
	
	private class DismissProgressBar implements Runnable {
		@Override
		public void run() {
			pb.setVisibility(ProgressBar.GONE);
		}
	}
}
