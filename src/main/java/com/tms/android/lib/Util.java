package com.tms.android.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tms.android.LoadMaster;
import com.tms.android.dsp.City;
import com.tms.android.general.Currency;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

    /**
     * Only null, "" and a single space count as empty. Two spaces or a tab return false.
     */
    public static boolean isEmptyString(String testString){
        if (testString == null || testString.equals("") || testString.equals(" "))
            return true;
        return false;
    }

    /** Verify that an App exists to handle a particular Intent */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        // MATCH_DEFAULT_ONLY keeps only activities declaring the DEFAULT category, i.e. those an
        // implicit startActivity with this action can reach.
        List<ResolveInfo> resolveInfo =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo.size() > 0) {
            return true;
        }
        return false;
    }

    /** Retrieves the current search values from a search table and returns a hashmap for future searching */
    public static HashMap<String,String> getSearchValuesAsMap(TableLayout searchLayout){

        HashMap<String,String> querySearchValues = new HashMap<String, String>(searchLayout.getChildCount()/2);

        for (int i = 0; i < searchLayout.getChildCount(); i++ ){
            //get view at starting position
            View v = searchLayout.getChildAt(i);

            //get type of view
            Class viewType = v.getClass();

            //if tablerow
            if (viewType == TableRow.class){
                //get all views from row
                TableRow searchRow = (TableRow) v;

                for (int j = 0; j < searchRow.getChildCount(); j++ ){
                    //get view
                    View searchView = searchRow.getChildAt(j);

                    //get type of view
                    viewType = searchView.getClass();

                    //plain labels carry no search value
                    if (viewType == TextView.class){
                        //do nothing
                    } else if (viewType == EditText.class || viewType == PhoneNumberEdit.class ||
                                     viewType == EmailEdit.class || viewType == GeocodedEdit.class ||
                                     viewType == UrlEdit.class || viewType == AppCompatEditText.class) {
                        String val = ((EditText)searchView).getText().toString();
                        if (isEmptyString(val) == false)
                            querySearchValues.put(searchView.getTag().toString(), val);
                    } else if (viewType == CheckBox.class || viewType == AppCompatCheckBox.class){
                        boolean reportCheckboxValue = false;
                        String val;
                        if (((CheckBox)searchView).isChecked())
                            val = "true";
                        else
                            val = "false";

                        if (reportCheckboxValue)
                            querySearchValues.put(searchView.getTag().toString(), val);
                    } else if (viewType == Spinner.class || viewType == AppCompatSpinner.class) {
                        if (((Spinner)searchView).getSelectedItem() != null){
                            String val = ((Spinner)searchView).getSelectedItem().toString();
                            if (isEmptyString(val) == false){
                                querySearchValues.put(searchView.getTag().toString(), val);
                            }
                        }
                    }  else if (viewType == CurrencyEdit.class) {
                        Currency cur = ((CurrencyEdit)searchView).getCurrency();
                        // Codes "FUNC" and "TRANS" are handled specially. "FUNC" puts the amount
                        // under the plain tag. "TRANS" puts only the amount under tag+"_n". Any
                        // other code writes both tag+"_c" and tag+"_n". Example: tag "rate", code
                        // "EUR", text "12.50" gives rate_c=EUR and rate_n=12.50.
                        if (cur != null && isEmptyString(cur.getCurrencyCode()) == false && isEmptyString(((CurrencyEdit)searchView).getText()) == false) {
                            if (cur.getCurrencyCode().equals("FUNC"))
                                querySearchValues.put(searchView.getTag().toString(), ((CurrencyEdit)searchView).getText());
                            else if (cur.getCurrencyCode().equals("TRANS"))
                                querySearchValues.put(searchView.getTag()+"_n", ((CurrencyEdit)searchView).getText());
                            else
                            {
                                querySearchValues.put(searchView.getTag()+"_c", cur.getCurrencyCode());
                                querySearchValues.put(searchView.getTag()+"_n", ((CurrencyEdit)searchView).getText());
                            }
                        } else if (LoadMaster.MULTI_CURRENCY_ENABLED && isEmptyString(((CurrencyEdit)searchView).getText()) == false)
                            querySearchValues.put(searchView.getTag()+"_n", ((CurrencyEdit)searchView).getText());
                        else if (isEmptyString(((CurrencyEdit)searchView).getText()) == false)
                            querySearchValues.put(searchView.getTag().toString(), ((CurrencyEdit)searchView).getText());
                    } else if (viewType == DateTimeEdit.class) {
                        Date d = ((DateTimeEdit)searchView).getDate();
                        if (d != null)
                            querySearchValues.put(searchView.getTag().toString(), DataFormatter.dateXmlConvert(d));
                    } else if (viewType == DateEdit.class) {
                        if (isEmptyString(((DateEdit)searchView).getText()) == false)
                            querySearchValues.put(searchView.getTag().toString(), ((DateEdit)searchView).getText());
                    } else if (viewType == ThumbEdit.class) {
                        EditText matchingEdit = ((ThumbEdit)searchView).getEditText();
                        if (isEmptyString(matchingEdit.getText().toString()) == false)
                            querySearchValues.put(searchView.getTag().toString(), matchingEdit.getText().toString());
                    } else if (viewType == CityEdit.class) {
                        City matchingCity = ((CityEdit)searchView).getCity();

                        if (matchingCity != null) {
                            // These keys are fixed and do not depend on the tag, so a second
                            // CityEdit in the same table overwrites the first. zip is left out
                            // when blank, but cityId is always written.
                            querySearchValues.put("city", matchingCity.getName());
                            querySearchValues.put("state", matchingCity.getState());

                            if (Util.isEmptyString(matchingCity.getZip()) == false)
                                querySearchValues.put("zip", matchingCity.getZip());

                            querySearchValues.put("cityId", String.valueOf(matchingCity.getId()));
                        }
                    } else if (viewType == GeocodedCityEdit.class) {
                        EditText matchingGeocodedEdit = ((GeocodedCityEdit)searchView).getEditText();
                        if (isEmptyString(matchingGeocodedEdit.getText().toString()) == false)
                            querySearchValues.put(searchView.getTag().toString(), matchingGeocodedEdit.getText().toString());
                    }
                }
            } else if (viewType == EditText.class || viewType == PhoneNumberEdit.class ||
                    viewType == EmailEdit.class || viewType == GeocodedEdit.class ||
                    viewType == AppCompatEditText.class) {
                String val = ((EditText)v).getText().toString();
                if (isEmptyString(val) == false)
                    querySearchValues.put(v.getTag().toString(), val);
            }
        }

        return querySearchValues;
    }


    public static int getSpinnerPosition(Spinner spin, String stringValue){

        // The spinner must be backed by an ArrayAdapter. getPosition returns -1 when the value is
        // not among its items.
        ArrayAdapter<String> spinnerAdapter = (ArrayAdapter<String>) spin.getAdapter();

        return spinnerAdapter.getPosition(stringValue);
    }

    /**
     * reads the last used version and revision from settings
     * returns true if the previous version is less than the parameters
     * @param context - context of calling activity
     * @param lmeVersionParameter - new version to verify was not previously used
     * @param lmsRevisionParameter - new revision to verify was not previously used
     * @return true - stored version is less than lmeVersionParameter or if version is equal then if stored revision is less than lmsRevisionParameter
     */
    public static boolean versionLessThan(Context context, int lmeVersionParameter, int lmsRevisionParameter){

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        //example: current version is 11.1 parameter is 11.3, returns true
        //example 2: current is 11.1 and parameter is 12.1 return true
        //missing values default to version 11 revision 1
        return ((settings.getInt("lmeVersion", 11) == lmeVersionParameter && settings.getInt("lmeRevision", 1) < lmsRevisionParameter) ||
                settings.getInt("lmeVersion", 11) < lmeVersionParameter);
    }

    /**
     * returns Y if yesNoString is Yes and N otherwise
     * @param yesNoString - String containing Yes or No
     * @return Y or N
     */
    public static String getBooleanSearchValue(String yesNoString){

        // Exact, case-sensitive match: "yes" gives "N". yesNoString must not be null.
        if(yesNoString.equals("Yes"))
            return "Y";
        return "N";
    }

    /**
     * Replaces a substring of a specified string with a new string
     * @param sourceString - string contains values you want to replace
     * @param oldString - string to replace
     * @param newString - replacement string
     * @return Newly formatted string
     */
    public static String replaceString(String sourceString, String oldString, String newString) {
        if (sourceString == null) {
            return null;
        } else {
            // Matches are replaced left to right without overlap, and inserted text is never
            // rescanned. Example: "aaa" with "aa" replaced by "b" gives "ba".
            StringBuffer buff = new StringBuffer();

            int replaceLength = oldString.length();
            int sourceLength = sourceString.length();

            int charPos = 0;

            while (charPos < sourceLength) {
                // When fewer than oldString.length() characters remain, no match is possible and
                // the tail is copied as is.
                if (charPos + replaceLength <= sourceLength) {
                    if (sourceString.substring(charPos, charPos + replaceLength).equals (oldString)) {
                        buff.append(newString);
                        charPos += replaceLength;
                    } else {
                        buff.append(sourceString.charAt (charPos++));
                    }
                } else {
                    buff.append(sourceString.charAt (charPos++));
                }
            }

            return buff.toString();
        }
    }

    /**
     * Converts string to a single quoted string
     * @param stringToQuote - what you want to quote
     * @return quoted string
     */
    public static String singleQuote(String stringToQuote) {
        // A null argument yields the string 'null'.
        return "'" + stringToQuote + "'";
    }

    /**
     * Converts a string in the format of currency to BigDecimal
     * @param formattedString string in the format of "$0,000,000.00" or "0000.00"
     * @return the formatted string to a big decimal or zero if an error occurs
     */
    public static BigDecimal formattedStringToDecimal(String formattedString) {

        try {

            if (!Util.isEmptyString(formattedString)) {

                String filterString = formattedString;

                // Only "$", ",", "M", "C" and spaces are stripped, e.g. "$1,234.50 M" becomes
                // 1234.50. Any other non-numeric character makes BigDecimal throw, and that
                // exception is caught below.
                filterString = filterString.replace("$", "");
                filterString = filterString.replace(",", "");
                filterString = filterString.replace("M", "");
                filterString = filterString.replace("C", "");
                filterString = filterString.replace(" ", "");

                return new BigDecimal(filterString);
            }

        } catch (Exception e)
        {
            Log.e("Loadmaster", "Unable to parse input. " + e.getMessage());
        }

        // Zero is returned for blank input (without logging) and for unparseable input alike, so
        // callers cannot tell a failure from a real zero.
        return BigDecimal.ZERO;

    }

    public static boolean isEmailValid(String emailAddress)
    {
        boolean isValid = false;
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = emailAddress;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);

        if (matcher.matches())
        {
            isValid = true;
        }

        return isValid;
    }

     private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

      public static int generateViewId() {
        // The compare-and-set retries if another thread moved the counter between get and set, so
        // concurrent callers each get a distinct value. Values run from 1 to 0x00FFFFFF (16777215)
        // and then wrap.
        for (;;) {
             final int result = sNextGeneratedId.get();
             // keep generated IDs below 0x01000000
             int newValue = result + 1;
             if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
             if (sNextGeneratedId.compareAndSet(result, newValue)) {
                 return result;
             }
         }
    }

    public static boolean hasChanged(String originalValue, String currentValue)
    {
        // The comparison ignores case, so "abc" to "ABC" is no change. A blank original with a
        // non-blank current falls through and returns true.
        if(isEmptyString(originalValue) && isEmptyString(currentValue)) //if original and current blank =nochange
        {
            return false;
        }
        else if(isEmptyString(originalValue) == false && isEmptyString(currentValue)) //itemcleared
        {
            return true;
        }
        else if(currentValue.equalsIgnoreCase(originalValue)) //if still equal no change
        {
            return false;
        }
        return true;
    } //end hasChanged


    /**
     * Same result as original != current.
     */
    public static boolean hasChanged(boolean original, boolean current)
    {
        if(original && current == false)
        {
            return true;
        }
        else if(original == false && current)
            return true;

        return false;
    } //end hasChanged

    public static boolean hasChanged(Date originalValue, Date currentValue)
    {
        // Two nulls are equal. Otherwise the dates are compared by instant, so equal millisecond
        // values mean no change.
        if((originalValue == null && currentValue != null) || (originalValue !=null && currentValue == null))
        {
            return true;
        }
        else if(originalValue == null && currentValue == null)
        {
            return false;
        }
        else if (originalValue.compareTo(currentValue) == 0)
        {
            return false;
        }
        return true;
    } //end hasChanged

    public static boolean hasChanged(char originalValue, char currentValue)
    {
       // Chars are compared as one-character strings, so 'a' and 'A' are unchanged, and two spaces
       // both count as blank.
       return hasChanged(String.valueOf(originalValue),
               String.valueOf(currentValue));
    } //end hasChanged


    /*
    * check if user changed database value originalValue <> string of changed value
    * pre: all parameters must be a def value and not null  defaults only compared to non-null data items,and changed values are never empty
   */
    public static boolean hasChanged(int originalValue, String changedValue) {

        // Zero stands for blank here. changedValue must be blank or a decimal integer, otherwise
        // Integer.valueOf throws. Example: 5 and "05" count as no change.
        if (originalValue == 0 && isEmptyString(changedValue)) //if original and current blank =no change
        {
            return false;
        } else if (originalValue != 0 && isEmptyString(changedValue)) {
            return true;
        } else if (Integer.valueOf(originalValue).compareTo(
                Integer.valueOf(changedValue)) == 0) {
            return false;
        }
        return true;
    } //end hasChanged

    public static boolean hasChanged(int originalValue, int changedValue) {
        // Zero stands for blank. The overall result equals originalValue != changedValue.
        if (originalValue == 0 && changedValue == 0) //if original and current blank =no change
        {
            return false;
        }
        else if (originalValue != 0 && changedValue == 0) {
            return true;
        }
        else if (Integer.valueOf(originalValue).compareTo(
                Integer.valueOf(changedValue)) == 0) {
            return false;
        }
        return true;
    }


    //Preconditions:  et is not null, calling method determined that the field has changed, there should be contents within the EditText.
    public static void getEditTextXmlForUpdate(StringBuilder et_xml_update, EditText et)
    {
        // Blank text is written as the literal NULL, e.g. weight="NULL". Each attribute ends with
        // a space so several calls can be chained into one element.
        String fieldValue = "NULL";

        if(Util.isEmptyString(et.getText().toString()))
            fieldValue = "NULL";
        else
            fieldValue = et.getText().toString();

        et_xml_update.append(et.getTag().toString()).append("=\"").append(XMLHelper.protectSpecialCharacters(fieldValue)).append("\" ");
    } //end get Text Input Xml Value

    //Preconditions:  te is not null, calling method determined that the field has changed, there should be contents within the EditText.
    public static void getThumbEditXmlForUpdate(StringBuilder thumb_xml_update, ThumbEdit te)
    {
        String fieldValue = "NULL";
        if(Util.isEmptyString(te.getText().toString()))
            fieldValue = "NULL";
        else
            fieldValue = te.getText().toString();

        thumb_xml_update.append(te.getTag().toString()).append("=\"").append(XMLHelper.protectSpecialCharacters(fieldValue)).append("\" ");
    }

    //Preconditions:  de is not null, calling method determined that the field has changed
    public static void getDateEditXmlForUpdate(StringBuilder de_xml_update, DateEdit de)
    {
        String fieldValue = "NULL";

        if(Util.isEmptyString(de.getText().toString()))
            fieldValue = "NULL";
        else
            fieldValue =  DataFormatter.dateXmlConvert(de.getDate());

        de_xml_update.append(de.getTag().toString()).append("=\"").append(fieldValue).append("\" ");
    }

    //Preconditions:  de is not null, calling method determined that the field has changed
    public static void getDateTimeEditXmlForUpdate(StringBuilder de_xml_update, DateTimeEdit de)
    {
        String fieldValue = "NULL";

        if(Util.isEmptyString(de.getText().toString()))
            fieldValue = "NULL";
        else
            fieldValue =  DataFormatter.dateXmlConvert(de.getDate());

        de_xml_update.append(de.getTag().toString()).append("=\"").append(fieldValue).append("\" ");
    }

    //Preconditions:  boolean spinner is not null, b_update is not null, calling method determined that the field has changed
    public static void getBooleanSpinnerXmlForUpdate(StringBuilder b_update, Spinner spin)
    {
        // Position 1 maps to "true". Every other position, including -1 for no selection, maps to
        // "false".
        b_update.append(spin.getTag().toString()).append("=\"").append((spin.getSelectedItemPosition() == 1 ? "true" : "false")).append("\" ");
    }

    public static void getCurrencyEditXmlForUpdate(StringBuilder cur_xml_update, CurrencyEdit ce)
    {
        try
        {
            String fieldValue = "NULL";

            if (Util.isEmptyString(ce.getText().toString()))
                fieldValue = "NULL";
            else
                fieldValue = ce.getEdit().getText().toString().replaceAll("[^\\d.]", "");

            cur_xml_update.append(ce.getTag()).append("=\"").append(XMLHelper.protectSpecialCharacters(fieldValue)).append("\" ");
        } catch (Exception e)
        {
            Log.e("Loadmaster", "Unable to parse currency amount for CurrencyEdit: " + ce.getTag() + ". " + e.getMessage());
        }
    }

    public static void getGeocodedCityEditXmlForUpdate(StringBuilder csz_xml_update, GeocodedCityEdit csz)
    {
        // getCity() must be non-null. cityId is written as a plain number.
        csz_xml_update.append("city=\"").append(XMLHelper.protectSpecialCharacters(csz.getCity().getName())).append("\" ");
        csz_xml_update.append("state=\"").append(csz.getCity().getState()).append("\" ");
        csz_xml_update.append("zip=\"").append(XMLHelper.protectSpecialCharacters(csz.getCity().getZip())).append("\" ");
        csz_xml_update.append("cityId=\"").append(csz.getCity().getId()).append("\" ");
    }
}
