/*
 * Reads a collection of lockInfo elements into LockInfo objects, taking lock date, type, user and
 * id from attributes and gathering the text of each nested lockList element into a per-lock string
 * list.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.sysadmin.LockInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class LockInfoParser {
	RootElement root;
	Element lockNode;
	Element listNode;
	
	public LockInfoParser() { 
		root = new RootElement ("collection");
		lockNode = root.getChild("lockInfo");
		listNode = lockNode.getChild("lockList");
	}
	
	public List<LockInfo> parseDataSet(final String xml) {
		final List<LockInfo> locks = new ArrayList<LockInfo>();
		
		final LockInfo lock = new LockInfo();
		
		
		lockNode.setStartElementListener( new StartElementListener() {
			@Override
			public void start (Attributes attributes) {
				// A new list per lockInfo tag keeps the lockList texts of one lock from piling
				// onto the next.
				lock.setLockList(new ArrayList<String>());
				lock.setLockDate(attributes.getValue("lockDate"));
				lock.setLockType(attributes.getValue("lockType"));
				lock.setUserId(attributes.getValue("userId"));
				lock.setLockId(attributes.getValue("lockId"));
			}
		});

		lockNode.setEndElementListener(new EndElementListener(){
			@Override
			public void end() {
				// The clone is stored because the same LockInfo receives the values of every
				// lockInfo element; each lockInfo start gives it a fresh lock list.
				locks.add((LockInfo) lock.clone());
			}
		});

		listNode.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
	    		// Each lockList element adds its full text body, so a lock with three lockList
	    		// children ends with three strings.
	    		lock.getLockList().add(body);
			}
		});

		try { 
			// Parse errors are printed and the locks read so far are returned.
			Xml.parse(xml, root.getContentHandler()); 
		} catch (Exception ex) { 
			ex.printStackTrace(); 
		}

		return locks;

	
	}
}
