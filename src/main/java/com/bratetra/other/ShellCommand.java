/*
 * Runs a trimmed command line as a process and blocks until it exits; any failure is only logged.
 */
package com.bratetra.other;

/**
 * 执行shell命令
 */
public class ShellCommand {

	public static void exec(String command) {
		try {
			Process process = Runtime.getRuntime().exec(command.trim());
			process.waitFor();
		} catch (Exception e) {
			Logger.e("ShellCommand", "exec failed: " + e);
		}
	}
}
