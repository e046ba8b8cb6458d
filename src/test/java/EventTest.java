/*
 * Plays a fresh game from the village start through its automatic pickup event and out of the
 * scene's exit, pressing keys through Player and reading the static game state. Money and potion
 * counts are read before the walk and checked as deltas, so the test does not depend on what a new
 * game grants. The exit is checked twice: during the fade, while the old map is still loaded, and
 * again once walking resumes.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The pickup (an automatic event) gives money, items and materials; 村口 (换场景) changes the scene after the fade. */
public class EventTest {
	@Test
	public void pickupGivesThingsThenExitChangesSceneAfterFade() {
		Player.newGame();
		Game game = Player.game();
		MySprite hero = GameData.teamRoles[0];
		int money = GameData.money, items = GameData.getItemCount(2);
		Player.hold(Player.DOWN, 25);
		assertTrue(game.eventManager.inEventAutoPlay);
		assertTrue(hero.yPosition < 235); // the event stopped the walk
		Player.waitFor("its talk", () -> game.inChating);
		// At most 20 presses; a talk that never closes then fails in the waitFor below.
		for (int i = 0; i < 20 && game.inChating; i++) {
			Player.press(Player.FIRE);
		}
		Player.waitFor("the end of the event", () -> !game.eventManager.inEventAutoPlay);
		assertEquals(money + 50, GameData.money);
		assertEquals(items + 2, GameData.getItemCount(2));
		assertEquals(6, GameData.getStuffCount(3));
		assertEquals(1, GameData.getStuffCount(13));
		assertEquals(1, GameData.getStuffCount(23));

		Map village = game.map;
		SceneCanvas.self.keyPressed(Player.DOWN);
		Player.waitFor("村口", () -> game.keyMask);
		SceneCanvas.self.keyReleased(Player.DOWN);
		assertTrue(game.fadeeffect.inFading());
		assertSame(village, game.map);
		assertTrue(hero.yPosition > 300);
		Player.waitForWalk();
		assertNotSame(village, game.map);
		assertEquals(1, game.sceneNum);
		assertEquals(64, hero.xPosition);
		assertEquals(208, hero.yPosition);
	}
}
