/**
 * Copy protection: the game refuses to start a game on a PC emulator.
 */
public class CopyRight {
	public static boolean check() {
		String platform = System.getProperty("microedition.platform");
		// A missing platform property also fails the check, and the match ignores case.
		return platform != null && platform.toLowerCase().indexOf("emulator") < 0;
	}
}
