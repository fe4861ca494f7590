package com.tms.android.dsp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.EditText;

import com.tms.android.R;

/**
 * Read-only detail screen for the ReferenceNumber passed under the "refno" extra.
 */
public class ReferenceNumberActivity extends ActionBarActivity {

  @Override
  protected void onCreate( Bundle savedInstance ) {

    super.onCreate( savedInstance );
    setContentView( R.layout.activity_reference_number );

    // Get the reference number from the intent
    Intent i = getIntent();
    // The intent must have extras with "refno"; the lookups below dereference it unconditionally.
    ReferenceNumber refno = (ReferenceNumber) i.getExtras().getSerializable( "refno" );

    // Get the edit texts from the reference screen
    EditText qualifier = ( EditText ) findViewById( R.id.qualifier );

    // Display the reference qualifer and its description if a description exists
    if ( refno.getReferenceQualDescr() != null && ! refno.getReferenceQualDescr().equals( "" ) ) {
      // With a non-empty description the text reads "QUAL: description"; otherwise only the
      // qualifier is shown.
      qualifier.setText( refno.getReferenceQual() + ": " + refno.getReferenceQualDescr() );
    } else {
      qualifier.setText( refno.getReferenceQual() );
    }

    EditText refnoText = ( EditText ) findViewById( R.id.refno );
    refnoText.setText( refno.getReferenceNum() );

    EditText weight = ( EditText ) findViewById( R.id.weight );
    if ( refno.getWeight( ) != null ) {
      weight.setText( refno.getWeight().toString() );
    } else {
      // A missing weight is shown as a single space, not as empty text.
      weight.setText( " " );
    }

    EditText sendToDriver = ( EditText ) findViewById( R.id.sendToDriver );
    sendToDriver.setText( refno.isSendToDriver() ? "Yes" : "No" );

    EditText pieces = ( EditText ) findViewById( R.id.pieces );
    // String.valueOf renders the pieces count as digits.
    pieces.setText( String.valueOf( refno.getPieces() ) );

    // No need to edit the text fields, they're read only
    qualifier.setFocusable( false );
    refnoText.setFocusable( false );
    weight.setFocusable( false );
    sendToDriver.setFocusable( false );
    pieces.setFocusable( false );
  }
}
