/*
 * Shows the comments of the record from the host activity's "data" extra in a list and opens
 * CommentViewActivity for a tapped comment. The list view, adapter and comment list live in static
 * fields, so other code can reach the most recently created page, and isShownIn tells whether that
 * page belongs to a given screen and is still attached to a window.
 */
package com.tms.android.general;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tms.android.R;

import java.util.List;

/**
 * Lists the comments of the record passed in the "data" extra.
 */
public class CommentListFragment extends Fragment {
	
	/**
	 * Static, so each new page replaces these for all callers; they keep their last values when
	 * the extra is absent.
	 */
	public static CommentAdapter commentsAdapter;
	public static ListView listViewComments;
	Commentable data;
	public static List<Comment> comments;

	/**
	 * True when the shared list is the comments page shown by the given screen, not one of another
	 * screen or one the pager has already destroyed.
	 */
	public static boolean isShownIn(Activity screen) {
		return listViewComments != null && listViewComments.getContext() == screen
				&& listViewComments.getWindowToken() != null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_comment_list, container, false);
		Intent i = getActivity().getIntent();
		data = (Commentable)i.getSerializableExtra("data");
		// Without the extra the inflated layout is returned with no adapter or click handling.
		if (i.hasExtra("data")) {
			listViewComments = (ListView) rootView.findViewById(R.id.comment_list);
			try {	
				comments = data.getComments();
				commentsAdapter = new CommentAdapter(getActivity(),
						comments);
				listViewComments.setAdapter(commentsAdapter);
			} catch (Exception e) {
				Log.e("Loadmaster","Unable to set comments adapter");
				e.printStackTrace();
			}
			listViewComments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
				 	Comment c = (Comment)parent.getItemAtPosition(position);
				 	Intent commentActivity = new Intent();
	                commentActivity.setClass(getActivity().getApplicationContext(), CommentViewActivity.class);
	                // The tapped Comment travels whole in the "comment" extra that
	                // CommentViewActivity reads.
	                commentActivity.putExtra("comment", c);
	                startActivity(commentActivity);
				}
			});
		}	
		return rootView;
	}
}
