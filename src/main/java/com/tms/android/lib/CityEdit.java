/*
 * Builds a horizontal input row of a single-line text field followed by a magnifier image button,
 * and keeps the City last given to it. The constructor points an intent at CitySearchActivity and
 * builds the children. Callers attach the button's click handler themselves and can start the
 * search through getIntent. The text is set from the city on setCity, but typing in the field does
 * not change the stored City, so getText and getCity can differ.
 */
package com.tms.android.lib;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tms.android.R;
import com.tms.android.dsp.City;
import com.tms.android.dsp.CitySearchActivity;

/**
 * Both children are created in the constructor, and every accessor below relies on them existing.
 */
public class CityEdit extends LinearLayout
{
    //==================================================================================================================
    // MEMBER VARIABLES
    //==================================================================================================================

    protected EditText _text;
    protected ImageButton _button;

    /**
     * Reused across calls: getIntent returns this same instance each time, so extras put on it
     * stay for later launches.
     */
    protected Intent i = new Intent();

    /**
     * Changed only through setCity. It is null until a city is set.
     */
    protected City city;

    //==================================================================================================================
    // CONSTRUCTORS
    //==================================================================================================================

    public CityEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Uses the application context, so the intent does not keep a reference to the hosting
        // activity.
        i.setClass(context.getApplicationContext(), CitySearchActivity.class);

        // Must run here because every other method dereferences _text or _button.
        createChildControls(context);
    }

    //==================================================================================================================
    // MEMBER ATTRIBUTE METHODS
    //==================================================================================================================

    public String getText()
    {
        return _text.getText().toString();
    }

    public void setText(String text)
    {
        _text.setText(text);
    }

    public Intent getIntent()
    {
        return i;
    }

    //==================================================================================================================
    // MEMBER METHODS
    //==================================================================================================================

    public void setEditEnabled(boolean enabled)
    {
        _text.setEnabled(enabled);
    }

    public void setEditFocusable(boolean focusable)
    {
        // Changes only the text field. setFocusable below changes both children.
        _text.setFocusable(focusable);
    }

    public void setButtonEnabled(boolean enabled)
    {
        _button.setEnabled(enabled);
    }

    /**
     * Does not call super, so only the two children change focusability and the container keeps
     * its own setting.
     */
    @Override
    public void setFocusable(boolean focusable)
    {
        _button.setFocusable(focusable);
        _text.setFocusable(focusable);
    }

    /**
     * Also skips super: the two children are enabled or disabled while the layout's own enabled
     * state is left as it was.
     */
    public void setEnabled(boolean enabled)
    {
        setEditEnabled(enabled);
        setButtonEnabled(enabled);
    }

    public void setButtonOnClickListener(View.OnClickListener listener)
    {
        _button.setOnClickListener(listener);
    }

    public EditText getEditText()
    {
        return _text;
    }

    public void setCity(City city)
    {
        this.city = city;

        // Cleared first, so a null city leaves an empty field while getCity returns null.
        _text.setText("");

        if (city != null)
        {
            _text.setText(city.toString());
        }
    }

    public City getCity()
    {
        return city;
    }

    protected void createChildControls(Context context)
    {
        setBackgroundColor(getResources().getColor(R.color.full_alpha));

        setOrientation(HORIZONTAL);
        // Fills the parent's width and wraps its height.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // -- Setup the text field
        _text = new EditText(context);
        _text.setSingleLine();
        // Single-line plain text, with the first letter of each sentence capitalised.
        _text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        _text.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        // Weight 1 lets the text field take all the width the button does not use.
        addView(_text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        _button = new ImageButton(context);
        _button.setImageResource(R.drawable.mag);
        _button.setAdjustViewBounds(true);
        // mutate() gives this button its own copy of the background drawable, so the alpha of 65
        // out of 255 does not carry over to other views that share it.
        _button.getBackground().mutate().setAlpha(65);
        _button.setScaleType(ImageView.ScaleType.CENTER_CROP);


        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_TOP, _text.getTop());
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, _text.getBottom());

        addView(_button, buttonLayoutParams);
    }
}
