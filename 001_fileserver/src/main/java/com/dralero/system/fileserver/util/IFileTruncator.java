/*
 * Contract for cutting an open RandomAccessFile down to a new length.
 */
package com.dralero.system.fileserver.util;

import java.io.RandomAccessFile;

public interface IFileTruncator
{
	public void truncate(RandomAccessFile file, long newLength);
}
