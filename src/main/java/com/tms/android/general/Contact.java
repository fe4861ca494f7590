/*
 * Holds one contact's name, title, phone, mobile, fax, e-mail, active flag and parent type as
 * strings. It renders them as the multi-line text of a list row. Only id, name, phone and e-mail
 * can be read back individually, and ContactListFragment uses phone and e-mail to offer call and
 * mail actions.
 */
package com.tms.android.general;

import android.util.Log;

import java.io.Serializable;

/**
 * One contact of a customer, carrier, location, driver or salesperson.
 */
public class Contact implements Cloneable, Serializable {

	private static final long serialVersionUID = 3870645425136447041L;

	private String id;
	private String companyId;
	private String name;
	private String title;
	private String phone;
	private String mobile;
	private String fax;
	private String email;
	/**
	 * Kept as the raw string sent by the service.
	 */
	private String isActive;
	/**
	 * Kept as given and only settable here. It has no effect on toString.
	 */
	private String parentType;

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

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}

	public void setParentType(String parentType) {
		this.parentType = parentType;
	}

	/**
	 * The row text of ContactListFragment: the name (and title), then one line for each phone,
	 * mobile, fax and email that is present.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (name != null) sb.append(name);
		// A title is wrapped in parentheses only when it is non-empty. With no name the row starts
		// with a space, e.g. " (Dispatcher)".
		if (title != null && title.length() > 0) sb.append(" (").append(title).append(")");
		// Each detail starts on its own line. Name "Ann", phone "555-0100" and no other details
		// give "Ann\nPhone: 555-0100".
		if (phone != null && phone.length() > 0) sb.append("\nPhone: ").append(phone);
		if (mobile != null && mobile.length() > 0) sb.append("\nMobile: ").append(mobile);
		if (fax != null && fax.length() > 0) sb.append("\nFax: ").append(fax);
		if (email != null && email.length() > 0) sb.append("\nEmail: ").append(email);
		return sb.toString();
	}

	@Override
	public Object clone() {
		Object obj = null;
		try {
			// All fields are Strings, so the shallow copy is independent of the original. On
			// failure this logs and returns null.
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("Loadmaster", "Unable to clone contact record.");
		}
		return obj;
	}
}
