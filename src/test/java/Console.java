/*
 * Replaces standard input and output with in-memory streams for one step; output is always
 * restored, but input stays replaced afterwards.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

// Test helper: runs a step with the given standard input and returns what it printed.
public class Console {
	public static String run(String input, Runnable step) {
		System.setIn(new ByteArrayInputStream(input.getBytes()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Autoflush makes each println reach the buffer.
		System.setOut(new PrintStream(out, true));
		try {
			step.run();
		} finally {
			System.setOut(stdout);
		}
		return out.toString();
	}
}
