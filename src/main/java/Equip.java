/**
 * Equipment: the tables of /bin/equip.bin, read once, and one piece with its rank, upgrades and
 * bonuses. Tables are indexed by number - 1.
 */
public class Equip {
	/**
	 * Every table stays null until readEquipData fills them all together.
	 */
	public static String[] equipLib = null;
	public static String[] equipNote = null;
	public static String[][] equipIconStr = null;
	public static byte[][] equipIcon = null;
	public static byte[] equipPosition = null;
	public static short[][] equipEffect = null;
	public static short[][] equipSpecial = null;
	public static byte[] equipLevel = null;
	public static short[] equipBuyPrice = null;
	public static short[] equipSellPrice = null;
	public static byte[] equipPro = null;
	/**
	 * The upgrade cap read from the file; update refuses once updateNum reaches it.
	 */
	public static byte MaxupdateNum;
	/**
	 * Text colour of rank 1 普通, 2 精致, 3 天赐.
	 */
	public static int[] wordsColor = { 0x007000, 0x0000ff, 0xc000c0 };

	/**
	 * Last id given; ids start at 1, so 0 never names a piece.
	 */
	static int idCount = 0;

	/**
	 * Unique per object during a run, taken from idCount; a piece built for loading also gets a
	 * fresh id.
	 */
	public int id;
	public short number;
	public byte rank;
	public byte level;// 需要等级
	public byte updateNum;
	public boolean haveCondition;
	public short baseEquipEffect;
	public short addEquipAtk;
	public short addEquipDef;
	public short addEquipHPMax;
	public short addEquipMPMax;
	public short special_force;
	public short special_bodyMove;
	public short special_phisicalStrength;
	public short special_intellect;
	public short special_hpMax;
	public short special_mpMax;
	public short special_speed;
	public short special_dodge;
	public short add_force1;
	public short add_bodyMove1;
	public short add_phisicalStrength1;
	public short add_intellect1;
	public short add_force2;
	public short add_bodyMove2;
	public short add_phisicalStrength2;
	public short add_intellect2;

	public Equip() {
		id = ++idCount;
	}

	/**
	 * For a saved piece: the loader sets every other field.
	 */
	public Equip(int num) {
		id = ++idCount;
		number = (short) num;
	}

	/**
	 * A new piece. A rank of 0 or below is drawn by equipPro.
	 */
	public Equip(int num, int r) {
		id = ++idCount;
		number = (short) num;
		// The tables must be loaded before equipLevel and equipEffect are read below.
		readEquipData();
		if (r <= 0) {
			// A positive r is used as given; only r <= 0 is rolled.
			r = getRandRank();
		}
		rank = (byte) r;
		// equipLevel may be shorter than the table; then level stays 0 and haveCondition is false.
		if (equipLevel != null && equipLevel.length >= num) {
			level = equipLevel[num - 1];
		}
		haveCondition = level > 0;
		// Column 1 of equipEffect is the base value. Column 0 says whether that value counts as
		// attack (1) or defence (2), as getWeaponAttack and getWeaponDefence read it.
		baseEquipEffect = equipEffect[num - 1][1];
		// The eight columns in order: force, body move, physical strength, intellect, HP max, MP
		// max, speed, dodge.
		if (equipSpecial != null && equipSpecial.length >= num && equipSpecial[num - 1] != null) {
			short[] s = equipSpecial[num - 1];
			special_force = s[0];
			special_bodyMove = s[1];
			special_phisicalStrength = s[2];
			special_intellect = s[3];
			special_hpMax = s[4];
			special_mpMax = s[5];
			special_speed = s[6];
			special_dodge = s[7];
		}
		// 精致 and 天赐 pieces get one and two extra attribute bonuses.
		if (rank >= 2) {
			// getRandInt draws both the amount and the attribute. Rank 3 draws a second pair
			// independently, so it may raise the same attribute again through the second field.
			short add = (short) getRandInt(1, 5);
			switch (getRandInt(0, 3)) {
			case 0: add_force1 = add; break;
			case 1: add_bodyMove1 = add; break;
			case 2: add_phisicalStrength1 = add; break;
			default: add_intellect1 = add; break;
			}
		}
		if (rank >= 3) {
			short add = (short) getRandInt(1, 5);
			switch (getRandInt(0, 3)) {
			case 0: add_force2 = add; break;
			case 1: add_bodyMove2 = add; break;
			case 2: add_phisicalStrength2 = add; break;
			default: add_intellect2 = add; break;
			}
		}
	}

