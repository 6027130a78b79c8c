package net.sollatec.mland.common;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Captures what code under test prints to standard output.
 */
public class StandardOutput {

	public interface Action {
		void run() throws Exception;
	}

	/** What the action prints to standard output, read as UTF-8. */
	public static String capture(Action action) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString("UTF-8");
	}
}
