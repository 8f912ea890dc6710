/*
 * Starts stubs/PartnerServices.java as a separate JVM on port 18089, using the java binary of the
 * running JVM, and blocks until the process prints a line containing "listening". start and stop
 * are synchronized and share the static process, so start does nothing while a process is running.
 * stop clears the process so the next start launches a new one.
 */
package com.melnolix;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Starts and stops the partner stand-in of stubs/ on the port the build's test settings name.
 */
public class PartnerStandIn {

	private static Process process;

	public static synchronized void start() throws Exception {
		if (process != null) {
			return;
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		process = new ProcessBuilder(java, "stubs/PartnerServices.java", "18089").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		String line;
		// Error output is merged into standard output, so either stream can carry the ready line.
		// If the process exits first, readLine returns null and start throws.
		while ((line = out.readLine()) != null && !line.contains("listening")) {
		}
		if (line == null) {
			throw new IllegalStateException("partner stand-in did not start");
		}
		// After the ready line, a daemon thread keeps reading the output so the child never blocks
		// on a full pipe. The thread does not keep the test JVM alive.
		Thread drain = new Thread(() -> {
			try {
				while (out.readLine() != null) {
				}
			} catch (Exception e) {
			}
		});
		drain.setDaemon(true);
		drain.start();
	}

	public static synchronized void stop() throws Exception {
		if (process != null) {
			process.destroy();
			process.waitFor();
			process = null;
		}
	}
}
