/*
 * Shared driver for all game tests. It boots the MIDlet, then pushes key events into
 * SceneCanvas.self and waits by polling the canvas's frame counter and game flags. Nothing is
 * called on the game thread. Every wait runs in the test thread with a time limit, and waitFor
 * fails the test when its limit passes. Helpers build on one another: toCover, then toChapter,
 * then newGame, then newGameInTheBackHill. Each leaves the game in a known state for the next
 * step.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in headless MicroEmulator, as a player's phone would, and presses its keys
 * through SceneCanvas. Each test class runs in a JVM of its own.
 */
public class Player {
	/**
	 * The soft keys use the negative codes -6 and -7. The other keys are digit characters, which
	 * Key.getGameKey maps to Canvas directions and FIRE.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static final int UP = '2', LEFT = '4', RIGHT = '6', DOWN = '8', FIRE = '5';

	static void start() {
		// Uses an in-memory record store, so no saves outlive the run. The MIDlet is loaded by the
		// system class loader, so its statics are the same ones these tests read.
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Main" });
	}

	/** Starts the game and answers the music question; returns at the cover menu. */
	static void toCover(boolean music) {
		start();
		waitFor("the music question", () -> SceneCanvas.state == SceneCanvas.STATE_SOUND);
		// FIRE answers yes and the right soft key answers no; the assertion then checks the volume
		// agrees.
		press(music ? FIRE : RIGHT_SOFT);
		assertEquals(music, Config.musicVolumn > 0);
		waitFor("the cover menu", () -> SceneCanvas.self.cover != null && SceneCanvas.self.cover.state == Menu.STATE_MENU);
	}

	/** A new game begun behind the copy-protection check, as the menu begins it after a pass. */
	static void newGame() {
		toCover(false);
		toChapter();
		press(RIGHT_SOFT);
		waitForWalk();
	}

	/** A new game, walked east out of the village into 后山 (scene 3). */
	static void newGameInTheBackHill() {
		newGame();
		walk(RIGHT, () -> game().sceneNum == 3);
		waitForWalk();
	}

	/** From the cover, a new game behind the check with the default name; returns at its chapter. */
	static void toChapter() {
		synchronized (SceneCanvas.self) {
			Main.self.isnewGame = true;
			Main.self.newGame();
		}
		press(LEFT_SOFT);
		waitFor("the opening chapter", () -> game() != null && game().state == Game.STATE_CHAPTER);
	}

	/** Back at the cover menu, as the system menu's 离开游戏 leaves. */
	static void leaveToCover() {
		synchronized (SceneCanvas.self) {
			Main.self.showCover();
			GameData.clearAllData();
		}
		waitFor("the cover menu", () -> SceneCanvas.self.cover.state == Menu.STATE_MENU);
	}

	static Game game() {
		return SceneCanvas.self.game;
	}

	static MySprite hero() {
		return GameData.teamRoles[0];
	}

	/** Walking: the scene loaded, no fade, and the alerts gone (the scene's name), which hold the keys. */
	static void waitForWalk() {
		// Needs the game state and the walk sub-state, plus no fade and no key mask; any one of
		// them could still be swallowing keys.
		waitFor("walking", () -> game().state == Game.STATE_GAMEING && game().gameState == Game.GAME_WALK
				&& !game().fadeeffect.inFading() && !game().keyMask);
		// Lets two frames run on the walking state before alertTime is read.
		frames(2);
		waitFor("the alerts", () -> game().alertTime == 0);
	}

	/** Holds a direction until the condition holds. */
	static void walk(int keyCode, BooleanSupplier until) {
		SceneCanvas.self.keyPressed(keyCode);
		waitFor("the walk's end", until);
		SceneCanvas.self.keyReleased(keyCode);
		frames(2);
	}

	/** Presses a key, again while an alert holds the keys, until the condition holds. */
	static void pressUntil(int keyCode, String what, BooleanSupplier done) {
		// Presses once per poll, and each press waits two frames before the condition is tested.
		// The loop is limited only by waitFor's 15 seconds.
		waitFor(what, () -> {
			press(keyCode);
			return done.getAsBoolean();
		});
	}

	/** Pages the talks of a running script until the condition holds. */
	static void talk(BooleanSupplier until) {
		waitFor("the talk", () -> {
			if (game().inChating && game().chatBoard.state == Chat.STATE_CHAT) {
				press(FIRE);
			}
			return until.getAsBoolean();
		});
	}

	static void press(int keyCode) {
		SceneCanvas.self.keyPressed(keyCode);
		SceneCanvas.self.keyReleased(keyCode);
		// Two frames give the game loop time to act on the key before the caller inspects state.
		frames(2);
	}

	static void hold(int keyCode, int frameCount) {
		SceneCanvas.self.keyPressed(keyCode);
		frames(frameCount);
		SceneCanvas.self.keyReleased(keyCode);
		frames(2);
	}

	/** Waits until the canvas has painted this many more frames. */
	static void frames(int count) {
		// Counts changes of threadStep, not its value. For example, with count 2, steps 7, 8, 10
		// seen across polls count as two frames. After 10 seconds it returns without failing.
		int seen = 0, last = SceneCanvas.self.threadStep;
		long end = System.currentTimeMillis() + 10000;
		while (seen < count && System.currentTimeMillis() < end) {
			sleep(2);
			int now = SceneCanvas.self.threadStep;
			if (now != last) {
				seen++;
				last = now;
			}
		}
	}

	static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			// A timeout fails with the given description, after at least one poll.
			assertTrue("waiting for " + what, System.currentTimeMillis() < end);
			sleep(10);
		}
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupt becomes an unchecked exception, so the helpers need no throws clause.
			throw new RuntimeException(e);
		}
	}
}
