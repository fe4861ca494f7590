/*
 * Record that carries comments; its id and row type address new comments on the server, and its
 * list feeds the comment screens.
 */
package com.tms.android.general;

import java.util.List;

public interface Commentable {
	public String getId();
	public String getCommentRowType();
	public List<Comment> getComments();
	public void setComments(List<Comment> comments);
	public void addComment(Comment comment);
}
