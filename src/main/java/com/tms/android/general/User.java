/*
 * Carries one user's identity and contact fields, an activity flag and a time format kept as raw
 * text, and the comments attached to the user through the Commentable interface. Comments live in
 * a mutable list that addComment appends to and setComments replaces. A static helper turns search
 * criteria into the userSearch request element, escaping the values through XMLHelper. clone gives
 * a field-by-field copy.
 */
package com.tms.android.general;

import android.util.Log;

import com.tms.android.lib.XMLHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One user record of the service.
 */
public class User implements Cloneable, Serializable, Commentable {

	private static final long serialVersionUID = -2853412397470338123L;

	private String id;
	private String name;
	private String companyId;
	private String phone;
	private String extension;
	private String fax;
	private String emailAddress;
	/**
	 * Kept as the raw string sent by the service.
	 */
	private String active;
	private String timeFormat;
	/**
	 * Starts as an empty list so addComment works on a fresh user; after setComments(null),
	 * addComment throws NullPointerException.
	 */
	private List<Comment> comments = new ArrayList<Comment>();

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	/**
	 * Every user returns the row type "U" to Commentable callers.
	 */
	@Override
	public String getCommentRowType() {
		return Comment.USER;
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
		comments.add(comment);
	}

	/**
	 * Builds one self-closing userSearch element with one attribute per map entry, e.g.
	 * {name=Ann} gives <userSearch name="Ann" />.
	 */
	public static String buildSearchXml(HashMap<String, String> data) {
		StringBuilder sb = new StringBuilder("<userSearch ");
		// Attributes follow HashMap iteration order, not insertion order. Keys are written as
		// given, so they must already be valid attribute names, while values are escaped. An empty
		// map gives "<userSearch />".
		for (String key : data.keySet()) {
			sb.append(key).append("=\"").append(XMLHelper.protectSpecialCharacters(data.get(key))).append("\" ");
		}
		sb.append("/>");
		return sb.toString();
	}

	@Override
	public String toString() {
		// Null fields print as "null", e.g. id 7 with no name gives "7 : null".
		return id + " : " + name;
	}

	/**
	 * Shallow copy: the comments list is shared with the original.
	 */
	@Override
	public Object clone() {
		Object obj = null;
		try {
			// User implements Cloneable, so Object.clone succeeds here; the catch only logs and
			// would leave the result null.
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("Loadmaster", "Unable to clone user record.");
		}
		return obj;
	}
}
