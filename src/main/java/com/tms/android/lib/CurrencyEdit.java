/*
 * Builds a horizontal input row of a single-line text field that shows a Currency amount and a
 * button that is visible only when LoadMaster.MULTI_CURRENCY_ENABLED is set. Depending on
 * searchMode, the button opens either a dialog for picking a currency type to search by or a
 * read-only dialog of the current currency's exchange details. Per-code settings come from default
 * SharedPreferences under keys made of the currency code plus a suffix, such as
 * "_indicatorColorHex" for the button's text colour and "_descr" for its description. setCurrency
 * fills the text and sets the button's label and colour from the same preferences.
 */
package com.tms.android.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.general.Currency;
import com.tms.android.general.CurrencyType;
import com.tms.android.general.MultiCurrencyPreferences;

import java.text.DecimalFormat;

public class CurrencyEdit extends LinearLayout
{
    /**
     * When true, the button starts a new search Currency instead of showing details.
     */
    private boolean searchMode = false;
    /**
     * When true, the search dialog leaves out the TRANS and FUNC choices.
     */
    private boolean updateMode = false;
    private EditText _text;
    private Button _button;
    private Currency currency;
    private SharedPreferences prefs;
    private Context context;
    /**
     * Static, so the first instance builds it from its own context and every later instance reuses
     * it.
     */
    private static DataFormatter formatter;
    /**
     * Set only when the details dialog opens, so getDecimalFormatter returns null until that
     * happens.
     */
    private DecimalFormat functionalFormatter;

    public CurrencyEdit(Context context)
    {
        this(context, null);
    }

