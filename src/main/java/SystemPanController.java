/*
 * Routes key and touch input for the in-game system menu while the game is in its status state,
 * and turns each press into a change of the shared SystemPan state held in
 * SceneCanvas.self.game.systemBoard and in SystemPan's and GameData's static fields. keyPressed is
 * the single entry point: it reads opState and hands the press to an inline case or to
 * logicOfSkill, logicOfGoods, logicOfEquip or logicOfSys. Each of those reads viewTag to pick the
 * sub-screen. pointerPressed does not act on the board by itself; it maps touched commands to
 * soft-key codes and calls keyPressed. Much of the state these methods change, such as roleIndex,
 * goodsIndex, taskIndex and curPage, is static, so it outlives the board object and is reset here
 * on cancel paths.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public class SystemPanController {
	/**
	 * Acts only when the game is running and in the status state; other states drop the press. Any
	 * exception a handler throws is caught and printed at the end, so that press is lost but the
	 * caller never sees the exception.
	 */
	public static void keyPressed(int gameAction) {
		try {
			if (SceneCanvas.self.game.state == Game.STATE_GAMEING
					&& SceneCanvas.self.game.gameState == Game.GAME_STATUS) {
				// A status state with no board cannot show a menu, so the game is switched back to
				// walking.
				if (SceneCanvas.self.game.systemBoard == null) {
					SceneCanvas.self.game.gameState = Game.GAME_WALK;
				} else if (SceneCanvas.self.game.systemBoard.visible) {
					// While a message box is open, every key goes to logicOfMeg, and the opState
					// switch below is skipped until the box closes.
					if (SceneCanvas.self.game.systemBoard.showInfo) {
						// 显示说明
						SceneCanvas.self.game.systemBoard.logicOfMeg(gameAction);
					} else {

						switch (SceneCanvas.self.game.systemBoard.opState) {
						case SystemPan.OP_CHOOSEMENU:
							// Right soft closes the whole board and resumes the event script. The
							// break skips the frame update below, because systemBoard is null by
							// then.
							if (gameAction == Key.RIGHT_SOFT) {
								if (closeSystemBoard()) {
									SceneCanvas.self.game.eventManager.nextScript(0);
									break;
								}
							} else if (gameAction == Canvas.UP) {
								SceneCanvas.self.game.systemBoard.prevChoice();
							} else if (gameAction == Canvas.DOWN) {
								SceneCanvas.self.game.systemBoard.nextChoice();
							} else if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
								SceneCanvas.self.game.systemBoard.chooseMenu();
							}
							// The null check keeps the frame update from running if this press has
							// cleared the board.
							if (SceneCanvas.self.game.systemBoard != null) {
								// Screens 307 pixels or taller step 4 animation frames per menu
								// entry, smaller screens step 2. For example, selectedMenu 3 gives
								// playToFrame 12 or 6.
								if (SceneCanvas.self.height >= 307) {// 高分辨率屏幕
									SceneCanvas.self.game.systemBoard.playToFrame = (short) (SceneCanvas.self.game.systemBoard.selectedMenu * 4);
								} else {
									SceneCanvas.self.game.systemBoard.playToFrame = (short) (SceneCanvas.self.game.systemBoard.selectedMenu * 2);
								}
							}
							break;
						case SystemPan.OP_CHOOSEROLE:
							// Cancel returns to the menu and resets the shared static roleIndex,
							// so the next role screen starts on the first role.
							if (gameAction == Key.RIGHT_SOFT) {
								SceneCanvas.self.game.systemBoard.opState = SystemPan.OP_CHOOSEMENU;
								SystemPan.roleIndex = 0;
							} else if (gameAction == Canvas.UP) {
								// roleIndex is clamped to 0 .. roles.length-1 and does not wrap.
								if (SystemPan.roleIndex > 0) {
									SystemPan.roleIndex--;
								}
							} else if (gameAction == Canvas.DOWN) {
								if (SystemPan.roleIndex < SystemPan.roles.length - 1) {
									SystemPan.roleIndex++;
								}
							} else if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
								SceneCanvas.self.game.systemBoard.chooseMenu();
							}
							break;
						case SystemPan.OP_STATUS_VIEW:
							// OK applies the pending attribute change to the selected role. Cancel
							// reverts it with updateStatusOfCancel before going back to the menu.
							if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
								SceneCanvas.self.game.systemBoard
										.updateStatusOfOK(SystemPan.roles[SystemPan.roleIndex]);
							} else if (gameAction == Key.RIGHT_SOFT) {
								SceneCanvas.self.game.systemBoard.opState = SystemPan.OP_CHOOSEMENU;
								SceneCanvas.self.game.systemBoard.updateStatusOfCancel(SystemPan.roles[SystemPan.roleIndex]);
								SystemPan.roleIndex = 0;
							} else if (gameAction == Canvas.UP) {
								// The pre-decrement stores the new value first. If it falls below
								// 0, the selection wraps to SystemPan.zhili; otherwise the
								// decremented value stays.
								SceneCanvas.self.game.systemBoard.chooseRoleStatus = --SceneCanvas.self.game.systemBoard.chooseRoleStatus < 0 ? SystemPan.zhili
										: SceneCanvas.self.game.systemBoard.chooseRoleStatus;
							} else if (gameAction == Canvas.DOWN) {
								// Moving past 3 wraps the selection to SystemPan.liliang, so the
								// attribute rows form a cycle of indices 0..3.
								SceneCanvas.self.game.systemBoard.chooseRoleStatus = ++SceneCanvas.self.game.systemBoard.chooseRoleStatus > 3 ? SystemPan.liliang
										: SceneCanvas.self.game.systemBoard.chooseRoleStatus;
							} else if (gameAction == Canvas.LEFT) {
								SceneCanvas.self.game.systemBoard.prevChoice();
							} else if (gameAction == Canvas.RIGHT) {
								SceneCanvas.self.game.systemBoard.nextChoice();
							}
							break;
						case SystemPan.OP_SKILL_CHOOSESKILL:
							logicOfSkill(gameAction);
							break;
						case SystemPan.OP_ITEM_CHOOSEITEM:
							// The note scroll state is refreshed on every key here, before the
							// item logic runs.
							SystemPan.scrollNote_UpAndDown_renew();
							logicOfGoods(gameAction);
							break;
						case SystemPan.OP_ITEM_CHOOSEROLE:
							// The chosen item is applied to every role listed in targetRoleIndex.
							// That array has one slot for a single target, or one slot per role
							// when the item hits the whole team.
							if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
								if (GameData.teamItems != null) {
									Vector vc = new Vector();
									// The loop condition also re-checks targetRoleIndex for null,
									// so a missing array just leaves the list empty.
									for (int i = 0; SceneCanvas.self.game.systemBoard.targetRoleIndex != null && i < SceneCanvas.self.game.systemBoard.targetRoleIndex.length; i++) {
										vc.addElement(SystemPan.roles[SceneCanvas.self.game.systemBoard.targetRoleIndex[i]]);
									}
									// An empty target list is passed to useItem as null rather
									// than as a zero-length array.
									MySprite[] sprites = null;
									if (vc.size() > 0) {
										sprites = new MySprite[vc.size()];
										vc.copyInto(sprites);
									}
									SceneCanvas.self.game.systemBoard.useItem(sprites,
											GameData.teamItems[SystemPan.goodsIndex][0]);
									SceneCanvas.self.game.systemBoard.ok();
								}
							} else if (gameAction == Key.RIGHT_SOFT) {
								SceneCanvas.self.game.systemBoard.cancel();
							} else if (gameAction == Canvas.UP) {
								// Up and down move the target only for single-target items, and
								// the target stays within 0 .. roles.length-1. Team-wide targets
								// cannot be moved.
								if (SceneCanvas.self.game.systemBoard.targetRoleIndex != null
										&& SceneCanvas.self.game.systemBoard.targetRoleIndex.length == 1
										&& SceneCanvas.self.game.systemBoard.targetRoleIndex[0] > 0) {
									SceneCanvas.self.game.systemBoard.targetRoleIndex[0]--;
								}
							} else if (gameAction == Canvas.DOWN) {
								if (SceneCanvas.self.game.systemBoard.targetRoleIndex != null
										&& SceneCanvas.self.game.systemBoard.targetRoleIndex.length == 1
										&& SceneCanvas.self.game.systemBoard.targetRoleIndex[0] < SystemPan.roles.length - 1) {
									SceneCanvas.self.game.systemBoard.targetRoleIndex[0]++;
								}
							}
							break;
						case SystemPan.OP_EQUIP_CHOOSEEQUIP:
							logicOfEquip(gameAction);
							break;
						case SystemPan.OP_TASK_VIEW:
							// The task list has two sub-states: taskView lists tasks, and
							// taskConfirm pages through the text of the chosen task.
							SystemPan.scrollNote_UpAndDown_renew();
							if (SystemPan.taskState == SystemPan.taskView) {
								if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
									if (SceneCanvas.self.game.systemBoard.taskStrArr != null) {
										// Detail paging is entered only when there are tasks.
										// updataOffSet runs just before the state switch.
										SystemPan.taskState = SystemPan.taskConfirm;
										GameData.updataOffSet();
									}
								} else if (gameAction == Key.RIGHT_SOFT) {
									SceneCanvas.self.game.systemBoard.cancel();
								} else if (gameAction == Canvas.UP) {
									if (SceneCanvas.self.game.systemBoard.taskStrArr != null) {
										// topDispTaskIndex is the first visible row of a window
										// dispTaskNum rows tall. Moving up from a row below that
										// first window scrolls the window up by one.
										if (SystemPan.taskIndex > SystemPan.dispTaskNum - 1) {
											SystemPan.topDispTaskIndex--;
										}

										if (SystemPan.taskIndex > 0) {
											SystemPan.taskIndex--;
										}

									}
								} else if (gameAction == Canvas.DOWN) {
									if (SceneCanvas.self.game.systemBoard.taskStrArr != null) {
										// The task count is narrowed to a byte, so the index
										// arithmetic below assumes fewer than 128 tasks.
										byte length = (byte) SceneCanvas.self.game.systemBoard.taskStrArr.length;
										if (SystemPan.taskIndex < length - 1) {
											// With dispTaskNum 5, stepping down from index 4 or
											// later also shifts the window one row. From 4 to 5,
											// the top becomes 1 and rows 1..5 show.
											if (SystemPan.taskIndex >= SystemPan.dispTaskNum - 1) {
												SystemPan.topDispTaskIndex++;
											}
											SystemPan.taskIndex++;
										}
									}
								}
							} else if (SystemPan.taskState == SystemPan.taskConfirm) {
								if (gameAction == Key.RIGHT_SOFT) {
									// Leaving detail mode clears the cached taskStr.
									SystemPan.taskState = SystemPan.taskView;
									SceneCanvas.self.game.systemBoard.taskStr = null;
								} else if (gameAction == Canvas.LEFT) {
									// curPage is clamped to 0 .. maxPage-1, the page range
									// GameData computed for the detail text.
									if (GameData.curPage > 0) {
										GameData.curPage--;
									}
								} else if (gameAction == Canvas.RIGHT) {
									if (GameData.curPage < GameData.maxPage - 1) {
										GameData.curPage++;
									}
								}
							}
							break;
						case SystemPan.OP_SETUP_CHOOSE:
							logicOfSys(gameAction);
							break;
						}
					}
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Drops the board, restarts NPC auto-walking and returns to the scene. It returns true on
	 * every call, so the caller's nextScript(0) always runs after a right-soft close.
	 */
	private static boolean closeSystemBoard() {
		SceneCanvas.self.game.systemBoard = null;
		SceneCanvas.self.game.startAllNpcAutoWalk();
		SceneCanvas.self.game.returnScene();
		return true;
	}

	/**
	 * Touches are turned into soft-key presses and replayed through keyPressed, so touch and key
	 * input share one code path. Only RETURN/OK commands do anything.
	 */
	public static void pointerPressed(int x, int y) {
		if (SceneCanvas.self.game.state == Game.STATE_GAMEING && SceneCanvas.self.game.gameState == Game.GAME_STATUS) {
			if (SceneCanvas.self.game.systemBoard.showInfo) {
				// act starts at 0, so when no message box object exists, the touch matches neither
				// command and is ignored.
				byte act = 0;
				if (SceneCanvas.self.game.systemBoard.meg != null) {
					act = SceneCanvas.self.game.systemBoard.meg.checkTouchedCmd(x, y);
				}
				if (act == Message.CMD_RETURN) {// right softkey
					keyPressed(Key.RIGHT_SOFT);
				} else if (act == Message.CMD_OK) {// left softkey
					keyPressed(Key.LEFT_SOFT);
				}
			} else {
				// Outside a message box, the touch is tested against the command areas registered
				// with TouchManager. A null result means nothing was hit.
				Touch touchCmd = TouchManager.checkTouchedCmd(x, y);
				if (touchCmd != null) {
					if (touchCmd.act == MyTools.RETURN) {// right softkey
						keyPressed(Key.RIGHT_SOFT);
					} else if (touchCmd.act == MyTools.OK) {// left softkey
						keyPressed(Key.LEFT_SOFT);
					}
				}
			}
		}
	}

	/**
	 * Skill screens move through three viewTags: view_skill_choose picks a skill, view_skillNote
	 * shows its details, and view_okLearnOrUpSkill confirms the upgrade. Each switch is preceded
	 * by GameData.updataOffSet.
	 */
	public static void logicOfSkill(int gameAction) {
		if (SceneCanvas.self.game.systemBoard.viewTag == SystemPan.view_skill_choose) {
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				// The details panel is built only when the role has skills to show.
				if (SceneCanvas.self.game.systemBoard.availableRealSkill != null) {
					SceneCanvas.self.game.systemBoard.initSkillNotePan();
					GameData.updataOffSet();
					SceneCanvas.self.game.systemBoard.viewTag = SystemPan.view_skillNote;
				}
			} else if (gameAction == Key.RIGHT_SOFT) {
				// Cancel also resets the static roleIndex to the first role.
				SceneCanvas.self.game.systemBoard.cancel();
				SystemPan.roleIndex = 0;
			} else if (gameAction == Canvas.UP) {
				// After each move, the grid's selectedIndex is copied into lSkillIndex, which
				// indexes availableRealSkill in the later views.
				SceneCanvas.self.game.systemBoard.skillPans.upItem(true);
				SceneCanvas.self.game.systemBoard.lSkillIndex = SceneCanvas.self.game.systemBoard.skillPans.selectedIndex;
			} else if (gameAction == Canvas.DOWN) {
				SceneCanvas.self.game.systemBoard.skillPans.downItem(true);
				SceneCanvas.self.game.systemBoard.lSkillIndex = SceneCanvas.self.game.systemBoard.skillPans.selectedIndex;
			} else if (gameAction == Canvas.LEFT) {
				SceneCanvas.self.game.systemBoard.skillPans.leftItem(true);
				SceneCanvas.self.game.systemBoard.lSkillIndex = SceneCanvas.self.game.systemBoard.skillPans.selectedIndex;
			} else if (gameAction == Canvas.RIGHT) {
				SceneCanvas.self.game.systemBoard.skillPans.rightItem(true);
				SceneCanvas.self.game.systemBoard.lSkillIndex = SceneCanvas.self.game.systemBoard.skillPans.selectedIndex;
			}
		} else if (SceneCanvas.self.game.systemBoard.viewTag == SystemPan.view_skillNote) {
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				if (SceneCanvas.self.game.systemBoard.availableRealSkill != null) {
					if (SceneCanvas.self.game.systemBoard.availableRealSkill[SceneCanvas.self.game.systemBoard.lSkillIndex]
							.isReachLevelMax()) {
						SceneCanvas.self.showAlert("技能已达顶级");
					} else {
						// An upgrade costs the skill's next level in skill points. A skill at
						// level 2 costs 3, so knack must be at least 3.
						if (SystemPan.roles[SystemPan.roleIndex].knack >= SceneCanvas.self.game.systemBoard.availableRealSkill[SceneCanvas.self.game.systemBoard.lSkillIndex].level
								+ 1) {
							// The confirmation text is word-wrapped to 8 pixels less than the note
							// panel width.
							SceneCanvas.self.game.systemBoard.learnOrUpSkillOkArr = Tools
									.splitStringByWidth(
											"升级"
													+ "“"
													+ SceneCanvas.self.game.systemBoard.availableRealSkill[SceneCanvas.self.game.systemBoard.lSkillIndex].sLib
													+ "”" + "将消耗"
													+ (SceneCanvas.self.game.systemBoard.availableRealSkill[SceneCanvas.self.game.systemBoard.lSkillIndex].level + 1)
													+ "个技能点,是否升级?",
											SceneCanvas.self.game.systemBoard.skillNotePan.width - 8);

							GameData.updataOffSet();
							SceneCanvas.self.game.systemBoard.viewTag = SystemPan.view_okLearnOrUpSkill;
						} else {
							SceneCanvas.self.showAlert("技能点不够");
						}
					}
				}
			} else if (gameAction == Key.RIGHT_SOFT) {
				GameData.updataOffSet();
				SceneCanvas.self.game.systemBoard.viewTag = SystemPan.view_skill_choose;
			} else if (gameAction == Canvas.UP) {
				SceneCanvas.self.game.systemBoard.skillNotePan.upItem(true);
			} else if (gameAction == Canvas.DOWN) {
				SceneCanvas.self.game.systemBoard.skillNotePan.downItem(true);
			}
		} else if (SceneCanvas.self.game.systemBoard.viewTag == SystemPan.view_okLearnOrUpSkill) {
			if (gameAction == Canvas.FIRE || gameAction == Key.LEFT_SOFT) {
				// The upgrade is applied to the current role. initSkillPan then rebuilds the skill
				// grid, and lSkillIndex goes back to 0 to match the rebuilt grid's start.
				SceneCanvas.self.game.systemBoard.availableRealSkill[SceneCanvas.self.game.systemBoard.lSkillIndex]
						.skillUpdate(SystemPan.roles[SystemPan.roleIndex]);

				SceneCanvas.self.game.systemBoard.initSkillPan();
				GameData.updataOffSet();
				SceneCanvas.self.game.systemBoard.viewTag = SystemPan.view_skill_choose;
				SceneCanvas.self.game.systemBoard.lSkillIndex = 0;
				SceneCanvas.self.showAlert("升级成功");
			} else if (gameAction == Key.RIGHT_SOFT) {
				GameData.updataOffSet();
				SceneCanvas.self.game.systemBoard.viewTag = SystemPan.view_skill_choose;
			}
		}
	}

	/**
	 * Item screens use view_goods_choose for the inventory grid and view_goods_operate for the
	 * action list built in operateItemArr.
	 */
	public static void logicOfGoods(int gameAction) {
		if (SceneCanvas.self.game.systemBoard.viewTag == SystemPan.view_goods_choose) {

			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {

				// operateItemArr is cleared first, so a selection that builds no action list
				// leaves it null.
				SceneCanvas.self.game.systemBoard.operateItemArr = null;
				String name = SceneCanvas.self.game.systemBoard.itemPans.getSelectedItemName();
				if (name != null && !name.equals("")) {
					// Names with any of these three prefixes only offer discard, whatever their
					// item type.
					if (name.startsWith("矿石") || name.startsWith("毛皮") || name.startsWith("宝石")) {
						SceneCanvas.self.game.systemBoard.operateItemArr = new String[] { "丢弃" };
					} else {
						// itemType is indexed by item id minus 1, so ids start at 1. Item id 5
						// reads itemType[4]. Types 1 and 2 can be used or discarded, and type 3
						// can only be discarded.
						if (GameData.itemType[GameData.teamItems[SystemPan.goodsIndex][0] - 1] == 1
								|| GameData.itemType[GameData.teamItems[SystemPan.goodsIndex][0] - 1] == 2) {
							SceneCanvas.self.game.systemBoard.operateItemArr = new String[] { "使用", "丢弃" };
						} else if (GameData.itemType[GameData.teamItems[SystemPan.goodsIndex][0] - 1] == 3) {
							SceneCanvas.self.game.systemBoard.operateItemArr = new String[] { "丢弃" };
						} else {
							// Any other type returns without opening the action list, so the press
							// does nothing.
							return;
						}

					}

					SceneCanvas.self.game.systemBoard.viewTag = SystemPan.view_goods_operate;
					// The action cursor always starts on the first entry.
					SceneCanvas.self.game.systemBoard.goodsOperateChoose = 0;
				}
			} else if (gameAction == Key.RIGHT_SOFT) {
				SceneCanvas.self.game.systemBoard.cancel();
				// Cancel resets the static goodsIndex so the next visit starts at the first slot.
				SystemPan.goodsIndex = 0;
			} else if (gameAction == Canvas.UP) {
				SceneCanvas.self.game.systemBoard.itemPans.upItem(true);
				// goodsIndex follows the grid selection after each move. Later steps use it to
				// index teamItems.
				SystemPan.goodsIndex = SceneCanvas.self.game.systemBoard.itemPans.selectedIndex;
			} else if (gameAction == Canvas.DOWN) {
				SceneCanvas.self.game.systemBoard.itemPans.downItem(true);
				SystemPan.goodsIndex = SceneCanvas.self.game.systemBoard.itemPans.selectedIndex;
			} else if (gameAction == Canvas.LEFT) {
				SceneCanvas.self.game.systemBoard.itemPans.leftItem(true);
				SystemPan.goodsIndex = SceneCanvas.self.game.systemBoard.itemPans.selectedIndex;
			} else if (gameAction == Canvas.RIGHT) {
				SceneCanvas.self.game.systemBoard.itemPans.rightItem(true);
				SystemPan.goodsIndex = SceneCanvas.self.game.systemBoard.itemPans.selectedIndex;
			}

		} else if (SceneCanvas.self.game.systemBoard.viewTag == SystemPan.view_goods_operate) {
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				if (SceneCanvas.self.game.systemBoard.operateItemArr != null) {
					if (SceneCanvas.self.game.systemBoard.operateItemArr[SceneCanvas.self.game.systemBoard.goodsOperateChoose].equals("使用")) {
						// Use needs a positive count in the slot and an id no larger than the
						// itemLib length. Id 0 would still index itemType[-1], so the ids are
						// expected to be 1-based.
						if (GameData.teamItems != null && GameData.teamItems[SystemPan.goodsIndex][1] > 0
								&& GameData.teamItems[SystemPan.goodsIndex][0] <= GameData.itemLib.length) {
							if (GameData.itemType[GameData.teamItems[SystemPan.goodsIndex][0] - 1] == 1) {
								// Range 1 means a single target, held in a one-slot array that
								// starts on role 0. Any other range fills the array with every
								// role index, 0 to roles.length-1.
								if (GameData.itemRange[GameData.teamItems[SystemPan.goodsIndex][0] - 1] == 1) {
									SceneCanvas.self.game.systemBoard.targetRoleIndex = new byte[1];
								} else {
									SceneCanvas.self.game.systemBoard.targetRoleIndex = new byte[SystemPan.roles.length];
									for (int i = 0; i < SceneCanvas.self.game.systemBoard.targetRoleIndex.length; i++) {
										SceneCanvas.self.game.systemBoard.targetRoleIndex[i] = (byte) i;
									}
								}
								SceneCanvas.self.game.systemBoard.ok();
							} else if (GameData.itemType[GameData.teamItems[SystemPan.goodsIndex][0] - 1] == 2) {
								if (GameData.itemRange[GameData.teamItems[SystemPan.goodsIndex][0] - 1] == 1) {
									SceneCanvas.self.game.systemBoard.targetRoleIndex = new byte[1];
									SceneCanvas.self.game.systemBoard.ok();
								}
							}
						}
					} else if (SceneCanvas.self.game.systemBoard.operateItemArr[SceneCanvas.self.game.systemBoard.goodsOperateChoose].equals("丢弃")) {
						String note = "是否丢弃该物品？";
						// Discard asks for confirmation through a message box. That box's keys go
						// to logicOfMeg, and the view is already set back to the grid behind it.
						SceneCanvas.self.game.systemBoard.showInfo(note, Message.OPRATIONASK);

						SceneCanvas.self.game.systemBoard.viewTag = SystemPan.view_goods_choose;
					}
				}
			} else if (gameAction == Key.RIGHT_SOFT) {
				SceneCanvas.self.game.systemBoard.viewTag = SystemPan.view_goods_choose;
			} else if (gameAction == Canvas.UP) {
				if (SceneCanvas.self.game.systemBoard.operateItemArr != null) {
					// The action cursor wraps both ways. With two actions, up from 0 gives -1,
					// which becomes 1, and down from 1 gives 2, which becomes 0.
					SceneCanvas.self.game.systemBoard.goodsOperateChoose--;

					if (SceneCanvas.self.game.systemBoard.goodsOperateChoose < 0) {
						SceneCanvas.self.game.systemBoard.goodsOperateChoose = (byte) (SceneCanvas.self.game.systemBoard.operateItemArr.length - 1);
					}
				}
			} else if (gameAction == Canvas.DOWN) {
				if (SceneCanvas.self.game.systemBoard.operateItemArr != null) {
					SceneCanvas.self.game.systemBoard.goodsOperateChoose++;
					if (SceneCanvas.self.game.systemBoard.goodsOperateChoose > SceneCanvas.self.game.systemBoard.operateItemArr.length - 1) {
						SceneCanvas.self.game.systemBoard.goodsOperateChoose = 0;
					}
				}
			}
		}
	}

	/**
	 * Equipment screens use view_equip to move between the eight slots 0..7 and view_equip_replace
	 * to pick an item in the chosen slot's list from equipPans.
	 */
	public static void logicOfEquip(int gameAction) {
		SystemPan.scrollNote_UpAndDown_renew();
		if (SceneCanvas.self.game.systemBoard.viewTag == SystemPan.view_equip) {
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {

				// The replace list opens only when the slot has candidates, and it always starts
				// on the first entry.
				if (SceneCanvas.self.game.systemBoard.equipPans[SceneCanvas.self.game.systemBoard.equipIndex].getSize() > 0) {
					SceneCanvas.self.game.systemBoard.equipPans[SceneCanvas.self.game.systemBoard.equipIndex].selectedIndex = 0;
					SceneCanvas.self.game.systemBoard.viewTag = SystemPan.view_equip_replace;
				}
			} else if (gameAction == Key.RIGHT_SOFT) {
				SceneCanvas.self.game.systemBoard.cancel();
				// Cancel puts the slot cursor back on WEAPONS for the next visit.
				SceneCanvas.self.game.systemBoard.equipIndex = SystemPan.WEAPONS;
			} else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
				// Slot moves happen only when the current role has an equip array.
				if (SystemPan.roles[SystemPan.roleIndex].equip != null) {
					if (gameAction == Canvas.UP) {
						SceneCanvas.self.game.systemBoard.equipIndex--;
						if (SceneCanvas.self.game.systemBoard.equipIndex < 0) {
							// Up from slot 0 wraps to TROUSER, and down past 7 wraps to WEAPONS.
							SceneCanvas.self.game.systemBoard.equipIndex = SystemPan.TROUSER;
						}
					} else if (gameAction == Canvas.DOWN) {
						SceneCanvas.self.game.systemBoard.equipIndex++;
						if (SceneCanvas.self.game.systemBoard.equipIndex > 7) {
							SceneCanvas.self.game.systemBoard.equipIndex = SystemPan.WEAPONS;
						}
					}
				}
			} else if (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) {
				if (SystemPan.roles[SystemPan.roleIndex].equip != null) {
					// Left and right cycle within two groups of three slots. In one group, right
					// goes WEAPONS, CORONAL, BANGLE and back; in the other, right goes COAT,
					// SHOES, TROUSER and back. Left reverses the order. Slots in neither group
					// ignore left and right.
					if (SceneCanvas.self.game.systemBoard.equipIndex == SystemPan.WEAPONS) {
						if (gameAction == Canvas.LEFT) {
							SceneCanvas.self.game.systemBoard.equipIndex = SystemPan.BANGLE;
						} else if (gameAction == Canvas.RIGHT) {
							SceneCanvas.self.game.systemBoard.equipIndex = SystemPan.CORONAL;
						}
					} else if (SceneCanvas.self.game.systemBoard.equipIndex == SystemPan.CORONAL) {
						if (gameAction == Canvas.LEFT) {
							SceneCanvas.self.game.systemBoard.equipIndex = SystemPan.WEAPONS;
						} else if (gameAction == Canvas.RIGHT) {
							SceneCanvas.self.game.systemBoard.equipIndex = SystemPan.BANGLE;
						}
					} else if (SceneCanvas.self.game.systemBoard.equipIndex == SystemPan.BANGLE) {
						if (gameAction == Canvas.LEFT) {
							SceneCanvas.self.game.systemBoard.equipIndex = SystemPan.CORONAL;
						} else if (gameAction == Canvas.RIGHT) {
							SceneCanvas.self.game.systemBoard.equipIndex = SystemPan.WEAPONS;
						}
					} else if (SceneCanvas.self.game.systemBoard.equipIndex == SystemPan.COAT) {
						if (gameAction == Canvas.LEFT) {
							SceneCanvas.self.game.systemBoard.equipIndex = SystemPan.TROUSER;
						} else if (gameAction == Canvas.RIGHT) {
							SceneCanvas.self.game.systemBoard.equipIndex = SystemPan.SHOES;
						}
					} else if (SceneCanvas.self.game.systemBoard.equipIndex == SystemPan.SHOES) {
						if (gameAction == Canvas.LEFT) {
							SceneCanvas.self.game.systemBoard.equipIndex = SystemPan.COAT;
						} else if (gameAction == Canvas.RIGHT) {
							SceneCanvas.self.game.systemBoard.equipIndex = SystemPan.TROUSER;
						}
					} else if (SceneCanvas.self.game.systemBoard.equipIndex == SystemPan.TROUSER) {
						if (gameAction == Canvas.LEFT) {
							SceneCanvas.self.game.systemBoard.equipIndex = SystemPan.SHOES;
						} else if (gameAction == Canvas.RIGHT) {
							SceneCanvas.self.game.systemBoard.equipIndex = SystemPan.COAT;
						}
					}
				}
			}
		} else if (SceneCanvas.self.game.systemBoard.viewTag == SystemPan.view_equip_replace) {
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				int id = SceneCanvas.self.game.systemBoard.equipPans[SceneCanvas.self.game.systemBoard.equipIndex].getSelectedItemId();
				// Id 0 in the list stands for the unequip entry.
				if (id == 0) {
					SceneCanvas.self.game.systemBoard.unloadEquip();
				} else {
					if (SceneCanvas.self.game.systemBoard.canUseOfEquip()) {
						SceneCanvas.self.game.systemBoard.replaceEquipOfSms();
					} else {
						String note = null;
						// If the role fails the equip check, the prompt offers a forced-equip
						// chance when SmsPan has any left, and offers to buy chances when it has
						// none. The flag set here records which prompt was shown for the message
						// handler.
						if (SmsPan.force_use_equip > 0) {
							note = "能力不够，您目前有" + SmsPan.force_use_equip + "次强行装备的机会，是否使用1次机会穿上该装备？";
							SceneCanvas.self.game.systemBoard.isUseChance = true;
						} else {
							note = "能力不够，您目前没有强行装备的机会，是否购买？";
							SceneCanvas.self.game.systemBoard.isBuyUseChance = true;
						}
						SceneCanvas.self.game.systemBoard.showInfo(note, Message.OPRATIONASK);
						// The early return keeps the replace view open behind the prompt. The
						// successful paths fall through and go back to view_equip.
						return;
					}
				}
				SceneCanvas.self.game.systemBoard.viewTag = SystemPan.view_equip;
			} else if (gameAction == Key.RIGHT_SOFT) {
				SceneCanvas.self.game.systemBoard.viewTag = SystemPan.view_equip;
			} else if (gameAction == Canvas.UP) {
				SceneCanvas.self.game.systemBoard.equipPans[SceneCanvas.self.game.systemBoard.equipIndex].upItem(true);
			} else if (gameAction == Canvas.DOWN) {
				SceneCanvas.self.game.systemBoard.equipPans[SceneCanvas.self.game.systemBoard.equipIndex].downItem(true);
			} else if (gameAction == Canvas.LEFT) {
				SceneCanvas.self.game.systemBoard.equipPans[SceneCanvas.self.game.systemBoard.equipIndex].leftItem(true);
			} else if (gameAction == Canvas.RIGHT) {
				SceneCanvas.self.game.systemBoard.equipPans[SceneCanvas.self.game.systemBoard.equipIndex].rightItem(true);
			}
		}
	}

	/**
	 * System settings branch on the label text of the selected setupMenu entry, so renaming a menu
	 * entry means changing the matching string here.
	 */
	public static void logicOfSys(int gameAction) {
		if (SceneCanvas.self.game.systemBoard.viewTag == SystemPan.view_setup_normal) {
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {

				if (SceneCanvas.self.game.systemBoard.setupMenu[SceneCanvas.self.game.systemBoard.setupIndex].equals("储存记录")) {

					SceneCanvas.self.game.systemBoard.saveIndex = 0;
					SceneCanvas.self.game.systemBoard.viewTag = SystemPan.view_setup_save;
				} else if (SceneCanvas.self.game.systemBoard.setupMenu[SceneCanvas.self.game.systemBoard.setupIndex].equals("读取记录")) {
					SceneCanvas.self.game.systemBoard.saveIndex = 0;
					SceneCanvas.self.game.systemBoard.viewTag = SystemPan.view_setup_load;
				} else if (SceneCanvas.self.game.systemBoard.setupMenu[SceneCanvas.self.game.systemBoard.setupIndex].equals("音乐开关")) {
					// Music toggles between off and half of VKey.maxVolume; for example, a max of
					// 10 would turn it back on at 5.
					if (Config.musicVolumn > 0) {
						Config.musicVolumn = 0;

						Main.self.updateMusicVolume();
					} else {
						Config.musicVolumn = (byte) (VKey.maxVolume / 2);
						Main.self.updateMusicVolume();
					}
				} else if (SceneCanvas.self.game.systemBoard.setupMenu[SceneCanvas.self.game.systemBoard.setupIndex].equals("制作人员")) {
					SceneCanvas.self.game.systemBoard.readStaffData();
					SceneCanvas.self.game.systemBoard.viewTag = SystemPan.view_setup_staff;
				} else if (SceneCanvas.self.game.systemBoard.setupMenu[SceneCanvas.self.game.systemBoard.setupIndex].equals("游戏帮助")) {
					SceneCanvas.self.game.systemBoard.readHelpData();

					// The visible help rows are the screen height minus two text rows and a
					// 20-pixel margin, divided by the row height, and never more than the number
					// of help entries. With height 320 and row space 20, that is (320-40-20)/20 =
					// 13 rows.
					SceneCanvas.self.game.systemBoard.item_max_lines = (byte) ((SceneCanvas.self.height - Tools.FONT_ROW_SPACE * 2 - 20) / Tools.FONT_ROW_SPACE);
					if (SceneCanvas.self.game.systemBoard.item_max_lines > SceneCanvas.self.game.systemBoard.helpMenu.length) {
						SceneCanvas.self.game.systemBoard.item_max_lines = (byte) SceneCanvas.self.game.systemBoard.helpMenu.length;
					}
					// The real and temporary scroll and selection fields start at 0 together,
					// because the helpItem view copies the temp values back after every move.
					SceneCanvas.self.game.systemBoard.temp_item_firstno = SceneCanvas.self.game.systemBoard.item_firstNo = SceneCanvas.self.game.systemBoard.temp_item_selectno = SceneCanvas.self.game.systemBoard.item_selectNo = 0;
					SceneCanvas.self.game.systemBoard.viewTag = SystemPan.view_setup_helpItem;
				} else if (SceneCanvas.self.game.systemBoard.setupMenu[SceneCanvas.self.game.systemBoard.setupIndex].equals("离开游戏")) {
					// The board is dropped and the state set to walking before the cover is shown.
					// GameData.clearAllData runs last.
					SceneCanvas.self.game.gameState = Game.GAME_WALK;
					SceneCanvas.self.game.systemBoard = null;

					// When Config.moreSleep is set, a garbage collection and a 200 ms pause run
					// before the cover screen is loaded.
					if (Config.moreSleep) {
						try {
							System.gc();
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					Main.self.stopMusic();
					Main.self.showCover();
					GameData.clearAllData();
				}
			} else if (gameAction == Key.RIGHT_SOFT) {
				SceneCanvas.self.game.systemBoard.cancel();
				// Cancel also resets viewTag and setupIndex, so the settings screen reopens on its
				// first entry.
				SceneCanvas.self.game.systemBoard.viewTag = 0;
				SceneCanvas.self.game.systemBoard.setupIndex = 0;
			} else if (gameAction == Canvas.UP) {
				if (SceneCanvas.self.game.systemBoard.setupIndex > 0) {
					SceneCanvas.self.game.systemBoard.setupIndex--;
				}
			} else if (gameAction == Canvas.DOWN) {
				if (SceneCanvas.self.game.systemBoard.setupIndex < SceneCanvas.self.game.systemBoard.setupMenu.length - 1) {
					SceneCanvas.self.game.systemBoard.setupIndex++;
				}
			}
		} else if (SceneCanvas.self.game.systemBoard.viewTag == SystemPan.view_setup_save || SceneCanvas.self.game.systemBoard.viewTag == SystemPan.view_setup_load) {
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				byte saveIndex = SceneCanvas.self.game.systemBoard.saveIndex;
				if (SceneCanvas.self.game.systemBoard.viewTag == SystemPan.view_setup_save) {

					// Slots after 0 need SmsPan.buy_save. Without it, a prompt to unlock them is
					// shown and isbuySave marks that prompt.
					if (!SmsPan.buy_save && saveIndex > 0) {
						String note = "该存档为附加存档，是否开启？";
						SceneCanvas.self.game.systemBoard.isbuySave = true;
						SceneCanvas.self.game.systemBoard.showInfo(note, Message.OPRATIONASK);
					} else {
						SceneCanvas.self.showAlert("存储中");
						GameData.save(saveIndex);
						// The slot summaries are reloaded after each save so the slot list shows
						// the new data.
						GameData.updateRmsInfo();
						SceneCanvas.self.showAlert("存储完成");
					}

				} else {
					// Loading needs a summary for the slot. It clears all game data and the last
					// scene path before continueGame starts from the chosen slot.
					if (GameData.rmsInfo != null && GameData.rmsInfo[saveIndex] != null) {
						GameData.clearAllData();
						SceneCanvas.self.game.lastSceneFilepath = null;
						Main.self.iscontinueGame = true;
						Main.self.loadIndex = saveIndex;
						Main.self.continueGame();
					} else {
						SceneCanvas.self.showAlert("没有存档数据");
					}
				}
			} else if (gameAction == Key.RIGHT_SOFT) {
				SceneCanvas.self.game.systemBoard.viewTag = SystemPan.view_setup_normal;
			} else if (gameAction == Canvas.UP) {
				if (SceneCanvas.self.game.systemBoard.saveIndex > 0) {
					SceneCanvas.self.game.systemBoard.saveIndex--;
				}
			} else if (gameAction == Canvas.DOWN) {
				// The slot cursor is clamped to 0 .. rmsStoreNames.length-1.
				if (SceneCanvas.self.game.systemBoard.saveIndex < GameData.rmsStoreNames.length - 1) {
					SceneCanvas.self.game.systemBoard.saveIndex++;
				}
			}
		} else if (SceneCanvas.self.game.systemBoard.viewTag == SystemPan.view_setup_staff) {
			// The staff screen accepts these keys but does nothing with them; only right soft
			// leaves it.
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE || gameAction == Canvas.UP || gameAction == Canvas.DOWN) {

			} else if (gameAction == Key.RIGHT_SOFT) {
				SceneCanvas.self.game.systemBoard.viewTag = SystemPan.view_setup_normal;
			}
		} else if (SceneCanvas.self.game.systemBoard.viewTag == SystemPan.view_setup_helpItem) {
			if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
				if (SceneCanvas.self.game.systemBoard.helpMenu != null) {
					// logicItem writes its result to the temp fields, since Java passes the shorts
					// by value. The next two lines copy them back; they run even when helpMenu is
					// null, and then they copy the old temp values.
					logicItem(SceneCanvas.self.game.systemBoard.helpMenu.length, SceneCanvas.self.game.systemBoard.item_max_lines,
							SceneCanvas.self.game.systemBoard.item_selectNo, SceneCanvas.self.game.systemBoard.item_firstNo, gameAction);
				}
				SceneCanvas.self.game.systemBoard.item_selectNo = SceneCanvas.self.game.systemBoard.temp_item_selectno;
				SceneCanvas.self.game.systemBoard.item_firstNo = SceneCanvas.self.game.systemBoard.temp_item_firstno;
			} else if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				SceneCanvas.self.game.systemBoard.viewTag = SystemPan.view_setup_help;
			} else if (gameAction == Key.RIGHT_SOFT) {
				SceneCanvas.self.game.systemBoard.viewTag = SystemPan.view_setup_normal;
				// Leaving the help list resets its scroll and selection, but not the temp copies,
				// which are reset when the list is opened again.
				SceneCanvas.self.game.systemBoard.item_firstNo = SceneCanvas.self.game.systemBoard.item_selectNo = 0;
			}
		} else if (SceneCanvas.self.game.systemBoard.viewTag == SystemPan.view_setup_help) {
			if (gameAction == Canvas.LEFT) {
				if (GameData.curPage > 0) {
					GameData.curPage--;
				}
			} else if (gameAction == Canvas.RIGHT) {
				if (GameData.curPage < GameData.maxPage - 1) {
					GameData.curPage++;
				}
			} else if (gameAction == Key.RIGHT_SOFT) {
				SceneCanvas.self.game.systemBoard.viewTag = SystemPan.view_setup_helpItem;
				// Leaving a help page drops the loaded help text.
				SceneCanvas.self.game.systemBoard.help = null;
			}
		}
	}

	/**
	 * Moves a selection through a list of length entries that shows max_lines rows at once. The
	 * selection wraps at both ends and the first visible row follows it, with the result stored in
	 * temp_item_selectno and temp_item_firstno.
	 */
	private static void logicItem(int length, int max_lines, short _item_selectNo, short _item_firstNo, int gameAction) {
		if (gameAction == Canvas.DOWN || gameAction == Canvas.RIGHT) {
			if (_item_selectNo < length - 1) {
				// Example: length 10, max_lines 4, select 3, first 0. Down gives select 4; since
				// 4-0 >= 4, first becomes 1. Down on the last entry jumps to 0 with first at 0.
				_item_selectNo++;
			} else {
				_item_firstNo = _item_selectNo = 0;
			}

			if (_item_selectNo - _item_firstNo >= max_lines) {
				_item_firstNo = (short) (_item_selectNo - max_lines + 1);
			}
		} else if (gameAction == Canvas.UP || gameAction == Canvas.LEFT) {
			if (_item_selectNo > 0) {
				_item_selectNo--;
			} else {
				// Up from 0 wraps to the last entry and fills the window to the end: length 10 and
				// max_lines 4 give select 9 and first 6. If the list is shorter than the window,
				// first is clamped to 0.
				_item_selectNo = (short) (length - 1);
				_item_firstNo = (short) (_item_selectNo - max_lines + 1);
				if (_item_firstNo < 0) {
					_item_firstNo = 0;
				}
			}
			if (_item_selectNo < _item_firstNo) {
				_item_firstNo = _item_selectNo;
			}
		}
		// These writes are the only output of this method; callers must read the temp fields
		// afterwards.
		SceneCanvas.self.game.systemBoard.temp_item_selectno = _item_selectNo;
		SceneCanvas.self.game.systemBoard.temp_item_firstno = _item_firstNo;
	}

}
