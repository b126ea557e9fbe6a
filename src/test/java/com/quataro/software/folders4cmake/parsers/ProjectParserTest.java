/*
 * Feeds one three-level filter tree, in both project formats, to VC9Parser and VC10Parser and
 * checks they report the same filters in the same order, including the two outer filters without
 * files, and the same longest name length.
 */
package com.quataro.software.folders4cmake.parsers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quataro.software.folders4cmake.ProjectFilter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectParserTest {

	@TempDir
	Path mDir;

	// name, path and files of each filter
	static List<String> parse (ProjectParser parser, Path project) throws Exception 
	{
		List<String> filters = new ArrayList<String> ();
		for (ProjectFilter filter : parser.parseProjectFile (project.toString())) 
		{
			// Each filter becomes its name, path and file list joined by spaces, so one list
			// comparison covers all three.
			filters.add (filter.getName() + " " + filter.getPath() + " " + filter.getFiles());
		}
		return filters;
	}

	@Test
	void bothParsersKeepNestedFiltersWithoutFilesOfTheirOwn () throws Exception 
	{
		Path vcproj = Files.writeString (mDir.resolve ("a.vcproj"), "<VisualStudioProject><Files><Filter Name=\"Outer\">" +
			"<Filter Name=\"Inner-1\"><Filter Name=\"Deep\"><File RelativePath=\"b.cpp\"/><File RelativePath=\"a.cpp\"/></Filter></Filter>" +
			"</Filter></Files></VisualStudioProject>");
		Path filters = Files.writeString (mDir.resolve ("a.vcxproj.filters"), "<Project>" +
			"<ItemGroup><Filter Include=\"Outer\"/><Filter Include=\"Outer\\Inner-1\"/><Filter Include=\"Outer\\Inner-1\\Deep\"/></ItemGroup>" +
			"<ItemGroup><ClCompile Include=\"b.cpp\"><Filter>Outer\\Inner-1\\Deep</Filter></ClCompile>" +
			"<ClInclude Include=\"a.cpp\"><Filter>Outer\\Inner-1\\Deep</Filter></ClInclude></ItemGroup></Project>");

		// Outer\\Inner-1 gets _Outer__Inner_1 since both backslashes and the dash become _; no
		// top-level filter appears because no file lies outside a filter, and the files come back
		// as a.cpp, b.cpp though b is listed first.
		List<String> expected = List.of ("Outer _Outer []", "Outer\\\\Inner-1 _Outer__Inner_1 []",
			"Outer\\\\Inner-1\\\\Deep _Outer__Inner_1__Deep [a.cpp, b.cpp]");
		ProjectParser parser = new VC9Parser ();
		assertEquals (expected, parse (parser, vcproj));
		// 20 is the length of Outer\\Inner-1\\Deep: 5 + 2 + 7 + 2 + 4.
		assertEquals (20, parser.getMaxPathLength());
		parser = new VC10Parser ();
		assertEquals (expected, parse (parser, filters));
		assertEquals (20, parser.getMaxPathLength());
	}
}
