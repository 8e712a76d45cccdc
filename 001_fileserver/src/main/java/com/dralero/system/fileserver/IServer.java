/*
 * Lifecycle contract a file server exposes: start, stop and reset.
 */
package com.dralero.system.fileserver;

public interface IServer {
	public void start();

	public void stop();

	public void reset();
}
