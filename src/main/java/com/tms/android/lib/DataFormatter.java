package com.tms.android.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tms.android.LoadMaster;
import com.tms.android.general.MultiCurrencyPreferences;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An easily sharable class that formats various kinds of data with a common
 * format
 * 
 */
@SuppressLint("SimpleDateFormat")
public class DataFormatter implements Serializable {

    /**
     * Keep this value fixed so previously serialized DataFormatter instances still deserialize.
     */
    private static final long        serialVersionUID       = 21322794742267518L;

    /**
     * Compact 14-digit form: four-digit year, then two digits each for month, day, hour (00-23),
     * minute and second.
     */
    private static SimpleDateFormat  DATETIME_FORMATTER     = new SimpleDateFormat(
                                                                    "yyyyMMddHHmmss");
    /**
     * 12-hour clock with an AM/PM marker; used for output and parsing only when timeFormat is "C".
     */
    private static SimpleDateFormat  DATETIME_OUT_FORMATTER = new SimpleDateFormat(
                                                                    "MM/dd/yyyy hh:mma");
    private static SimpleDateFormat  DATE_OUT_FORMATTER     = new SimpleDateFormat(
                                                                    "MM/dd/yyyy");
    /**
     * 24-hour clock with no separator in the time, such as "1515"; used for any timeFormat other
     * than "C".
     */
    private static SimpleDateFormat  DATETIME_MIL_OUT_FORMATTER = new SimpleDateFormat("MM/dd/yyyy HHmm");
    private static SimpleDateFormat  TIME_ONLY_OUT_FORMATTER = new SimpleDateFormat("HHmm");
    
    /**
     * One shared currency formatter using the default locale's currency symbol and decimals.
     */
    private static final NumberFormat nf                    = NumberFormat.getCurrencyInstance();
    static String timeFormat = "C";
    
    static {
    	// Read once, when the class is first loaded, so a later change to "time_format" is not
    	// seen until the process restarts. LoadMaster's context must be available before any use
    	// of this class.
    	timeFormat = PreferenceManager.getDefaultSharedPreferences(LoadMaster.getLoadmasterContext()).getString("time_format", "C");
    }

    public static String getTimeFormat() {
		return timeFormat;
	}

	/**
     * Constructs a new <code>DataFormatter</code>
     * 
     * @param _context
     */
    public DataFormatter(Context _context) {
        super();
    }

    /**
     * Converts a BigDecimal amount to display string. If null, blank is
     * returned.
     * 
     * @param amount
     * @param curCode
     * @return
     */
    public static String getCurrencyDisplayAmount(BigDecimal amount,
            String curCode) {
        // A single space, not an empty string, is returned when the amount is null or the currency
        // code is empty.
        String displayAmount = " ";
        if (amount != null && !Util.isEmptyString(curCode)) {
            // Decimal places and symbols come from the per-currency settings for curCode.
            DecimalFormat formatter = MultiCurrencyPreferences.getInstance()
                    .getDecimalFormat(curCode);
            displayAmount = formatter.format(amount);
        }
        return displayAmount;
    }

    /**
     * Convert a date Object from XML format
     * 
     * @return Date
     */
    public Date dateConvert(String dateVal) {
        // Null or empty input gives null. Unparseable input is logged and null is returned,
        // because parse throws before convDate is reassigned.
        Date convDate = null;

        if (dateVal == null || dateVal.equals("")) {
            convDate = null;
        } else {
            try {
                // Convert passed in date into a Date object
                convDate = DATETIME_FORMATTER.parse(dateVal.trim());

            } catch (ParseException e) {
                Log.e("Loadmaster", e.toString());
            }
        }

        return convDate;
    }

    /**
     * Convert a date Object to XML format for the _dataset
     * 
     * @return String
     */
    
    public static String dateXmlConvert(Date dateVal) {
        // Null in gives null out.
        String convDate = null;
        if (dateVal != null) {
            try {
                // Convert passed in date into a String object
                convDate = DATETIME_FORMATTER.format(dateVal);
            } catch (Exception e) {
                Log.e("Loadmaster", e.toString());
            }
        }
        return convDate;
    }

    /**
     * Convert the date paramter (coming from the UI) to a Date object
     * 
     * @param dateVal
     *            Date in the format of MM/dd/yyyy
     * @return Date
     */
    public Date paramDateConvert(String dateVal) {
        // Null for null or empty input, the current time for text that
        // is not MM/dd/yyyy.
        Date convDate = new Date();

        if (dateVal == null || dateVal.equals("")) {
            convDate = null;
        } else {
            try {
                convDate = DATE_OUT_FORMATTER.parse(dateVal.trim());
            } catch (ParseException e) {
                Log.e("Loadmaster", e.toString());
            }
        }

        return convDate;
    }

