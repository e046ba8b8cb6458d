/*
 * Checks the first treasure box through simulated key presses, starting from a new game where
 * fixed holds of the arrow keys bring the hero below the box. One case makes the box need payment
 * and checks that confirm changes nothing, then resets the box from openedTreasureBox so the other
 * case finds it as it should in either run order. The other case opens it, checks the rewards,
 * saves to slot 0, leaves for the cover, continues, and checks that the box stays opened and pays
 * only once.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The box opens once, its contents go to the team, and it stays opened after a save and a continue. */
public class BoxTest {
	@BeforeClass
	public static void toTheBox() {
		Player.newGame();
		Player.waitForWalk();
		Player.hold(Player.RIGHT, 9);
		Player.hold(Player.DOWN, 40);
		Player.hold(Player.RIGHT, 18);
		Player.hold(Player.UP, 10); // below the box, facing it
	}

	/** A 短信宝箱 opens only once paid for, and the billing stand-in never answers paid. */
	@Test
	public void paidBoxStaysClosedOnConfirm() {
		Box box = (Box) Player.game().spriteLayer.getSprite(12, 1);
		short[] opened = GameData.openedTreasureBox;
		box.smsType = 1; // the data has none; closed, whatever the other case did
		box.setState(0);
		Player.waitFor("the box in front", () -> Player.game().inTreasureBoxArea);
		int money = GameData.money, items = GameData.getItemCount(1);

		Player.press(Player.FIRE);
		assertEquals(money, GameData.money);
		assertEquals(items, GameData.getItemCount(1));
		// The same array object shows that nothing was recorded as opened.
		assertSame(opened, GameData.openedTreasureBox);
		assertEquals(0, box.state);
		box.smsType = 0;
		// A null list means the box was never opened, so it goes back to closed; otherwise it is
		// shown open again.
		box.setState(opened == null ? 0 : 1);
	}

	@Test
	public void boxOpensOnceAndStaysOpenedAfterSaveAndLoad() {
		Game game = Player.game();
		int money = GameData.money, items = GameData.getItemCount(1);
		assertFalse(GameData.haveEquip(1, 2, (byte) 2));

		Player.press(Player.FIRE);
		Player.waitForWalk();
		assertEquals(money + 100, GameData.money);
		assertEquals(items + 1, GameData.getItemCount(1));
		assertTrue(GameData.haveEquip(1, 2, (byte) 2));
		assertEquals(1, ((Box) game.spriteLayer.getSprite(12, 1)).state);
		// A second confirm on the opened box pays nothing more.
		Player.press(Player.FIRE);
		assertEquals(money + 100, GameData.money);

		GameData.save(0); // the system menu's 储存记录 on slot 0
		GameData.updateRmsInfo();
		Player.leaveToCover();
		// Leaving for the cover clears the list, so the values after the continue can only come
		// from the save.
		assertNull(GameData.openedTreasureBox);
		synchronized (SceneCanvas.self) { // continue, behind the copy-protection check
			Main.self.iscontinueGame = true;
			Main.self.loadIndex = 0;
			Main.self.continueGame();
		}
		Player.waitForWalk();
		assertEquals(money + 100, GameData.money);
		assertArrayEquals(new short[] { 1 }, GameData.openedTreasureBox);
		assertEquals(1, ((Box) Player.game().spriteLayer.getSprite(12, 1)).state);
		Player.press(Player.FIRE); // the hero is back in front of the box
		Player.waitForWalk();
		assertEquals(money + 100, GameData.money);
	}
}
