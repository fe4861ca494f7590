package com.tms.android.parsers;

import java.util.List;

/**
 * This is the interface implemented by all classes that parse objects out of xml.
 */
public interface XmlParseable {
	/**
	 * Takes the specified xml and parses it into a matching list of TMS objects.
	 * @param xml The xml to parse.
	 * @return A list of parsed TMS objects.
	 */
	List<?> parseDataSet(String xml);
}
