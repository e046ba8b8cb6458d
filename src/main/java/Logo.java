/*
 * Paints a black screen with a centred waiting text. The time check runs inside paint, so the
 * switch comes on the first repaint past 2000 ms, or earlier on any key.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The first screen. After two seconds or a key it hands on to the music question.
 */
public class Logo {
	long startTime = System.currentTimeMillis();

	public void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		Tools.drawFontWithShadow(g, "请稍候", SceneCanvas.self.width / 2, SceneCanvas.self.height / 2, 0xffffff,
				0x000000, Graphics.BOTTOM | Graphics.HCENTER);
		if (System.currentTimeMillis() - startTime > 2000) {
			next();
		}
	}

	public void keyPressed(int key) {
		next();
	}

	private void next() {
		SceneCanvas.state = SceneCanvas.STATE_SOUND;
		SceneCanvas.self.logo = null;
	}
}
