/*
 * Turns key presses and screen taps made during a battle into changes on the shared Battle object
 * reached through SceneCanvas.self.game.battle, which holds all the state these methods read and
 * write. keyPressed is the single key entry point and routes by commandState to one handler per
 * command screen, so a command is entered as menu then attack target, skill list then skill
 * target, or item list then item target. Each confirm stores the acting role's playerNextAct and
 * targetIndex, moves cmdRoleIndex along cmdRoleQueue past fallen roles, and calls startBattle once
 * no living role is left to command. Outside the command phase the same entry point pages the win
 * or loss text and closes the battle, and pointerPressed feeds touch buttons back in as soft keys.
 * Target indices below 10 name party slots in roles, while 10 and above name enemySprite slots
 * offset by 10.
 */
import java.util.Random;
import javax.microedition.lcdui.Canvas;

/**
 * Has no fields of its own; every method is static and works only through the battle reached from
 * SceneCanvas.self, and keyPressed touches that battle only after checking that the game is in its
 * battle state.
 */
public class BattleController {
    /**
     * 战斗中的逻辑
     */
    public static void keyPressed(int keyCode) {
        // Does nothing unless gameState is GAME_BATTLE and the battle's own state is ST_GAMEING,
        // so keys pressed while the battle is not running are dropped.
        if (SceneCanvas.self.game.gameState == Game.GAME_BATTLE && SceneCanvas.self.game.battle.state == Battle.ST_GAMEING) {// 如果是战斗状态
            // While a battle message is shown, logicOfMeg receives the key instead, so the command
            // and result screens stay frozen until the message is dealt with.
            if (SceneCanvas.self.game.battle.showInfo) {
                SceneCanvas.self.game.battle.logicOfMeg(keyCode);
            } else {
                // In the command phase commandState picks exactly one handler per key; a
                // commandState not listed here makes the key do nothing.
                if (SceneCanvas.self.game.battle.battleState == Battle.STATE_COMMAND) {// 如果是选择指令状态
                    if (SceneCanvas.self.game.battle.commandState == Battle.CMD_MENU_CHOOSING) {
                        logicOfChooseMenu(keyCode);// 选择指令逻辑
                    } else if (SceneCanvas.self.game.battle.commandState == Battle.CMD_ATK_CHOOSING) {
                        logicOfChooseAtk(keyCode);// 选择普通攻击逻辑
                    } else if (SceneCanvas.self.game.battle.commandState == Battle.CMD_SKILL_CHOOSESKILL) {
                        logicOfChooseSkill(keyCode);// 选择技能逻辑
                    } else if (SceneCanvas.self.game.battle.commandState == Battle.CMD_SKILL_CHOOSESKILL_CHOOSETARGET) {
                        logicOfSkillAtk(keyCode);// 使用技能逻辑
                    } else if (SceneCanvas.self.game.battle.commandState == Battle.CMD_ITEM_CHOOSEITEM) {
                        logicOfChooseItem(keyCode);// 选择道具逻辑
                    } else if (SceneCanvas.self.game.battle.commandState == Battle.CMD_ITEM_CHOOSEITEM_CHOOSETARGET) {
                        logicOfUseItem(keyCode);// 使用道具逻辑
                    }
                } else {
                    // While the actions of either side are being played out, any key switches auto
                    // battle off and puts the menu cursor back on attack, so the next command
                    // phase asks the player again instead of repeating automatic attacks.
                    if (SceneCanvas.self.game.battle.battleState == Battle.STATE_PLAYERACT || SceneCanvas.self.game.battle.battleState == Battle.STATE_ENEMYACT) {// 如果是回合的结尾状态，战斗还没结束
                        SceneCanvas.self.game.battle.autoBattle = false;
                        SceneCanvas.self.game.battle.menuIndex = Battle.GONGJI;
                    } else if (SceneCanvas.self.game.battle.battleState == Battle.STATE_WIN) {// 如果战斗结束，并且玩家获胜
                        // Only confirm keys advance the result screens; other keys are ignored so
                        // a stray press cannot skip them.
                        if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {// 左软键或者5键按下
                            // battleResult is set before the script continues so the event script
                            // can branch on it: 2 marks a win here, 0 a loss below and 1 a
                            // successful escape in logicOfChooseMenu.
                            SceneCanvas.self.game.eventManager.battleResult = 2;
                            // battleOverInfo is paged one entry per press: with three entries, the
                            // first two presses move index from 0 to 1 to 2 and the third press
                            // ends the battle. A null array ends it on the first press.
                            if (SceneCanvas.self.game.battle.battleOverInfo == null || SceneCanvas.self.game.battle.index >= SceneCanvas.self.game.battle.battleOverInfo.length - 1) {
                                SceneCanvas.self.game.endBattle();
                                // The script resumes only after endBattle has run, with
                                // battleResult already set.
                                SceneCanvas.self.game.eventManager.nextScript(0);
                            } else {
                                GameData.updataOffSet();
                                SceneCanvas.self.game.battle.index++;
                            }
                        }
                    } else if (SceneCanvas.self.game.battle.battleState == Battle.STATE_LOSE) {// 如果战斗结束，并且玩家没有获胜
                        if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {// 左软键或者5键按下
                            // The loss path can swap scenes, so it holds the canvas lock, which
                            // keeps other code synchronized on the same canvas object from running
                            // in the middle of it.
                            synchronized (SceneCanvas.self) {
                                SceneCanvas.self.game.eventManager.battleResult = 0;
                                if (SceneCanvas.self.game.battle.battleOverInfo == null || SceneCanvas.self.game.battle.index >= SceneCanvas.self.game.battle.battleOverInfo.length - 1) {
                                    // Boss and story battles just close and leave the outcome to
                                    // the event script through battleResult 0; only ordinary
                                    // battles send the party back to the revive point.
                                    if (SceneCanvas.self.game.battle.bossBattle || SceneCanvas.self.game.eventManager.storyBattle) {// 如果是boss战斗或剧情战斗
                                        SceneCanvas.self.game.endBattle();
                                    } else {// 普通战斗
                                        // GameData applies the loss first. The revive position and
                                        // scene are then stored in nextRolePos and sceneNum before
                                        // endBattle and start are called, so the scene that gets
                                        // loaded is the revive scene.
                                        GameData.dealBattleLose();
                                        Game.nextRolePos = GameData.liveBackPos;
                                        SceneCanvas.self.game.showlose = true;
                                        SceneCanvas.self.game.sceneNum = (byte) GameData.liveBackScene;
                                        SceneCanvas.self.game.endBattle();
                                        // When unloadBeforeBattle is false the scene is rebuilt
                                        // here with start; otherwise this method does not restart
                                        // it.
                                        if (!Config.unloadBeforeBattle) {// 重新进入场景
                                            SceneCanvas.self.game.start();
                                        }
                                    }
                                    // Reached from both the boss or story branch and the ordinary
                                    // branch once the last loss page has been passed.
                                    SceneCanvas.self.game.eventManager.nextScript(0);
                                } else {
                                    SceneCanvas.self.game.battle.index++;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 进行操作选择的逻辑
     */
    public static void logicOfChooseMenu(int keyCode) {
        // Handles the command menu for the role whose turn is being entered: confirm acts on
        // menuIndex, the arrows move the cursor, and the right soft key steps back to the previous
        // role. cmdRoleQueue lists role indices in command order, so this resolves the current
        // queue position to the MySprite in roles.
        MySprite role = SceneCanvas.self.game.battle.roles[SceneCanvas
                .self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex]];
        if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {// 左软键或者5键按下
            if (SceneCanvas.self.game.battle.menuIndex == Battle.GONGJI) {// 如果是选择了攻击
                // A normal attack needs exactly one target, so a missing array, or a multi-target
                // array left by an earlier group skill or item, is replaced by a single slot on
                // enemy 0, encoded as 10.
                if (role.targetIndex == null || role.targetIndex.length > 1) {
                    role.targetIndex = new byte[]{10};
                }
                // A value below 10 is a party slot, so the default jumps to the enemies; an enemy
                // target kept from the last turn is reused as it is.
                if (role.targetIndex[0] < 10) {// 当前目标不是敌人时，改选第一个活着的敌人
                    role.targetIndex[0] = 10;
                    // Scans forward to the first enemy with HP above 0 but stops at enemyCount -
                    // 1: with enemies 0 and 1 dead and enemy 2 alive the target becomes 12, and if
                    // all are dead it rests on the last slot.
                    while (SceneCanvas.self.game.battle.enemySprite[role.targetIndex[0]
                            - 10].enemyData[MySprite.ENEMY_HP] <= 0
                            && role.targetIndex[0] - 10 < SceneCanvas.self.game.battle.enemyCount - 1) {
                        role.targetIndex[0]++;
                    }
                }
                SceneCanvas.self.game.battle.commandState = Battle.CMD_ATK_CHOOSING;// 战斗状态(选择普通攻击的目标)

            } else if (SceneCanvas.self.game.battle.menuIndex == Battle.JINENG) {// 如果是选择了技能
                // skillIndex is reset before the panel is built so the list opens on its first
                // skill.
                SceneCanvas.self.game.battle.skillIndex = 0;
                SceneCanvas.self.game.battle.initSkillPan();
                SceneCanvas.self.game.battle.commandState = Battle.CMD_SKILL_CHOOSESKILL;// 选择技能的菜单
            } else if (SceneCanvas.self.game.battle.menuIndex == Battle.WUPIN) {// 如果是选择了物品
                SceneCanvas.self.game.battle.initItemPan();
                SceneCanvas.self.game.battle.commandState = Battle.CMD_ITEM_CHOOSEITEM;// 选择物品的菜单
            } else if (SceneCanvas.self.game.battle.menuIndex == Battle.TAOPAO) {// 如果是选择了逃跑
                int rate;
                Random ran;
                int rnd;
                boolean escapeSuccess = false;
                String failMsg = null;
                // Story battles refuse escape outright and return without starting the turn, so
                // the player stays on the menu and can pick another command.
                if (SceneCanvas.self.game.eventManager.storyBattle) {
                    failMsg = "逃跑无效";
                    SceneCanvas.self.showAlert(failMsg);
                    return;
                }
                // Boss battles also refuse escape, but unlike story battles they fall through to
                // the failure path below, which costs the whole turn.
                if (SceneCanvas.self.game.battle.bossBattle) {// boss战斗不能逃跑
                    escapeSuccess = false;
                    failMsg = "逃跑无效";
                } else {
                    // Each side's speeds are summed first and then divided by the number of
                    // members, giving an integer average.
                    int totalSpeed = 0; // 我方平均速度
                    int totalSpeed2 = 0; // 敌方平均速度
                    for (int i = 0; i < SceneCanvas.self.game.battle.roles.length; i++) {// 计算我方总速
                        totalSpeed += SceneCanvas.self.game.battle.roles[i].getTotalSpeed();
                    }
                    // Integer division truncates: party speeds 30 and 41 give 71 / 2 = 35.
                    totalSpeed = totalSpeed / SceneCanvas.self.game.battle.roles.length;
                    for (int i = 0; SceneCanvas.self.game.battle.enemySprite != null && i < SceneCanvas.self.game.battle.enemySprite.length; i++) {// 计算敌方总速
                        totalSpeed2 += SceneCanvas.self.game.battle.enemySprite[i].enemyData[MySprite.ENEMY_SPEED];
                    }
                    // Enemy speeds 20, 50 and 50 give 120 / 3 = 40, so against the party average
                    // of 35 from above the escape chance drops to 33.
                    totalSpeed2 = totalSpeed2 / SceneCanvas.self.game.battle.enemySprite.length;
                    // The party escapes with a chance of 66 out of about 100 when it is at least
                    // as fast on average as the enemies, otherwise 33; a tie favours the party.
                    if (totalSpeed >= totalSpeed2) {
                        rate = 66;
                    } else {
                        rate = 33;
                    }
                    // The generator is seeded from the clock on each attempt, so repeated escape
                    // tries do not share one sequence.
                    ran = new Random();
                    ran.setSeed(System.currentTimeMillis());
                    // Dividing a non-negative int by 21474836 maps it onto roughly 0 to 100: a
                    // draw of 1000000000 gives 46, which succeeds at rate 66 and fails at rate 33.
                    rnd = Math.abs(ran.nextInt()) / 21474836;// 0~100
                    if (rnd <= rate && !SceneCanvas.self.game.battle.bossBattle) {
                        escapeSuccess = true;
                    } else {
                        failMsg = "逃跑失败";
                    }
                }
                if (escapeSuccess) {// 逃跑成功
                    // battleRecover runs before endBattle so the roles leave the battle with their
                    // state restored, and battleResult 1 tells the event script that the party
                    // escaped.
                    SceneCanvas.self.game.battle.battleRecover();// 战斗结束状态恢复
                    SceneCanvas.self.game.eventManager.battleResult = 1;
                    SceneCanvas.self.game.endBattle();
                } else {// 逃跑失败
                    // On failure the whole turn is forced: the role that tried to flee defends and
                    // every other role attacks, replacing any commands already entered by roles
                    // earlier in the queue. Roles are matched by id, not by position.
                    for (int i = 0; i < SceneCanvas.self.game.battle.roles.length; i++) {
                        if (role.id == SceneCanvas.self.game.battle.roles[i].id) {
                            SceneCanvas.self.game.battle.roles[i].playerNextAct = Battle.ACT_DEFENCE;
                        } else {
                            SceneCanvas.self.game.battle.roles[i].playerNextAct = Battle.ACT_ATTACK;
                        }
                    }
                    // The alert is raised before startBattle, so the reason for the lost turn is
                    // shown as the actions begin.
                    SceneCanvas.self.showAlert(failMsg);
                    SceneCanvas.self.game.battle.startBattle();
                }

            } else if (SceneCanvas.self.game.battle.menuIndex == Battle.ZIDONG) {// 如果是选择了自动战斗
                // Both auto flags are set and every role is given a plain attack, then the turn
                // starts at once without visiting the remaining roles in the queue.
                SceneCanvas.self.game.battle.autoBattle = true;
                SceneCanvas.self.game.battle.inAutoBattle = true;
                for (int i = 0; i < SceneCanvas.self.game.battle.roles.length; i++) {
                    SceneCanvas.self.game.battle.roles[i].playerNextAct = Battle.ACT_ATTACK;
                }
                SceneCanvas.self.game.battle.startBattle();
            }
        } else if (keyCode == Canvas.UP) {// 上按钮被按下
            // On the handset models named in this test the menu is a vertical list driven by
            // menuPan, and menuIndex simply mirrors its selectedIndex; every other model uses the
            // cross layout handled in the else branches.
            if (Config.model.equals("E398") || Config.model.equals("L6") || Config.model.equals("L7")
                    || Config.model.equals("K1") || Config.model.equals("N6230i") || Config.model.equals("N5500")) {
                // The list is moved only if both the menu strings and the panel exist, so a key
                // pressed before they are built changes nothing.
                if (SceneCanvas.self.game.battle.menuStr != null && SceneCanvas.self.game.battle.menuPan != null) {
                    SceneCanvas.self.game.battle.menuPan.upItem(true);
                    SceneCanvas.self.game.battle.menuIndex = (byte) SceneCanvas.self.game.battle.menuPan.selectedIndex;
                }
            } else {
                // Cross layout: attack sits in the centre, skill to its left, item to its right,
                // auto above and escape below. Up from attack, skill or item lands on auto, up
                // from escape returns to attack, and up from auto stays put.
                if (SceneCanvas.self.game.battle.menuIndex == Battle.GONGJI) {
                    SceneCanvas.self.game.battle.menuIndex = Battle.ZIDONG;
                } else if (SceneCanvas.self.game.battle.menuIndex == Battle.JINENG) {
                    SceneCanvas.self.game.battle.menuIndex = Battle.ZIDONG;
                } else if (SceneCanvas.self.game.battle.menuIndex == Battle.WUPIN) {
                    SceneCanvas.self.game.battle.menuIndex = Battle.ZIDONG;
                } else if (SceneCanvas.self.game.battle.menuIndex == Battle.TAOPAO) {
                    SceneCanvas.self.game.battle.menuIndex = Battle.GONGJI;
                }
            }
        } else if (keyCode == Canvas.DOWN) {// 下按钮被按下
            if (Config.model.equals("E398") || Config.model.equals("L6") || Config.model.equals("L7")
                    || Config.model.equals("K1") || Config.model.equals("N6230i") || Config.model.equals("N5500")) {
                if (SceneCanvas.self.game.battle.menuStr != null && SceneCanvas.self.game.battle.menuPan != null) {
                    SceneCanvas.self.game.battle.menuPan.downItem(true);
                    SceneCanvas.self.game.battle.menuIndex = (byte) SceneCanvas.self.game.battle.menuPan.selectedIndex;
                }
            } else {
                // Down mirrors up: attack, skill and item go to escape, auto returns to attack,
                // and escape stays put.
                if (SceneCanvas.self.game.battle.menuIndex == Battle.GONGJI) {
                    SceneCanvas.self.game.battle.menuIndex = Battle.TAOPAO;
                } else if (SceneCanvas.self.game.battle.menuIndex == Battle.JINENG) {
                    SceneCanvas.self.game.battle.menuIndex = Battle.TAOPAO;
                } else if (SceneCanvas.self.game.battle.menuIndex == Battle.WUPIN) {
                    SceneCanvas.self.game.battle.menuIndex = Battle.TAOPAO;
                } else if (SceneCanvas.self.game.battle.menuIndex == Battle.ZIDONG) {
                    SceneCanvas.self.game.battle.menuIndex = Battle.GONGJI;
                }
            }
        } else if (keyCode == Canvas.RIGHT) {// 右按钮被按下
            // Left and right move the cursor only in the cross layout; on the list-menu models
            // these keys do nothing.
            if (!Config.model.equals("E398") && !Config.model.equals("L6") && !Config.model.equals("L7")
                    && !Config.model.equals("K1") && !Config.model.equals("N6230i") && !Config.model.equals("N5500")) {
                // Right from attack, auto or escape lands on item, right from skill returns to
                // attack, and right from item stays put.
                if (SceneCanvas.self.game.battle.menuIndex == Battle.GONGJI) {
                    SceneCanvas.self.game.battle.menuIndex = Battle.WUPIN;
                } else if (SceneCanvas.self.game.battle.menuIndex == Battle.JINENG) {
                    SceneCanvas.self.game.battle.menuIndex = Battle.GONGJI;
                } else if (SceneCanvas.self.game.battle.menuIndex == Battle.ZIDONG) {
                    SceneCanvas.self.game.battle.menuIndex = Battle.WUPIN;
                } else if (SceneCanvas.self.game.battle.menuIndex == Battle.TAOPAO) {
                    SceneCanvas.self.game.battle.menuIndex = Battle.WUPIN;
                }
            }

        } else if (keyCode == Canvas.LEFT) {// 左按钮被按下
            if (!Config.model.equals("E398") && !Config.model.equals("L6") && !Config.model.equals("L7")
                    && !Config.model.equals("K1") && !Config.model.equals("N6230i") && !Config.model.equals("N5500")) {
                // Left from attack, auto or escape lands on skill, left from item returns to
                // attack, and left from skill stays put.
                if (SceneCanvas.self.game.battle.menuIndex == Battle.GONGJI) {
                    SceneCanvas.self.game.battle.menuIndex = Battle.JINENG;
                } else if (SceneCanvas.self.game.battle.menuIndex == Battle.WUPIN) {
                    SceneCanvas.self.game.battle.menuIndex = Battle.GONGJI;
                } else if (SceneCanvas.self.game.battle.menuIndex == Battle.ZIDONG) {
                    SceneCanvas.self.game.battle.menuIndex = Battle.JINENG;
                } else if (SceneCanvas.self.game.battle.menuIndex == Battle.TAOPAO) {
                    SceneCanvas.self.game.battle.menuIndex = Battle.JINENG;
                }
            }

        } else if (keyCode == Key.RIGHT_SOFT) {// 右软按钮被按下(撤消这次指令的选择)
            // Undo steps back one queue position and reopens the menu on attack for that role; on
            // the first role nothing moves.
            if (SceneCanvas.self.game.battle.cmdRoleIndex > 0) {
                SceneCanvas.self.game.battle.cmdRoleIndex--;
                SceneCanvas.self.game.battle.roleIndex = SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex];
                SceneCanvas.self.game.battle.menuIndex = Battle.GONGJI;
                if (SceneCanvas.self.game.battle.menuPan != null) {
                    SceneCanvas.self.game.battle.menuPan.selectedIndex = 0;
                }
            }
            // updataOffSet is called on every undo press, including when no step back was
            // possible.
            GameData.updataOffSet();
        }
    }

    /**
     * 进行普通攻击的逻辑
     */
    public static void logicOfChooseAtk(int keyCode) {
        // Picks the enemy for a normal attack: the arrows move targetIndex[0] among living
        // enemies, confirm fixes the action and moves on to the next role, and the right soft key
        // goes back to the menu.
        MySprite role = SceneCanvas.self.game.battle.roles[SceneCanvas
                .self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex]];
        if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {// 左软键或者5键按下
            // The target was already chosen with the arrows, so confirming only needs to record
            // the action type.
            role.playerNextAct = Battle.ACT_ATTACK;
            // When the current role is last in the queue, all commands are in and the turn starts.
            if (SceneCanvas.self.game.battle.cmdRoleIndex >= SceneCanvas.self.game.battle.cmdRoleQueue.length - 1) {
                SceneCanvas.self.game.battle.startBattle();
            } else {
                // Otherwise the next queue entry becomes the commanding role; with a queue of
                // three at position 0 the cursor moves to position 1.
                SceneCanvas.self.game.battle.cmdRoleIndex++;
                SceneCanvas.self.game.battle.roleIndex = SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex];
                // A fallen role gets no command: the search takes the first later queue entry with
                // HP above 0, so if the role at position 1 is down and the one at 2 is alive,
                // position 2 is commanded next.
                if (SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.roleIndex].statusData[MySprite.STATUS_HP] <= 0) {// 如果当前选择的角色是死的就找下一个活的角色
                    boolean haveLive = false;
                    for (int i = SceneCanvas.self.game.battle.cmdRoleIndex + 1; i < SceneCanvas.self.game.battle.cmdRoleQueue.length; i++) {
                        if (SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.cmdRoleQueue[i]].statusData[MySprite.STATUS_HP] > 0) {
                            SceneCanvas.self.game.battle.cmdRoleIndex = (byte) i;
                            SceneCanvas.self.game.battle.roleIndex = SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex];
                            haveLive = true;
                            break;
                        }
                    }
                    // With no living role left after the fallen one, the turn starts with the
                    // commands gathered so far.
                    if (haveLive) {
                        SceneCanvas.self.game.battle.commandState = Battle.CMD_MENU_CHOOSING; // 选择指令状态
                        // The next role always starts on the attack entry, and menuPan's cursor
                        // goes back to its first row so the list-menu models show the same choice.
                        SceneCanvas.self.game.battle.menuIndex = Battle.GONGJI;
                        if (SceneCanvas.self.game.battle.menuPan != null) {
                            SceneCanvas.self.game.battle.menuPan.selectedIndex = 0;
                        }
                    } else {
                        SceneCanvas.self.game.battle.startBattle();
                    }
                } else {
                    SceneCanvas.self.game.battle.commandState = Battle.CMD_MENU_CHOOSING; // 选择指令状态
                    SceneCanvas.self.game.battle.menuIndex = Battle.GONGJI;
                    if (SceneCanvas.self.game.battle.menuPan != null) {
                        SceneCanvas.self.game.battle.menuPan.selectedIndex = 0;
                    }
                }
            }
        } else if (keyCode == Canvas.UP) {// 上按钮被按下
            // Up moves toward enemy 0, encoded as 10, skipping dead enemies; if every enemy before
            // the cursor is dead it stops on enemy 0 even though that one is down.
            if (role.targetIndex[0] > 10) {
                role.targetIndex[0]--;
                while (SceneCanvas.self.game.battle.enemySprite[role.targetIndex[0]
                        - 10].enemyData[MySprite.ENEMY_HP] <= 0
                        && role.targetIndex[0] - 10 > 0) {
                    role.targetIndex[0]--;
                }
            }
        } else if (keyCode == Canvas.DOWN) {// 下按钮被按下
            // Down moves toward enemy enemyCount - 1 with the same skipping of dead enemies and
            // stops on the last slot; from the last slot it does nothing.
            if (role.targetIndex[0] - 10 < SceneCanvas.self.game.battle.enemyCount - 1) {
                role.targetIndex[0]++;
                while (SceneCanvas.self.game.battle.enemySprite[role.targetIndex[0]
                        - 10].enemyData[MySprite.ENEMY_HP] <= 0
                        && role.targetIndex[0] - 10 < SceneCanvas.self.game.battle.enemyCount - 1) {
                    role.targetIndex[0]++;
                }
            }

        } else if (keyCode == Key.RIGHT_SOFT) {// 右软按钮被按下(撤消这次指令的选择)
            // Backing out keeps the target already chosen, so picking attack again reuses it.
            SceneCanvas.self.game.battle.commandState = Battle.CMD_MENU_CHOOSING;
            GameData.updataOffSet();
        }
    }

    /**
     * 选择技能的逻辑
     */
    public static void logicOfChooseSkill(int keyCode) {
        // Handles the skill list for the current role: confirm checks cooldown and cost, then
        // builds the target list and opens target selection, while the arrows move the skill panel
        // cursor.
        MySprite role = SceneCanvas.self.game.battle.roles[SceneCanvas
                .self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex]];
        // A role without battleRealSkill can only back out with the right soft key below.
        if (role.battleRealSkill != null) {
            if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {// 左软键或者5键按下
                // stopTime counts the remaining cooldown rounds; a skill with 2 left shows an
                // alert quoting 2 and cannot be chosen.
                if (role.battleRealSkill[SceneCanvas.self.game.battle.skillIndex].stopTime > 0) {// 技能冷却中
                    SceneCanvas.self.showAlert("该技能冷冻"
                            + role.battleRealSkill[SceneCanvas.self.game.battle.skillIndex].stopTime
                            + "回合");
                    return;
                }
                boolean enough = true;
                byte skillId = role.battleRealSkill[SceneCanvas.self.game.battle.skillIndex].id;
                // Skill ids are 1-based, hence the - 1 when reading skillLib, skillDamage and
                // skillType. The skill matched by this name costs HP rather than MP.
                if (Skill.skillLib[skillId - 1].equals("紫霞神功")) {// 该技能消耗HP
                    short hpMax = (short) role.getTotalHPMax();
                    // The HP cost is a percentage of max HP that falls as the skill level rises:
                    // with max HP 500, skillDamage entries 20 and 2, and level 3, the cost is 500
                    // * (20 - 2 * 3) / 100 = 70.
                    int hpCost = hpMax
                            * (Skill.skillDamage[skillId - 1][0]
                            - Skill.skillDamage[skillId - 1][1]
                            * role.battleRealSkill[SceneCanvas.self.game.battle.skillIndex].level) / 100;
                    // HP must stay above the cost, so a role with exactly 70 HP cannot pay 70 and
                    // the skill is refused.
                    if (role.statusData[MySprite.STATUS_HP] <= hpCost) {
                        SceneCanvas.self.showAlert("HP不够");
                        enough = false;
                    }
                } else {// 该技能消耗MP
                    short totalMP = role.battleRealSkill[SceneCanvas.self.game.battle.skillIndex]
                            .getRoleTotalMpConsume(role,
                            role.battleRealSkill[SceneCanvas.self.game.battle.skillIndex].level);
                    // MP must cover the level-adjusted cost and must also be above zero, so a role
                    // with 0 MP cannot use even a skill whose cost works out to 0.
                    if (role.statusData[MySprite.STATUS_MP] >= totalMP && role.statusData[MySprite.STATUS_MP] > 0) {
                        enough = true;
                    } else {
                        enough = false;
                    }
                    if (!enough) {
                        SceneCanvas.self.showAlert("MP不够");
                    }
                }
                if (enough) {
                    // choosedSkill is copied from skillIndex here, which is why logicOfSkillAtk
                    // can read either one and get the same skill.
                    role.choosedSkill = SceneCanvas.self.game.battle.skillIndex;
                    // skillType 2 means the skill hits enemies and 1 means it helps the party; a
                    // skill of any other type passes the checks but leaves the screen unchanged.
                    if (Skill.skillType[role.battleRealSkill[role.choosedSkill].id - 1] == 2) {// 作用于敌方
                        // Single-target enemy skills start on the first living enemy, scanning up
                        // from 10 the way the menu's attack default does; group skills take every
                        // living enemy from getLivedEnemysIndex.
                        if (role.battleRealSkill[role.choosedSkill].sRange == 1) {// 单体
                            role.targetIndex = new byte[]{10};
                            while (SceneCanvas.self.game.battle.enemySprite[role.targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] <= 0
                                    && role.targetIndex[0] - 10 < SceneCanvas.self.game.battle.enemyCount - 1) {
                                role.targetIndex[0]++;
                            }
                        } else {// 全体
                            role.targetIndex = SceneCanvas.self.game.battle.getLivedEnemysIndex();
                        }
                        SceneCanvas.self.game.battle.commandState = Battle.CMD_SKILL_CHOOSESKILL_CHOOSETARGET;
                    } else if (Skill.skillType[role.battleRealSkill[role.choosedSkill].id - 1] == 1) {// 作用于己方
                        // A single-target party skill starts on the caster itself; a group one
                        // lists every slot in roles, fallen members included.
                        if (role.battleRealSkill[role.choosedSkill].sRange == 1) {// 单体
                            role.targetIndex = new byte[1];
                            role.targetIndex[0] = SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex];
                        } else {// 全体
                            role.targetIndex = new byte[SceneCanvas.self.game.battle.roles.length];
                            for (int i = 0; i < SceneCanvas.self.game.battle.roles.length; i++) {
                                role.targetIndex[i] = (byte) i;
                            }
                        }
                        SceneCanvas.self.game.battle.commandState = Battle.CMD_SKILL_CHOOSESKILL_CHOOSETARGET;
                    }
                }
            } else if (keyCode == Canvas.UP) {// 上按钮被按下
                // The panel owns the cursor, and skillIndex copies its selectedIndex after each
                // move so that confirm reads the highlighted skill.
                SceneCanvas.self.game.battle.skillPans.upItem(true);
                SceneCanvas.self.game.battle.skillIndex = (byte) SceneCanvas.self.game.battle.skillPans.selectedIndex;
            } else if (keyCode == Canvas.DOWN) {// 下按钮被按下
                SceneCanvas.self.game.battle.skillPans.downItem(true);
                SceneCanvas.self.game.battle.skillIndex = (byte) SceneCanvas.self.game.battle.skillPans.selectedIndex;
            } else if (keyCode == Canvas.LEFT) {// 左按钮被按下
                SceneCanvas.self.game.battle.skillPans.leftItem(true);
                SceneCanvas.self.game.battle.skillIndex = (byte) SceneCanvas.self.game.battle.skillPans.selectedIndex;
            } else if (keyCode == Canvas.RIGHT) {// 右按钮被按下
                SceneCanvas.self.game.battle.skillPans.rightItem(true);
                SceneCanvas.self.game.battle.skillIndex = (byte) SceneCanvas.self.game.battle.skillPans.selectedIndex;
            }
        }
        // Backing out returns to the menu and resets skillIndex to 0; it sits outside the skill
        // test so it also works for roles without skills.
        if (keyCode == Key.RIGHT_SOFT) {// 右软按钮被按下(撤消这次指令的选择)
            SceneCanvas.self.game.battle.commandState = Battle.CMD_MENU_CHOOSING;
            SceneCanvas.self.game.battle.skillIndex = 0;
        }
        // updataOffSet runs for every key handled here, whatever its effect.
        GameData.updataOffSet();
    }

    /**
     * 进行使用技能的逻辑
     */
    public static void logicOfSkillAtk(int keyCode) {
        // Handles target selection for the chosen skill: confirm records the skill action and
        // advances to the next role, the arrows move a single target, and the right soft key
        // returns to the skill list.
        MySprite role = SceneCanvas.self.game.battle.roles[SceneCanvas
                .self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex]];
        if (role.battleRealSkill != null) {
            if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {// 左软键或者5键按下
                // Cost and cooldown were checked when the skill was picked; nothing is spent here,
                // only playerNextAct is set.
                role.playerNextAct = Battle.ACT_USESKILL;
                // From here the queue advances exactly as for a normal attack, skipping fallen
                // roles and starting the turn when none are left.
                if (SceneCanvas.self.game.battle.cmdRoleIndex >= SceneCanvas.self.game.battle.cmdRoleQueue.length - 1) {
                    SceneCanvas.self.game.battle.startBattle();
                } else {
                    SceneCanvas.self.game.battle.cmdRoleIndex++;
                    SceneCanvas.self.game.battle.roleIndex = SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex];
                    if (SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.roleIndex].statusData[MySprite.STATUS_HP] <= 0) {// 如果当前选择的角色是死的就找下一个活的角色
                        boolean haveLive = false;
                        for (int i = SceneCanvas.self.game.battle.cmdRoleIndex + 1; i < SceneCanvas.self.game.battle.cmdRoleQueue.length; i++) {
                            if (SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.cmdRoleQueue[i]].statusData[MySprite.STATUS_HP] > 0) {
                                SceneCanvas.self.game.battle.cmdRoleIndex = (byte) i;
                                SceneCanvas.self.game.battle.roleIndex = SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex];
                                haveLive = true;
                                break;
                            }
                        }
                        if (haveLive) {
                            SceneCanvas.self.game.battle.commandState = Battle.CMD_MENU_CHOOSING; // 选择指令状态
                            SceneCanvas.self.game.battle.menuIndex = Battle.GONGJI;
                            if (SceneCanvas.self.game.battle.menuPan != null) {
                                SceneCanvas.self.game.battle.menuPan.selectedIndex = 0;
                            }
                        } else {
                            SceneCanvas.self.game.battle.startBattle();
                        }
                    } else {
                        SceneCanvas.self.game.battle.commandState = Battle.CMD_MENU_CHOOSING; // 选择指令状态
                        SceneCanvas.self.game.battle.menuIndex = Battle.GONGJI;
                        if (SceneCanvas.self.game.battle.menuPan != null) {
                            SceneCanvas.self.game.battle.menuPan.selectedIndex = 0;
                        }
                    }
                }
            } else if (keyCode == Canvas.UP) {// 上按钮被按下
                // Group skills have their target list fixed when chosen, so the arrows only move
                // single targets.
                if (role.battleRealSkill[role.choosedSkill].sRange == 1) {// 单体技能
                    if (Skill.skillType[role.battleRealSkill[SceneCanvas.self.game.battle.skillIndex].id - 1] == 2) {// 该技能作用于单个敌人
                        // Enemy targets move with the same skipping of dead enemies and the same
                        // end stops as a normal attack.
                        if (role.targetIndex[0] > 10) {
                            role.targetIndex[0]--;
                            while (SceneCanvas.self.game.battle.enemySprite[role.targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] <= 0
                                    && role.targetIndex[0] - 10 > 0) {
                                role.targetIndex[0]--;
                            }
                        }
                    } else if (Skill.skillType[role.battleRealSkill[SceneCanvas.self.game.battle.skillIndex].id - 1] == 1) {// 该技能作用于单个己方
                        byte skillId = role.battleRealSkill[SceneCanvas.self.game.battle.skillIndex].id;
                        String skillStr = Skill.skillLib[skillId - 1];
                        // The HP-costing skill keeps its target on the caster, so the arrows leave
                        // it alone.
                        if (skillStr.equals("紫霞神功")) {
                            return;
                        } else {
                            // Other single party skills step through roles slots one at a time and
                            // stop at slot 0; fallen members are not skipped.
                            if (role.targetIndex[0] > 0) {
                                role.targetIndex[0]--;
                            }
                        }
                    }
                }

            } else if (keyCode == Canvas.DOWN) {// 下按钮被按下
                if (role.battleRealSkill[role.choosedSkill].sRange == 1) {// 单体技能
                    if (Skill.skillType[role.battleRealSkill[SceneCanvas.self.game.battle.skillIndex].id - 1] == 2) {// 该技能作用于单个敌人
                        // Down on an enemy target skips dead enemies and stops at enemyCount - 1,
                        // as in logicOfChooseAtk.
                        if (role.targetIndex[0] - 10 < SceneCanvas.self.game.battle.enemyCount - 1) {
                            role.targetIndex[0]++;
                            while (SceneCanvas.self.game.battle.enemySprite[role.targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] <= 0
                                    && role.targetIndex[0] - 10 < SceneCanvas.self.game.battle.enemyCount - 1) {
                                role.targetIndex[0]++;
                            }
                        }
                    } else if (Skill.skillType[role.battleRealSkill[SceneCanvas.self.game.battle.skillIndex].id - 1] == 1) {// 该技能作用于单个己方
                        byte skillId = role.battleRealSkill[SceneCanvas.self.game.battle.skillIndex].id;
                        String skillStr = Skill.skillLib[skillId - 1];
                        if (skillStr.equals("紫霞神功")) {
                            return;
                        } else {
                            // Down on a party target stops at roles.length - 1; with three roles
                            // slot 2 is the last.
                            if (role.targetIndex[0] < SceneCanvas.self.game.battle.roles.length - 1) {
                                role.targetIndex[0]++;
                            }
                        }
                    }
                }

            }
        }
        // Backing out returns to the skill list, which keeps skillIndex, so the same skill stays
        // highlighted; the targets are rebuilt on the next confirm there.
        if (keyCode == Key.RIGHT_SOFT) {// 右软按钮被按下(撤消这次指令的选择)
            SceneCanvas.self.game.battle.commandState = Battle.CMD_SKILL_CHOOSESKILL;
        }
    }

    /**
     * 使用道具选择的逻辑
     */
    public static void logicOfChooseItem(int keyCode) {
        // Handles the item list: confirm builds the target list for the highlighted item and opens
        // target selection, while the arrows move the item panel cursor.
        MySprite role = SceneCanvas.self.game.battle.roles[SceneCanvas
                .self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex]];
        // Each canUsedItems row holds the item id at 0, 1-based into GameData.itemTarget and
        // itemRange, and its count at 1.
        if (SceneCanvas.self.game.battle.canUsedItems != null) {
            if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {// 左软键或者5键按下
                // An item with a count of 0 stays in the list but cannot be picked; confirm on it
                // does nothing.
                if (SceneCanvas.self.game.battle.canUsedItems[SceneCanvas.self.game.battle.itemIndex][1] > 0) {
                    role.choosedItem = SceneCanvas.self.game.battle.itemIndex;
                    // itemTarget 1 means the party and itemRange 1 a single member; a single party
                    // item starts on the user, a group one covers every roles slot.
                    if (GameData.itemTarget[SceneCanvas.self.game.battle.canUsedItems[SceneCanvas.self.game.battle.itemIndex][0] - 1] == 1) {// 己方
                        if (GameData.itemRange[SceneCanvas.self.game.battle.canUsedItems[SceneCanvas.self.game.battle.itemIndex][0] - 1] == 1) {// 使用对象为个人
                            role.targetIndex = new byte[1];
                            role.targetIndex[0] = SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex];
                        } else {// 使用对象为全体
                            role.targetIndex = new byte[SceneCanvas.self.game.battle.roles.length];
                            for (int j = 0; j < SceneCanvas.self.game.battle.roles.length; j++) {
                                role.targetIndex[j] = (byte) j;
                            }
                        }
                    }
                    // itemTarget 2 means enemies; a single-target item starts on the first living
                    // enemy from 10, and a group one takes all living enemies.
                    if (GameData.itemTarget[SceneCanvas.self.game.battle.canUsedItems[SceneCanvas.self.game.battle.itemIndex][0] - 1] == 2) {// 怪物
                        if (GameData.itemRange[SceneCanvas.self.game.battle.canUsedItems[SceneCanvas.self.game.battle.itemIndex][0] - 1] == 1) {// 使用对象为个人
                            role.targetIndex = new byte[]{10};
                            while (SceneCanvas.self.game.battle.enemySprite[role.targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] <= 0
                                    && role.targetIndex[0] - 10 < SceneCanvas.self.game.battle.enemyCount - 1) {
                                role.targetIndex[0]++;
                            }
                        } else {// 使用对象为全体
                            role.targetIndex = SceneCanvas.self.game.battle.getLivedEnemysIndex();
                        }
                    }
                    // Target selection opens for any item with a count above 0; if its target type
                    // is neither 1 nor 2, targetIndex keeps its earlier contents.
                    SceneCanvas.self.game.battle.commandState = Battle.CMD_ITEM_CHOOSEITEM_CHOOSETARGET;
                }
            } else if (keyCode == Canvas.UP) {// 上按钮被按下
                // itemIndex copies the panel's selectedIndex after each move so that confirm reads
                // the highlighted row.
                SceneCanvas.self.game.battle.itemPans.upItem(true);
                SceneCanvas.self.game.battle.itemIndex = SceneCanvas.self.game.battle.itemPans.selectedIndex;
            } else if (keyCode == Canvas.DOWN) {// 下按钮被按下
                SceneCanvas.self.game.battle.itemPans.downItem(true);
                SceneCanvas.self.game.battle.itemIndex = SceneCanvas.self.game.battle.itemPans.selectedIndex;
            } else if (keyCode == Canvas.LEFT) {// 左按钮被按下
                SceneCanvas.self.game.battle.itemPans.leftItem(true);
                SceneCanvas.self.game.battle.itemIndex = SceneCanvas.self.game.battle.itemPans.selectedIndex;
            } else if (keyCode == Canvas.RIGHT) {// 右按钮被按下
                SceneCanvas.self.game.battle.itemPans.rightItem(true);
                SceneCanvas.self.game.battle.itemIndex = SceneCanvas.self.game.battle.itemPans.selectedIndex;
            }
        }
        // Backing out to the menu works whether or not there are items to show.
        if (keyCode == Key.RIGHT_SOFT) {// 右软按钮被按下(撤消这次指令的选择)
            SceneCanvas.self.game.battle.commandState = Battle.CMD_MENU_CHOOSING;
        }
        GameData.updataOffSet();
    }

    /**
     * 使用道具的逻辑
     */
    public static void logicOfUseItem(int keyCode) {
        // Handles target selection for the chosen item in the same way as logicOfSkillAtk: confirm
        // records the item action and advances through the queue, while the arrows move a single
        // target.
        MySprite role = SceneCanvas.self.game.battle.roles[SceneCanvas
                .self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex]];
        if (SceneCanvas.self.game.battle.canUsedItems != null) {
            if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {// 左软键或者5键按下
                // The item is not used up here; only playerNextAct is set, and the queue then
                // advances as for attacks and skills.
                role.playerNextAct = Battle.ACT_USEITEM;
                if (SceneCanvas.self.game.battle.cmdRoleIndex >= SceneCanvas.self.game.battle.cmdRoleQueue.length - 1) {
                    SceneCanvas.self.game.battle.startBattle();
                } else {
                    SceneCanvas.self.game.battle.cmdRoleIndex++;
                    SceneCanvas.self.game.battle.roleIndex = SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex];
                    if (SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.roleIndex].statusData[MySprite.STATUS_HP] <= 0) {// 如果当前选择的角色是死的就找下一个活的角色
                        boolean haveLive = false;
                        for (int i = SceneCanvas.self.game.battle.cmdRoleIndex + 1; i < SceneCanvas.self.game.battle.cmdRoleQueue.length; i++) {
                            if (SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.cmdRoleQueue[i]].statusData[MySprite.STATUS_HP] > 0) {
                                SceneCanvas.self.game.battle.cmdRoleIndex = (byte) i;
                                SceneCanvas.self.game.battle.roleIndex = SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex];
                                haveLive = true;
                                break;
                            }
                        }
                        if (haveLive) {
                            SceneCanvas.self.game.battle.commandState = Battle.CMD_MENU_CHOOSING; // 选择指令状态
                            SceneCanvas.self.game.battle.menuIndex = Battle.GONGJI;
                            if (SceneCanvas.self.game.battle.menuPan != null) {
                                SceneCanvas.self.game.battle.menuPan.selectedIndex = 0;
                            }
                        } else {
                            SceneCanvas.self.game.battle.startBattle();
                        }
                    } else {
                        SceneCanvas.self.game.battle.commandState = Battle.CMD_MENU_CHOOSING; // 选择指令状态
                        SceneCanvas.self.game.battle.menuIndex = Battle.GONGJI;
                        if (SceneCanvas.self.game.battle.menuPan != null) {
                            SceneCanvas.self.game.battle.menuPan.selectedIndex = 0;
                        }
                    }
                }
            } else if (keyCode == Canvas.UP) {// 上按钮被按下
                // The arrows act only on single-target items; group targets were fixed when the
                // item was picked.
                if (GameData.itemRange[SceneCanvas.self.game.battle.canUsedItems[SceneCanvas.self.game.battle.itemIndex][0] - 1] == 1) {// 使用对象为个人
                    if (GameData.itemTarget[SceneCanvas.self.game.battle.canUsedItems[SceneCanvas.self.game.battle.itemIndex][0] - 1] == 1) {// 己方
                        // Party targets move one slot at a time and are held at 0; fallen members
                        // are not skipped.
                        if (role.targetIndex[0] > 0) {
                            role.targetIndex[0]--;
                        } else {
                            role.targetIndex[0] = 0;
                        }
                    } else if (GameData.itemTarget[SceneCanvas.self.game.battle.canUsedItems[SceneCanvas.self.game.battle.itemIndex][0] - 1] == 2) {// 敌方

                        // Enemy targets skip dead enemies and stop at enemy 0, as with attacks and
                        // skills.
                        if (role.targetIndex[0] > 10) {
                            role.targetIndex[0]--;
                            while (SceneCanvas.self.game.battle.enemySprite[role.targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] <= 0
                                    && role.targetIndex[0] - 10 > 0) {
                                role.targetIndex[0]--;
                            }
                        }
                    }
                }
            } else if (keyCode == Canvas.DOWN) {// 下按钮被按下
                if (GameData.itemRange[SceneCanvas.self.game.battle.canUsedItems[SceneCanvas.self.game.battle.itemIndex][0] - 1] == 1) {// 使用对象为个人
                    if (GameData.itemTarget[SceneCanvas.self.game.battle.canUsedItems[SceneCanvas.self.game.battle.itemIndex][0] - 1] == 1) {// 己方
                        // Party targets are held at roles.length - 1 at the bottom end.
                        if (role.targetIndex[0] < SceneCanvas.self.game.battle.roles.length - 1) {
                            role.targetIndex[0]++;
                        } else {
                            role.targetIndex[0] = (byte) (SceneCanvas.self.game.battle.roles.length - 1);
                        }
                    } else if (GameData.itemTarget[SceneCanvas.self.game.battle.canUsedItems[SceneCanvas.self.game.battle.itemIndex][0] - 1] == 2) {// 敌方
                        if (role.targetIndex[0] - 10 < SceneCanvas.self.game.battle.enemyCount - 1) {
                            role.targetIndex[0]++;
                            while (SceneCanvas.self.game.battle.enemySprite[role.targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] <= 0
                                    && role.targetIndex[0] - 10 < SceneCanvas.self.game.battle.enemyCount - 1) {
                                role.targetIndex[0]++;
                            }
                        }
                    }
                }

            } else if (keyCode == Key.RIGHT_SOFT) {// 右软按钮被按下(撤消这次指令的选择)
                // Here the return to the item list is checked only when there are usable items,
                // unlike in the other handlers.
                SceneCanvas.self.game.battle.commandState = Battle.CMD_ITEM_CHOOSEITEM;
            }
        }
    }

    /**
     * 触屏事件
     */
    public static void pointerPressed(int x, int y) {
        // Touch input is turned into soft keys and passed through keyPressed, so taps obey the
        // same state checks and handlers as the keypad.
        if (SceneCanvas.self.game.gameState == Game.GAME_BATTLE && SceneCanvas.self.game.battle.state == Battle.ST_GAMEING) {// 如果是战斗状态
            // checkTouchedCmd yields the on-screen button under the point, and null is handled as
            // a tap that hits no button.
            Touch button = TouchManager.checkTouchedCmd(x, y);// 判断是否触碰到战斗的属性或者其他按钮;
            if (button != null) {
                // RETURN acts as the right soft key and OK as the left soft key; any other button
                // is ignored here.
                if (button.act == MyTools.RETURN) {
                    keyPressed(Key.RIGHT_SOFT);
                } else if (button.act == MyTools.OK) {
                    keyPressed(Key.LEFT_SOFT);
                }
            }
        }
    }
}
