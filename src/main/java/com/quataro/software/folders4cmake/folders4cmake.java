/*
 * Turns a Visual Studio project or filters file into a CMake script that lists the project's files
 * per folder and keeps the folder grouping. main reads the arguments, picks a parser by file
 * extension and sorts the parsed folders by path. It then writes, in order: one file-list variable
 * per folder, source_group lines, a combined file_root list, and blocks that stop excluded or
 * platform-specific files from compiling. All helpers share the static writer, indentation level,
 * replacement patterns and the two anchor directories, so main must set all of these before it
 * calls writeFiles, write or writeln.
 */
package com.quataro.software.folders4cmake;

import com.quataro.software.folders4cmake.parsers.ProjectParser;
import com.quataro.software.folders4cmake.parsers.VC10Parser;
import com.quataro.software.folders4cmake.parsers.VC9Parser;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

public class folders4cmake {

	private static final String INSTRUCTIONS = "\nusage: java -jar folders4cmake.jar <vc_project_file>[.vcproj|.vcxproj.filters] <output_filename.cmake> [<path_search_pattern> <path_replacement_string>, ...]\n\n" +
"To use the generated CMake source-file list with your own scripts, simply follow these steps:\n" +
"----------------------------------------------------------------------------------------\n\n" +
"1) in your own CMakeLists.txt script define the location from where to load the generated source-file list...\n\n" +
"   a) if you placed the generated script inside the same folder as your CMakeLists.txt file use:\n" +
"      set (CMAKE_MODULE_PATH ${CMAKE_MODULE_PATH} ${CMAKE_CURRENT_SOURCE_DIR})\n\n" + 
"   b) if you chose a different location for the generated script then use:\n" +
"      set (CMAKE_MODULE_PATH ${CMAKE_MODULE_PATH} \"../path/to/the/directory\")\n\n" + 
"2) include the script to your CMakeLists.txt with the CMake \"include\" command:\n\n" +
"     include (output_filename)\n\n" +
"3) finally just use the \"${file_root}\" variable that was created by the generated script to build your target:\n\n" +
"    add_executable (your_executable ${file_root})\n" + 
"    OR\n" +
"    add_library (your_library ${file_root})\n\n" +
"4) That's it, now you can run CMake and keep all of your useful Visual Studio project folders intact ;D\n" +
"----------------------------------------------------------------------------------------\n\n" +
"note: If you don't want to manually run folders4cmake from the command line but let Visual Studio run it automatically for you, \n" +
"      then check out the \"Getting started with folders4cmake\" guide at the Example-Project Wiki:\n\n" +
"      http://wiki.example/index.php?title=Getting_started_with_folders4cmake";

	private static final int    VERSION_MAJOR = 0;
	private static final int    VERSION_MINOR = 1;
	private static final int    VERSION_PATCH = 1;
	private static final String VERSION_STRING = "" + VERSION_MAJOR + "." + VERSION_MINOR + "." + VERSION_PATCH;


	private static String mOutputDir;
	private static String mInputDir;
	private static BufferedWriter mOutputFile;
	private static int indentation_level;
	private static ArrayList<ReplacementPattern> replace_patterns; 

	/**
	 * One pair of command-line arguments: a regex searched in each file entry and the text that
	 * replaces its matches.
	 */
	private static class ReplacementPattern {
		public ReplacementPattern (String pattern, String replacement) {
			this.pattern = pattern;
			this.replacement = replacement;
		}
		public String pattern;
		public String replacement;
	}

