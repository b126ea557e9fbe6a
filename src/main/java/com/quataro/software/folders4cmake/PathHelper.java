package com.quataro.software.folders4cmake;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class PathHelper {

	/**
	 * A path counts as absolute when its second character is ':' or it starts with '/'. An empty
	 * string counts as relative.
	 */
	public static boolean isAbsolutePath (String path) {

		// check if path starts with "c:" or drive letter marking absolute path on windows
		if ((path.length() > 1 && (path.charAt (1) == ':')) || 

		// check if path starts with "/" marking absolute path on *nix
			(path.length() > 0 && (path.charAt (0) == '/'))) 
		{
			return true;
		}
		else 
		{
			return false;
		}
	}

	public static String getAbsolutePath (String base_dir, String relative_path) {

		// resolve relative paths against the base directory
		String path = relative_path;
		if (!PathHelper.isAbsolutePath (path)) {
			// File joins base_dir and relative_path only for relative inputs. Absolute inputs keep
			// their text apart from the slash and ".." handling below.
			File file = new File (base_dir, relative_path);
			path = file.getAbsolutePath();
		}

		// replace windows backslashes with slashes
		path = path.replaceAll("\\\\", "/");

		// split up the path into parts
		ArrayList<String> split_path = new ArrayList<String> (Arrays.asList( path.split ("/")));

		// get rid of /./ and /<foldername>/../ parts of the path
		for (int i = 0; i < split_path.size(); ++i) {
			String part = split_path.get (i);
			// Each "." removes itself. Each ".." removes itself and the part before it, then the
			// scan restarts from index 0. Example: [a, ., b, .., c] becomes [a, c], giving "a/c".
			// A ".." at index 0 is kept.
			if (part.equals (".")) 
			{
				split_path.remove (i--);
			}
			else if (part.equals ("..") && i > 0) 
			{
				split_path.remove (i-1);
				split_path.remove (i-1);
				i = -1;
			}
		}

		// put the refined path back together
		path = "";
		for (int i = 0; i < split_path.size(); ++i) {
			String part = split_path.get (i);
			path = path + part;
			if (i != split_path.size()-1) {
				path = path + "/";
			}
		}

		return path;
	}

	/**
	 * Both paths are split on '/' only, and their parts are compared case-sensitively. Example:
	 * base "x/out" and file "x/src/a.cpp" give "../src/a.cpp".
	 */
	public static String getRelativePath (String base_path, String file_path) {

		ArrayList<String> split_base_path = new ArrayList<String> (Arrays.asList ( base_path.split ("/")));
		ArrayList<String> split_file_path = new ArrayList<String> (Arrays.asList ( file_path.split ("/")));

		// cut off common parents of both paths
		while (split_base_path.size() > 0 && split_file_path.size() > 0) {
			if (split_base_path.get (0).equals (split_file_path.get (0))) {
				split_base_path.remove (0);
				split_file_path.remove (0);
			}
			else {
				break;
			}
		}

		// put the file path back together again
		String rel_path = "";
		for (int i = 0; i < split_file_path.size(); ++i) {
			rel_path += split_file_path.get (i);
			if (i < split_file_path.size()-1) {
				rel_path += "/";
			}
		}

		// create a reference to the parent directory for each remaining base path part
		for (int i = 0; i < split_base_path.size(); ++i) {
			rel_path = "../" + rel_path;
		}

		return rel_path;
	}
}
