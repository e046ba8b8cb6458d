/*
 * Checks run in a fixed order: the soft-key codes first, then the five keypad digits that stand
 * for moves and fire, then the remaining keypad codes, and only then the canvas's own game-action
 * mapping. A device that also maps a digit to an action therefore never has that digit reach the
 * mapping.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Maps the phone's raw key codes to the codes the game compares: the soft keys to LEFT_SOFT and
 * RIGHT_SOFT, 2/4/6/8/5, the arrows and select to the game actions UP, LEFT, RIGHT, DOWN and
 * FIRE, other digits, * and # unchanged.
 */
public class Key {

	public static final int LEFT_SOFT = -6;

	public static final int RIGHT_SOFT = -7;

	public static int getGameKey(int keyCode) {
		switch (keyCode) {
			case -6:
				return LEFT_SOFT;
			case -7:
				return RIGHT_SOFT;
			case Canvas.KEY_NUM2:
				return Canvas.UP;
			case Canvas.KEY_NUM4:
				return Canvas.LEFT;
			case Canvas.KEY_NUM6:
				return Canvas.RIGHT;
			case Canvas.KEY_NUM8:
				return Canvas.DOWN;
			case Canvas.KEY_NUM5:
				return Canvas.FIRE;
		}
		if ((keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
				|| keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) {
			return keyCode;
		}
		// MIDP's getGameAction throws IllegalArgumentException for a code the device does not
		// know, so 0 here means the key has no action.
		try {
			return SceneCanvas.self.getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}
}
