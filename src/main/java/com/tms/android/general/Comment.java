package com.tms.android.general;

import android.content.Context;
import android.util.Log;

import com.tms.android.LoadMaster;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.CommentParser;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The Class Comment.
 */
public class Comment implements Cloneable, Serializable {

	/** The formatter. */
	private DataFormatter formatter = new DataFormatter(LoadMaster.getLoadmasterContext());
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -7417411407905329555L;
	/**
	 * enteredDate is held as a Date but set from a String; see setEnteredDate.
	 */
	private String id;
	private String companyId;
	private String comments;
	private String commentTypeId;
	private String commentTypeDescr;
	private String enteredUserId;
	private String parentRowId;
	private String parentRowType;
	private String attachFileName;
	private Date enteredDate;
	
	/**
	 * Gets the company id.
	 *
	 * @return the company id
	 */
	public String getCompanyId() {
		return companyId;
	}
	
	/**
	 * Sets the company id.
	 *
	 * @param companyId the new company id
	 */
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	
	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Sets the id.
	 *
	 * @param id the new id
	 */
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Gets the attach file name.
	 *
	 * @return the attach file name
	 */
	public String getAttachFileName() {
		return attachFileName;
	}
	
	/**
	 * Sets the attach file name.
	 *
	 * @param attachFileName the new attach file name
	 */
	public void setAttachFileName(String attachFileName) {
		this.attachFileName = attachFileName;
	}
	
	/**
	 * Gets the comment type id.
	 *
	 * @return the comment type id
	 */
	public String getCommentTypeId() {
		return commentTypeId;
	}
	
	/**
	 * Sets the comment type id.
	 *
	 * @param commentTypeId the new comment type id
	 */
	public void setCommentTypeId(String commentTypeId) {
		this.commentTypeId = commentTypeId;
	}
	
	/**
	 * Gets the comment type descr.
	 *
	 * @return the comment type descr
	 */
	public String getCommentTypeDescr() {
		return commentTypeDescr;
	}
	
	/**
	 * Sets the comment type descr.
	 *
	 * @param commentTypeDescr the new comment type descr
	 */
	public void setCommentTypeDescr(String commentTypeDescr) {
		this.commentTypeDescr = commentTypeDescr;
	}
	
	/**
	 * Gets the comments.
	 *
	 * @return the comments
	 */
	public String getComments() {
		return comments;
	}
	
	/**
	 * Sets the comments.
	 *
	 * @param comments the new comments
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}
	
	/**
	 * Gets the entered user id.
	 *
	 * @return the entered user id
	 */
	public String getEnteredUserId() {
		return enteredUserId;
	}
	
	/**
	 * Sets the entered user id.
	 *
	 * @param enteredUserId the new entered user id
	 */
	public void setEnteredUserId(String enteredUserId) {
		this.enteredUserId = enteredUserId;
	}
	
	/**
	 * Gets the entered date as string.
	 *
	 * @return the entered date as string
	 */
	public String getEnteredDateAsString() {		
		return formatter.dateOutConvert(enteredDate, false);
	}
	
	/**
	 * Gets the entered date.
	 *
	 * @return the entered date
	 */
	public Date getEnteredDate() {		
		return enteredDate;
	}
	
	/**
	 * Sets the entered date.
	 *
	 * @param enteredDate the new entered date
	 */
	public void setEnteredDate(String enteredDate) {
		// Parsing happens here, once; getEnteredDateAsString reformats the stored Date on each
		// call through this object's formatter.
		this.enteredDate = formatter.dateConvert(enteredDate);
	}
	
	/**
	 * Gets the parent row id.
	 *
	 * @return the parent row id
	 */
	public String getParentRowId() {
		return parentRowId;
	}
	
	/**
	 * Sets the parent row id.
	 *
	 * @param parentRowId the new parent row id
	 */
	public void setParentRowId(String parentRowId) {
		this.parentRowId = parentRowId;
	}
	
	/**
	 * Gets the parent row type.
	 *
	 * @return the parent row type
	 */
	public String getParentRowType() {
		return parentRowType;
	}
	
	/**
	 * Sets the parent row type.
	 *
	 * @param parentRowType the new parent row type
	 */
	public void setParentRowType(String parentRowType) {
		this.parentRowType = parentRowType;
	}

	@Override
	public String toString() {
		// String concatenation writes a null type id or null comment text as the word null, e.g.
		// "null: null" for an empty record.
		return commentTypeId + ": " + comments;
	}
	
	@Override
	public Object clone() {
		Object newComment = null;
		
		try {
			// The copy is shallow: the clone and the original share the same enteredDate and
			// formatter objects, so changing the Date affects both.
			newComment = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("Loadmaster","Unable to clone comment record.");
		}
		
		return newComment;		
	}
	
	/**
	 * Gets the comments for record.
	 *
	 * @param context the context
	 * @param type the type
	 * @param id the id
	 * @return the comments for record
	 */
	public static List<Comment> getCommentsForRecord(Context context, String type, String id){
		List<Comment> comList = null;
		// The query key joins type and id with a slash, e.g. type DRIVER ("D") and id "123" give
		// "D/123".
		WebServiceQuery ws = new WebServiceQuery(context, type + "/" + id, WebServiceQuery.COMMENT_LIST);
		TmsResponse tr = ws.callWebService();
		// Returns null rather than an empty list when the response body is empty, so callers must
		// check before using the result.
		if (! Util.isEmptyString(tr.getBody())) {
			CommentParser parser = new CommentParser();
			comList = parser.parseDataSet(tr.getBody());
		}

		return comList;
	}
	
	/**
	 * Gets the comment type id and description.
	 *
	 * @return the comment type id and description
	 */
	public String getCommentTypeIdAndDescription(){
		// Example: id "A" and description "Note" give "A: Note"; a description alone gives ":
		// Note"; neither gives "".
		StringBuilder sb = new StringBuilder();
    	
		if (getCommentTypeId() != null) {
			sb.append(getCommentTypeId());
        }
        
        if (getCommentTypeDescr() != null) {
        	sb.append(": ").append(getCommentTypeDescr());
        }
		
		return sb.toString();
	}

	/**
	 * Record type codes; CARRIER is "P" and TRAILER is "E", not their initials.
	 */
	public static final String CUSTOMER = "C";
	public static final String CARRIER = "P";
	public static final String TRACTOR = "T";
	public static final String TRAILER = "E";
	public static final String DRIVER = "D";
	public static final String LOCATION = "L";
	public static final String USER = "U";
}
