/*
 * Checks the start sequence: a key ends the logo, FIRE answers the music question, and the cover
 * menu follows.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The logo, the music question (yes here; every other test answers no) and the cover menu. */
public class StartTest {
	@Test
	public void logoThenMusicQuestionThenCover() {
		Player.start();
		assertEquals(SceneCanvas.STATE_LOGO, SceneCanvas.state);
		Player.press(Player.FIRE); // a key ends the logo
		assertEquals(SceneCanvas.STATE_SOUND, SceneCanvas.state);
		// The logo object is released once the canvas leaves it.
		assertNull(SceneCanvas.self.logo);
		Player.press(Player.FIRE); // yes
		assertTrue(Config.musicVolumn > 0);
		Player.waitFor("the cover menu", () -> SceneCanvas.self.cover != null && SceneCanvas.self.cover.state == Menu.STATE_MENU);
		assertEquals(SceneCanvas.STATE_COVER, SceneCanvas.state);
	}
}
