import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Battle {
    int attackStep;
    short index;
    MySprite[] enemySprite;
    MySprite[] roles;
    boolean visible = false;
    byte roleIndex;
    String[] battleOverInfo;
    byte shock;
    Image changefaceImg[];
    short[] enemyX = null;
    short[] enemyY = null;
    short[] roleX;
    short[] roleY;
    byte[] drawRoleOrder;// 主动战斗中角色的绘制顺序
    ScrollPan skillPans;
    ScrollPan itemPans;
    short[][] canUsedItems;//[0]id
    byte battleState;

    Image[] battlefaceImg;
    byte commandState;
    byte skillIndex;
    short itemIndex;
    Image finger;
    Image qiImg;
    int numberW = 6, numberH = 7;
    Image whiteNumber;
    Image redNumber;
    private void drawInfo(Graphics g) {
        // The panel height follows the face image height. Without face images it falls back to one
        // font row for the name line.
        if(battlefaceImg!=null)
            this.stateBgHeight = (short) (43 + 4+battlefaceImg[0].getHeight());
        else
            this.stateBgHeight = (short)(43 + 2+Tools.FONT_ROW_SPACE);
        int boxY = SceneCanvas.self.height - stateBgHeight;

        SystemPan.drawBackGround(g, 0, boxY,SceneCanvas.self.width, stateBgHeight);
        if (visible) {
            if(battleState != 1 ||
                    (commandState != 2 && commandState != 4)){
                //在技能、物品选择界面不需要绘制人物信息条
                int colSpace = (short) ((SceneCanvas.self.width - 16 - (roles.length - 1) * 8) / roles.length);
                for (int i = 0; i < roles.length; i++) {
                    if(battlefaceImg!=null && battlefaceImg[i]!=null){
                     // When Config.useEnemyFlash is set, roles other than the one acting get the
                     // alternate face. At battle end (state 4) every role shows its normal face.
                     if(i != roleIndex && battleState != 4){
                      if(Config.useEnemyFlash)	g.drawImage(changefaceImg[i],  (colSpace+8) * i + 8, boxY + 6, 20);//战斗界面改变形象
                      else g.drawImage(battlefaceImg[i],  (colSpace+8) * i + 8, boxY + 6, 20);//战斗界面显示图象
                     }else
                      g.drawImage(battlefaceImg[i],  (colSpace+8) * i + 8, boxY + 6, 20);//战斗界面显示图象
                     SystemPan.drawHPMPBar(g, roles[i],  barLength,
                       (colSpace+8) * i + 8, (boxY + 6)+battlefaceImg[i].getHeight(), whiteNumber, redNumber,numberW, numberH);
                    }else{
                     Tools.drawFontWithShadow(g, roles[i].name,  (colSpace+8) * i + 8, boxY + 6, 0xffe951, 0x212121, Graphics.TOP | Graphics.LEFT);
                     SystemPan.drawHPMPBar(g, roles[i],  barLength, (colSpace+8) * i + 8, Tools.FONT_ROW_SPACE+(boxY + 6), whiteNumber, redNumber,numberW, numberH);
                   }
                }
            }

            if (battleState == 1 && commandState == 0) {//在控制角色菜单时绘制其行动菜单
                //这个绘制不要放到血条绘制之前，否则血条会把该菜单遮住
                drawMenu(g);
            }
            StringBuffer bf = new StringBuffer();
            if (battleState == 1) {// 玩家控制回合
                if (commandState == 0) {// 控制角色状态（还没选择命令）
                	// Role index 0 gets touch command set 1. Every other role gets set 3.
                	if(SceneCanvas.self.game.battle.cmdRoleIndex == 0){//主人公的回合
                		TouchManager.changeTouchCmd((byte) 1);
                	}else{
                		TouchManager.changeTouchCmd((byte) 3);
                	}
                    fontCor = 0xff0000;
                    bf.append(roles[roleIndex].name);
                    if(roles[roleIndex].statusData[3]>0)
                    	bf.append("行动中");
                    else
                    	bf.append("死亡");
                } else if (commandState == 1) {// 普通攻击选择目标后
                    TouchManager.changeTouchCmd((byte) 3);
                    fontCor = 0xff0000;
                    if(roles[roleIndex].statusData[3]>0){
                         boolean haveLive = true;
                         byte[] objs = roles[roleIndex].targetIndex;
						 // Target codes of 10 or more are enemy slots (code - 10 indexes
						 // enemySprite). Codes below 10 index roles and roleX/roleY.
						 if (objs != null && objs[0] >= 10) {
                           // 在自己控制角色时，如果第一个目标已死，那么直接往后推，选择第一个还活着的敌人
                          if (enemySprite[objs[0]- 10].enemyData[0]<= 0) {
                              haveLive = false;
                              for (int i = 0; i < enemySprite.length; i++) {
                                  if (enemySprite[i].enemyData[0] > 0) {
                                    objs[0]  = (byte) (i + 10);
                                    haveLive = true;
                                    break;
                                }
                            }
                          }
                        if (haveLive) {
                            // Elite levels 1 to 3 map to wordsColor[0..2]. Any other value draws
                            // the name in black (0).
                            if(enemySprite[objs[0]- 10].eliteEnemy==1){
 								fontCor =Equip.wordsColor[0];
 							}else if(enemySprite[objs[0]- 10].eliteEnemy==2){
 								fontCor =Equip.wordsColor[1];
 							}else if(enemySprite[objs[0]- 10].eliteEnemy==3){
 								fontCor =Equip.wordsColor[2];
 							}else fontCor =0;
                          bf.append(enemySprite[objs[0]- 10].name)
                           .append("(LV")
                           .append(enemySprite[objs[0]- 10].enemyData[9])
                           .append(")");
                            // 绘制小手指出敌人目标[0]
                            g.drawImage(finger,  enemyX[objs[0]- 10],
                            		enemyY[objs[0]- 10]
                            	 - enemySprite[objs[0]- 10].roleImg
                            	.getHeight() - shock-5, 33);
                          			}
	                    }
                    }
                } else if (commandState == 2) {// 选择技能阶段
                    TouchManager.changeTouchCmd((byte) 3);
                    int skilltop=boxY + 3;
                    // Rows are whatever fits in the panel after 13 + 6 px of padding. For example,
                    // stateBgHeight 80 and rowSpace 20 give 61 / 20 = 3 rows and a pane height of
                    // 3 * 20 + 6 = 66.
                    short rows=(short)((stateBgHeight - 13 - 6)/skillPans.rowSpace) ;
                    skillPans.setRows(rows);
                    skillPans.setPosotion(4, skilltop);
                    skillPans.setSize(SceneCanvas.self.width - 8,  skillPans.rowSpace*rows+6);
                    int columnW = 5 * GameData.FONT_W;
                    if(skillPans.showtype==2)
                     columnW = 6 * GameData.FONT_W;
                    else if(skillPans.showtype==3)
                     columnW = 6 * GameData.FONT_W;
                    // The screen width minus 4 must be at least columnW. Otherwise columns is 0
                    // and the division on the next line throws ArithmeticException.
                    skillPans.setColumns((SceneCanvas.self.width - 4) / columnW);
                    skillPans.setColumnSpace((SceneCanvas.self.width - 4) / skillPans.columns);
                    skillPans.paint(g);
                    fontCor = 0xff0000;
                    if(roles[roleIndex].battleRealSkill != null){
                     // Skill ids start at 1, so they are shifted down by one to index skillNote
                     // and skillType.
                     bf.append(Skill.skillNote[roles[roleIndex].battleRealSkill[skillIndex].id-1]);
                    // 绘制灵技能ling
                    g.setColor(0xdcd17f);
                    // This box above the status panel shows the total MP cost of the highlighted
                    // skill at its current level.
                    g.fillRoundRect(SceneCanvas.self.width - 50, boxY - 18,48, 17, 4, 4);
                    g.setColor(0x333355);
                    g.drawRoundRect(SceneCanvas.self.width - 50, boxY - 18,48, 17, 4, 4);
                    byte id = roles[roleIndex].battleRealSkill[skillIndex].id;
                    // The icon is loaded on first use. If the pool returns null, loading is
                    // retried on the next frame.
                    if(qiImg==null)
                    qiImg =Pool.getImageFromPool("/gf/ling.gf",1);
                    if(qiImg!=null)
                    g.drawImage(qiImg,SceneCanvas.self.width -48, boxY - 15,
                      20);
                    short total = roles[roleIndex].battleRealSkill[skillIndex].getRoleTotalMpConsume(roles[roleIndex], roles[roleIndex].battleRealSkill[skillIndex].level);
                    Tools.drawNumberImage(g, total,SceneCanvas.self.width - 7, boxY - 13,whiteNumber, 6, 7,24);
                    }else{
                     bf.append("未学习任何技能");
                    }
                } else if (commandState == 3) {
                    // 选择技能对象阶段(选择目标)
                    TouchManager.changeTouchCmd((byte) 3);
                    fontCor = 0xff0000;
                    if(roles[roleIndex].battleRealSkill != null){
                     if (Skill.skillType[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id-1] == 2) {// 攻击
                    if(roles[roleIndex].statusData[3]>0){
                    if(roles[roleIndex].targetIndex.length==1){
                     byte objs[] = roles[roleIndex].targetIndex;
                    //选择攻击目标时，如果该目标对象死亡，则跳到下一个还活着的目标
                    if(objs[0]>=10 && enemySprite[objs[0]-10].enemyData[0]<=0){
                     for (int i = 0; i < enemySprite.length; i++) {
                    if(enemySprite[i].enemyData[0]>0){
                     objs[0]=(byte)( i + 10);
                     break;
                    }
                     }
                    }
                    if(enemySprite[objs[0]-10].eliteEnemy==1){
						fontCor =Equip.wordsColor[0];
					}else if(enemySprite[objs[0]-10].eliteEnemy==2){
						fontCor =Equip.wordsColor[1];
					}else if(enemySprite[objs[0]-10].eliteEnemy==3){
						fontCor =Equip.wordsColor[2];
					}else fontCor =0;
                     bf.append(enemySprite[objs[0]-10].name).append("(LV").append(enemySprite[objs[0]-10].enemyData[9]).append(")");
                    }else{
                     bf.append("攻击全体");
                    }
                     // One finger is drawn per target, so an all-enemies skill marks every enemy.
                     for (int i = 0; i < roles[roleIndex].targetIndex.length; i++) {
                    // 绘制小手指出敌方目标
        g.drawImage(finger,  enemyX[roles[roleIndex].targetIndex[i] - 10],  enemyY[roles[roleIndex].targetIndex[i] - 10] - enemySprite[roles[roleIndex].targetIndex[i] - 10].roleImg.getHeight() - shock-5, 33);
                     }
                    }
                     }else if (Skill.skillType[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id-1] == 1){
                    // Type 1 skills target party members, so the finger uses role positions and
                    // battleHeight instead of enemy images.
                    for (int i = 0; i < roles[roleIndex].targetIndex.length; i++) {
        g.drawImage(finger,  roleX[roles[roleIndex].targetIndex[i]],  roleY[roles[roleIndex].targetIndex[i]] - roles[roles[roleIndex].targetIndex[i]].battleHeight - shock-5, 33);
                     	}
                     bf.append(Skill.skillNote[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id-1]);
                     }
                     }
                } else if (commandState == 4) {// 道具选择状态
                    TouchManager.changeTouchCmd((byte) 3);
                    int top=boxY + 3;
                    short rows=(short)((stateBgHeight - 13 - 6)/itemPans.rowSpace) ;
                    itemPans.setRows(rows);
                    itemPans.setPosotion(4, top);
                    itemPans.setSize(SceneCanvas.self.width - 8,  itemPans.rowSpace*rows+6);
                    int columnW = 5 * GameData.FONT_W;
                    if(itemPans.showtype==2)
                     columnW = 6 * GameData.FONT_W;
                    else if(itemPans.showtype==3)
                     columnW = 7 * GameData.FONT_W;
                    // This uses an 8px margin and 7-character columns for showtype 3, unlike the
                    // skill pane above.
                    itemPans.setColumns((SceneCanvas.self.width - 8) / columnW);
                    itemPans.setColumnSpace((SceneCanvas.self.width - 8) / itemPans.columns);
                    itemPans.paint(g);
                    fontCor = 0xff0000;
                    if (canUsedItems != null) {
                     // Item ids in canUsedItems[][0] start at 1 when indexing itemNote.
                     bf.append(GameData.itemNote[canUsedItems[itemIndex][0] - 1]);
                    }
                } else if (commandState == 5) {
                    // 选择道具对象阶段(选择目标)
                	TouchManager.changeTouchCmd((byte) 3);
                    fontCor = 0xff0000;
                    // Only the first target code decides between party and enemy targets. The
                    // party finger is drawn without the extra 5px lift used for enemies.
                    if(roles[roleIndex].targetIndex[0] < 10){
	                        g.drawImage(finger, roleX[roles[roleIndex].targetIndex[0]],
	                                        roleY[roles[roleIndex].targetIndex[0]]  - roles[roles[roleIndex].targetIndex[0]].battleHeight-shock, 33);
	                        bf.append(GameData.itemNote[canUsedItems[itemIndex][0] - 1]);
                    }else{
                    	if(roles[roleIndex].statusData[3]>0){
	                    	if(roles[roleIndex].targetIndex.length==1){
	                            byte objs[] = roles[roleIndex].targetIndex;
	                           //选择目标时，如果该目标对象死亡，则跳到下一个还活着的目标
	                           if(objs[0]>=10 && enemySprite[objs[0]-10].enemyData[0]<=0){
	                            for (int i = 0; i < enemySprite.length; i++) {
	                           if(enemySprite[i].enemyData[0]>0){
	                            objs[0]=(byte)( i + 10);
	                            break;
	                           }
	                            }
	                           }
		                       bf.append(enemySprite[objs[0]-10].name);
	                    	}
	                        // 绘制小手指出敌方目标
	                        for (int i = 0; i < roles[roleIndex].targetIndex.length; i++)
	                        	g.drawImage(finger,  enemyX[roles[roleIndex].targetIndex[i] - 10],
	                                        enemyY[roles[roleIndex].targetIndex[i] - 10]  - enemySprite[roles[roleIndex].targetIndex[i] - 10].roleImg.getHeight() - shock-5, 33);
                    	}
                    }
                }
            } else if (battleState == 4 || battleState == 5) {
            	TouchManager.changeTouchCmd((byte) 0);
                fontCor = 0xff0000;
                // The message index must stay below battleOverInfo.length. Past the end, no text
                // is shown.
                if (battleOverInfo != null && index < battleOverInfo.length) {
                    if (index < battleOverInfo.length) {
                        bf.append(battleOverInfo[index]);
                    }
                }
            }
            int msgBy = 5;
            // Screens narrower than 240px move the message bar up to y = 1.
            if(SceneCanvas.self.width<240)
             msgBy=1;
            String msg = bf.toString();
            // Quality markers found in the message text override the colour chosen earlier,
            // including the elite enemy colour.
            if (msg != null && !msg.equals("")) {
             if(msg.indexOf("(普通)")>=0){
              fontCor=Equip.wordsColor[0];
             }else if(msg.indexOf("(精致)")>=0){
              fontCor=Equip.wordsColor[1];
             }else if(msg.indexOf("(天赐)")>=0){
              fontCor=Equip.wordsColor[2];
             }else if(msg.indexOf("包裹中")>=0){
              fontCor=0xff0000;
             }
            GameData.drawMsgBg(g, msg, 0, msgBy, SceneCanvas.self.width, fontCor);
            }
        }
    }
    byte[][] actStep;//用于对战斗人物进行顺序操作([0]步骤，[1]行为，[2]行为的第几帧，[3]X轴移动百分比，[4]X轴偏移，[5]Y轴移动百分比，[6]Y轴偏移)
    private void drawPlayerBody(Graphics g) {
        if (visible) {
         // At battle end every role is frozen in stand or death pose without checking actStep or
         // HP thresholds.
         if(battleState == 4){
        	 for (int i = 0; i < drawRoleOrder.length; i++) {
	            if(roles[drawRoleOrder[i]].statusData[3]>0)
	        	 roles[drawRoleOrder[i]].battleani.setAct(MySprite.STAND);
	            else
	             roles[drawRoleOrder[i]].battleani.setAct(MySprite.DEATH);
        	 }
         }else {
	        for (int i = 0; drawRoleOrder != null && i < drawRoleOrder.length; i++) {
	            if (battleState == 2 && drawRoleOrder[i] == roleIndex) {
	                //以下为主动攻击回合时的人物动作设置
	                for (int j = 0; actStep != null && j < actStep.length; j++) {
	                    // Every row whose step matches attackStep is applied in turn, so a later
	                    // matching row overrides the act, frame and offsets set by an earlier one.
	                    if (actStep[j][0] == attackStep) {
	                        int act = actStep[j][1];
	                        int frame = actStep[j][2];
	                        int xPos = actStep[j][3];
	                        int xPosOff = actStep[j][4];
	                        int yPos = actStep[j][5];
	                        int yPosOff = actStep[j][6];
	                        // Acts 0 to 2 do not move the role. It is drawn in its stand or hurt
	                        // pose instead.
	                        if (act == 0 || act == 1 || act == 2) {
	                            // 当设定为站立状态时候
	                            drawPlayerStand(g, drawRoleOrder[i]);
	                        }
	                        else {// 真实的人物图片移动
	                            int fromX = 0;// 角色走向的原始X
	                            int fromY = 0;// 角色走向的原始Y
	                            int toX = 0;// 角色要走向的X
	                            int toY = 0;// 角色要走向的Y
	                            if (roles[roleIndex].targetIndex[0] < 10) {
	                                // 目标是玩家角色
	                                fromX = roleX[roleIndex];
	                                fromY = roleY[roleIndex];
	                                toX = roleX[roles[roleIndex].targetIndex[0]];
	                                toY = roleY[roles[roleIndex].targetIndex[0]];
	                            } else {
	                                // 目标是敌人
	                                fromX = roleX[roleIndex];
	                                fromY = roleY[roleIndex];
	                                // Without an enemy image toX stays 0, so the role moves toward
	                                // the left edge instead of the enemy's centre.
	                                if (enemySprite[roles[roleIndex].targetIndex[0] - 10].roleImg != null) {
	                                    toX = enemyX[roles[roleIndex].targetIndex[0]
	                                            - 10]
	                                            + (enemySprite[roles[roleIndex].targetIndex[0] - 10].roleImg
	                                                    .getWidth() / 2);
	                                }
	                                toY = enemyY[roles[roleIndex].targetIndex[0] - 10];
	                            }
	                            roles[drawRoleOrder[i]].battleani.setAct(act);
	                            roles[drawRoleOrder[i]].battleani.setFrame(frame);
	                            // The offset is a percentage of the distance to the target plus a
	                            // fixed pixel shift. For example, toX - fromX = 120, xPos = 50 and
	                            // xPosOff = -10 give xoff = 120 * 50 / 100 - 10 = 50.
	                            roles[drawRoleOrder[i]].xoff = (short) ((toX - fromX)* xPos / 100 + xPosOff);
	                            roles[drawRoleOrder[i]].yoff = (short) ((toY - fromY)* yPos / 100 + yPosOff);
	                        }
	                    }
	                }
	                if (actStep != null) {
	                    // Once attackStep passes the step number of the last actStep row, the
	                    // role's offsets are reset and it is drawn standing. This relies on the
	                    // last row having the largest step number.
	                    if (attackStep > actStep[actStep.length - 1][0]) {
	                        // 重新设置人物位置
	                        roles[drawRoleOrder[i]].xoff = 0;
	                        roles[drawRoleOrder[i]].yoff = 0;
	                        drawPlayerStand(g, drawRoleOrder[i]);
	                    }
	                } else {
	                    drawPlayerStand(g, drawRoleOrder[i]);
	                }
	            } else {
	                drawPlayerStand(g, drawRoleOrder[i]);
	            }
	        }
      }
    }
  }

    /** 绘制玩家站立状态 */
    private void  drawPlayerStand(Graphics g, int roleNum) {
        if (roles[roleNum].statusData[3] > 0) {
            // At or below half of max HP the hurt pose is used. For example, max 101 gives a
            // threshold of 50 by integer division, so 50 HP is hurt and 51 is not.
            if (roles[roleNum].statusData[3] <= roles[roleNum].getTotalHPMax() / 2) {
                // 人物受伤姿势
                roles[roleNum].battleani.setAct(MySprite.HURT);
                // Each pose refreshes the battle box size, which is used for finger placement
                // above party members.
                short[] box = roles[roleNum].getBlock(1);
                if (box != null) {
                    roles[roleNum].battleWidth = box[2];
                    roles[roleNum].battleHeight = box[3];
                }
            } else {
                roles[roleNum].battleani.setAct(MySprite.STAND);
                short[] box = roles[roleNum].getBlock(1);
                if (box != null) {
                    roles[roleNum].battleWidth = box[2];
                    roles[roleNum].battleHeight = box[3];
                }
            }
            // A living role with no queued action defaults to normal attack.
            if (roles[roleNum].playerNextAct == -1) {
                roles[roleNum].playerNextAct = 3;// 普通攻击
            }
        } else {
            roles[roleNum].battleani.setAct(MySprite.DEATH);
            short[] box = roles[roleNum].getBlock(1);
            if (box != null) {
                roles[roleNum].battleWidth = box[2];
                roles[roleNum].battleHeight = box[3];
            }
            // A dead role loses its queued action and targets. Later code reading targetIndex for
            // this role must handle null.
            roles[roleNum].playerNextAct = -1;
            roles[roleNum].targetIndex = null;
        }
    }

    short barLength=48;
    short stateBgHeight;
	int fontCor=0xff0000;
}
