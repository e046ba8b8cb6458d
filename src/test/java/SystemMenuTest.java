/*
 * Opens the system menu in a new game and works each main-menu entry in turn. Each step reads the
 * hero's values before acting and checks them after: points spent on attack, a skill levelled for
 * skill points, a weapon removed and put back, an item healing, a task shown, and the setup list.
 * Leaving through 离开游戏 must clear the game and the team.
 */
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import org.junit.Test;

/** The system menu, opened by the left soft key while walking. */
public class SystemMenuTest {
	static final int DOWN = Player.DOWN, RIGHT = Player.RIGHT, FIRE = Player.FIRE, BACK = Player.RIGHT_SOFT;

	static SystemPan board() {
		return Player.game().systemBoard;
	}

	static void keys(int... codes) {
		for (int code : codes) {
			Player.press(code);
		}
	}

	/** Moves down a list to the entry and confirms it. */
	static void choose(BooleanSupplier at) {
		// Stops after six downs and asserts the entry was reached, so a missing entry fails here
		// and nothing else gets confirmed.
		for (int i = 0; i < 6 && !at.getAsBoolean(); i++) {
			Player.press(DOWN);
		}
		assertTrue(at.getAsBoolean());
		Player.press(FIRE);
	}

	/** A main menu entry: 0 status, 1 skill, 2 equipment, 3 items, 4 tasks, 5 setup. */
	static void open(int entry) {
		choose(() -> board().selectedMenu == entry);
	}

	static void setup(String label) {
		choose(() -> board().setupMenu[board().setupIndex].equals(label));
	}

	@Test
	public void pointsSkillEquipmentItemTasksSetupAndLeave() {
		Player.newGame();
		MySprite hero = GameData.teamRoles[0];
		Player.press(Player.LEFT_SOFT);
		assertEquals(Game.GAME_STATUS, Player.game().gameState);

		// Two latent points spent on strength: attack +2.
		int attack = hero.getTotalAttack(), latent = hero.latent;
		open(0);
		keys(FIRE, RIGHT, RIGHT, FIRE, BACK);
		assertEquals(latent - 2, hero.latent);
		assertEquals(attack + 2, hero.getTotalAttack());

		// The first skill up one level, for level + 1 skill points.
		Skill skill = hero.skill[0];
		// A skill at level L costs L + 1 points, for example 2 points at level 1.
		int level = skill.level, knack = hero.knack;
		open(1);
		keys(FIRE, FIRE, FIRE, FIRE, BACK); // the hero, the skill, its note, yes
		assertEquals(level + 1, skill.level);
		assertEquals(knack - level - 1, hero.knack);

		// The sword taken off into the bag, then put on again.
		Equip sword = hero.equip[SystemPan.WEAPONS];
		attack = hero.getTotalAttack();
		open(2);
		keys(FIRE, FIRE, FIRE); // the hero, the weapon slot, 卸下
		assertNull(hero.equip[SystemPan.WEAPONS]);
		// Removing the sword lowers attack by its baseEquipEffect.
		assertEquals(attack - sword.baseEquipEffect, hero.getTotalAttack());
		keys(FIRE, RIGHT); // past the iron sword, to the one taken off
		assertEquals(sword.id, board().equipPans[0].getSelectedItemId());
		keys(FIRE, BACK);
		assertSame(sword, hero.equip[SystemPan.WEAPONS]);
		assertEquals(attack, hero.getTotalAttack());

		// A healing item (+50 HP) used on the hurt hero.
		hero.statusData[MySprite.STATUS_HP] = 20;
		int count = GameData.getItemCount(1);
		open(3);
		keys(FIRE, FIRE, FIRE); // the item, 使用, the hero
		assertEquals(count - 1, GameData.getItemCount(1));
		// 20 HP plus 50 from the item gives 70.
		assertEquals(70, hero.statusData[MySprite.STATUS_HP]);

		// The task list, with the elder's task (as his talk adds it), and its entry opened.
		GameData.addTask((short) 1);
		open(4);
		assertEquals("剿灭山贼", board().taskName[0]);
		Player.press(FIRE);
		assertEquals(1, SystemPan.taskState);
		keys(BACK, BACK);

		// Setup: music on and off, credits, a help topic, and leaving to the cover.
		open(5);
		setup("音乐开关");
		// The game starts with music off, and choosing the entry already toggled it on; FIRE turns
		// it off again.
		assertTrue(Config.musicVolumn > 0);
		Player.press(FIRE);
		assertEquals(0, Config.musicVolumn);
		setup("制作人员");
		assertNotNull(board().stafftext);
		Player.press(BACK);
		setup("游戏帮助");
		keys(DOWN, FIRE); // the second topic; its page is split when painted
		// The shown page help[0] is the first piece of the second topic's text.
		assertTrue(board().allHelpArr[1].startsWith(board().help[0]));
		keys(BACK, BACK);
		setup("离开游戏");
		assertEquals(SceneCanvas.STATE_COVER, SceneCanvas.state);
		assertNull(SceneCanvas.self.game);
		assertNull(GameData.teamRoles);
	}
}
