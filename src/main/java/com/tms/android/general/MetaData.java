/*
 * Holds the startup metadata as one serializable object: the company id, the version and revision
 * numbers of two components, two permission values, the multi-currency flag, the current user and
 * the list of companies. Setters fill it field by field and getters read it back. The only derived
 * value is getCurrentCompany, which searches the company list for the stored companyId, so its
 * result reflects whichever list and id were set last.
 */
package com.tms.android.general;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the service tells about itself, the current user and the companies at start.
 */
public class MetaData implements Serializable {

	/**
	 * Fixed stream id; Java serialization refuses a stream written with a different value, so
	 * changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -1722096310853385532L;

	private String companyId;
	private int lmeVersion;
	private int lmeRevision;
	private int serviceVersion;
	private int serviceRevision;
	private long perms;
	private long imagingPerms;
	private boolean multiCurrencyEnabled;
	/**
	 * Not sent in the metadata: both stay null, so the phone format preferences keep their
	 * defaults.
	 */
	private String phoneFormat;
	private String phoneFormatDescr;
	private User currentUser;
	/**
	 * Starts empty rather than null, so getCurrentCompany returns null before any setCompanies
	 * call; passing null to setCompanies makes that lookup throw NullPointerException.
	 */
	private List<Company> companies = new ArrayList<Company>();

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public int getLmeVersion() {
		return lmeVersion;
	}

	public void setLmeVersion(int lmeVersion) {
		this.lmeVersion = lmeVersion;
	}

	public int getLmeRevision() {
		return lmeRevision;
	}

	public void setLmeRevision(int lmeRevision) {
		this.lmeRevision = lmeRevision;
	}

	public int getServiceVersion() {
		return serviceVersion;
	}

	public void setServiceVersion(int serviceVersion) {
		this.serviceVersion = serviceVersion;
	}

	public int getServiceRevision() {
		return serviceRevision;
	}

	public void setServiceRevision(int serviceRevision) {
		this.serviceRevision = serviceRevision;
	}

	public long getPerms() {
		return perms;
	}

	public void setPerms(long perms) {
		this.perms = perms;
	}

	public long getImagingPerms() {
		return imagingPerms;
	}

	public void setImagingPerms(long imagingPerms) {
		this.imagingPerms = imagingPerms;
	}

	public boolean getMultiCurrencyEnabled() {
		return multiCurrencyEnabled;
	}

	public void setMultiCurrencyEnabled(boolean multiCurrencyEnabled) {
		this.multiCurrencyEnabled = multiCurrencyEnabled;
	}

	public String getPhoneFormat() {
		return phoneFormat;
	}

	public String getPhoneFormatDescr() {
		return phoneFormatDescr;
	}

	public User getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}

	public List<Company> getCompanies() {
		// Returns the held list itself, so a caller's additions or removals change what
		// getCurrentCompany searches.
		return companies;
	}

	public void setCompanies(List<Company> companies) {
		this.companies = companies;
	}

	/**
	 * The company whose id is the metadata's companyId, or null when none matches.
	 */
	public Company getCurrentCompany() {
		// Linear search in list order: the first company with a matching id wins, companies
		// without an id are skipped, and a null companyId matches none because equals(null) is
		// false.
		for (Company company : companies) {
			if (company.getId() != null && company.getId().equals(companyId)) {
				return company;
			}
		}
		return null;
	}
}
