import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs a battle one queue slot at a time. Entries below 10 in queue are role indexes, and entries
 * of 10 or more are enemy indexes offset by 10 (13 is enemySprite[3]). Target indexes use the same
 * offset.
 */
public class Battle
  {
    private static byte PLAYERTURN = 1;
    private static byte ENEMYTURN = 2;
    
    private byte whoTurn;
    
    byte battleIndex;
    byte roleIndex;
    byte skillIndex;
    byte enemyIndex;
    byte enemyCount = 0;
    int attackStep;
    byte battleState;
    byte commandState;
    byte enemyChoosedSkillNum;
    byte enemyNextAct;
    byte beatRoleIndex;
    private boolean turnTimerOn;
    boolean dodgeSuccess = false;
    boolean haveDoHide;
    boolean haveDoAct;
    boolean autoBattle;
    boolean inAutoBattle;
    boolean enemyCanUseSkill = false;
    public boolean pauseStep;
    
    /**
     * battleIndex is a byte, so queue can hold at most 127 entries before the index wraps
     * negative.
     */
    short[][] queue;
    Image backImg;
    MySprite[] roles;
    MySprite[] enemySprite;
    Animate[] backAni;
    
    /**
     * Starts the actor at queue[battleIndex]. A dead, passing or skipping actor advances
     * battleIndex and calls this method again, so a long run of such slots nests one call per
     * slot. Past the end of queue it starts a new turn.
     */
    public void startBattle()
      {
        SceneCanvas.self.game.keyMask = false;	
        SceneCanvas.self.game.inBattleLoading = false;
        commandState = 0;	
        skillIndex = 0;
        int roleTotalHP = 0;
        for (int i = 0; i < roles.length; i++) {
          // Overkill HP is clamped to 0 so a negative value cannot cancel out a living role's HP
          // in the party total.
          if (roles[i].statusData[3] < 0) {
            roles[i].statusData[3] = 0;
          }
          roleTotalHP += roles[i].statusData[3];
        }
        if (roleTotalHP > 0) {
          int enemyTotalHP = 0;
          for (int i = 0; i < enemySprite.length; i++) {
        	if (enemySprite[i].enemyData[0] <= 0)
      		{
        		enemySprite[i].roleImg = null;
      		}
            enemyTotalHP += enemySprite[i].enemyData[0];
          }
          if (enemyTotalHP <= 0) {
        	  StringBuffer bf = new StringBuffer();
        	  boolean isOutLVLimit = false;
        	  // Past the level limit, roles would gain no experience, so the player is asked first
        	  // and win() is not reached from here.
        	  if(!SmsPan.isBuyLvLimit){
	        	  for(int i=0;i<roles.length;i++){
	        		  if(roles[i].statusData[0] >= SmsPan.lvLimit){
	        			  bf.append(roles[i].name).append(" ");
	        			  isOutLVLimit = true;
	        		  }
	        	  }
        	  }
        	  if(isOutLVLimit){
        		  bf.append("已达"+SmsPan.lvLimit+"级上限，未开启“等级上限”功能将无法获得经验");
        		  bf.append("，是否开启此功能？");
        		  showMes(bf.toString(),(byte)1);
        		  autoBattle = false;
    		      battleState = 4;
    		      commandState = 0;
    		      return;
        	  }else{
        		  win();
        	  }
    		  
            return;
          }
          haveDoAct = false;
          haveDoHide = false;
          pauseStep = false;
          enemyCanUseSkill = false;
          dodgeSuccess = false;
          // HP and MP are recorded before each action, so the change it makes can be compared
          // afterwards.
          for (int i = 0; i < enemySprite.length; i++) {
            enemySprite[i].hpLast = enemySprite[i].enemyData[0];
            enemySprite[i].mpLast = enemySprite[i].enemyData[2];
          }
          for (int i = 0; i < roles.length; i++) {
            roles[i].hpLast = roles[i].statusData[3];
            roles[i].mpLast = roles[i].statusData[5];
          }
          if (battleIndex < queue.length) {
            attackStep = 0;
            if (queue[battleIndex][0] < 10) {
              roleIndex = (byte)queue[battleIndex][0];
              if (roles[roleIndex].statusData[3] > 0)
              {
                // Auto battle always makes a normal attack on the enemy at index 0.
                if (inAutoBattle) {
                  roles[roleIndex].playerNextAct = 0;
                  roles[roleIndex].targetIndex = new byte[] { 10 };
                }
                if ((roles[roleIndex].targetIndex == null) && 
                  (roles[roleIndex].playerNextAct != 3))
                {
                  roles[roleIndex].playerNextAct = 0;
                  roles[roleIndex].targetIndex = new byte[] { 10 };
                }
                if (roles[roleIndex].playerNextAct != 3)
                {
                  // A normal attack (act 0) takes a single enemy target. A list, or a role target,
                  // becomes enemy 0.
                  if (roles[roleIndex].playerNextAct == 0) {
                    if (roles[roleIndex].targetIndex.length > 1) {
                      roles[roleIndex].targetIndex = new byte[] { 10 };
                    }
                    if ((roles[roleIndex].targetIndex.length == 1) && 
                      (roles[roleIndex].targetIndex[0] < 10)) {
                      roles[roleIndex].targetIndex[0] = 10;
                    }
                    
                  }
                  
                  if ((roles[roleIndex].targetIndex.length == 1) && 
                    (roles[roleIndex].targetIndex[0] >= 10) && 
                    (enemySprite[(roles[roleIndex].targetIndex[0] - 10)].enemyData[0] <= 0))
                  {
                    // No break, so the last living enemy below enemyCount becomes the new target.
                    for (int i = 0; i < enemyCount; i++) {
                      if (enemySprite[i].enemyData[0] > 0) {
                        roles[roleIndex].targetIndex[0] = ((byte)(i + 10));
                      }
                    }
                    
                  }
                  
                  if ((roles[roleIndex].targetIndex.length >= 1) && 
                    (roles[roleIndex].targetIndex[0] >= 10))
                  {
                    // Keeps only living enemies, in their original order.
                    byte[] depurateTarget = null;
                    for (int i = 0; i < roles[roleIndex].targetIndex.length; i++) {
                      if (enemySprite[(roles[roleIndex].targetIndex[i] - 10)].enemyData[0] > 0) {
                        depurateTarget = Tools.addToByteArr(depurateTarget, roles[roleIndex].targetIndex[i]);
                      }
                    }
                    roles[roleIndex].targetIndex = depurateTarget;
                  }
                  
                  if (roles[roleIndex].targetIndex[0] >= 10) {
                    loadRoleResource();
                    battleState = 2;
                    startPlayerAct();
                  }else {
                    loadRoleResource();
                    battleState = 2;
                    startPlayerAct();
                  }
                }
                else {
                  battleIndex = ((byte)(battleIndex + 1));
                  attackStep = 0;
                  startBattle();
                }
              } else {
                battleIndex = ((byte)(battleIndex + 1));
                attackStep = 0;
                startBattle();
              }
            }
            else
            {
              enemyIndex = ((byte)(queue[battleIndex][0] - 10));
              if (enemySprite[enemyIndex].enemyData[0] > 0)
              {
                // enemyData[19] counts turns the enemy must skip. It loses one per skipped slot.
                if (enemySprite[enemyIndex].enemyData[19] <= 0) {
                  // Scales the random value down to a role index. With 3 roles, scale is
                  // 715827882. A dead pick falls back to the first living role.
                  int scale = Integer.MAX_VALUE / roles.length;
                  beatRoleIndex = 
                    ((byte)(Math.abs(SceneCanvas.ran.nextInt()) / scale));
                  if (roles[beatRoleIndex].statusData[3] <= 0) {
                    for (int i = 0; i < roles.length; i++) {
                      if (roles[i].statusData[3] > 0) {
                        beatRoleIndex = ((byte)i);
                        break;
                      }
                    }
                  }
                  if (enemySprite[enemyIndex].enemySkills != null) {
                    // rnd runs about 0 to 100. Skill weights are summed in order, and the first
                    // skill whose running total reaches rnd is chosen. If the weights sum to less
                    // than rnd, the enemy makes a normal attack.
                    scale = Integer.MAX_VALUE / 100;
                    int rnd = Math.abs(SceneCanvas.ran.nextInt()) / scale;
                    int total = 0;
                    byte skillIndex = -1;
                    for (int i = 0; i < enemySprite[enemyIndex].enemySkills.length; i++) {
                      byte rate = enemySprite[enemyIndex].enemySkills[i][1];
                      //精英怪权重提高
                      if(enemySprite[enemyIndex].eliteEnemy == 0x01){
                    	  // Elite levels raise a weight by 30, 50 or 80 percent, so 20 becomes 26,
                    	  // 30 or 36. The result is cast back to a byte, so it must stay at or
                    	  // below 127.
                    	  rate = (byte)(rate*30/100+rate);
                      }else if(enemySprite[enemyIndex].eliteEnemy == 0x02){
                    	  rate = (byte)(rate*50/100+rate);
                      }else if(enemySprite[enemyIndex].eliteEnemy == 0x03){
                    	  rate = (byte)(rate*80/100+rate);
                      }
                      total += rate;
                      if (rnd <= total) {
                        skillIndex = (byte)i;
                        break;
                      }
                    }
                    if (skillIndex >= 0) {
                      enemyChoosedSkillNum = 
                        enemySprite[enemyIndex].enemySkills[skillIndex][0];
                      // Skill numbers start at 1. The skill is used only if the enemy has the MP
                      // for it, otherwise the enemy makes a normal attack.
                      short totalLostMP = Skill.skillMP[(enemyChoosedSkillNum - 1)][0];
                      if (enemySprite[enemyIndex].enemyData[2] >= totalLostMP) {
                        enemyNextAct = 1;
                      } else {
                        enemyNextAct = 0;
                      }
                    } else {
                      enemyNextAct = 0;
                    }
                  } else {
                    enemyNextAct = 0;
                  }
                  loadEnemyResource();
                  battleState = 3;
                  startEnemyAct();
                }
                else {
                  enemySprite[enemyIndex].enemyData[19]--;
                  battleIndex = ((byte)(battleIndex + 1));
                  attackStep = 0;
                  startBattle();
                }
              } else {
                battleIndex = ((byte)(battleIndex + 1));
                attackStep = 0;
                startBattle();
              }
            }
          }
          else {
            newTurn();
          }
        } else if(SceneCanvas.self.game.eventManager.mustLose){
        	battleLose();
        }else {
        	StringBuffer bf = new StringBuffer();
        	bf.append("是否立即复活全体人物？");
        	SceneCanvas.self.game.externalSms(0x00, bf.toString(), 0, (byte)2, (byte)0);
            autoBattle = false;
            battleState = 1;
            commandState = 0;
        }
      }
    
    /**
     * Each pair (11 and 12, 13 and 14, 15 and 16) is an effect value and its remaining turns. A
     * count of 1 drops to 0 and the value lasts one more call before it is cleared. Dead enemies
     * keep their counters.
     */
    private void changeTurnEffect()
    {
      for (int i = 0; (enemySprite != null) && (i < enemySprite.length); i++) {
        if (enemySprite[i].enemyData[0] > 0) {
          if (enemySprite[i].enemyData[12] > 0) {
            enemySprite[i].enemyData[12]--;
          } else {
            enemySprite[i].enemyData[11] = 0;
          }
          if (enemySprite[i].enemyData[14] > 0) {
            enemySprite[i].enemyData[14]--;
          } else {
            enemySprite[i].enemyData[13] = 0;
          }
          if (enemySprite[i].enemyData[16] > 0) {
            enemySprite[i].enemyData[16]--;
          } else {
            enemySprite[i].enemyData[15] = 0;
          }
        }
      }
      for (int i = 0; (roles != null) && (i < roles.length); i++) {
        for (int j = 0; (roles[i].battleRealSkill != null) && 
          (j < roles[i].battleRealSkill.length); j++) {
          if (roles[i].battleRealSkill[j].stopTime > 0) {
            roles[i].battleRealSkill[j].stopTime--;
          }
        }
        if (roles[i].turnsOfAddDef > 0) {
          roles[i].turnsOfAddDef--;
        }
        if (roles[i].turnsOfAddDef <= 0) {
          roles[i].turnsOfAddDef_off = 0;
        }
      }
    }
    
    /**
     * Every action lasts 25 steps and then moves on to the next queue slot. Only the player's
     * action stops counting while pauseStep is set.
     */
    private void turnTimer()
    {
      if (turnTimerOn) {
        if (whoTurn == PLAYERTURN) {
          if (attackStep >= 25) {
            turnTimerOn = false;
            attackStep = 0;
            battleIndex = ((byte)(battleIndex + 1));
            startBattle();
          } else if (!pauseStep) {
            attackStep = (attackStep + 1);
          }
        } else if (whoTurn == ENEMYTURN) {
          if (attackStep >= 25) {
            turnTimerOn = false;
            attackStep = 0;
            battleIndex = ((byte)(battleIndex + 1));
            startBattle();
          }
          else {
            attackStep = (attackStep + 1);
          }
        }
        
      }
    }
    
    public void startPlayerAct()
    {
      if (roles[roleIndex].statusData[3] > 0) {
        attackStep = 0;
        whoTurn = PLAYERTURN;
        turnTimerOn = true;
      } else {
        attackStep = 0;
        battleIndex = ((byte)(battleIndex + 1));
        startBattle();
      }
    }
    
    public void startEnemyAct() {
      if (enemySprite[enemyIndex].enemyData[0] > 0) {
        attackStep = 0;
        whoTurn = ENEMYTURN;
        turnTimerOn = true;
      } else {
        attackStep = 0;
        battleIndex = ((byte)(battleIndex + 1));
        startBattle();
      }
    }
    
    private void drawBack(Graphics g) {
      if (backImg != null) {
        // Anchor 20 is TOP and LEFT. bBgMap[1] and bBgMap[2] hold the x and y as decimal strings.
        g.drawImage(backImg, 
          Integer.parseInt(SceneCanvas.self.game.bBgMap[1]), 
          Integer.parseInt(SceneCanvas.self.game.bBgMap[2]), 20);
        // At width 320 the image is drawn a second time just right of the first.
        if (SceneCanvas.self.width == 320)
            g.drawImage(backImg, backImg.getWidth()+Integer.parseInt(SceneCanvas.self.game.bBgMap[1]), 
              Integer.parseInt(SceneCanvas.self.game.bBgMap[2]), 20);
      } else {
        g.setColor(12902299);
        g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
      }
      if (backAni != null) {
        for (int i = 0; i < backAni.length; i++) {
          if (backAni[i] != null) {
                backAni[i].paint(g);
                // Animations move to their next frame on every other thread step, so they run at
                // half the paint rate.
                if(SceneCanvas.self.threadStep % 2 == 0)
                    backAni[i].nextFrame(true);
          }
        }
      }
    }
  }
