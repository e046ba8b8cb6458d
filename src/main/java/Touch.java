/**
 * One button of the bottom command bar; act 1 is confirm (the left soft key), act 2 is back (the
 * right soft key).
 */
public class Touch {
	public int act;
	/**
	 * Touch area in game-image pixels: top-left x and y, then width and height.
	 */
	int x, y, w, h;

	Touch(int act, int x, int y, int w, int h) {
		this.act = act;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}
}
