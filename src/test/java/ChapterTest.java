/*
 * Starts a new game from the cover, waits for the opening chapter's text, and checks that confirm
 * does nothing while it scrolls. It then holds DOWN until the text has passed and checks that
 * confirm enters scene 2 at the entry point. Last, it leaves for the cover and starts another game
 * that must open with the chapter again.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The chapter's text scrolls, and confirm leaves it for the scene once it has passed; the
 * new game then stands in scene 2 at its entry point (the name: NameTest). A second new game, after
 * leaving the first for the cover, opens with the chapter again.
 */
public class ChapterTest {
	@Test
	public void textScrollsThenConfirmLeavesForTheScene() {
		Player.toCover(false);
		synchronized (SceneCanvas.self) {
			Main.self.isnewGame = true;
			Main.self.newGame();
		}
		Player.press(Player.LEFT_SOFT);
		Player.waitFor("the opening chapter", () -> Player.game() != null && Player.game().chapter != null
				&& Player.game().chapter.contentArr != null);
		Chapter chapter = Player.game().chapter;
		int top = chapter.contentY;
		Player.waitFor("the text to scroll", () -> chapter.contentY < top);
		Player.press(Player.FIRE);
		// Confirm while the text is still showing keeps the same chapter.
		assertSame(chapter, Player.game().chapter);
		// DOWN is held through a direct key press and only released after the wait, so the scroll
		// stays fast for the whole wait.
		SceneCanvas.self.keyPressed(Player.DOWN);
		// The text has passed once its top is above the area's top by more than its full height,
		// one row space per line.
		Player.waitFor("the text to pass", () -> chapter.contentY < chapter.contentXYWH[1]
				- chapter.contentArr.length * Tools.FONT_ROW_SPACE);
		SceneCanvas.self.keyReleased(Player.DOWN);
		Player.press(Player.FIRE);
		assertNull(Player.game().chapter);
		Player.waitForWalk();
		assertEquals(2, Player.game().sceneNum);
		assertEquals(120, GameData.teamRoles[0].xPosition);
		assertEquals(160, GameData.teamRoles[0].yPosition);

		Player.leaveToCover();
		Player.toChapter();
	}
}
