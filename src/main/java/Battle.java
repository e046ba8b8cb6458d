import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Battle {
	/**
	 * Menu slot indices held in menuIndex; drawMenu maps each to a cell of the cross-shaped image
	 * menu and to a frame of command_words, and on models without that image the five menuStr
	 * entries follow the same order.
	 */
	public static final byte GONGJI = 0, JINENG = 1, WUPIN = 2, ZIDONG = 3,
			TAOPAO = 4;
	/**
	 * Values of whoTurn; turnTimer lets pauseStep freeze the step counter only when whoTurn is
	 * PLAYERTURN.
	 */
	private static byte PLAYERTURN = 1, ENEMYTURN = 2;
	
	/**
	 * Enemy IDs for this fight; when still null at init they are rolled from the scene's enemy
	 * list, and checkAllowBattle accepts either source as enough to start a battle.
	 */
	byte[] enemyIds ;
    //========================
	short[] enemyX = null, enemyY = null;
	byte enemyCount = 0 ;
	
	/**
	 * Message box for in-battle prompts; showMes creates it on first use and closeShowInfo drops
	 * it.
	 */
	Message meg ;
	/**
	 * Timer that runs ClearEnemyTask fades; it is created on the first kill and cancelled in
	 * close.
	 */
	Timer timer;
	
	/**
	 * True when enemy IDs were supplied directly or the current scene has an enemy list that init
	 * can roll from.
	 */
	public boolean checkAllowBattle() 
	{
		return (enemyIds != null || SceneCanvas.self.game.sceneEnemys != null);
	}
	
	/**
	 * The Loading constructor starts the thread that runs init, so paint shows the progress screen
	 * until that thread moves state to ST_GAMEING.
	 */
	public void start() 
	{
		loading = new Loading();
	}
	
	Loading loading;
	/**
	 * True while turnTimer is counting attackStep for the current actor; startPlayerAct and
	 * startEnemyAct set it and turnTimer clears it when the action's count is complete.
	 */
	private boolean turnTimerOn;
	private byte whoTurn;
	/**
	 * Values of battleState; paint switches on them to pick the overlay, and drawInfo shows
	 * battleOverInfo lines only in the win and lose states.
	 */
	static final byte STATE_COMMAND = 1;
	static final byte STATE_PLAYERACT = 2;
	static final byte STATE_ENEMYACT = 3;
	static final byte STATE_WIN = 4;
	static final byte STATE_LOSE = 5;

	/**
	 * Either ST_LOADING or ST_GAMEING; only the Loading thread moves it to ST_GAMEING, after init
	 * returns.
	 */
	byte state;
	//战斗状态
	byte battleState;
		
	/**
	 * When set, enemies flagged for enhancement keep their base stats and the elite badge sheet is
	 * never loaded.
	 */
	boolean bossBattle;
	// 主控角色的索引
	// 被打的人物
	byte enemyIndex,menuIndex,roleIndex,beatRoleIndex;
	/**
	 * Colour of the top message line; drawInfo reassigns it every frame from the state, the
	 * target's elite tier and rank tags found in the text.
	 */
	int fontCor = 0xff0000 , fontOverCor = 0xffFFFF ;
	
	/**
	 * Position in queue of the actor whose turn is running; startBattle moves it past dead,
	 * stunned or defending actors, turnTimer after each finished action, and newTurn resets it to
	 * 0.
	 */
	byte battleIndex;

	/**
	 * Vertical bob of the finger cursor, flipped between 0 and 3 by fingerShock every second tick
	 * and subtracted from the cursor's y.
	 */
	byte shock;

	// 阴影
	Image yinYing, qiImg;
	
	/**
	 * One sprite per enemy slot; enemyData holds stats indexed by the MySprite.ENEMY_* constants,
	 * and roleImg is nulled once an enemy is dead, which hides its badge and HP bar.
	 */
	MySprite [] enemySprite;
	//参戦人员
	MySprite[] roles;
	// 普通攻击效果
	Animate battleEffectAni ;

	// 菜单相关
	String[] menuStr;

	//参戦人员位置
	short[] roleY, roleX ;

	/**
	 * menuPan is the text menu used when the image menu is absent; itemPans and skillPans are
	 * rebuilt by initItemPan and initSkillPan and laid out again every frame in drawInfo.
	 */
	ScrollPan menuPan, itemPans, skillPans;

	/**
	 * Result lines shown one at a time in the win and lose states, the current one chosen by
	 * index.
	 */
	String battleOverInfo[];
	/**
	 * Cached enemy attack script; init fills it from the enemy file once, so loadEnemyResource can
	 * reuse it for every normal attack without rereading the file.
	 */
	String enemyAttackScript;

	/**
	 * Skill ID picked by the acting enemy in startBattle, 1-based into the Skill tables.
	 */
	byte enemyChoosedSkillNum;
	/**
	 * Set when the enemy still had enough MP at step 2 of its skill action; drawEnemyAttack draws
	 * the skill effect only after that.
	 */
	boolean enemyCanUseSkill = false;
	/**
	 * Result of the dodge roll in drawEnemyAttack; while set, drawHeadNum shows miss over
	 * beatRoleIndex instead of the role HP and MP changes.
	 */
	boolean dodgeSuccess = false;

	//用于对战斗人物进行顺序操作([0]步骤，[1]行为，[2]行为的第几帧，[3]X轴移动百分比，[4]X轴偏移，[5]Y轴移动百分比，[6]Y轴偏移)
	byte[][] actStep;
	// 播放顺序
	byte[][] effectStep;
	/**
	 * Step counter of the current action, counted up to 25 by turnTimer; every step table compares
	 * its first column with it.
	 */
	int attackStep;
	/**
	 * Guard so an action's damage or skill is applied only once, on the first frame whose step
	 * matches; startBattle clears it for every actor.
	 */
	boolean haveDoAct;
	/**
	 * While true, turnTimer stops advancing a player action; each ClearEnemyTask sets it false
	 * when its fade ends.
	 */
	public boolean pauseStep;

	// 目标闪烁顺序时间
	byte[] damageFlash;
	// [步骤, 纵向偏移]
	byte[][] headNum;
	// 可使用的物品
	//[0]id
	// id,number 当前可以使用的道具
	short[][] canUsedItems;

	/**
	 * loadingPercent is raised by init at fixed points; showLoadingPercent is what paint actually
	 * draws, and it chases the real value.
	 */
	byte loadingPercent, showLoadingPercent;

	/**
	 * Values of playerNextAct and enemyNextAct; ACT_DEFENCE makes startBattle pass over the role
	 * without an action.
	 */
	static final byte ACT_ATTACK = 0, ACT_USESKILL = 1 , ACT_USEITEM = 2, ACT_DEFENCE = 3;
	/**
	 * Values of commandState during command input; drawInfo picks the touch commands, the prompt
	 * text and the cursor from them.
	 */
	static final byte
	CMD_MENU_CHOOSING = 0,
	CMD_ATK_CHOOSING = 1,
	CMD_SKILL_CHOOSESKILL = 2,
	CMD_SKILL_CHOOSESKILL_CHOOSETARGET = 3,
	CMD_ITEM_CHOOSEITEM = 4,
	CMD_ITEM_CHOOSEITEM_CHOOSETARGET = 5
	;
	
	//我方人员绘制先后
	// 角色的绘制顺序（roles 的索引）
	// 主动战斗中角色的绘制顺序
	byte [] drawRoleOrder;

	/**
	 * Guard so dead enemies get their fade task once per action; startBattle clears it for every
	 * actor.
	 */
	boolean haveDoHide ;

	/**
	 * Index into battleOverInfo of the result line currently shown.
	 */
	short index ;

	/**
	 * Values of state: loading screen versus battle screen.
	 */
	static final byte  ST_LOADING = 0, ST_GAMEING = 1 ;

	/**
	 * autoBattle is the player's choice; newTurn copies it into inAutoBattle, which makes
	 * startBattle force every living role to attack enemy slot 0.
	 */
	boolean autoBattle;

	/**
	 * showInfo makes paintMeg draw meg and clear touch commands until closeShowInfo resets it.
	 */
	boolean showInfo, inAutoBattle ;

	/**
	 * paint draws nothing after loading until the Loading thread sets this; close clears it again.
	 */
	boolean visible = false;

	/**
	 * menuBackWH is a third of the menu background width, the distance between menu cells;
	 * menuWordW and menuWordH size one of the five frames in command_words.
	 */
	short menuBackWH;
	short menuWordH, menuWordW;

	/**
	 * Glyph width and height of the number images passed to the HP and MP bar drawing.
	 */
	int numberW = 6, numberH = 7;

	/**
	 * enemyFlash holds red-palette copies of enemy images drawn on damage steps, changefaceImg
	 * brightened portraits drawn for roles other than the active one; both arrays exist only with
	 * Config.useEnemyFlash.
	 */
	Image [] enemyFlash,
	 changefaceImg , battlefaceImg;
	Image whiteNumber, redNumber;
    //战斗背景相关参数=====
	Animate [] backAni ;
    //下箭头===============
	Image finger,
	backImg, 
	 menuBack,
	 bBack, command_words,
	 sword, swordred;

	/**
	 * Scroll offset of the tiled bBack layer, decremented every second tick; paint wraps it with a
	 * modulo of twice the image width.
	 */
	int bg2X;
	/**
	 * barLength is the width of role HP and MP bars; stateBgHeight is recomputed by drawInfo each
	 * frame and also read by updateMenuPan.
	 */
	short barLength = 48 , stateBgHeight;

	/**
	 * ACT_ATTACK or ACT_USESKILL for the acting enemy, chosen in startBattle.
	 */
	byte enemyNextAct;

	//当前执行人员的索引(in cmdRoleQueue[]);
	byte cmdRoleIndex ;
	//执行的人员队列,ID:0~n-1
	byte [] cmdRoleQueue;

	/**
	 * One of the CMD_* values; newTurn and startBattle reset it to CMD_MENU_CHOOSING.
	 */
	byte  commandState ;

	/**
	 * Selected row in canUsedItems; updateCanUsedItems resets it to 0.
	 */
	short itemIndex ;

	/**
	 * Selected entry of the active role's battleRealSkill in the skill pan, read by drawInfo for
	 * the skill note and MP cost.
	 */
	byte skillIndex ;

	/**
	 * Action order for one round: column 0 is a role index or 10 plus an enemy slot, column 1 the
	 * speed it was sorted by, fastest first.
	 */
	short[][] queue;

    /**
     * Builds the battle on the loading thread: frees scene resources, loads background layers,
     * positions, enemy sprites with their elite rolls, role portraits, animations and battle
     * skills, then the speed queue and usable items. Returns false if an enemy ID has no block in
     * the enemy file or if any exception is thrown; each stage raises loadingPercent for the
     * progress bar.
     */
    public boolean init(){
    	try {
	        // Every model except N7610 calls Pool.clear(1) before loading; on N7610 nothing is
	        // released and a fixed background file is used instead of the scene's.
	        if(!(Config.model.equals("N7610"))){
	    		Pool.clear(1);
	    	}
	        
	        // On models flagged moreSleep the collector runs and the thread waits 200 ms before
	        // the large loads start.
	        if(Config.moreSleep){
	    		try {
					System.gc();
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	    	}

	        //加载资源
	        loadCommandResource();
	        loadingPercent=20;
	        
	        if(!(Config.model.equals("N7610"))){
	            if ( SceneCanvas.self.game.bBgMap != null ) {
                    // bBgMap[0] names either an image file (.png or .gf) taken from the pool or a
                    // map file turned into an image by Tools.getImageByMap; bBgMap[1] and
                    // bBgMap[2] are the draw offsets read later by drawBack.
                    if(SceneCanvas.self.game.bBgMap[0].toLowerCase().endsWith(".png") || SceneCanvas.self.game.bBgMap[0].toLowerCase().endsWith(".gf")){
                        backImg = Pool.getImageFromPool(SceneCanvas.self.game.bBgMap[0],1);
                    } else {
                    	backImg = Tools.getImageByMap(SceneCanvas.self.game.bBgMap[0]);
                    }
                }
	        } else {
	        	backImg=Pool.getImageFromPool("/bmap/bg.gf",1);
	        }
	        
	        //战斗背景Animate
	        if (SceneCanvas.self.game.bBgAv != null) {
	            // Each bBgAv entry is [file, x, y]; a null entry leaves a null slot that drawBack
	            // skips.
	            backAni = new Animate[SceneCanvas.self.game.bBgAv.length];
                for (int i = 0; i < SceneCanvas.self.game.bBgAv.length; i++) {
                    if(SceneCanvas.self.game.bBgAv[i] != null){
                        backAni[i] = new Animate();
                        backAni[i].readFile(SceneCanvas.self.game.bBgAv[i][0],1);
                        backAni[i].setPosition (Integer.parseInt(SceneCanvas.self.game.bBgAv[i][1]), Integer.parseInt(SceneCanvas.self.game.bBgAv[i][2]));
                        backAni[i].visible = true;
                    }
                }
            }
	        // bBack is the optional scrolling layer that paint tiles across the screen before
	        // drawBack; an empty name leaves it unset.
	        if ( SceneCanvas.self.game.bBg != null && !SceneCanvas.self.game.bBg.equals("")) {
	        	bBack = Pool.getImageFromPool(SceneCanvas.self.game.bBg,1);
	        }

	        loadingPercent=30;
	        //方向箭头
	        finger = Pool.getImageFromPool(Resource.BATTLE_FINGER,1);
	
	        //位置文件处理
	        String battlePosFile = Tools.readUTFFile(Resource.FILE_BATTLEPOS);
	        String teamPos = Tools.getSubString(battlePosFile, "team:", "teamEnd");
	        String enemyPos = Tools.getSubString(battlePosFile, "enemy:", "enemyEnd");
	
	            //人员
	            roleX = new short[roles.length];
	            roleY = new short[roles.length];
	            drawRoleOrder = null;
	            // Only party sizes 1 to 3 have layouts; with one role the order array is a single
	            // 0, so paint draws role 0.
	            if(roles.length == 1){
	                String pos = Tools.getSubString(teamPos,"amount1:","amount1End");
	                roleX[0] = Tools.getShortProperty(pos, "x");
	                roleY[0] = Tools.getShortProperty(pos, "y");
	                drawRoleOrder = new byte[1];
	            } else if (roles.length == 2) {
	                String pos = Tools.getSubString(teamPos,"amount2:","amount2End");
	                roleX = Tools.getShortArrProperty(pos, "x");
	                roleY = Tools.getShortArrProperty(pos, "y");
	                drawRoleOrder = Tools.getByteArrProperty(pos, "drawOrder");
	            } else if (roles.length == 3) {
	                String pos = Tools.getSubString(teamPos,"amount3:","amount3End");
	                roleX = Tools.getShortArrProperty(pos, "x");
	                roleY = Tools.getShortArrProperty(pos, "y");
	                drawRoleOrder = Tools.getByteArrProperty(pos, "drawOrder");
	            }//TODO 四个人物的位置????
	            
	            // Without preset enemies the count is rolled: rnd is 0 to 100, so above 90 uses
	            // sceneEnemyCount, 71 to 90 one fewer, 41 to 70 two fewer, and 0 to 40 a single
	            // enemy; the reduced cases keep the full count when it is too small. For
	            // sceneEnemyCount 3 and rnd 55 the fight has 3 - 2 = 1 enemy.
	            if(enemyIds == null){
	                final int scale = Integer.MAX_VALUE/100;
	                int rnd = Math.abs(SceneCanvas.ran.nextInt()) / scale;
	                if (rnd > 90) {
	                    enemyCount = SceneCanvas.self.game.sceneEnemyCount;
	                } else if (rnd > 70) {
	                    if (SceneCanvas.self.game.sceneEnemyCount > 1) {
	                        enemyCount = (byte)(SceneCanvas.self.game.sceneEnemyCount - 1);
	                    } else{
	                        enemyCount = SceneCanvas.self.game.sceneEnemyCount;
	                    }
	                } else if (rnd > 40) {
	                    if (SceneCanvas.self.game.sceneEnemyCount > 2) {
	                        enemyCount = (byte)(SceneCanvas.self.game.sceneEnemyCount - 2);
	                    } else {
	                        enemyCount = SceneCanvas.self.game.sceneEnemyCount;
	                    }
	                } else {
	                    enemyCount = 1;
	                }
	                
	                enemyIds = new byte[enemyCount];
	                byte[] enemy = null;
	                // The flying enemy list replaces the ground list only when the lead role is in
	                // the sky with isChangeBody set and the scene defines such a list.
	                if(GameData.teamRoles[GameData.firstRoleIndex].inSky && GameData.isChangeBody){
	            		enemy = SceneCanvas.self.game.sceneFlyEnemys;
	            	}
	            	if(enemy == null){
	            		enemy = SceneCanvas.self.game.sceneEnemys;
	            	}
	                // Each slot draws an ID independently by scaling a random int to the list
	                // length, so the same enemy type can fill several slots.
	                for (int i=0;i<enemyCount;i++) {
	                    int escale = Integer.MAX_VALUE/enemy.length;
	                    int ernd = Math.abs(SceneCanvas.ran.nextInt()) / escale;
	                    byte enemyNum = enemy[ernd];
	                    enemyIds[i] = enemyNum;
	                }
	            }else{
	                // Preset IDs fix the count; only counts 1 to 3 have position blocks below.
	                enemyCount = (byte) enemyIds.length;
	            }
	
	            // Enemy layouts come from the matching amount block, in the same way as the team.
	            if(enemyCount == 1){
	                String pos = Tools.getSubString(enemyPos, "amount1:", "amount1End");
	                enemyX = Tools.getShortArrProperty(pos, "x");
	                enemyY = Tools.getShortArrProperty(pos, "y");
	            } else if(enemyCount == 2){
	                String pos = Tools.getSubString(enemyPos, "amount2:", "amount2End");
	                enemyX = Tools.getShortArrProperty(pos, "x");
	                enemyY = Tools.getShortArrProperty(pos, "y");
	            } else if(enemyCount == 3){
	                String pos = Tools.getSubString(enemyPos, "amount3:", "amount3End");
	                enemyX = Tools.getShortArrProperty(pos, "x");
	                enemyY = Tools.getShortArrProperty(pos, "y");
	            } //TODO　四个敌人的位置???

  
	        	loadingPercent=40;
	
	        //敌手
	        String enemyFile = Tools.readUTFFile(Resource.FILE_ENEMY);
	        // The attack script is kept once read, and loadEnemyResource reuses it for every
	        // normal enemy attack.
	        if (enemyAttackScript == null) {
	            enemyAttackScript = Tools.getSubString(enemyFile, "attack:","attackEnd");
	        }
	        // Enemy names are listed in ID order, so enemy ID n takes entry n-1.
	        String[] enemyLibNames = Tools.getStrLineArrEx(enemyFile, "enemyName:", "end", "=");
	        enemySprite = new MySprite[enemyCount];
            if(Config.useEnemyFlash){
            	enemyFlash = new Image[enemyCount];
            }
	        	loadingPercent=50;
	        // Per enemy slot: read its block, image and stats, build the flash image, drop tables
	        // and skills, apply the enhancement roll, then place it.
	        for (int i = 0; i < enemyIds.length; i++) {
	            enemySprite[i] = null;
                String rndEnemyStr = Tools.getSubString(enemyFile, ("enemy" + enemyIds[i] + ":"), ("enemy" + enemyIds[i] + "End"));
	            // An enemy ID without a block in the enemy file ends loading with false.
	            if(rndEnemyStr == null){
	                return false;
	            } 
                // The data line holds the stat values in MySprite.ENEMY_* order; they are copied
                // into an array of enemyDataLen so every stat index exists even when the block is
                // shorter.
                int[] tmp = Tools.getIntLineArrEx(rndEnemyStr, "data:", "dataEnd", "=");
                String enImgPath = Tools.getStrProperty(rndEnemyStr, "img");
                enemySprite[i] = new MySprite(Pool.getImageFromPool(enImgPath,1));
                enemySprite[i].enemyImgPath = enImgPath;
                // Slots sharing an image path reuse the earlier slot's flash image; otherwise the
                // image bytes are recoloured through ColorTools.changePalette and decoded, and a
                // null result leaves that slot without a flash.
                if(Config.useEnemyFlash){
                	// 同图片的敌人共用闪烁图
                	for(int j=0;j<i;j++){
                		if(enemySprite[i].enemyImgPath.equals(enemySprite[j].enemyImgPath)){
                			enemyFlash[i]=enemyFlash[j];
                		}
                	}
                	if(enemyFlash[i]==null){
                		byte[] flash = Pool.getFileBytesFromPool(enemySprite[i].enemyImgPath,1);
                		byte[] flash2 = ColorTools.changePalette(flash, null, 0xff0000);
                		if(flash2!=null){
                			enemyFlash[i] = Image.createImage(flash2,0,flash2.length);
                		}
                	}
                }
                enemySprite[i].enemyData = new int[MySprite.enemyDataLen];
                System.arraycopy(tmp, 0, enemySprite[i].enemyData, 0, tmp.length);
                // hpLast and mpLast start at the loaded values so the first number pass shows no
                // change.
                enemySprite[i].hpLast = enemySprite[i].enemyData[MySprite.ENEMY_HP];
                enemySprite[i].mpLast = enemySprite[i].enemyData[MySprite.ENEMY_MP];
                tmp = null;
    
                
                //item
                enemySprite[i].enemyItem = Tools.getShortArrProperty(rndEnemyStr, "item");
                // Drop tables are parallel arrays read by win at the same index: an ID, a chance
                // compared with a 0 to 1000 roll, and a minimum elite tier.
                enemySprite[i].enemyItemRnd = Tools.getShortArrProperty(rndEnemyStr, "itemrnd"); 
                
                enemySprite[i].enemyItemRnd = Tools.getShortArrProperty(rndEnemyStr, "itemrnd");
                
                enemySprite[i].enemyItemType = Tools.getByteArrProperty(rndEnemyStr,"itemtype");
    
                //stuff
                enemySprite[i].enemyStuff = Tools.getShortArrProperty(rndEnemyStr, "stuff");
                enemySprite[i].enemyStuffRnd =  Tools.getShortArrProperty(rndEnemyStr, "stuffrnd");
                
               //equip
                enemySprite[i].enemyEquip = Tools.getShortArrProperty(rndEnemyStr,"equip");
                
                enemySprite[i].enemyEquipRnd = Tools.getShortArrProperty(rndEnemyStr,"equiprnd");
                enemySprite[i].enemyEquipType = Tools.getByteArrProperty(rndEnemyStr,"equiptype");
                
                enemySprite[i].enemyEquipRankRnd = Tools.getShortArrProperty(rndEnemyStr,"rankrnd");
    
                // Each skill row is [skill ID, weight]; startBattle rolls against the weights in
                // row order.
                enemySprite[i].enemySkills = Tools.getByteLineArrEx2(rndEnemyStr, "skill:", "end", null);
                
                enemySprite[i].name = enemyLibNames[enemyIds[i]-1];

                //增强敌人
                if(Tools.intArrContain(GameData.enemyUpId, enemyIds[i])){
                    enemySprite[i].enemyData[MySprite.ENEMY_UP] = 1;
                }
                
                // Enhancement roll, skipped in boss battles: whoEliteEnemy is 0 to 999; 800-834
                // attack, 835-869 defence and 905-939 HP variants are tier 1, 940-947, 956-963 and
                // 972-979 are tier-2 pairs, and 988-999 is the tier-3 leader; any other value
                // keeps the base enemy.
                if(enemySprite[i].enemyData[MySprite.ENEMY_UP] == 1 && !bossBattle){
                    // The badge sheet is loaded once per battle and not on the listed models;
                    // paint draws badges only when it exists.
                    if(yinYing==null){
                        if(!Config.model.equals("S700")&&!Config.model.equals("D608")
                                &&!Config.model.equals("E398")&&!Config.model.equals("L6")&&!Config.model.equals("L7")
                                &&!Config.model.equals("K1")&&!Config.model.equals("N6230i")&&!Config.model.equals("N5500")){
                            yinYing = Pool.getImageFromPool("/gf/jy.gf",1);
                        }
                    }
                    // enhance[0] is the stat bonus in percent; enhance[1], enhance[2] and
                    // enhance[3] are the reward percentages for tiers 1, 2 and 3.
                    short[] enhance = Tools.getShortArrProperty(rndEnemyStr, "enhance");
                    short whoEliteEnemy = (short) Math.abs(SceneCanvas.ran.nextInt() % 1000);
                    // Attack variant: five more levels, double HP, attack raised by enhance[0]
                    // percent, so ATK 40 with enhance[0] 20 becomes 40*120/100 = 48; experience,
                    // money and item and equipment chances scale by enhance[1] percent.
                    if(whoEliteEnemy >= 800 && whoEliteEnemy < 835){       //攻强
                        enemySprite[i].enemyData[MySprite.ENEMY_LEVEL] += 5;
                        enemySprite[i].enemyData[MySprite.ENEMY_HP] = enemySprite[i].enemyData[MySprite.ENEMY_HP] * 2;
                        enemySprite[i].enemyData[MySprite.ENEMY_HPMAX] = enemySprite[i].enemyData[MySprite.ENEMY_HP];
                        enemySprite[i].enemyData[MySprite.ENEMY_ATK] = enemySprite[i].enemyData[MySprite.ENEMY_ATK] * (enhance[0] + 100) / 100;
                        enemySprite[i].enemyData[MySprite.ENEMY_EXP] = enemySprite[i].enemyData[MySprite.ENEMY_EXP] * enhance[1] / 100;
                        enemySprite[i].enemyData[MySprite.ENEMY_MONEY] = enemySprite[i].enemyData[MySprite.ENEMY_MONEY] * enhance[1] / 100;
                        for(short k = 0; enemySprite[i].enemyItemRnd != null && k < enemySprite[i].enemyItemRnd.length; k++) {
                            enemySprite[i].enemyItemRnd[k] = (short) (enemySprite[i].enemyItemRnd[k] * enhance[1] / 100);
                        }
                        for(short k = 0; enemySprite[i].enemyEquipRnd != null && k < enemySprite[i].enemyEquipRnd.length; k++) {
                            enemySprite[i].enemyEquipRnd[k] = (short) (enemySprite[i].enemyEquipRnd[k] * enhance[1] / 100);
                        }
                        enemySprite[i].name = "(攻击强化)" + enemySprite[i].name;
                        enemySprite[i].eliteEnemy = 1;
                    } else if(whoEliteEnemy >= 835 && whoEliteEnemy < 870){    //防强
                        enemySprite[i].enemyData[MySprite.ENEMY_LEVEL] += 5;
                        enemySprite[i].enemyData[MySprite.ENEMY_HP] = enemySprite[i].enemyData[MySprite.ENEMY_HP] * 2;
                        enemySprite[i].enemyData[MySprite.ENEMY_HPMAX] = enemySprite[i].enemyData[MySprite.ENEMY_HP];
                        enemySprite[i].enemyData[MySprite.ENEMY_DEF] = enemySprite[i].enemyData[MySprite.ENEMY_DEF] * (enhance[0] + 100) / 100;
                        enemySprite[i].enemyData[MySprite.ENEMY_EXP] = enemySprite[i].enemyData[MySprite.ENEMY_EXP] * enhance[1] / 100;
                        enemySprite[i].enemyData[MySprite.ENEMY_MONEY] = enemySprite[i].enemyData[MySprite.ENEMY_MONEY] * enhance[1] / 100;
                        for(short k = 0; enemySprite[i].enemyItemRnd != null && k < enemySprite[i].enemyItemRnd.length; k++) {
                            enemySprite[i].enemyItemRnd[k] = (short) (enemySprite[i].enemyItemRnd[k] * enhance[1] / 100);
                        }
                        for(short k = 0; enemySprite[i].enemyEquipRnd != null && k < enemySprite[i].enemyEquipRnd.length; k++) {
                            enemySprite[i].enemyEquipRnd[k] = (short) (enemySprite[i].enemyEquipRnd[k] * enhance[1] / 100);
                        }
                        enemySprite[i].name = "(防御强化)" + enemySprite[i].name;
                        enemySprite[i].eliteEnemy = 1;
                    } else if(whoEliteEnemy >= 905 && whoEliteEnemy < 940){    //生命强
                        enemySprite[i].enemyData[MySprite.ENEMY_LEVEL] += 5;
                        enemySprite[i].enemyData[MySprite.ENEMY_HP] = enemySprite[i].enemyData[MySprite.ENEMY_HP] * 2;
                        enemySprite[i].enemyData[MySprite.ENEMY_HPMAX] = enemySprite[i].enemyData[MySprite.ENEMY_HP];
                        enemySprite[i].enemyData[MySprite.ENEMY_HP] = enemySprite[i].enemyData[MySprite.ENEMY_HP] * (enhance[0] + 100) / 100;
                        enemySprite[i].enemyData[MySprite.ENEMY_HPMAX] = enemySprite[i].enemyData[MySprite.ENEMY_HP];
                        enemySprite[i].enemyData[MySprite.ENEMY_EXP] = enemySprite[i].enemyData[MySprite.ENEMY_EXP] * enhance[1] / 100;
                        enemySprite[i].enemyData[MySprite.ENEMY_MONEY] = enemySprite[i].enemyData[MySprite.ENEMY_MONEY] * enhance[1] / 100;
                        for(short k = 0; enemySprite[i].enemyItemRnd != null && k < enemySprite[i].enemyItemRnd.length; k++) {
                            enemySprite[i].enemyItemRnd[k] = (short) (enemySprite[i].enemyItemRnd[k] * enhance[1] / 100);
                        }
                        for(short k = 0; enemySprite[i].enemyEquipRnd != null && k < enemySprite[i].enemyEquipRnd.length; k++) {
                            enemySprite[i].enemyEquipRnd[k] = (short) (enemySprite[i].enemyEquipRnd[k] * enhance[1] / 100);
                        }
                        enemySprite[i].name = "(生命强化)" + enemySprite[i].name;
                        enemySprite[i].eliteEnemy = 1;
                    } else if(whoEliteEnemy >= 940 && whoEliteEnemy < 948){    //精英攻防
                        enemySprite[i].enemyData[MySprite.ENEMY_LEVEL] += 10;
                        enemySprite[i].enemyData[MySprite.ENEMY_HP] = enemySprite[i].enemyData[MySprite.ENEMY_HP] * 3;
                        enemySprite[i].enemyData[MySprite.ENEMY_HPMAX] = enemySprite[i].enemyData[MySprite.ENEMY_HP];
                        enemySprite[i].enemyData[MySprite.ENEMY_ATK] = enemySprite[i].enemyData[MySprite.ENEMY_ATK] * (enhance[0] * 2 + 100) / 100;
                        enemySprite[i].enemyData[MySprite.ENEMY_DEF] = enemySprite[i].enemyData[MySprite.ENEMY_DEF] * (enhance[0] * 2 + 100) / 100;
                        enemySprite[i].enemyData[MySprite.ENEMY_EXP] = enemySprite[i].enemyData[MySprite.ENEMY_EXP] * enhance[2] / 100;
                        enemySprite[i].enemyData[MySprite.ENEMY_MONEY] = enemySprite[i].enemyData[MySprite.ENEMY_MONEY] * enhance[2] / 100;
                        for(short k = 0; enemySprite[i].enemyItemRnd != null && k < enemySprite[i].enemyItemRnd.length; k++) {
                            enemySprite[i].enemyItemRnd[k] = (short) (enemySprite[i].enemyItemRnd[k] * enhance[2] / 100);
                        }
                        for(short k = 0; enemySprite[i].enemyEquipRnd != null && k < enemySprite[i].enemyEquipRnd.length; k++) {
                            enemySprite[i].enemyEquipRnd[k] = (short) (enemySprite[i].enemyEquipRnd[k] * enhance[2] / 100);
                        }
                        enemySprite[i].name = "(精英)" + enemySprite[i].name;
                        enemySprite[i].eliteEnemy = 2;
                    } else if(whoEliteEnemy >= 956 && whoEliteEnemy < 964){    //精英攻,生命
                        enemySprite[i].enemyData[MySprite.ENEMY_LEVEL] += 10;
                        enemySprite[i].enemyData[MySprite.ENEMY_HP] = enemySprite[i].enemyData[MySprite.ENEMY_HP] * 3;
                        enemySprite[i].enemyData[MySprite.ENEMY_HPMAX] = enemySprite[i].enemyData[MySprite.ENEMY_HP];
                        enemySprite[i].enemyData[MySprite.ENEMY_ATK] = enemySprite[i].enemyData[MySprite.ENEMY_ATK] * (enhance[0] * 2 + 100) / 100;
                        enemySprite[i].enemyData[MySprite.ENEMY_HP] = enemySprite[i].enemyData[MySprite.ENEMY_HP] * (enhance[0] * 2 + 100) / 100;
                        enemySprite[i].enemyData[MySprite.ENEMY_HPMAX] = enemySprite[i].enemyData[MySprite.ENEMY_HP];
                        enemySprite[i].enemyData[MySprite.ENEMY_EXP] = enemySprite[i].enemyData[MySprite.ENEMY_EXP] * enhance[2] / 100;
                        enemySprite[i].enemyData[MySprite.ENEMY_MONEY] = enemySprite[i].enemyData[MySprite.ENEMY_MONEY] * enhance[2] / 100;
                        for(short k = 0; enemySprite[i].enemyItemRnd != null && k < enemySprite[i].enemyItemRnd.length; k++) {
                            enemySprite[i].enemyItemRnd[k] = (short) (enemySprite[i].enemyItemRnd[k] * enhance[2] / 100);
                        }
                        for(short k = 0; enemySprite[i].enemyEquipRnd != null && k < enemySprite[i].enemyEquipRnd.length; k++) {
                            enemySprite[i].enemyEquipRnd[k] = (short) (enemySprite[i].enemyEquipRnd[k] * enhance[2] / 100);
                        }
                        enemySprite[i].name = "(精英)" + enemySprite[i].name;
                        enemySprite[i].eliteEnemy = 2;
                    } else if(whoEliteEnemy >= 972 && whoEliteEnemy < 980){    //精英防,生命
                        enemySprite[i].enemyData[MySprite.ENEMY_LEVEL] += 10;
                        enemySprite[i].enemyData[MySprite.ENEMY_HP] = enemySprite[i].enemyData[MySprite.ENEMY_HP] * 3;
                        enemySprite[i].enemyData[MySprite.ENEMY_HPMAX] = enemySprite[i].enemyData[MySprite.ENEMY_HP];
                        enemySprite[i].enemyData[MySprite.ENEMY_DEF] = enemySprite[i].enemyData[MySprite.ENEMY_DEF] * (enhance[0] * 2 + 100) / 100;
                        enemySprite[i].enemyData[MySprite.ENEMY_HP] = enemySprite[i].enemyData[MySprite.ENEMY_HP] * (enhance[0] * 2 + 100) / 100;
                        enemySprite[i].enemyData[MySprite.ENEMY_HPMAX] = enemySprite[i].enemyData[MySprite.ENEMY_HP];
                        enemySprite[i].enemyData[MySprite.ENEMY_EXP] = enemySprite[i].enemyData[MySprite.ENEMY_EXP] * enhance[2] / 100;
                        enemySprite[i].enemyData[MySprite.ENEMY_MONEY] = enemySprite[i].enemyData[MySprite.ENEMY_MONEY] * enhance[2] / 100;
                        for(short k = 0; enemySprite[i].enemyItemRnd != null && k < enemySprite[i].enemyItemRnd.length; k++) {
                            enemySprite[i].enemyItemRnd[k] = (short) (enemySprite[i].enemyItemRnd[k] * enhance[2] / 100);
                        }
                        for(short k = 0; enemySprite[i].enemyEquipRnd != null && k < enemySprite[i].enemyEquipRnd.length; k++) {
                            enemySprite[i].enemyEquipRnd[k] = (short) (enemySprite[i].enemyEquipRnd[k] * enhance[2] / 100);
                        }
                        enemySprite[i].name = "(精英)" + enemySprite[i].name;
                        enemySprite[i].eliteEnemy = 2;
                    } else if(whoEliteEnemy >= 988 && whoEliteEnemy < 1000){   //首领
                        enemySprite[i].enemyData[MySprite.ENEMY_LEVEL] += 20;
                        enemySprite[i].enemyData[MySprite.ENEMY_ATK] = enemySprite[i].enemyData[MySprite.ENEMY_ATK] * (enhance[0] * 3 +100) / 100;
                        enemySprite[i].enemyData[MySprite.ENEMY_DEF] = enemySprite[i].enemyData[MySprite.ENEMY_DEF] * (enhance[0] * 3 + 100) / 100;
                        enemySprite[i].enemyData[MySprite.ENEMY_HP] = enemySprite[i].enemyData[MySprite.ENEMY_HP] * 12;
                        enemySprite[i].enemyData[MySprite.ENEMY_HPMAX] = enemySprite[i].enemyData[MySprite.ENEMY_HP];
                        enemySprite[i].enemyData[MySprite.ENEMY_EXP] = enemySprite[i].enemyData[MySprite.ENEMY_EXP] * enhance[3] / 100;
                        enemySprite[i].enemyData[MySprite.ENEMY_MONEY] = enemySprite[i].enemyData[MySprite.ENEMY_MONEY] * enhance[3] / 100;
                        for(short k = 0; enemySprite[i].enemyItemRnd != null && k < enemySprite[i].enemyItemRnd.length; k++) {
                            enemySprite[i].enemyItemRnd[k] = (short) (enemySprite[i].enemyItemRnd[k] * enhance[3] / 100);
                        }
                        for(short k = 0; enemySprite[i].enemyEquipRnd != null && k < enemySprite[i].enemyEquipRnd.length; k++) {
                            enemySprite[i].enemyEquipRnd[k] = (short) (enemySprite[i].enemyEquipRnd[k] * enhance[3] / 100);
                        }
                        enemySprite[i].name = "(首领)" + enemySprite[i].name;
                        enemySprite[i].eliteEnemy = 3;
                    }
                }
	            // END 设置增强敌人相关
	
	            enemySprite[i].xPosition = enemyX[i];
	            enemySprite[i].yPosition = enemyY[i];
	            enemySprite[i].visible = true;
	        }

        	loadingPercent=70;

        //战斗图
	        if(!Config.model.equals("E398")&&!Config.model.equals("L7")&&!Config.model.equals("K1")
	                &&!Config.model.equals("L6")&&!Config.model.equals("N6230i")&&!Config.model.equals("N5500")){
	            // Portraits are skipped on the listed models; drawInfo then writes role names
	            // where the portraits would be.
	            battlefaceImg = new Image[roles.length];
                if(Config.useEnemyFlash){
                	changefaceImg = new Image[roles.length];
                }
	        }
        // Each role gets its portrait, an optional brightened copy, its battle animation and a
        // filtered skill list; the 200 ms sleep per role runs on the loading thread, so the
        // progress screen keeps drawing meanwhile.
        for (int i = 0; i < roles.length; i++) {
            if(!Config.model.equals("E398")&&!Config.model.equals("L7")&&!Config.model.equals("K1")
                    &&!Config.model.equals("L6")&&!Config.model.equals("N6230i")&&!Config.model.equals("N5500")){
                if(roles[i].battleface != null){
	                battlefaceImg[i] = Pool.getImageFromPool(roles[i].battleface,1);
                    if(Config.useEnemyFlash){
	                	byte[] imgBytes = Pool.getFileBytesFromPool(roles[i].battleface,1);
	                	ColorTools.changeBright(imgBytes, 60);
	                	changefaceImg[i] = Image.createImage(imgBytes,0,imgBytes.length);
	                }
                }
            }
            try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            //主角战斗战画
            if(roles[i].battleAniPath.toLowerCase().endsWith(".av")){
                roles[i].type = MySprite.TYPE_ANI;
                roles[i].battleani = new Animate();
                roles[i].battleani.readFile(roles[i].battleAniPath,1);
                roles[i].battleani.setAct(MySprite.STAND);
            }
            // bxPosition and byPosition come from the team layout for this party size.
            roles[i].bxPosition = roleX[i];
            roles[i].byPosition = roleY[i];
            roles[i].visible = true;
            
            //战斗中只保留可在战斗中使用的技能
            Vector vc = new Vector();
            // battleRealSkill keeps only skills marked 1 in Skill.battleSkill, in the role's
            // learned order; it stays null when none qualify, which drawInfo reports as no skills
            // learned.
            roles[i].battleRealSkill = null;
            for (int j=0;roles[i].skill!=null&&j<roles[i].skill.length;j++) {
                if(Skill.battleSkill[roles[i].skill[j].id-1]==1){
                    vc.addElement(roles[i].skill[j]);
                }
            }
            if(vc.size() > 0){
                roles[i].battleRealSkill = new Skill[vc.size()];
                for (int j=0;j<roles[i].battleRealSkill.length;j++) {
                    roles[i].battleRealSkill[j] = (Skill) vc.elementAt(j);
                }
            }
        }

        	loadingPercent=80;
	
	        //行动队列: [i][0] 人员ID(敌人为10+n), [i][1] 速度
	        // Builds a short[n][2] table: column 0 is the actor ID and column 1 its speed.
	        queue = new short[enemyCount+roles.length][2];
	
	        //添加人
	        for (int i=0;roles!=null&&i<roles.length;i++) {
	            // Roles take IDs 0 to n-1 and enemies 10 onward, the same coding used by
	            // targetIndex.
	            queue[i][0] = (short) i;
	            queue[i][1] = (short) roles[i].getTotalSpeed();
	        }
	
	
	        int enemyStartIndex = roles.length;
	
	        // Enemies enter with the base speed from enemyData, without any speed offset.
	        for(int i=0; i<enemyCount; i++){
	            queue[enemyStartIndex+i][0] = (short) (10+i);
	            queue[enemyStartIndex+i][1] = (short) enemySprite[i].enemyData[MySprite.ENEMY_SPEED]; //speed
	        }
	        // Sorted fastest first: roles with speed 30 and 50 and one enemy with 40 give the
	        // order 1, 10, 0.
	        sort(queue,(byte)1);

	        // cmdRoleQueue keeps only the role IDs in that order, the order commands are taken in;
	        // for the example above it is 1, 0.
	        cmdRoleQueue = new byte[roles.length];
	        for(int i = 0, index = 0; i < queue.length; i++){
	            if(queue[i][0] < 10){
	                cmdRoleQueue[index] = (byte) queue[i][0];
	                index++;
	            }
	        }
	
	        // The first commander is the fastest living role; if every role is dead roleIndex
	        // stays on the fastest.
	        cmdRoleIndex = 0;
	        roleIndex = cmdRoleQueue[cmdRoleIndex];

	        //当先手角色正处于死亡状态时,需要将roleIndex 与 cmdRoleIndex调整
	        if(roles[roleIndex].statusData[MySprite.STATUS_HP] <= 0){
	            for (int i = 0; i < cmdRoleQueue.length; i++) {
	                if (roles[cmdRoleQueue[i]].statusData[MySprite.STATUS_HP] > 0){
	                    cmdRoleIndex = (byte)i;
	                    roleIndex = cmdRoleQueue[cmdRoleIndex];

	                    break;

	                }
	            }
	        }
	        loadingPercent=90;
	
	        // canUsedItems must exist before the command menu opens.
	        updateCanUsedItems();        //更新可用道具集合
	
	
	        autoBattle = false;
            inAutoBattle = false;
	        // The battle opens in command input with auto battle off and the battle music looping.
	        battleState = STATE_COMMAND;
	        Main.self.playMusic(GameData.BATTLE_MUSIC,-1,Config.musicVolumn);
	        
	        loadingPercent=100;
	}catch (Exception ex) {
            // Any exception prints its trace and makes init return false.
            while (true) {
                try {
                    ex.printStackTrace();
                    return false;
                } catch (Exception e) {
                    ex = e;
                }
            }
        }
        return true;
        
    }

	/**
	 * Per-tick render that also drives battle timing. While loading it draws only the progress
	 * screen and a tip; afterwards it advances turnTimer, scrolls bBack, draws the background,
	 * enemies with badges and HP bars, roles in drawRoleOrder and the current state's overlay, and
	 * the message box last so it covers everything else.
	 */
	public void paint(Graphics g) {
		try {
		if (state == ST_LOADING) {
			TouchManager.changeTouchCmd(MyTools.NONE);
			// One tip is picked at random per loading and wrapped to the screen width; the Loading
			// thread clears tipArr when done, so the next loading picks again.
			if (GameData.tips != null && GameData.tipArr == null) {
				int index = Math.abs(SceneCanvas.ran.nextInt())
						% GameData.tips.length;
				String tipStr = GameData.tips[index];
				GameData.tipArr = Tools.splitStringByWidth(tipStr,
						SceneCanvas.self.getWidth() - 20);
			}
			g.setColor(0);
			g.fillRect(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self
					.getHeight());
			// showLoadingPercent jumps up to loadingPercent when behind and otherwise creeps up 5
			// points every second tick until 100: with 40 real and 40 shown it reads 45, then 50,
			// until init raises the real value.
			if (showLoadingPercent >= loadingPercent) {
				if (SceneCanvas.self.threadStep % 2 == 0
						&& showLoadingPercent < 100) {
					showLoadingPercent += 5;
				}
			} else {
				showLoadingPercent = loadingPercent;
			}
			// The sword bar reveals swordred by clipping it to showLoadingPercent of its width
			// over the plain sword; without those images a text label and a line bar are drawn.
			if(sword!=null&&swordred!=null){
				g.drawImage(sword, SceneCanvas.self.getWidth()/2, SceneCanvas.self.getHeight()-10, Graphics.HCENTER|Graphics.BOTTOM);
				g.setClip(SceneCanvas.self.getWidth()/2-swordred.getWidth()/2,SceneCanvas.self.getHeight()-10-swordred.getHeight(),swordred.getWidth()*showLoadingPercent/100,swordred.getHeight());
				g.drawImage(swordred, SceneCanvas.self.getWidth()/2, SceneCanvas.self.getHeight()-10, Graphics.HCENTER|Graphics.BOTTOM);
				g.setClip(0,0,SceneCanvas.self.getWidth(),SceneCanvas.self.getHeight());
			}else{
				short barlen=(short)(SceneCanvas.self.width-40);
				g.setColor(0xffffff);
				g.drawString("读取中...", SceneCanvas.self.width, SceneCanvas.self.height, Graphics.RIGHT | Graphics.BOTTOM);
				g.setColor(0xffff00);
				g.drawLine((SceneCanvas.self.width - barlen) / 2,SceneCanvas.self.height-Tools.FONT_ROW_SPACE-2,(SceneCanvas.self.width + barlen) / 2,SceneCanvas.self.height-Tools.FONT_ROW_SPACE-2);
				g.setColor(0xff0000);
				g.drawLine((SceneCanvas.self.width - barlen) / 2,SceneCanvas.self.height-Tools.FONT_ROW_SPACE-2,
						(SceneCanvas.self.width - barlen) / 2 + showLoadingPercent
								* barlen / 100,SceneCanvas.self.height-Tools.FONT_ROW_SPACE-2);
			}
			if (GameData.tipArr != null) {
				int top = 10;
				g.setColor(0xfff000);
				for (int i = 0; i < GameData.tipArr.length; i++) {
					g.drawString(GameData.tipArr[i],
							SceneCanvas.self.width / 2, Tools.FONT_ROW_SPACE * i
									+ top, Graphics.HCENTER | Graphics.TOP);
				}
			}
			// The loading screen sleeps 30 ms per frame while init works on its own thread.
			try {
				Thread.sleep(30);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			return;
		}
		if (!visible)
			return;

		// On the listed models turnTimer runs on every tick, elsewhere every second tick, so an
		// action lasts about 25 or about 50 frames.
		byte interTime = 2;
		if (Config.model.equals("E398") || Config.model.equals("L6") || Config.model.equals("L7")|| Config.model.equals("K1")||Config.model.equals("N6230i")||Config.model.equals("N5500")) {
			interTime = 1;
		}

		if (SceneCanvas.self.threadStep % interTime == 0) {
			turnTimer();
		}

		if (SceneCanvas.self.threadStep % 2 == 0) {
			fingerShock();
			bg2X--;
		}
		// bBack and its mirror image alternate in a strip twice the image width; bg2X modulo that
		// period is 0 or negative, so with width 100 and bg2X -130 the pieces start at x -130,
		// -30, 70 and 170.
		if (bBack != null) {
			for (int i = 0; i < 2; i++) {
				g.drawImage(bBack, bg2X % (bBack.getWidth() * 2)
						+ bBack.getWidth() * 2 * i, 0, Graphics.LEFT
						| Graphics.TOP);
				g.drawRegion(bBack, 0, 0, bBack.getWidth(), bBack.getHeight(),
						Sprite.TRANS_MIRROR, (bg2X %  (bBack.getWidth() * 2) + bBack.getWidth())+ bBack.getWidth() * 2* i,0,Graphics.LEFT | Graphics.TOP);
			}
		}
		// drawBack paints after the scrolling layer, so where they overlap the background image or
		// colour fill covers it.
		drawBack(g);
		// Enemies are drawn before roles; the badge and HP bar appear only while roleImg is set,
		// so a cleared enemy loses both.
		for (int i = 0; i < enemySprite.length; i++) {
			if (enemySprite[i] != null) {
				enemySprite[i].paint(g);
				if (enemySprite[i].visible && enemySprite[i].roleImg != null) {
					// The badge sheet has three frames: elite tier 1 uses frame 2, tier 2 frame 1
					// and tier 3 frame 0.
					if(yinYing!=null){
						if(enemySprite[i].eliteEnemy==1){
							Tools.drawClipImg(g, yinYing, yinYing.getWidth()/3, yinYing.getHeight(), 2, enemySprite[i].xPosition-11,enemySprite[i].yPosition - enemySprite[i].roleImg.getHeight() - 10, Graphics.RIGHT | Graphics.TOP, Sprite.TRANS_NONE);
						}else if(enemySprite[i].eliteEnemy==2){
							Tools.drawClipImg(g, yinYing, yinYing.getWidth()/3, yinYing.getHeight(), 1, enemySprite[i].xPosition-11,enemySprite[i].yPosition - enemySprite[i].roleImg.getHeight() - 10, Graphics.RIGHT | Graphics.TOP, Sprite.TRANS_NONE);
						}else  if(enemySprite[i].eliteEnemy==3){
							Tools.drawClipImg(g, yinYing, yinYing.getWidth()/3, yinYing.getHeight(), 0, enemySprite[i].xPosition-11,enemySprite[i].yPosition - enemySprite[i].roleImg.getHeight() - 10, Graphics.RIGHT | Graphics.TOP, Sprite.TRANS_NONE);
						}
					}
					drawEnemyHPBar(g, enemySprite[i].enemyData[MySprite.ENEMY_HP],enemySprite[i].enemyData[MySprite.ENEMY_HPMAX], 20,enemySprite[i].xPosition - 10, enemySprite[i].yPosition - enemySprite[i].roleImg.getHeight() - 5);
					
				}
			}
		}
		// Role animations advance every second tick, drawn in drawRoleOrder so later entries
		// overlap earlier ones.
		for (int i = 0; i < drawRoleOrder.length; i++) {
			roles[drawRoleOrder[i]].paint(g);
			if (SceneCanvas.self.threadStep % 2 == 0) {
				roles[drawRoleOrder[i]].battleani.nextFrame(true);
			}
		}
		// drawPlayerBody runs after the roles were painted, so the pose and offsets it sets show
		// on the next frame.
		drawPlayerBody(g);
		// Action states clear the touch commands while they play; drawInfo runs in every state.
		switch (battleState) {
		case STATE_ENEMYACT:
			TouchManager.changeTouchCmd(MyTools.NONE);
			drawEnemyAttack(g);
			drawInfo(g);
			break;
		case STATE_COMMAND:
			drawInfo(g);
			break;
		case STATE_PLAYERACT:
			TouchManager.changeTouchCmd(MyTools.NONE);
			drawPlayerActEffect(g);
			drawInfo(g);
			break;
		case STATE_WIN:
			drawInfo(g);
			break;
		case STATE_LOSE:
			drawInfo(g);
			break;
		}
		paintMeg(g);
		} catch (Exception e) {
			// An exception in a frame is printed and the rest of that frame is dropped; the next
			// tick paints again.
			e.printStackTrace();
		}
	}

	/**
	 * Tears the battle down: resets each role's battle-only fields so the next battle starts from
	 * a plain attack with no targets, drops the sprite arrays, cancels the fade timer and calls
	 * Pool.clearAll except on N7610.
	 */
	public void close() {
		visible = false;
		for (int i = 0; roles != null && i < roles.length; i++) {
			roles[i].battleani = null;
			roles[i].playerNextAct = ACT_ATTACK;
			roles[i].targetIndex = null;
			roles[i].choosedSkill = 0;
			roles[i].choosedItem = 0;
			roles[i].battleRealSkill = null;
		}
		roles = null;
		enemySprite = null;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		battlefaceImg = null;
		changefaceImg = null;
		if (!Config.model.equals("N7610")) {
			Pool.clearAll();
		}
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Flips the cursor bob between 0 and 3.
	 */
	private void fingerShock() {
		if (shock == 0) {
			shock = 3;
		} else {
			shock = 0;
		}
	}

	// 刷新使用物品
	private void updateCanUsedItems() {
		// Rebuilds canUsedItems from the team bag, keeping rows whose item ID is marked 1 in
		// GameData.battleItem; the kept rows are the same [id, count] array objects as in
		// GameData.teamItems.
		GameData.readItemData();
		Vector vc = new Vector();
		for (int i = 0; GameData.teamItems != null
				&& i < GameData.teamItems.length; i++) {
			if (GameData.battleItem[GameData.teamItems[i][0] - 1] == 1) {
				vc.addElement(GameData.teamItems[i]);
			}
		}
		if (vc.size() > 0) {
			canUsedItems = new short[vc.size()][];
			vc.copyInto(canUsedItems);
		} else {
			canUsedItems = null;
		}
		// itemIndex returns to 0 in both branches, with or without items.
		if (canUsedItems != null) {
			itemIndex = 0;
			if (itemIndex > canUsedItems.length - 1) {
				itemIndex = (byte) (canUsedItems.length - 1);
			}
		} else {
			itemIndex = 0;
		}
	}

	//菜单渲染
	private void drawMenu(Graphics g) {
		// With the image menu, menuBack is centred 20 px below mid-screen and one frame of
		// command_words is drawn in the cell of menuIndex: attack in the centre, skill to the
		// left, item to the right, auto above and escape below, each one menuBackWH away. Without
		// it a text ScrollPan of menuStr is built on first use.
		if (menuBack != null) {
			int menuX = SceneCanvas.self.width / 2;
			int menuY = SceneCanvas.self.height / 2 + 20;
			g.drawImage(menuBack, menuX, menuY, Graphics.HCENTER
					| Graphics.BOTTOM);
			int menuY2 = menuY - menuBack.getHeight() / 2;
			int pX = 0;
			int pY = 0;
			byte showIndex = 0;
			// showIndex maps the menu constants to the frame order inside command_words, which is
			// attack, auto, skill, item, escape.
			switch (menuIndex) {
			case GONGJI:
				pX = menuX;
				pY = menuY2 - 1;
				showIndex = 0;
				break;
			case JINENG:
				pX = menuX - menuBackWH;
				pY = menuY2;
				showIndex = 2;
				break;
			case WUPIN:
				pX = menuX + menuBackWH;
				pY = menuY2;
				showIndex = 3;
				break;
			case ZIDONG:
				pX = menuX - 1;
				pY = menuY2 - menuBackWH - 1;
				showIndex = 1;
				break;
			case TAOPAO:
				pX = menuX;
				pY = menuBackWH + menuY2 - 1;
				showIndex = 4;
				break;
			}
			Tools.drawClipImg(g, command_words, menuWordW, menuWordH, showIndex, pX,pY, Graphics.HCENTER | Graphics.VCENTER, Sprite.TRANS_NONE);
			
		} else {
			if (menuPan == null) {
				updateMenuPan();
			}
			if (menuPan != null) {
				menuPan.paint(g);
			}
		}
	}

	/**
	 * Builds the one-column text menu, two characters wide plus padding, with at most five rows
	 * fitted between the top line and the status box and centred in the leftover height. With
	 * height 320, row space 20 and stateBgHeight 80, menuY starts at 24, showCount is
	 * (320-24-80-6)/20 = 10 capped to 5, and offY = (216-106)/2 = 55 moves the menu to y 79.
	 */
	private void updateMenuPan() {
		menuPan = new ScrollPan();
		menuPan.showtype = 1;
		menuPan.type = 0;
		for (int i = 0; menuStr != null && i < menuStr.length; i++) {
			menuPan.addItem(menuStr[i], i, 1, 255);
		}
		int menuW = GameData.FONT_W * 2 + 8;
		int menuX = (SceneCanvas.self.width - menuW) / 2;
		int menuY = Tools.FONT_ROW_SPACE + 4;
		int showCount = (SceneCanvas.self.height - menuY - stateBgHeight - 6)
				/ Tools.FONT_ROW_SPACE;
		if (showCount > 5) {
			showCount = 5;
		}
		int offY = (SceneCanvas.self.height - menuY - stateBgHeight - (Tools.FONT_ROW_SPACE
				* showCount + 6))
				/ 2;
		if (offY > 0) {
			menuY += offY;
		}
		menuPan.setPosotion(menuX, menuY);
		menuPan.setSize(menuW, Tools.FONT_ROW_SPACE * showCount + 6);
		menuPan.setRows(showCount);
		menuPan.setColumns(1);
		menuPan.setColumnSpace(menuW / menuPan.columns);
		menuPan.setBackColor(0xdcd17f);
		menuPan.setBorderColor(0);
		if (menuPan.getSize() > 0) {
			menuPan.selectedIndex = 0;
		}
	}

	// 加载角色攻击资源
	private void loadRoleResource() {
		// Loads the script for the active role's chosen action: the role's attackStr for attacks,
		// the skill's block from its /bin/sk file for skills, or GameData.itemScript for items,
		// then parses the step tables from it. The effect animation is read with pool tag 2, the
		// same number passed to Pool.clear here, while scene resources use tag 1.
		battleEffectAni = null;
		if (!Config.model.equals("N7610")) {
			Pool.clear(2);
		}
		String need = null;
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (roles[roleIndex].playerNextAct == ACT_ATTACK) {
			need = roles[roleIndex].attackStr;
		} else if (roles[roleIndex].playerNextAct == ACT_USESKILL) {
			int num = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id;
			String fileContent = Tools.readUTFFile("/bin/sk"
					+ Skill.skillFile[num - 1] + ".txt");
			need = Tools.getSubString(fileContent, "skill"
					+ Skill.skillFile[num - 1] + ":", "skill"
					+ Skill.skillFile[num - 1] + "End");
		} else if (roles[roleIndex].playerNextAct == ACT_USEITEM) {
			short s = canUsedItems[itemIndex][0];
			need = GameData.itemScript;
		}
		String actEffect = Tools.getStrProperty(need, "actEffect");
		if (actEffect != null && actEffect.toLowerCase().endsWith(".av")) {
			battleEffectAni = new Animate();
			// Skills whose Skill.skillDirection entry is 1 play the animation unmirrored; every
			// other direction mirrors it horizontally.
			if (roles[roleIndex].playerNextAct == ACT_USESKILL) {
				int num = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id;
				if (Skill.skillDirection[num - 1] == 1) {
					battleEffectAni.hMirror = false;
				} else {
					battleEffectAni.hMirror = true;
				}
			}
			battleEffectAni.readFile(actEffect, 2);
		}
		// When no script matched the action, the step tables keep the values the previous action
		// left.
		if (need != null) {
			actStep = Tools.getByteLineArrEx2(need, "actStep:", "actStepEnd",
					"=");
			effectStep = Tools.getByteLineArrEx2(need, "effectStep:",
					"effectStepEnd", "=");
			headNum = Tools.getByteLineArrEx2(need, "headNum:", "headNumEnd",
					"=");
			damageFlash = Tools.getByteArrProperty(need, "damageFlash");
		}
	}

	// 加载怪物攻击资源
	private void loadEnemyResource() {
		// Enemy counterpart of loadRoleResource: normal attacks reuse enemyAttackScript, reading
		// it from the enemy file only if it is still null, and skills read the block of
		// enemyChoosedSkillNum. The effect is placed on the beaten role, and direction 1 mirrors
		// here where it does not for roles. Only effectStep and headNum are parsed, since enemy
		// movement uses the fixed steps in drawEnemyAttack.
		battleEffectAni = null;
		if (!Config.model.equals("N7610")) {
			Pool.clear(2);
		}
		String need = null;
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (enemyNextAct == ACT_ATTACK) {
			if(enemyAttackScript==null){
				need = Tools.readUTFFile(Resource.FILE_ENEMY);
				need = Tools.getSubString(need, "attack:", "attackEnd");
				enemyAttackScript=need;
			}else{
				need=enemyAttackScript;
			}
			
		} else if (enemyNextAct == ACT_USESKILL) {
			String info = Tools.readUTFFile("/bin/sk"
					+ Skill.skillFile[enemyChoosedSkillNum - 1] + ".txt");
			need = Tools.getSubString(info, "skill"
					+ Skill.skillFile[enemyChoosedSkillNum - 1] + ":", "skill"
					+ Skill.skillFile[enemyChoosedSkillNum - 1] + "End");
		}
		// 判断是否存在 av 动画
		String actEffect = Tools.getStrProperty(need, "actEffect");
		if (actEffect != null && actEffect.toLowerCase().endsWith(".av")) {
			battleEffectAni = new Animate();
			if (enemyNextAct == ACT_ATTACK) {
				battleEffectAni.hMirror = false;
			} else if (enemyNextAct == ACT_USESKILL) {
				if (Skill.skillDirection[enemyChoosedSkillNum - 1] == 1) {
					battleEffectAni.hMirror = true;
				} else {
					battleEffectAni.hMirror = false;
				}
			}
			battleEffectAni.readFile(actEffect, 2);
			battleEffectAni.xPosition = roles[beatRoleIndex].bxPosition;
			battleEffectAni.yPosition = (short) (roles[beatRoleIndex].byPosition - 8);
		}
		effectStep = Tools.getByteLineArrEx2(need, "effectStep:",
				"effectStepEnd", "=");
		headNum = Tools.getByteLineArrEx2(need, "headNum:", "headNumEnd", "=");
	}

	/**
	 * Loads menu art once: the word sheet and menu background on most models or a five-entry text
	 * menu on the listed ones, plus the white and red number fonts; fields already set are kept.
	 */
	private void loadCommandResource() {
		if (!Config.model.equals("E398") && !Config.model.equals("L6")
				&& !Config.model.equals("L7")&&!Config.model.equals("K1")&&!Config.model.equals("N6230i")&&!Config.model.equals("N5500")) {
			if (command_words == null) {
				command_words = Pool.getImageFromPool(Resource.BATTLE_CMD_MENUWORDS,1);
				// The word sheet holds five frames side by side and the menu background is a
				// three-by-three grid, hence the divisions by 5 and 3.
				menuWordW = (short) (command_words.getWidth() / 5);
				menuWordH = (short) command_words.getHeight();
				menuBack = Pool.getImageFromPool(Resource.BATTLE_MENUBACK,1);
				menuBackWH = (short) (menuBack.getWidth() / 3);
			}
		} else {
			menuStr = new String[] { "攻击", "技能", "道具", "自动", "逃跑" };
		}
		if (whiteNumber == null) {
			whiteNumber = Pool.getImageFromPool(Resource.WHITE_NUMBER, 1);
		}
		if (redNumber == null) {
			redNumber = Pool.getImageFromPool(Resource.RED_NUMBER, 1);
		}
	}

    /**
     * Dispatches the next actor in queue and is re-entered by turnTimer after each action and by
     * itself to skip actors. It first checks for defeat of either side: negative role HP is
     * clamped to 0 before summing and dead enemies lose roleImg. hpLast and mpLast are then
     * snapshotted so drawHeadNum shows only this action's changes; recursion depth stays within
     * the queue length because each skip advances battleIndex.
     */
    public void startBattle()
      {
        SceneCanvas.self.game.keyMask = false;	
        SceneCanvas.self.game.inBattleLoading = false;
        commandState = CMD_MENU_CHOOSING;	
        skillIndex = 0;
        int roleTotalHP = 0;
        for (int i = 0; i < roles.length; i++) {
          if (roles[i].statusData[MySprite.STATUS_HP] < 0) {
            roles[i].statusData[MySprite.STATUS_HP] = 0;
          }
          roleTotalHP += roles[i].statusData[MySprite.STATUS_HP];
        }
        // At least one role still has HP, so the enemies are checked; otherwise the party is down.
        if (roleTotalHP > 0) {
          int enemyTotalHP = 0;
          for (int i = 0; i < enemySprite.length; i++) {
        	if (enemySprite[i].enemyData[MySprite.ENEMY_HP] <= 0)
      		{
        		enemySprite[i].roleImg = null;
      		}
            enemyTotalHP += enemySprite[i].enemyData[MySprite.ENEMY_HP];
          }
          // All enemies are down: if the level limit was not bought, roles at or above
          // SmsPan.lvLimit are named in a type 1 message and the state becomes STATE_WIN without
          // calling win, which logicOfMeg calls later from the right soft key. Otherwise win runs
          // now.
          if (enemyTotalHP <= 0) {
        	  StringBuffer bf = new StringBuffer();
        	  boolean isOutLVLimit = false;
        	  if(!SmsPan.isBuyLvLimit){
	        	  for(int i=0;i<roles.length;i++){
	        		  // statusData[0] is compared with SmsPan.lvLimit, the same test win uses to
	        		  // decide which roles are capped.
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
    		      battleState = STATE_WIN;
    		      commandState = CMD_MENU_CHOOSING;
    		      return;
        	  }else{
        		  win();
        	  }
    		  
            return;
          }
          // Per-action guards are cleared before every actor.
          haveDoAct = false;
          haveDoHide = false;
          pauseStep = false;
          enemyCanUseSkill = false;
          dodgeSuccess = false;
          for (int i = 0; i < enemySprite.length; i++) {
            enemySprite[i].hpLast = enemySprite[i].enemyData[MySprite.ENEMY_HP];
            enemySprite[i].mpLast = enemySprite[i].enemyData[MySprite.ENEMY_MP];
          }
          for (int i = 0; i < roles.length; i++) {
            roles[i].hpLast = roles[i].statusData[MySprite.STATUS_HP];
            roles[i].mpLast = roles[i].statusData[MySprite.STATUS_MP];
          }
          // battleIndex past the end means every actor had a turn, and newTurn starts the next
          // round.
          if (battleIndex < queue.length) {
            attackStep = 0;
            if (queue[battleIndex][0] < 10) {
              roleIndex = (byte)queue[battleIndex][0];
              if (roles[roleIndex].statusData[MySprite.STATUS_HP] > 0)
              {
                // In auto battle every living role attacks enemy slot 0 (code 10), whatever
                // command it held.
                if (inAutoBattle) {
                  roles[roleIndex].playerNextAct = ACT_ATTACK;
                  roles[roleIndex].targetIndex = new byte[] { 10 };
                }
                // A role with no targets and no defend command falls back to attacking slot 0.
                if ((roles[roleIndex].targetIndex == null) && 
                  (roles[roleIndex].playerNextAct != ACT_DEFENCE))
                {
                  roles[roleIndex].playerNextAct = ACT_ATTACK;
                  roles[roleIndex].targetIndex = new byte[] { 10 };
                }
                if (roles[roleIndex].playerNextAct != ACT_DEFENCE)
                {
                  // Normal attacks hit a single enemy: a multi-target list collapses to slot 0 and
                  // a role target becomes slot 0.
                  if (roles[roleIndex].playerNextAct == ACT_ATTACK) {
                    if (roles[roleIndex].targetIndex.length > 1) {
                      roles[roleIndex].targetIndex = new byte[] { 10 };
                    }
                    if ((roles[roleIndex].targetIndex.length == 1) && 
                      (roles[roleIndex].targetIndex[0] < 10)) {
                      roles[roleIndex].targetIndex[0] = 10;
                    }
                    
                  }
                  
                  // If the single enemy target is dead, the loop keeps overwriting it and so ends
                  // on the living enemy with the highest slot.
                  if ((roles[roleIndex].targetIndex.length == 1) && 
                    (roles[roleIndex].targetIndex[0] >= 10) && 
                    (enemySprite[(roles[roleIndex].targetIndex[0] - 10)].enemyData[MySprite.ENEMY_HP] <= 0))
                  {
                    for (int i = 0; i < enemyCount; i++) {
                      if (enemySprite[i].enemyData[MySprite.ENEMY_HP] > 0) {
                        roles[roleIndex].targetIndex[0] = ((byte)(i + 10));
                      }
                    }
                    
                  }
                  
                  // Dead enemies are dropped from an enemy target list: targets 10, 11 and 12 with
                  // slot 1 dead become 10 and 12.
                  if ((roles[roleIndex].targetIndex.length >= 1) && 
                    (roles[roleIndex].targetIndex[0] >= 10))
                  {
                    byte[] depurateTarget = null;
                    for (int i = 0; i < roles[roleIndex].targetIndex.length; i++) {
                      if (enemySprite[(roles[roleIndex].targetIndex[i] - 10)].enemyData[MySprite.ENEMY_HP] > 0) {
                        depurateTarget = Tools.addToByteArr(depurateTarget, roles[roleIndex].targetIndex[i]);
                      }
                    }
                    roles[roleIndex].targetIndex = depurateTarget;
                  }
                  
                  // Both branches load the role's script, switch to STATE_PLAYERACT and arm the
                  // step timer.
                  if (roles[roleIndex].targetIndex[0] >= 10) {
                    loadRoleResource();
                    battleState = STATE_PLAYERACT;
                    startPlayerAct();
                  }else {
                    loadRoleResource();
                    battleState = STATE_PLAYERACT;
                    startPlayerAct();
                  }
                }
                else {
                  // Defending roles take no action and pass straight to the next actor.
                  battleIndex = ((byte)(battleIndex + 1));
                  attackStep = 0;
                  startBattle();
                }
              } else {
                // Dead roles are passed over.
                battleIndex = ((byte)(battleIndex + 1));
                attackStep = 0;
                startBattle();
              }
            }
            else
            {
              // Queue codes of 10 and above are enemies; the slot is the code minus 10.
              enemyIndex = ((byte)(queue[battleIndex][0] - 10));
              if (enemySprite[enemyIndex].enemyData[MySprite.ENEMY_HP] > 0)
              {
                // ENEMY_STOP_ACT counts lost actions: a stunned enemy skips this turn and its
                // counter drops by one.
                if (enemySprite[enemyIndex].enemyData[MySprite.ENEMY_STOP_ACT] <= 0) {
                  // The target role is picked by scaling a random int by roles.length; a dead pick
                  // falls back to the first living role in index order.
                  int scale = Integer.MAX_VALUE / roles.length;
                  beatRoleIndex = 
                    ((byte)(Math.abs(SceneCanvas.ran.nextInt()) / scale));
                  if (roles[beatRoleIndex].statusData[MySprite.STATUS_HP] <= 0) {
                    for (int i = 0; i < roles.length; i++) {
                      if (roles[i].statusData[MySprite.STATUS_HP] > 0) {
                        beatRoleIndex = ((byte)i);
                        break;
                      }
                    }
                  }
                  // Skill roll: rnd is 0 to 100 and weights add up in row order; the first skill
                  // whose running total reaches rnd is chosen, and if the sum stays below rnd the
                  // enemy attacks. Elite tiers raise each weight by 30, 50 or 80 percent, so
                  // weights 20 and 30 at tier 2 become 30 and 45, and rnd 35 picks the second
                  // skill.
                  if (enemySprite[enemyIndex].enemySkills != null) {
                    scale = Integer.MAX_VALUE / 100;
                    int rnd = Math.abs(SceneCanvas.ran.nextInt()) / scale;
                    int total = 0;
                    // This local hides the field skillIndex, so the skill pan selection is left
                    // untouched.
                    byte skillIndex = -1;
                    for (int i = 0; i < enemySprite[enemyIndex].enemySkills.length; i++) {
                      byte rate = enemySprite[enemyIndex].enemySkills[i][1];
                      //精英怪权重提高
                      if(enemySprite[enemyIndex].eliteEnemy == 0x01){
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
                      // The MP cost is column 0 of Skill.skillMP for the skill; too little MP
                      // turns the choice into a normal attack.
                      short totalLostMP = Skill.skillMP[(enemyChoosedSkillNum - 1)][0];
                      if (enemySprite[enemyIndex].enemyData[MySprite.ENEMY_MP] >= totalLostMP) {
                        enemyNextAct = ACT_USESKILL;
                      } else {
                        enemyNextAct = ACT_ATTACK;
                      }
                    } else {
                      enemyNextAct = ACT_ATTACK;
                    }
                  } else {
                    enemyNextAct = ACT_ATTACK;
                  }
                  // Loads the enemy script, then switches to STATE_ENEMYACT and arms the step
                  // timer.
                  loadEnemyResource();
                  battleState = STATE_ENEMYACT;
                  startEnemyAct();
                }
                else {
                  enemySprite[enemyIndex].enemyData[MySprite.ENEMY_STOP_ACT]--;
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
            battleState = STATE_COMMAND;
            commandState = CMD_MENU_CHOOSING;
        }
      }

    /**
     * Ticks once per round from newTurn: each living enemy's attack, defence and speed offsets
     * count down and reset to 0 once their turn counter is already 0, so an offset set with 2
     * turns survives two round ends and clears on the third. Role skill cooldowns (stopTime) count
     * down to 0 here as well.
     */
    private void changeTurnEffect()
    {
      for (int i = 0; (enemySprite != null) && (i < enemySprite.length); i++) {
        if (enemySprite[i].enemyData[MySprite.ENEMY_HP] > 0) {
          if (enemySprite[i].enemyData[MySprite.ENEMY_ATTACK_OFFSET_TURN] > 0) {
            enemySprite[i].enemyData[MySprite.ENEMY_ATTACK_OFFSET_TURN]--;
          } else {
            enemySprite[i].enemyData[MySprite.ENEMY_ATTACK_OFFSET] = 0;
          }
          if (enemySprite[i].enemyData[MySprite.ENEMY_DEFENCE_OFFSET_TURN] > 0) {
            enemySprite[i].enemyData[MySprite.ENEMY_DEFENCE_OFFSET_TURN]--;
          } else {
            enemySprite[i].enemyData[MySprite.ENEMY_DEFENCE_OFFSET] = 0;
          }
          if (enemySprite[i].enemyData[MySprite.ENEMY_SPEED_OFFSET_TURN] > 0) {
            enemySprite[i].enemyData[MySprite.ENEMY_SPEED_OFFSET_TURN]--;
          } else {
            enemySprite[i].enemyData[MySprite.ENEMY_SPEED_OFFSET] = 0;
          }
        }
      }
      // For roles the defence bonus clears in the same pass that brings turnsOfAddDef to 0, one
      // round sooner than the enemy offsets.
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
     * Adds one to attackStep per call, and on the call after it reaches 25 stops, moves
     * battleIndex on and calls startBattle; a player action also holds while pauseStep is true, an
     * enemy action never does.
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

    /**
     * Arms the step timer for the active role, or moves to the next actor at once if the role is
     * already dead.
     */
    public void startPlayerAct()
    {
      if (roles[roleIndex].statusData[MySprite.STATUS_HP] > 0) {
        attackStep = 0;
        whoTurn = PLAYERTURN;
        turnTimerOn = true;
      } else {
        attackStep = 0;
        battleIndex = ((byte)(battleIndex + 1));
        startBattle();
      }
    }

    /**
     * Arms the step timer for the acting enemy, or moves to the next actor if it is already dead.
     */
    public void startEnemyAct() {
      if (enemySprite[enemyIndex].enemyData[MySprite.ENEMY_HP] > 0) {
        attackStep = 0;
        whoTurn = ENEMYTURN;
        turnTimerOn = true;
      } else {
        attackStep = 0;
        battleIndex = ((byte)(battleIndex + 1));
        startBattle();
      }
    }

    /**
     * Draws backImg at the offsets bBgMap[1] and bBgMap[2], repeated once to its right on
     * 320-pixel-wide screens, or fills the screen with a flat colour when no image loaded;
     * background animations then advance every second tick.
     */
    private void drawBack(Graphics g) {
      if (backImg != null) {
        g.drawImage(backImg, 
          Integer.parseInt(SceneCanvas.self.game.bBgMap[1]), 
          Integer.parseInt(SceneCanvas.self.game.bBgMap[2]), Graphics.LEFT | Graphics.TOP);
        if (SceneCanvas.self.width == 320)
            g.drawImage(backImg, backImg.getWidth()+Integer.parseInt(SceneCanvas.self.game.bBgMap[1]), 
              Integer.parseInt(SceneCanvas.self.game.bBgMap[2]), Graphics.LEFT | Graphics.TOP);
      } else {
        g.setColor(12902299);
        g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
      }
      if (backAni != null) {
        for (int i = 0; i < backAni.length; i++) {
          if (backAni[i] != null) {
                backAni[i].paint(g);
                if(SceneCanvas.self.threadStep % 2 == 0)
                    backAni[i].nextFrame(true);
          }
        }
      }
    }

    /**
     * Draws the bottom status box and the top message line. The box height follows the portrait
     * height (43 + 4 + portrait) or one text row (43 + 2 + row space). The top line's text, the
     * target cursor and the touch commands depend on battleState and commandState.
     */
    private void drawInfo(Graphics g) {
        if(battlefaceImg!=null)
            this.stateBgHeight = (short) (43 + 4+battlefaceImg[0].getHeight());
        else
            this.stateBgHeight = (short)(43 + 2+Tools.FONT_ROW_SPACE);
        int boxY = SceneCanvas.self.height - stateBgHeight;

        SystemPan.drawBackGround(g, 0, boxY,SceneCanvas.self.width, stateBgHeight);
        if (visible) {
            if(battleState != STATE_COMMAND ||
                    (commandState != CMD_SKILL_CHOOSESKILL && commandState != CMD_ITEM_CHOOSEITEM)){
                //在技能、物品选择界面不需要绘制人物信息条
                int colSpace = (short) ((SceneCanvas.self.width - 16 - (roles.length - 1) * 8) / roles.length);
                // Columns share the width left after 8 px margins and gaps: with width 240 and
                // three roles colSpace is (240-16-16)/3 = 69, so columns start at x 8, 85 and 162.
                for (int i = 0; i < roles.length; i++) {
                    if(battlefaceImg!=null && battlefaceImg[i]!=null){
                     // With flash enabled, roles other than the active one show the brightened
                     // portrait; the active role, and every role in the win state, shows the
                     // normal one.
                     if(i != roleIndex && battleState != STATE_WIN){
                      if(Config.useEnemyFlash)	g.drawImage(changefaceImg[i],  (colSpace+8) * i + 8, boxY + 6, Graphics.LEFT | Graphics.TOP);//战斗界面改变形象
                      else g.drawImage(battlefaceImg[i],  (colSpace+8) * i + 8, boxY + 6, Graphics.LEFT | Graphics.TOP);//战斗界面显示图象
                     }else
                      g.drawImage(battlefaceImg[i],  (colSpace+8) * i + 8, boxY + 6, Graphics.LEFT | Graphics.TOP);//战斗界面显示图象
                     SystemPan.drawHPMPBar(g, roles[i],  barLength,
                       (colSpace+8) * i + 8, (boxY + 6)+battlefaceImg[i].getHeight(), whiteNumber, redNumber,numberW, numberH);
                    }else{
                     Tools.drawFontWithShadow(g, roles[i].name,  (colSpace+8) * i + 8, boxY + 6, 0xffe951, 0x212121, Graphics.TOP | Graphics.LEFT);
                     SystemPan.drawHPMPBar(g, roles[i],  barLength, (colSpace+8) * i + 8, Tools.FONT_ROW_SPACE+(boxY + 6), whiteNumber, redNumber,numberW, numberH);
                   }
                }
            }

            if (battleState == STATE_COMMAND && commandState == CMD_MENU_CHOOSING) {//在控制角色菜单时绘制其行动菜单
                //这个绘制不要放到血条绘制之前，否则血条会把该菜单遮住
                drawMenu(g);
            }
            StringBuffer bf = new StringBuffer();
            if (battleState == STATE_COMMAND) {// 玩家控制回合
                if (commandState == CMD_MENU_CHOOSING) {// 控制角色状态（还没选择命令）
                	// Only the first commander in speed order gets OK alone; later commanders also
                	// get a return command.
                	if(SceneCanvas.self.game.battle.cmdRoleIndex == 0){//主人公的回合
                		TouchManager.changeTouchCmd(MyTools.OK);
                	}else{
                		TouchManager.changeTouchCmd(MyTools.OK_and_RETURN);
                	}
                    fontCor = 0xff0000;
                    bf.append(roles[roleIndex].name);
                    if(roles[roleIndex].statusData[MySprite.STATUS_HP]>0)
                    	bf.append("行动中");
                    else
                    	bf.append("死亡");
                } else if (commandState == CMD_ATK_CHOOSING) {// 普通攻击选择目标后
                    TouchManager.changeTouchCmd(MyTools.OK_and_RETURN);
                    fontCor = 0xff0000;
                    if(roles[roleIndex].statusData[MySprite.STATUS_HP]>0){
                         boolean haveLive = true;
                         byte[] targets = roles[roleIndex].targetIndex;
						 // A dead first target is replaced by the lowest living slot and written
						 // back into the role's targetIndex, so the confirmed command uses the
						 // corrected target.
						 if (targets != null && targets[0] >= 10) {
                           // 在自己控制角色时，如果第一个目标已死，那么直接往后推，选择第一个还活着的敌人
                          if (enemySprite[targets[0]- 10].enemyData[MySprite.ENEMY_HP]<= 0) {
                              haveLive = false;
                              for (int i = 0; i < enemySprite.length; i++) {
                                  if (enemySprite[i].enemyData[MySprite.ENEMY_HP] > 0) {
                                    targets[0]  = (byte) (i + 10);
                                    haveLive = true;
                                    break;
                                }
                            }
                          }
                        if (haveLive) {
                            // The name colour follows the enemy's elite tier through
                            // Equip.wordsColor, and 0 for ordinary enemies.
                            if(enemySprite[targets[0]- 10].eliteEnemy==1){
 								fontCor =Equip.wordsColor[0];
 							}else if(enemySprite[targets[0]- 10].eliteEnemy==2){
 								fontCor =Equip.wordsColor[1];
 							}else if(enemySprite[targets[0]- 10].eliteEnemy==3){
 								fontCor =Equip.wordsColor[2];
 							}else fontCor =0;
                          bf.append(enemySprite[targets[0]- 10].name)
                           .append("(LV")
                           .append(enemySprite[targets[0]- 10].enemyData[MySprite.ENEMY_LEVEL])
                           .append(")");
                            // 绘制小手指出敌人目标[0]
                            g.drawImage(finger,  enemyX[targets[0]- 10],
                            		enemyY[targets[0]- 10]
                            	 - enemySprite[targets[0]- 10].roleImg
                            	.getHeight() - shock-5, Graphics.HCENTER | Graphics.BOTTOM);
                          			}
	                    }
                    }
                } else if (commandState == CMD_SKILL_CHOOSESKILL) {// 选择技能阶段
                    TouchManager.changeTouchCmd(MyTools.OK_and_RETURN);
                    // The skill pan fills the status box: rows are the box height less 19 px
                    // divided by the row spacing, and columns are five or six characters wide
                    // depending on showtype.
                    int skilltop=boxY + 3;
                    short rows=(short)((stateBgHeight - 13 - 6)/skillPans.rowSpace) ;
                    skillPans.setRows(rows);
                    skillPans.setPosotion(4, skilltop);
                    skillPans.setSize(SceneCanvas.self.width - 8,  skillPans.rowSpace*rows+6);
                    int columnW = 5 * GameData.FONT_W;
                    if(skillPans.showtype==2)
                     columnW = 6 * GameData.FONT_W;
                    else if(skillPans.showtype==3)
                     columnW = 6 * GameData.FONT_W;
                    skillPans.setColumns((SceneCanvas.self.width - 4) / columnW);
                    skillPans.setColumnSpace((SceneCanvas.self.width - 4) / skillPans.columns);
                    skillPans.paint(g);
                    fontCor = 0xff0000;
                    if(roles[roleIndex].battleRealSkill != null){
                     bf.append(Skill.skillNote[roles[roleIndex].battleRealSkill[skillIndex].id-1]);
                    // 绘制灵技能ling
                    g.setColor(0xdcd17f);
                    // A small box above the status area shows the MP cost of the highlighted skill
                    // next to the qi icon, which is loaded on first use.
                    g.fillRoundRect(SceneCanvas.self.width - 50, boxY - 18,48, 17, 4, 4);
                    g.setColor(0x333355);
                    g.drawRoundRect(SceneCanvas.self.width - 50, boxY - 18,48, 17, 4, 4);
                    if(qiImg==null)
                    qiImg =Pool.getImageFromPool(Resource.QI,1);
                    if(qiImg!=null)
                    g.drawImage(qiImg,SceneCanvas.self.width -48, boxY - 15,
                      Graphics.LEFT | Graphics.TOP);
                    short total = roles[roleIndex].battleRealSkill[skillIndex].getRoleTotalMpConsume(roles[roleIndex], roles[roleIndex].battleRealSkill[skillIndex].level);
                    Tools.drawNumberImage(g, total,SceneCanvas.self.width - 7, boxY - 13,whiteNumber, 6, 7,Graphics.RIGHT | Graphics.TOP);
                    }else{
                     bf.append("未学习任何技能");
                    }
                } else if (commandState == CMD_SKILL_CHOOSESKILL_CHOOSETARGET) {
                    // 选择技能对象阶段(选择目标)
                    TouchManager.changeTouchCmd(MyTools.OK_and_RETURN);
                    fontCor = 0xff0000;
                    if(roles[roleIndex].battleRealSkill != null){
                     // Skill type 2 targets enemies: one target shows its name and level, several
                     // show an attack-all label; type 1 targets roles and shows the skill note. A
                     // finger is drawn over each target.
                     if (Skill.skillType[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id-1] == 2) {// 攻击
                    if(roles[roleIndex].statusData[MySprite.STATUS_HP]>0){
                    if(roles[roleIndex].targetIndex.length==1){
                     byte targets[] = roles[roleIndex].targetIndex;
                    //选择攻击目标时，如果该目标对象死亡，则跳到下一个还活着的目标
                    if(targets[0]>=10 && enemySprite[targets[0]-10].enemyData[MySprite.ENEMY_HP]<=0){
                     for (int i = 0; i < enemySprite.length; i++) {
                    if(enemySprite[i].enemyData[MySprite.ENEMY_HP]>0){
                     targets[0]=(byte)( i + 10);
                     break;
                    }
                     }
                    }
                    if(enemySprite[targets[0]-10].eliteEnemy==1){
						fontCor =Equip.wordsColor[0];
					}else if(enemySprite[targets[0]-10].eliteEnemy==2){
						fontCor =Equip.wordsColor[1];
					}else if(enemySprite[targets[0]-10].eliteEnemy==3){
						fontCor =Equip.wordsColor[2];
					}else fontCor =0;
                     bf.append(enemySprite[targets[0]-10].name).append("(LV").append(enemySprite[targets[0]-10].enemyData[MySprite.ENEMY_LEVEL]).append(")");
                    }else{
                     bf.append("攻击全体");
                    }
                     for (int i = 0; i < roles[roleIndex].targetIndex.length; i++) {
                    // 绘制小手指出敌方目标
        g.drawImage(finger,  enemyX[roles[roleIndex].targetIndex[i] - 10],  enemyY[roles[roleIndex].targetIndex[i] - 10] - enemySprite[roles[roleIndex].targetIndex[i] - 10].roleImg.getHeight() - shock-5, Graphics.HCENTER | Graphics.BOTTOM);
                     }
                    }
                     }else if (Skill.skillType[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id-1] == 1){
                    for (int i = 0; i < roles[roleIndex].targetIndex.length; i++) {
        g.drawImage(finger,  roleX[roles[roleIndex].targetIndex[i]],  roleY[roles[roleIndex].targetIndex[i]] - roles[roles[roleIndex].targetIndex[i]].battleHeight - shock-5, Graphics.HCENTER | Graphics.BOTTOM);
                     	}
                     bf.append(Skill.skillNote[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id-1]);
                     }
                     }
                } else if (commandState == CMD_ITEM_CHOOSEITEM) {// 道具选择状态
                    TouchManager.changeTouchCmd(MyTools.OK_and_RETURN);
                    int top=boxY + 3;
                    // The item pan uses the same layout as the skill pan, with columns up to seven
                    // characters wide.
                    short rows=(short)((stateBgHeight - 13 - 6)/itemPans.rowSpace) ;
                    itemPans.setRows(rows);
                    itemPans.setPosotion(4, top);
                    itemPans.setSize(SceneCanvas.self.width - 8,  itemPans.rowSpace*rows+6);
                    int columnW = 5 * GameData.FONT_W;
                    if(itemPans.showtype==2)
                     columnW = 6 * GameData.FONT_W;
                    else if(itemPans.showtype==3)
                     columnW = 7 * GameData.FONT_W;
                    itemPans.setColumns((SceneCanvas.self.width - 8) / columnW);
                    itemPans.setColumnSpace((SceneCanvas.self.width - 8) / itemPans.columns);
                    itemPans.paint(g);
                    fontCor = 0xff0000;
                    if (canUsedItems != null) {
                     bf.append(GameData.itemNote[canUsedItems[itemIndex][0] - 1]);
                    }
                } else if (commandState == CMD_ITEM_CHOOSEITEM_CHOOSETARGET) {
                    // 选择道具对象阶段(选择目标)
                	TouchManager.changeTouchCmd(MyTools.OK_and_RETURN);
                    fontCor = 0xff0000;
                    // Item targets below 10 are roles and show the item note with one finger;
                    // enemy targets show the name and a finger on each target, as for attacks.
                    if(roles[roleIndex].targetIndex[0] < 10){
	                        g.drawImage(finger, roleX[roles[roleIndex].targetIndex[0]],
	                                        roleY[roles[roleIndex].targetIndex[0]]  - roles[roles[roleIndex].targetIndex[0]].battleHeight-shock, Graphics.HCENTER | Graphics.BOTTOM);
	                        bf.append(GameData.itemNote[canUsedItems[itemIndex][0] - 1]);
                    }else{
                    	if(roles[roleIndex].statusData[MySprite.STATUS_HP]>0){
	                    	if(roles[roleIndex].targetIndex.length==1){
	                            byte targets[] = roles[roleIndex].targetIndex;
	                           //选择目标时，如果该目标对象死亡，则跳到下一个还活着的目标
	                           if(targets[0]>=10 && enemySprite[targets[0]-10].enemyData[MySprite.ENEMY_HP]<=0){
	                            for (int i = 0; i < enemySprite.length; i++) {
	                           if(enemySprite[i].enemyData[MySprite.ENEMY_HP]>0){
	                            targets[0]=(byte)( i + 10);
	                            break;
	                           }
	                            }
	                           }
		                       bf.append(enemySprite[targets[0]-10].name);
	                    	}
	                        // 绘制小手指出敌方目标
	                        for (int i = 0; i < roles[roleIndex].targetIndex.length; i++)
	                        	g.drawImage(finger,  enemyX[roles[roleIndex].targetIndex[i] - 10],
	                                        enemyY[roles[roleIndex].targetIndex[i] - 10]  - enemySprite[roles[roleIndex].targetIndex[i] - 10].roleImg.getHeight() - shock-5, Graphics.HCENTER | Graphics.BOTTOM);
                    	}
                    }
                }
            } else if (battleState == STATE_WIN || battleState == STATE_LOSE) {
            	TouchManager.changeTouchCmd(MyTools.NONE);
                fontCor = 0xff0000;
                if (battleOverInfo != null && index < battleOverInfo.length) {
                    if (index < battleOverInfo.length) {
                        bf.append(battleOverInfo[index]);
                    }
                }
            }
            int msgBy = 5;
            if(SceneCanvas.self.width<240)
             msgBy=1;
            String msg = bf.toString();
            // Rank tags and the bag text found in the message override the colour, matching the
            // lines win writes into battleOverInfo.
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

    /**
     * In the win state roles hold stand or death poses; otherwise the active role in
     * STATE_PLAYERACT follows actStep while every other role is posed by drawPlayerStand. Rows
     * matching attackStep set the act and frame and move the role by a percentage of the distance
     * to its first target plus a fixed offset.
     */
    private void drawPlayerBody(Graphics g) {
        if (visible) {
         if(battleState == STATE_WIN){
        	 for (int i = 0; i < drawRoleOrder.length; i++) {
	            if(roles[drawRoleOrder[i]].statusData[MySprite.STATUS_HP]>0)
	        	 roles[drawRoleOrder[i]].battleani.setAct(MySprite.STAND);
	            else
	             roles[drawRoleOrder[i]].battleani.setAct(MySprite.DEATH);
        	 }
         }else {
	        for (int i = 0; drawRoleOrder != null && i < drawRoleOrder.length; i++) {
	            if (battleState == STATE_PLAYERACT && drawRoleOrder[i] == roleIndex) {
	                //以下为主动攻击回合时的人物动作设置
	                for (int j = 0; actStep != null && j < actStep.length; j++) {
	                    // Every row whose first column equals attackStep is applied; several rows
	                    // may share a step.
	                    if (actStep[j][0] == attackStep) {
	                        int act = actStep[j][1];
	                        int frame = actStep[j][2];
	                        int xPos = actStep[j][3];
	                        int xPosOff = actStep[j][4];
	                        int yPos = actStep[j][5];
	                        int yPosOff = actStep[j][6];
	                        // Stand, hurt and death rows hand the pose back to drawPlayerStand,
	                        // which chooses among them by HP.
	                        if (act == MySprite.STAND || act == MySprite.HURT || act == MySprite.DEATH) {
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
	                                // An enemy target's x is its slot x plus half its image width;
	                                // once roleImg is gone toX stays 0.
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
	                            // Offset example: from x 200 toward an enemy centre at 60 with
	                            // xPos 50 and xPosOff 10 gives (60-200)*50/100 + 10 = -60.
	                            roles[drawRoleOrder[i]].xoff = (short) ((toX - fromX)* xPos / 100 + xPosOff);
	                            roles[drawRoleOrder[i]].yoff = (short) ((toY - fromY)* yPos / 100 + yPosOff);
	                        }
	                    }
	                }
	                if (actStep != null) {
	                    // After the last scripted step the role returns to its own spot and normal
	                    // pose.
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
        // Poses a role by HP: hurt at or below half of total max HP, standing above it, death at
        // 0; battleWidth and battleHeight are refreshed from block 1 of the new pose for cursor
        // and number placement. A dead role also loses its command and targets.
        if (roles[roleNum].statusData[MySprite.STATUS_HP] > 0) {
            if (roles[roleNum].statusData[MySprite.STATUS_HP] <= roles[roleNum].getTotalHPMax() / 2) {
                // 人物受伤姿势
                roles[roleNum].battleani.setAct(MySprite.HURT);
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
            // A living role with no queued action stands by: startBattle skips an ACT_DEFENCE turn.
            if (roles[roleNum].playerNextAct == -1) {
                roles[roleNum].playerNextAct = ACT_DEFENCE;
            }
        } else {
            roles[roleNum].battleani.setAct(MySprite.DEATH);
            short[] box = roles[roleNum].getBlock(1);
            if (box != null) {
                roles[roleNum].battleWidth = box[2];
                roles[roleNum].battleHeight = box[3];
            }
            roles[roleNum].playerNextAct = -1;
            roles[roleNum].targetIndex = null;
        }
    }

	// 绘制玩家攻击效果
	private void drawPlayerActEffect(Graphics g) {
		// Runs every frame of a player action: target flash or shake on damageFlash steps, the
		// effect animation, floating numbers, then one-time damage on the step before the first
		// headNum row and fade tasks for enemies killed, one step after the last headNum row.
		if (visible && roles[roleIndex].statusData[MySprite.STATUS_HP] > 0) {

			// 敌人受伤闪烁
			if (Config.useEnemyFlash) {
				// With flash images, the red copy is drawn over each enemy target on every
				// damageFlash step.
				for (int i = 0; damageFlash != null && i < damageFlash.length; ++i) {
					if (damageFlash[i] == this.attackStep) {
						for (int j = 0; roles[roleIndex].targetIndex != null
								&& j < roles[roleIndex].targetIndex.length; ++j) {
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
				// Without them, enemy targets are pushed 8 px left on damageFlash steps and
				// restored one step after the last one.
				if (roles[roleIndex].targetIndex[0] >= 10) {
					for (int i = 0; damageFlash != null && i < damageFlash.length; ++i) {
						if (damageFlash[i] == this.attackStep) {
							for (int j = 0; j < roles[roleIndex].targetIndex.length; ++j)
								enemySprite[roles[roleIndex].targetIndex[j] - 10].xoff = -8;
						}
					}
					if (damageFlash != null
							&& this.attackStep == damageFlash[damageFlash.length - 1] + 1)
						for (int j = 0; j < roles[roleIndex].targetIndex.length; ++j)
							enemySprite[roles[roleIndex].targetIndex[j] - 10].xoff = 0;
				}
			}

			// 绘制各种攻击效果
			if (roles[roleIndex].targetIndex[0] < 10) {
				// Role-targeted effects run from the actor to a single target, or stay on the
				// actor when there are several targets; area skills (sRange other than 1) aim at
				// the screen centre.
				if (roles[roleIndex].targetIndex.length <= 1)// 其他人物
					drawEffect(g, roleX[roleIndex], roleY[roleIndex],
							roleX[roles[roleIndex].targetIndex[0]],
							roleY[roles[roleIndex].targetIndex[0]]);
				else
					// 自身
					drawEffect(g, roleX[roleIndex], roleY[roleIndex],
							roleX[roleIndex], roleY[roleIndex]);
			} else if (roles[roleIndex].playerNextAct == ACT_USESKILL) {
				if (roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].sRange == 1) { // 单体
					drawEffect(
							g,
							roleX[roleIndex],
							roleY[roleIndex],
							enemyX[roles[roleIndex].targetIndex[0] - 10],
							enemyY[roles[roleIndex].targetIndex[0] - 10]);
				} else { // 群体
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
				// Damage lands one step before the numbers so drawHeadNum already sees the HP
				// change; haveDoAct keeps it to once per action.
				if (roles[roleIndex].playerNextAct == ACT_ATTACK) {
					// 普通攻击
					int scale = 214748364;
					// Attack damage: total attack times add_atk_def, minus the target's DEF less
					// its DEF_OFFSET, plus 0 to 10, at least 1; attack 50, multiplier 1, DEF 20
					// and a roll of 3 deal 33.
					int off = (Math.abs(SceneCanvas.ran.nextInt()) / scale);
					int reduceHP = roles[roleIndex].getTotalAttack()
							* SmsPan.add_atk_def
							- (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_DEF] - enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_DEF_OFFSET])
							+ off;

					if (reduceHP <= 0)
						reduceHP = 1;

					enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] -= reduceHP;
					if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] < 0)
						enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] = 0;
				} else if (roles[roleIndex].playerNextAct == ACT_USESKILL) {
					String name = Skill.skillLib[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1];
					// The skill applies only if the role still has its MP cost; otherwise the
					// action plays with no effect.
					if (roles[roleIndex].statusData[MySprite.STATUS_MP] >= roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
							.getRoleTotalMpConsume(roles[roleIndex],
									roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level)) {// 玩家
						useSkill(roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id);
					}
				} else if (roles[roleIndex].playerNextAct == ACT_USEITEM
						&& roles[roleIndex].targetIndex[0] < 10) {// 使用道具
					// Items apply only to role targets and only while the bag row still has a
					// count above 0; GameData.useItem receives the target sprites.
					if (canUsedItems != null
							&& roles[roleIndex].choosedItem < canUsedItems.length
							&& canUsedItems[roles[roleIndex].choosedItem][1] > 0) {

						Vector vc = new Vector(1, 1);
						for (int i = 0; roles[roleIndex].targetIndex != null
								&& i < roles[roleIndex].targetIndex.length; ++i) {
							vc.addElement(roles[roles[roleIndex].targetIndex[i]]);
						}
						if (vc.size() > 0) {
							MySprite[] targetRoles = new MySprite[vc.size()];
							vc.copyInto(targetRoles);
							GameData.useItem(targetRoles,
									canUsedItems[roles[roleIndex].choosedItem][0]);
						}
					}
					// choosedItem resets whether or not the item was used.
					roles[roleIndex].choosedItem = 0;
				}

				haveDoAct = true;
			}

			// 移除死人
			if (headNum != null && this.attackStep == headNum[headNum.length - 1][0] + 1
					&& this.haveDoHide == false) {
				// Enemies whose HP fell during this action to 0 get a ClearEnemyTask on the shared
				// timer, run every 50 ms, and their flash image is dropped.
				for (int j = 0; j < enemySprite.length; ++j) {
					if (enemySprite[j].enemyData[MySprite.ENEMY_HP] < enemySprite[j].hpLast
							&& enemySprite[j].enemyData[MySprite.ENEMY_HP] <= 0) {
						ClearEnemyTask clearEnemyTask = new ClearEnemyTask();
						clearEnemyTask.sprite = enemySprite[j];
						if (Config.useEnemyFlash)
							enemyFlash[j] = null;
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
	 * For each effectStep row matching attackStep, shows that frame of battleEffectAni at a point
	 * interpolated between (x0, y0) and (x1, y1) by percent plus offset; from x 40 toward 200 at
	 * 75 percent with offset -5 it lands at 40 + 120 - 5 = 155.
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
		// On each headNum step numbers float above changed sprites with that row's vertical
		// offset, measured against hpLast and mpLast from startBattle. Type 1 (player action)
		// shows enemy HP losses and role HP changes and MP gains; type 2 (enemy action) shows
		// enemy HP and MP gains and role HP and MP changes, or miss when the dodge succeeded.
		for (int i = 0; headNum != null && i < headNum.length; i++) {
			if (headNum[i][0] == this.attackStep) {
				int yOff = headNum[i][1];

				if (type == 1) {
					for (int j = 0; j < enemySprite.length; ++j) {
						if (enemySprite[j].enemyData[MySprite.ENEMY_HP] < enemySprite[j].hpLast) {
							Tools.drawFontWithShadow2(
									g,
									String.valueOf(enemySprite[j].enemyData[MySprite.ENEMY_HP]
											- enemySprite[j].hpLast), enemyX[j],
									enemyY[j] - enemySprite[j].roleImg.getHeight() + yOff,
									0xF15500, 0x721509, Graphics.HCENTER | Graphics.BOTTOM);
						}
					}
					for (int j = 0; j < roles.length; ++j) {
						if (roles[j].statusData[MySprite.STATUS_HP] > roles[j].hpLast) {
							Tools.drawFontWithShadow2(g,
									"+"
											+ String.valueOf(roles[j].statusData[MySprite.STATUS_HP]
													- roles[j].hpLast), roleX[j],
									roleY[j] - roles[j].battleHeight + yOff, 0xF15500,
									0x721509, Graphics.HCENTER | Graphics.BOTTOM);
						} else if (roles[j].statusData[MySprite.STATUS_HP] < roles[j].hpLast) {
							Tools.drawFontWithShadow2(g,
									String.valueOf(roles[j].statusData[MySprite.STATUS_HP]
											- roles[j].hpLast), roleX[j],
									roleY[j] - roles[j].battleHeight + yOff, 0xF15500,
									0x721509, Graphics.HCENTER | Graphics.BOTTOM);
						}
						if (roles[j].statusData[MySprite.STATUS_MP] > roles[j].mpLast) {
							Tools.drawFontWithShadow2(g,
									"+"
											+ String.valueOf(roles[j].statusData[MySprite.STATUS_MP]
													- roles[j].mpLast), roleX[j],
									roleY[j] - roles[j].battleHeight + yOff, 0x1481DD,
									0x142153, Graphics.HCENTER | Graphics.BOTTOM);
						}
					}
				}
				if (type == 2) {// 敌方
					for (int j = 0; j < enemySprite.length; ++j) {
						if (enemySprite[j].enemyData[MySprite.ENEMY_MP] > enemySprite[j].mpLast) {
							Tools.drawFontWithShadow2(
									g,
									"+"
											+ String.valueOf(enemySprite[j].enemyData[MySprite.ENEMY_MP]
													- enemySprite[j].mpLast), enemyX[j],
									enemyY[j] - enemySprite[j].roleImg.getHeight() + yOff,
									0x1481DD, 0x142153, Graphics.HCENTER | Graphics.BOTTOM);
						}
						if (enemySprite[j].enemyData[MySprite.ENEMY_HP] > enemySprite[j].hpLast) {
							Tools.drawFontWithShadow2(
									g,
									"+"
											+ String.valueOf(enemySprite[j].enemyData[MySprite.ENEMY_HP]
													- enemySprite[j].hpLast), enemyX[j],
									enemyY[j] - enemySprite[j].roleImg.getHeight() + yOff,
									0xF15500, 0x721509, Graphics.HCENTER | Graphics.BOTTOM);
						}
					}
					for (int j = 0; j < roles.length; ++j) {
						// The miss label is drawn once per role in this loop, always at
						// beatRoleIndex.
						if (dodgeSuccess) {
							Tools.drawFontWithShadow2(g,
									"miss",
									roleX[beatRoleIndex],
									roleY[beatRoleIndex]
											- roles[beatRoleIndex].battleHeight + yOff,
									0x1481DD, 0x142153, Graphics.HCENTER | Graphics.BOTTOM);
						} else {
							if (roles[j].statusData[MySprite.STATUS_HP] > roles[j].hpLast) {
								Tools.drawFontWithShadow2(g,
										"+"
												+ String.valueOf(roles[j].statusData[MySprite.STATUS_HP]
														- roles[j].hpLast), roleX[j],
										roleY[j] - roles[j].battleHeight + yOff, 0xF15500,
										0x721509, Graphics.HCENTER | Graphics.BOTTOM);
							} else if (roles[j].statusData[MySprite.STATUS_HP] < roles[j].hpLast) {
								Tools.drawFontWithShadow2(g,
										String.valueOf(roles[j].statusData[MySprite.STATUS_HP]
												- roles[j].hpLast), roleX[j],
										roleY[j] - roles[j].battleHeight + yOff, 0xF15500,
										0x721509, Graphics.HCENTER | Graphics.BOTTOM);
							}
							if (roles[j].statusData[MySprite.STATUS_MP] > roles[j].mpLast) {
								Tools.drawFontWithShadow2(g,
										"+"
												+ String.valueOf(roles[j].statusData[MySprite.STATUS_MP]
														- roles[j].mpLast), roleX[j],
										roleY[j] - roles[j].battleHeight + yOff, 0x1481DD,
										0x142153, Graphics.HCENTER | Graphics.BOTTOM);
							} else if (roles[j].statusData[MySprite.STATUS_MP] < roles[j].mpLast) {
								Tools.drawFontWithShadow2(g,
										String.valueOf(roles[j].statusData[MySprite.STATUS_MP]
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
		// Scripts an enemy action by fixed steps: on step 1 the enemy shifts 5 px, on step 2 the
		// hit or skill resolves once, on step 8 offsets reset; effects and numbers come from the
		// loaded effectStep and headNum.
		if (visible && enemySprite[enemyIndex].enemyData[MySprite.ENEMY_HP] > 0) {
			if (this.attackStep == 1) {
				enemySprite[enemyIndex].xoff = 5;
			}

			if (enemyNextAct == ACT_ATTACK) {

				if (this.attackStep == 2 && haveDoAct == false) {// 普通攻击

					// Dodge: a roll of 0 to 100 at or below the role's total dodge misses, so
					// dodge 15 covers 16 of the 101 possible values.
					int dodge = roles[beatRoleIndex].getTotalDodge();
					int dodgeScale = 21474836;

					int ranNum = Math.abs(SceneCanvas.ran.nextInt()) / dodgeScale;

					/** 躲避成功 */
					if ((ranNum) <= dodge) {
						dodgeSuccess = true;
					} else {
						dodgeSuccess = false;
					}

					int reduceHP = 0;
					int offScale = 429496729;

					if (dodgeSuccess == false) {
						// Damage: enemy ATK plus its attack offset, minus role defence times
						// add_atk_def, plus 0 to 5, minus turnsOfAddDef_off while turnsOfAddDef is
						// positive, at least 1; ATK 60, defence 25 and a roll of 2 deal 37.
						int off = (Math.abs(SceneCanvas.ran.nextInt()) / offScale);

						/** 不躲避成功：计算减血数值 */
						reduceHP = enemySprite[enemyIndex].enemyData[MySprite.ENEMY_ATK]
								+ enemySprite[enemyIndex].enemyData[MySprite.ENEMY_ATTACK_OFFSET]
								- roles[beatRoleIndex].getTotalDefence() * SmsPan.add_atk_def
								+ off;
						if (roles[beatRoleIndex].turnsOfAddDef > 0)
							reduceHP -= roles[beatRoleIndex].turnsOfAddDef_off;

						if (reduceHP <= 0) {
							reduceHP = 1;
						}
						roles[beatRoleIndex].statusData[MySprite.STATUS_HP] -= reduceHP;
						if (roles[beatRoleIndex].statusData[MySprite.STATUS_HP] < 0) {
							roles[beatRoleIndex].statusData[MySprite.STATUS_HP] = 0;
						}
					}

					// haveDoAct is set on a dodge as well, so the roll happens once per action.
					haveDoAct = true;
				} else if (this.attackStep == 8) {
					enemySprite[enemyIndex].xoff = 0;
					roles[beatRoleIndex].xoff = 0;
					roles[beatRoleIndex].yoff = 0;
				}

				if (dodgeSuccess == false)
					drawEffect(g, enemyX[enemyIndex], enemyY[enemyIndex],
							roleX[beatRoleIndex], roleY[beatRoleIndex]);
			} else if (enemyNextAct == ACT_USESKILL) {
				// MP is checked again when the skill resolves; if it falls short no skill effect
				// is drawn.
				if (this.attackStep == 2 && haveDoAct == false) {
					// 敌人使用技能
					short totalMp = Skill.skillMP[enemyChoosedSkillNum - 1][0];
					if (enemySprite[enemyIndex].enemyData[MySprite.ENEMY_MP] >= totalMp) {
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

		/**
		 * Each run adds one to count; even counts 2 to 10 toggle visibility five times, and run 11
		 * cancels the task, clears roleImg and releases pauseStep, so a fade lasts 11 runs, about
		 * 550 ms at the 50 ms period.
		 */
		public void run() {
			count++;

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
	 * Clears skill cooldowns and the defence bonus on every role so none carries into the next
	 * battle; win and battleLose call it.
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

	/**
	 * Ends the battle as a victory: hands out experience, money, equipment,
	 * items and stuff, and collects the messages for the result panel.
	 */
	public void win() {
		// Cooldowns and defence bonuses are cleared before updateRoleData saves the roles.
		battleRecover();
		Main.self.playMusic(GameData.BATTLE_WIN, 1, Config.musicVolumn);
		// Story battles skip every reward and show only a single victory line.
		if (!SceneCanvas.self.game.eventManager.storyBattle) {
			Vector<String> vc = new Vector<String>();
			int money = 0;
			short levelRan = 0;
			int rewardedRoles = 0;
			vc.addElement("\u6218\u6597\u80dc\u5229");
			boolean isOutLVLimit = false;
			int i;
			// A role earns experience if below SmsPan.lvLimit, or at or above it with the limit
			// bought, and if statusData[3] is positive or dbTraining is on; capped roles get a
			// message line instead.
			for (i = 0; i < this.roles.length; i++) {
				if (SmsPan.isBuyLvLimit && this.roles[i].statusData[0] >= SmsPan.lvLimit
						|| this.roles[i].statusData[0] < SmsPan.lvLimit) {
					if (this.roles[i].statusData[3] > 0 || SmsPan.dbTraining) {
						int exp = 0;
						rewardedRoles++;
						if (!SmsPan.isNoAmerce) {
							// the reward depends on the level gap between role and enemy
							for (int j = 0; this.enemySprite != null && j < this.enemySprite.length; j++) {
								// levelGap bands: below -3 gives 120 percent of the enemy's exp
								// and money, -3 to 3 full, 4 to 5 80 percent, 6 to 8 half, above 8
								// just 1 each; levelRan adds 120, 100, 80, 50 or 50 per enemy.
								int levelGap = this.roles[i].statusData[MySprite.STATUS_LV] - this.enemySprite[j].enemyData[MySprite.ENEMY_LEVEL];
								if (levelGap < -3) {
									exp += this.enemySprite[j].enemyData[MySprite.ENEMY_EXP] * 120 / 100;
									money += this.enemySprite[j].enemyData[MySprite.ENEMY_MONEY] * 120 / 100;
									levelRan += 120;
								} else if (levelGap >= -3 && levelGap <= 3) {
									exp += this.enemySprite[j].enemyData[MySprite.ENEMY_EXP];
									money += this.enemySprite[j].enemyData[MySprite.ENEMY_MONEY];
									levelRan += 100;
								} else if (levelGap > 3 && levelGap <= 5) {
									exp += this.enemySprite[j].enemyData[MySprite.ENEMY_EXP] * 80 / 100;
									money += this.enemySprite[j].enemyData[MySprite.ENEMY_MONEY] * 80 / 100;
									levelRan += 80;
								} else if (levelGap > 5 && levelGap <= 8) {
									exp += this.enemySprite[j].enemyData[MySprite.ENEMY_EXP] / 2;
									money += this.enemySprite[j].enemyData[MySprite.ENEMY_MONEY] / 2;
									levelRan += 50;
								} else {
									exp++;
									money++;
									levelRan += 50;
								}
							}
						} else {
							// With isNoAmerce on only the two upper bands apply, so higher-level
							// roles still get full rewards.
							for (int j = 0; this.enemySprite != null && j < this.enemySprite.length; j++) {
								if (this.roles[i].statusData[MySprite.STATUS_LV] - this.enemySprite[j].enemyData[MySprite.ENEMY_LEVEL] < -3) {
									exp += this.enemySprite[j].enemyData[MySprite.ENEMY_EXP] * 120 / 100;
									money += this.enemySprite[j].enemyData[MySprite.ENEMY_MONEY] * 120 / 100;
									levelRan += 120;
								} else {
									exp += this.enemySprite[j].enemyData[MySprite.ENEMY_EXP];
									money += this.enemySprite[j].enemyData[MySprite.ENEMY_MONEY];
									levelRan += 100;
								}
							}
						}
						if (exp > 0) {
							// With the exp bonus active or permanent and a multiplier above 1,
							// experience is multiplied by dbExp[2] before it is added.
							if (SmsPan.dbExp[0] <= 0 && !SmsPan.forever_dbExp || SmsPan.dbExp[2] <= 1) {
								vc.addElement(this.roles[i].name
										+ "\u83b7\u5f97\u7ecf\u9a8c" + exp);
							} else {
								exp *= SmsPan.dbExp[2];
								vc.addElement(this.roles[i].name
										+ "\u83b7\u5f97" + SmsPan.dbExp[2] + "\u500d\u7ecf\u9a8c" + exp);
							}
						}
						this.roles[i].statusData[MySprite.STATUS_EXP] += exp;
						// level up as long as the experience reaches the next threshold
						while (this.roles[i].statusData[MySprite.STATUS_EXP] >= this.roles[i].statusData[MySprite.STATUS_NEXTEXP]) {
							this.roles[i].statusData[MySprite.STATUS_LV]++;
							this.roles[i].latent += SmsPan.dbLatent[1] + 5;
							this.roles[i].knack += 1;
							// The threshold grows by (newLevel + 9) * newLevel * 6, so reaching
							// level 5 adds 14*5*6 = 420; each level also refills HP and MP and
							// grants dbLatent[1] + 5 latent points and one knack point.
							this.roles[i].statusData[MySprite.STATUS_NEXTEXP] += (this.roles[i].statusData[MySprite.STATUS_LV] + 9)
									* this.roles[i].statusData[MySprite.STATUS_LV] * 6;
							this.roles[i].statusData[MySprite.STATUS_HP] = this.roles[i].getTotalHPMax();
							this.roles[i].statusData[MySprite.STATUS_MP] = this.roles[i].getTotalMPMax();
							vc.addElement(this.roles[i].name
									+ "\u5347\u5230" + this.roles[i].statusData[MySprite.STATUS_LV] + "\u7ea7");
							vc.addElement("\u9886\u609f\u70b9\u589e\u52a0" + (SmsPan.dbLatent[1] + 5));
							vc.addElement("\u6280\u80fd\u70b9\u589e\u52a01");
						}
					}
				} else {
					vc.addElement(this.roles[i].name + "\u5df2\u8fbe"
							+ SmsPan.lvLimit + "\u7ea7\u4e0a\u9650\uff0c\u65e0\u6cd5\u5347\u7ea7");
					isOutLVLimit = true;
				}
			}
			if (isOutLVLimit) {
				vc.addElement("\u8bf7\u5f00\u542f\u7b49\u7ea7\u4e0a\u9650\u529f\u80fd");
			}
			// A limited exp bonus loses one use per won battle, whether or not it applied to
			// anyone.
			if (!SmsPan.forever_dbExp && SmsPan.dbExp[0] > 0) {
				SmsPan.dbExp[0]--;
				if (SmsPan.dbExp[0] <= 0) {
					vc.addElement(String.valueOf(SmsPan.dbExp[2])
							+ "\u500d\u7ecf\u9a8c\u673a\u4f1a\u5df2\u6d88\u8017\u5b8c");
				} else {
					vc.addElement("\u8fd8\u6709" + SmsPan.dbExp[0] + "\u6b21" + SmsPan.dbExp[2]
							+ "\u500d\u7ecf\u9a8c\u673a\u4f1a");
				}
			}
			// Role data is saved before money and drops are added.
			GameData.updateRoleData(this.roles);
			// money was summed once per rewarded role, so this division gives the per-battle
			// amount, truncated.
			money /= Math.max(rewardedRoles, 1);
			// Two rewarded roles level with a 100-money enemy sum 200, which divides back to 100;
			// the money bonus then multiplies by dbCimelia[2] when active.
			if (money > 0) {
				if (SmsPan.dbCimelia[0] <= 0 && !SmsPan.forever_dbCimelia || SmsPan.dbCimelia[2] <= 1) {
					vc.addElement("\u83b7\u5f97\u94f6\u4e24" + money);
				} else {
					money *= SmsPan.dbCimelia[2];
					vc.addElement("\u83b7\u5f97" + SmsPan.dbCimelia[2] + "\u500d\u94f6\u4e24" + money);
				}
			}
			GameData.money += money;
			GameData.readItemData();
			// average level factor in percent, used to scale the drop chances
			levelRan /= this.enemySprite.length * Math.max(rewardedRoles, 1);
			// With the example above levelRan is (100 + 100) / (1 * 2) = 100, leaving drop chances
			// unchanged; each enemy rolls equipment if the equipment bag has room and items and
			// stuff if the item bag has room, else a bag-full line is added.
			for (i = 0; this.enemySprite != null && i < this.enemySprite.length; i++) {
				if (GameData.getEquipSum() < GameData.equipBoxSum) {
					for (int j = 0; this.enemySprite[i].enemyEquip != null
							&& j < this.enemySprite[i].enemyEquip.length; j++) {
						boolean addEquip = false;
						// Equipment without a chance entry never drops.
						if (this.enemySprite[i].enemyEquipRnd != null && j < this.enemySprite[i].enemyEquipRnd.length) {
							byte equipType = 0;
							if (this.enemySprite[i].enemyEquipType != null
									&& j < this.enemySprite[i].enemyEquipType.length) {
								equipType = this.enemySprite[i].enemyEquipType[j];
							}
							// An entry needs an elite tier at least its type, so type 0 drops from
							// any enemy and type 3 only from leaders.
							if (this.enemySprite[i].eliteEnemy >= equipType) {
								int gl = this.enemySprite[i].enemyEquipRnd[j];
								// Drop bonus multipliers: 2 doubles, 3 gives 250 percent, 4
								// triples, 5 gives 350 percent; chance 50 at multiplier 3 and
								// levelRan 120 becomes 125 and then 150, so the 0 to 1000 roll
								// succeeds about 15 percent of the time.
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
								gl = gl * levelRan / 100;
								if (rnd <= gl) {
									addEquip = true;
								} else {
									addEquip = false;
								}
							}
						}
						if (addEquip) {
							if (this.enemySprite[i].enemyEquip[j] <= Equip.equipLib.length) {
								// Rank roll: 1 to 1000 plus 200 per buyGTimes against the running
								// sum of enemyEquipRankRnd; with 700, 250 and 50 a roll up to 700
								// is rank 1, 701 to 950 rank 2, 951 to 1000 rank 3, and anything
								// above falls back to rank 1.
								int rand = Equip.getRandInt(1, 1000);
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
								// Repeated drops share one line: the single character before the
								// counter character is read as the count and replaced by count +
								// 1.
								for (int k = 0; k < vc.size(); k++) {
									String str = vc.elementAt(k);
									if (str.indexOf(tipInfo) >= 0) {
										int pos = str.indexOf("\u4ef6");
										int amount = Integer.parseInt(str.substring(pos - 1, pos));
										vc.setElementAt(tipInfo + (amount + 1) + "\u4ef6", k);
										haveSameEquip = true;
									}
								}
								if (!haveSameEquip) {
									vc.addElement(tipInfo + "1\u4ef6");
								}
								continue;
							}
							// IDs beyond Equip.equipLib are reported on the console and not added.
							System.out.println("\u654c\u4eba" + this.enemySprite[i].name + "\u7684\u88c5\u5907"
									+ this.enemySprite[i].enemyEquip[j] + "\u8d8a\u754c");
						}
					}
				} else {
					vc.addElement("\u5305\u88f9\u4e2d\u88c5\u5907\u683c\u5b50\u4e0d\u591f\uff0c\u8bf7\u53ca\u65f6\u6e05\u7406");
				}
				if (GameData.getItemSum() < GameData.itemBoxSum) {
					int j;
					for (j = 0; this.enemySprite[i].enemyItem != null && j < this.enemySprite[i].enemyItem.length; j++) {
						boolean addItem = false;
						// Items without a chance entry never drop, unlike stuff below.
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
								// IDs in fixedRateItems use a base chance of 800 instead of their
								// table value, before the bonus and levelRan scaling.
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
						// Items past GameData.itemLib are ignored; each success adds one to the
						// bag and updates its message line.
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
								vc.addElement("\u83b7\u5f97"
										+ GameData.itemLib[this.enemySprite[i].enemyItem[j] - 1] + "1\u4e2a");
							}
							GameData.addItem(this.enemySprite[i].enemyItem[j], 1);
						}
					}
					for (j = 0; this.enemySprite[i].enemyStuff != null && j < this.enemySprite[i].enemyStuff.length; j++) {
						// Stuff without a chance entry always drops; stuffLib is indexed by the
						// stuff ID divided by 10.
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
								vc.addElement("\u83b7\u5f97"
										+ GameData.stuffLib[this.enemySprite[i].enemyStuff[j] / 10] + "1\u4e2a");
							}
							GameData.addStuff(this.enemySprite[i].enemyStuff[j], 1);
						}
					}
				} else {
					vc.addElement("\u5305\u88f9\u4e2d\u7269\u54c1\u683c\u5b50\u4e0d\u591f\uff0c\u8bf7\u53ca\u65f6\u6e05\u7406");
				}
			}
			// A limited drop bonus also loses one use per won battle.
			if (!SmsPan.forever_dbCimelia && SmsPan.dbCimelia[0] > 0) {
				SmsPan.dbCimelia[0]--;
				if (SmsPan.dbCimelia[0] <= 0) {
					vc.addElement("\u83b7\u5f97\u94f6\u4e24\u3001\u7269\u54c1\u6982\u7387"
							+ SmsPan.dbCimelia[2] + "\u500d\u7684\u673a\u4f1a\u5df2\u6d88\u8017\u5b8c");
				} else {
					vc.addElement("\u8fd8\u6709" + SmsPan.dbCimelia[0]
							+ "\u6b21\u83b7\u5f97\u94f6\u4e24\u3001\u7269\u54c1\u6982\u7387" + SmsPan.dbCimelia[2]
							+ "\u500d\u7684\u673a\u4f1a");
				}
			}
			if (vc.size() > 0) {
				this.battleOverInfo = new String[vc.size()];
				vc.copyInto(this.battleOverInfo);
			}
			this.index = 0;
			this.battleState = STATE_WIN;
			return;
		}
		// Story battle path: victory line only, no rewards.
		this.battleOverInfo = new String[] { "\u6218\u6597\u80dc\u5229" };
		this.index = 0;
		this.battleState = STATE_WIN;
	}

	/**
	 * Shell sort of the rows in descending order of the value at compIndex.
	 */
	public void sort(short[][] rows, byte compIndex) {
		// Gaps halve from n/2 down to 1; each row is held in temp and rows with a smaller key
		// shift right by gap until one with an equal or greater key is met, so the largest keys
		// end first. Rows with equal keys may change order.
		if (rows != null) {
			int n = rows.length;
			for (int gap = n / 2; gap != 0; gap /= 2) {
				for (int i = gap; i < n; i++) {
					short[] temp = rows[i];
					int pointer = i - gap;
					for (short[] row = rows[pointer]; temp[compIndex] > row[compIndex]
							&& pointer >= 0 && pointer < n; row = rows[pointer]) {
						rows[pointer + gap] = rows[pointer];
						pointer -= gap;
						// Breaking here stops the loop header from reading rows at a negative
						// pointer.
						if (pointer < 0 || pointer >= n) {
							break;
						}
					}
					rows[pointer + gap] = temp;
				}
			}
		}
	}

    /**
     * Applies a skill by name. In STATE_PLAYERACT the active role pays getRoleTotalMpConsume and
     * hits its targetIndex; in STATE_ENEMYACT the acting enemy pays Skill.skillMP[id-1][0] and
     * mostly hits beatRoleIndex. Player damage skills share a pattern: getTotalHPLossOfOneEnemy
     * times add_atk_def, minus the target's DEF plus DEF_OFFSET, at least 1, with HP floored at 0.
     * A name not listed here does nothing and costs nothing.
     */
    public void useSkill(int skillNum) {
        String skillName = Skill.skillLib[skillNum - 1];
        
        if (battleState == STATE_PLAYERACT) { // human skills
            // Single-target hit with the shared formula: 300 skill damage, multiplier 1 and DEF 80
            // with no offset deal 220.
            if (skillName.equals("穿云气")) {
                short totalMP = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                    .getRoleTotalMpConsume(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                roles[roleIndex].statusData[MySprite.STATUS_MP] -= totalMP;
                short tatalHPLossOfEnemy = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
					.getTotalHPLossOfOneEnemy(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
				tatalHPLossOfEnemy = (short)(SmsPan.add_atk_def * tatalHPLossOfEnemy);
				int reduceHP = 0;
				reduceHP += (tatalHPLossOfEnemy);
				reduceHP -= (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_DEF] +
						enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_DEF_OFFSET]);
				if (reduceHP <= 0) {
					reduceHP = 1;
				}
				enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] 
				            -= reduceHP;
				if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] < 0) {
					enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] = 0;
				}
            }
            else if (skillName.equals("六脉神剑")) {
                // Hits every enemy slot with the shared formula; slots already at 0 stay at 0 and
                // show no number.
                short totalMP = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                    .getRoleTotalMpConsume(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                roles[roleIndex].statusData[MySprite.STATUS_MP] -= totalMP;
                short tatalHPLossOfEnemy = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getTotalHPLossOfOneEnemy(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                 tatalHPLossOfEnemy = (short)(SmsPan.add_atk_def * tatalHPLossOfEnemy);
                 for (int i = 0; enemySprite != null && i < enemySprite.length; i++) {
                	 int reduceHP = 0;
                	 reduceHP += (tatalHPLossOfEnemy);
                	 reduceHP -= (enemySprite[i].enemyData[MySprite.ENEMY_DEF] +
                			 enemySprite[i].enemyData[MySprite.ENEMY_DEF_OFFSET]);
                	 if (reduceHP <= 0) {
                		 reduceHP = 1;
                	 }
                	 enemySprite[i].enemyData[MySprite.ENEMY_HP] 
                	            -= reduceHP;
                	 if (enemySprite[i].enemyData[MySprite.ENEMY_HP] < 0) {
                		 enemySprite[i].enemyData[MySprite.ENEMY_HP] = 0;
                	 }
                 }
            }
            else if (skillName.equals("无相神功")) {
                // Before max level one target, at max level every enemy; each hit has a stopPro
                // percent chance to deal double, stopPro being skillDamage[4] plus skillDamage[5]
                // times the level of roles[roleIndex].skill[skillIndex].
                short totalMP = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getRoleTotalMpConsume(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                roles[roleIndex].statusData[MySprite.STATUS_MP] -= totalMP;
                short stopPro = (short)(Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                      [4] + Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                      [5] * roles[roleIndex].skill[skillIndex].level);
                short tatalHPLossOfEnemy = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getTotalHPLossOfOneEnemy(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                 tatalHPLossOfEnemy = (short)(SmsPan.add_atk_def * tatalHPLossOfEnemy);
                 if (!roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].isReachLevelMax()) {
                	 int reduceHP = 0;
                	 reduceHP += (tatalHPLossOfEnemy);
                	 reduceHP -= (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_DEF] +
                    		 enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_DEF_OFFSET]);
                	 if (reduceHP <= 0) {
                		 reduceHP = 1;
                	 }
                	 byte rnd = (byte)Equip.getRandInt(1, 100);
                	 if (rnd <= stopPro) {
                		 reduceHP *= 2;
                	 }
                     enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] 
                                 -= reduceHP;
                     if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] < 0) {
                         enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] = 0;
                     }
                 }
                 else {
                	 for (int i = 0; i < enemySprite.length; i++) {
                    	 int reduceHP = 0;
                    	 reduceHP += (tatalHPLossOfEnemy);
                    	 reduceHP -= (enemySprite[i].enemyData[MySprite.ENEMY_DEF] +
                        		 enemySprite[i].enemyData[MySprite.ENEMY_DEF_OFFSET]);
                    	 if (reduceHP <= 0) {
                    		 reduceHP = 1;
                    	 }
                    	 byte rnd = (byte)Equip.getRandInt(1, 100);
                    	 if (rnd <= stopPro) {
                    		 reduceHP *= 2;
                    	 }
                    	 enemySprite[i].enemyData[MySprite.ENEMY_HP] 
                    	            -= reduceHP;
                    	 if (enemySprite[i].enemyData[MySprite.ENEMY_HP] < 0) {
                    		 enemySprite[i].enemyData[MySprite.ENEMY_HP] = 0;
                    	 }
                     }
                }
            }
            else if (skillName.equals("人剑合一")) {
                // Damage grows with missing HP: (max HP - HP) times (level + 1), so a role missing
                // 150 HP at level 2 deals 450 before defence.
                short totalMP = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getRoleTotalMpConsume(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                roles[roleIndex].statusData[MySprite.STATUS_MP] -= totalMP;
                int tatalHPLossOfEnemy = (roles[roleIndex].getTotalHPMax() - roles[roleIndex].statusData[MySprite.STATUS_HP]) * 
                            (roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level + 1);
                tatalHPLossOfEnemy *= SmsPan.add_atk_def;
                int reduceHP = 0;
				reduceHP += (tatalHPLossOfEnemy);
				reduceHP -= (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_DEF] +
						enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_DEF_OFFSET]);
				if (reduceHP <= 0) {
					reduceHP = 1;
				}
				enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] 
				            -= reduceHP;
				if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] < 0) {
					enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] = 0;
				}
            }
            else if (skillName.equals("沧海明月")) {
                // Usable only with stopTime at 0; it sets a one-round cooldown that
                // changeTurnEffect clears. After the hit, a stopPro percent roll on a surviving
                // target sets ENEMY_STOP_ACT to 1, so startBattle skips that enemy's next action.
                if (roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].stopTime <= 0) {
                    roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].stopTime = 1;
                    short totalMP = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                        .getRoleTotalMpConsume(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                    roles[roleIndex].statusData[MySprite.STATUS_MP] -= totalMP;
                    short stopPro = (short)(Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                        [4] + Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                        [5] * roles[roleIndex].skill[skillIndex].level);
                    short tatalHPLossOfEnemy = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                        .getTotalHPLossOfOneEnemy(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                    tatalHPLossOfEnemy = (short)(SmsPan.add_atk_def * tatalHPLossOfEnemy);
                    int reduceHP = 0;
                    reduceHP += (tatalHPLossOfEnemy);
                    reduceHP -= (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_DEF] +
                            enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_DEF_OFFSET]);
                    if (reduceHP <= 0) {
                        reduceHP = 1;
                    }
                    enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] 
                                -= reduceHP;
                    if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] < 0) {
                        enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] = 0;
                    }
                    byte rnd = (byte)Equip.getRandInt(1, 100);
                    if (rnd <= stopPro && enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] > 0) {
                        enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_STOP_ACT] = 1;
                    }
                }
            }
            else if (skillName.equals("玄冥神掌")) {
                // On a stopPro roll damage rises by 4 percent per level + 1: 100 damage at level 4
                // becomes 100 + 100*4*5/100 = 120.
                short totalMP = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getRoleTotalMpConsume(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                roles[roleIndex].statusData[MySprite.STATUS_MP] -= totalMP;
                short stopPro = (short)(Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                      [4] + Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                      [5] * roles[roleIndex].skill[skillIndex].level);
                short tatalHPLossOfEnemy = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getTotalHPLossOfOneEnemy(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                 tatalHPLossOfEnemy = (short)(SmsPan.add_atk_def * tatalHPLossOfEnemy);
                 int reduceHP = 0;
                 reduceHP += (tatalHPLossOfEnemy);
                 reduceHP -= (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_DEF] +
                		 enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_DEF_OFFSET]);
                 if (reduceHP <= 0) {
                	 reduceHP = 1;
                 }
                 byte rnd = (byte)Equip.getRandInt(1, 100);
                 if (rnd <= stopPro) {
                	 reduceHP += reduceHP * 4 * (roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level + 1) / 100;
                 }
                 enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] 
                             -= reduceHP;
                 if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] < 0) {
                     enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] = 0;
                 }
            }
            else if (skillName.equals("吸星大法")) {
                // On a stopPro roll the target also loses MP equal to the damage, floored at 0,
                // and damage rises by 4 percent per level + 1 of that amount; at max level every
                // enemy is hit.
                short totalMP = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getRoleTotalMpConsume(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                roles[roleIndex].statusData[MySprite.STATUS_MP] -= totalMP;
                short stopPro = (short)(Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                      [4] + Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                      [5] * roles[roleIndex].skill[skillIndex].level);
                short tatalHPLossOfEnemy = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getTotalHPLossOfOneEnemy(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                 tatalHPLossOfEnemy = (short)(SmsPan.add_atk_def * tatalHPLossOfEnemy);
                 if (!roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].isReachLevelMax()) {
                	 int reduceHP = 0;
                	 reduceHP += (tatalHPLossOfEnemy);
                	 reduceHP -= (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_DEF] +
                    		 enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_DEF_OFFSET]);
                	 if (reduceHP <= 0) {
                		 reduceHP = 1;
                	 }
                	 byte rnd = (byte)Equip.getRandInt(1, 100);
                	 if (rnd <= stopPro) {
                		 int reduceMp = reduceHP;
                         enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_MP] 
                                     -= reduceMp;
                         if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_MP] < 0) {
                        	 enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_MP] = 0;
                         }
                         reduceHP += reduceMp * 4 * (roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level + 1) / 100;
                	 }
                	 enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] 
                    	            -= reduceHP;
                     if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] < 0) {
                         enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] = 0;
                     }
                 }
                 else {
                	 for (int i = 0; enemySprite != null && i < enemySprite.length; i++) {
                    	 int reduceHP = 0;
                    	 reduceHP += (tatalHPLossOfEnemy);
                    	 reduceHP -= (enemySprite[i].enemyData[MySprite.ENEMY_DEF] +
                        		 enemySprite[i].enemyData[MySprite.ENEMY_DEF_OFFSET]);
                    	 if (reduceHP <= 0) {
                    		 reduceHP = 1;
                    	 }
                    	 byte rnd = (byte)Equip.getRandInt(1, 100);
                    	 if (rnd <= stopPro) {
                    		 int reduceMp = reduceHP;
                             enemySprite[i].enemyData[MySprite.ENEMY_MP] 
                                         -= reduceMp;
                             if (enemySprite[i].enemyData[MySprite.ENEMY_MP] < 0) {
                            	 enemySprite[i].enemyData[MySprite.ENEMY_MP] = 0;
                             }
                             reduceHP += reduceMp * 4 * (roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level + 1) / 100;
                    	 }
                    	 enemySprite[i].enemyData[MySprite.ENEMY_HP] 
                        	            -= reduceHP;
                         if (enemySprite[i].enemyData[MySprite.ENEMY_HP] < 0) {
                             enemySprite[i].enemyData[MySprite.ENEMY_HP] = 0;
                         }
                     }
                }
            }
            else if (skillName.equals("九阳神功")) {
                // Surviving targets get a negative DEF_OFFSET from skillDamage[4], skillDamage[5]
                // and the level, held for level/3 + 2 rounds (level 6 gives 4), counted down in
                // changeTurnEffect.
                short totalMP = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getRoleTotalMpConsume(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                roles[roleIndex].statusData[MySprite.STATUS_MP] -= totalMP;
                short tatalHPLossOfEnemy = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getTotalHPLossOfOneEnemy(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                 tatalHPLossOfEnemy = (short)(SmsPan.add_atk_def * tatalHPLossOfEnemy);
                 if (!roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].isReachLevelMax()) {
                	 int reduceHP = 0;
                	 reduceHP += (tatalHPLossOfEnemy);
                	 reduceHP -= (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_DEF] +
                    		 enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_DEF_OFFSET]);
                	 if (reduceHP <= 0) {
                		 reduceHP = 1;
                	 }
    				 enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] 
    				            -= reduceHP;
    				 if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] < 0) {
    					 enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] = 0;
    				 }
    				 else {
    					 enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_DEF_OFFSET] = (short)(-(Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
    	                      [4] + (Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
    	                      [5] + roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level)) / 100);
                         enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_DEF_OFFSET_TURN] = (short)(roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level / 3 + 2);
    				 }
                 }
                 else {
                	 for (int i = 0; enemySprite != null && i < enemySprite.length; i++) {
                    	 int reduceHP = 0;
                    	 reduceHP += (tatalHPLossOfEnemy);
                    	 reduceHP -= (enemySprite[i].enemyData[MySprite.ENEMY_DEF] +
                        		 enemySprite[i].enemyData[MySprite.ENEMY_DEF_OFFSET]);
                    	 if (reduceHP <= 0) {
                    		 reduceHP = 1;
                    	 }
                    	 enemySprite[i].enemyData[MySprite.ENEMY_HP] 
                        	            -= reduceHP;
                         if (enemySprite[i].enemyData[MySprite.ENEMY_HP] < 0) {
                             enemySprite[i].enemyData[MySprite.ENEMY_HP] = 0;
                         }
        				 else {
        					 enemySprite[i].enemyData[MySprite.ENEMY_DEF_OFFSET] = (short)(-(Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
        	                      [4] + (Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
        	                      [5] + roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level)) / 100);
                             enemySprite[i].enemyData[MySprite.ENEMY_DEF_OFFSET_TURN] = (short)(roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level / 3 + 2);
        				 }
                     }
                }
            }
            else if (skillName.equals("神流气转")) {
                // Heals the targeted role by getTotalHPRecoverOfRole, or every living role at max
                // level, capped at total max HP; dead roles are not healed.
                short totalMP = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getRoleTotalMpConsume(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                roles[roleIndex].statusData[MySprite.STATUS_MP] -= totalMP;
                if (!roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].isReachLevelMax()) {
                	short tatalHPRecoverOfRole = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getTotalHPRecoverOfRole(roles[roleIndex]);
                	roles[roles[roleIndex].targetIndex[0]].statusData[MySprite.STATUS_HP] += tatalHPRecoverOfRole;
                	short HPMax = (short)roles[roles[roleIndex].targetIndex[0]].getTotalHPMax();
                	if (roles[roles[roleIndex].targetIndex[0]].statusData[MySprite.STATUS_HP] > HPMax) {
                		roles[roles[roleIndex].targetIndex[0]].statusData[MySprite.STATUS_HP] = HPMax;
                	}
                }
                else {
                	for (int i = 0; roles != null && i < roles.length; i++) {
                		if (roles[i].statusData[MySprite.STATUS_HP] > 0) {
                			short tatalHPRecoverOfRole = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                              .getTotalHPRecoverOfRole(roles[i]);
                        	roles[i].statusData[MySprite.STATUS_HP] += tatalHPRecoverOfRole;
                        	short HPMax = (short)roles[i].getTotalHPMax();
                        	if (roles[i].statusData[MySprite.STATUS_HP] > HPMax) {
                        		roles[i].statusData[MySprite.STATUS_HP] = HPMax;
                        	}
                		}
                	}
                }
            }
            else if (skillName.equals("紫霞神功")) {
                // Trades HP for defence on the targeted role: the cost is (skillDamage[0] -
                // skillDamage[1]*level) percent of its max HP, e.g. (20 - 2*3) percent of 500 =
                // 70, and applies only while current HP exceeds it; defence then rises by
                // (skillDamage[2] + skillDamage[3]*level) percent for level/3 + 2 rounds,
                // subtracted from enemy hits.
                short totalMP = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getRoleTotalMpConsume(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                roles[roleIndex].statusData[MySprite.STATUS_MP] -= totalMP;
                
                short HPMax = (short)roles[roles[roleIndex].targetIndex[0]].getTotalHPMax();
                int tatalHPRecoverOfRole = (Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                     [0] - Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                     [1] * roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level) * HPMax / 100;
                if (roles[roles[roleIndex].targetIndex[0]].statusData[MySprite.STATUS_HP] > tatalHPRecoverOfRole) {
                	roles[roles[roleIndex].targetIndex[0]].statusData[MySprite.STATUS_HP] -= tatalHPRecoverOfRole;
                	if (roles[roles[roleIndex].targetIndex[0]].statusData[MySprite.STATUS_HP] < 0) {
                		roles[roles[roleIndex].targetIndex[0]].statusData[MySprite.STATUS_HP] = 1;
                	}
                	roles[roles[roleIndex].targetIndex[0]].turnsOfAddDef_off = (short)((Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                         [2] + Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                         [3] * roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level) * 
                         roles[roles[roleIndex].targetIndex[0]].getTotalDefence() / 100);
                	roles[roles[roleIndex].targetIndex[0]].turnsOfAddDef = (byte)(roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level / 3 + 2);
                }
            }
            else if (skillName.equals("独孤九剑")) {
                // Hits one target and heals the caster by (skillDamage[4] + skillDamage[5]*level)
                // percent of the damage dealt, up to max HP; 30 percent of 200 damage heals 60.
                short totalMP = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getRoleTotalMpConsume(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                roles[roleIndex].statusData[MySprite.STATUS_MP] -= totalMP;
                short tatalHPLossOfEnemy = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]
                      .getTotalHPLossOfOneEnemy(roles[roleIndex], roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level);
                 tatalHPLossOfEnemy = (short)(SmsPan.add_atk_def * tatalHPLossOfEnemy);
                 int reduceHP = 0;
                 reduceHP += (tatalHPLossOfEnemy);
                 reduceHP -= (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_DEF] +
                		 enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_DEF_OFFSET]);
                 if (reduceHP <= 0) {
                	 reduceHP = 1;
                 }
                 enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] 
                	            -= reduceHP;
                 if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] < 0) {
                	 enemySprite[roles[roleIndex].targetIndex[0] - 10].enemyData[MySprite.ENEMY_HP] = 0;
                }
                 int addhp = (Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                      [4] + Skill.skillDamage[roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id - 1]
                      [5] * roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].level) * reduceHP / 100;
                 roles[roleIndex].statusData[MySprite.STATUS_HP] += addhp;
                 
                 short HPMax = (short)roles[roleIndex].getTotalHPMax();
                 
                 if (roles[roleIndex].statusData[MySprite.STATUS_HP] > HPMax) {
                 	roles[roleIndex].statusData[MySprite.STATUS_HP] = HPMax;
                 }
            }
        }
		else if (battleState == STATE_ENEMYACT) { // enemy skills
			// Enemy skills deduct MP first, then hit beatRoleIndex only if it is alive. This one
			// deals 150 percent of attack minus defence times add_atk_def and the defence bonus:
			// attack 80 against defence 30 deals 120 - 30 = 90.
			if (skillName.equals("必杀")) {
				enemySprite[enemyIndex].enemyData[MySprite.ENEMY_MP] 
	               -= Skill.skillMP[skillNum - 1][0];
				if (roles[beatRoleIndex].statusData[MySprite.STATUS_HP] > 0) {
                    int enemyTotalAtk = enemySprite[enemyIndex].enemyData[MySprite.ENEMY_ATK] +
                            enemySprite[enemyIndex].enemyData[MySprite.ENEMY_ATTACK_OFFSET];
                    int totalHp = (enemyTotalAtk * 150 / 100) - (roles[beatRoleIndex].getTotalDefence() * 
							SmsPan.add_atk_def + roles[beatRoleIndex].turnsOfAddDef_off);
					if (totalHp <= 0) {
						totalHp = 1;
					}
					roles[beatRoleIndex].statusData[MySprite.STATUS_HP] -= totalHp;
					if (roles[beatRoleIndex].statusData[MySprite.STATUS_HP] < 0) {
						roles[beatRoleIndex].statusData[MySprite.STATUS_HP] = 0;
					}
				}
			}
			else if (skillName.equals("破防击")) {
				// Full attack minus half the defence term: attack 80 against defence 30 deals 80 -
				// 15 = 65.
				enemySprite[enemyIndex].enemyData[MySprite.ENEMY_MP] 
					   -= Skill.skillMP[skillNum - 1][0];
				if (roles[beatRoleIndex].statusData[MySprite.STATUS_HP] > 0) {
                    int enemyTotalAtk = enemySprite[enemyIndex].enemyData[MySprite.ENEMY_ATK] +
                            enemySprite[enemyIndex].enemyData[MySprite.ENEMY_ATTACK_OFFSET];
                    int totalHp = enemyTotalAtk - (roles[beatRoleIndex].getTotalDefence() * 
							SmsPan.add_atk_def + roles[beatRoleIndex].turnsOfAddDef_off) / 2;
					if (totalHp <= 0) {
						totalHp = 1;
					}
					roles[beatRoleIndex].statusData[MySprite.STATUS_HP] -= totalHp;
					if (roles[beatRoleIndex].statusData[MySprite.STATUS_HP] < 0) {
						roles[beatRoleIndex].statusData[MySprite.STATUS_HP] = 0;
					}
                }
			}
			else if (skillName.equals("鬼熠天幕")) {
				// The damage base is the table value skillDamage[id-1][0] instead of the enemy's
				// attack.
				enemySprite[enemyIndex].enemyData[MySprite.ENEMY_MP] 
					   -= Skill.skillMP[skillNum - 1][0];
				if (roles[beatRoleIndex].statusData[MySprite.STATUS_HP] > 0) {
                    int enemyTotalAtk = Skill.skillDamage[skillNum - 1][0];
                    int totalHp = enemyTotalAtk - (roles[beatRoleIndex].getTotalDefence() * SmsPan.add_atk_def + 
                            roles[beatRoleIndex].turnsOfAddDef_off);
					if (totalHp <= 0) {
						totalHp = 1;
					}
					roles[beatRoleIndex].statusData[MySprite.STATUS_HP] -= totalHp;
					if (roles[beatRoleIndex].statusData[MySprite.STATUS_HP] < 0) {
						roles[beatRoleIndex].statusData[MySprite.STATUS_HP] = 0;
					}
                }
			}
			else if (skillName.equals("绝扇凶号")) {
				// Hits every living role for 150 percent of attack minus each role's own defence
				// term.
				enemySprite[enemyIndex].enemyData[MySprite.ENEMY_MP] 
					   -= Skill.skillMP[skillNum - 1][0];
                int enemyTotalAtk = enemySprite[enemyIndex].enemyData[MySprite.ENEMY_ATK] +
                        enemySprite[enemyIndex].enemyData[MySprite.ENEMY_ATTACK_OFFSET];
				for (int i = 0; roles != null && i < roles.length; i++) {
					if (roles[i].statusData[MySprite.STATUS_HP] > 0) {
						int totalHp = (enemyTotalAtk * 150 / 100) - (roles[i].getTotalDefence() * 
								SmsPan.add_atk_def + roles[i].turnsOfAddDef_off);
						if (totalHp <= 0) {
							totalHp = 1;
						}
						roles[i].statusData[MySprite.STATUS_HP] -= totalHp;
						if (roles[i].statusData[MySprite.STATUS_HP] < 0) {
							roles[i].statusData[MySprite.STATUS_HP] = 0;
						}
					}
				}
			}
			else if (skillName.equals("天霜雪舞")) {
				// The same amount is taken from the role's HP and from its MP, each floored at 0.
				enemySprite[enemyIndex].enemyData[MySprite.ENEMY_MP] 
			           -= Skill.skillMP[skillNum - 1][0];
				if (roles[beatRoleIndex].statusData[MySprite.STATUS_HP] > 0) {
					int enemyTotalAtk = enemySprite[enemyIndex].enemyData[MySprite.ENEMY_ATK] +
							enemySprite[enemyIndex].enemyData[MySprite.ENEMY_ATTACK_OFFSET];
					int totalHp = enemyTotalAtk - (roles[beatRoleIndex].getTotalDefence() * SmsPan.add_atk_def + 
									roles[beatRoleIndex].turnsOfAddDef_off);
					if (totalHp <= 0) {
						totalHp = 1;
					}
					roles[beatRoleIndex].statusData[MySprite.STATUS_HP] -= totalHp;
					roles[beatRoleIndex].statusData[MySprite.STATUS_MP] -= totalHp;
					if (roles[beatRoleIndex].statusData[MySprite.STATUS_HP] < 0) {
						roles[beatRoleIndex].statusData[MySprite.STATUS_HP] = 0;
					}
					if (roles[beatRoleIndex].statusData[MySprite.STATUS_MP] < 0) {
						roles[beatRoleIndex].statusData[MySprite.STATUS_MP] = 0;
					}
				}
			}
			else if (skillName.equals("禁血灼杀")) {
				// Every living role loses two fifths of total max HP, ignoring defence: 500 max HP
				// loses 200.
				enemySprite[enemyIndex].enemyData[MySprite.ENEMY_MP] 
			           -= Skill.skillMP[skillNum - 1][0];
				for (int i = 0; roles != null && i < roles.length; i++) {
					if (roles[i].statusData[MySprite.STATUS_HP] > 0) {
						int totalHp = roles[i].getTotalHPMax() * 2 / 5;
						if (totalHp <= 0) {
							totalHp = 1;
						}
						roles[i].statusData[MySprite.STATUS_HP] -= totalHp;
						if (roles[i].statusData[MySprite.STATUS_HP] < 0) {
							roles[i].statusData[MySprite.STATUS_HP] = 0;
						}
					}
				}
			}
			else if (skillName.equals("千煌八破斩")) {
				// Every living role loses the enemy's full attack, ignoring defence.
				enemySprite[enemyIndex].enemyData[MySprite.ENEMY_MP] 
			           -= Skill.skillMP[skillNum - 1][0];
                int enemyTotalAtk = enemySprite[enemyIndex].enemyData[MySprite.ENEMY_ATK] +
			        enemySprite[enemyIndex].enemyData[MySprite.ENEMY_ATTACK_OFFSET];
				for (int i = 0; roles != null && i < roles.length; i++) {
					if (roles[i].statusData[MySprite.STATUS_HP] > 0) {
						int totalHp = enemyTotalAtk;
						if (totalHp <= 0) {
							totalHp = 1;
						}
						roles[i].statusData[MySprite.STATUS_HP] -= totalHp;
						if (roles[i].statusData[MySprite.STATUS_HP] < 0) {
							roles[i].statusData[MySprite.STATUS_HP] = 0;
						}
					}
				}
			}
			else if (skillName.equals("幽沌魔障")) {
				// After a normal hit, a roll of 1 to 30 out of 1 to 100 sets the role's HP to 0.
				enemySprite[enemyIndex].enemyData[MySprite.ENEMY_MP] 
			           -= Skill.skillMP[skillNum - 1][0];
				if (roles[beatRoleIndex].statusData[MySprite.STATUS_HP] > 0) {
					int enemyTotalAtk = enemySprite[enemyIndex].enemyData[MySprite.ENEMY_ATK] +
							enemySprite[enemyIndex].enemyData[MySprite.ENEMY_ATTACK_OFFSET];
					int totalHp = enemyTotalAtk - (roles[beatRoleIndex].getTotalDefence() * SmsPan.add_atk_def + 
									roles[beatRoleIndex].turnsOfAddDef_off);
					if (totalHp <= 0) {
						totalHp = 1;
					}
					roles[beatRoleIndex].statusData[MySprite.STATUS_HP] -= totalHp;
					if (roles[beatRoleIndex].statusData[MySprite.STATUS_HP] < 0) {
						roles[beatRoleIndex].statusData[MySprite.STATUS_HP] = 0;
					}
					byte rannum = (byte)Equip.getRandInt(1, 100);
					if (rannum <= 30) {
						roles[beatRoleIndex].statusData[MySprite.STATUS_HP] = 0;
					}
				}
			}
			else if (skillName.equals("邪髌梦魇")) {
				// After the hit the role's MP is set to 0.
				enemySprite[enemyIndex].enemyData[MySprite.ENEMY_MP] 
			           -= Skill.skillMP[skillNum - 1][0];
				if (roles[beatRoleIndex].statusData[MySprite.STATUS_HP] > 0) {
					int enemyTotalAtk = enemySprite[enemyIndex].enemyData[MySprite.ENEMY_ATK] +
							enemySprite[enemyIndex].enemyData[MySprite.ENEMY_ATTACK_OFFSET];
					int totalHp = enemyTotalAtk - (roles[beatRoleIndex].getTotalDefence() * SmsPan.add_atk_def + 
									roles[beatRoleIndex].turnsOfAddDef_off);
					if (totalHp <= 0) {
						totalHp = 1;
					}
					roles[beatRoleIndex].statusData[MySprite.STATUS_HP] -= totalHp;
					if (roles[beatRoleIndex].statusData[MySprite.STATUS_HP] < 0) {
						roles[beatRoleIndex].statusData[MySprite.STATUS_HP] = 0;
					}
					roles[beatRoleIndex].statusData[MySprite.STATUS_MP] = 0;
				}
			}
			else if (skillName.equals("诸杀灭斥")) {
				// A roll of 1 to 30 out of 1 to 100 triples the attack before defence is
				// subtracted.
				enemySprite[enemyIndex].enemyData[MySprite.ENEMY_MP] 
			           -= Skill.skillMP[skillNum - 1][0];
				if (roles[beatRoleIndex].statusData[MySprite.STATUS_HP] > 0) {
					int enemyTotalAtk = enemySprite[enemyIndex].enemyData[MySprite.ENEMY_ATK] +
							enemySprite[enemyIndex].enemyData[MySprite.ENEMY_ATTACK_OFFSET];
					byte rnd = (byte)Equip.getRandInt(1, 100);
					if (rnd <= 30) {
						enemyTotalAtk *= 3;
					}
					int totalHp = enemyTotalAtk - (roles[beatRoleIndex].getTotalDefence() * SmsPan.add_atk_def + 
									roles[beatRoleIndex].turnsOfAddDef_off);
					if (totalHp <= 0) {
						totalHp = 1;
					}
					roles[beatRoleIndex].statusData[MySprite.STATUS_HP] -= totalHp;
					if (roles[beatRoleIndex].statusData[MySprite.STATUS_HP] < 0) {
						roles[beatRoleIndex].statusData[MySprite.STATUS_HP] = 0;
					}
				}
			}
			else if (skillName.equals("千黯之渊")) {
				// Hits every living role for twice the attack minus defence and takes 60 percent
				// of each role's total max HP from its MP.
				enemySprite[enemyIndex].enemyData[MySprite.ENEMY_MP] 
					-= Skill.skillMP[skillNum - 1][0];
                int enemyTotalAtk = enemySprite[enemyIndex].enemyData[MySprite.ENEMY_ATK] +
                		enemySprite[enemyIndex].enemyData[MySprite.ENEMY_ATTACK_OFFSET];
				for (int i = 0; roles != null && i < roles.length; i++) {
					if (roles[i].statusData[MySprite.STATUS_HP] > 0) {
						int totalHp = enemyTotalAtk * 2 - (roles[i].getTotalDefence() * 
								SmsPan.add_atk_def + roles[i].turnsOfAddDef_off);
						if (totalHp <= 0) {
							totalHp = 1;
						}
						roles[i].statusData[MySprite.STATUS_HP] -= totalHp;
						roles[i].statusData[MySprite.STATUS_MP] -= roles[i].getTotalHPMax() * 60 / 100;
						if (roles[i].statusData[MySprite.STATUS_HP] < 0) {
							roles[i].statusData[MySprite.STATUS_HP] = 0;
						}
						if (roles[i].statusData[MySprite.STATUS_MP] < 0) {
							roles[i].statusData[MySprite.STATUS_MP] = 0;
						}
					}
				}
			}
		}
    }

    /**
     * Collects living enemies as target codes (slot + 10) in slot order, counting first so the
     * array is exactly sized; it is empty when all are dead.
     */
    public byte[] getLivedEnemysIndex() {
        byte[] enemyIndexs;
        int i;
        int index;
        int liveCount = 0;
        for (i = 0; i < this.enemySprite.length; i++) {
            if (this.enemySprite[i].enemyData[MySprite.ENEMY_HP] > 0) {
                liveCount++;
            }
        }
        enemyIndexs = new byte[liveCount];
        index = 0;
        for (i = 0; i < this.enemySprite.length; i++) {
            if (this.enemySprite[i].enemyData[MySprite.ENEMY_HP] > 0) {
                // enemy indices are offset by 10 from role indices
                enemyIndexs[index] = (byte) (i + 10);
                index++;
            }
        }
        return enemyIndexs;
    }

    /**
     * Boss and story fights cost nothing; otherwise the party loses half its money, at most 1000:
     * 1500 loses 750, 3000 loses 1000. Role data is saved after the state is set.
     */
    public void battleLose() {
        int losemoney;
        battleRecover();
        Main.self.playMusic(GameData.BATTLE_LOSE, 1, Config.musicVolumn);
        if (this.bossBattle || SceneCanvas.self.game.eventManager.storyBattle) {
            this.battleOverInfo = new String[]{"战斗失败"};
        } else {
            if (GameData.money > 2000) {
                losemoney = 1000;
            } else {
                losemoney = GameData.money / 2;
            }
            GameData.money -= losemoney;
            this.battleOverInfo = new String[]{"战斗失败", "金钱损失 " + losemoney, "回程休养"};
        }
        this.index = 0;
        this.battleState = STATE_LOSE;
        GameData.updateRoleData(this.roles);
    }

    /**
     * Starts a round: refreshes usable items and ticks timed effects, then either runs the queue
     * at once in auto mode or returns to command input with the fastest living role commanding and
     * the menu back on attack.
     */
    public void newTurn() {
        updateCanUsedItems();
        changeTurnEffect();
        if (this.autoBattle) {
            this.inAutoBattle = true;
        } else {
            this.inAutoBattle = false;
        }
        // In auto mode command input is skipped entirely; startBattle forces attacks from the
        // first queue entry.
        if (this.inAutoBattle) {
            this.battleIndex = 0;
            this.attackStep = 0;
            startBattle();
            return;
        }
        this.battleState = STATE_COMMAND;
        this.commandState = CMD_MENU_CHOOSING;
        this.battleIndex = 0;
        this.attackStep = 0;
        this.cmdRoleIndex = 0;
        this.roleIndex = this.cmdRoleQueue[this.cmdRoleIndex];
        // If the fastest role is dead, the first living one in cmdRoleQueue commands first.
        if (this.roles[this.roleIndex].statusData[MySprite.STATUS_HP] <= 0) {
            int i = 0;
            while (i < this.cmdRoleQueue.length) {
                if (this.roles[this.cmdRoleQueue[i]].statusData[MySprite.STATUS_HP] > 0) {
                    this.cmdRoleIndex = (byte) i;
                    this.roleIndex = this.cmdRoleQueue[this.cmdRoleIndex];
                    break;
                }
                i++;
            }
        }
        this.menuIndex = GONGJI;
        if (this.menuPan != null) {
            this.menuPan.selectedIndex = 0;
        }
    }

    /**
     * Fills skillPans from the active role's battleRealSkill: showtype 1 lists names, 2 icons, 3
     * both, each entry carrying the skill ID and level. Icon sheets come from Skill.skillIconStr
     * through the skill's skillIcon row, with the 1-based sheet and frame numbers turned into
     * 0-based indices.
     */
    public void initSkillPan() {
        Image icon = null;
        int clipw = 0;
        int cliph = 0;
        int clipIndex = 0;
        this.skillPans = null;
        this.skillPans = new ScrollPan();
        this.skillPans.showtype = Config.pansShowType;
        this.skillPans.type = 0;
        this.skillPans.setShowBackground(false);
        this.skillPans.setShowBorder(false);
        for (int i = 0; this.roles[this.roleIndex].battleRealSkill != null && i < this.roles[this.roleIndex].battleRealSkill.length; i++) {
            if (this.skillPans.showtype > 1) {
                icon = Pool.getImageFromPool(Skill.skillIconStr[Skill.skillIcon[this.roles[this.roleIndex].battleRealSkill[i].id - 1][0] - 1][0], 1);
                clipw = Integer.parseInt(Skill.skillIconStr[Skill.skillIcon[this.roles[this.roleIndex].battleRealSkill[i].id - 1][0] - 1][1]);
                cliph = Integer.parseInt(Skill.skillIconStr[Skill.skillIcon[this.roles[this.roleIndex].battleRealSkill[i].id - 1][0] - 1][2]);
                clipIndex = Skill.skillIcon[this.roles[this.roleIndex].battleRealSkill[i].id - 1][1] - 1;
            }
            if (this.skillPans.showtype == 1) {
                this.skillPans.addItem(Skill.skillLib[this.roles[this.roleIndex].battleRealSkill[i].id - 1], this.roles[this.roleIndex].battleRealSkill[i].id, this.roles[this.roleIndex].battleRealSkill[i].level, 255);
            } else if (this.skillPans.showtype == 2) {
                this.skillPans.addItem(icon, clipw, cliph, clipIndex, this.roles[this.roleIndex].battleRealSkill[i].id, this.roles[this.roleIndex].battleRealSkill[i].level, 255);
            } else if (this.skillPans.showtype == 3) {
                this.skillPans.addItem(Skill.skillLib[this.roles[this.roleIndex].battleRealSkill[i].id - 1], icon, clipw, cliph, clipIndex, this.roles[this.roleIndex].battleRealSkill[i].id, this.roles[this.roleIndex].battleRealSkill[i].level, 255);
            }
        }
        if (this.skillPans.getSize() > 0) {
            this.skillPans.selectedIndex = 0;
        }
    }

    /**
     * Same as initSkillPan for canUsedItems, with each entry carrying the item ID and bag count,
     * on a type 1 pan.
     */
    public void initItemPan() {
        Image icon = null;
        int clipw = 0;
        int cliph = 0;
        int clipIndex = 0;
        this.itemPans = null;
        this.itemPans = new ScrollPan();
        this.itemPans.showtype = Config.pansShowType;
        this.itemPans.type = 1;
        this.itemPans.setShowBackground(false);
        this.itemPans.setShowBorder(false);
        for (int i = 0; this.canUsedItems != null && i < this.canUsedItems.length; i++) {
            if (this.itemPans.showtype > 1) {
                icon = Pool.getImageFromPool(GameData.itemIconStr[GameData.itemIcon[this.canUsedItems[i][0] - 1][0] - 1][0], 1);
                clipw = Integer.parseInt(GameData.itemIconStr[GameData.itemIcon[this.canUsedItems[i][0] - 1][0] - 1][1]);
                cliph = Integer.parseInt(GameData.itemIconStr[GameData.itemIcon[this.canUsedItems[i][0] - 1][0] - 1][2]);
                clipIndex = GameData.itemIcon[this.canUsedItems[i][0] - 1][1] - 1;
            }
            if (this.itemPans.showtype == 1) {
                this.itemPans.addItem(GameData.itemLib[this.canUsedItems[i][0] - 1], this.canUsedItems[i][0], this.canUsedItems[i][1], 255);
            } else if (this.itemPans.showtype == 2) {
                this.itemPans.addItem(icon, clipw, cliph, clipIndex, this.canUsedItems[i][0], this.canUsedItems[i][1], 255);
            } else if (this.itemPans.showtype == 3) {
                this.itemPans.addItem(GameData.itemLib[this.canUsedItems[i][0] - 1], icon, clipw, cliph, clipIndex, this.canUsedItems[i][0], this.canUsedItems[i][1], 255);
            }
        }
        if (this.itemPans.getSize() > 0) {
            this.itemPans.selectedIndex = 0;
        }
    }

    /**
     * Draws a 3 px frame and fills two lines in proportion to HP: length 20 with HP 50 of 200
     * gives (18*50)/200 = 4 px; nothing is filled at 0 HP.
     */
    public void drawEnemyHPBar(Graphics g, int curHP, int maxHP, int barLength, int x, int y) {
        short hpbarLength = (short) (((barLength - 2) * curHP) / maxHP);
        g.setColor(0);
        g.drawRect(x, y, barLength, 3);
        g.setColor(0);
        g.drawLine(x + 1, y + 1, (x + 1) + (barLength - 2), y + 1);
        g.drawLine(x + 1, y + 2, (x + 1) + (barLength - 2), y + 2);
        if (hpbarLength > 0) {
            g.setColor(13452288);
            g.drawLine(x + 1, y + 1, (x + 1) + hpbarLength, y + 1);
            g.setColor(13456640);
            g.drawLine(x + 1, y + 2, (x + 1) + hpbarLength, y + 2);
        }
    }

    /**
     * Places the message box 10 px in from both sides, four rows tall around mid-screen, and shows
     * the text with a type that logicOfMeg reads: 0 for plain text, 1 for the level-limit offer.
     */
    public void showMes(String note, byte showType) {
        this.showInfo = true;
        if (this.meg == null) {
            this.meg = new Message();
        }
        this.meg.setPosotion(10, (SceneCanvas.self.height / 2) - (Tools.FONT_ROW_SPACE * 2));
        this.meg.setSize(SceneCanvas.self.width - (this.meg.x * 2), (Tools.FONT_ROW_SPACE * 4) + 10);
        this.meg.showMessage(note, showType);
    }

    /**
     * Draws the open message box and clears touch commands while it shows.
     */
    public void paintMeg(Graphics g) {
        if (this.showInfo) {
            TouchManager.changeTouchCmd(MyTools.NONE);
            if (this.meg != null) {
                this.meg.paint(g);
            }
        }
    }

    /**
     * Handles keys while the box is open: up and down scroll; left soft or fire closes a plain
     * message at its end or scrolls on, and on the level-limit message opens game.externalSms with
     * code 18; right soft runs win and closes the box.
     */
    public void logicOfMeg(int gameAction) {
        if (this.meg != null && this.meg.visible) {
            if (gameAction == Canvas.UP) {
                this.meg.scrollUp();
            } else if (gameAction == Canvas.DOWN) {
                this.meg.scrollDown();
            } else if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
                if (this.meg.showType == (byte) 0) {
                    if (this.meg.isEnd()) {
                        closeShowInfo();
                    } else {
                        this.meg.scrollDown();
                    }
                } else if (this.meg.showType == (byte) 1) {
                    StringBuffer bf = new StringBuffer();
                    bf.append("人物等级上限为" + SmsPan.lvLimit + "级，开启此功能后，将取消此上限，可无限升级，是否开启？");
                    SceneCanvas.self.game.externalSms(18, bf.toString(), 0, (byte) 2, (byte) 0);
                    closeShowInfo();
                }
            } else if (gameAction == Key.RIGHT_SOFT) {
                win();
                closeShowInfo();
            }
        }
    }

    public void closeShowInfo() {
        this.showInfo = false;
        this.meg = null;
    }

    /**
     * Runs init on its own thread so paint keeps drawing the progress screen; the constructor
     * starts the thread at once.
     */
    class Loading implements Runnable {
        Thread innerThread = null;

        public Loading() {
            // The sword progress images load only on models not listed and screens not 128 pixels
            // wide; otherwise paint draws the line bar.
            if (!(Config.model.equals("S700") || Config.model.equals("D608") || Config.model.equals("E398") || Config.model.equals("L7") || Config.model.equals("K1") || Config.model.equals("L6") || Config.model.equals("N6230i") || Config.model.equals("N5500") || SceneCanvas.self.width == 128)) {
                Battle.this.sword = Pool.getImageFromPool("/gf/load.gf", 1);
                Battle.this.swordred = Pool.getImageFromPool("/gf/loading.gf", 1);
            }
            this.innerThread = new Thread(this);
            this.innerThread.start();
        }

        /**
         * After init returns, switches to the battle screen and clears the loading images, both
         * counters and the tip so the next loading starts fresh.
         */
        public void run() {
            Battle.this.init();
            if (Config.moreSleep) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Battle.this.state = ST_GAMEING;
            Battle.this.visible = true;
            Battle.this.sword = null;
            Battle.this.swordred = null;
            Battle.this.loadingPercent = 0;
            Battle.this.showLoadingPercent = 0;
            GameData.tipArr = null;
        }
    }
}
