/*
 * Runs the menu with 9 and then 3, expecting one rejection and the menu shown twice.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {
	@Test
	public void unknownNumberAsksAgainAndThreeEnds() {
		// Main's Scanner reads System.in once, when Main is loaded: this class runs in a JVM of its own.
		String text = Console.run("9\n3\n", () -> Main.main(new String[0]));
		// Limit -1 keeps trailing empty pieces, so pieces minus one counts every occurrence.
		assertEquals(1, text.split("Invalid operation!", -1).length - 1);
		assertEquals(2, text.split("3. Exit", -1).length - 1);
	}
}
