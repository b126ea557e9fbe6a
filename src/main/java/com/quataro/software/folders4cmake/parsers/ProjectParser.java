package com.quataro.software.folders4cmake.parsers;

import com.quataro.software.folders4cmake.ProjectFilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reads the filters of a Visual Studio project file. A filter's name joins its levels with two
 * backslashes, and files outside every filter go to a filter with an empty name and path.
 */
public abstract class ProjectParser {

	protected XPath mXPath = XPathFactory.newInstance().newXPath();
	private Map<String, ProjectFilter> mFilters = new LinkedHashMap<String, ProjectFilter> ();
	private int mMaxPathLength = 0;

	/**
	 * Returns null when the file is no project of this parser's kind.
	 */
	public List<ProjectFilter> parseProjectFile (String project_file) 
			throws ParserConfigurationException, SAXException, IOException, XPathExpressionException 
	{
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse (new File (project_file));
		if (!parseDocument (document)) 
		{
			return null;
		}
		return new ArrayList<ProjectFilter> (mFilters.values());
	}

	/**
	 * Returns false when the document is no project of this parser's kind.
	 */
	protected abstract boolean parseDocument (Document document) throws XPathExpressionException;

	/**
	 * The length of the longest filter name.
	 */
	public int getMaxPathLength () 
	{
		return mMaxPathLength;
	}

	/**
	 * Returns the filter of that name, made on first use. Its path is "_" and the name with each
	 * character that is no ASCII letter or digit turned into "_"; the empty name keeps an empty path.
	 */
	protected ProjectFilter getFilter (String name) 
	{
		ProjectFilter filter = mFilters.get (name);
		if (filter == null) 
		{
			String path = name.length() == 0 ? "" : "_" + name.replaceAll ("[^A-Za-z0-9]", "_");
			filter = new ProjectFilter (name, path);
			mFilters.put (name, filter);
			mMaxPathLength = Math.max (mMaxPathLength, name.length());
		}
		return filter;
	}
}
