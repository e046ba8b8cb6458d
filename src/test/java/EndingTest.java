/*
 * Places the hero just below the summit of the back hill, walks up into the ending event and pages
 * its talk until the ending screen appears. It checks the ending's text and type, waits for the
 * scroll to finish, and confirms back to the cover, where the game and the team have been cleared.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The summit event of 后山 (id 32) plays 游戏结局,1, which shows the ending and returns to the cover. */
public class EndingTest {
	@Test
	public void endingShownThenCover() {
		Player.newGameInTheBackHill();
		Game game = Player.game();
		// The way up leads through the boss's gap, won in ScriptedBattleTest; here the hero stands
		// past it, below the summit, and walks up into the event's area.
		MySprite hero = GameData.teamRoles[0];
		synchronized (SceneCanvas.self) {
			hero.xPosition = 120;
			hero.yPosition = 100;
			// Set under the canvas lock after the position is changed directly, so the frame loop
			// never sees half of the move.
			hero.initFollowCoord();
		}
		Player.walk(Player.UP, () -> game.eventManager.inEventAutoPlay);
		// FIRE pages the talk until the game reaches its ending state.
		while (game.state != Game.STATE_ENDING) {
			Player.press(Player.FIRE); // the talk
		}
		assertTrue(java.util.Arrays.asList(game.endingContentArr).contains("全剧终"));
		assertEquals(1, game.endingType);
		Player.press(Player.FIRE); // speeds the scroll up
		Player.waitFor("the ending's end", () -> game.storyEnd);
		Player.press(Player.FIRE);
		Player.waitFor("the cover menu", () -> SceneCanvas.state == SceneCanvas.STATE_COVER
				&& SceneCanvas.self.cover.state == Menu.STATE_MENU);
		assertNull(SceneCanvas.self.game);
		// Returning to the cover also clears the team, not only the game.
		assertNull(GameData.teamRoles);
	}
}
