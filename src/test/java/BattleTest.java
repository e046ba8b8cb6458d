/*
 * Plays random battles in scene 3 through simulated key presses on one shared new game. encounter
 * walks into the hill, shrinks the enemy group to one and resets the hero's step counter so the
 * next step starts a battle. command steers BattleController's cross-shaped menu to an entry and
 * confirms it, and fight repeats that until the battle ends. The cases share the hero and the
 * game, so a case that changes the team undoes that change itself.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Random battles in 后山 (scene 3), won, fled and lost. */
public class BattleTest {
	/** BattleController's cross menu: attack centre, skill left, item right, auto up, flee down. */
	static final int ATTACK = 0, SKILL = 1, ITEM = 2, AUTO = 3, FLEE = 4;
	static MySprite hero;

	@BeforeClass
	public static void start() {
		Player.newGame();
		hero = GameData.teamRoles[0];
	}

	static boolean commanding() {
		Battle b = Player.game().battle;
		// All five must hold before a key press reaches the command menu; otherwise the press
		// could land on an animation or an info box.
		return b != null && b.state == 1 && b.battleState == 1 && b.commandState == 0 && !b.showInfo
				&& Player.game().gameState == Game.GAME_BATTLE;
	}

	static void awaitCommand() {
		Player.waitFor("the command menu", BattleTest::commanding);
	}

	/** Moves the menu to an entry and confirms it, then the choices after it (list entry, target). */
	static void command(int index, int confirms) {
		// Indexed by menu entry: from the centre, press that entry's direction; from an outer
		// entry, press the opposite direction to get back to the centre. Going from SKILL (1) to
		// ITEM (2) presses toCentre[1], RIGHT, to reach 0, then fromCentre[2], RIGHT.
		int[] fromCentre = { 0, Player.LEFT, Player.RIGHT, Player.UP, Player.DOWN };
		int[] toCentre = { 0, Player.RIGHT, Player.LEFT, Player.DOWN, Player.UP };
		awaitCommand();
		Battle b = Player.game().battle;
		while (b.menuIndex != index) {
			Player.press(b.menuIndex == 0 ? fromCentre[index] : toCentre[b.menuIndex]);
		}
		// Presses FIRE confirms + 1 times, one for the entry and one for each choice after it, so
		// command(ITEM, 2) presses three times.
		for (int i = 0; i <= confirms; i++) {
			Player.press(Player.FIRE);
		}
	}

	/** Walks into an encounter in 后山, from the village's start or revive point if need be. */
	static MySprite encounter() {
		// Only walks right when not already in scene 3, such as after a win or a flee left the
		// hero there.
		if (Player.game().sceneNum != 3) {
			Player.walk(Player.RIGHT, () -> Player.game().sceneNum == 3);
		}
		Player.waitForWalk();
		// Groups of one, which the lone hero outlasts on every path; and the step counter at its
		// end, so the next step meets them (MySprite.move calls Game.gotoBattle()).
		Player.game().sceneEnemyCount = 1;
		hero.enemyCounter = 0;
		Player.walk(Player.UP, () -> Player.game().doExecBattle);
		awaitCommand();
		return Player.game().battle.enemySprite[0];
	}

	/** Commands until the battle has ended or left for another screen. */
	static void fight(int index, int confirms) {
		while (Player.game().gameState == Game.GAME_BATTLE) {
			command(index, confirms);
			// Waits for the next command menu or for the battle to end, so the loop sees the state
			// either way.
			Player.waitFor("the round", () -> commanding() || Player.game().gameState != Game.GAME_BATTLE);
		}
	}

	/** Pages the battle's closing report. */
	static void pageToTheEnd() {
		// Presses FIRE until the game leaves its battle state.
		while (Player.game().gameState == Game.GAME_BATTLE) {
			Player.press(Player.FIRE);
		}
	}

