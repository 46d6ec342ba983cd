// Stands in for the game engine's API (not in this repository): the size of the field, which the engine sets.
package quametix.bi;

public class Constants {
	private static int width;
	private static int height;

	public static int getWidth() {
		return width;
	}

	public static int getHeight() {
		return height;
	}

	public static void setSize(int width, int height) {
		Constants.width = width;
		Constants.height = height;
	}
}
