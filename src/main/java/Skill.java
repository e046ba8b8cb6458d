public class Skill {
	/**
	 * Shared lookup tables, filled once by readSkillData and indexed by id - 1. Skill ids
	 * therefore start at 1, and row i describes skill i + 1. A null skillLib is the only sign that
	 * the tables are not loaded yet.
	 */
	public static String[] skillLib = null;
	public static String[] skillNote = null;
	/**
	 * Each row holds four columns that getRoleTotalMpConsume reads in order: base percent of MP
	 * max, extra percent per level, flat cost, and flat cost per level.
	 */
	public static short[][] skillMP = null;
	public static String[][] skillIconStr = null;
	public static byte[][] skillIcon = null;

	public static byte[] skillSeries = null;
	public static byte[] skillLevelMax = null;
	/**
	 * Columns 0 to 3 feed the percent, per-level percent, flat and per-level-flat terms of
	 * getTotalHPLossOfOneEnemy and getTotalHPRecoverOfRole. getSkillInfo reads columns 4 and 5 as
	 * the base and per-level values of each skill's extra chance or effect.
	 */
	public static short[][] skillDamage = null;
	public static byte[] skillFile = null;
	public static byte[] skillType = null;
	public static byte[] battleSkill = null;
	public static byte[] skillRange = null;
	public static byte[] skillDirection = null;

	/**
	 * Per-instance copies of this skill's table row, made by the id constructors. level starts at
	 * 0 and only skillUpdate raises it.
	 */
	public String sLib;
	public byte id;
	public byte level = 0;
	public byte levelMax = 3;
	public byte series;
	public byte sRange;
	public short mpMax;
	public short hpMax;
	public short bodyMove;
	public short force;
	public short dodge;
	/**
	 * The four attack fields are added flat into getTotalHPLossOfOneEnemy. skillUpdate raises
	 * add_Atk_Out on every skill of a matching series, not just on the skill being upgraded.
	 */
	public short atk_Out;
	public short add_Atk_Out;
	public short atk_In;
	public short add_Atk_In;
	public short add_MPMax;
	public short add_HPMax;
	public short add_BodyMove;
	public short add_force;
	public short add_dodge;
	public short baseSkillDamage;
	public short addSkillDamage;
	byte stopTime;

	/**
	 * Leaves id at 0 and skips loading. Before any method that indexes id - 1 is used, the caller
	 * must set id to 1 or more and call readSkillData.
	 */
	public Skill() {
	}

	/**
	 * Uses >= rather than == so that a level pushed one past the maximum by skillUpdate's extra
	 * step still counts as maxed.
	 */
	public boolean isReachLevelMax() {
		return level >= levelMax;
	}

	/**
	 * The int id is narrowed to byte, so it must stay within 1..127 to index the tables. The
	 * default levelMax of 3 is always replaced by the table value.
	 */
	public Skill(int Id) {
		id = (byte) Id;
		level = 0;
		readSkillData();
		sLib = skillLib[id - 1];
		levelMax = skillLevelMax[id - 1];
		series = skillSeries[id - 1];
		sRange = skillRange[id - 1];
	}

	/**
	 * Same setup as the id-only constructor, plus the level-0 passive stats from
	 * createSkillEffect. Those stats are computed from the sprite's totals at construction time.
	 */
	public Skill(int Id, MySprite sprite) {
		id = (byte) Id;
		level = 0;
		readSkillData();
		sLib = skillLib[id - 1];
		levelMax = skillLevelMax[id - 1];
		series = skillSeries[id - 1];
		sRange = skillRange[id - 1];
		createSkillEffect(sprite);
	}

	/**
	 * Sets starting passive stats by skill name; any name not matched keeps zeros. Each percent
	 * uses integer division on the sprite's current totals. For example, a total HP max of 850
	 * gives "紫霞神功" hpMax = 850 * 10 / 100 = 85. The readSkillData call does nothing once the
	 * tables are loaded.
	 */
	public void createSkillEffect(MySprite sprite) {
		readSkillData();
		String skillName = skillLib[id - 1];
		if (skillName.equals("梯云纵")) {
			force = 10;
			// Here column 0 of the damage row is read as a dodge percent. A value of 8 with a
			// total dodge of 250 gives 8 * 250 / 100 = 20.
			dodge = (short) (skillDamage[id - 1][0] * sprite.getTotalDodge() / 100);
		} else if (skillName.equals("神流气转")) {
			mpMax = (short) (sprite.getTotalMPMax() * 5 / 100);
		} else if (skillName.equals("紫霞神功")) {
			hpMax = (short) (sprite.getTotalHPMax() * 10 / 100);
		} else if (skillName.equals("独孤九剑")) {
			bodyMove = 20;
		}
	}

	/**
	 * Charges knack, raises level by one, applies this skill's per-level bonus, then refreshes
	 * team data. The cost is the level before the increment plus one, the same number getSkillInfo
	 * shows as the upgrade cost.
	 */
	public void skillUpdate(MySprite sprite) {
		// Knack is charged unless the skill is already maxed and SmsPan.addSkillLV is set. If
		// knack is below the cost, nothing is taken, but the level still rises below.
		if (!isReachLevelMax() || !SmsPan.addSkillLV) {
			if (sprite.knack >= this.level + 1) {
				sprite.knack -= this.level + 1;
			}
		}

		this.level++;
		// With addSkillLV set, reaching max at exactly level 5 adds one more step, to 6. Any other
		// max value gets no extra step.
		if (isReachLevelMax()) {
			if (this.level == 5 && SmsPan.addSkillLV) {
				this.level++;
			}
		}
		// The first eight names add a flat attack bonus to every skill in sprite.skill whose
		// series is 1 or 2, depending on the branch. That includes this skill if its series
		// matches. The remaining names change only this skill's own add_* fields.
		String skillName = skillLib[id - 1];

		// 玩家攻击类
		if (skillName.equals("穿云气")) {
			// A flat 5 per upgrade, added again on each call, so after three upgrades every
			// series-1 skill has gained 15.
			short Atk_Out = 5;
			for (int i = 0; i < sprite.skill.length; i++) {
				if (sprite.skill[i].series == 1) {
					sprite.skill[i].add_Atk_Out += Atk_Out;
				}
			}
		} else if (skillName.equals("六脉神剑")) {
			// 1% of current total attack, rounded down. An attack of 250 gives 2 per upgrade; any
			// attack below 100 gives 0.
			short Atk_Out = (short) (sprite.getTotalAttack() * 1 / 100);
			for (int i = 0; i < sprite.skill.length; i++) {
				if (sprite.skill[i].series == 1) {
					sprite.skill[i].add_Atk_Out += Atk_Out;
				}
			}
		} else if (skillName.equals("无相神功")) {
			short Atk_Out = (short) (sprite.getTotalAttack() * 2 / 100);
			for (int i = 0; i < sprite.skill.length; i++) {
				if (sprite.skill[i].series == 1) {
					sprite.skill[i].add_Atk_Out += Atk_Out;
				}
			}
			// Reaching max widens the range to 2. This matches the "全体" label getSkillInfo prints
			// once the skill is maxed.
			if (isReachLevelMax()) {
				sRange = 2;
			} // 扩大攻击范围
		} else if (skillName.equals("人剑合一")) {
			// 2% of total attack plus a flat 10. An attack of 300 gives 6 + 10 = 16 per upgrade.
			short Atk_Out = (short) (sprite.getTotalAttack() * 2 / 100 + 10);
			for (int i = 0; i < sprite.skill.length; i++) {
				if (sprite.skill[i].series == 1) {
					sprite.skill[i].add_Atk_Out += Atk_Out;
				}
			}
		} else if (skillName.equals("沧海明月")) {
			// The series-2 branches mirror the series-1 ones, using the same flat, 1%, 2% and
			// 2%+10 amounts.
			short Atk_Out = 5;
			for (int i = 0; i < sprite.skill.length; i++) {
				if (sprite.skill[i].series == 2) {
					sprite.skill[i].add_Atk_Out += Atk_Out;
				}
			}
		} else if (skillName.equals("玄冥神掌")) {
			short Atk_Out = (short) (sprite.getTotalAttack() * 1 / 100);
			for (int i = 0; i < sprite.skill.length; i++) {
				if (sprite.skill[i].series == 2) {
					sprite.skill[i].add_Atk_Out += Atk_Out;
				}
			}
		} else if (skillName.equals("吸星大法")) {
			short Atk_Out = (short) (sprite.getTotalAttack() * 2 / 100);
			for (int i = 0; i < sprite.skill.length; i++) {
				if (sprite.skill[i].series == 2) {
					sprite.skill[i].add_Atk_Out += Atk_Out;
				}
			}
			if (isReachLevelMax()) {
				sRange = 2;
			}
		} else if (skillName.equals("九阳神功")) {
			short Atk_Out = (short) (sprite.getTotalAttack() * 2 / 100 + 10);
			for (int i = 0; i < sprite.skill.length; i++) {
				if (sprite.skill[i].series == 2) {
					sprite.skill[i].add_Atk_Out += Atk_Out;
				}
			}
			if (isReachLevelMax()) {
				sRange = 2;
			}
		} else

		// 特殊功能类
		if (skillName.equals("梯云纵")) {
			// add_force grows by 5 on every upgrade. add_dodge is overwritten, not accumulated,
			// with the column-1 percent of the current total dodge.
			add_force += 5;
			add_dodge = (short) (skillDamage[id - 1][1] * sprite.getTotalDodge() / 100);
		} else if (skillName.equals("神流气转")) {
			// 2% of total MP max, accumulated on each upgrade. An MP max of 400 adds 8 each time.
			short MP = (short) (sprite.getTotalMPMax() * 2 / 100);
			add_MPMax += MP;
			if (isReachLevelMax()) {
				sRange = 2;
			}
		} else if (skillName.equals("紫霞神功")) {
			short HP = (short) (sprite.getTotalHPMax() * 3 / 100);
			add_HPMax += HP;
		} else if (skillName.equals("独孤九剑")) {
			add_BodyMove += 10;
		}
		// Must run after the add_* fields above are written, so that the recomputed team data
		// includes the new bonuses.
		GameData.updateRoleData(GameData.teamRoles); // 更新不同数据

	}

	/**
	 * Parses Resource.FILE_SKILL only while skillLib is null, so every table is filled together on
	 * the first call. Each table comes from the text between its key, such as "skillName:", and
	 * "end", split on "=".
	 */
	public static void readSkillData() {
		if (skillLib == null) {
			String str = Tools.readUTFFile(Resource.FILE_SKILL);
			skillLib = Tools.getStrLineArrEx(str, "skillName:", "end", "=");
			skillNote = Tools.getStrLineArrEx(str, "skillNote:", "end", "=");
			skillMP = Tools.getShortLineArrEx2(str, "skillMP:", "end", "=");
			skillIconStr = Tools.getStrLineArrEx2(str, "skillIconPath:",
					"end", "=");
			skillIcon = Tools.getByteLineArrEx2(str, "skillIcon:", "end", "=");
			skillSeries = Tools.getByteLineArrEx(str, "skillSeries:", "end",
					"=");
			skillLevelMax = Tools.getByteLineArrEx(str, "skillLevelMax:",
					"end", "=");
			skillDamage = Tools.getShortLineArrEx2(str, "skillDamage:", "end",
					"=");
			skillFile = Tools.getByteLineArrEx(str, "skillFile:", "end", "=");

			skillType = Tools.getByteLineArrEx(str, "skillType:", "end", "=");
			battleSkill = Tools.getByteLineArrEx(str, "battleSkill:", "end",
					"=");
			skillRange = Tools.getByteLineArrEx(str, "skillRange:", "end", "=");
			skillDirection = Tools.getByteLineArrEx(str, "skillDirection:",
					"end", "=");
		}
	}

	/**
	 * Builds one ';'-separated text: name, level, a max marker, then this skill's current-level
	 * figures. Unless the skill is maxed, the same figures follow for level + 1, then the upgrade
	 * cost. A name not matched below gets only the common parts. The bonus percents are computed
	 * from level here and do not read the add_* fields.
	 */
	public String getSkillInfo(MySprite role) {
		StringBuffer info = new StringBuffer();

		info.append(sLib);

		info.append(level + "级");
		if (isReachLevelMax()) {
			info.append(";已达顶级");
		}

		if (sLib.equals("穿云气")) {
			if (level > 0) {
				info.append(";+硬伤攻击" + (level * 5));
			}
			info.append(";单体");
			// Damage at the current level. The next-level line passes level + 1 as a byte, so the
			// formulas preview the upgrade without changing level.
			info.append(";攻击").append(getTotalHPLossOfOneEnemy(role, level));
			info.append(";消耗灵力").append(getRoleTotalMpConsume(role, level));
			if (!isReachLevelMax()) {
				info.append(";下一级: ");

				info.append(";+硬伤攻击" + ((level + 1) * 5));
				info.append(";攻击").append(
						getTotalHPLossOfOneEnemy(role, (byte) (level + 1)));
				info.append(";消耗灵力").append(
						getRoleTotalMpConsume(role, (byte) (level + 1)));
			}
		} else if (sLib.equals("六脉神剑")) {
			if (level > 0) {
				info.append(";+硬伤攻击" + (level * 1) + "%");
			}
			info.append(";全体");
			info.append(";攻击").append(getTotalHPLossOfOneEnemy(role, level));
			info.append(";消耗灵力").append(getRoleTotalMpConsume(role, level));
			if (!isReachLevelMax()) {
				info.append(";下一级: ");
				info.append(";+硬伤攻击" + ((level + 1) * 1) + " %");
				info.append(";攻击").append(
						getTotalHPLossOfOneEnemy(role, (byte) (level + 1)));
				info.append(";消耗灵力").append(
						getRoleTotalMpConsume(role, (byte) (level + 1)));
			}
		} else if (sLib.equals("无相神功")) {
			if (level > 0) {
				info.append(";+硬伤攻击" + (level * 2) + " %");
			}
			if (!isReachLevelMax()) {
				info.append(";单体");
			} else {
				info.append(";全体");
			} // 升到满级可攻击全体
			info.append(";攻击").append(getTotalHPLossOfOneEnemy(role, level));
			// Chance = column 4 + column 5 * level. With 10 and 5 at level 2 this shows 20, and
			// the next-level line shows 25.
			info.append(
					";并有" + (skillDamage[id - 1][4] + skillDamage[id - 1][5]
							* level)).append(
					"%几率伤害加倍");
			info.append(";消耗灵力").append(getRoleTotalMpConsume(role, level));
			if (!isReachLevelMax()) {
				info.append(";下一级: ");
				info.append(";+硬伤攻击" + ((level + 1) * 2) + " %");
				info.append(";攻击").append(
						getTotalHPLossOfOneEnemy(role, (byte) (level + 1)));
				info.append(
						";并有" + (skillDamage[id - 1][4] + skillDamage[id - 1][5]
								* (level + 1))).append(
						"%几率伤害加倍");
				info.append(";消耗灵力").append(
						getRoleTotalMpConsume(role, (byte) (level + 1)));
			}
			info.append(";顶级可攻击全体");
		} else if (sLib.equals("人剑合一")) {
			if (level > 0) {
				info.append(";+硬伤攻击" + (level * 2) + "%+" + (level * 10));
			}
			info.append(";单体");
			// For this skill the damage is printed as a fixed description, not computed by
			// getTotalHPLossOfOneEnemy.
			info.append(";对敌人造成的伤害为（人物生命最大值-当前生命）*(技能等级+1)");
			info.append(";消耗灵力").append(getRoleTotalMpConsume(role, level));
			if (!isReachLevelMax()) {
				info.append(";下一级: ");
				info.append(";+硬伤攻击" + ((level + 1) * 2) + "%+"
						+ ((level + 1) * 10));
				info.append(";对敌人造成的伤害为（人物生命最大值-当前生命）*(技能等级+1)");
				info.append(";消耗灵力").append(
						getRoleTotalMpConsume(role, (byte) (level + 1)));
			}
		} else if (sLib.equals("沧海明月")) {
			if (level > 0) {
				info.append(";+脉伤攻击" + (level * 5) + " ");
			}
			info.append(";单体");
			info.append(";攻击").append(getTotalHPLossOfOneEnemy(role, level));
			info.append(
					";并有" + (skillDamage[id - 1][4] + skillDamage[id - 1][5]
							* (level)) + "%几率使敌人该回合无法攻击");
			info.append(";消耗灵力").append(getRoleTotalMpConsume(role, level));
			if (!isReachLevelMax()) {
				info.append(";下一级: ");
				info.append(";+脉伤攻击" + ((level + 1) * 5) + " ");
				info.append(";攻击").append(
						getTotalHPLossOfOneEnemy(role, (byte) (level + 1)));

				info.append(
						";并有" + (skillDamage[id - 1][4] + skillDamage[id - 1][5]
								* (level + 1)) + "%几率使敌人该回合无法攻击");
				info.append(";消耗灵力").append(
						getRoleTotalMpConsume(role, (byte) (level + 1)));

			}
			info.append(";两回合可使用一次");
		} else if (sLib.equals("玄冥神掌")) {
			if (level > 0) {
				info.append(";+脉伤攻击" + (level * 1) + "%");
			}
			info.append(";单体");
			info.append(";攻击").append(getTotalHPLossOfOneEnemy(role, level));
			// The damage bonus shown is 2 * (level + 1)%, and the next-level line uses 2 * (level
			// + 2)%. At level 1 that is 4% now and 6% next.
			info.append(
					";并有" + (skillDamage[id - 1][4] + skillDamage[id - 1][5]
							* (level)) + "%几率").append(
					"增加伤害" + (2 * (level + 1)) + "%");

			info.append(";消耗灵力").append(getRoleTotalMpConsume(role, level));
			if (!isReachLevelMax()) {
				info.append(";下一级: ");

				info.append(";+脉伤攻击" + ((level + 1) * 1) + " %");
				info.append(";攻击").append(
						getTotalHPLossOfOneEnemy(role, (byte) (level + 1)));
				info.append(
						";并有" + (skillDamage[id - 1][4] + skillDamage[id - 1][5]
								* (level + 1)) + "%几率").append(
						"增加伤害" + (2 * (level + 2)) + "%");

				info.append(";消耗灵力").append(
						getRoleTotalMpConsume(role, (byte) (level + 1)));
			}
		} else if (sLib.equals("吸星大法")) {
			if (level > 0) {
				info.append(";+脉伤攻击" + (level * 2) + "%");
			}
			if (!isReachLevelMax()) {
				info.append(";单体");
			} else {
				info.append(";全体");
			} // 升到满级可攻击全体
			info.append(";攻击").append(getTotalHPLossOfOneEnemy(role, level));
			info.append(
					";并有" + (skillDamage[id - 1][4] + skillDamage[id - 1][5]
							* (level)) + "%几率").append("以伤害值消耗敌人同等灵力").append(
					",并追加消耗灵力的" + ((2 * (level + 1))) + "%为伤害");

			info.append(";消耗灵力").append(getRoleTotalMpConsume(role, level));
			if (!isReachLevelMax()) {
				info.append(";下一级: ");

				info.append(";+脉伤攻击" + ((level + 1) * 2) + " %");
				info.append(";攻击").append(
						getTotalHPLossOfOneEnemy(role, (byte) (level + 1)));
				info.append(
						";并有" + (skillDamage[id - 1][4] + skillDamage[id - 1][5]
								* (level + 1)) + "%几率").append("以伤害值消耗敌人同等灵力")
						.append(",并追加消耗灵力的" + ((2 * (level + 2))) + "%为伤害");

				info.append(";消耗灵力").append(
						getRoleTotalMpConsume(role, (byte) (level + 1)));
			}
			info.append(";顶级可攻击全体");
		} else if (sLib.equals("九阳神功")) {
			if (level > 0) {
				info.append(";+脉伤攻击" + (level * 2) + "%" + "+" + (level * 10));
			}
			if (!isReachLevelMax()) {
				info.append(";单体");
			} else {
				info.append(";全体");
			} // 升到满级可攻击全体

			info.append(";攻击").append(getTotalHPLossOfOneEnemy(role, level));
			// Duration = 2 + level / 3 with integer division: levels 0 to 2 give 2 rounds, levels
			// 3 to 5 give 3.
			info.append(
					";可降低敌人" + (skillDamage[id - 1][4] + skillDamage[id - 1][5]
							* (level)) + "%防御").append(
					",持续" + (2 + (level) / 3) + "回合");

			info.append(";消耗灵力").append(getRoleTotalMpConsume(role, level));
			if (!isReachLevelMax()) {
				info.append(";下一级: ");

				info
						.append(";+脉伤攻击" + ((level + 1) * 2) + " %"
								+ "+" + ((level + 1) * 10));
				info.append(";攻击").append(
						getTotalHPLossOfOneEnemy(role, (byte) (level + 1)));
				info.append(
						";可降低敌人" + (skillDamage[id - 1][4] + skillDamage[id - 1][5]
								* (level + 1)) + "%防御").append(
						",持续" + (2 + (level + 1) / 3) + "回合");

				info.append(";消耗灵力").append(
						getRoleTotalMpConsume(role, (byte) (level + 1)));
			}
			info.append(";顶级可攻击全体");
		} else if (sLib.equals("梯云纵")) {
			info.append(";辅助技能");
			// 10 + level * 5 matches the force of 10 set by createSkillEffect plus 5 per
			// skillUpdate for "梯云纵".
			info.append(";+外功" + (10 + level * 5));
			info.append(";+" + (skillDamage[id - 1][0] + skillDamage[id - 1][1]
					* level)).append("%闪避率");
			if (!isReachLevelMax()) {
				info.append(";下一级: ");
				info.append(";+外功" + ((10 + (level + 1) * 5)));
				info.append(";+"
						+ (skillDamage[id - 1][0] + skillDamage[id - 1][1]
								* (level + 1))).append("%闪避率");
			}
		} else if (sLib.equals("神流气转")) {
			if (!isReachLevelMax()) {
				info.append(";单体");
			} else {
				info.append(";全体");
			}
			// Shows 5% plus 2% per level. This follows the 5% mpMax from createSkillEffect and the
			// 2% skillUpdate adds per upgrade.
			info.append(";+MP上限" + ((5 + level * 2)) + "%");
			info.append(";回血").append(
					(skillDamage[id - 1][0] + skillDamage[id - 1][1] * level)
							+ "%").append(
					"+" + (skillDamage[id - 1][2] + skillDamage[id - 1][3]
							* level));

			info.append(";消耗灵力").append(getRoleTotalMpConsume(role, level));
			if (!isReachLevelMax()) {
				info.append(";下一级: ");
				info.append(";+MP上限" + ((5 + (level + 1) * 2)) + "%");
				info.append(";回血").append(
						(skillDamage[id - 1][0] + skillDamage[id - 1][1]
								* (level + 1))
								+ "%").append(
						"+"
								+ (skillDamage[id - 1][2] + skillDamage[id - 1][3]
										* (level + 1)));

				info.append(";消耗灵力").append(
						getRoleTotalMpConsume(role, (byte) (level + 1)));
			}
			info.append(";顶级可回复全体");
		} else if (sLib.equals("紫霞神功")) {
			info.append(";单体");
			info.append(";+HP上限" + ((5 + level * 2)) + "%");
			// The HP cost percent falls as level rises (column 0 minus column 1 * level), while
			// the defense gain rises (column 2 plus column 3 * level).
			info.append(";消耗自己HP上限").append(
					(skillDamage[id - 1][0] - skillDamage[id - 1][1] * level)
							+ "%").append(
					"来提升防御"
							+ (skillDamage[id - 1][2] + skillDamage[id - 1][3]
									* level) + "%").append(
					",持续" + (2 + ((level) / 3)) + "回合");

			info.append(";消耗灵力").append(getRoleTotalMpConsume(role, level));
			if (!isReachLevelMax()) {
				info.append(";下一级: ");
				info.append(";+HP上限" + ((5 + (level + 1) * 2)) + "%");
				info.append(";消耗自己HP上限").append(
						(skillDamage[id - 1][0] - skillDamage[id - 1][1]
								* (level + 1))
								+ "%").append(
						"来提升防御"
								+ (skillDamage[id - 1][2] + skillDamage[id - 1][3]
										* (level + 1)) + "%").append(
						",持续" + (2 + ((level + 1) / 3)) + "回合");
				info.append(";消耗灵力").append(
						getRoleTotalMpConsume(role, (byte) (level + 1)));
			}
		} else if (sLib.equals("独孤九剑")) {
			info.append(";单体");
			// Shows 10 + level * 5, the bodyMove of 20 from createSkillEffect is not reflected;
			// figures come straight from level.
			info.append(";+资质" + ((10 + level * 5)));
			info.append(";攻击").append(getTotalHPLossOfOneEnemy(role, level));
			info.append(
					";并吸收伤害的" + (skillDamage[id - 1][4] + skillDamage[id - 1][5]
							* (level)) + "%为自己的生命");
			info.append(";消耗灵力").append(getRoleTotalMpConsume(role, level));
			if (!isReachLevelMax()) {
				info.append(";下一级: ");
				info.append(";+资质" + ((10 + (1 + level) * 5)));
				info.append(";攻击").append(
						getTotalHPLossOfOneEnemy(role, (byte) (level + 1)));
				info.append(
						";并吸收伤害的" + (skillDamage[id - 1][4] + skillDamage[id - 1][5]
								* (level + 1)) + "%为自己的生命");
				info.append(";消耗灵力").append(
						getRoleTotalMpConsume(role, (byte) (level + 1)));
			}
			info.append(";两回合可使用一次");
		}

		// 当等级小于levelMax才显示
		if (!isReachLevelMax()) {
			info.append(";升级需消耗" + (1 + level) + "个技能点");
		}
		return info.toString();
	}

	/**
	 * Cost = (col0 + col1 * level)% of total MP max + col2 + col3 * level. For a row {10, 2, 5, 1}
	 * at level 2 with an MP max of 400: 14 * 400 / 100 = 56, then + 5 + 2 = 63. Each += narrows
	 * the int sum to short.
	 */
	public short getRoleTotalMpConsume(MySprite role, byte level) {
		short totalMp = 0;
		totalMp += (skillMP[id - 1][0] + skillMP[id - 1][1] * level)
				* role.getTotalMPMax() / 100; // 消耗MP最大值的百分比
		totalMp += skillMP[id - 1][2]; // 消耗固定值
		totalMp += skillMP[id - 1][3] * level; // 每级消耗
		return totalMp;
	}

	/**
	 * Damage = (col0 + col1 * level)% of total attack + col2 + col3 * level + the four attack
	 * fields. For a row {100, 10, 20, 5} at level 1 with an attack of 200: 220 + 20 + 5 = 245,
	 * plus any attack bonuses. The level argument lets getSkillInfo preview other levels, while
	 * the attack fields stay at their current values.
	 */
	public short getTotalHPLossOfOneEnemy(MySprite role, byte level) { // 攻击单体时对敌人的HP消耗
		short totalHPLoss = 0;
		totalHPLoss += (skillDamage[id - 1][0] + skillDamage[id - 1][1] * level)
				* role.getTotalAttack() / 100; // 百分比
		totalHPLoss += skillDamage[id - 1][2]; // 固定
		totalHPLoss += skillDamage[id - 1][3] * level; // 每级增加
		totalHPLoss += atk_In; // 内功攻击
		totalHPLoss += add_Atk_In; // 内功攻击
		totalHPLoss += atk_Out; // 外功攻击
		totalHPLoss += add_Atk_Out; // 外功攻击
		return totalHPLoss;
	}

	/**
	 * Same shape as the damage formula but based on total HP max, always at this.level, and
	 * without the attack fields. Each step narrows the sum to short.
	 */
	public short getTotalHPRecoverOfRole(MySprite role) { // 对某人恢复的HP
		short totalHPRecover = 0;
		totalHPRecover += (skillDamage[id - 1][0] + skillDamage[id - 1][1] * level)
				* role.getTotalHPMax() / 100; // 百分比
		totalHPRecover += skillDamage[id - 1][2]; // 固定
		totalHPRecover += skillDamage[id - 1][3] * level; // 每级增加
		return totalHPRecover;
	}

}
