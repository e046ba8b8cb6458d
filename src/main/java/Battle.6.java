import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Battle {
	Timer timer;

	boolean visible = false;
	// 普通攻击效果
	Animate battleEffectAni;
	byte[][] effectStep;// 播放顺序
	byte headNum[][]; // [步骤, 纵向偏移]
	byte damageFlash[];// 目标闪烁顺序时间
	Image[] enemyFlash;

	short[] roleX;
	short[] roleY;
	short[] enemyX = null;
	short[] enemyY = null;
	MySprite[] roles;

	boolean dodgeSuccess = false;

	MySprite[] enemySprite;
	byte roleIndex;

	short[][] canUsedItems;// id,number 当前可以使用的道具

	byte enemyIndex;
	byte beatRoleIndex;// 被打的人物
	boolean enemyCanUseSkill = false;

	byte enemyNextAct;
	byte enemyChoosedSkillNum;
	int attackStep;
	boolean haveDoAct;
	boolean haveDoHide;

	// 绘制玩家攻击效果
	private void drawPlayerActEffect(Graphics g) {
		if (visible && roles[roleIndex].statusData[3] > 0) {

			// 敌人受伤闪烁
			if (Config.useEnemyFlash) {
				for (int i = 0; damageFlash != null && i < damageFlash.length; ++i) {
					if (damageFlash[i] == this.attackStep) {
						for (int j = 0; roles[roleIndex].targetIndex != null
								&& j < roles[roleIndex].targetIndex.length; ++j) {
							// Targets of 10 and above are enemies, indexed as target - 10; lower
							// values index roles.
							if (roles[roleIndex].targetIndex[j] >= 10) {
								int k = (roles[roleIndex].targetIndex[j] - 10);
								if (enemyFlash[k] != null)
									g.drawImage(enemyFlash[k],
											enemyX[roles[roleIndex].targetIndex[j] - 10],
											enemyY[roles[roleIndex].targetIndex[j] - 10],
											Graphics.HCENTER | Graphics.BOTTOM);
							}
						}
					}
				}
			} else {
				if (roles[roleIndex].targetIndex[0] >= 10) {
					for (int i = 0; damageFlash != null && i < damageFlash.length; ++i) {
						if (damageFlash[i] == this.attackStep) {
							for (int j = 0; j < roles[roleIndex].targetIndex.length; ++j)
								enemySprite[roles[roleIndex].targetIndex[j] - 10].xoff = -8;
						}
					}
					// The step after the last flash step puts the shaken enemies back to offset 0.
					if (damageFlash != null
							&& this.attackStep == damageFlash[damageFlash.length - 1] + 1)
						for (int j = 0; j < roles[roleIndex].targetIndex.length; ++j)
							enemySprite[roles[roleIndex].targetIndex[j] - 10].xoff = 0;
				}
			}

			// 绘制各种攻击效果
			if (roles[roleIndex].targetIndex[0] < 10) {
				// A single role target draws toward that role; several role targets draw on the
				// actor itself.
				if (roles[roleIndex].targetIndex.length <= 1)// 其他人物
					drawEffect(g, roleX[roleIndex], roleY[roleIndex],
							roleX[roles[roleIndex].targetIndex[0]],
							roleY[roles[roleIndex].targetIndex[0]]);
				else
					// 自身
					drawEffect(g, roleX[roleIndex], roleY[roleIndex],
							roleX[roleIndex], roleY[roleIndex]);
			} else if (roles[roleIndex].playerNextAct == 1) {
				if (roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].sRange == 1) { // 单体
					drawEffect(
							g,
							roleX[roleIndex],
							roleY[roleIndex],
							enemyX[roles[roleIndex].targetIndex[0] - 10],
							enemyY[roles[roleIndex].targetIndex[0] - 10]);
				} else { // 群体
					// Group skills aim the effect at the screen centre rather than at one enemy.
					drawEffect(g, roleX[roleIndex], roleY[roleIndex],
							SceneCanvas.self.width / 2, SceneCanvas.self.height
									/ 2);
				}
			} else {
				drawEffect(g, roleX[roleIndex], roleY[roleIndex],
						enemyX[roles[roleIndex].targetIndex[0] - 10],
						enemyY[roles[roleIndex].targetIndex[0] - 10]);
			}

			// 绘制头上数字
			drawHeadNum(g, 1);

			// 结算攻击数值
			if (headNum != null && this.attackStep == headNum[0][0] - 1
					&& haveDoAct == false) {
				if (roles[roleIndex].playerNextAct == 0) {
					// 普通攻击
					int r = 214748364;
					// Math.abs(nextInt()) divided by 214748364 adds a random spread of up to 10 to
					// the hit.
					int off = (Math.abs(SceneCanvas.ran.nextInt()) / r);
					// For example, total attack 12 with add_atk_def 2, enemyData[5] 10,
					// enemyData[17] 3 and a spread of 4 gives 24 - 7 + 4 = 21.
					int reduceHP = roles[roleIndex].getTotalAttack()
							* SmsPan.add_atk_def
							- (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[5] - enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[17])
							+ off;

					// A landed hit always removes at least 1 HP, even when defence exceeds attack.
					if (reduceHP <= 0)
						reduceHP = 1;

					enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] -= reduceHP;
					if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] < 0)
						enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] = 0;
				} else if (roles[roleIndex].playerNextAct == 1) {
					String name = Skill.skillLib[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1];
					// Without enough MP the skill does nothing, but the action is still marked
					// done.
					if (roles[roleIndex].statusData[5] >= roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
							.getRoleTotalMpConsume(roles[roleIndex],
									roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level)) {// 玩家
						useSkill(roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id);
					}
				} else if (roles[roleIndex].playerNextAct == 2
						&& roles[roleIndex].targetIndex[0] < 10) {// 使用道具
					if (canUsedItems != null
							&& roles[roleIndex].choosedItem < canUsedItems.length
							&& canUsedItems[roles[roleIndex].choosedItem][1] > 0) {

						Vector vc = new Vector(1, 1);
						for (int i = 0; roles[roleIndex].targetIndex != null
								&& i < roles[roleIndex].targetIndex.length; ++i) {
							vc.addElement(roles[roles[roleIndex].targetIndex[i]]);
						}
						if (vc.size() > 0) {
							MySprite[] rr = new MySprite[vc.size()];
							vc.copyInto(rr);
							GameData.useItem(rr,
									canUsedItems[roles[roleIndex].choosedItem][0]);
						}
					}
					// The chosen item resets even when the item could not be used.
					roles[roleIndex].choosedItem = 0;
				}

				haveDoAct = true;
			}

			// 移除死人
			if (headNum != null && this.attackStep == headNum[headNum.length - 1][0] + 1
					&& this.haveDoHide == false) {
				for (int j = 0; j < enemySprite.length; ++j) {
					// Only enemies whose HP fell during this action and reached 0 are cleared, so
					// earlier kills are not faded twice.
					if (enemySprite[j].enemyData[0] < enemySprite[j].hpLast
							&& enemySprite[j].enemyData[0] <= 0) {
						ClearEnemyTask clearEnemyTask = new ClearEnemyTask();
						clearEnemyTask.sprite = enemySprite[j];
						if (Config.useEnemyFlash)
							enemyFlash[j] = null;
						// One timer is created lazily and shared by every fade task.
						if (timer == null)
							timer = new Timer();
						timer.schedule(clearEnemyTask, 0, 50);
					}
				}
				haveDoHide = true;
			}

		}
	}

	/**
	 * Each effectStep row is [step, frame, x percent, x offset, y percent, y offset]; every row
	 * matching the current step is drawn.
	 */
	private void drawEffect(Graphics g, int x0, int y0, int x1, int y1) {
		if (battleEffectAni != null)
			for (int i = 0; effectStep != null && i < effectStep.length; i++) {
				if (effectStep[i][0] == this.attackStep) {
					int frame = effectStep[i][1];
					int xPos = effectStep[i][2];
					int xPosOff = effectStep[i][3];
					int yPos = effectStep[i][4];
					int yPosOff = effectStep[i][5];

					battleEffectAni.setFrame(frame);// 显示那一组
					// The percent interpolates from attacker to target: x0 40, x1 200, percent 50,
					// offset -4 gives 160 * 50 / 100 + 40 - 4 = 116.
					battleEffectAni.xPosition = (short) ((x1 - x0) * xPos / 100
							+ x0 + xPosOff);
					battleEffectAni.yPosition = (short) ((y1 - y0) * yPos / 100
							+ y0 + yPosOff);
					battleEffectAni.paint(g);
				}
			}
	}

	// 绘制头上数字
	private void drawHeadNum(Graphics g, int type) {
		for (int i = 0; headNum != null && i < headNum.length; i++) {
			if (headNum[i][0] == this.attackStep) {
				int yOff = headNum[i][1];

				if (type == 1) {
					for (int j = 0; j < enemySprite.length; ++j) {
						if (enemySprite[j].enemyData[0] < enemySprite[j].hpLast) {
							Tools.drawFontWithShadow2(
									g,
									String.valueOf(enemySprite[j].enemyData[0]
											- enemySprite[j].hpLast), enemyX[j],
									enemyY[j] - enemySprite[j].roleImg.getHeight() + yOff,
									0xF15500, 0x721509, Graphics.HCENTER | Graphics.BOTTOM);
						}
					}
					for (int j = 0; j < roles.length; ++j) {
						if (roles[j].statusData[3] > roles[j].hpLast) {
							Tools.drawFontWithShadow2(g,
									"+"
											+ String.valueOf(roles[j].statusData[3]
													- roles[j].hpLast), roleX[j],
									roleY[j] - roles[j].battleHeight + yOff, 0xF15500,
									0x721509, Graphics.HCENTER | Graphics.BOTTOM);
						} else if (roles[j].statusData[3] < roles[j].hpLast) {
							Tools.drawFontWithShadow2(g,
									String.valueOf(roles[j].statusData[3]
											- roles[j].hpLast), roleX[j],
									roleY[j] - roles[j].battleHeight + yOff, 0xF15500,
									0x721509, Graphics.HCENTER | Graphics.BOTTOM);
						}
						if (roles[j].statusData[5] > roles[j].mpLast) {
							Tools.drawFontWithShadow2(g,
									"+"
											+ String.valueOf(roles[j].statusData[5]
													- roles[j].mpLast), roleX[j],
									roleY[j] - roles[j].battleHeight + yOff, 0x1481DD,
									0x142153, Graphics.HCENTER | Graphics.BOTTOM);
						}
					}
				}
				if (type == 2) {// 敌方
					for (int j = 0; j < enemySprite.length; ++j) {
						if (enemySprite[j].enemyData[2] > enemySprite[j].mpLast) {
							Tools.drawFontWithShadow2(
									g,
									"+"
											+ String.valueOf(enemySprite[j].enemyData[2]
													- enemySprite[j].mpLast), enemyX[j],
									enemyY[j] - enemySprite[j].roleImg.getHeight() + yOff,
									0x1481DD, 0x142153, Graphics.HCENTER | Graphics.BOTTOM);
						}
						if (enemySprite[j].enemyData[0] > enemySprite[j].hpLast) {
							Tools.drawFontWithShadow2(
									g,
									"+"
											+ String.valueOf(enemySprite[j].enemyData[0]
													- enemySprite[j].hpLast), enemyX[j],
									enemyY[j] - enemySprite[j].roleImg.getHeight() + yOff,
									0xF15500, 0x721509, Graphics.HCENTER | Graphics.BOTTOM);
						}
					}
					for (int j = 0; j < roles.length; ++j) {
						if (dodgeSuccess) {
							Tools.drawFontWithShadow2(g,
									"miss",
									roleX[beatRoleIndex],
									roleY[beatRoleIndex]
											- roles[beatRoleIndex].battleHeight + yOff,
									0x1481DD, 0x142153, Graphics.HCENTER | Graphics.BOTTOM);
						} else {
							if (roles[j].statusData[3] > roles[j].hpLast) {
								Tools.drawFontWithShadow2(g,
										"+"
												+ String.valueOf(roles[j].statusData[3]
														- roles[j].hpLast), roleX[j],
										roleY[j] - roles[j].battleHeight + yOff, 0xF15500,
										0x721509, Graphics.HCENTER | Graphics.BOTTOM);
							} else if (roles[j].statusData[3] < roles[j].hpLast) {
								Tools.drawFontWithShadow2(g,
										String.valueOf(roles[j].statusData[3]
												- roles[j].hpLast), roleX[j],
										roleY[j] - roles[j].battleHeight + yOff, 0xF15500,
										0x721509, Graphics.HCENTER | Graphics.BOTTOM);
							}
							if (roles[j].statusData[5] > roles[j].mpLast) {
								Tools.drawFontWithShadow2(g,
										"+"
												+ String.valueOf(roles[j].statusData[5]
														- roles[j].mpLast), roleX[j],
										roleY[j] - roles[j].battleHeight + yOff, 0x1481DD,
										0x142153, Graphics.HCENTER | Graphics.BOTTOM);
							} else if (roles[j].statusData[5] < roles[j].mpLast) {
								Tools.drawFontWithShadow2(g,
										String.valueOf(roles[j].statusData[5]
												- roles[j].mpLast), roleX[j],
										roleY[j] - roles[j].battleHeight + yOff, 0x1481DD,
										0x142153, Graphics.HCENTER | Graphics.BOTTOM);
							}
						}
					}
				}
			}
		}
	}

	// 绘制敌人攻击
	private void drawEnemyAttack(Graphics g) {
		if (visible && enemySprite[enemyIndex].enemyData[0] > 0) {
			// Step 1 pushes the enemy forward, step 2 resolves the hit and step 8 restores all
			// offsets.
			if (this.attackStep == 1) {
				enemySprite[enemyIndex].xoff = 5;
			}

			if (enemyNextAct == 0) {

				if (this.attackStep == 2 && haveDoAct == false) {// 普通攻击

					int dodge = roles[beatRoleIndex].getTotalDodge();
					int b = 21474836;

					// Dividing by 21474836 yields a roll of up to 100, so dodge works as a
					// percentage chance.
					int ranNum = Math.abs(SceneCanvas.ran.nextInt()) / b;

					/** 躲避成功 */
					if ((ranNum) <= dodge) {
						dodgeSuccess = true;
					} else {
						dodgeSuccess = false;
					}

					int reduceHP = 0;
					// Dividing by 429496729 gives a random spread of up to 5.
					int r = 429496729;

					if (dodgeSuccess == false) {
						int off = (Math.abs(SceneCanvas.ran.nextInt()) / r);

						/** 不躲避成功：计算减血数值 */
						reduceHP = enemySprite[enemyIndex].enemyData[4]
								+ enemySprite[enemyIndex].enemyData[11]
								- roles[beatRoleIndex].getTotalDefence() * SmsPan.add_atk_def
								+ off;
						// An active defence buff removes turnsOfAddDef_off before the minimum of 1
						// is applied.
						if (roles[beatRoleIndex].turnsOfAddDef > 0)
							reduceHP -= roles[beatRoleIndex].turnsOfAddDef_off;

						if (reduceHP <= 0) {
							reduceHP = 1;
						}
						roles[beatRoleIndex].statusData[3] -= reduceHP;
						if (roles[beatRoleIndex].statusData[3] < 0) {
							roles[beatRoleIndex].statusData[3] = 0;
						}
					}

					haveDoAct = true;
				} else if (this.attackStep == 8) {
					enemySprite[enemyIndex].xoff = 0;
					roles[beatRoleIndex].xoff = 0;
					roles[beatRoleIndex].yoff = 0;
				}

				if (dodgeSuccess == false)
					drawEffect(g, enemyX[enemyIndex], enemyY[enemyIndex],
							roleX[beatRoleIndex], roleY[beatRoleIndex]);
			} else if (enemyNextAct == 1) {
				if (this.attackStep == 2 && haveDoAct == false) {
					// 敌人使用技能
					short totalMp = Skill.skillMP[enemyChoosedSkillNum - 1][0];
					if (enemySprite[enemyIndex].enemyData[2] >= totalMp) {
						enemyCanUseSkill = true;
						useSkill(enemyChoosedSkillNum);
					}

					haveDoAct = true;
				} else if (this.attackStep == 8) {
					enemySprite[enemyIndex].xoff = 0;
					roles[beatRoleIndex].xoff = 0;
					roles[beatRoleIndex].yoff = 0;
				}
				if (enemyCanUseSkill) {
					// 绘制技能效果
					// 单体
					if (Skill.skillRange[enemyChoosedSkillNum - 1] == 1) {
						drawEffect(g, enemyX[enemyIndex], enemyY[enemyIndex],
								roleX[beatRoleIndex], roleY[beatRoleIndex] );
					} else {// 群体
						drawEffect(g, enemyX[enemyIndex], enemyY[enemyIndex],
								SceneCanvas.self.width / 2,
								SceneCanvas.self.height / 2);
					}
				}
			}

			// 绘制头上数字
			drawHeadNum(g, 2);
		}
	}

	// 闪烁后清除被击败敌人的图像
	class ClearEnemyTask extends TimerTask {
		MySprite sprite;
		byte count;

		public void run() {
			count++;

			// On the 11th run, about 500 ms after scheduling, the image is dropped and pauseStep
			// is cleared so the battle can continue.
			if (count > 10) {
				this.cancel();
				sprite.roleImg = null;
				pauseStep = false;
			} else if (count % 2 == 0) {
				sprite.visible = !sprite.visible;
			}
		}
	}

	/**
	 * Clears every role's skill stopTime and any defence buff when a battle ends.
	 */
	public void battleRecover() {
		for (int id = 0; roles != null && id < roles.length; ++id) {
			for (int i = 0; roles[id].battleRealSkill != null
					&& i < roles[id].battleRealSkill.length; ++i) {
				if (roles[id].battleRealSkill[i].stopTime > 0)
					roles[id].battleRealSkill[i].stopTime = 0;
			}
			if (roles[id].turnsOfAddDef > 0) {
				roles[id].turnsOfAddDef = 0;
				roles[id].turnsOfAddDef_off = 0;
			}
		}
	}

}
