/*
 * Walks one path through the read and write locks of FileLockUtil, whose state is held statically
 * per path. Each check call both tests and takes the lock, as the sequence shows: once the last
 * reader releases, checkWriteLock returns UNLOCKED and every later check sees the file held until
 * releaseWriteLock.
 */
package com.dralero.system.fileserver.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Readers share a file, a writer has it alone, and the last reader to leave frees it.
 */
public class FileLockUtilTest {

	@Test
	public void readersShareAndWritersExclude() {
		String file = "/files/lock-test.bin";
		assertEquals(FileLockUtil.UNLOCKED, FileLockUtil.checkReadLock("reader1", file));
		assertEquals(FileLockUtil.UNLOCKED, FileLockUtil.checkReadLock("reader2", file));
		assertEquals(FileLockUtil.LOCKED, FileLockUtil.checkWriteLock(file));
		FileLockUtil.releaseReadLock("reader1", file);
		assertEquals(FileLockUtil.LOCKED, FileLockUtil.checkWriteLock(file));
		FileLockUtil.releaseReadLock("reader2", file);
		assertEquals(FileLockUtil.UNLOCKED, FileLockUtil.checkWriteLock(file));
		assertEquals(FileLockUtil.LOCKED, FileLockUtil.checkReadLock("reader3", file));
		assertEquals(FileLockUtil.LOCKED, FileLockUtil.checkWriteLock(file));
		// A refused reader's release leaves the writer's lock in place.
		FileLockUtil.releaseReadLock("reader3", file);
		assertEquals(FileLockUtil.LOCKED, FileLockUtil.checkWriteLock(file));
		FileLockUtil.releaseWriteLock(file);
		assertEquals(FileLockUtil.UNLOCKED, FileLockUtil.checkReadLock("reader1", file));
		// Released so no lock on this path outlives the test.
		FileLockUtil.releaseReadLock("reader1", file);
	}
}
