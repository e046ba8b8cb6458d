import static org.junit.Assert.*;

import org.junit.Test;

/** Job 1: the logo, the music question and the cover menu. */
public class StartTest {
	@Test
	public void logoThenMusicQuestionThenCover() {
		Player.toCover(true);
		assertNull(SceneCanvas.self.logo);
		assertEquals(SceneCanvas.STATE_COVER, SceneCanvas.state);
	}
}
