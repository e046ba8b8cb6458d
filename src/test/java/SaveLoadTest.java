/*
 * Saves after 阿青 joins, changes the game, leaves to the cover and loads slot 0. It then checks
 * that scene, position, team, money, items and materials match the save. Finally it swaps
 * MicroEmulator's record store manager for one that can report no free space. A save into the
 * taken slot then must leave that slot's info unchanged.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/** A save from the system menu, then continue from the cover restores scene, team, bag and money. */
public class SaveLoadTest {
	/** Opens the system menu's setup list and confirms a label in it. */
	static void setup(String label) {
		// Pressed repeatedly because an alert can hold the keys, so the first press may be
		// ignored.
		Player.pressUntil(Player.LEFT_SOFT, "the system menu", () -> Player.game().gameState == Game.GAME_STATUS);
		SystemPan board = Player.game().systemBoard;
		// Five downs move from the first main-menu entry to the setup entry.
		for (int i = 0; i < 5; i++) {
			Player.press(Player.DOWN);
		}
		Player.press(Player.FIRE);
		// Stops after six downs; if the label is never reached, FIRE confirms whatever is
		// selected.
		for (int i = 0; i < 6 && !board.setupMenu[board.setupIndex].equals(label); i++) {
			Player.press(Player.DOWN);
		}
		Player.press(Player.FIRE);
	}

	@Test
	public void continueRestoresTheSavedGame() {
		Player.newGame();
		// 阿青 joins: stand below her, facing up, and talk.
		Player.walk(Player.RIGHT, () -> Player.hero().xPosition >= 184);
		Player.walk(Player.UP, () -> Player.hero().yPosition <= 127);
		Player.pressUntil(Player.FIRE, "阿青 to join", () -> GameData.teamRoles.length == 2);
		Player.waitForWalk();

		setup("储存记录");
		Player.press(Player.FIRE); // slot 0
		assertEquals("侠客", GameData.rmsInfo[0][1]);
		for (int i = 0; i < 3; i++) { // the setup list, the main menu, the walk
			Player.press(Player.RIGHT_SOFT);
		}
		Player.waitForWalk();
		// Position and money are recorded after returning to the walk, as the state the load must
		// give back.
		int x = Player.hero().xPosition, y = Player.hero().yPosition, money = GameData.money;
		int potions = GameData.getItemCount(2);

		// After the save: the pickup on the road (money, items, ores), then out to the world map.
		Player.walk(Player.LEFT, () -> Player.hero().xPosition <= 120);
		Player.walk(Player.DOWN, () -> Player.game().inChating);
		// The pickup's talk is paged until its money arrives.
		Player.pressUntil(Player.FIRE, "the pickup", () -> GameData.money > money);
		Player.waitForWalk();
		Player.walk(Player.DOWN, () -> Player.game().sceneNum == 1);
		Player.waitForWalk();
		assertEquals(1, Player.game().sceneNum);
		assertEquals(potions + 2, GameData.getItemCount(2));

		setup("离开游戏");
		Player.waitFor("the cover menu", () -> SceneCanvas.self.cover.state == Menu.STATE_MENU);
		// Puts the cover straight into the load screen and refreshes the slot list; the
		// copy-protection check is not run.
		synchronized (SceneCanvas.self) { // as the cover menu's 再续情缘 after a passing check
			SceneCanvas.self.cover.state = Menu.STATE_LOADSAVE;
			GameData.updateRmsInfo();
		}
		Player.press(Player.FIRE); // slot 0
		Player.waitForWalk();

		assertEquals(2, Player.game().sceneNum);
		assertEquals(x, Player.hero().xPosition);
		assertEquals(y, Player.hero().yPosition);
		assertEquals("阿青", GameData.teamRoles[1].name);
		assertEquals(money, GameData.money);
		assertEquals(potions, GameData.getItemCount(2));
		// No materials, because the ores came from the pickup after the save.
		assertNull(GameData.stuff[0]);

		// The phone's storage fills up: a save into the taken slot fails and keeps the old game.
		boolean[] full = { false };
		int[] writes = { 0 };
		((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(new MemoryRecordStoreManager() {
			public RecordStore openRecordStore(String name, boolean create) throws RecordStoreNotFoundException {
				writes[0] += create ? 1 : 0; // only a save opens with create
				return super.openRecordStore(name, create);
			}
			public int getSizeAvailable(RecordStoreImpl store) {
				return full[0] ? 0 : super.getSizeAvailable(store);
			}
		});
		setup("储存记录");
		// The first save goes into the fresh manager's empty store, so slot 0 exists there before
		// space runs out.
		Player.press(Player.FIRE); // slot 0, into the new store
		String[] kept = GameData.rmsInfo[0];
		assertEquals("侠客", kept[1]);
		full[0] = true;
		int before = writes[0];
		// Pressed until a create-open is seen, so a swallowed press does not leave the save
		// untried.
		Player.pressUntil(Player.FIRE, "the save into the full store", () -> writes[0] > before);
		assertNotNull(GameData.rmsInfo[0]);
		// Same contents: the failed save neither cleared nor rewrote the slot's info.
		assertArrayEquals(kept, GameData.rmsInfo[0]);
	}
}
