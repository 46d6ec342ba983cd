// Stands in for the game engine's API (not in this repository): the engine's log.
package quametix.util;

public class Util {
	public static void log(String line) {
		System.out.println(line);
	}
}
