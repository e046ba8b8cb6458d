/*
 * Drives a new game with held keys and checks where the hero ends up. He moves about 3 pixels per
 * held step and is stopped by 阿青 and by the pond. A follower joins him and is hidden on the world
 * map of scene 1. He keeps walking when a second key is tapped.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The hero walks while a direction is held, blocked tiles and NPCs stop him, the world map shows small bodies. */
public class WalkTest {
	@Test
	public void walkStopsAtNpcAndTileThenSmallBodyOnTheWorldMap() {
		Player.newGame();
		MySprite hero = GameData.teamRoles[0];
		Player.hold(Player.RIGHT, 21);
		// Starting from x 120, 21 steps of 3 give 183, with a tolerance of 3.
		assertEquals(120 + 21 * 3, hero.xPosition, 3);
		assertEquals(160, hero.yPosition);
		Player.hold(Player.UP, 20);
		assertEquals(127, hero.yPosition); // 阿青 stands at (184,120)

		Player.press(Player.FIRE); // she joins: a follower for the world map
		for (int i = 0; i < 20 && Player.game().eventManager.inEventAutoPlay; i++) {
			Player.press(Player.FIRE);
			Player.frames(4);
		}
		assertEquals(2, GameData.teamRoles.length);
		Player.hold(Player.LEFT, 31); // clear of the pickup's area
		Player.hold(Player.DOWN, 43);
		Player.hold(Player.LEFT, 20);
		assertEquals(54, hero.xPosition); // the pond's tiles end at x 48
		assertTrue(GameData.teamRoles[1].visible);

		Player.hold(Player.DOWN, 10);
		Player.hold(Player.RIGHT, 13);
		Player.hold(Player.DOWN, 10); // 村口
		Player.waitForWalk();
		assertEquals(1, Player.game().sceneNum);
		assertSame(Pool.getImageFromPool("/av/role/small.gf"), hero.ani.av.img);
		assertFalse(GameData.teamRoles[1].visible);

		// A second key tapped while a direction is held: the hero walks on.
		SceneCanvas.self.keyPressed(Player.RIGHT);
		// keyPressed is called directly with no release, so RIGHT stays down while UP is pressed
		// and released.
		Player.frames(5);
		Player.press(Player.UP);
		int x = hero.xPosition;
		Player.frames(6);
		SceneCanvas.self.keyReleased(Player.RIGHT);
		assertTrue(hero.xPosition > x);
	}
}
