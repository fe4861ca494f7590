/*
 * Splits a free-form city, state and zip string into CITY, STATE and ZIP parts and renders them as
 * XML attribute text for a search. parseAddress turns commas into spaces, splits on spaces and
 * classifies tokens with isCityStateOrZip, which relies on isNumeric to spot postal codes.
 * getXmlSearchString calls parseAddress and writes whichever parts were found.
 */
package com.tms.android.dsp;

import java.util.HashMap;
import java.util.Map;

public class AddressStringParser {
	
	/**
	 * Returns null only for a null address; otherwise it returns a map holding zero to three
	 * parts, with the path chosen by token count.
	 */
	public static Map<AddressComponent, String> parseAddress(String address) {
		Map<AddressComponent, String> addressMap = null;
	
		if (address == null) {
			return addressMap;
		}
			
		addressMap = new HashMap<AddressComponent, String>();
		
		String[] addressArray = address.replace(",", " ").replace("  ", " ").split(" ");
		
		// One token is classified alone, e.g. "TX" gives STATE=TX and "" gives CITY="". Two tokens
		// that together form a postal code, such as "K1A 0B1", are stored whole as ZIP. Other
		// inputs of two or three tokens, and longer ones, take the branches below.
		if (addressArray.length == 1 && addressArray[0] != null) {		
			addressMap.put(isCityStateOrZip(addressArray[0]), addressArray[0]);	
		} else if (addressArray.length == 2 && isNumeric(address) == true) {
			// This is probably a zip
			addressMap.put(AddressComponent.ZIP, address);
		} else if (addressArray.length > 1 && addressArray.length <= 3) {
			// Set when any token is a postal code; it picks token-by-token classification over the
			// right-to-left scan.
			boolean isNumeric = false;
			
			for (String s : addressArray) {
				if (isNumeric(s)) {
					isNumeric = true;
				}
			}

			// Each token is classified alone, e.g. "Dallas TX 75201" gives CITY=Dallas, STATE=TX,
			// ZIP=75201. City tokens join: "Kansas City 66101" gives CITY="Kansas City".
			if (isNumeric) {
				for (String s : addressArray) {
					AddressComponent component = isCityStateOrZip(s);
					if (component == AddressComponent.CITY && addressMap.containsKey(component)) {
						s = addressMap.get(component) + " " + s;
					}
					addressMap.put(component, s);
				}
			} else {
				// With no postal code, a trailing two-letter token is peeled off as STATE and the
				// rest joined as CITY, e.g. "New York NY" gives STATE=NY, CITY="New York".
				int index = addressArray.length - 1;
			
				if (isNumeric(addressArray[index])) {
					addressMap.put(AddressComponent.ZIP, addressArray[index]);
					index--;
				}
				
				if (addressArray[index].length() == 2) {
					addressMap.put(AddressComponent.STATE, addressArray[index]);
					index--;
				}
				
				StringBuilder city = new StringBuilder();
				
				for (int i = 0; i <= index; i++) {
					city.append(addressArray[i]).append(" ");
				}
				
				addressMap.put(AddressComponent.CITY, city.toString().trim());
			}
		} else if (addressArray.length > 3) {
			// Scans from the right: a trailing postal code becomes ZIP, a two-letter token before
			// it becomes STATE, and all tokens to the left join as CITY, e.g. "Salt Lake City UT
			// 84101" gives CITY="Salt Lake City", STATE=UT, ZIP=84101.
			int index = addressArray.length - 1;
		
			if (isNumeric(addressArray[index])) {
				addressMap.put(AddressComponent.ZIP, addressArray[index]);
				index--;
			}
			
			if (addressArray[index].length() == 2) {
				addressMap.put(AddressComponent.STATE, addressArray[index]);
				index--;
			}
			
			StringBuilder city = new StringBuilder();
			
			for (int i = 0; i <= index; i++) {
				city.append(addressArray[i]).append(" ");
			}
			
			addressMap.put(AddressComponent.CITY, city.toString().trim());
		}
		
		return addressMap;
	}
	
	/**
	 * True only for a five-digit US zip with an optional -dddd suffix, or a Canadian postal code
	 * with optional spaces between its halves; digits of other lengths give false.
	 */
	public static boolean isNumeric(String str)  
	{  
		//Matches a US zip code or a Canadian postal code
		String pattern = "(^\\d{5}(-\\d{4})?$)|(^[ABCEGHJKLMNPRSTVXY]{1}\\d{1}[A-Z]{1} *\\d{1}[A-Z]{1}\\d{1}$)";
		
		return str.matches(pattern);
	}
	
	/**
	 * Returns null for null; otherwise ZIP for a postal code, STATE for any other two-character
	 * token and CITY for everything else.
	 */
	public static AddressComponent isCityStateOrZip(String s) {
		if (s != null) {
			if (isNumeric(s)) {
				return AddressComponent.ZIP;
			} else if (s.length() == 2) {
				return AddressComponent.STATE;
			} else {
				return AddressComponent.CITY;
			}
		}
		
		return null;
	}
	
	/**
	 * Writes attributes in city, state, zip order, each followed by a space, e.g. city="Dallas"
	 * state="TX" zip="75201"; a null address gives the empty string.
	 */
	public static String getXmlSearchString(String address) {
		Map<AddressComponent, String> parsedAddress = parseAddress(address);
		StringBuilder address_sb = new StringBuilder();
		
		if (parsedAddress != null) {
		
			if (parsedAddress.containsKey(AddressComponent.CITY)) {
				address_sb.append("city").append("=\"").append(parsedAddress.get(AddressComponent.CITY)).append("\" ");
			}
			
			if (parsedAddress.containsKey(AddressComponent.STATE)) {
				address_sb.append("state").append("=\"").append(parsedAddress.get(AddressComponent.STATE)).append("\" ");
			}
			
			if (parsedAddress.containsKey(AddressComponent.ZIP)) {
				address_sb.append("zip").append("=\"").append(parsedAddress.get(AddressComponent.ZIP)).append("\" ");
			}
		}
		
		return address_sb.toString();
	}
		
	public enum AddressComponent {
		CITY,
		STATE,
		ZIP
	}
}
