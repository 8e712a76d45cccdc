/*
 * Singleton IFileTruncator that cuts a RandomAccessFile to newLength through its FileChannel;
 * errors are printed to standard error and not rethrown to the caller.
 */
package com.dralero.system.fileserver.util;

import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public enum FileChannelTruncator implements IFileTruncator
{
	INSTANCE;

	@Override
	public void truncate(RandomAccessFile file, long newLength)
	{
		FileChannel channel = null;
		
		try
		{
			channel = file.getChannel();
			channel.truncate(newLength);
			channel.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(channel != null)
			{
				try 
				{
					channel.close();
				} 
				catch (Exception e1) 
				{
					e1.printStackTrace();
				}
			}
		}
	}

}
