/*
 * Holds one tractor record as mutable properties filled mostly from strings, and turns search
 * criteria into an XML element. Date setters pass the string to the per-instance DataFormatter and
 * store the parsed Date; boolean setters parse the string with Boolean.parseBoolean. It joins the
 * comment system through Commentable, tagging its comments with row type "T" and keeping them in a
 * list that starts empty. The static helpers translate user-facing choices (Yes/No, Driver/Owner,
 * one-based indexes) into single-letter codes.
 */
package com.tms.android.equip;

import android.util.Log;

import com.tms.android.LoadMaster;
import com.tms.android.general.Comment;
import com.tms.android.general.Commentable;
import com.tms.android.general.Currency;
import com.tms.android.general.User;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.XMLHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Tractor implements Serializable, Cloneable, Commentable {
	/**
	 * Row type returned by getCommentRowType, which marks comments as belonging to a tractor.
	 */
	public static final String ROW_TYPE = "T";
	private static final long serialVersionUID = 7708180994952766458L;
	private String companyId;
	private String currentHub;
	private String currentStopId;
	private String currenteqpgrpid;
	private User dispatcherUser;
	private String dispatcherLogin;
	private String dotNumber;
	private String driver1Id;
	private String driver2Id;
	private String fleetId;
	/**
	 * Kept as the raw string; gethInsuranceAmount formats it on each read.
	 */
	private String hInsuranceAmount;
	private Date hInsuranceDate;
	private String id;
	private Date inserviceDate;
	private Date inspectionDate;
	private String insuranceAccount;
	private Currency insuranceAmount;
	private Date insuranceDate;
	private String insuranceName;
	private boolean isLiabilityInsured;
	private boolean isLoadboard;
	private Date liabilityStartDate;
	private Date liabilityEndDate;
	private String make;
	private String model;
	private String modelYear;
	private String oilHub;
	private Date outserviceDate;
	private String owner;
	private String payOwner;
	private String serialNumber;
	private String serviceStatus;
	private String status;
	private String tag;
	private Date tagExpireDate;
	private String tagState;
	private String typeOf;
	private String typeOfDescr;
	private String weight;
	private String weightUm;
	private String currentMovementId;
	private String latitude;
	private String longitude;
	private String lastPosition;
	/**
	 * Each instance builds its own DataFormatter from the LoadMaster context, and every Date
	 * setter parses through it.
	 */
	private DataFormatter formatter = new DataFormatter(LoadMaster.getLoadmasterContext());
	/**
	 * Starts empty, so addComment works without calling setComments first.
	 */
	private List<Comment> comments = new ArrayList<Comment>();
	private String whoToPay;
	private String whoToPayDescr;

	
	
	public Tractor() {
		
	}

	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public String getCurrentHub() {
		return currentHub;
	}
	public void setCurrentHub(String currentHub) {
		this.currentHub = currentHub;
	}
	public String getCurrentStopId() {
		return currentStopId;
	}
	public void setCurrentStopId(String currentStopId) {
		this.currentStopId = currentStopId;
	}
	public String getCurrenteqpgrpid() {
		return currenteqpgrpid;
	}
	public void setCurrenteqpgrpid(String currenteqpgrpid) {
		this.currenteqpgrpid = currenteqpgrpid;
	}
	public User getDispatcherUser() {
		return dispatcherUser;
	}
	public void setDispatcherUser(User dispatcherUser) {
		this.dispatcherUser = dispatcherUser;
	}
	public String getDispatcherLogin() {
		return dispatcherLogin;
	}
	public void setDispatcherLogin(String dispatcherLogin) {
		this.dispatcherLogin = dispatcherLogin;
	}
	public String getDotNumber() {
		return dotNumber;
	}
	public void setDotNumber(String dotNumber) {
		this.dotNumber = dotNumber;
	}
	public String getDriver1Id() {
		return driver1Id;
	}
	public void setDriver1Id(String driver1Id) {
		this.driver1Id = driver1Id;
	}
	public String getDriver2Id() {
		return driver2Id;
	}
	public void setDriver2Id(String driver2Id) {
		this.driver2Id = driver2Id;
	}
	public String getFleetId() {
		return fleetId;
	}
	public void setFleetId(String fleetId) {
		this.fleetId = fleetId;
	}
	
	public String gethInsuranceAmount() {
		// Unlike most getters, this returns a currency-formatted string rather than the stored
		// value.
		return DataFormatter.currencyFormat(hInsuranceAmount);
	}
	
	public void sethInsuranceAmount(String hInsuranceAmount) {
		this.hInsuranceAmount = hInsuranceAmount;
	}
	
	public Date gethInsuranceDate() {
		return hInsuranceDate;
	}
	
	public void sethInsuranceDate(String hInsuranceDate) {
		// Takes a string and stores the Date produced by formatter.dateConvert; the getter returns
		// that Date, not the string.
		this.hInsuranceDate = formatter.dateConvert(hInsuranceDate);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getInserviceDate() {
		return inserviceDate;
	}

	public void setInserviceDate(String inserviceDate) {
		this.inserviceDate = formatter.dateConvert(inserviceDate);
	}

	public Date getInspectionDate() {
		return inspectionDate;
	}

	public void setInspectionDate(String inspectionDate) {
		this.inspectionDate = formatter.dateConvert(inspectionDate);
	}

	public String getInsuranceAccount() {
		return insuranceAccount;
	}

	public void setInsuranceAccount(String insuranceAccount) {
		this.insuranceAccount = insuranceAccount;
	}

	public Currency getInsuranceAmount() {
		return insuranceAmount;
	}

	public void setInsuranceAmount(Currency insuranceAmount) {
		this.insuranceAmount = insuranceAmount;
	}

	public Date getInsuranceDate() {
		return insuranceDate;
	}

	public void setInsuranceDate(String insuranceDate) {
		this.insuranceDate = formatter.dateConvert(insuranceDate);
	}

	public String getInsuranceName() {
		return insuranceName;
	}

	public void setInsuranceName(String insuranceName) {
		this.insuranceName = insuranceName;
	}

	public Date getLiabilityEndDate() {
		return liabilityEndDate;
	}

	public void setLiabilityEndDate(String liabilityEndDate) {
		this.liabilityEndDate = formatter.dateConvert(liabilityEndDate);
	}

	public boolean isLiabilityInsured() {
		return isLiabilityInsured;
	}

	public void setLiabilityInsured(String isLiabilityInsured) {
		// Boolean.parseBoolean yields true only for "true" in any letter case; "Y", "Yes" or null
		// all store false.
		this.isLiabilityInsured = Boolean.parseBoolean(isLiabilityInsured);
	}

	public Date getLiabilityStartDate() {
		return liabilityStartDate;
	}

	public void setLiabilityStartDate(String liabilityStartDate) {
		this.liabilityStartDate = formatter.dateConvert(liabilityStartDate);
	}

	public boolean isLoadboard() {
		return isLoadboard;
	}

	public void setLoadboard(String isLoadboard) {
		// Parsed the same way as setLiabilityInsured, so only a case-insensitive "true" gives
		// true.
		this.isLoadboard = Boolean.parseBoolean(isLoadboard);
	}

	public String getMake() {
		return make;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getModelYear() {
		return modelYear;
	}

	public void setModelYear(String modelYear) {
		this.modelYear = modelYear;
	}

	public String getOilHub() {
		return oilHub;
	}

	public void setOilHub(String oilHub) {
		this.oilHub = oilHub;
	}

	public Date getOutserviceDate() {
		return outserviceDate;
	}

	public void setOutserviceDate(String outserviceDate) {
		this.outserviceDate = formatter.dateConvert(outserviceDate);
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getPayOwner() {
		return payOwner;
	}

	public void setPayOwner(String payOwner) {
		this.payOwner = payOwner;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getServiceStatus() {
		return serviceStatus;
	}

	public void setServiceStatus(String serviceStatus) {
		this.serviceStatus = serviceStatus;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public Date getTagExpireDate() {
		return tagExpireDate;
	}

	public void setTagExpireDate(String tagExpireDate) {
		this.tagExpireDate = formatter.dateConvert(tagExpireDate);
	}

	public String getTagState() {
		return tagState;
	}

	public void setTagState(String tagState) {
		this.tagState = tagState;
	}

	public String getTypeOf() {
		return typeOf;
	}

	public void setTypeOf(String typeOf) {
		this.typeOf = typeOf;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getWeightUm() {
		return weightUm;
	}

	public void setWeightUm(String weightUm) {
		this.weightUm = weightUm;
	}

	public String getCurrentMovementId() {
		return currentMovementId;
	}

	public void setCurrentMovementId(String currentMovementId) {
		this.currentMovementId = currentMovementId;
	}

	public String getTypeOfDescr() {
		return typeOfDescr;
	}

	public void setTypeOfDescr(String typeOfDescr) {
		this.typeOfDescr = typeOfDescr;
	}
	
	public String getWhoToPay() {
		return whoToPay;
	}
	
	public void setWhoToPay(String whoToPay) {
		this.whoToPay = whoToPay;
	}

	public String getWhoToPayDescr() {
		return whoToPayDescr;
	}
	
	public void setWhoToPayDescr(String whoToPayDescr) {
		this.whoToPayDescr = whoToPayDescr;
	}
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	@Override
	public String getCommentRowType() {
		return ROW_TYPE;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLastPosition() {
		return lastPosition;
	}

	public void setLastPosition(String lastPosition) {
		this.lastPosition = lastPosition;
	}
	
	public String toString() {
		// Returns id as is, so a record without an id has a null string form.
		return id;
	}
	
	public Object clone() {
		Object clone = null;
		try {
            // Object.clone copies fields shallowly, so the copy shares the comments list, the
            // formatter and the Date objects with the original; a comment added to one shows up in
            // both.
            clone = super.clone();
        } catch (CloneNotSupportedException e) {
            Log.e("Loadmaster","Unable to clone tractor record.");
        }
		// Returns null if cloning throws.
		return clone;
	}

	@Override
	public List<Comment> getComments() {
		return comments;
	}

	@Override
	public void setComments(List<Comment> comments) {
		// Stores the given list itself, so later changes through either reference affect the
		// other.
		this.comments = comments;	
	}

	@Override
	public void addComment(Comment comment) {
		this.comments.add(comment);
	}
	
	public static String buildSearchXml(HashMap<String,String> searchFields) {
		// Builds one self-closing tractorSearch element with an attribute for each key; attribute
		// order follows HashMap iteration and is not fixed.
		StringBuilder xml = new StringBuilder("<tractorSearch ");
		
		Set<String> keys = searchFields.keySet();
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value = null;
			// Only non-empty values are translated; an empty entry keeps value null and falls back
			// to the raw map value below.
			if (!Util.isEmptyString(searchFields.get(key))){
				// "Yes" maps to Y and "No" to N; any other text leaves value null, so the raw text
				// is written unchanged.
				if (key.equals("isLiabilityInsured")) {
					if (searchFields.get(key).equals("Yes"))
						value = "Y";
					else if (searchFields.get(key).equals("No"))
						value = "N";			
				} else if (key.equals("serviceStatus")) {
					// Keeps only the first character, e.g. "Active" becomes "A"; the emptiness
					// check above guarantees there is a character to take.
					value = searchFields.get(key).substring(0,1);
				} else if (key.equals("payOwner")) {
					// "Driver" maps to D, "Owner" to O, and every other non-empty value to B.
					if (searchFields.get(key).equals("Driver"))
						value = "D";
					else if (searchFields.get(key).equals("Owner"))
						value = "O";
					else 
						value = "B";
				}					
			}
			// Uses the raw map value when no code was chosen and escapes it through XMLHelper;
			// e.g. {payOwner=Owner, serviceStatus=Active} yields <tractorSearch payOwner="O"
			// serviceStatus="A" /> with the attributes in either order.
			xml.append(key).append("=\"").append(XMLHelper.protectSpecialCharacters((value==null)? searchFields.get(key) : value)).append("\" ");
		}
		// The trailing space after the last attribute remains before the closing "/>".
		xml.append("/>");	
		return xml.toString();
	}
	
	public static String getWhoToPayValueFromIndex(int index) {
		String value = null;
		// Indexes are one-based: 1 is D, 2 is O and 3 is B, the same codes buildSearchXml writes
		// for payOwner; 0 and any other index return null.
		switch(index) {
			case 1: value = "D"; break;
			case 2: value = "O"; break;
			case 3: value = "B"; break;
		}
		return value;
	}
}
