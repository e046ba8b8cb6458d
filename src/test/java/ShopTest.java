/*
 * Walks a new game's hero up to the scene 2 shopkeeper and runs four shops by menu index: buy
 * items, buy equipment, sell items, sell equipment. Money is tracked from the starting 200: 160,
 * then 10, 20 and 57. One purchase asks for more than the purse holds, which must cap the count
 * and offer BuyMoney.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The shopkeeper of scene 2 (掌柜) sells and buys items and equipment for money; a count
 * the purse cannot pay offers BuyMoney.
 */
public class ShopTest {
	/** Talks to the shopkeeper in front of the hero and picks the shop with this index. */
	static Shop open(int choice) {
		// The hero must be walking and facing a manual event, with no automatic one running.
		Player.waitFor("the talk to be there", () -> Player.game().gameState == Game.GAME_WALK
				&& !Player.game().eventManager.inEventAutoPlay && Player.game().eventManager.inManualEvent);
		Player.press(Player.FIRE);
		Player.talk(() -> Player.game().inChating && Player.game().chatBoard.state == Chat.STATE_CHOOSE);
		for (int i = 0; i < choice; i++) {
			Player.press(Player.DOWN);
		}
		Player.press(Player.FIRE);
		Player.waitFor("the shop", () -> Player.game().gameState == Game.GAME_SHOP);
		return Player.game().shop;
	}

	/** In an open shop: the entry at this index, this many of it, 是. */
	static void trade(Shop shop, int index, int count) {
		for (int i = 0; i < index; i++) {
			Player.press(Player.RIGHT);
		}
		Player.press(Player.FIRE);
		for (int i = 0; i < count; i++) {
			Player.press(Player.RIGHT);
		}
		Player.press(Player.FIRE);
		Player.press(Player.LEFT);
		Player.press(Player.FIRE);
		assertEquals(Shop.TRADESTATE_CHOOSING, shop.tradeState);
	}

	static void close() {
		Player.press(Player.RIGHT_SOFT);
		Player.waitForWalk();
	}

	@Test
	public void buyAndSellItemsAndEquipment() {
		Player.newGame();
		Player.walk(Player.DOWN, () -> Player.hero().yPosition >= 215);
		Player.walk(Player.LEFT, () -> Player.hero().xPosition <= 56);
		Player.hold(Player.UP, 10); // up against the shopkeeper
		assertEquals(200, GameData.money);

		trade(open(0), 0, 2); // 买道具: 金创药 at 20
		// 200 - 2 × 20 = 160; five potions means the game starts with three.
		assertEquals(160, GameData.money);
		assertEquals(5, GameData.getItemCount(1));
		close();

		Shop shop = open(1); // 买装备: 铁剑 at 150
		Player.press(Player.RIGHT);
		Player.press(Player.RIGHT);
		Player.press(Player.FIRE);
		Player.press(Player.RIGHT);
		Player.press(Player.RIGHT);
		// 160 buys one sword at 150, and a second would need 300, so the count stays at 1 and a
		// note is shown.
		assertEquals(1, shop.tradeCount); // a second one is more than the purse holds
		assertTrue(shop.showInfo);
		Player.press(Player.FIRE);
		assertTrue(shop.isbuyMoney);
		assertEquals(BuyMoney.STATE_BUY_MONEY, shop.money.state);
		Player.press(Player.RIGHT_SOFT);
		assertFalse(shop.isbuyMoney);
		Player.press(Player.FIRE);
		Player.press(Player.LEFT);
		Player.press(Player.FIRE);
		// The cancelled BuyMoney changes nothing, and one sword costs 160 - 150 = 10.
		assertEquals(10, GameData.money);
		assertEquals(2, GameData.realEquipInBag[0].length);
		close();

		trade(open(2), 0, 1); // 卖道具: 金创药 at 10
		assertEquals(20, GameData.money);
		assertEquals(4, GameData.getItemCount(1));
		close();

		Equip old = GameData.realEquipInBag[0][0];
		trade(open(3), 0, 1); // 卖装备: the first 铁剑, rank 1 at half of 75
		// Half of 75 is 37, so 20 + 37 = 57.
		assertEquals(57, GameData.money);
		assertEquals(1, GameData.realEquipInBag[0].length);
		// The sword left in the bag is a different object, so the first one was the one sold.
		assertNotSame(old, GameData.realEquipInBag[0][0]);
		close();
	}
}
