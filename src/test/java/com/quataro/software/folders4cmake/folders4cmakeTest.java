/*
 * Runs the tool's main end to end on project files written into a temporary folder, capturing what
 * it prints and comparing the generated CMake file with fixed text. Both project formats holding
 * the same files must give the same EXPECTED output, whether the file names are absolute or
 * relative to the working folder. Further tests cover argument checks, regex rewriting of paths,
 * platform tags and rejected inputs.
 */
package com.quataro.software.folders4cmake;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class folders4cmakeTest {

	// as Visual Studio 2010 writes it: a byte order mark and the MSBuild namespace
	static final String VCXPROJ_FILTERS = "\uFEFF<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" +
		"<Project ToolsVersion=\"4.0\" xmlns=\"http://schemas.microsoft.com/developer/msbuild/2003\">\r\n" +
		"  <ItemGroup>\r\n" +
		"    <Filter Include=\"Source Files\"><UniqueIdentifier>{4FC737F1}</UniqueIdentifier></Filter>\r\n" +
		"    <Filter Include=\"Source Files\\Core\" />\r\n" +
		"  </ItemGroup>\r\n" +
		"  <ItemGroup>\r\n" +
		"    <ClCompile Include=\"src\\main.cpp\"><Filter>Source Files</Filter></ClCompile>\r\n" +
		"    <ClCompile Include=\"src\\core\\engine.cpp\"><Filter>Source Files\\Core</Filter></ClCompile>\r\n" +
		"    <None Include=\"README.txt\" />\r\n" +
		"  </ItemGroup>\r\n" +
		"</Project>\r\n";

	// the same files as Visual Studio 2008 writes them, one of them listed twice
	static final String VCPROJ = "<?xml version=\"1.0\" encoding=\"Windows-1252\"?>\r\n" +
		"<VisualStudioProject ProjectType=\"Visual C++\" Version=\"9.00\" Name=\"caf\u00e9\">\r\n" +
		"<Files>\r\n" +
		"<Filter Name=\"Source Files\">\r\n" +
		"<File RelativePath=\"src\\main.cpp\"><FileConfiguration Name=\"Debug|Win32\"/></File>\r\n" +
		"<Filter Name=\"Core\"><File RelativePath=\"src\\core\\engine.cpp\"/></Filter>\r\n" +
		"<File RelativePath=\"src\\main.cpp\"/>\r\n" +
		"</Filter>\r\n" +
		"<File RelativePath=\"README.txt\"/>\r\n" +
		"</Files>\r\n" +
		"</VisualStudioProject>\r\n";

	/**
	 * Paths are relative to the build folder, hence ../app/, and each variable is file_root plus
	 * the filter path, so Source Files\\Core gives _Source_Files__Core. The top-level set comes
	 * first although VC10Parser makes the empty-named filter last, the doubled main.cpp of VCPROJ
	 * appears once, and FILES is padded to line up one column past the longest quoted group name.
	 */
	static final String EXPECTED = "# top-level files\n" +
		"set (file_root\n\t../app/README.txt\n)\n\n" +
		"# Source Files files\n" +
		"set (file_root_Source_Files\n\t../app/src/main.cpp\n)\n\n" +
		"# Source Files -> Core files\n" +
		"set (file_root_Source_Files__Core\n\t../app/src/core/engine.cpp\n)\n\n" +
		"# the source groups\n" +
		"source_group(\"\"                   FILES ${file_root})\n" +
		"source_group(\"Source Files\"       FILES ${file_root_Source_Files})\n" +
		"source_group(\"Source Files\\\\Core\" FILES ${file_root_Source_Files__Core})\n\n" +
		"# append all files to the file_root\n" +
		"set (file_root\n\t${file_root}\n\t${file_root_Source_Files}\n\t${file_root_Source_Files__Core}\n)\n";

	@TempDir
	Path mDir;

	// runs main and returns what it printed
	static String run (String... args) throws Exception 
	{
		// The old stream is kept so the finally block can restore it even when main throws;
		// otherwise later tests would print into this buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream ();
		System.setOut (new PrintStream (printed, true));
		try {
			folders4cmake.main (args);
		} finally {
			System.setOut (out);
		}
		return printed.toString ();
	}

	/**
	 * Encodes the text in the given charset, so VCPROJ's é is stored as the one byte its
	 * windows-1252 declaration expects; parent folders such as app are made first.
	 */
	Path write (String name, String text, Charset charset) throws Exception 
	{
		Path file = mDir.resolve (name);
		Files.createDirectories (file.getParent());
		Files.write (file, text.getBytes (charset));
		return file;
	}

	String read (String name) throws Exception 
	{
		return Files.readString (mDir.resolve (name));
	}

	@Test
	void printsVersion () throws Exception 
	{
		assertTrue (run ("-v").contains ("folders4cmake version: 0.1.1"));
	}

	@Test
	void printsUsageForNoOrOddArguments () throws Exception 
	{
		assertTrue (run ().contains ("usage: java -jar folders4cmake.jar"));
		// A single argument after the two file names is a pattern with no replacement, which gets
		// the usage text and leaves no output file behind.
		assertTrue (run (mDir + "/app.vcproj", mDir + "/app.cmake", "pattern").contains ("usage:"));
		assertFalse (Files.exists (mDir.resolve ("app.cmake")));
	}

	@Test
	void vcxprojFiltersBecomesCmake () throws Exception 
	{
		// The byte order mark and the XML namespace do not stop VC10Parser's plain /Project path
		// from matching, since a default DocumentBuilderFactory is not namespace-aware.
		Path project = write ("app/app.vcxproj.filters", VCXPROJ_FILTERS, StandardCharsets.UTF_8);
		Files.createDirectories (mDir.resolve ("build"));
		assertTrue (run (project.toString(), mDir + "/build/app.cmake").contains ("finished..."));
		assertEquals (EXPECTED, read ("build/app.cmake"));
	}

	@Test
	void vcprojBecomesCmakeWithItsExtension () throws Exception 
	{
		Path project = write ("app/app.vcproj", VCPROJ, Charset.forName ("windows-1252"));
		Files.createDirectories (mDir.resolve ("build"));
		// The output name has no extension and the check reads build/app.cmake, so .cmake is
		// added.
		run (project.toString(), mDir + "/build/app");
		assertEquals (EXPECTED, read ("build/app.cmake"));
	}

	@Test
	void relativeNamesGiveTheSameCmakeAsAbsoluteOnes () throws Exception 
	{
		write ("app/app.vcxproj.filters", VCXPROJ_FILTERS, StandardCharsets.UTF_8);
		Files.createDirectories (mDir.resolve ("build"));

		// a working folder of its own needs a process of its own
		String classes = Path.of (folders4cmake.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
		// The child java gets the compiled classes as class path and app as working folder, so
		// both names are relative; ../build/../build/relative resolves to build/relative.
		// inheritIO shows the child's output in the test log.
		Process process = new ProcessBuilder (System.getProperty ("java.home") + "/bin/java", "-cp", classes,
			folders4cmake.class.getName(), "app.vcxproj.filters", "../build/../build/relative")
			.directory (mDir.resolve ("app").toFile()).inheritIO().start();
		assertEquals (0, process.waitFor());
		// the same as the run on absolute names
		assertEquals (EXPECTED, read ("build/relative.cmake"));
	}

	@Test
	void patternsRewriteMatchingPaths () throws Exception 
	{
		Path project = write ("app/app.vcxproj.filters", VCXPROJ_FILTERS.replace ("src\\main.cpp", "$(SolutionDir)shared\\util.cpp"), StandardCharsets.UTF_8);
		// Arguments after the two file names come in pattern and replacement pairs; as a regex,
		// ..SolutionDir. lets its dots match the $, the ( and the ), while the pair nomatch and x
		// changes nothing.
		String printed = run (project.toString(), mDir + "/app.cmake", "..SolutionDir.", "${CMAKE_SOURCE_DIR}/", "nomatch", "x");
		assertTrue (printed.contains ("Replacing \"..SolutionDir.\" with \"${CMAKE_SOURCE_DIR}/\""));
		assertTrue (read ("app.cmake").contains ("set (file_root_Source_Files\n\t${CMAKE_SOURCE_DIR}/shared/util.cpp\n)"));
		// The cmake file sits in the temporary folder itself, so README.txt needs no .. and
		// becomes app/README.txt.
		assertTrue (read ("app.cmake").contains ("set (file_root\n\tapp/README.txt\n)"));
	}

	@Test
	void tagsKeepFilesOutOfBuilds () throws Exception 
	{
		// Filter paths turn each space and bracket into _, so Old [exclude] gives _Old__exclude_
		// and the nested Net [unix]\\Sub gives _Net__unix___Sub, which carries its parent's unix
		// tag.
		Path project = write ("app.vcproj", "<VisualStudioProject><Files>" +
			"<Filter Name=\"Net [unix]\"><File RelativePath=\"posix.cpp\"/><Filter Name=\"Sub\"><File RelativePath=\"sub.cpp\"/></Filter></Filter>" +
			"<Filter Name=\"Net [win32]\"><File RelativePath=\"win.cpp\"/></Filter>" +
			"<Filter Name=\"Old [exclude]\"><File RelativePath=\"old.cpp\"/></Filter>" +
			"<Filter Name=\"Main\"><File RelativePath=\"main.cpp\"/></Filter>" +
			"</Files></VisualStudioProject>", StandardCharsets.UTF_8);
		run (project.toString(), mDir + "/app.cmake");
		String cmake = read ("app.cmake");
		// Only the tail is checked: the excluded filter is kept out of every build, Sub follows
		// Net [unix] out of WIN32 builds, and the untagged Main is listed nowhere.
		assertTrue (cmake.endsWith (")\n\n" +
			"# exclude certain files from all builds\n" +
			"set_source_files_properties (${file_root_Old__exclude_} PROPERTIES HEADER_FILE_ONLY TRUE)\n\n" +
			"# exclude all non-UNIX files from UNIX builds\n" +
			"if (UNIX)\n#{\n" +
			"\tset_source_files_properties (${file_root_Net__win32_} PROPERTIES HEADER_FILE_ONLY TRUE)\n" +
			"\tset_source_files_properties (${file_root_Old__exclude_} PROPERTIES HEADER_FILE_ONLY TRUE)\n" +
			"#}\nendif (UNIX)\n\n" +
			"# exclude all non-WIN32 files from WIN32 builds\n" +
			"if (WIN32)\n#{\n" +
			"\tset_source_files_properties (${file_root_Net__unix_} PROPERTIES HEADER_FILE_ONLY TRUE)\n" +
			"\tset_source_files_properties (${file_root_Net__unix___Sub} PROPERTIES HEADER_FILE_ONLY TRUE)\n" +
			"\tset_source_files_properties (${file_root_Old__exclude_} PROPERTIES HEADER_FILE_ONLY TRUE)\n" +
			"#}\nendif (WIN32)\n"), cmake);

		// a project tagged for one platform only still keeps those files out of the other's builds
		project = write ("w32.vcproj", "<VisualStudioProject><Files>" +
			"<Filter Name=\"Main\"><File RelativePath=\"main.cpp\"/></Filter>" +
			"<Filter Name=\"Net [win32]\"><File RelativePath=\"win.cpp\"/></Filter>" +
			"</Files></VisualStudioProject>", StandardCharsets.UTF_8);
		run (project.toString(), mDir + "/w32.cmake");
		cmake = read ("w32.cmake");
		// With no exclude filter the all-builds section is left out, while the WIN32 block is
		// still written, empty.
		assertTrue (cmake.endsWith (")\n\n" +
			"# exclude all non-UNIX files from UNIX builds\n" +
			"if (UNIX)\n#{\n" +
			"\tset_source_files_properties (${file_root_Net__win32_} PROPERTIES HEADER_FILE_ONLY TRUE)\n" +
			"#}\nendif (UNIX)\n\n" +
			"# exclude all non-WIN32 files from WIN32 builds\n" +
			"if (WIN32)\n#{\n#}\nendif (WIN32)\n"), cmake);
	}

	@Test
	void rejectsOtherFiles () throws Exception 
	{
		// The .sln name fails on its extension alone; no such file is ever written.
		assertTrue (run (mDir + "/app.sln", mDir + "/app.cmake").contains ("Error: unsupported input file extension -> " + mDir + "/app.sln"));
		// a project of the other kind under a name of this one
		Path project = write ("app.vcproj", VCXPROJ_FILTERS, StandardCharsets.UTF_8);
		// The extension picks VC9Parser, which finds no /VisualStudioProject/Files, so
		// parseDocument returns false and parseProjectFile gives null.
		assertTrue (run (project.toString(), mDir + "/app.cmake").contains ("Error: Parsing of project file failed"));
		project = write ("app.vcxproj.filters", VCPROJ, Charset.forName ("windows-1252"));
		// Here VC10Parser finds no /Project root in the vcproj text and fails the same way.
		assertTrue (run (project.toString(), mDir + "/app.cmake").contains ("Error: Parsing of project file failed"));
	}
}
