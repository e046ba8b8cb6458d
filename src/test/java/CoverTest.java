/*
 * Walks the cover menu by label with simulated keys. It pages help and about, toggles music off in
 * the settings, checks that both continue and new game first show the copy-protection screen, and
 * ends with exit. After each copy-protection check the test sets the canvas state back to the
 * cover by hand, so the menu takes keys again.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The cover menu's pages, settings, the copy-protection screen and exit. */
public class CoverTest {
	static Menu menu() {
		return SceneCanvas.self.cover;
	}

	static void choose(String label) {
		// Steps right until the label is under the cursor, so a label missing from usedMenu would
		// loop forever.
		while (!menu().usedMenu[menu().menuIndex].equals(label)) {
			Player.press(Player.RIGHT);
		}
		Player.press(Player.FIRE);
	}

	@Test
	public void pagesSettingsCopyProtectionAndExit() {
		Player.toCover(false);
		choose("游戏帮助");
		Player.frames(2);
		assertEquals(Menu.STATE_HELP, menu().state);
		assertTrue(GameData.maxPage > 1);
		Player.press(Player.RIGHT);
		assertEquals(1, GameData.curPage);
		Player.press(Player.LEFT);
		assertEquals(0, GameData.curPage);
		Player.press(Player.RIGHT_SOFT);
		choose("关于我们");
		Player.frames(2);
		assertEquals(Menu.STATE_ABOUT, menu().state);
		Player.press(Player.RIGHT);
		assertEquals(1, GameData.curPage);
		Player.press(Player.RIGHT_SOFT);

		choose("游戏设置");
		// After one FIRE the volume is above zero, and after a second it is 0.
		Player.press(Player.FIRE);
		assertTrue(Config.musicVolumn > 0);
		Player.press(Player.FIRE);
		assertEquals(0, Config.musicVolumn);
		Player.press(Player.RIGHT_SOFT);
		assertEquals(Menu.STATE_MENU, menu().state);

		choose("再续情缘");
		assertEquals(SceneCanvas.STATE_CHECK_PC, SceneCanvas.state);
		SceneCanvas.state = SceneCanvas.STATE_COVER;
		choose("初涉江湖");
		assertEquals(SceneCanvas.STATE_CHECK_PC, SceneCanvas.state);
		// New game stops at that screen before any game is created.
		assertNull(SceneCanvas.self.game);
		SceneCanvas.state = SceneCanvas.STATE_COVER;

		choose("归隐山林");
		// After exit the running MIDlet is no longer this game's.
		assertNotSame(Main.self, MIDletBridge.getCurrentMIDlet());
	}
}
