/*
 * Walks a new game's hero to the elder's side and talks to him. It checks that the elder turns,
 * that a press while text is typing keeps the same board, and that the first choice shows its
 * answer and records task 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The elder's talk pages to its end, turns him to the hero, and its choice picks a branch that adds a task. */
public class TalkTest {
	@Test
	public void elderTalkChoiceAddsTask() {
		Player.newGame();
		Game game = Player.game();
		// The elder is the sprite with layerType 1 and id 2.
		MySprite elder = (MySprite) game.spriteLayer.getSprite(1, 2);
		Player.hold(Player.UP, 13);
		Player.hold(Player.LEFT, 30); // stopped on the elder's right
		assertEquals(0, elder.currentDirect);

		Player.press(Player.FIRE);
		Player.waitFor("the talk", () -> game.inChating);
		assertEquals(3, elder.currentDirect);
		Chat first = game.chatBoard;
		Player.press(Player.FIRE); // the text is still typing: it is shown whole, the talk stays
		assertSame(first, game.chatBoard);
		pageToEnd(game);
		Player.waitFor("the choice", () -> game.chatBoard != null && game.chatBoard.state == Chat.STATE_CHOOSE);
		assertArrayEquals(new String[] { "愿意", "不愿意" }, game.chatBoard.chooseStr);
		assertNull(GameData.taskIds);
		Player.press(Player.FIRE);
		Player.waitFor("the answer", () -> game.chatBoard != null && game.chatBoard.chatArr != null);
		assertEquals("2.好！山贼头目就在后山山口。", game.chatBoard.chatArr[0]);
		pageToEnd(game);
		Player.waitFor("the end of the event", () -> !game.eventManager.inEventAutoPlay);
		assertArrayEquals(new short[] { 1 }, GameData.taskIds);
	}

	/**
	 * Presses FIRE up to 20 times until the board is replaced or gone.
	 */
	static void pageToEnd(Game game) {
		Chat board = game.chatBoard;
		for (int i = 0; i < 20 && game.chatBoard == board; i++) {
			Player.press(Player.FIRE);
		}
	}
}
