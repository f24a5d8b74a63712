package voss.discovery.iolib.simulation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stand-in for the discovery library's SimulationUtil (voss.discovery, not served).
 */
public class SimulationUtil {

	private SimulationUtil() {
	}

	/**
	 * The archive itself, or for a directory the newest "*.zip" in it.
	 */
	public static File selectSimulationArchive(File file) throws IOException {
		File result = null;
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File f : files == null ? new File[0] : files) {
				if (f.getName().endsWith(".zip") && (result == null || f.lastModified() > result.lastModified())) {
					result = f;
				}
			}
		} else if (file.isFile()) {
			result = file;
		}
		if (result == null) {
			throw new FileNotFoundException("no simulation archive: " + file.getAbsolutePath());
		}
		return result;
	}
}
