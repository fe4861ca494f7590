/*
 * Feeds a list of Comment objects to a list view, one comment_listrow row per comment. It holds
 * the caller's list itself, so the count and rows follow that list. Each row shows an optional
 * type label, a one-line comment, the formatted entered date and the entering user id.
 */
package com.tms.android.general;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tms.android.R;

import java.util.List;

/**
 * The Class CommentAdapter.
 */
public class CommentAdapter extends BaseAdapter {
	
	/** The context. */
	Context context;
	
	/** The comments. */
	List<Comment> comments;
	
	/**
	 * Instantiates a new comment adapter.
	 *
	 * @param context the context
	 * @param comments the comments
	 */
	public CommentAdapter(Context context, List<Comment> comments){
		this.context = context;
		this.comments = comments;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		// Assumes the list passed to the constructor is not null.
		return comments.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		return comments.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		// The position serves as the item id, so ids are not stable when the list changes.
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		Comment comment = comments.get(position);
		
		View vi = convertView;
        // A recycled row is reused and a new row is inflated only when none is given. The row is
        // inflated with no parent.
        if(convertView == null){
            LayoutInflater vl = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            vi = vl.inflate(R.layout.comment_listrow, null);
        }
        
        TextView tvCommentType = (TextView)vi.findViewById(R.id.commentType);
        TextView tvComment = (TextView)vi.findViewById(R.id.comment);
        TextView tvEnteredDate = (TextView)vi.findViewById(R.id.enteredDate);
        TextView tvEnteredBy = (TextView)vi.findViewById(R.id.enteredBy);
        
        // Builds the label as "id: descr". For example, id "GEN" with descr "General" gives "GEN:
        // General", and descr "General" alone gives ": General".
        StringBuilder sb = new StringBuilder();
    	
		if (comment.getCommentTypeId() != null) {
			sb.append(comment.getCommentTypeId());
        }
        
        if (comment.getCommentTypeDescr() != null) {
        	sb.append(": ").append(comment.getCommentTypeDescr());
        }
        
        // toString never returns null here, so the type row is hidden only when both type id and
        // description are null.
        if((sb.toString() == null) || (sb.toString().equals("")))
        {
        	tvCommentType.setVisibility(View.GONE);
        }
        else
        {
        	// Visibility is set again because a recycled row may have been hidden for an earlier
        	// comment.
        	tvCommentType.setVisibility(View.VISIBLE);
        	tvCommentType.setText(sb.toString());
        	tvCommentType.setSingleLine();
        	tvCommentType.setEllipsize(TextUtils.TruncateAt.END);
        }

		// The comment text is kept to one line and cut with an ellipsis at the end.
		tvComment.setSingleLine();
		tvComment.setEllipsize(TextUtils.TruncateAt.END);
		
		tvComment.setText(comment.getComments());
		
        tvEnteredDate.setText(comment.getEnteredDateAsString());
        tvEnteredBy.setText(comment.getEnteredUserId());
        
        
		return vi;		
	}

}
