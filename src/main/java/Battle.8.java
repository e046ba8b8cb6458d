public class Battle {
    byte skillIndex;
    byte battleState;
    byte roleIndex;
    byte beatRoleIndex;
    byte enemyIndex;
    MySprite[] roles;
    MySprite[] enemySprite;
    /**
     * Applies one skill use. skillNum is 1-based into Skill.skillLib. battleState 2 runs a role
     * skill from roles[roleIndex] using its battleRealSkill[choosedSkill]. battleState 3 runs an
     * enemy skill from enemySprite[enemyIndex] against roles[beatRoleIndex]. Any other state, or a
     * name no branch matches, changes nothing.
     */
    public void useSkill(int skillNum) {
        String skillName = Skill.skillLib[skillNum - 1];
        
        if (battleState == 2) { // human skills
            if (skillName.equals("穿云气")) {
                // MP is deducted as soon as the skill is chosen, before any damage or target
                // check.
                short totalMP = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                    .getRoleTotalMpConsume(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                roles[roleIndex].statusData[5] -= totalMP;
                short tatalHPLossOfEnemy = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
					.getTotalHPLossOfOneEnemy(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
				// The cast back to short keeps only the low 16 bits, so a product above 32767
				// wraps.
				tatalHPLossOfEnemy = (short)(SmsPan.add_atk_def * tatalHPLossOfEnemy);
				int reduceHP = 0;
				reduceHP += (tatalHPLossOfEnemy);
				// Enemy targets are numbered from 10 upward in targetIndex, so subtracting 10
				// gives the enemySprite slot. Role targets index roles directly. Damage is the
				// scaled loss minus enemyData[5] plus enemyData[17], floored at 1. Example: 100 -
				// (30 + 10) = 60, while a defence sum of 150 still lands 1.
				reduceHP -= (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[5] +
						enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[17]);
				if (reduceHP <= 0) {
					reduceHP = 1;
				}
				enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] 
				            -= reduceHP;
				if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] < 0) {
					enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] = 0;
				}
            }
            else if (skillName.equals("六脉神剑")) {
                short totalMP = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                    .getRoleTotalMpConsume(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                roles[roleIndex].statusData[5] -= totalMP;
                short tatalHPLossOfEnemy = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getTotalHPLossOfOneEnemy(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                 tatalHPLossOfEnemy = (short)(SmsPan.add_atk_def * tatalHPLossOfEnemy);
                 // Hits every enemy in enemySprite with the same scaled loss. Each enemy's own
                 // defence values are subtracted.
                 for (int i = 0; enemySprite != null && i < enemySprite.length; i++) {
                	 int reduceHP = 0;
                	 reduceHP += (tatalHPLossOfEnemy);
                	 reduceHP -= (enemySprite[i].enemyData[5] +
                			 enemySprite[i].enemyData[17]);
                	 if (reduceHP <= 0) {
                		 reduceHP = 1;
                	 }
                	 enemySprite[i].enemyData[0] 
                	            -= reduceHP;
                	 if (enemySprite[i].enemyData[0] < 0) {
                		 enemySprite[i].enemyData[0] = 0;
                	 }
                 }
            }
            else if (skillName.equals("无相神功")) {
                short totalMP = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getRoleTotalMpConsume(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                roles[roleIndex].statusData[5] -= totalMP;
                // stopPro is a percent chance, skillDamage[id-1][4] plus [5] per level. Rolls run
                // from 1 to 100, so 100 or more always triggers and 0 or less never does.
                short stopPro = (short)(Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                      [4] + Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                      [5] * roles[roleIndex].skill[skillIndex].level);
                short tatalHPLossOfEnemy = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getTotalHPLossOfOneEnemy(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                 tatalHPLossOfEnemy = (short)(SmsPan.add_atk_def * tatalHPLossOfEnemy);
                 // Below max level this hits the one target. At max level it hits every enemy, and
                 // each enemy rolls for the doubling on its own.
                 if (!roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].isReachLevelMax()) {
                	 int reduceHP = 0;
                	 reduceHP += (tatalHPLossOfEnemy);
                	 reduceHP -= (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[5] +
                    		 enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[17]);
                	 if (reduceHP <= 0) {
                		 reduceHP = 1;
                	 }
                	 byte rnd = (byte)Equip.getRandInt(1, 100);
                	 if (rnd <= stopPro) {
                		 // Doubling comes after the floor of 1, so a blocked hit can still deal 2.
                		 reduceHP *= 2;
                	 }
                     enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] 
                                 -= reduceHP;
                     if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] < 0) {
                         enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] = 0;
                     }
                 }
                 else {
                	 // At max level this is the all-enemy form, and each enemy's damage is floored
                	 // and doubled separately.
                	 for (int i = 0; i < enemySprite.length; i++) {
                    	 int reduceHP = 0;
                    	 reduceHP += (tatalHPLossOfEnemy);
                    	 reduceHP -= (enemySprite[i].enemyData[5] +
                        		 enemySprite[i].enemyData[17]);
                    	 if (reduceHP <= 0) {
                    		 reduceHP = 1;
                    	 }
                    	 byte rnd = (byte)Equip.getRandInt(1, 100);
                    	 if (rnd <= stopPro) {
                    		 reduceHP *= 2;
                    	 }
                    	 enemySprite[i].enemyData[0] 
                    	            -= reduceHP;
                    	 if (enemySprite[i].enemyData[0] < 0) {
                    		 enemySprite[i].enemyData[0] = 0;
                    	 }
                     }
                }
            }
            else if (skillName.equals("人剑合一")) {
                short totalMP = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getRoleTotalMpConsume(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                roles[roleIndex].statusData[5] -= totalMP;
                // Damage grows with the caster's missing HP, kept in an int rather than a short.
                // Example: max 500, HP 200, level 1 gives 300 * 2 = 600 before defence.
                int tatalHPLossOfEnemy = (roles[roleIndex].getTotalHPMax() - roles[roleIndex].statusData[3]) * 
                            (roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level + 1);
                tatalHPLossOfEnemy *= SmsPan.add_atk_def;
                int reduceHP = 0;
				reduceHP += (tatalHPLossOfEnemy);
				reduceHP -= (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[5] +
						enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[17]);
				if (reduceHP <= 0) {
					reduceHP = 1;
				}
				enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] 
				            -= reduceHP;
				if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] < 0) {
					enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] = 0;
				}
            }
            else if (skillName.equals("沧海明月")) {
                // stopTime is set to 1 before anything else. While it stays positive, the skill
                // does nothing at all, including charging MP.
                if (roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].stopTime <= 0) {
                    roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].stopTime = 1;
                    short totalMP = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                        .getRoleTotalMpConsume(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                    roles[roleIndex].statusData[5] -= totalMP;
                    short stopPro = (short)(Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                        [4] + Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                        [5] * roles[roleIndex].skill[skillIndex].level);
                    short tatalHPLossOfEnemy = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                        .getTotalHPLossOfOneEnemy(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                    tatalHPLossOfEnemy = (short)(SmsPan.add_atk_def * tatalHPLossOfEnemy);
                    int reduceHP = 0;
                    reduceHP += (tatalHPLossOfEnemy);
                    reduceHP -= (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[5] +
                            enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[17]);
                    if (reduceHP <= 0) {
                        reduceHP = 1;
                    }
                    enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] 
                                -= reduceHP;
                    if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] < 0) {
                        enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] = 0;
                    }
                    byte rnd = (byte)Equip.getRandInt(1, 100);
                    // The flag in enemyData[19] is set only when the target survived the hit and
                    // the roll of 1 to 100 is at most stopPro.
                    if (rnd <= stopPro && enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] > 0) {
                        enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[19] = 1;
                    }
                }
            }
            else if (skillName.equals("玄冥神掌")) {
                short totalMP = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getRoleTotalMpConsume(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                roles[roleIndex].statusData[5] -= totalMP;
                short stopPro = (short)(Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                      [4] + Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                      [5] * roles[roleIndex].skill[skillIndex].level);
                short tatalHPLossOfEnemy = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getTotalHPLossOfOneEnemy(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                 tatalHPLossOfEnemy = (short)(SmsPan.add_atk_def * tatalHPLossOfEnemy);
                 int reduceHP = 0;
                 reduceHP += (tatalHPLossOfEnemy);
                 reduceHP -= (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[5] +
                		 enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[17]);
                 if (reduceHP <= 0) {
                	 reduceHP = 1;
                 }
                 byte rnd = (byte)Equip.getRandInt(1, 100);
                 if (rnd <= stopPro) {
                	 // The bonus is 4% per (level + 1) of the hit, using integer division.
                	 // Example: 200 * 4 * 3 / 100 = 24, so 224 in all. A hit under 9 at level 0
                	 // gains nothing.
                	 reduceHP += reduceHP * 4 * (roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level + 1) / 100;
                 }
                 enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] 
                             -= reduceHP;
                 if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] < 0) {
                     enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] = 0;
                 }
            }
            else if (skillName.equals("吸星大法")) {
                short totalMP = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getRoleTotalMpConsume(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                roles[roleIndex].statusData[5] -= totalMP;
                short stopPro = (short)(Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                      [4] + Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                      [5] * roles[roleIndex].skill[skillIndex].level);
                short tatalHPLossOfEnemy = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getTotalHPLossOfOneEnemy(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                 tatalHPLossOfEnemy = (short)(SmsPan.add_atk_def * tatalHPLossOfEnemy);
                 if (!roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].isReachLevelMax()) {
                	 int reduceHP = 0;
                	 reduceHP += (tatalHPLossOfEnemy);
                	 reduceHP -= (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[5] +
                    		 enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[17]);
                	 if (reduceHP <= 0) {
                		 reduceHP = 1;
                	 }
                	 byte rnd = (byte)Equip.getRandInt(1, 100);
                	 if (rnd <= stopPro) {
                		 // The same amount is drained from enemyData[2], clamped at 0. This is the
                		 // pool enemy skills pay from. reduceMp is captured first, so the HP bonus
                		 // is based on the unboosted hit.
                		 int reduceMp = reduceHP;
                         enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[2] 
                                     -= reduceMp;
                         if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[2] < 0) {
                        	 enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[2] = 0;
                         }
                         reduceHP += reduceMp * 4 * (roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level + 1) / 100;
                	 }
                	 enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] 
                    	            -= reduceHP;
                     if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] < 0) {
                         enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] = 0;
                     }
                 }
                 else {
                	 // At max level every enemy is drained. Each rolls separately, and each MP
                	 // drain is clamped at 0.
                	 for (int i = 0; enemySprite != null && i < enemySprite.length; i++) {
                    	 int reduceHP = 0;
                    	 reduceHP += (tatalHPLossOfEnemy);
                    	 reduceHP -= (enemySprite[i].enemyData[5] +
                        		 enemySprite[i].enemyData[17]);
                    	 if (reduceHP <= 0) {
                    		 reduceHP = 1;
                    	 }
                    	 byte rnd = (byte)Equip.getRandInt(1, 100);
                    	 if (rnd <= stopPro) {
                    		 int reduceMp = reduceHP;
                             enemySprite[i].enemyData[2] 
                                         -= reduceMp;
                             if (enemySprite[i].enemyData[2] < 0) {
                            	 enemySprite[i].enemyData[2] = 0;
                             }
                             reduceHP += reduceMp * 4 * (roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level + 1) / 100;
                    	 }
                    	 enemySprite[i].enemyData[0] 
                        	            -= reduceHP;
                         if (enemySprite[i].enemyData[0] < 0) {
                             enemySprite[i].enemyData[0] = 0;
                         }
                     }
                }
            }
            else if (skillName.equals("九阳神功")) {
                short totalMP = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getRoleTotalMpConsume(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                roles[roleIndex].statusData[5] -= totalMP;
                short tatalHPLossOfEnemy = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getTotalHPLossOfOneEnemy(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                 tatalHPLossOfEnemy = (short)(SmsPan.add_atk_def * tatalHPLossOfEnemy);
                 if (!roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].isReachLevelMax()) {
                	 int reduceHP = 0;
                	 reduceHP += (tatalHPLossOfEnemy);
                	 reduceHP -= (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[5] +
                    		 enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[17]);
                	 if (reduceHP <= 0) {
                		 reduceHP = 1;
                	 }
    				 enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] 
    				            -= reduceHP;
    				 if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] < 0) {
    					 enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] = 0;
    				 }
    				 else {
    					 // Only a surviving enemy gets this. enemyData[17] is subtracted alongside
    					 // enemyData[5] in later damage, so a negative value here raises the
    					 // damage it takes. The hit above still used the old value.
    					 enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[17] = (short)(-(Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
    	                      [4] + (Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
    	                      [5] + roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level)) / 100);
                         // The effect lasts level / 3 + 2 turns, e.g. 3 turns at level 4.
                         enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[18] = (short)(roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level / 3 + 2);
    				 }
                 }
                 else {
                	 // At max level every surviving enemy gets the defence change and its
                	 // duration.
                	 for (int i = 0; enemySprite != null && i < enemySprite.length; i++) {
                    	 int reduceHP = 0;
                    	 reduceHP += (tatalHPLossOfEnemy);
                    	 reduceHP -= (enemySprite[i].enemyData[5] +
                        		 enemySprite[i].enemyData[17]);
                    	 if (reduceHP <= 0) {
                    		 reduceHP = 1;
                    	 }
                    	 enemySprite[i].enemyData[0] 
                        	            -= reduceHP;
                         if (enemySprite[i].enemyData[0] < 0) {
                             enemySprite[i].enemyData[0] = 0;
                         }
        				 else {
        					 enemySprite[i].enemyData[17] = (short)(-(Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
        	                      [4] + (Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
        	                      [5] + roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level)) / 100);
                             enemySprite[i].enemyData[18] = (short)(roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level / 3 + 2);
        				 }
                     }
                }
            }
            else if (skillName.equals("神流气转")) {
                short totalMP = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getRoleTotalMpConsume(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                roles[roleIndex].statusData[5] -= totalMP;
                // Below max level this heals the targeted role. At max level it heals every role
                // whose HP is above 0, so roles at 0 stay at 0.
                if (!roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].isReachLevelMax()) {
                	short tatalHPRecoverOfRole = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getTotalHPRecoverOfRole(roles[roleIndex]);
                	// Heals the targeted role, then caps it at that role's max HP.
                	roles[roles[roleIndex].targetIndex[0]].statusData[3] += tatalHPRecoverOfRole;
                	short HPMax = (short)roles[roles[roleIndex].targetIndex[0]].getTotalHPMax();
                	if (roles[roles[roleIndex].targetIndex[0]].statusData[3] > HPMax) {
                		roles[roles[roleIndex].targetIndex[0]].statusData[3] = HPMax;
                	}
                }
                else {
                	for (int i = 0; roles != null && i < roles.length; i++) {
                		if (roles[i].statusData[3] > 0) {
                			// The heal amount is computed per receiving role, and each role is
                			// capped at its own max.
                			short tatalHPRecoverOfRole = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                              .getTotalHPRecoverOfRole(roles[i]);
                        	roles[i].statusData[3] += tatalHPRecoverOfRole;
                        	short HPMax = (short)roles[i].getTotalHPMax();
                        	if (roles[i].statusData[3] > HPMax) {
                        		roles[i].statusData[3] = HPMax;
                        	}
                		}
                	}
                }
            }
            else if (skillName.equals("紫霞神功")) {
                short totalMP = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getRoleTotalMpConsume(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                roles[roleIndex].statusData[5] -= totalMP;
                
                short HPMax = (short)roles[roles[roleIndex].targetIndex[0]].getTotalHPMax();
                // The cost is a percent of the target's max HP: (skillDamage[0] - skillDamage[1] *
                // level) * HPMax / 100. Example: (20 - 2 * 3) * 500 / 100 = 70.
                int tatalHPRecoverOfRole = (Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                     [0] - Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                     [1] * roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level) * HPMax / 100;
                // The buff applies only when the target has more HP than the cost, so it cannot
                // bring the target to 0. MP is spent even when this fails.
                if (roles[roles[roleIndex].targetIndex[0]].statusData[3] > tatalHPRecoverOfRole) {
                	roles[roles[roleIndex].targetIndex[0]].statusData[3] -= tatalHPRecoverOfRole;
                	if (roles[roles[roleIndex].targetIndex[0]].statusData[3] < 0) {
                		roles[roles[roleIndex].targetIndex[0]].statusData[3] = 1;
                	}
                	// turnsOfAddDef_off is a percent of the target's defence and is added to
                	// defence in the enemy damage formulas below. turnsOfAddDef holds the
                	// duration, level / 3 + 2.
                	roles[roles[roleIndex].targetIndex[0]].turnsOfAddDef_off = (short)((Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                         [2] + Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                         [3] * roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level) * 
                         roles[roles[roleIndex].targetIndex[0]].getTotalDefence() / 100);
                	roles[roles[roleIndex].targetIndex[0]].turnsOfAddDef = (byte)(roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level / 3 + 2);
                }
            }
            else if (skillName.equals("独孤九剑")) {
                short totalMP = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getRoleTotalMpConsume(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                roles[roleIndex].statusData[5] -= totalMP;
                short tatalHPLossOfEnemy = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getTotalHPLossOfOneEnemy(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                 tatalHPLossOfEnemy = (short)(SmsPan.add_atk_def * tatalHPLossOfEnemy);
                 int reduceHP = 0;
                 reduceHP += (tatalHPLossOfEnemy);
                 reduceHP -= (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[5] +
                		 enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[17]);
                 if (reduceHP <= 0) {
                	 reduceHP = 1;
                 }
                 enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] 
                	            -= reduceHP;
                 if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] < 0) {
                	 enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[0] = 0;
                }
                 // The heal is a percent of the damage before the enemy's HP is clamped, so
                 // overkill still heals in full. Example: 30% of 200 gives 60, then it is capped
                 // at the caster's max HP.
                 int addhp = (Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                      [4] + Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                      [5] * roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level) * reduceHP / 100;
                 roles[roleIndex].statusData[3] += addhp;
                 
                 short HPMax = (short)roles[roleIndex].getTotalHPMax();
                 
                 if (roles[roleIndex].statusData[3] > HPMax) {
                 	roles[roleIndex].statusData[3] = HPMax;
                 }
            }
        }
		else if (battleState == 3) { // enemy skills
			// Every enemy skill first deducts Skill.skillMP[skillNum - 1][0] from enemyData[2],
			// before any check on the target, so it pays even against a role already at 0. Attack
			// is enemyData[4] + enemyData[11]. Defence is getTotalDefence() * add_atk_def +
			// turnsOfAddDef_off.
			if (skillName.equals("必杀")) {
				enemySprite[enemyIndex].enemyData[2] 
	               -= Skill.skillMP[skillNum - 1][0];
				if (roles[beatRoleIndex].statusData[3] > 0) {
                    int enemyTotalAtk = enemySprite[enemyIndex].enemyData[4] +
                            enemySprite[enemyIndex].enemyData[11];
                    // 150% of attack minus defence. Example: 200 * 150 / 100 = 300, minus 120
                    // gives 180.
                    int totalHp = (enemyTotalAtk * 150 / 100) - (roles[beatRoleIndex].getTotalDefence() * 
							SmsPan.add_atk_def + roles[beatRoleIndex].turnsOfAddDef_off);
					if (totalHp <= 0) {
						totalHp = 1;
					}
					// HP is clamped at 0 after the hit.
					roles[beatRoleIndex].statusData[3] -= totalHp;
					if (roles[beatRoleIndex].statusData[3] < 0) {
						roles[beatRoleIndex].statusData[3] = 0;
					}
				}
			}
			else if (skillName.equals("破防击")) {
				enemySprite[enemyIndex].enemyData[2] 
					   -= Skill.skillMP[skillNum - 1][0];
				if (roles[beatRoleIndex].statusData[3] > 0) {
                    int enemyTotalAtk = enemySprite[enemyIndex].enemyData[4] +
                            enemySprite[enemyIndex].enemyData[11];
                    // The division binds to the whole defence sum, so only half of defence counts.
                    // Example: 200 - 120 / 2 = 140.
                    int totalHp = enemyTotalAtk - (roles[beatRoleIndex].getTotalDefence() * 
							SmsPan.add_atk_def + roles[beatRoleIndex].turnsOfAddDef_off) / 2;
					if (totalHp <= 0) {
						totalHp = 1;
					}
					roles[beatRoleIndex].statusData[3] -= totalHp;
					if (roles[beatRoleIndex].statusData[3] < 0) {
						roles[beatRoleIndex].statusData[3] = 0;
					}
                }
			}
			else if (skillName.equals("鬼熠天幕")) {
				enemySprite[enemyIndex].enemyData[2] 
					   -= Skill.skillMP[skillNum - 1][0];
				if (roles[beatRoleIndex].statusData[3] > 0) {
                    // Base damage comes from the skill table, not from the attacker's attack.
                    int enemyTotalAtk = Skill.skillDamage[skillNum - 1][0];
                    int totalHp = enemyTotalAtk - (roles[beatRoleIndex].getTotalDefence() * SmsPan.add_atk_def + 
                            roles[beatRoleIndex].turnsOfAddDef_off);
					if (totalHp <= 0) {
						totalHp = 1;
					}
					roles[beatRoleIndex].statusData[3] -= totalHp;
					if (roles[beatRoleIndex].statusData[3] < 0) {
						roles[beatRoleIndex].statusData[3] = 0;
					}
                }
			}
			else if (skillName.equals("绝扇凶号")) {
				enemySprite[enemyIndex].enemyData[2] 
					   -= Skill.skillMP[skillNum - 1][0];
                int enemyTotalAtk = enemySprite[enemyIndex].enemyData[4] +
                        enemySprite[enemyIndex].enemyData[11];
				// Hits every role with HP above 0 at 150% of attack. Attack is read once before
				// the loop.
				for (int i = 0; roles != null && i < roles.length; i++) {
					if (roles[i].statusData[3] > 0) {
						int totalHp = (enemyTotalAtk * 150 / 100) - (roles[i].getTotalDefence() * 
								SmsPan.add_atk_def + roles[i].turnsOfAddDef_off);
						if (totalHp <= 0) {
							totalHp = 1;
						}
						roles[i].statusData[3] -= totalHp;
						if (roles[i].statusData[3] < 0) {
							roles[i].statusData[3] = 0;
						}
					}
				}
			}
			else if (skillName.equals("天霜雪舞")) {
				enemySprite[enemyIndex].enemyData[2] 
			           -= Skill.skillMP[skillNum - 1][0];
				if (roles[beatRoleIndex].statusData[3] > 0) {
					int enemyTotalAtk = enemySprite[enemyIndex].enemyData[4] +
							enemySprite[enemyIndex].enemyData[11];
					int totalHp = enemyTotalAtk - (roles[beatRoleIndex].getTotalDefence() * SmsPan.add_atk_def + 
									roles[beatRoleIndex].turnsOfAddDef_off);
					if (totalHp <= 0) {
						totalHp = 1;
					}
					roles[beatRoleIndex].statusData[3] -= totalHp;
					// The same amount is taken from HP and MP, and each is clamped at 0 on its
					// own.
					roles[beatRoleIndex].statusData[5] -= totalHp;
					if (roles[beatRoleIndex].statusData[3] < 0) {
						roles[beatRoleIndex].statusData[3] = 0;
					}
					if (roles[beatRoleIndex].statusData[5] < 0) {
						roles[beatRoleIndex].statusData[5] = 0;
					}
				}
			}
			else if (skillName.equals("禁血灼杀")) {
				enemySprite[enemyIndex].enemyData[2] 
			           -= Skill.skillMP[skillNum - 1][0];
				for (int i = 0; roles != null && i < roles.length; i++) {
					if (roles[i].statusData[3] > 0) {
						// Each living role loses 2/5 of its own max HP, with no defence applied.
						// Example: 500 gives 200. The floor of 1 matters only below max HP 3.
						int totalHp = roles[i].getTotalHPMax() * 2 / 5;
						if (totalHp <= 0) {
							totalHp = 1;
						}
						roles[i].statusData[3] -= totalHp;
						if (roles[i].statusData[3] < 0) {
							roles[i].statusData[3] = 0;
						}
					}
				}
			}
			else if (skillName.equals("千煌八破斩")) {
				enemySprite[enemyIndex].enemyData[2] 
			           -= Skill.skillMP[skillNum - 1][0];
                int enemyTotalAtk = enemySprite[enemyIndex].enemyData[4] +
			        enemySprite[enemyIndex].enemyData[11];
				for (int i = 0; roles != null && i < roles.length; i++) {
					if (roles[i].statusData[3] > 0) {
						// Full attack to each living role, with no defence subtracted.
						int totalHp = enemyTotalAtk;
						if (totalHp <= 0) {
							totalHp = 1;
						}
						roles[i].statusData[3] -= totalHp;
						if (roles[i].statusData[3] < 0) {
							roles[i].statusData[3] = 0;
						}
					}
				}
			}
			else if (skillName.equals("幽沌魔障")) {
				enemySprite[enemyIndex].enemyData[2] 
			           -= Skill.skillMP[skillNum - 1][0];
				if (roles[beatRoleIndex].statusData[3] > 0) {
					int enemyTotalAtk = enemySprite[enemyIndex].enemyData[4] +
							enemySprite[enemyIndex].enemyData[11];
					int totalHp = enemyTotalAtk - (roles[beatRoleIndex].getTotalDefence() * SmsPan.add_atk_def + 
									roles[beatRoleIndex].turnsOfAddDef_off);
					if (totalHp <= 0) {
						totalHp = 1;
					}
					roles[beatRoleIndex].statusData[3] -= totalHp;
					if (roles[beatRoleIndex].statusData[3] < 0) {
						roles[beatRoleIndex].statusData[3] = 0;
					}
					// After the normal hit, a roll of 30 or less on 1 to 100 sets the target's HP
					// to 0.
					byte rannum = (byte)Equip.getRandInt(1, 100);
					if (rannum <= 30) {
						roles[beatRoleIndex].statusData[3] = 0;
					}
				}
			}
			else if (skillName.equals("邪髌梦魇")) {
				enemySprite[enemyIndex].enemyData[2] 
			           -= Skill.skillMP[skillNum - 1][0];
				if (roles[beatRoleIndex].statusData[3] > 0) {
					int enemyTotalAtk = enemySprite[enemyIndex].enemyData[4] +
							enemySprite[enemyIndex].enemyData[11];
					int totalHp = enemyTotalAtk - (roles[beatRoleIndex].getTotalDefence() * SmsPan.add_atk_def + 
									roles[beatRoleIndex].turnsOfAddDef_off);
					if (totalHp <= 0) {
						totalHp = 1;
					}
					roles[beatRoleIndex].statusData[3] -= totalHp;
					if (roles[beatRoleIndex].statusData[3] < 0) {
						roles[beatRoleIndex].statusData[3] = 0;
					}
					// MP is emptied only when the target was alive before the hit.
					roles[beatRoleIndex].statusData[5] = 0;
				}
			}
			else if (skillName.equals("诸杀灭斥")) {
				enemySprite[enemyIndex].enemyData[2] 
			           -= Skill.skillMP[skillNum - 1][0];
				if (roles[beatRoleIndex].statusData[3] > 0) {
					int enemyTotalAtk = enemySprite[enemyIndex].enemyData[4] +
							enemySprite[enemyIndex].enemyData[11];
					byte rnd = (byte)Equip.getRandInt(1, 100);
					// Tripling happens before defence is subtracted. Example: 100 becomes 300, and
					// 300 - 120 = 180 instead of the floor of 1.
					if (rnd <= 30) {
						enemyTotalAtk *= 3;
					}
					int totalHp = enemyTotalAtk - (roles[beatRoleIndex].getTotalDefence() * SmsPan.add_atk_def + 
									roles[beatRoleIndex].turnsOfAddDef_off);
					if (totalHp <= 0) {
						totalHp = 1;
					}
					roles[beatRoleIndex].statusData[3] -= totalHp;
					if (roles[beatRoleIndex].statusData[3] < 0) {
						roles[beatRoleIndex].statusData[3] = 0;
					}
				}
			}
			else if (skillName.equals("千黯之渊")) {
				enemySprite[enemyIndex].enemyData[2] 
					-= Skill.skillMP[skillNum - 1][0];
                int enemyTotalAtk = enemySprite[enemyIndex].enemyData[4] +
                		enemySprite[enemyIndex].enemyData[11];
				for (int i = 0; roles != null && i < roles.length; i++) {
					if (roles[i].statusData[3] > 0) {
						// Twice the attack minus the defence term, applied to every living role.
						int totalHp = enemyTotalAtk * 2 - (roles[beatRoleIndex].getTotalDefence() * 
								SmsPan.add_atk_def + roles[beatRoleIndex].turnsOfAddDef_off);
						if (totalHp <= 0) {
							totalHp = 1;
						}
						roles[i].statusData[3] -= totalHp;
						// MP loss is 60% of the role's max HP. Example: 500 gives 300, clamped at
						// 0.
						roles[i].statusData[5] -= roles[i].getTotalHPMax() * 60 / 100;
						if (roles[i].statusData[3] < 0) {
							roles[i].statusData[3] = 0;
						}
						if (roles[i].statusData[5] < 0) {
							roles[i].statusData[5] = 0;
						}
					}
				}
			}
		}
    }
}
