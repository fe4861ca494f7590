/*
 * Downloads the company's currency settings and currency type list from the web service and caches
 * them in the default SharedPreferences, then serves formats, symbols and colours back from those
 * preferences. run() clears the singleton reference, fetches the control record, then the type
 * list, all through one shared Editor. The control values use fixed key names, and each type's
 * values use its id plus a suffix. The getters read only the preferences, so they return their
 * defaults until a run has committed data. The last parsed list is also kept in the static
 * currencyTypes.
 */
package com.tms.android.general;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tms.android.LoadMaster;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.CurrencyControlParser;
import com.tms.android.parsers.CurrencyTypeParser;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MultiCurrencyPreferences implements Serializable, Runnable {
	
	private static final long serialVersionUID = 5067693180867450508L;
	
	/**
	 * Context, preferences and editor are taken once at construction from the LoadMaster context.
	 * The single editor is shared by both fetch steps, so edits staged in one are applied by
	 * whichever commit runs next.
	 */
	private Context context = LoadMaster.getLoadmasterContext();
	private SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	private SharedPreferences.Editor editor = settings.edit();
	
	public static List<CurrencyType> currencyTypes = new ArrayList<CurrencyType>();
	
	public void run() {
		// Drops the static reference so the next getInstance() builds a fresh object; this
		// instance keeps running and still writes through its own editor.
		clearInstance();
		
		processCurrencyControl();
		processCurrencyTypes();
	}
	
	private void processCurrencyControl() {
		WebServiceQuery ws = new WebServiceQuery(this.context, "", WebServiceQuery.CURRENCY_CONTROL);
		TmsResponse response = ws.callWebService();
		
		CurrencyControlParser parser = new CurrencyControlParser();
		CurrencyControl control = parser.parseDataSet(response.getBody());
		
		//remove what is currently stored in prefs
		editor.remove("currencyControl_transactionCurrency");
		editor.remove("currencyControl_reportingCurrency");
		editor.remove("currencyControl_functionalCurrency");
		editor.remove("currencyControl_conversionEntry");
		
		// When parsing yields null, the four removals stay staged and are applied only by a later
		// commit on the same editor, such as the one in processCurrencyTypes.
		if(control != null) {
			editor.putString("currencyControl_transactionCurrency", control.getTransactionCurrency());
			editor.putString("currencyControl_reportingCurrency", control.getReportingCurrency());
			editor.putString("currencyControl_functionalCurrency", control.getFunctionalCurrency());
			editor.putString("currencyControl_conversionEntry", control.getConversionEntry());
			editor.commit();
		}
	}
	
	private void processCurrencyTypes() {
		WebServiceQuery ws = new WebServiceQuery(this.context, "", WebServiceQuery.CURRENCY_TYPE_LIST);
		TmsResponse response = ws.callWebService();

		CurrencyTypeParser parser = new CurrencyTypeParser();
		currencyTypes = parser.parseDataSet(response.getBody());

		// An empty list leaves the stored type keys untouched, and only the ids present in this
		// response have their keys replaced.
		if(currencyTypes.size() > 0) {
			//replace what is currently stored in prefs
			for(CurrencyType t : currencyTypes) {
				editor.remove(t.getId() + "_indicatorColorHex");
				editor.remove(t.getId() + "_descr");
				editor.remove(t.getId() + "_positiveFormat");
				editor.remove(t.getId() + "_negativeFormat");
				editor.remove(t.getId() + "_currencySymbol");
				editor.remove(t.getId() + "_availableInCurrentCompany");
				
				
				editor.putString(t.getId() + "_indicatorColorHex", t.getIndicatorColorHex());
				editor.putString(t.getId() + "_descr", t.getDescr());
				editor.putString(t.getId() + "_positiveFormat", t.getPositiveFormat());
				editor.putString(t.getId() + "_negativeFormat", t.getNegativeFormat());
				editor.putString(t.getId() + "_currencySymbol", t.getCurrencySymbol());
				editor.putBoolean(t.getId() + "_availableInCurrentCompany", t.getIsAvailableInCurrencyCompany());
			}
			editor.commit();
		}
	}
	
	/**
	 * The source of decimal formats are kept in the CurrencyType but read from the prefs
	 */
	public DecimalFormat getDecimalFormat(String currencyTypeId) {
		String positiveFormat = settings.getString(currencyTypeId + "_positiveFormat", "$#,##0.00");
		String negativeFormat = settings.getString(currencyTypeId + "_negativeFormat", "-$#,##0.00");

		// The pattern is positive;negative. With nothing stored it is $#,##0.00;-$#,##0.00, so
		// -1234.5 formats as -$1,234.50.
		return new DecimalFormat(positiveFormat + ";" + negativeFormat);
	}
	
	public String getCurrencySymbol(String currencyTypeId) {
		return settings.getString(currencyTypeId + "_currencySymbol", "$");
	}
	
	public String getIndicatorColorHex(String currencyTypeId) {
		// Unlike the other getters, this returns null when no colour is stored for the id.
		return settings.getString(currencyTypeId + "_indicatorColorHex", null);
	}
	
	/*
 	 * Singleton Implementation
	 */
	private static MultiCurrencyPreferences singletonObject;
	
	public static MultiCurrencyPreferences getInstance()
	{
	    // Created lazily on the first call, and again after run() has cleared the reference.
	    if ( singletonObject == null ) 
	    {
	    	singletonObject = new MultiCurrencyPreferences();
	    }
	    return singletonObject;        
	}
	
	private MultiCurrencyPreferences() { }
	
	private void clearInstance()
    {
        singletonObject = null;
    }
}
