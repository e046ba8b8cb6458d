/*
 * Fights the 后山 boss in a new game and wins with the auto command. Money and item deltas are read
 * before the battle, so the script's win branch can be checked against them. The test then checks
 * that the script's message pauses the event until confirmed.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The boss battle of 后山, won, runs its script's 战斗胜利 lines and not its 战斗逃跑 line. */
public class ScriptedBattleTest {
	@Test
	public void bossWonRunsTheWinBranch() {
		Player.newGameInTheBackHill();
		Game game = Player.game();
		Player.walk(Player.UP, () -> game.eventManager.inEventAutoPlay);
		// Pages the boss's talk until the script starts the battle.
		while (!game.doExecBattle) {
			Player.press(Player.FIRE); // the boss's talk
		}
		BattleTest.awaitCommand();
		assertTrue(game.battle.bossBattle);
		// Expected money before the script's +100 is the current money plus the boss's
		// enemyData[8] reward.
		int money = GameData.money + game.battle.enemySprite[0].enemyData[8];
		int potions = GameData.getItemCount(1);
		BattleTest.command(BattleTest.AUTO, 0);
		Player.waitFor("the win", () -> game.battle.battleState == 4);
		BattleTest.pageToTheEnd();
		// 战斗胜利: money +100, item 1 x2, the boss cleared, chapter 2; 战斗逃跑 (money -50) not run.
		Player.waitFor("chapter 2", () -> game.state == Game.STATE_CHAPTER);
		assertTrue(java.util.Arrays.asList(game.chapter.contentArr).contains("第二章  山顶"));
		assertEquals(money + 100, GameData.money);
		assertEquals(potions + 2, GameData.getItemCount(1));
		assertEquals(6, GameData.killedBossRoleId[0]);
		Player.press(Player.RIGHT_SOFT);
		// 提示信息 (GameController): it waits for confirm, which closes it and lets the script go on.
		Player.waitFor("the saved message", () -> game.inMessage);
		// The step and the message are unchanged after 12 frames, so the script is waiting on the
		// message.
		int step = game.eventManager.step;
		Player.frames(12);
		assertTrue(game.inMessage);
		assertEquals(step, game.eventManager.step);
		Player.press(Player.FIRE);
		assertFalse(game.inMessage);
		Player.waitFor("the end of the event", () -> !game.eventManager.inEventAutoPlay);
		assertTrue(GameData.isFinishedEvent(31));
	}
}
