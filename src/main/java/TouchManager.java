/*
 * Keeps the two fixed 32-pixel command buttons of the 240x320 image and a bitmask of which are on.
 * changeTouchCmd sets the mask, paint draws the enabled icons from a two-frame sheet, and
 * checkTouchedCmd maps a touch already given in image coordinates to the enabled button under it,
 * or null. Both read the same static mask, so whatever set it last decides what is drawn and what
 * answers a touch.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The bottom command bar of the 240x320 game screen: confirm in the bottom-left corner, back in
 * the bottom-right one. The set picks which of them are on: 0 none, 1 confirm, 2 back, 3 both.
 */
public class TouchManager {
	static final int SIZE = 32; // 按钮触摸区域的边长
	/**
	 * With SIZE 32 the confirm area spans x 0 to 31, y 288 to 319, and the back area x 208 to 239
	 * on the same rows.
	 */
	static Touch confirm = new Touch(MyTools.OK, 0, 320 - SIZE, SIZE, SIZE);
	static Touch back = new Touch(MyTools.RETURN, 240 - SIZE, 320 - SIZE, SIZE, SIZE);
	/**
	 * Tested bit by bit against each button's act, so 3 enables both buttons and 0 enables
	 * neither.
	 */
	static int touchSet;

	public static void changeTouchCmd(int set) {
		touchSet = set;
	}

	/**
	 * Frame 0 of the ok_and_return sheet is the confirm icon and frame 1 the back icon, as in
	 * Message.
	 */
	public static void paint(Graphics g) {
		if (touchSet == MyTools.NONE) {
			return;
		}
		Image img = Pool.getImageFromPool(Resource.OK_AND_RETURN);
		if (img == null) {
			return;
		}
		// The sheet holds two frames side by side, so each frame is half the image's width.
		int w = img.getWidth() / 2;
		if ((touchSet & MyTools.OK) != 0) {
			// Anchored at the area's bottom-left and bottom-right, so an icon of any size keeps to
			// its corner.
			Tools.drawClipImg(g, img, w, img.getHeight(), 0, confirm.x, confirm.y + confirm.h,
					Graphics.LEFT | Graphics.BOTTOM, 0);
		}
		if ((touchSet & MyTools.RETURN) != 0) {
			Tools.drawClipImg(g, img, w, img.getHeight(), 1, back.x + back.w, back.y + back.h,
					Graphics.RIGHT | Graphics.BOTTOM, 0);
		}
	}

	public static Touch checkTouchedCmd(int x, int y) {
		// A disabled button never answers, even under the touch; confirm is tested first.
		if ((touchSet & MyTools.OK) != 0 && inside(confirm, x, y)) {
			return confirm;
		}
		if ((touchSet & MyTools.RETURN) != 0 && inside(back, x, y)) {
			return back;
		}
		return null;
	}

	private static boolean inside(Touch t, int x, int y) {
		// Bounds are half-open: a touch at x 32 misses confirm, while one at x 31 hits it.
		return x >= t.x && x < t.x + t.w && y >= t.y && y < t.y + t.h;
	}
}
