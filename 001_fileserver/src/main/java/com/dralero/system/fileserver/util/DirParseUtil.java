/*
 * Normalises a client-supplied directory path into a relative path under Bootstrap.WEB_PATH,
 * rejects any path that resolves outside it, and creates the directory if it is missing. parse
 * trims slashes and converts separators, then has isInsideBase compare canonical paths before
 * anything is written to disk.
 */
package com.dralero.system.fileserver.util;

import com.dralero.system.fileserver.bootstrap.Bootstrap;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;

public class DirParseUtil
{
	public static String DIR_SPLIT = "/";
	
	public static String parse(String dir)
	{
		if (dir == null || dir.length() == 0)
		{
			return null;
		}
		else
		{
			if (dir.startsWith(DIR_SPLIT))
			{
				// Only one leading and one trailing slash are removed, so "/" becomes "" and maps
				// to WEB_PATH itself.
				dir = dir.substring(1);
			}
			
			if (dir.endsWith(DIR_SPLIT))
			{
				dir = dir.substring(0, dir.length() - 1);
			}
			
			// quoteReplacement is needed because on Windows the separator is a backslash, which
			// replaceAll would otherwise read as an escape; "/a/b/" becomes "a\b" there.
			dir = dir.replaceAll(DIR_SPLIT, Matcher.quoteReplacement(File.separator));
			File file = new File(Bootstrap.WEB_PATH + File.separator + dir + File.separator);

			if (! isInsideBase(new File(Bootstrap.WEB_PATH + File.separator), file))
			{
				return null;
			}

			if (! file.exists())
			{
				file.mkdirs();
			}
		
			return dir;
		}
	}

	private static boolean isInsideBase(File base, File target)
	{
		try
		{
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			// The added separator stops a base "web" from accepting a sibling "web2", and an
			// IOException counts as outside.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
