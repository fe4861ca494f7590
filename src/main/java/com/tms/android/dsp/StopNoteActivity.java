/*
 * Shows one stop note from the launching intent, copying its type, type description and comments
 * into three edit fields with focus turned off so they only display text.
 */
package com.tms.android.dsp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.EditText;

import com.tms.android.R;

/**
 * The Class StopNoteActivity.
 * 
 * Shows the details of the selected stop note in the StopNoteListActivity.
 */

public class StopNoteActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_stop_note);

		Intent i = getIntent();
		// The intent must carry extras with a StopNote under "note"; otherwise the setText calls
		// below throw.
		StopNote note = (StopNote)i.getExtras().getSerializable("note");
		
		EditText type = (EditText)findViewById(R.id.noteType);
		EditText typeDesc = (EditText)findViewById(R.id.stopNoteTypeDescr);
		EditText editNote = (EditText)findViewById(R.id.stopNote);
		
		type.setFocusable(false);
		typeDesc.setFocusable(false);
		editNote.setFocusable(false);

		type.setText(note.getCommentType());
		typeDesc.setText(note.getCommentTypeDescr());
		editNote.setText(note.getComments());
	}
}
