/*
 * Tests Equip and Gift on small tables set up before each case and cleared after it, with no
 * running game. It checks ranks drawn from equipPro and unique ids, and upgrades that use up their
 * materials and stop at MaxupdateNum. It also checks the level rule for wearing equipment, and
 * that an award table's note and the goods it grants agree. The shared device setup comes from
 * ToolsTest, and a random generator is added only if none exists.
 */
import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Equipment pieces and the award tables of Gift, on tables made here: 1 a sword (attack 10), 2 a
 * coat (defence 6) that needs level 5.
 */
public class EquipTest {

	@BeforeClass
	public static void device() throws Exception {
		ToolsTest.device();
		// An existing generator is kept, so a seed set elsewhere still holds.
		if (SceneCanvas.ran == null) {
			SceneCanvas.ran = new Random(); // MyTools.getRandInt draws from the canvas's generator
		}
	}

	@Before
	public void tables() {
		Equip.equipLib = new String[] { "剑", "衣" };
		Equip.equipEffect = new short[][] { { 1, 10 }, { 2, 6 } };
		Equip.equipPosition = new byte[] { 1, 2 };
		Equip.equipLevel = new byte[] { 0, 5 };
		// Entry 0 is the chance for rank 1, so with it at 0 only ranks 2 and 3 can be drawn, each
		// with 50.
		Equip.equipPro = new byte[] { 0, 50, 50 };
		Equip.MaxupdateNum = 2;
	}

	@After
	public void clear() {
		Equip.equipLib = null;
		Equip.equipEffect = null;
		Equip.equipPosition = null;
		Equip.equipLevel = null;
		Equip.equipPro = null;
		Equip.MaxupdateNum = 0;
		GameData.itemLib = null;
		GameData.stuffLib = null;
	}

	@Test
	public void drawnRanksFollowEquipProAndIdsAreUnique() {
		Hashtable ids = new Hashtable();
		boolean[] seen = new boolean[4];
		for (int i = 0; i < 100; i++) {
			Equip e = new Equip(1, -1);
			assertTrue(e.rank == 2 || e.rank == 3); // rank 1 has no chance here
			seen[e.rank] = true;
			// Ids from all three constructors are put into one table, so any repeat across 300
			// pieces would fail the put.
			assertNull(ids.put(new Integer(e.id), e));
			assertNull(ids.put(new Integer(new Equip().id), e));
			assertNull(ids.put(new Integer(new Equip(2).id), e));
		}
		assertTrue(seen[2] && seen[3]);
		assertFalse(ids.containsKey(new Integer(0)));
		// The second argument fixes the rank instead of drawing it.
		assertEquals(1, new Equip(1, 1).rank);
	}

	@Test
	public void upgradesSpendTheirMaterialsAndStopAtMaxupdateNum() {
		Equip sword = new Equip(1, 1);
		for (int i = 0; i < 2; i++) {
			short[] fine = { 3, 3, 3 }; // three 优质 ores always succeed
			assertTrue(sword.update(fine));
			assertArrayEquals(new short[3], fine);
		}
		assertEquals(2, sword.updateNum);
		// Two upgrades of the 10-attack sword add 18 attack in total.
		assertEquals(18, sword.addEquipAtk);
		short[] more = { 3, 3, 3 };
		assertFalse(sword.update(more));
		assertEquals(2, sword.updateNum);
		assertEquals(18, sword.addEquipAtk);
		for (int i = 0; i < 20; i++) {
			short[] poor = { 11, 11, 11 }; // 劣质 furs: spent whether the upgrade works or not
			new Equip(2, 1).update(poor);
			assertArrayEquals(new short[3], poor);
		}
	}

	@Test
	public void checkEquipUseRefusesARoleBelowTheLevel() {
		MySprite role = new MySprite(new Animate() {
			public short[] getMaxSize() {
				return new short[4];
			}
		});
		// The array needs room for every status index the level check reads.
		role.statusData = new int[27];
		Equip coat = new Equip(2, 1);
		assertTrue(coat.haveCondition);
		role.statusData[MySprite.STATUS_LV] = 4;
		assertFalse(Equip.checkEquipUse(role, coat));
		role.statusData[MySprite.STATUS_LV] = 5;
		assertTrue(Equip.checkEquipUse(role, coat));
		assertFalse(new Equip(1, 1).haveCondition);
	}

	@Test
	public void anAwardTableGrantsWhatItsNoteNames() {
		GameData.itemLib = new String[] { "药" };
		GameData.stuffLib = new String[] { "矿石" };
		GameData.money = 0;
		GameData.teamItems = null;
		GameData.stuff = new short[3][][];
		GameData.realEquipInBag = null;
		// Each row starts with its kind, 1 money, 2 item, 3 equipment, 4 material, and then that
		// kind's values. The null row at the end adds nothing to the note or to the goods.
		short[][] award = { { 1, 500 }, { 2, 1, 3 }, { 3, 2, 3 }, { 4, 2, 4 }, null };
		assertArrayEquals(new String[] { "银两：500", "道具：药3个", "装备：衣(天赐)1件", "材料：矿石(普通)4个" },
				Gift.getAwardNote(award));
		Gift.getAward(award);
		assertEquals(500, GameData.money);
		assertArrayEquals(new short[][] { { 1, 3 } }, GameData.teamItems);
		// Goes by the coat's slot, position 2, to bag row 1, with the number and rank from the
		// award row.
		assertEquals(2, GameData.realEquipInBag[1][0].number);
		assertEquals(3, GameData.realEquipInBag[1][0].rank);
		assertArrayEquals(new short[][] { { 2, 4 } }, GameData.stuff[0]);
		// A table with only null rows gives no note at all, not an empty one.
		assertNull(Gift.getAwardNote(new short[][] { null }));
	}
}
