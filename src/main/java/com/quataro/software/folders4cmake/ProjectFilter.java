/*
 * Models one project folder: a display name, a path suffix used in CMake variable names, a
 * platform tag taken from markers in the name, and a sorted list of distinct file entries;
 * PathComparator orders folders by path, ignoring case.
 */
package com.quataro.software.folders4cmake;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProjectFilter {
	
	public static final String PLATFORM_ALL   = "ALL";
	public static final String PLATFORM_NONE  = "NONE";
	public static final String PLATFORM_UNIX  = "UNIX";
	public static final String PLATFORM_WIN32 = "WIN32";

	String name;
	String path;
	String platform;
	List<String> files;

	public ProjectFilter(String name, String path) {
		this.name = name;
		this.path = path;

		// Markers are checked in this order, so a name holding both "[unix]" and "[win32]" is
		// tagged UNIX, and a name with no marker builds on every platform.
		if (name.indexOf ("[unix]") >= 0) {
			platform = PLATFORM_UNIX;
		} else if (name.indexOf ("[win32]") >= 0) {
			platform = PLATFORM_WIN32;
		} else if (name.indexOf ("[exclude]") >= 0) {
			platform = PLATFORM_NONE;
		} else {
			platform = PLATFORM_ALL; 
		}

		files = new ArrayList<String> ();
	}

	public void addFiles (List<String> new_files) {
		for (String file : new_files) {

			// Duplicates are skipped with a linear contains check, and the whole list is re-sorted
			// case-sensitively after each batch.
			if (!files.contains (file)) {
				files.add (file);
			}
		}
		Collections.sort (files);
	}

	public String getName () {
		return name;
	}

	public String getPath () {
		return path;
	}

	public String getPlatform () {
		return platform;
	}

	public List<String> getFiles () {
		return files;
	}

	public static class PathComparator implements Comparator<ProjectFilter> {
		@Override
		public int compare(ProjectFilter filter1, ProjectFilter filter2) {
			return filter1.path.compareToIgnoreCase (filter2.path);
		}
	}
}
