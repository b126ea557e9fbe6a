/*
 * Checks PathHelper on fixed strings: which strings count as absolute, how a backslash path
 * resolves against a base folder, and how a target is written relative to a base.
 */
package com.quataro.software.folders4cmake;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PathHelperTest {

	@Test
	void absolutePathsDropEachFolderBeforeDotDot () 
	{
		assertTrue (PathHelper.isAbsolutePath ("c:/x") && PathHelper.isAbsolutePath ("/x"));
		assertFalse (PathHelper.isAbsolutePath ("") || PathHelper.isAbsolutePath ("x/c:"));
		// From /p/app/src the two .. climb to /p, then x\.. cancels x, giving /p/lib/a.cpp.
		assertEquals ("/p/lib/a.cpp", PathHelper.getAbsolutePath ("/p/app/src", "..\\..\\lib\\x\\..\\a.cpp"));
		assertEquals ("/p/app/third/a.c", PathHelper.getAbsolutePath ("/p/./app", ".\\x\\.\\..\\third\\.\\a.c"));
		// an absolute path ignores the base directory
		assertEquals ("c:/y/a.cpp", PathHelper.getAbsolutePath ("/p", "c:\\x\\..\\y\\a.cpp"));
	}

	@Test
	void relativePathsClimbOutOfTheBase () 
	{
		// Only /p is shared, so out and cmake each cost one .. before src/a.cpp.
		assertEquals ("../../src/a.cpp", PathHelper.getRelativePath ("/p/out/cmake", "/p/src/a.cpp"));
		assertEquals ("src/a.cpp", PathHelper.getRelativePath ("/p", "/p/src/a.cpp"));
		// parts are compared case-sensitively
		assertEquals ("../P/a.cpp", PathHelper.getRelativePath ("/p", "/P/a.cpp"));
	}
}
