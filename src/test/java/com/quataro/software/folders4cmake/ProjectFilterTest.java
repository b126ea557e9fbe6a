/*
 * Checks how bracketed tags in a filter name set its platform: [unix] beats [win32] and [win32]
 * beats [exclude] wherever they stand in the name, while [UNIX] or a bare unix give none.
 */
package com.quataro.software.folders4cmake;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ProjectFilterTest {

	@Test
	void firstTagInTheOrderUnixWin32ExcludeGivesThePlatform () 
	{
		assertEquals (ProjectFilter.PLATFORM_UNIX, new ProjectFilter ("a [win32] [unix]", "").getPlatform());
		assertEquals (ProjectFilter.PLATFORM_WIN32, new ProjectFilter ("a [exclude]\\\\b [win32]", "").getPlatform());
		assertEquals (ProjectFilter.PLATFORM_ALL, new ProjectFilter ("a [UNIX] unix", "").getPlatform());
	}
}
