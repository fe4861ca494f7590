/*
 * Holds one carrier (payee) record: identity, address and coordinates, authority and safety codes,
 * insurance dates and amounts, and lists of contacts and comments. The date setters take text and
 * convert it at once through the instance's DataFormatter, so the getters return Date values. The
 * static index methods turn one-letter codes into spinner positions. buildSearchXml goes the other
 * way and turns the search form's field map into a single carrierSearch element. clone returns a
 * shallow copy.
 */
package com.tms.android.drs;

import android.util.Log;

import com.tms.android.LoadMaster;
import com.tms.android.dsp.AddressStringParser;
import com.tms.android.general.Comment;
import com.tms.android.general.Commentable;
import com.tms.android.general.Contact;
import com.tms.android.general.Contactable;
import com.tms.android.general.Currency;
import com.tms.android.general.Geocodable;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.XMLHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Carrier (payee) record read by CarrierParser and shown by CarrierActivity. Dates arrive as
 * strings and are kept as Date through the formatter.
 */
public class Carrier implements Serializable, Cloneable, Contactable, Commentable, Geocodable {
	private static final long serialVersionUID = 4176520113458870541L;
	/**
	 * Row type that getCommentRowType returns for this record's comments.
	 */
	public static final String ROW_TYPE = "P";

	/**
	 * Built from the LoadMaster context when the object is created, as Customer does.
	 */
	private final DataFormatter formatter = new DataFormatter(LoadMaster.getLoadmasterContext());

	private String id;
	private String companyId;
	private String name;
	private String legalName;
	private String addr1;
	private String addr2;
	private String city;
	private String state;
	private String zip;
	private String phoneNumber;
	private String status;
	private String statusDescr;
	private String latitude;
	private String longitude;
	private String searchCityName;
	private String searchState;
	private String searchZipCode;
	private String dotNumber;
	private String mcNumber;
	private String hazmatCertNumber;
	/**
	 * These three dates are set only from text through the formatter, so they hold whatever
	 * dateConvert returned for that text.
	 */
	private Date hazmatExpireDate;
	private Date liabExpireDate;
	private Date cargoInsRenewDate;
	private Currency liabilityAmount;
	private Currency cargoInsAmount;
	private String safetyRating;
	private String safetyRatingDescr;
	private String brokerAuthStatus;
	private String brokerAuthStatusDescr;
	private String commonAuthStatus;
	private String commonAuthStatusDescr;
	private String contractAuthStatus;
	private String contractAuthStatusDescr;
	/**
	 * Both lists start empty in the constructor, so addComment can append without a null check
	 * unless setComments(null) was called.
	 */
	private List<Contact> contacts;
	private List<Comment> comments;

	public Carrier() {
		contacts = new ArrayList<Contact>();
		comments = new ArrayList<Comment>();
	}

	/**
	 * Row text of the search list, e.g. "ABCTRK - ABC Trucking".
	 */
	@Override
	public String toString() {
		return id + " - " + name;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLegalName() {
		return legalName;
	}

	public void setLegalName(String legalName) {
		this.legalName = legalName;
	}

	@Override
	public String getAddr1() {
		return addr1;
	}

	/**
	 * The setter names differ from the getters here and for the zip (setAddress1 and setAddress2
	 * against getAddr1 and getAddr2, setZipCode against getZip), so code that fills the record
	 * must use these names.
	 */
	public void setAddress1(String addr1) {
		this.addr1 = addr1;
	}

	@Override
	public String getAddr2() {
		return addr2;
	}

	public void setAddress2(String addr2) {
		this.addr2 = addr2;
	}

	@Override
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	@Override
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	@Override
	public String getZip() {
		return zip;
	}

	public void setZipCode(String zip) {
		this.zip = zip;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatusDescr(String statusDescr) {
		this.statusDescr = statusDescr;
	}

	@Override
	public String getLatitude() {
		return latitude;
	}

	@Override
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	@Override
	public String getLongitude() {
		return longitude;
	}

	@Override
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getSearchCityName() {
		return searchCityName;
	}

	public void setSearchCityName(String searchCityName) {
		this.searchCityName = searchCityName;
	}

	public String getSearchState() {
		return searchState;
	}

	public void setSearchState(String searchState) {
		this.searchState = searchState;
	}

	public String getSearchZipCode() {
		return searchZipCode;
	}

	public void setSearchZipCode(String searchZipCode) {
		this.searchZipCode = searchZipCode;
	}

	public String getDotNumber() {
		return dotNumber;
	}

	public void setDotNumber(String dotNumber) {
		this.dotNumber = dotNumber;
	}

	public String getMcNumber() {
		return mcNumber;
	}

	public void setMcNumber(String mcNumber) {
		this.mcNumber = mcNumber;
	}

	public String getHazmatCertNumber() {
		return hazmatCertNumber;
	}

	public void setHazmatCertNumber(String hazmatCertNumber) {
		this.hazmatCertNumber = hazmatCertNumber;
	}

	public Date getHazmatExpireDate() {
		return hazmatExpireDate;
	}

	public void setHazmatExpireDate(String date) {
		// The string is converted when the value is set, not when it is read, so later changes to
		// the formatter's settings do not affect a date already stored.
		hazmatExpireDate = formatter.dateConvert(date);
	}

	public Date getLiabExpireDate() {
		return liabExpireDate;
	}

	public void setLiabExpireDate(String date) {
		liabExpireDate = formatter.dateConvert(date);
	}

	public Date getCargoInsRenewDate() {
		return cargoInsRenewDate;
	}

	public void setCargoInsRenewDate(String date) {
		cargoInsRenewDate = formatter.dateConvert(date);
	}

	public Currency getLiabilityAmount() {
		return liabilityAmount;
	}

	public void setLiabilityAmount(Currency liabilityAmount) {
		this.liabilityAmount = liabilityAmount;
	}

	public Currency getCargoInsAmount() {
		return cargoInsAmount;
	}

	public void setCargoInsAmount(Currency cargoInsAmount) {
		this.cargoInsAmount = cargoInsAmount;
	}

	public String getSafetyRating() {
		return safetyRating;
	}

	public void setSafetyRating(String safetyRating) {
		this.safetyRating = safetyRating;
	}

	public void setSafetyRatingDescr(String safetyRatingDescr) {
		this.safetyRatingDescr = safetyRatingDescr;
	}

	public String getBrokerAuthStatus() {
		return brokerAuthStatus;
	}

	public void setBrokerAuthStatus(String brokerAuthStatus) {
		this.brokerAuthStatus = brokerAuthStatus;
	}

	public void setBrokerAuthStatusDescr(String brokerAuthStatusDescr) {
		this.brokerAuthStatusDescr = brokerAuthStatusDescr;
	}

	public String getCommonAuthStatus() {
		return commonAuthStatus;
	}

	public void setCommonAuthStatus(String commonAuthStatus) {
		this.commonAuthStatus = commonAuthStatus;
	}

	public void setCommonAuthStatusDescr(String commonAuthStatusDescr) {
		this.commonAuthStatusDescr = commonAuthStatusDescr;
	}

	public String getContractAuthStatus() {
		return contractAuthStatus;
	}

	public void setContractAuthStatus(String contractAuthStatus) {
		this.contractAuthStatus = contractAuthStatus;
	}

	public void setContractAuthStatusDescr(String contractAuthStatusDescr) {
		this.contractAuthStatusDescr = contractAuthStatusDescr;
	}

	@Override
	public List<Contact> getContacts() {
		return contacts;
	}

	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
	}

	@Override
	public String getCommentRowType() {
		return ROW_TYPE;
	}

	@Override
	public List<Comment> getComments() {
		return comments;
	}

	@Override
	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}

