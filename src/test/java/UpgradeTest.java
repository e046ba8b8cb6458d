/*
 * Plays a new game by key presses to the smith of scene 2 and upgrades the bag's first weapon
 * twice, three ores each time. A third try past the limit changes nothing, and ores left in the
 * slots return to the bag on leaving.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The smith of scene 2 (铁匠, 升级装备 1) upgrades a weapon from the bag with three ores,
 * which are spent, up to Equip.MaxupdateNum; the next try is refused.
 */
public class UpgradeTest {
	/** Fills the three ore slots from the cursor on slot 1, tries the upgrade, goes back to slot 1. */
	static void upgrade() {
		// Each ore slot takes two FIRE presses and then one row down; the FIRE after the loop is
		// the upgrade try.
		for (int i = 0; i < 3; i++) {
			Player.press(Player.FIRE);
			Player.press(Player.FIRE);
			Player.press(Player.DOWN);
		}
		Player.press(Player.FIRE);
		Player.press(Player.DOWN);
		Player.press(Player.DOWN);
	}

	@Test
	public void upgradesSpendOresUpToTheLimit() {
		Player.newGame();
		GameData.addStuff(3, 6); // the six 优质 ores of the pickup on the road (EventTest)
		Player.walk(Player.RIGHT, () -> Player.hero().xPosition >= 184);
		Player.hold(Player.DOWN, 20); // down against the smith
		Player.waitFor("the smith's event", () -> Player.game().eventManager.inManualEvent);
		Player.press(Player.FIRE);
		Player.talk(() -> Player.game().gameState == Game.GAME_UP_EQUIP);
		UpEquip up = Player.game().upequip;

		Equip sword = GameData.realEquipInBag[0][0]; // 铁剑
		Player.press(Player.FIRE);
		Player.press(Player.FIRE);
		assertSame(sword, up.UpdateEquip);
		Player.press(Player.DOWN);
		upgrade();
		assertEquals(1, sword.updateNum);
		assertEquals(9, sword.addEquipAtk); // three 优质 ores: quality 9
		assertEquals(3, GameData.getStuffCount(3));
		// A success empties all three slots, so every upgrade needs three fresh ores from the bag.
		assertArrayEquals(new short[3], up.chooseStuff);
		upgrade();
		assertEquals(2, sword.updateNum);
		// The second upgrade adds another 9 to the first, giving 18.
		assertEquals(18, sword.addEquipAtk);
		assertEquals(0, GameData.getStuffCount(3));

		GameData.addStuff(3, 3); // a third set comes only with paid awards (gift 2, BuyMoney)
		upgrade(); // 升级次数已满
		// The refused try keeps its three ores in the slots, so the bag count stays 0 here and
		// goes back to 3 only after leaving.
		assertEquals(2, sword.updateNum);
		assertEquals(18, sword.addEquipAtk);
		assertEquals(0, GameData.getStuffCount(3));

		Player.press(Player.RIGHT_SOFT); // the slotted ores and the sword go back to the bag
		Player.waitForWalk();
		assertEquals(3, GameData.getStuffCount(3));
		assertSame(sword, GameData.realEquipInBag[0][0]);
	}
}
