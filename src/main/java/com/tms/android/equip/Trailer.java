/*
 * Carries one trailer's attributes. Most are strings passed through unchanged. Four dates are
 * parsed from text by a DataFormatter that each instance builds, so LoadMaster's context must be
 * ready before any Trailer is constructed. The empty flag is parsed from text, and a comment list
 * that callers can change is exposed through Commentable. A separate static helper turns a map of
 * search fields into one self-closing trailerSearch XML element, independent of any instance.
 */
package com.tms.android.equip;

import android.util.Log;

import com.tms.android.LoadMaster;
import com.tms.android.general.Comment;
import com.tms.android.general.Commentable;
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

/**
 * A trailer record. Dates come in as strings and are stored as Date through formatter. Comments
 * are kept in a list for the Commentable interface.
 */
public class Trailer implements Serializable, Cloneable, Commentable {
	/**
	 * Returned by getCommentRowType to tag the comments that belong to this kind of record.
	 */
	public static final String ROW_TYPE = "E";
	/**
	 * A serialized Trailer can only be read back while this value stays the same.
	 */
	private static final long serialVersionUID = 3906547216631930148L;
	private String companyId;
	/**
	 * False until setEmpty is given text that Boolean.parseBoolean accepts.
	 */
	private boolean isEmpty;
	private String height;
	private String id;
	private Date inserviceDate;
	private Date inspectionDate;
	private String length;
	private String licenseNo;
	private String licenseState;
	private String make;
	private String maxTemp;
	private String minTemp;
	private String modelYear;
	private Date outserviceDate;
	private String owner;
	private String remarks;
	private String serialNumber;
	private String statuscode;
	private Date tagExpireDate;
	private String trailerGroup;
	private String trailerType;
	private String typeOf;
	private String volume;
	private String weight;
	private String weightUm;
	private String width;
	private String currentMovementId;
	private String trailerTypeDescr;
	/**
	 * Built from the LoadMaster context when each Trailer is created. Every date setter depends on
	 * it.
	 */
	private DataFormatter formatter = new DataFormatter(LoadMaster.getLoadmasterContext());
	/**
	 * Starts empty rather than null, so addComment works on a new record without any set-up.
	 */
	private List<Comment> comments = new ArrayList<Comment>();

	public Trailer() {
		
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public boolean isEmpty() {
		return isEmpty;
	}

	/**
	 * Only "true" in any case sets the flag.
	 */
	public void setEmpty(String isEmpty) {
		// Boolean.parseBoolean gives false for null, "Y" or "Yes", so "TRUE" sets the flag but "Y"
		// clears it.
		this.isEmpty = Boolean.parseBoolean(isEmpty);
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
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
		// Stores whatever formatter.dateConvert returns for the text. The getter hands out this
		// same Date object, so a caller that changes it changes the record.
		this.inserviceDate = formatter.dateConvert(inserviceDate);
	}

	public Date getInspectionDate() {
		return inspectionDate;
	}

	public void setInspectionDate(String inspectionDate) {
		this.inspectionDate = formatter.dateConvert(inspectionDate);
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getLicenseNo() {
		return licenseNo;
	}

	public void setLicenseNo(String licenseNo) {
		this.licenseNo = licenseNo;
	}

	public String getLicenseState() {
		return licenseState;
	}

	public void setLicenseState(String licenseState) {
		this.licenseState = licenseState;
	}

	public String getMake() {
		return make;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public String getMaxTemp() {
		return maxTemp;
	}

	public void setMaxTemp(String maxTemp) {
		this.maxTemp = maxTemp;
	}

	public String getMinTemp() {
		return minTemp;
	}

	public void setMinTemp(String minTemp) {
		this.minTemp = minTemp;
	}

	public String getModelYear() {
		return modelYear;
	}

	public void setModelYear(String modelYear) {
		this.modelYear = modelYear;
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

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setStatuscode(String statuscode) {
		this.statuscode = statuscode;
	}

	public Date getTagExpireDate() {
		return tagExpireDate;
	}

	public void setTagExpireDate(String tagExpireDate) {
		this.tagExpireDate = formatter.dateConvert(tagExpireDate);
	}

	public String getTrailerGroup() {
		return trailerGroup;
	}

	public void setTrailerGroup(String trailerGroup) {
		this.trailerGroup = trailerGroup;
	}

	public String getTrailerType() {
		return trailerType;
	}

	public void setTrailerType(String trailerType) {
		this.trailerType = trailerType;
	}

	public String getTypeOf() {
		return typeOf;
	}

	public void setTypeOf(String typeOf) {
		this.typeOf = typeOf;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setWeightUm(String weightUm) {
		this.weightUm = weightUm;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getCurrentMovementId() {
		return currentMovementId;
	}

	public void setCurrentMovementId(String currentMovementId) {
		this.currentMovementId = currentMovementId;
	}

	public String getTrailerTypeDescr() {
		return trailerTypeDescr;
	}

	public void setTrailerTypeDescr(String trailerTypeDescr) {
		this.trailerTypeDescr = trailerTypeDescr;
	}

	@Override
	public String getCommentRowType() {
		// Marks comments attached to this record as equipment (trailer) comments.
		return ROW_TYPE;
	}

	@Override
	public List<Comment> getComments() {
		return comments;
	}

	@Override
	public void setComments(List<Comment> comments) {
		// Keeps the caller's list object itself, so later changes through either reference show in
		// both. Passing null makes the next addComment fail with a NullPointerException.
		this.comments = comments;
	}

	@Override
	public void addComment(Comment comment) {
		// Appends to the list currently held. A clone shares this list, so a comment added through
		// the clone also appears on the original.
		this.comments.add(comment);
	}

	/**
	 * Returns the id alone, which is null until setId is called.
	 */
	public String toString() {
		return id;
	}

	/**
	 * Object.clone is shallow, so the copy shares its Date objects and comments list with the
	 * original. Returns null if cloning fails.
	 */
	public Object clone() {
		Object clone = null;
		try {
			// The copy also shares the formatter reference with the original.
			clone = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("Loadmaster","Unable to clone trailer record.");
		}
		return clone;
	}

	/**
	 * Writes one attribute per key, in HashMap iteration order. An empty map gives
	 * "<trailerSearch />". isEmpty "Yes" and "No" are sent as Y and N. Values are escaped through
	 * XMLHelper.
	 */
	public static String buildSearchXml(HashMap<String,String> searchFields) {
		// Each attribute is followed by a space, so {id=T1, isEmpty=Yes} yields <trailerSearch
		// id="T1" isEmpty="Y" /> (attribute order follows the HashMap).
		StringBuilder xml = new StringBuilder("<trailerSearch ");
		
		Set<String> keys = searchFields.keySet();
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value = null;
			// The emptiness guard runs first, so the Yes/No comparisons only see values it let
			// through. An isEmpty value such as "Maybe" leaves value null and is sent as typed.
			if (!Util.isEmptyString(searchFields.get(key)) && key.equals("isEmpty")) {
				if (searchFields.get(key).equals("Yes"))
					value = "Y";
				else if (searchFields.get(key).equals("No"))
					value = "N";
			}
			// Only the value is escaped. Keys go out verbatim, so every map key must already be a
			// valid XML attribute name.
			xml.append(key).append("=\"").append(XMLHelper.protectSpecialCharacters((value==null)? searchFields.get(key) : value)).append("\" ");
		}
		// Closes the single element. The result has no child elements and no XML declaration.
		xml.append("/>");
		return xml.toString();
	}
}