    public CurrencyEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        this.context = context;
        if (formatter == null)
        {
            formatter = new DataFormatter(context);
        }
        createChildControls(context);
    }

    private void createChildControls(Context context)
    {
        setBackgroundColor(getResources().getColor(R.color.full_alpha));

        setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

        // -- Setup the text field
        _text = new EditText(context);
        _text.setSingleLine();
        _text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Weight 1 lets the text field take the width the button leaves free.
        addView(_text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
                LinearLayout.LayoutParams.FILL_PARENT,1));
        
        _button = new Button(context);
        if (LoadMaster.MULTI_CURRENCY_ENABLED)
        {
            _button.setText("Options");
            _button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (searchMode)
                    {
                        // Replaces whatever currency was held before, and the dialog then fills in
                        // its code.
                        currency = new Currency(true);
                        showSearchDialog();
                    }
                    else
                    {
                        showCurrencyDetails();
                    }
                }
            });
        }
        else
        {
            _button.setVisibility(GONE);
        }

        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
                ViewGroup.LayoutParams.FILL_PARENT);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_TOP, _text.getTop());
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, _text.getBottom());

        addView(_button, buttonLayoutParams);
    }

    public String getText()
    {
        return _text.getText().toString();
    }

    public void setText(String text)
    {
        _text.setText(text);
    }

    public Currency getCurrency()
    {
        return currency;
    }

    public EditText getEdit()
    {
        return _text;
    }

    public Button getButton()
    {
        return _button;
    }
    
    public void setSearchMode(boolean searchMode)
    {
        this.searchMode = searchMode;
    }

    public void setCurrency(Currency currency)
    {
        if (currency != null)
        {
            // Only a non-null currency is stored. A null argument is turned into a default
            // Currency by the else branch.
            this.currency = currency;
            _text.setText(currency.getDisplayAmount());
            
            // For example, code "EUR" reads "EUR_indicatorColorHex". When no colour is stored, the
            // button keeps its earlier label. When the feature is off or the value is null, the
            // button is hidden instead.
            if (LoadMaster.MULTI_CURRENCY_ENABLED && currency.getValue() != null)
            {
                prefs = PreferenceManager.getDefaultSharedPreferences(LoadMaster.getLoadmasterContext());
                
                String colorHex = prefs.getString(currency.getCurrencyCode() + "_indicatorColorHex", null);
                if (!Util.isEmptyString(colorHex))
                {
                    _button.setText(currency.getCurrencyCode());
                    // Color.parseColor throws IllegalArgumentException on a string it cannot
                    // parse.
                    _button.setTextColor(Color.parseColor(colorHex));
                }
            }
            else
            {
                _button.setVisibility(View.GONE);
            }
        }
        else
        {
            // Calls this method again with a default Currency, so a null argument behaves like an
            // empty currency.
            setCurrency(new Currency());            
        }
    }

    /**
     * Toggles focus rather than the enabled state, so the field keeps its normal look but cannot
     * be edited or focused.
     */
    public void setEditEnabled(boolean enabled)
    {
        _text.setFocusable(enabled);
        _text.setFocusableInTouchMode(enabled);
    }

    public void setButtonEnabled(boolean enabled)
    {
        _button.setEnabled(enabled);
    }

    /**
     * Does not call super: only the children's focus and enabled states change.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        setEditEnabled(enabled);
        setButtonEnabled(enabled);
    }
    
    public void setUpdateMode(boolean updateMode)
    {
        this.updateMode = updateMode;
        // Turning update mode on also turns search mode on, and turning it off turns both off.
        this.searchMode = updateMode;
    }
    
    private void showCurrencyDetails()
    {
        // Without a currency there is nothing to show, so no dialog opens.
        if (currency == null)
            return;
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(LoadMaster.getLoadmasterContext());

        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_currency_details, (ViewGroup)findViewById(R.id.currencyDetailsLayout));
        dialog.setView(dialogLayout);
        dialog.setTitle("Currency Exchange");
        // Not cancelable, so the OK button is the only way to close it.
        dialog.setCancelable(false);

        EditText editTransactionAmount = (EditText)dialogLayout.findViewById(R.id.transactionAmount);
        Spinner spinCurrencyCode = (Spinner)dialogLayout.findViewById(R.id.currencyCode);
        EditText editExchangeDate = (EditText)dialogLayout.findViewById(R.id.exchangeDate);
        EditText editExchangeRate = (EditText)dialogLayout.findViewById(R.id.exchangeRate);
        EditText editFunctionalAmount = (EditText)dialogLayout.findViewById(R.id.functionalAmount);
        
        editTransactionAmount.setText(currency.getDisplayAmount());
        
        if (currency.getConversionDate() != null)
        {
            editExchangeDate.setText(formatter.dateOutConvert(currency.getConversionDate(), false));
        }
        else
        {
            editExchangeDate.setText("");
        }
        
        if (currency.getConversionRate() != null)
        {
            editExchangeRate.setText(currency.getConversionRate().toString());
        }
        else
        {
            editExchangeRate.setText("");
        }
        
        // Falls back to "USD" when no functional currency is stored, and the base amount is
        // formatted with that code's DecimalFormat.
        String functionalCurrencyCode = prefs.getString("currencyControl_functionalCurrency", "USD");
        functionalFormatter = MultiCurrencyPreferences.getInstance().getDecimalFormat(functionalCurrencyCode);
        
        editFunctionalAmount.setText(functionalFormatter.format(currency.getBaseAmount()));
        
        ArrayAdapter<String> currencyCodeAdapter = new ArrayAdapter<String>(LoadMaster.getLoadmasterContext(), android.R.layout.simple_spinner_item);
        currencyCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The spinner holds a single entry, the description stored for the current code, or "US
        // Dollar" when none is stored.
        currencyCodeAdapter.add(prefs.getString(currency.getCurrencyCode() + "_descr", "US Dollar"));

        spinCurrencyCode.setAdapter(currencyCodeAdapter);
        
        // All four fields are made non-focusable, so the dialog is read-only.
        editTransactionAmount.setFocusable(false);
        editExchangeDate.setFocusable(false);
        editExchangeRate.setFocusable(false);
        editFunctionalAmount.setFocusable(false);
        
        // The listener does nothing more, so OK just closes the dialog, which an AlertDialog
        // button does by default.
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // display the dialog
        AlertDialog alert = dialog.create();
        alert.show();
    }
    
    private void showSearchDialog()
    {
        if (context == null)
            context = getContext();
        
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.multicurrency_search, (ViewGroup)findViewById(R.id.multicurrencySearchLayout));
        dialog.setView(dialogLayout);
        dialog.setTitle("Multi-currency Search Option");
        dialog.setCancelable(false);

        final Spinner input = (Spinner)dialogLayout.findViewById(R.id.multicurrencySearchOption);
        ArrayAdapter<CurrencyType> currencyTypeAdapter = new ArrayAdapter<CurrencyType>(LoadMaster.getLoadmasterContext(), android.R.layout.simple_spinner_item);
        currencyTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The two generic types are listed first, and only outside update mode. The preference
        // types follow, but only those marked available.
        if (!updateMode)
        {
            currencyTypeAdapter.add(new CurrencyType("TRANS","Transactional"));
            currencyTypeAdapter.add(new CurrencyType("FUNC","Functional"));
        }
        
        for(CurrencyType t : MultiCurrencyPreferences.currencyTypes)
        {
            if (t.getIsAvailableInCurrencyCompany())
            {
                currencyTypeAdapter.add(t);
            }
        }
        currencyTypeAdapter.notifyDataSetChanged();

        input.setAdapter(currencyTypeAdapter);

        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
                CurrencyType t = (CurrencyType)input.getSelectedItem();

                // Writes into the Currency that the button click just created, and shows the
                // chosen id on the button.
                currency.setCurrencyCode(t.getId());
                _button.setText(t.getId());
                
                // TRANS and FUNC have no stored colour, so for them the button keeps its current
                // text colour.
                if (!"TRANS".equals(t.getId()) && !"FUNC".equals(t.getId()))
                {
                    if (prefs == null)
                        prefs = PreferenceManager.getDefaultSharedPreferences(LoadMaster.getLoadmasterContext());

                    String colorHex = prefs.getString(currency.getCurrencyCode() + "_indicatorColorHex", null);                    
                    if (!Util.isEmptyString(colorHex))
                        _button.setTextColor(Color.parseColor(colorHex));
                }
            }
        });

        // display the dialog
        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Expects a colour string stored under id + "_indicatorColorHex", because the stored value
     * goes straight to Color.parseColor.
     */
    public void setDefaultCodeDisplay(String id)
    {
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(LoadMaster.getLoadmasterContext());

        String colorHex = prefs.getString(id + "_indicatorColorHex", null);
        _button.setTextColor(Color.parseColor(colorHex));
        _button.setText(id);
    }

    public DecimalFormat getDecimalFormatter()
    {
        return functionalFormatter;
    }
}