	public static void main(String[] args) 
			throws ParserConfigurationException, SAXException, IOException, XPathExpressionException 
	{
		// "-v" only prints the version and writes no file.
		if (args.length > 0 && args[0].equals ("-v")) 
		{
			System.out.println ("\nfolders4cmake version: " + VERSION_STRING + "\n");
		}

		else if (args.length >= 2 && (args.length % 2 == 0)) 
		{
			// Reached only with an even count of at least two arguments: input, output, then
			// search/replacement pairs. For example, four arguments give one pair, and three print
			// the usage. Backslashes become slashes because the path helpers split on '/'.
			String vcproj = args[0].replaceAll ("\\\\", "/");
			String output_filename = args[1].replaceAll ("\\\\", "/");
			indentation_level = 0;
			replace_patterns = new ArrayList<ReplacementPattern> ();

			// Pairs start at index 2; the even-count check ensures args[i+1] exists.
			for (int i = 2; i < args.length; i += 2) 
			{
				String ptrn = args[i].replaceAll ("\\\\", "\\\\\\\\"); // replace single backslash with two: one for java and one for regex
				String replacement = args[i+1].replaceAll ("\\$", "\\\\\\$"); // replace single dollar sign with escaped version: backslash + dollar sign
				ReplacementPattern pattern = new ReplacementPattern (ptrn, replacement);
				replace_patterns.add (pattern);

				System.out.println ("Replacing \"" + args[i] + "\" with \"" + args[i+1] + "\"");
			}

			if (!output_filename.endsWith (".cmake")) 
			{
				output_filename += ".cmake";
			}

			// These two directories anchor file paths: project entries resolve against mInputDir
			// and are written relative to mOutputDir. Both are made absolute against the working
			// folder, so a name without a folder gives the working folder.
			mOutputDir = PathHelper.getAbsolutePath (System.getProperty ("user.dir"), output_filename);
			// For example, "/home/u/out/list.cmake" becomes "/home/u/out".
			int slash = mOutputDir.lastIndexOf ('/'); // remove everything including the last slash
			if (slash >= 0) 
			{
				mOutputDir = mOutputDir.substring (0, slash);
			}
		
			mInputDir = PathHelper.getAbsolutePath (System.getProperty ("user.dir"), vcproj);
			slash = mInputDir.lastIndexOf ('/');
			if (slash >= 0) 
			{
				mInputDir = mInputDir.substring (0, slash); 
			}

			// The output is created here, before the input type is checked, so the error returns
			// below close it and leave an empty file.
			FileWriter fstream = new FileWriter (output_filename);
			mOutputFile = new BufferedWriter (fstream);

			ProjectParser parser;
			if (vcproj.endsWith (".vcproj")) {
				parser = new VC9Parser ();
			} else if (vcproj.endsWith (".vcxproj.filters")) {
				parser = new VC10Parser ();
			} else {
				System.out.println ("Error: unsupported input file extension -> " + vcproj);
				System.out.println ("supported file extensions are: '.vcproj' and '.vcxproj.filters'");
				mOutputFile.close();
				return;
			}

			List<ProjectFilter> filters = parser.parseProjectFile (vcproj);

			// A null list means the parser could not read the project file.
			if (filters == null) 
			{
				System.out.println ("Error: Parsing of project file failed");
				mOutputFile.close();
				return;
			}
			// Every section below walks the folders in this case-insensitive path order.
			Collections.sort (filters, new ProjectFilter.PathComparator());

			// file list of each filter
			for (ProjectFilter filter : filters) 
			{
				// An empty name marks files at the project root.
				if (filter.getName().length() == 0) {
					writeln ("# top-level files");
				} else {
					// Each pair of consecutive backslashes in the name is shown as " -> " in the
					// heading comment.
					writeln ("# " + filter.getName().replaceAll ("\\\\\\\\", " -> ") + " files");
				}

				// Each folder gets its own variable, named file_root followed by its path; the
				// combined list later reuses the bare name.
				writeln ("set (file_root" + filter.getPath());
				writeFiles (filter.getFiles());
				writeln (")\n");
			}

			// source_group definitions for the project file
			writeln ("# the source groups");

			int maxPathLength = parser.getMaxPathLength();

			for (ProjectFilter filter : filters) 
			{
				String name = filter.getName();

				write ("source_group(\"" + name + "\" ");
				// Pads names to the longest length reported by the parser so the FILES columns
				// line up. For example, a maximum of 10 and a name of 4 characters give 6 spaces.
				// A longer name gives a negative count and no padding.
				int num_spaces = maxPathLength - name.length();

				for (int i = 0; i < num_spaces; ++i) 
				{
					write (" ");
				}
				writeln ("FILES ${file_root" + filter.getPath() + "})"); 
			}

			// total file list
			writeln ("\n# append all files to the file_root");
			writeln ("set (file_root");
			// Records whether any folder is tagged NONE, so the exclusion section is written only
			// when needed.
			boolean exclude_filters_present = false;
			for (ProjectFilter filter : filters) 
			{
				writeln ("\t${file_root" + filter.getPath() + "}");
				exclude_filters_present |= filter.getPlatform().equals (ProjectFilter.PLATFORM_NONE);
			}
			writeln (")");
			
			// exclude certain files on all platforms
			if (exclude_filters_present) 
			{
				writeln ("");
				writeln ("# exclude certain files from all builds");
				for (ProjectFilter filter : filters) 
				{
					String filter_platform = filter.getPlatform ();
					if (filter_platform.equals (ProjectFilter.PLATFORM_NONE)) 
					{
						// HEADER_FILE_ONLY TRUE keeps the files in the target's list but stops
						// CMake from compiling them.
						writeln ("set_source_files_properties (${file_root" + filter.getPath() + "} PROPERTIES HEADER_FILE_ONLY TRUE)");
					}
				}
			}

			// exclude or include certain files for unix or windows builds
			excludePlatformDependentFiles (filters, ProjectFilter.PLATFORM_UNIX);
			excludePlatformDependentFiles (filters, ProjectFilter.PLATFORM_WIN32);

			mOutputFile.close();

			System.out.println ("finished...");
		}	
		else 
		{
			System.out.println (INSTRUCTIONS);
		}
	}


