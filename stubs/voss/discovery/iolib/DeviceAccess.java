package voss.discovery.iolib;

import java.io.IOException;

/**
 * Stand-in for the discovery library's DeviceAccess (voss.discovery, not served): runs a CLI
 * command on one node and returns its output.
 */
public interface DeviceAccess {

	/** The command's output, without the echoed command line and the closing prompt. */
	String executeCommand(String command) throws IOException;

	void close();
}