	/**
	 * Loads every table from /bin/equip.bin on first use only.
	 */
	public static void readEquipData() {
		if (equipLib == null) {
			String str = Tools.readUTFFile(Resource.FILE_EQUIP);
			equipLib = Tools.getStrLineArrEx(str, "equipName:", "end", "=");
			equipNote = Tools.getStrLineArrEx(str, "equipNote:", "end", "=");
			equipIconStr = Tools.getStrLineArrEx2(str, "equipIconPath:", "end", "=");
			equipIcon = Tools.getByteLineArrEx2(str, "equipIcon:", "end", "=");
			equipPosition = Tools.getByteLineArrEx(str, "equipPosition:", "end", "=");
			equipEffect = Tools.getShortLineArrEx2(str, "equipEffect:", "end", "=");
			equipSpecial = Tools.getShortLineArrEx2(str, "equipSpecial:", "end", "=");
			equipLevel = Tools.getByteLineArrEx(str, "equipLevel:", "end", "=");
			equipBuyPrice = Tools.getShortLineArrEx(str, "equipBuyPrice:", "end", "=");
			equipSellPrice = Tools.getShortLineArrEx(str, "equipSellPrice:", "end", "=");
			equipPro = Tools.getByteArrProperty(str, "equipPro");
			MaxupdateNum = Tools.getByteProperty(str, "MaxupdateNum");
		}
	}

	/**
	 * equipPro holds the percent of each rank; a roll past their sum is rank 1.
	 */
	private static int getRandRank() {
		// With equipPro {70, 25, 5}, rolls 1..70 give rank 1, 71..95 rank 2 and 96..100 rank 3.
		int rand = getRandInt(1, 100);
		int sum = 0;
		for (int i = 0; equipPro != null && i < equipPro.length; i++) {
			sum += equipPro[i];
			if (rand <= sum) {
				return i + 1;
			}
		}
		return 1;
	}

	public static int getRandInt(int lo, int hi) {
		return MyTools.getRandInt(lo, hi);
	}

	/**
	 * The requirement is the role level in equipLevel.
	 */
	public static boolean checkEquipUse(MySprite role, Equip e) {
		// A piece with level 0 passes for every role whose level is not negative.
		return role.statusData[MySprite.STATUS_LV] >= e.level;
	}

	/**
	 * Three materials of one kind, each code kind * 10 + quality 1..3. They are used up whether the
	 * upgrade succeeds or not; nothing happens once updateNum has reached MaxupdateNum.
	 */
	public boolean update(short[] stuff) {
		// This is checked before the materials are cleared, so a capped piece leaves them intact.
		if (updateNum >= MaxupdateNum) {
			return false;
		}
		readEquipData();
		// The kind comes from the first material only; the other materials' kinds are not checked.
		int kind = stuff[0] / 10;
		int q = 0;
		for (int i = 0; i < stuff.length; i++) {
			// Sums the qualities and zeroes each slot of the caller's array, whatever happens
			// next: qualities 3, 3, 3 give q = 9.
			q += stuff[i] % 10;
			stuff[i] = 0;
		}
		// 10% plus 10% for each quality step: three 优质 always succeed.
		if (getRandInt(1, 100) > 10 + q * 10) {
			return false;
		}
		updateNum++;
		// A successful upgrade adds q to attack for pieces whose column 0 is 1, and to defence
		// otherwise.
		if (equipEffect[number - 1][0] == 1) {
			addEquipAtk += q;
		} else {
			addEquipDef += q;
		}
		// The two kinds GameData.stuff_PIGE and stuff_YUSHI also add q * 2 to HP max or MP max.
		if (kind == GameData.stuff_PIGE) {
			addEquipHPMax += q * 2;
		} else if (kind == GameData.stuff_YUSHI) {
			addEquipMPMax += q * 2;
		}
		return true;
	}

