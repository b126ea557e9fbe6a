package com.quataro.software.folders4cmake.parsers;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses a Visual Studio 2008 project (.vcproj): <Filter Name="..."> elements nested to any depth
 * under <Files>, holding <File RelativePath="..."> elements.
 */
public class VC9Parser extends ProjectParser {

	@Override
	protected boolean parseDocument (Document document) throws XPathExpressionException 
	{
		Node files = (Node) mXPath.evaluate ("/VisualStudioProject/Files", document, XPathConstants.NODE);
		if (files == null) 
		{
			return false;
		}
		parseFilter (files, "");
		return true;
	}

	private void parseFilter (Node node, String name) throws XPathExpressionException 
	{
		NodeList paths = (NodeList) mXPath.evaluate ("File/@RelativePath", node, XPathConstants.NODESET);
		// the top-level filter is only made when files sit outside every filter
		if (name.length() > 0 || paths.getLength() > 0) 
		{
			List<String> files = new ArrayList<String> ();
			for (int i = 0; i < paths.getLength(); ++i) 
			{
				files.add (paths.item (i).getNodeValue());
			}
			getFilter (name).addFiles (files);
		}

		NodeList filters = (NodeList) mXPath.evaluate ("Filter", node, XPathConstants.NODESET);
		for (int i = 0; i < filters.getLength(); ++i) 
		{
			Element filter = (Element) filters.item (i);
			String filter_name = filter.getAttribute ("Name");
			parseFilter (filter, name.length() == 0 ? filter_name : name + "\\\\" + filter_name);
		}
	}
}
