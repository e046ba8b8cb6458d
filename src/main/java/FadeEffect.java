/*
 * Drives the wipe frame by frame: setFadeIn and setFadeOut restart the step counter, and each
 * paint call draws the black cover for the current step and then advances it. When the counter
 * passes STEPS the wipe ends. A finished fade-out sets covered and calls game.start, and paint
 * then fills the whole screen until the next wipe begins.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The black wipe between scenes: blinds across, blinds down, or a frame closing to the middle.
 * A fade-out covers the screen step by step and then starts loading the next scene; the screen
 * stays covered until the next fade-in.
 */
public class FadeEffect {
	public static final int COUNT = 3; // 过渡效果的种类
	static final int STEPS = 16; // 每次渐变的帧数, 也是百叶窗的条宽

	int type;
	boolean fadeIn;
	boolean fading;
	boolean covered;
	int step;

	public void setType(int type) {
		// The modulo is negative for negative input, and abs maps it into 0..COUNT-1, so -4 gives
		// 1.
		this.type = Math.abs(type % COUNT);
	}

	public void setFadeIn() {
		fadeIn = true;
		fading = true;
		step = 0;
	}

	public void setFadeOut() {
		fadeIn = false;
		fading = true;
		step = 0;
	}

	public boolean inFading() {
		return fading;
	}

	public void paint(Graphics g) {
		int w = SceneCanvas.self.getWidth();
		int h = SceneCanvas.self.getHeight();
		g.setClip(0, 0, w, h);
		g.setColor(0x000000);
		if (!fading) {
			if (covered) {
				g.fillRect(0, 0, w, h);
			}
			return;
		}
		// How much is covered, from 0 (clear) to STEPS (black).
		int amount = fadeIn ? STEPS - step : step;
		if (type == 0) {
			for (int y = 0; y < h; y += STEPS) {
				// Bars of height amount repeat every STEPS pixels, so at amount 16 the bars touch
				// and the screen is black.
				g.fillRect(0, y, w, amount);
			}
		} else if (type == 1) {
			for (int x = 0; x < w; x += STEPS) {
				g.fillRect(x, 0, amount, h);
			}
		} else {
			// Each side closes by the same share of half the screen: amount 8 on a 240x320 screen
			// gives bw 60 and bh 80.
			int bw = (w / 2) * amount / STEPS;
			int bh = (h / 2) * amount / STEPS;
			g.fillRect(0, 0, w, bh);
			g.fillRect(0, h - bh, w, bh);
			g.fillRect(0, 0, bw, h);
			g.fillRect(w - bw, 0, bw, h);
		}
		step++;
		// step runs from 0 to STEPS inclusive, so a wipe draws STEPS + 1 frames, the last fully
		// clear or fully black.
		if (step > STEPS) {
			fading = false;
			covered = !fadeIn;
			if (!fadeIn) {
				SceneCanvas.self.game.start();
			}
		}
	}
}
