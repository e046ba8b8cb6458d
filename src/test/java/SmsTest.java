/*
 * Walks the 超级体验 menu of a new game. A game-money purchase must take 100 and add five potions. A
 * billed purchase goes through STATE_WAIT, shows 购买失败 and leaves money, bag and payedTotal
 * untouched. The BuyMoney and gift boards must be dropped from the game when closed.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The 超级体验 list. In 超值服务 an entry priced in game money is bought, one charged
 * through the billing stand-in fails with 购买失败 and grants nothing; BuyMoney and the gift board
 * (领取礼品) open and close.
 */
public class SmsTest {
	/**
	 * alertStr is private, so it is read by reflection.
	 */
	static String[] alerts() throws Exception {
		Field f = SceneCanvas.class.getDeclaredField("alertStr");
		f.setAccessible(true);
		return (String[]) f.get(SceneCanvas.self);
	}

	@Test
	public void smsMenuBuysForMoneyAndTheBillingStandInRefuses() throws Exception {
		Player.newGame();
		Game game = Player.game();
		Player.press(Player.RIGHT_SOFT);
		assertEquals(Game.GAME_CHOOSE, game.gameState);
		Player.press(Player.FIRE); // 超值服务
		assertEquals(Game.GAME_SMSBOARD, game.gameState);
		SmsPan sms = game.smsBoard;

		Player.press(Player.FIRE); // 道具
		Player.press(Player.FIRE); // 金创药 x5 for 100
		Player.press(Player.FIRE); // confirmed
		// 200 - 100 leaves 100, and the potions go from 3 to 8.
		assertEquals(100, GameData.money);
		assertEquals(8, GameData.getItemCount(1));
		Player.press(Player.RIGHT_SOFT);
		Player.press(Player.RIGHT_SOFT);
		assertEquals(SmsPan.STATE_MENU, sms.state);

		Player.press(Player.DOWN);
		Player.press(Player.FIRE); // 装备
		Player.press(Player.FIRE); // 布衣, through the billing service
		Player.press(Player.FIRE); // confirmed
		// A billed entry waits here instead of granting anything at once.
		assertEquals(SmsPan.STATE_WAIT, sms.state);
		Player.press(Player.FIRE); // the stand-in answers unpaid
		assertArrayEquals(new String[] { "购买失败" }, alerts());
		assertEquals(SmsPan.STATE_MENU, sms.state);
		assertNull(GameData.realEquipInBag[1]);
		assertEquals(100, GameData.money);
		assertEquals(0, SmsPan.payedTotal);
		Player.press(Player.RIGHT_SOFT);

		Player.press(Player.DOWN);
		Player.press(Player.DOWN);
		// Three more downs from 装备 reach the money entry.
		Player.press(Player.DOWN); // 购买银两
		Player.press(Player.FIRE);
		assertEquals(BuyMoney.STATE_BUY_MONEY, sms.buymoney.state);
		Player.press(Player.RIGHT_SOFT);
		// Closing the board also releases it from the SMS board.
		assertNull(sms.buymoney);
		assertEquals(SmsPan.STATE_MENU, sms.state);
		Player.press(Player.RIGHT_SOFT);
		assertEquals(Game.GAME_CHOOSE, game.gameState);
		assertNull(game.smsBoard);

		Player.press(Player.DOWN);
		Player.press(Player.FIRE); // 领取礼品
		assertEquals(Game.GAME_GIFT, game.gameState);
		assertNotNull(game.gift);
		Player.press(Player.RIGHT_SOFT);
		assertEquals(Game.GAME_CHOOSE, game.gameState);
		assertNull(game.gift);
		Player.press(Player.RIGHT_SOFT);
		Player.waitForWalk();
	}
}
