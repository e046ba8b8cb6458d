import java.util.Vector;

public class Battle {

	String[] battleOverInfo;
	byte battleState;
	MySprite[] enemySprite;
	short index;
	MySprite[] roles;

	/**
	 * Ends the battle as a victory: hands out experience, money, equipment,
	 * items and stuff, and collects the messages for the result panel.
	 */
	public void win() {
		battleRecover();
		Main.self.playMusic(GameData.BATTLE_WIN, 1, Config.musicVolumn);
		// Story battles skip every reward and show only the single victory message set at the end.
		if (!SceneCanvas.self.game.eventManager.storyBattle) {
			Vector<String> vc = new Vector<String>();
			int money = 0;
			short levelRan = 0;
			vc.addElement(new String("\u6218\u6597\u80dc\u5229"));
			boolean isOutLVLimit = false;
			int i;
			for (i = 0; i < this.roles.length; i++) {
				// A role is rewarded when it is below SmsPan.lvLimit, or at any level once the
				// limit purchase is set. Otherwise it gets the limit message and the later hint.
				if (SmsPan.isBuyLvLimit && this.roles[i].statusData[0] >= SmsPan.lvLimit
						|| this.roles[i].statusData[0] < SmsPan.lvLimit) {
					// Only roles whose statusData[3] is above zero earn anything, unless
					// dbTraining is set.
					if (this.roles[i].statusData[3] > 0 || SmsPan.dbTraining) {
						int exp = 0;
						if (!SmsPan.isNoAmerce) {
							// the reward depends on the level gap between role and enemy
							for (int j = 0; this.enemySprite != null && j < this.enemySprite.length; j++) {
								int levelGap = this.roles[i].statusData[0] - this.enemySprite[j].enemyData[9];
								if (levelGap < -3) {
									exp += this.enemySprite[j].enemyData[7] * 120 / 100;
									money += this.enemySprite[j].enemyData[8] * 120 / 100;
									levelRan += 120;
								} else if (levelGap >= -3 && levelGap <= 3) {
									exp += this.enemySprite[j].enemyData[7];
									money += this.enemySprite[j].enemyData[8];
									levelRan += 100;
								} else if (levelGap > 3 && levelGap <= 5) {
									exp += this.enemySprite[j].enemyData[7] * 80 / 100;
									money += this.enemySprite[j].enemyData[8] * 80 / 100;
									levelRan += 80;
								} else if (levelGap > 5 && levelGap <= 8) {
									exp += this.enemySprite[j].enemyData[7] / 2;
									money += this.enemySprite[j].enemyData[8] / 2;
									levelRan += 50;
								} else {
									exp++;
									money++;
									levelRan += 50;
								}
							}
						} else {
							// With isNoAmerce there is no reduction, only the 120% bonus or the
							// full 100%.
							for (int j = 0; this.enemySprite != null && j < this.enemySprite.length; j++) {
								if (this.roles[i].statusData[0] - this.enemySprite[j].enemyData[9] < -3) {
									exp += this.enemySprite[j].enemyData[7] * 120 / 100;
									money += this.enemySprite[j].enemyData[8] * 120 / 100;
									levelRan += 120;
								} else {
									exp += this.enemySprite[j].enemyData[7];
									money += this.enemySprite[j].enemyData[8];
									levelRan += 100;
								}
							}
						}
						if (exp > 0) {
							// The multiplier applies only while uses remain (or forever_dbExp is
							// set) and dbExp[2] is above 1. For example, with dbExp[2] = 2, 40 exp
							// becomes 80.
							if (SmsPan.dbExp[0] <= 0 && !SmsPan.forever_dbExp || SmsPan.dbExp[2] <= 1) {
								vc.addElement(new String(String.valueOf(this.roles[i].name)
										+ "\u83b7\u5f97\u7ecf\u9a8c" + exp));
							} else {
								exp *= SmsPan.dbExp[2];
								vc.addElement(new String(String.valueOf(this.roles[i].name)
										+ "\u83b7\u5f97" + SmsPan.dbExp[2] + "\u500d\u7ecf\u9a8c" + exp));
							}
						}
						this.roles[i].statusData[1] += exp;
						// level up as long as the experience reaches the next threshold
						while (this.roles[i].statusData[1] >= this.roles[i].statusData[2]) {
							this.roles[i].statusData[0]++;
							this.roles[i].latent += SmsPan.dbLatent[1] + 5;
							this.roles[i].knack += 1;
							this.roles[i].statusData[2] += (this.roles[i].statusData[0] + 9)
									* this.roles[i].statusData[0] * 6;
							this.roles[i].statusData[3] = this.roles[i].getTotalHPMax();
							this.roles[i].statusData[5] = this.roles[i].getTotalMPMax();
							vc.addElement(new String(String.valueOf(this.roles[i].name)
									+ "\u5347\u5230" + this.roles[i].statusData[0] + "\u7ea7"));
							vc.addElement(new String("\u9886\u609f\u70b9\u589e\u52a0" + (SmsPan.dbLatent[1] + 5)));
							vc.addElement(new String("\u6280\u80fd\u70b9\u589e\u52a01"));
						}
					}
				} else {
					vc.addElement(new String(String.valueOf(this.roles[i].name) + "\u5df2\u8fbe"
							+ SmsPan.lvLimit + "\u7ea7\u4e0a\u9650\uff0c\u65e0\u6cd5\u5347\u7ea7"));
					isOutLVLimit = true;
				}
			}
			if (isOutLVLimit) {
				vc.addElement(new String("\u8bf7\u5f00\u542f\u7b49\u7ea7\u4e0a\u9650\u529f\u80fd"));
			}
			// One use is consumed per won non-story battle, even if no role gained exp.
			if (!SmsPan.forever_dbExp && SmsPan.dbExp[0] > 0) {
				SmsPan.dbExp[0]--;
				if (SmsPan.dbExp[0] <= 0) {
					vc.addElement(new String(String.valueOf(SmsPan.dbExp[2])
							+ "\u500d\u7ecf\u9a8c\u673a\u4f1a\u5df2\u6d88\u8017\u5b8c"));
				} else {
					vc.addElement(new String("\u8fd8\u6709" + (int) SmsPan.dbExp[0] + "\u6b21" + (int) SmsPan.dbExp[2]
							+ "\u500d\u7ecf\u9a8c\u673a\u4f1a"));
				}
			}
			GameData.updateRoleData(this.roles);
			// money was summed once per role, so this division gives the per-battle amount,
			// truncated.
			money /= this.roles.length;
			if (money > 0) {
				if (SmsPan.dbCimelia[0] <= 0 && !SmsPan.forever_dbCimelia || SmsPan.dbCimelia[2] <= 1) {
					vc.addElement(new String("\u83b7\u5f97\u94f6\u4e24" + money));
				} else {
					money *= SmsPan.dbCimelia[2];
					vc.addElement(new String("\u83b7\u5f97" + SmsPan.dbCimelia[2] + "\u500d\u94f6\u4e24" + money));
				}
			}
			GameData.money += money;
			GameData.readItemData();
			// average level factor in percent, used to scale the drop chances
			levelRan /= this.enemySprite.length * this.roles.length;
			for (i = 0; this.enemySprite != null && i < this.enemySprite.length; i++) {
				// Free space is checked once per enemy, before its equipment list.
				if (GameData.getEquipSum() < GameData.equipBoxSum) {
					for (int j = 0; this.enemySprite[i].enemyEquip != null
							&& j < this.enemySprite[i].enemyEquip.length; j++) {
						boolean addEquip = false;
						// An equipment entry without a rate in enemyEquipRnd never drops. The type
						// defaults to 0 when enemyEquipType is shorter.
						if (this.enemySprite[i].enemyEquipRnd != null && j < this.enemySprite[i].enemyEquipRnd.length) {
							byte equipType = 0;
							if (this.enemySprite[i].enemyEquipType != null
									&& j < this.enemySprite[i].enemyEquipType.length) {
								equipType = this.enemySprite[i].enemyEquipType[j];
							}
							if (this.enemySprite[i].eliteEnemy >= equipType) {
								int gl = this.enemySprite[i].enemyEquipRnd[j];
								// The multipliers are 2 gives x2, 3 gives x2.5, 4 gives x3 and 5
								// gives x3.5. Any other value leaves gl unchanged.
								if (SmsPan.dbCimelia[0] > 0 || SmsPan.forever_dbCimelia) {
									if (SmsPan.dbCimelia[2] == 2) {
										gl *= 2;
									} else if (SmsPan.dbCimelia[2] == 3) {
										gl = gl * 250 / 100;
									} else if (SmsPan.dbCimelia[2] == 4) {
										gl *= 3;
									} else if (SmsPan.dbCimelia[2] == 5) {
										gl = gl * 350 / 100;
									}
								}
								// random value between 0 and 1000
								int scale = 2147483;
								int rnd = Math.abs(SceneCanvas.ran.nextInt()) / scale;
								// gl is on the same 0..1000 scale as rnd before level scaling. For
								// example, 100 at x2.5 becomes 250, and with levelRan 120 it
								// becomes 300, about a 30% chance. Because the test is <=, a gl of
								// 0 still drops when rnd is 0.
								gl = gl * levelRan / 100;
								if (rnd <= gl) {
									addEquip = true;
								} else {
									addEquip = false;
								}
							}
						}
						if (addEquip) {
							// Equipment ids are 1-based; the name comes from equipLib[id - 1]. Ids
							// beyond the library print a console message instead of dropping.
							if (this.enemySprite[i].enemyEquip[j] <= Equip.equipLib.length) {
								int rand = Equip.getRandInt(1, 1000);
								// Each buyGTimes adds 200 to the roll, which is compared against
								// cumulative thresholds from enemyEquipRankRnd. A roll beyond all
								// three falls back to rank 1.
								if (SmsPan.buyGTimes > 0) {
									rand += SmsPan.buyGTimes * 200;
								}
								byte rank;
								String tipInfo;
								if (rand <= this.enemySprite[i].enemyEquipRankRnd[0]) {
									rank = 1;
									tipInfo = "\u83b7\u5f97" + Equip.equipLib[this.enemySprite[i].enemyEquip[j] - 1]
											+ "(\u666e\u901a)";
								} else if (rand <= this.enemySprite[i].enemyEquipRankRnd[0]
										+ this.enemySprite[i].enemyEquipRankRnd[1]) {
									rank = 2;
									tipInfo = "\u83b7\u5f97" + Equip.equipLib[this.enemySprite[i].enemyEquip[j] - 1]
											+ "(\u7cbe\u81f4)";
								} else if (rand <= this.enemySprite[i].enemyEquipRankRnd[0]
										+ this.enemySprite[i].enemyEquipRankRnd[1]
										+ this.enemySprite[i].enemyEquipRankRnd[2]) {
									rank = 3;
									tipInfo = "\u83b7\u5f97" + Equip.equipLib[this.enemySprite[i].enemyEquip[j] - 1]
											+ "(\u5929\u8d50)";
								} else {
									rank = 1;
									tipInfo = "\u83b7\u5f97" + Equip.equipLib[this.enemySprite[i].enemyEquip[j] - 1]
											+ "(\u666e\u901a)";
								}
								GameData.addEquipToBag(this.enemySprite[i].enemyEquip[j], rank);
								// merge with an existing message for the same equipment
								boolean haveSameEquip = false;
								// The existing count is read from the single character just before
								// the counter marker and rewritten one higher.
								for (int k = 0; k < vc.size(); k++) {
									String str = vc.elementAt(k);
									if (str.indexOf(tipInfo) >= 0) {
										int pos = str.indexOf("\u4ef6");
										int amount = Integer.parseInt(str.substring(pos - 1, pos));
										vc.setElementAt(String.valueOf(tipInfo) + (amount + 1) + "\u4ef6", k);
										haveSameEquip = true;
									}
								}
								if (!haveSameEquip) {
									vc.addElement(String.valueOf(tipInfo) + "1\u4ef6");
								}
								// continue skips the out-of-range message below.
								continue;
							}
							System.out.println("\u654c\u4eba" + this.enemySprite[i].name + "\u7684\u88c5\u5907"
									+ (int) this.enemySprite[i].enemyEquip[j] + "\u8d8a\u754c");
						}
					}
				} else {
					vc.addElement("\u5305\u88f9\u4e2d\u88c5\u5907\u683c\u5b50\u4e0d\u591f\uff0c\u8bf7\u53ca\u65f6\u6e05\u7406");
				}
				if (GameData.getItemSum() < GameData.itemBoxSum) {
					int j;
					for (j = 0; this.enemySprite[i].enemyItem != null && j < this.enemySprite[i].enemyItem.length; j++) {
						boolean addItem = false;
						if (this.enemySprite[i].enemyItemRnd != null && j < this.enemySprite[i].enemyItemRnd.length) {
							byte itemType = 0;
							if (this.enemySprite[i].enemyItemType != null
									&& j < this.enemySprite[i].enemyItemType.length) {
								itemType = this.enemySprite[i].enemyItemType[j];
							}
							if (this.enemySprite[i].eliteEnemy >= itemType) {
								int gl = this.enemySprite[i].enemyItemRnd[j];
								// these items always get a fixed drop chance
								short[] fixedRateItems = new short[19];
								fixedRateItems[0] = 7;
								fixedRateItems[1] = 9;
								fixedRateItems[2] = 39;
								fixedRateItems[3] = 40;
								fixedRateItems[4] = 41;
								fixedRateItems[5] = 42;
								fixedRateItems[6] = 54;
								fixedRateItems[7] = 58;
								fixedRateItems[8] = 59;
								fixedRateItems[9] = 60;
								fixedRateItems[10] = 61;
								fixedRateItems[11] = 62;
								fixedRateItems[12] = 63;
								fixedRateItems[13] = 64;
								fixedRateItems[14] = 65;
								fixedRateItems[15] = 66;
								fixedRateItems[16] = 67;
								fixedRateItems[17] = 68;
								fixedRateItems[18] = 69;
								// The listed ids start from 800 instead of enemyItemRnd. They are
								// still multiplied and level-scaled below.
								if (Tools.intArrContain(fixedRateItems, this.enemySprite[i].enemyItem[j])) {
									gl = 800;
								}
								if (SmsPan.dbCimelia[0] > 0 || SmsPan.forever_dbCimelia) {
									if (SmsPan.dbCimelia[2] == 2) {
										gl *= 2;
									} else if (SmsPan.dbCimelia[2] == 3) {
										gl = gl * 250 / 100;
									} else if (SmsPan.dbCimelia[2] == 4) {
										gl *= 3;
									} else if (SmsPan.dbCimelia[2] == 5) {
										gl = gl * 350 / 100;
									}
								}
								int scale = 2147483;
								int rnd = Math.abs(SceneCanvas.ran.nextInt()) / scale;
								gl = gl * levelRan / 100;
								if (rnd <= gl) {
									addItem = true;
								} else {
									addItem = false;
								}
							}
						}
						// Item ids are 1-based as well; ids beyond itemLib are skipped without a
						// message.
						if (addItem && this.enemySprite[i].enemyItem[j] <= GameData.itemLib.length) {
							boolean haveSameItem = false;
							for (int k = 0; k < vc.size(); k++) {
								String str = vc.elementAt(k);
								if (str.indexOf("\u83b7\u5f97" + GameData.itemLib[this.enemySprite[i].enemyItem[j] - 1]) >= 0) {
									int pos = str.indexOf("\u4e2a");
									int amount = Integer.parseInt(str.substring(pos - 1, pos));
									vc.setElementAt("\u83b7\u5f97" + GameData.itemLib[this.enemySprite[i].enemyItem[j] - 1]
											+ (amount + 1) + "\u4e2a", k);
									haveSameItem = true;
								}
							}
							if (!haveSameItem) {
								vc.addElement(new String("\u83b7\u5f97"
										+ GameData.itemLib[this.enemySprite[i].enemyItem[j] - 1] + "1\u4e2a"));
							}
							GameData.addItem(this.enemySprite[i].enemyItem[j], 1);
						}
					}
					// Stuff is dropped only inside the item-space check. An entry without a rate
					// in enemyStuffRnd always drops, because addStuff starts true.
					for (j = 0; this.enemySprite[i].enemyStuff != null && j < this.enemySprite[i].enemyStuff.length; j++) {
						boolean addStuff = true;
						if (this.enemySprite[i].enemyStuffRnd != null && j < this.enemySprite[i].enemyStuffRnd.length) {
							int gl = this.enemySprite[i].enemyStuffRnd[j];
							if (SmsPan.dbCimelia[0] > 0 || SmsPan.forever_dbCimelia) {
								if (SmsPan.dbCimelia[2] == 2) {
									gl *= 2;
								} else if (SmsPan.dbCimelia[2] == 3) {
									gl = gl * 250 / 100;
								} else if (SmsPan.dbCimelia[2] == 4) {
									gl *= 3;
								} else if (SmsPan.dbCimelia[2] == 5) {
									gl = gl * 350 / 100;
								}
							}
							int scale = 2147483;
							int rnd = Math.abs(SceneCanvas.ran.nextInt()) / scale;
							gl = gl * levelRan / 100;
							if (rnd <= gl) {
								addStuff = true;
							} else {
								addStuff = false;
							}
						}
						if (addStuff) {
							boolean haveSameStuff = false;
							for (int k = 0; k < vc.size(); k++) {
								String str = vc.elementAt(k);
								// stuffLib is indexed by id / 10; for example, id 37 uses
								// stuffLib[3].
								if (str.indexOf("\u83b7\u5f97" + GameData.stuffLib[this.enemySprite[i].enemyStuff[j] / 10])
										>= 0) {
									int pos = str.indexOf("\u4e2a");
									int amount = Integer.parseInt(str.substring(pos - 1, pos));
									vc.setElementAt("\u83b7\u5f97"
											+ GameData.stuffLib[this.enemySprite[i].enemyStuff[j] / 10] + (amount + 1)
											+ "\u4e2a", k);
									haveSameStuff = true;
								}
							}
							if (!haveSameStuff) {
								vc.addElement(new String("\u83b7\u5f97"
										+ GameData.stuffLib[this.enemySprite[i].enemyStuff[j] / 10] + "1\u4e2a"));
							}
							GameData.addStuff(this.enemySprite[i].enemyStuff[j], 1);
						}
					}
				} else {
					vc.addElement("\u5305\u88f9\u4e2d\u7269\u54c1\u683c\u5b50\u4e0d\u591f\uff0c\u8bf7\u53ca\u65f6\u6e05\u7406");
				}
			}
			// One use of the drop and money multiplier is consumed per won non-story battle.
			if (!SmsPan.forever_dbCimelia && SmsPan.dbCimelia[0] > 0) {
				SmsPan.dbCimelia[0]--;
				if (SmsPan.dbCimelia[0] <= 0) {
					vc.addElement(new String("\u83b7\u5f97\u94f6\u4e24\u3001\u7269\u54c1\u6982\u7387"
							+ (int) SmsPan.dbCimelia[2] + "\u500d\u7684\u673a\u4f1a\u5df2\u6d88\u8017\u5b8c"));
				} else {
					vc.addElement(new String("\u8fd8\u6709" + (int) SmsPan.dbCimelia[0]
							+ "\u6b21\u83b7\u5f97\u94f6\u4e24\u3001\u7269\u54c1\u6982\u7387" + (int) SmsPan.dbCimelia[2]
							+ "\u500d\u7684\u673a\u4f1a"));
				}
			}
			// vc always holds at least the first message here.
			if (vc.size() > 0) {
				this.battleOverInfo = new String[vc.size()];
				vc.copyInto(this.battleOverInfo);
			}
			this.index = 0;
			this.battleState = 4;
			return;
		}
		this.battleOverInfo = new String[] { "\u6218\u6597\u80dc\u5229" };
		this.index = 0;
		this.battleState = 4;
	}

	/**
	 * Shell sort of the rows in descending order of the value at compIndex.
	 */
	public void sort(short[][] intArr, byte compIndex) {
		// A null array is left as is. Each row must be non-null and longer than compIndex.
		if (intArr != null) {
			int n = intArr.length;
			// The gap halves each pass; for example, n = 10 uses gaps 5, 2, 1. Only row references
			// move, and equal keys are not shifted, though the order of equal rows is not kept.
			for (int dataLength = n / 2; dataLength != 0; dataLength /= 2) {
				for (int i = dataLength; i < n; i++) {
					short[] temp = intArr[i];
					int pointer = i - dataLength;
					short[] yPosition1 = temp;
					for (short[] yPosition2 = intArr[pointer]; yPosition1[compIndex] > yPosition2[compIndex]
							&& pointer >= 0 && pointer < n; yPosition2 = intArr[pointer]) {
						intArr[pointer + dataLength] = intArr[pointer];
						pointer -= dataLength;
						// Breaking here stops the loop header from reading intArr at a negative
						// pointer.
						if (pointer < 0 || pointer >= n) {
							break;
						}
					}
					intArr[pointer + dataLength] = temp;
				}
			}
		}
	}
}