	@Override
	public void addComment(Comment comment) {
		// Appends to the current list in place; a list passed to setComments receives the new
		// comment too.
		comments.add(comment);
	}

	/**
	 * "City, ST ZIP", as Customer and Driver write it.
	 */
	public String getCSZ() {
		StringBuilder builder = new StringBuilder();
		if (city != null) {
			// As in Salesperson: with no city only the zip is written, and with neither city nor
			// zip the result is "".
			builder.append(city + ", " + state + " ");
		}
		if (zip != null) {
			builder.append(zip);
		}
		return builder.toString();
	}

	/**
	 * Spinner position of a payee status code in the layout's carrier_payee_status array: "A" 1,
	 * "I" 2; anything else 0 (the blank entry).
	 */
	public static int getPayeeStatusIndex(String status) {
		// The match is case-sensitive, so "a" gives 0, and a null status also gives 0 because
		// "A".equals(null) is false.
		int index = 0;
		if ("A".equals(status)) {
			index = 1;
		} else if ("I".equals(status)) {
			index = 2;
		}
		return index;
	}

	/**
	 * Spinner position of a safety rating code in carrier_safety_rating: "S" 1, "C" 2, "U" 3,
	 * "N" 4; anything else 0.
	 */
	public static int getSafetyRatingIndex(String rating) {
		int index = 0;
		if ("S".equals(rating)) {
			index = 1;
		} else if ("C".equals(rating)) {
			index = 2;
		} else if ("U".equals(rating)) {
			index = 3;
		} else if ("N".equals(rating)) {
			index = 4;
		}
		return index;
	}

	/**
	 * Spinner position of an authority status code in carrier_auth_status: "A" 1, "I" 2, "N" 3;
	 * anything else 0.
	 */
	public static int getAuthStatusIndex(String authStatus) {
		int index = 0;
		if ("A".equals(authStatus)) {
			index = 1;
		} else if ("I".equals(authStatus)) {
			index = 2;
		} else if ("N".equals(authStatus)) {
			index = 3;
		}
		return index;
	}

	/**
	 * Shallow copy: contacts, comments, dates and amounts stay shared with the original.
	 */
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("Loadmaster", "Unable to clone carrier record.");
		}
		return o;
	}

	/**
	 * Builds one self-closing carrierSearch element with an attribute per map key (the view tags
	 * of the search form). "csz" becomes city, state and zip attributes; the spinner keys send
	 * the first letter of the chosen label, as the update does.
	 */
	public static String buildSearchXml(HashMap<String, String> map) {
		StringBuilder sb = new StringBuilder("<carrierSearch ");

		// HashMap iteration order is unspecified, so the attributes may come out in any order.
		for (String key : map.keySet()) {
			if (key.equals("csz")) {
				// The text returned for "csz" is appended as is; no key, quotes or separator are
				// added here.
				sb.append(AddressStringParser.getXmlSearchString(map.get(key)));
			} else if (key.equals("status") || key.equals("safetyRating") || key.equals("brokerAuthStatus")
					|| key.equals("commonAuthStatus") || key.equals("contractAuthStatus")) {
				// Only the first character is sent, unescaped. For example, {"status": "Active"}
				// gives status="A". Each of these values must be non-empty, because charAt(0) is
				// read.
				sb.append(key).append("=\"").append(map.get(key).charAt(0)).append("\" ");
			} else {
				// Every other value is passed through XMLHelper.protectSpecialCharacters before it
				// goes between the quotes, e.g. key "mcNumber" with "123" gives mcNumber="123" .
				sb.append(key).append("=\"").append(XMLHelper.protectSpecialCharacters(map.get(key))).append("\" ");
			}
		}
		// Closes the element in every case, so an empty map gives "<carrierSearch />".
		sb.append("/>");
		return sb.toString();
	}
}
