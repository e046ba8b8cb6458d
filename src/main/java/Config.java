/**
 * The static settings the game reads: plain defaults for a generic full-screen 240x320 phone.
 */
public class Config {

	// Not one of the model names the code tests for, so every model branch takes the full path.
	public static String model = "";

	// 0 is silent; the music question at start-up sets it.
	public static byte musicVolumn = 0;

	// ScrollPan display: 1 text, 2 icon, 3 text and icon.
	public static byte pansShowType = 3;

	/**
	 * The settings below are plain public statics with no setters, so any class can change them at
	 * run time.
	 */
	public static boolean useStart = true;

	public static boolean useEnemyFlash = true;

	public static boolean moreSleep = false;

	public static boolean unloadBeforeBattle = false;

	public static boolean alowDebug = false;

	/**
	 * Starts off, and nothing in this class ties it to alowDebug.
	 */
	public static boolean debug = false;

	public static boolean freeScroll = false;

	public static int freeScrollSpeed = 8;

	public static boolean cacheMusic = false;

	public static int cacheMusicGroup = 0;

	public static boolean notUseMusicClose = false;
}
