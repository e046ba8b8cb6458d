/*
 * The listener set by pay answers only once: answer clears it before the call, so later key or
 * pointer presses report nothing until pay is called again.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the phone's billing service, which cannot be had here. It shows the charge with
 * its two soft keys and always answers unpaid: confirm and back both call the listener's
 * chargeResult with a non-zero result. Nothing here ever answers paid.
 */
public class PayCenter {
	/**
	 * Non-zero answers: the service is missing, or the player went back.
	 */
	private static final int RESULT_UNAVAILABLE = 1;
	private static final int RESULT_CANCEL = 2;

	int width;
	int height;
	boolean swapSoftButton;
	String text;
	PayListener listener;
	Font font = Tools.myFont;

	public PayCenter(MIDlet midlet, int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Some phones have confirm on the right soft key and back on the left.
	 */
	public void setSwapSoftButton(boolean swap) {
		swapSoftButton = swap;
	}

	/**
	 * amount is in fen; the answer comes later through the listener.
	 */
	public void pay(int amount, String chargeCode, String text, PayListener listener) {
		this.text = text;
		this.listener = listener;
	}

	public void paint(Graphics g) {
		g.setFont(font);
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);
		g.setColor(0x000000);
		int rowH = font.getHeight() + 2;
		String[] lines = Tools.splitStr(text != null ? text : "", "\n", width - 10);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], 5, 5 + i * rowH, Graphics.TOP | Graphics.LEFT);
		}
		g.drawString(swapSoftButton ? "返回" : "确定", 2, height - 2, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(swapSoftButton ? "确定" : "返回", width - 2, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}

	public void keyPressed(int gameAction) {
		int confirm = swapSoftButton ? Key.RIGHT_SOFT : Key.LEFT_SOFT;
		int back = swapSoftButton ? Key.LEFT_SOFT : Key.RIGHT_SOFT;
		if (gameAction == confirm || gameAction == 8) {
			answer(RESULT_UNAVAILABLE, "计费服务不可用");
		} else if (gameAction == back) {
			answer(RESULT_CANCEL, "返回");
		}
	}

	/**
	 * The two soft-key labels along the bottom edge, each half the width.
	 */
	public void pointerPressed(int x, int y) {
		if (y >= height - font.getHeight() - 4) {
			keyPressed(x < width / 2 ? Key.LEFT_SOFT : Key.RIGHT_SOFT);
		}
	}

	private void answer(int result, String info) {
		PayListener l = listener;
		listener = null;
		if (l != null) {
			l.chargeResult(result, info);
		}
	}
}
