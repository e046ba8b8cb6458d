import java.lang.reflect.Array;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public class Battle {

    short index ;
    short[][] queue ;
    byte enemyCount = 0;
    MySprite[] roles; //参戦人员
    short[] roleX;  //参戦人员位置
    short[] roleY;
    byte[] drawRoleOrder;    //我方人员绘制先后

    byte[] cmdRoleQueue;    //执行的人员队列,ID:0~n-1
    byte cmdRoleIndex;      //当前执行人员的索引(in cmdRoleQueue[]);
    byte roleIndex;

    //战斗背景相关参数=====
    Animate[] backAni;
    Image backImg;
    Image bBack;

    //下箭头===============
    Image finger;
    //========================
    short[] enemyX = null;
    short[] enemyY = null;

    byte[] enemyIds;
    MySprite[] enemySprite;
    Image[] enemyFlash;
    String enemyAttackScript;
    boolean bossBattle;
    Image yinYing;

    Image[] battlefaceImg;
    Image[] changefaceImg;

    boolean autoBattle;
    boolean inAutoBattle;

    byte battleState;     //战斗状态
    byte loadingPercent;
    
    /**
     * Loads battle resources, picks enemies and builds the turn order. roles must be set before
     * the call. If enemyIds or enemyAttackScript are already set, they are used as they are.
     * Returns false when an enemy entry is missing or any exception is thrown, and fields may then
     * be partly filled. loadingPercent rises from 20 to 100 as steps finish.
     */
    public boolean init(){
    	try {
	        // N7610 keeps the pool and always uses one fixed background, instead of the map-based
	        // one.
	        if(!(Config.model.equals("N7610"))){
	    		Pool.clear(1);
	    	}
	        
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
                    // Background names ending in .png or .gf are loaded from the pool; anything
                    // else is built from map data.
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
	            backAni = new Animate[SceneCanvas.self.game.bBgAv.length];
                for (int i = 0; i < SceneCanvas.self.game.bBgAv.length; i++) {
                    if(SceneCanvas.self.game.bBgAv[i] != null){
                        backAni[i] = new Animate();
                        backAni[i].readFile(SceneCanvas.self.game.bBgAv[i][0],1);
                        // Each bBgAv row is path, x, y. A non-numeric x or y throws, and init
                        // returns false. Null rows leave their Animate slot null.
                        backAni[i].setPosition (Integer.parseInt(SceneCanvas.self.game.bBgAv[i][1]), Integer.parseInt(SceneCanvas.self.game.bBgAv[i][2]));
                        backAni[i].visible = true;
                    }
                }
            }
	        // An empty bBg name is treated like none.
	        if ( SceneCanvas.self.game.bBg != null && !SceneCanvas.self.game.bBg.equals("")) {
	        	bBack = Pool.getImageFromPool(SceneCanvas.self.game.bBg,1);
	        }

	        loadingPercent=30;
	        //方向箭头
	        finger = Pool.getImageFromPool("/gf/needle.gf",1);
	
	        //位置文件处理
	        String battlePosFile = Tools.readUTFFile("/bin/bpos.bin");
	        String teamPos = Tools.getSubString(battlePosFile, "team:", "teamEnd");
	        String enemyPos = Tools.getSubString(battlePosFile, "enemy:", "enemyEnd");
	
	            //人员
	            roleX = new short[roles.length];
	            roleY = new short[roles.length];
	            drawRoleOrder = null;
	            // A single role writes into the arrays allocated above, and its draw order is {0}.
	            // Two or three roles replace roleX and roleY with the file arrays.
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
	            
	            if(enemyIds == null){
	                // scale is 21474836, so rnd is 0..100 for non-negative draws. That gives about
	                // 10% full count, 20% one fewer, 30% two fewer, and the rest a single enemy.
	                // Math.abs(Integer.MIN_VALUE) stays negative, and that draw lands in the last
	                // branch.
	                final int scale = (int)Integer.MAX_VALUE/100;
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
	                // The flying enemy list is used only when the lead role is in the sky and
	                // transformed. It falls back to the ground list when the scene has no flying
	                // list.
	                if(GameData.teamRoles[GameData.firstRoleIndex].inSky && GameData.isChangeBody){
	            		enemy = SceneCanvas.self.game.sceneFlyEnemys;
	            	}
	            	if(enemy == null){
	            		enemy = SceneCanvas.self.game.sceneEnemys;
	            	}
	                for (int i=0;i<enemyCount;i++) {
	                    int escale = (int)Integer.MAX_VALUE/enemy.length;
	                    int ernd = Math.abs(SceneCanvas.ran.nextInt()) / escale;
	                    byte enemyNum = enemy[ernd];
	                    enemyIds[i] = enemyNum;
	                }
	            }else{
	                // Preset IDs decide the count; the cast to byte assumes at most 127.
	                enemyCount = (byte) enemyIds.length;
	            }
	
	            // Each enemy count reads its own block from bpos.bin.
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
	        String enemyFile = Tools.readUTFFile("/bin/enemy.bin");
	        // A script set before init is kept; otherwise the shared attack script from enemy.bin
	        // is used.
	        if (enemyAttackScript == null) {
	            enemyAttackScript = Tools.getSubString(enemyFile, "attack:","attackEnd");
	        }
	        String[] enemyLibNames = Tools.getStrLineArrEx(enemyFile, "enemyName:", "end", "=");
	        enemySprite = new MySprite[enemyCount];
            if(Config.useEnemyFlash){
            	enemyFlash = new Image[enemyCount];
            }
	        	loadingPercent=50;
	        for (int i = 0; i < enemyIds.length; i++) {
	            enemySprite[i] = null;
                String rndEnemyStr = Tools.getSubString(enemyFile, ("enemy" + enemyIds[i] + ":"), ("enemy" + enemyIds[i] + "End"));
	            // A missing enemy block aborts with false; sprites built so far are left in place.
	            if(rndEnemyStr == null){
	                return false;
	            } 
                int[] tmp = Tools.getIntLineArrEx(rndEnemyStr, "data:", "dataEnd", "=");
                String enImgPath = Tools.getStrProperty(rndEnemyStr, "img");
                enemySprite[i] = new MySprite(Pool.getImageFromPool(enImgPath,1));
                enemySprite[i].enemyImgPath = enImgPath;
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
                // enemyData always has MySprite.enemyDataLen slots. The file values fill the front
                // and the rest stay zero, so enemyData[10] is 0 unless the file or enemyUpId sets
                // it.
                enemySprite[i].enemyData = new int[MySprite.enemyDataLen];
                System.arraycopy(tmp, 0, enemySprite[i].enemyData, 0, tmp.length);
                // hpLast and mpLast are copied before any elite scaling below, so they keep the
                // file values even when enemyData[0] is later multiplied.
                enemySprite[i].hpLast = enemySprite[i].enemyData[0];
                enemySprite[i].mpLast = enemySprite[i].enemyData[2];
                tmp = null;
    
                
                //item
                enemySprite[i].enemyItem = Tools.getShortArrProperty(rndEnemyStr, "item");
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
    
                enemySprite[i].enemySkills = Tools.getByteLineArrEx2(rndEnemyStr, "skill:", "end", null);
                
                // enemyIds are 1-based while enemyLibNames is 0-based.
                enemySprite[i].name = enemyLibNames[enemyIds[i]-1];

                //增强敌人
                if(Tools.intArrContain(GameData.enemyUpId, enemyIds[i])){
                    enemySprite[i].enemyData[10] = 1;
                }
                
                // Elite rolls happen only for enhanced enemies and never in a boss battle. yinYing
                // is loaded once for the whole battle and not at all on the listed models.
                if(enemySprite[i].enemyData[10] == 1 && !bossBattle){
                    if(yinYing==null){
                        if(!Config.model.equals("S700")&&!Config.model.equals("D608")
                                &&!Config.model.equals("E398")&&!Config.model.equals("L6")&&!Config.model.equals("L7")
                                &&!Config.model.equals("K1")&&!Config.model.equals("N6230i")&&!Config.model.equals("N5500")){
                            yinYing = Pool.getImageFromPool("/gf/jy.gf",1);
                        }
                    }
                    short[] enhance = Tools.getShortArrProperty(rndEnemyStr, "enhance");
                    // whoEliteEnemy is always 0 to 999, because the remainder of nextInt() by 1000
                    // lies in -999..999 before Math.abs. The bands are: attack 800-834, defense
                    // 835-869, life 905-939, elite 940-947, 956-963 and 972-979, leader 988-999.
                    // Each of the first three is 3.5%, each elite band is 0.8% and the leader band
                    // is 1.2%. Every other roll leaves the enemy unchanged.
                    short whoEliteEnemy = (short) Math.abs(SceneCanvas.ran.nextInt() % 1000);
                    if(whoEliteEnemy >= 800 && whoEliteEnemy < 835){       //攻强
                        enemySprite[i].enemyData[9] += 5;
                        enemySprite[i].enemyData[0] = enemySprite[i].enemyData[0] * 2;
                        enemySprite[i].enemyData[1] = enemySprite[i].enemyData[0];
                        enemySprite[i].enemyData[4] = enemySprite[i].enemyData[4] * (enhance[0] + 100) / 100;
                        enemySprite[i].enemyData[7] = enemySprite[i].enemyData[7] * enhance[1] / 100;
                        enemySprite[i].enemyData[8] = enemySprite[i].enemyData[8] * enhance[1] / 100;
                        for(short k = 0; enemySprite[i].enemyItemRnd != null && k < enemySprite[i].enemyItemRnd.length; k++) {
                            // The product is cast back to short, so a scaled drop rate above 32767
                            // wraps.
                            enemySprite[i].enemyItemRnd[k] = (short) (enemySprite[i].enemyItemRnd[k] * enhance[1] / 100);
                        }
                        for(short k = 0; enemySprite[i].enemyEquipRnd != null && k < enemySprite[i].enemyEquipRnd.length; k++) {
                            enemySprite[i].enemyEquipRnd[k] = (short) (enemySprite[i].enemyEquipRnd[k] * enhance[1] / 100);
                        }
                        enemySprite[i].name = "(攻击强化)" + enemySprite[i].name;
                        enemySprite[i].eliteEnemy = 1;
                    } else if(whoEliteEnemy >= 835 && whoEliteEnemy < 870){    //防强
                        enemySprite[i].enemyData[9] += 5;
                        enemySprite[i].enemyData[0] = enemySprite[i].enemyData[0] * 2;
                        enemySprite[i].enemyData[1] = enemySprite[i].enemyData[0];
                        enemySprite[i].enemyData[5] = enemySprite[i].enemyData[5] * (enhance[0] + 100) / 100;
                        enemySprite[i].enemyData[7] = enemySprite[i].enemyData[7] * enhance[1] / 100;
                        enemySprite[i].enemyData[8] = enemySprite[i].enemyData[8] * enhance[1] / 100;
                        for(short k = 0; enemySprite[i].enemyItemRnd != null && k < enemySprite[i].enemyItemRnd.length; k++) {
                            enemySprite[i].enemyItemRnd[k] = (short) (enemySprite[i].enemyItemRnd[k] * enhance[1] / 100);
                        }
                        for(short k = 0; enemySprite[i].enemyEquipRnd != null && k < enemySprite[i].enemyEquipRnd.length; k++) {
                            enemySprite[i].enemyEquipRnd[k] = (short) (enemySprite[i].enemyEquipRnd[k] * enhance[1] / 100);
                        }
                        enemySprite[i].name = "(防御强化)" + enemySprite[i].name;
                        enemySprite[i].eliteEnemy = 1;
                    } else if(whoEliteEnemy >= 905 && whoEliteEnemy < 940){    //生命强
                        enemySprite[i].enemyData[9] += 5;
                        enemySprite[i].enemyData[0] = enemySprite[i].enemyData[0] * 2;
                        enemySprite[i].enemyData[1] = enemySprite[i].enemyData[0];
                        // Life tier doubles HP and then applies the enhance[0] percent bonus. With
                        // HP 100 and enhance[0] 50 the result is 100*2 = 200, then 200*150/100 =
                        // 300. enemyData[1] is rewritten after each step to match enemyData[0].
                        enemySprite[i].enemyData[0] = enemySprite[i].enemyData[0] * (enhance[0] + 100) / 100;
                        enemySprite[i].enemyData[1] = enemySprite[i].enemyData[0];
                        enemySprite[i].enemyData[7] = enemySprite[i].enemyData[7] * enhance[1] / 100;
                        enemySprite[i].enemyData[8] = enemySprite[i].enemyData[8] * enhance[1] / 100;
                        for(short k = 0; enemySprite[i].enemyItemRnd != null && k < enemySprite[i].enemyItemRnd.length; k++) {
                            enemySprite[i].enemyItemRnd[k] = (short) (enemySprite[i].enemyItemRnd[k] * enhance[1] / 100);
                        }
                        for(short k = 0; enemySprite[i].enemyEquipRnd != null && k < enemySprite[i].enemyEquipRnd.length; k++) {
                            enemySprite[i].enemyEquipRnd[k] = (short) (enemySprite[i].enemyEquipRnd[k] * enhance[1] / 100);
                        }
                        enemySprite[i].name = "(生命强化)" + enemySprite[i].name;
                        enemySprite[i].eliteEnemy = 1;
                    } else if(whoEliteEnemy >= 940 && whoEliteEnemy < 948){    //精英攻防
                        enemySprite[i].enemyData[9] += 10;
                        enemySprite[i].enemyData[0] = enemySprite[i].enemyData[0] * 3;
                        enemySprite[i].enemyData[1] = enemySprite[i].enemyData[0];
                        enemySprite[i].enemyData[4] = enemySprite[i].enemyData[4] * (enhance[0] * 2 + 100) / 100;
                        enemySprite[i].enemyData[5] = enemySprite[i].enemyData[5] * (enhance[0] * 2 + 100) / 100;
                        enemySprite[i].enemyData[7] = enemySprite[i].enemyData[7] * enhance[2] / 100;
                        enemySprite[i].enemyData[8] = enemySprite[i].enemyData[8] * enhance[2] / 100;
                        for(short k = 0; enemySprite[i].enemyItemRnd != null && k < enemySprite[i].enemyItemRnd.length; k++) {
                            enemySprite[i].enemyItemRnd[k] = (short) (enemySprite[i].enemyItemRnd[k] * enhance[2] / 100);
                        }
                        for(short k = 0; enemySprite[i].enemyEquipRnd != null && k < enemySprite[i].enemyEquipRnd.length; k++) {
                            enemySprite[i].enemyEquipRnd[k] = (short) (enemySprite[i].enemyEquipRnd[k] * enhance[2] / 100);
                        }
                        enemySprite[i].name = "(精英)" + enemySprite[i].name;
                        enemySprite[i].eliteEnemy = 2;
                    } else if(whoEliteEnemy >= 956 && whoEliteEnemy < 964){    //精英攻,生命
                        enemySprite[i].enemyData[9] += 10;
                        enemySprite[i].enemyData[0] = enemySprite[i].enemyData[0] * 3;
                        enemySprite[i].enemyData[1] = enemySprite[i].enemyData[0];
                        enemySprite[i].enemyData[4] = enemySprite[i].enemyData[4] * (enhance[0] * 2 + 100) / 100;
                        // With enhance[0] 50, HP 100 becomes 300 after tripling, then
                        // 300*(50*2+100)/100 = 600.
                        enemySprite[i].enemyData[0] = enemySprite[i].enemyData[0] * (enhance[0] * 2 + 100) / 100;
                        enemySprite[i].enemyData[1] = enemySprite[i].enemyData[0];
                        enemySprite[i].enemyData[7] = enemySprite[i].enemyData[7] * enhance[2] / 100;
                        enemySprite[i].enemyData[8] = enemySprite[i].enemyData[8] * enhance[2] / 100;
                        for(short k = 0; enemySprite[i].enemyItemRnd != null && k < enemySprite[i].enemyItemRnd.length; k++) {
                            enemySprite[i].enemyItemRnd[k] = (short) (enemySprite[i].enemyItemRnd[k] * enhance[2] / 100);
                        }
                        for(short k = 0; enemySprite[i].enemyEquipRnd != null && k < enemySprite[i].enemyEquipRnd.length; k++) {
                            enemySprite[i].enemyEquipRnd[k] = (short) (enemySprite[i].enemyEquipRnd[k] * enhance[2] / 100);
                        }
                        enemySprite[i].name = "(精英)" + enemySprite[i].name;
                        enemySprite[i].eliteEnemy = 2;
                    } else if(whoEliteEnemy >= 972 && whoEliteEnemy < 980){    //精英防,生命
                        enemySprite[i].enemyData[9] += 10;
                        enemySprite[i].enemyData[0] = enemySprite[i].enemyData[0] * 3;
                        enemySprite[i].enemyData[1] = enemySprite[i].enemyData[0];
                        enemySprite[i].enemyData[5] = enemySprite[i].enemyData[5] * (enhance[0] * 2 + 100) / 100;
                        enemySprite[i].enemyData[0] = enemySprite[i].enemyData[0] * (enhance[0] * 2 + 100) / 100;
                        enemySprite[i].enemyData[1] = enemySprite[i].enemyData[0];
                        enemySprite[i].enemyData[7] = enemySprite[i].enemyData[7] * enhance[2] / 100;
                        enemySprite[i].enemyData[8] = enemySprite[i].enemyData[8] * enhance[2] / 100;
                        for(short k = 0; enemySprite[i].enemyItemRnd != null && k < enemySprite[i].enemyItemRnd.length; k++) {
                            enemySprite[i].enemyItemRnd[k] = (short) (enemySprite[i].enemyItemRnd[k] * enhance[2] / 100);
                        }
                        for(short k = 0; enemySprite[i].enemyEquipRnd != null && k < enemySprite[i].enemyEquipRnd.length; k++) {
                            enemySprite[i].enemyEquipRnd[k] = (short) (enemySprite[i].enemyEquipRnd[k] * enhance[2] / 100);
                        }
                        enemySprite[i].name = "(精英)" + enemySprite[i].name;
                        enemySprite[i].eliteEnemy = 2;
                    } else if(whoEliteEnemy >= 988 && whoEliteEnemy < 1000){   //首领
                        enemySprite[i].enemyData[9] += 20;
                        enemySprite[i].enemyData[4] = enemySprite[i].enemyData[4] * (enhance[0] * 3 +100) / 100;
                        enemySprite[i].enemyData[5] = enemySprite[i].enemyData[5] * (enhance[0] * 3 + 100) / 100;
                        // Leader tier reads enhance[3], so the enhance list needs at least four
                        // entries here. The elite tiers read up to enhance[2] and the single tiers
                        // up to enhance[1].
                        enemySprite[i].enemyData[0] = enemySprite[i].enemyData[0] * 12;
                        enemySprite[i].enemyData[1] = enemySprite[i].enemyData[0];
                        enemySprite[i].enemyData[7] = enemySprite[i].enemyData[7] * enhance[3] / 100;
                        enemySprite[i].enemyData[8] = enemySprite[i].enemyData[8] * enhance[3] / 100;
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
	            // Face arrays exist only when the model is not on this list. The loop below
	            // repeats the same model test before touching them.
	            battlefaceImg = new Image[roles.length];
                if(Config.useEnemyFlash){
                	changefaceImg = new Image[roles.length];
                }
	        }
        for (int i = 0; i < roles.length; i++) {
            if(!Config.model.equals("E398")&&!Config.model.equals("L7")&&!Config.model.equals("K1")
                    &&!Config.model.equals("L6")&&!Config.model.equals("N6230i")&&!Config.model.equals("N5500")){
                if(roles[i].battleface != null){
	                battlefaceImg[i] = Pool.getImageFromPool(roles[i].battleface,1);
                    if(Config.useEnemyFlash){
	                	byte[] imgBytes = Pool.getFileBytesFromPool(roles[i].battleface,1);
	                	// The brightened copy is built from pooled file bytes, separately from the
	                	// face image loaded just above.
	                	ColorTools.changeBright(imgBytes, 60);
	                	changefaceImg[i] = Image.createImage(imgBytes,0,imgBytes.length);
	                }
                }
            }
            // Every role adds a 200 ms pause to loading.
            try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            //主角战斗战画
            if(roles[i].battleAniPath.toLowerCase().endsWith(".av")){
                roles[i].type = 1;
                roles[i].battleani = new Animate();
                roles[i].battleani.readFile(roles[i].battleAniPath,1);
                roles[i].battleani.setAct(0);
            }
            roles[i].bxPosition = roleX[i];
            roles[i].byPosition = roleY[i];
            roles[i].visible = true;
            
            //战斗中只保留可在战斗中使用的技能
            Vector vc = new Vector();
            roles[i].battleRealSkill = null;
            for (int j=0;roles[i].skill!=null&&j<roles[i].skill.length;j++) {
                // Skill.battleSkill is indexed by skill id minus one; 1 marks a skill usable in
                // battle. battleRealSkill stays null when no skill qualifies.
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
	        int[] is = {enemyCount+roles.length,2};
	        // Builds a short[n][2] table: column 0 is the actor ID and column 1 its speed.
	        queue = (short[][]) Array.newInstance(short.class, is);
	
	        //添加人
	        for (int i=0;roles!=null&&i<roles.length;i++) {
	            queue[i][0] = (short) i;
	            queue[i][1] = (short) roles[i].getTotalSpeed();
	        }
	
	
	        int enemyStartIndex = roles.length;
	
	        for(int i=0; i<enemyCount; i++){
	            // Enemies get IDs 10+n so that the check queue[i][0] < 10 below can separate them
	            // from roles. This needs fewer than 10 roles.
	            queue[enemyStartIndex+i][0] = (short) (10+i);
	            queue[enemyStartIndex+i][1] = (short) enemySprite[i].enemyData[6]; //speed
	        }
	        sort(queue,(byte)1);

	        // cmdRoleQueue keeps only role IDs, in the order queue has after sort(), with enemies
	        // skipped. Its length equals roles.length, so every role must appear exactly once.
	        cmdRoleQueue = new byte[roles.length];
	        // This local index shadows the field index; the field is not changed here.
	        for(int i = 0, index = 0; i < queue.length; i++){
	            if(queue[i][0] < 10){
	                cmdRoleQueue[index] = (byte) queue[i][0];
	                index++;
	            }
	        }
	
	        cmdRoleIndex = 0;
	        roleIndex = cmdRoleQueue[cmdRoleIndex];

	        //当先手角色正处于死亡状态时,需要将roleIndex 与 cmdRoleIndex调整
	        if(roles[roleIndex].statusData[3] <= 0){
	            for (int i = 0; i < cmdRoleQueue.length; i++) {
	                if (roles[cmdRoleQueue[i]].statusData[3] > 0){
	                    cmdRoleIndex = (byte)i;
	                    roleIndex = cmdRoleQueue[cmdRoleIndex];

	                    break;

	                }
	            }
	        }
	        loadingPercent=90;
	
	        updateCanUsedItems();        //更新可用道具集合
	
	
	        autoBattle = false;
            inAutoBattle = false;
	        // battleState becomes 1 only after every resource and the turn order are ready.
	        battleState = 1;
	        Main.self.playMusic(GameData.BATTLE_MUSIC,-1,Config.musicVolumn);
	        
	        loadingPercent=100;
	}catch (Exception ex) {
            // printStackTrace is tried and false is returned. If printing itself throws, the loop
            // retries with that new exception, so this block always ends by returning false.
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
}