    public Date dateFromDateTimeString(String dateTimeVal) {
        // Like dateConvert, this returns null both for empty input and for text that fails to
        // parse.
        Date convDate = null;

    	if (!Util.isEmptyString(dateTimeVal)) {
            try {
                // There will not be a space if there is no time componet
                int indexofSpace = dateTimeVal.indexOf(" ");

                // The pattern used must match the one dateOutConvert chose, so text this class
                // wrote parses back. Under "C" that is "03:15PM"; otherwise it is "1515".
                if (indexofSpace < 0)
                    convDate = DATE_OUT_FORMATTER.parse(dateTimeVal.trim());
                else
                	// depends on pref
                	if ("C".equals(timeFormat))
                		convDate = DATETIME_OUT_FORMATTER.parse(dateTimeVal.trim());
                	else
                		convDate = DATETIME_MIL_OUT_FORMATTER.parse(dateTimeVal.trim());
                	
            } catch (ParseException e) {
                Log.e("Loadmaster", e.toString());
            }
        }

        return convDate;
    }
    
    /**
     * Convert a date Object to the format for output to the _dataset or for
     * display in the UI
     * 
     * @param dateVal
     *            Date to be converted
     * @param dateOnly
     *            True if time is not to be included in the format
     * @return String
     */
    public String dateOutConvert(Date dateVal, boolean dateOnly) {
        // Null gives an empty string, never null.
        String convDate = "";
        if (dateVal != null) {
            if (dateOnly) {
                // "MM/dd/yyyy"
                convDate = DATE_OUT_FORMATTER.format(dateVal);
            } else {
            	//DATETIME_OUT_FORMATTER
                //"MM/dd/yyyy hh:mma"
            	if (timeFormat.equals("C"))
            		convDate = DATETIME_OUT_FORMATTER.format(dateVal);
            	else
            		convDate = DATETIME_MIL_OUT_FORMATTER.format(dateVal);
            		
            }
        }
        return convDate;
    }
    
    public String timeOnlyOutConvert(Date dateVal) {
        String convDate = "";
        if (dateVal != null) {
            convDate = TIME_ONLY_OUT_FORMATTER.format(dateVal);
        }
        return convDate;
    }

    /**
     * Translates amounts into currency format.
     * 
     * @param dollarStr
     * @return String
     */
    public static String currencyFormat(String dollarStr) {
        // Null or empty input is returned unchanged. Non-numeric text makes the BigDecimal
        // constructor throw NumberFormatException.
        String formattedString = dollarStr;
        if (dollarStr != null && !dollarStr.equals("")) {
            formattedString = nf.format(new BigDecimal(dollarStr));
        }
        return formattedString;
    }

    /**
     * Translates amounts into currency format,or, "$0.00" is input is null.
     * 
     * @param dollarDec
     * @return
     */
    public static String currencyFormat(BigDecimal dollarDec) {
        // This literal is used for null whatever locale nf formats with.
        String formattedString = "$0.00";
        if (dollarDec != null) {
            formattedString = nf.format(dollarDec);
        }
        return formattedString;
    }

    public static String percentageFormat(BigDecimal percent) {
        // Null gives "0%". The value is not multiplied by 100: 12.345 becomes "12.35%" and 0.5
        // becomes "0.50%".
        String formattedPct = BigDecimal.ZERO.toString() + "%";

        if (percent != null)
            formattedPct = percent.setScale(2, RoundingMode.HALF_UP)
                    .toString() + "%";

        return formattedPct;
    }

    public static String booleanToXmlFormat(boolean bValue) {
        // Single-letter flags as written to XML.
        return (bValue ? "Y" : "N");
    }

    public static String formatAddress(String address1, String address2,
            String city, String state, String zip) {
        // Each street line ends with a newline. City, state and zip share the last line as "city,
        // state zip".
        StringBuilder addr = new StringBuilder();

        if (address1 != null)
            addr.append(address1).append("\n");
        
        if (address2 != null)
            addr.append(address2).append("\n");

        if (city != null)
            addr.append(city + ", " + state + " ");

        if (zip != null)
            addr.append(zip);

        return addr.toString();
    }
}
