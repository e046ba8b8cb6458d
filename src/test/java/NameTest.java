/*
 * Drives the naming screen twice in one JVM. The first time it keeps the default name. Then it
 * leaves to the cover and starts a second new game, typing a name into the form. In both cases it
 * checks what reaches GameData once the scene is entered.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** The name screen hands the default name, or a typed one, to the hero. */
public class NameTest {
	/**
	 * Takes the canvas's monitor while setting isnewGame and calling newGame, the same lock
	 * Player's helpers take. It then requires the canvas to be on the define screen.
	 */
	static void nameScreen() {
		synchronized (SceneCanvas.self) {
			Main.self.isnewGame = true;
			Main.self.newGame();
		}
		assertEquals(SceneCanvas.STATE_DEFINE, SceneCanvas.state);
	}

	/**
	 * Skips the opening chapter with the right soft key and returns only once the hero can walk.
	 */
	static void enterScene() {
		Player.waitFor("the opening chapter", () -> Player.game() != null && Player.game().state == Game.STATE_CHAPTER);
		Player.press(Player.RIGHT_SOFT);
		Player.waitForWalk();
	}

	@Test
	public void defaultAndTypedNamesReachTheHero() {
		Player.toCover(false);
		nameScreen();
		Player.press(Player.LEFT_SOFT);
		enterScene();
		String defaultName = GameData.teamRoles[0].name;
		assertEquals("侠客", defaultName);

		// Leave to the cover as the system menu does, then name the hero.
		synchronized (SceneCanvas.self) {
			Main.self.stopMusic();
			Main.self.showCover();
			// Without clearing the data, the second new game could start with the first game's
			// team still in place.
			GameData.clearAllData();
		}
		Player.waitFor("the cover menu", () -> SceneCanvas.self.cover.state == Menu.STATE_MENU);
		nameScreen();
		Player.press(Player.RIGHT_SOFT);
		Player.waitFor("the name form", () -> Main.disp.getCurrent() instanceof Form);
		Form form = (Form) Main.disp.getCurrent();
		((TextField) form.get(0)).setString("阿明");
		// Sends the OK command straight to definename's listener. The form's own buttons are never
		// pressed.
		SceneCanvas.self.definename.commandAction(new Command("确定", Command.OK, 1), form);
		Player.waitFor("the canvas again", () -> Main.disp.getCurrent() == SceneCanvas.self);
		Player.press(Player.LEFT_SOFT);
		// Back on the canvas, the left soft key moves Define to COMMIT, and the next FIRE confirms
		// the typed name.
		assertEquals(Define.COMMIT, Define.dnState);
		Player.press(Player.FIRE);
		enterScene(); // the second new game opens with its chapter too
		assertEquals("阿明", GameData.teamRoles[0].name);
		assertEquals("阿明", GameData.roleNames[0]);
	}
}