	/**
	 * Writes nothing unless some filter is tagged for a platform. Otherwise, inside
	 * if(platform), every filter that is neither this platform nor ALL is marked not to compile.
	 * NONE filters are marked again here.
	 */
	private static void excludePlatformDependentFiles (List<ProjectFilter> filters, String platform) 
			throws IOException 
	{
		// check whether any filter is specific to a platform
		boolean platform_filters_present = false;
		for (ProjectFilter filter : filters) 
		{
			// This looks for any UNIX or WIN32 folder, whichever platform is passed, so either
			// both platform blocks are written or neither is.
			platform_filters_present |= filter.getPlatform().equals (ProjectFilter.PLATFORM_UNIX) || filter.getPlatform().equals (ProjectFilter.PLATFORM_WIN32);
		}
		
		if (!platform_filters_present) 
		{
			return;	
		} 
		else 
		{
			writeln ("");
			writeln ("# exclude all non-" + platform + " files from " + platform + " builds");
			writeln ("if (" + platform + ")");
			writeln ("#{");

			// Lines inside the if block are written one tab deeper; unindent restores the level
			// before the closing lines.
			indent();
			for (ProjectFilter filter : filters) 
			{
				String filter_platform = filter.getPlatform ();
				if (!filter_platform.equals (platform) && !filter_platform.equals (ProjectFilter.PLATFORM_ALL)) 
				{
					writeln ("set_source_files_properties (${file_root" + filter.getPath() + "} PROPERTIES HEADER_FILE_ONLY TRUE)");
				}
			}

			unindent();
			writeln ("#}"); 
			writeln ("endif (" + platform + ")"); 

		}
	}

	private static void writeFiles (List<String> files) throws IOException 
	{
		// Sorts the folder's own list in place, ignoring case, which replaces the case-sensitive
		// order that ProjectFilter keeps.
		Collections.sort(files, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) 
			{
				return o1.compareToIgnoreCase(o2);
			}
		});

		for (String file : files) 
		{
			boolean replacement_done = false;
			file = file.replaceAll ("\\\\", "/");

			// make some replacements to convert keywords or variables into actual paths
			for (ReplacementPattern replace : replace_patterns) 
			{
				// All patterns are tried in order on the same entry, so each later pattern sees
				// the text left by the earlier ones.
				Pattern p = Pattern.compile (replace.pattern);
				Matcher m = p.matcher (file);
				if (m.find()) {
					file = m.replaceAll (replace.replacement);
					// A matched entry is written as replaced and skips the path rewriting below.
					replacement_done = true;
				}
			}

			// Unmatched entries are resolved against the project's folder and then made relative
			// to the output folder. For example, input folder "/p/vc", entry "../src/a.cpp" and
			// output folder "/p/build" give "/p/src/a.cpp", then "../src/a.cpp".
			if (!replacement_done) 
			{
				file = PathHelper.getAbsolutePath (mInputDir, file);
				file = PathHelper.getRelativePath (mOutputDir, file);
			}
			writeln ("\t" + file);
		}
	}

	private static void indent () 
	{
		indentation_level++;
	}

	private static void unindent () 
	{
		// The level never goes below zero, so an extra unindent has no effect.
		if (indentation_level > 0) 
		{
			indentation_level--;
		}
	}

	/**
	 * Every call adds the current number of tabs first, including calls that write only part of a
	 * line.
	 */
	private static void write (String text) throws IOException {
		for (int i = 0; i < indentation_level; ++i) 
		{
			mOutputFile.write ("\t");
		}
		mOutputFile.write (text);
	}

	private static void writeln (String text) throws IOException {
		write (text + "\n");
	}

}
