import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Battle {

	Image sword, swordred;
	
	String enemyAttackScript;

	public void paint(Graphics g) {
		try {
		if (state == 0) {
			TouchManager.changeTouchCmd(0);
			// A tip is picked only while tipArr is null, so the same tip stays for the whole
			// loading screen.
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
			// The shown percentage jumps up to the real loading percentage at once, but only
			// creeps ahead of it by 5 every other thread step. From 96 it can still reach 101,
			// because the check happens before the add.
			if (showLoadingPercent >= loadingPercent) {
				if (SceneCanvas.self.threadStep % 2 == 0
						&& showLoadingPercent < 100) {
					showLoadingPercent += 5;
				}
			} else {
				showLoadingPercent = loadingPercent;
			}
			if(sword!=null&&swordred!=null){
				g.drawImage(sword, SceneCanvas.self.getWidth()/2, SceneCanvas.self.getHeight()-10, Graphics.HCENTER|Graphics.BOTTOM);
				// Only the left part of the red sword is revealed, in proportion to the
				// percentage. For example, with a width of 80 and 50 percent, 40 px are shown.
				g.setClip(SceneCanvas.self.getWidth()/2-swordred.getWidth()/2,SceneCanvas.self.getHeight()-10-swordred.getHeight(),swordred.getWidth()*showLoadingPercent/100,swordred.getHeight());
				g.drawImage(swordred, SceneCanvas.self.getWidth()/2, SceneCanvas.self.getHeight()-10, Graphics.HCENTER|Graphics.BOTTOM);
				// Restore the full-screen clip so that the bar clip does not cut off the tips or
				// any later drawing.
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
			try {
				Thread.sleep(30);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			return;
		}
		if (!visible)
			return;

		byte interTime = 2;
		// On these models turnTimer runs every thread step instead of every other one.
		if (Config.model.equals("E398") || Config.model.equals("L6") || Config.model.equals("L7")|| Config.model.equals("K1")||Config.model.equals("N6230i")||Config.model.equals("N5500")) {
			interTime = 1;
		}

		if (SceneCanvas.self.threadStep % interTime == 0) {
			turnTimer();
		}

		// The finger offset toggle and the background scroll both advance at half the thread rate.
		if (SceneCanvas.self.threadStep % 2 == 0) {
			fingerShock();
			bg2X--;
		}
		if (bBack != null) {
			for (int i = 0; i < 2; i++) {
				// The image and its mirror alternate to form a seamless strip with a period of
				// twice the width. bg2X only decreases, so the Java remainder lies in (-2w, 0].
				// With w=120 and bg2X=-250, the images are drawn at -10, 110, 230 and 350.
				g.drawImage(bBack, bg2X % (bBack.getWidth() * 2)
						+ bBack.getWidth() * 2 * i, 0, Graphics.LEFT
						| Graphics.TOP);
				g.drawRegion(bBack, 0, 0, bBack.getWidth(), bBack.getHeight(),
						Sprite.TRANS_MIRROR, (bg2X %  (bBack.getWidth() * 2) + bBack.getWidth())+ bBack.getWidth() * 2* i,0,Graphics.LEFT | Graphics.TOP);
			}
		}
		drawBack(g);
		for (int i = 0; i < enemySprite.length; i++) {
			if (enemySprite[i] != null) {
				enemySprite[i].paint(g);
				if (enemySprite[i].visible && enemySprite[i].roleImg != null) {
					if(yinYing!=null){
						if(enemySprite[i].eliteEnemy==1){
							// The shadow sheet holds three equal frames; eliteEnemy 1, 2 and 3
							// pick frames 2, 1 and 0.
							Tools.drawClipImg(g, yinYing, yinYing.getWidth()/3, yinYing.getHeight(), 2, enemySprite[i].xPosition-11,enemySprite[i].yPosition - enemySprite[i].roleImg.getHeight() - 10, Graphics.RIGHT | Graphics.TOP, 0);
						}else if(enemySprite[i].eliteEnemy==2){
							Tools.drawClipImg(g, yinYing, yinYing.getWidth()/3, yinYing.getHeight(), 1, enemySprite[i].xPosition-11,enemySprite[i].yPosition - enemySprite[i].roleImg.getHeight() - 10, Graphics.RIGHT | Graphics.TOP, 0);
						}else  if(enemySprite[i].eliteEnemy==3){
							Tools.drawClipImg(g, yinYing, yinYing.getWidth()/3, yinYing.getHeight(), 0, enemySprite[i].xPosition-11,enemySprite[i].yPosition - enemySprite[i].roleImg.getHeight() - 10, Graphics.RIGHT | Graphics.TOP, 0);
						}
					}
					drawEnemyHPBar(g, enemySprite[i].enemyData[0],enemySprite[i].enemyData[1], 20,enemySprite[i].xPosition - 10, enemySprite[i].yPosition - enemySprite[i].roleImg.getHeight() - 5);
					
				}
			}
		}
		// Roles are painted in drawRoleOrder sequence, so later entries overlap earlier ones.
		for (int i = 0; i < drawRoleOrder.length; i++) {
			roles[drawRoleOrder[i]].paint(g);
			if (SceneCanvas.self.threadStep % 2 == 0) {
				roles[drawRoleOrder[i]].battleani.nextFrame(true);
			}
		}
		drawPlayerBody(g);
		// The touch command is reset only while the enemy attacks (3) or the player's action plays
		// (2).
		switch (battleState) {
		case 3:
			TouchManager.changeTouchCmd(0);
			drawEnemyAttack(g);
			drawInfo(g);
			break;
		case 1:
			drawInfo(g);
			break;
		case 2:
			TouchManager.changeTouchCmd(0);
			drawPlayerActEffect(g);
			drawInfo(g);
			break;
		case 4:
			drawInfo(g);
			break;
		case 5:
			drawInfo(g);
			break;
		}
		paintMeg(g);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void close() {
		visible = false;
		// The null guards let close run more than once.
		for (int i = 0; roles != null && i < roles.length; i++) {
			roles[i].battleani = null;
			roles[i].playerNextAct = 0;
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
		// On N7610 the image pool is kept.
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

	Image[] battlefaceImg;

	/**
	 * Alternates shock between 0 and 3 on each call.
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
		GameData.readItemData();
		Vector vc = new Vector();
		for (int i = 0; GameData.teamItems != null
				&& i < GameData.teamItems.length; i++) {
			// Item ids are 1-based indexes into battleItem; only items whose flag is 1 are usable
			// in battle.
			if (GameData.battleItem[GameData.teamItems[i][0] - 1] == 1) {
				vc.addElement(GameData.teamItems[i]);
			}
		}
		// An empty list leaves canUsedItems null rather than a zero-length array.
		if (vc.size() > 0) {
			canUsedItems = new short[vc.size()][];
			vc.copyInto(canUsedItems);
		} else {
			canUsedItems = null;
		}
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
		if (menuBack != null) {
			int menuX = SceneCanvas.self.width / 2;
			int menuY = (int) (SceneCanvas.self.height / 2 + 20);
			g.drawImage(menuBack, menuX, menuY, Graphics.HCENTER
					| Graphics.BOTTOM);
			int menuY2 = menuY - menuBack.getHeight() / 2;
			int pX = 0;
			int pY = 0;
			byte showIndex = 0;
			// Word frame per menu slot: 0 is the centre, 1 is left, 2 is right, 3 is above and 4
			// is below, each one cell of menuBackWH away. Any other index draws frame 0 at x 0.
			switch (menuIndex) {
			case 0:
				pX = menuX;
				pY = menuY2 - 1;
				showIndex = 0;
				break;
			case 1:
				pX = menuX - menuBackWH;
				pY = menuY2;
				showIndex = 2;
				break;
			case 2:
				pX = menuX + menuBackWH;
				pY = menuY2;
				showIndex = 3;
				break;
			case 3:
				pX = menuX - 1;
				pY = menuY2 - menuBackWH - 1;
				showIndex = 1;
				break;
			case 4:
				pX = menuX;
				pY = menuBackWH + menuY2 - 1;
				showIndex = 4;
				break;
			}
			Tools.drawClipImg(g, command_words, menuWordW, menuWordH, showIndex, pX,pY, Graphics.HCENTER | Graphics.VCENTER, 0);
			
		} else {
			if (menuPan == null) {
				updateMenuPan();
			}
			if (menuPan != null) {
				menuPan.paint(g);
			}
		}
	}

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
		// At most 5 rows are shown. With a height of 208, a row space of 16 and stateBgHeight of
		// 40, the result is 8, capped to 5. offY is then (208-20-40-86)/2 = 31, so menuY becomes
		// 51.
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
		battleEffectAni = null;
		if (!Config.model.equals("N7610")) {
			// Earlier effect images are released before a new effect is read.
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
		if (roles[roleIndex].playerNextAct == 0) {
			need = roles[roleIndex].attackStr;
		} else if (roles[roleIndex].playerNextAct == 1) {
			// Skill ids are 1-based indexes into skillFile and skillDirection.
			int num = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id;
			String fileContent = Tools.readUTFFile("/bin/sk"
					+ Skill.skillFile[num - 1] + ".txt");
			need = Tools.getSubString(fileContent, "skill"
					+ Skill.skillFile[num - 1] + ":", "skill"
					+ Skill.skillFile[num - 1] + "End");
		} else if (roles[roleIndex].playerNextAct == 2) {
			short s = canUsedItems[itemIndex][0];
			need = GameData.itemScript;
		}
		String actEffect = Tools.getStrProperty(need, "actEffect");
		// The effect animation is loaded only for a file ending in .av, in any case.
		if (actEffect != null && actEffect.toLowerCase().endsWith(".av")) {
			battleEffectAni = new Animate();
			if (roles[roleIndex].playerNextAct == 1) {
				int num = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].id;
				// Roles mirror the effect when the direction is not 1; enemies mirror it when the
				// direction is 1.
				if (Skill.skillDirection[num - 1] == 1) {
					battleEffectAni.hMirror = false;
				} else {
					battleEffectAni.hMirror = true;
				}
			}
			battleEffectAni.readFile(actEffect, 2);
		}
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
		if (enemyNextAct == 0) {
			// The enemy attack script is read from the file once and then reused from
			// enemyAttackScript.
			if(enemyAttackScript==null){
				need = Tools.readUTFFile("/bin/enemy.bin");
				need = Tools.getSubString(need, "attack:", "attackEnd");
				enemyAttackScript=need;
			}else{
				need=enemyAttackScript;
			}
			
		} else if (enemyNextAct == 1) {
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
			if (enemyNextAct == 0) {
				battleEffectAni.hMirror = false;
			} else if (enemyNextAct == 1) {
				if (Skill.skillDirection[enemyChoosedSkillNum - 1] == 1) {
					battleEffectAni.hMirror = true;
				} else {
					battleEffectAni.hMirror = false;
				}
			}
			battleEffectAni.readFile(actEffect, 2);
			// The enemy's effect is placed on the role being hit, 8 px above its battle position.
			battleEffectAni.xPosition = roles[beatRoleIndex].bxPosition;
			battleEffectAni.yPosition = (short) (roles[beatRoleIndex].byPosition - 8);
		}
		effectStep = Tools.getByteLineArrEx2(need, "effectStep:",
				"effectStepEnd", "=");
		headNum = Tools.getByteLineArrEx2(need, "headNum:", "headNumEnd", "=");
	}

	private void loadCommandResource() {
		// These models use the text menu drawn through menuPan; the others use the image sheets.
		if (!Config.model.equals("E398") && !Config.model.equals("L6")
				&& !Config.model.equals("L7")&&!Config.model.equals("K1")&&!Config.model.equals("N6230i")&&!Config.model.equals("N5500")) {
			// Both sheets are loaded together once: the word sheet has 5 frames across, and the
			// back image is split into a 3×3 grid of menuBackWH cells.
			if (command_words == null) {
				command_words = Pool.getImageFromPool("/gf/bWords.gf",1);
				menuWordW = (short) (command_words.getWidth() / 5);
				menuWordH = (short) command_words.getHeight();
				menuBack = Pool.getImageFromPool("/gf/bBack.gf",1);
				menuBackWH = (short) (menuBack.getWidth() / 3);
			}
		} else {
			menuStr = new String[] { "攻击", "技能", "道具", "自动", "逃跑" };
		}
		if (whiteNumber == null) {
			whiteNumber = Pool.getImageFromPool("/gf/white_num.gf", 1);
		}
		if (redNumber == null) {
			redNumber = Pool.getImageFromPool("/gf/red_num.gf", 1);
		}
	}

	boolean visible = false;
	Timer timer;

	MySprite[] enemySprite;

	byte roleIndex; // 主控角色的索引
	byte enemyNextAct;
	byte enemyChoosedSkillNum;
	byte state = 0;

	Image redNumber;
	Image whiteNumber;

	Image bBack;
	int bg2X;

	short index;
	byte menuIndex;

	short menuBackWH;
	Image menuBack;

	Image command_words;
	short menuWordW;
	short menuWordH;

	Image changefaceImg[];

	byte battleState;

	byte shock;

	byte beatRoleIndex;

	byte showLoadingPercent;
	byte loadingPercent;

	byte effectStep[][];
	byte actStep[][];
	byte damageFlash[];
	byte headNum[][];
	Animate battleEffectAni;

	// 角色的绘制顺序（roles 的索引）
	byte[] drawRoleOrder;
	MySprite[] roles;
	
	short stateBgHeight;

	Image yinYing; // 阴影

	// 菜单相关
	String menuStr[];
	short itemIndex;
	ScrollPan menuPan;

	short canUsedItems[][];// 可使用的物品

}
