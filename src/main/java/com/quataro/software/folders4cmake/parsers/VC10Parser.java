package com.quataro.software.folders4cmake.parsers;

import java.util.Arrays;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parses a Visual Studio 2010 or later filters file (.vcxproj.filters): its ItemGroups declare
 * <Filter Include="a\b"> and hold files as items with an Include attribute and a <Filter> child.
 */
public class VC10Parser extends ProjectParser {

	@Override
	protected boolean parseDocument (Document document) throws XPathExpressionException 
	{
		if (mXPath.evaluate ("/Project", document, XPathConstants.NODE) == null) 
		{
			return false;
		}

		// declared filters, so that those without files of their own are kept too
		NodeList filters = (NodeList) mXPath.evaluate ("/Project/ItemGroup/Filter/@Include", document, XPathConstants.NODESET);
		for (int i = 0; i < filters.getLength(); ++i) 
		{
			getFilter (getFilterName (filters.item (i).getNodeValue()));
		}

		NodeList items = (NodeList) mXPath.evaluate ("/Project/ItemGroup/*[@Include and name() != 'Filter']", document, XPathConstants.NODESET);
		for (int i = 0; i < items.getLength(); ++i) 
		{
			Element item = (Element) items.item (i);
			// an item with no <Filter> child gives the empty name of the top-level filter
			String filter_name = getFilterName (mXPath.evaluate ("Filter", item));
			getFilter (filter_name).addFiles (Arrays.asList (item.getAttribute ("Include")));
		}
		return true;
	}

	// "a\b" becomes "a\\b", the levels joined by two backslashes as VC9Parser joins them
	private static String getFilterName (String include) 
	{
		return include.replaceAll ("\\\\", "\\\\\\\\");
	}
}