	@Test
	public void itemSkillAttackAndAutoWin() {
		MySprite enemy = encounter();
		// More HP than the item, skill and attack turns can take, so each gets its turn and auto ends it.
		enemy.enemyData[0] = enemy.enemyData[1] = 80;
		int money = GameData.money, exp = hero.statusData[1], level = hero.statusData[0];
		int potions = GameData.getItemCount(1), mp = hero.statusData[5];
		command(ITEM, 2); // 金创药 on the hero
		awaitCommand();
		assertEquals(potions - 1, GameData.getItemCount(1));
		command(SKILL, 2); // 穿云气 on the enemy
		awaitCommand();
		assertEquals(mp - 5, hero.statusData[5]);
		int hp = enemy.enemyData[0];
		assertTrue(hp < 80);
		command(ATTACK, 1);
		awaitCommand();
		assertTrue(enemy.enemyData[0] < hp);
		command(AUTO, 0);
		Player.waitFor("the win", () -> Player.game().battle.battleState == 4);
		assertTrue(Player.game().battle.autoBattle);
		pageToTheEnd();
		// With the hero as the only member, the whole money and experience of the lone enemy must
		// be paid.
		assertEquals(money + enemy.enemyData[8], GameData.money);
		assertEquals(exp + enemy.enemyData[7], hero.statusData[1]);
		assertEquals(level + 1, hero.statusData[0]);
		assertEquals(2, Player.game().eventManager.battleResult);
	}

	@Test
	public void aKnockedOutMemberLeavesTheWinningsWhole() {
		MySprite aqing;
		synchronized (SceneCanvas.self) { // 阿青 in the team, as a continued game loads a member
			String team = Tools.readUTFFile("/bin/team.bin");
			GameData.addTeamRole(3, team);
			aqing = GameData.teamRoles[1];
			GameData.getRoleBattleData(aqing, Tools.getSubString(team, "role3:", "role3end"));
			// HP is set to 0, so the member is knocked out before the battle begins.
			aqing.statusData[3] = 0;
		}
		MySprite enemy = encounter();
		int money = GameData.money;
		command(AUTO, 0);
		Player.waitFor("the win", () -> Player.game().battle.battleState == 4);
		pageToTheEnd();
		// The hero alone earns the money, so all of it is paid.
		assertEquals(money + enemy.enemyData[8], GameData.money);
		synchronized (SceneCanvas.self) {
			// Taking the member out again leaves the lone hero for the other cases.
			GameData.removeTeamRole(aqing);
		}
	}

	@Test
	public void flee() {
		encounter();
		int money = GameData.money, exp = hero.statusData[1];
		// fight repeats the flee until it works, so the case ends on the map whatever the random
		// outcome.
		fight(FLEE, 0); // a failed escape (about one in three) spends the round
		assertEquals(Game.GAME_WALK, Player.game().gameState);
		assertEquals(3, Player.game().sceneNum);
		assertEquals(1, Player.game().eventManager.battleResult);
		assertEquals(money, GameData.money);
		assertEquals(exp, hero.statusData[1]);
	}

	@Test
	public void lossOffersRevivalUnpaidThenWakesAtTheRevivePoint() {
		MySprite enemy = encounter();
		// The enemy made to outlast the hero's blows, and the hero weakened to 1 HP, so the
		// enemy's next blow fells the party.
		enemy.enemyData[0] = enemy.enemyData[1] = 80;
		hero.statusData[3] = 1;
		int money = GameData.money;
		fight(ATTACK, 1);
		// The revival offer, charged through the billing stand-in, which answers unpaid.
		assertEquals(Game.GAME_SMSBOARD, Player.game().gameState);
		assertEquals(SmsPan.BUYLIVE, Player.game().smsBoard.type);
		Player.press(Player.FIRE);
		assertNotNull(Player.game().smsservice);
		Player.press(Player.FIRE);
		// Declining the revival leaves the battle in state 5 with the hero still at 0 HP.
		assertEquals(5, Player.game().battle.battleState);
		assertEquals(0, hero.statusData[3]);
		pageToTheEnd(); // 战斗失败, 金钱损失, 回程休养
		Player.waitForWalk();
		assertEquals(GameData.liveBackScene, Player.game().sceneNum);
		assertEquals(120, hero.xPosition); // entry 1 of the village
		assertEquals(160, hero.yPosition);
		// Half the money is lost with the division rounded down: from 101, 50 is lost and 51 kept.
		assertEquals(money - money / 2, GameData.money);
		assertEquals(hero.getTotalHPMax(), hero.statusData[3]);
	}
}
