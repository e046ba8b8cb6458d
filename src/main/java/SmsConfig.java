/**
 * Billing settings: no spending cap, no extra cover entry, the about text from about.bin.
 */
public class SmsConfig {
	/**
	 * Yuan after which every charge is free; 0 is no cap.
	 */
	public static int maxPayTotal = 0;
	/**
	 * The entry text and its link both start as null.
	 */
	public static String addMenu = null;
	public static String addMenuLink = null;
	/**
	 * Starts as null; nothing in this class loads it.
	 */
	public static String aboutus = null;
}
