/*
 * Centres the fixed-size game image on the phone's real screen and routes pointer events back into
 * it. drawVKpad measures the screen once and stores the offsets, and the pointer methods subtract
 * those same offsets, so touch coordinates match what was drawn. Presses go to the cover, game or
 * naming screen, whichever the canvas state names, while drags and releases reach only the game
 * screen. Every dispatch holds the canvas's monitor.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The bridge between the phone's screen and the 240x320 game image: it draws the image centred
 * on the real screen, and moves touches back into the image's frame for the screen in charge.
 */
public class VKey {
	public static int lastKeyAction; // 最后按下的键, 0表示没有
	public static int maxVolume = 100; // Music.setVolume的音量范围是0-100
	static int offX, offY; // 游戏画面在真实屏幕上的位置
	static Canvas screen;

	/**
	 * SceneCanvas reports the game's own 240x320 as its size, so the real screen is measured on
	 * a full-screen Canvas of its own.
	 */
	public static void drawVKpad(Graphics screenG, Image gameScreen) {
		// Runs only on the first draw; until then offX and offY are 0, so earlier touches are
		// passed on unshifted.
		if (screen == null) {
			screen = new Canvas() {
				protected void paint(Graphics g) {
				}
			};
			screen.setFullScreenMode(true);
			// A 360x640 screen and a 240x320 image give offX 60 and offY 160.
			offX = (screen.getWidth() - gameScreen.getWidth()) / 2;
			offY = (screen.getHeight() - gameScreen.getHeight()) / 2;
		}
		// The black border is only painted when the image leaves room around it; a smaller screen
		// gives negative offsets, no fill, and a cropped image.
		if (offX > 0 || offY > 0) {
			screenG.setColor(0x000000);
			screenG.fillRect(0, 0, screen.getWidth(), screen.getHeight());
		}
		screenG.drawImage(gameScreen, offX, offY, Graphics.TOP | Graphics.LEFT);
	}

	public static void pointerPressed(int x, int y) {
		// A touch at (70, 170) with offsets 60 and 160 becomes (10, 10) in the image.
		x -= offX;
		y -= offY;
		// Reading the state and calling the screen under one lock keeps the state from changing
		// between the check and the call.
		synchronized (SceneCanvas.self) {
			switch (SceneCanvas.state) {
			case SceneCanvas.STATE_COVER:
				if (SceneCanvas.self.cover != null)
					SceneCanvas.self.cover.pointerPressed(x, y);
				break;
			case SceneCanvas.STATE_PLAY:
				if (SceneCanvas.self.game != null)
					SceneCanvas.self.game.pointerPressed(x, y);
				break;
			case SceneCanvas.STATE_DEFINE:
				if (SceneCanvas.self.definename != null)
					SceneCanvas.self.definename.pointerPressed(x, y);
				break;
			}
		}
	}

	/**
	 * Only the game screen gets drags, and only while play is the state; other states drop them.
	 */
	public static void pointerDragged(int x, int y) {
		synchronized (SceneCanvas.self) {
			if (SceneCanvas.state == SceneCanvas.STATE_PLAY && SceneCanvas.self.game != null)
				SceneCanvas.self.game.pointerDragged(x - offX, y - offY);
		}
	}

	public static void pointerReleased(int x, int y) {
		synchronized (SceneCanvas.self) {
			if (SceneCanvas.state == SceneCanvas.STATE_PLAY && SceneCanvas.self.game != null)
				SceneCanvas.self.game.pointerReleased(x - offX, y - offY);
		}
	}
}