	public int getWeaponForce() {
		return special_force + add_force1 + add_force2;
	}

	public int getWeaponBodyMove() {
		return special_bodyMove + add_bodyMove1 + add_bodyMove2;
	}

	public int getWeaponPhisicalStrength() {
		return special_phisicalStrength + add_phisicalStrength1 + add_phisicalStrength2;
	}

	public int getWeaponIntellect() {
		return special_intellect + add_intellect1 + add_intellect2;
	}

	/**
	 * The four totals below count what MySprite's totals gain from this piece, with force giving
	 * attack, body move 2 defence, physical strength 5 HP and intellect 5 MP.
	 */
	public int getWeaponAttack() {
		readEquipData();
		int atk = addEquipAtk + getWeaponForce();
		if (equipEffect[number - 1][0] == 1) {
			atk += baseEquipEffect;
		}
		return atk;
	}

	public int getWeaponDefence() {
		readEquipData();
		int def = addEquipDef + getWeaponBodyMove() * 2;
		// A piece whose column 0 is neither 1 nor 2 adds its base value to neither total.
		if (equipEffect[number - 1][0] == 2) {
			def += baseEquipEffect;
		}
		return def;
	}

	public int getWeaponHpMax() {
		// Example: special_hpMax 10, upgrades 4 and physical strength 2 give 10 + 4 + 10 = 24.
		return special_hpMax + addEquipHPMax + getWeaponPhisicalStrength() * 5;
	}

	public int getWeaponMpMax() {
		return special_mpMax + addEquipMPMax + getWeaponIntellect() * 5;
	}

	public String getEquipInfo() {
		readEquipData();
		StringBuffer info = new StringBuffer();
		// number must be inside equipLib; a rank outside 1..3 adds no label.
		info.append(equipLib[number - 1]);
		if (rank == 1) {
			info.append("(普通)");
		} else if (rank == 2) {
			info.append("(精致)");
		} else if (rank == 3) {
			info.append("(天赐)");
		}
		if (equipEffect[number - 1][0] == 1) {
			// The main stat shows base plus upgrades; the other stat is listed only when it is not
			// zero.
			info.append("，攻击+" + (baseEquipEffect + addEquipAtk));
			if (addEquipDef != 0) {
				info.append("，防御+" + addEquipDef);
			}
		} else {
			info.append("，防御+" + (baseEquipEffect + addEquipDef));
			if (addEquipAtk != 0) {
				info.append("，攻击+" + addEquipAtk);
			}
		}
		appendBonus(info, "力量", getWeaponForce());
		appendBonus(info, "身法", getWeaponBodyMove());
		appendBonus(info, "体力", getWeaponPhisicalStrength());
		appendBonus(info, "智力", getWeaponIntellect());
		appendBonus(info, "HP上限", special_hpMax + addEquipHPMax);
		appendBonus(info, "MP上限", special_mpMax + addEquipMPMax);
		appendBonus(info, "速度", special_speed);
		appendBonus(info, "闪避", special_dodge);
		// Always shown, even at 0 upgrades.
		info.append("，已升级" + updateNum + "/" + MaxupdateNum + "次");
		if (haveCondition) {
			info.append("，需要等级" + level);
		}
		// A note is appended only when the note table reaches this number.
		if (equipNote != null && equipNote.length >= number) {
			info.append("，" + equipNote[number - 1]);
		}
		return info.toString();
	}

	private static void appendBonus(StringBuffer info, String name, int value) {
		// Zero bonuses are left out of the text.
		if (value != 0) {
			info.append("，" + name + "+" + value);
		}
	}
}
