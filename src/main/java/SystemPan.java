/*
 * Drives the in-game system menu as a state machine held in opState: the main menu, role choice,
 * status, skills, items, equipment, tasks and setup. Key handlers call ok, cancel and chooseMenu.
 * ok and cancel look up the next state in opTable, chooseMenu maps selectedMenu to one, and each
 * then calls init, which sizes the layout from the screen height, loads shared images and builds
 * the ScrollPan lists the new state shows. paint draws the body for opState only after init has
 * set ready, then draws the menu bar, message box and touch overlay. Attribute points are staged
 * in the var_ fields and either committed with updateStatusOfOK or refunded with
 * updateStatusOfCancel. Equipment moves between roles[roleIndex].equip and
 * GameData.realEquipInBag, and the equip panes are rebuilt after each change.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * roles, roleIndex and the scroll-note fields below are static, so every instance shares the party
 * and one marquee position, while layout and view state are per instance.
 */
public class SystemPan {
	/**
	 * Menu states are numbered 1 to 9; init and drawMenuBar treat opState values 1..9 as menu
	 * states, and getNextStateByAct uses 0 to mean no transition, so 0 must never be a state.
	 */
	static final byte OP_CHOOSEMENU = 1;
	static final byte OP_CHOOSEROLE = 2;
	static final byte OP_STATUS_VIEW = 3;
	static final byte OP_SKILL_CHOOSESKILL = 4;
	static final byte OP_ITEM_CHOOSEITEM = 5;
	static final byte OP_ITEM_CHOOSEROLE = 6;
	static final byte OP_EQUIP_CHOOSEEQUIP = 7;
	static final byte OP_TASK_VIEW = 8;
	static final byte OP_SETUP_CHOOSE = 9;
	
	/**
	 * Indexes of the six main menu entries held in selectedMenu (totalMenuN is 6); drawMenuBar
	 * also uses them as frame indexes into the cmdMenu and cmdBackSelect strips, so the order must
	 * match those images.
	 */
	static final byte MENU_STATUS = 0;
	static final byte MENU_SKILL = 1;
	static final byte MENU_EQUIP = 2;
	static final byte MENU_ITEM = 3;
	static final byte MENU_TASK = 4;
	static final byte MENU_SETUP = 5;
	/**
	 * Slot indexes 0..7, used to index role.equip, GameData.realEquipInBag and equipPans, and used
	 * as the frame index into the EQUIP_ICON strip when Config.pansShowType is 1.
	 */
	public final static byte WEAPONS = 0;//武器
	public final static byte COAT = 1;//衣服
	public final static byte CORONAL = 2;//帽子
	public final static byte SHOES = 3;//鞋子
	public final static byte NECKLACE = 4;//项链
	public final static byte RING = 5;//戒指
	public final static byte BANGLE = 6;//护手
	public final static byte TROUSER = 7;//腰带

	/**
	 * roleIndex must address an entry of roles before any state that reads roles[roleIndex]
	 * (status, skills, equipment) is initialised or painted.
	 */
	public static MySprite[] roles;
	public static byte roleIndex;// 人物在队伍中的序号
	/**
	 * Row 0..3 highlighted on the status view; nextChoice and prevChoice compare it with
	 * liliang..zhili to decide which attribute gains or loses a point.
	 */
	public byte chooseRoleStatus;// 选择属性的序号
	
	Image menuWords;
	Image menuWords1;
	/**
	 * Defaults only; loadCommonData overwrites them with the real glyph size, taking whiteNumber
	 * as a strip of 12 frames, so a 72-pixel-wide strip gives numberW 6.
	 */
	int numberW = 6, numberH = 7;
	Image whiteNumber, redNumber;
	final byte totalMenuN = 6;
	/**
	 * Index of the top main menu entry shown by the image-based menu bar; drawMenuBar slides it so
	 * selectedMenu stays inside the visible window.
	 */
	private int firstMenu = 0;
	Image cmdBackSelect, cmdMenu;
	Animate menuAni;
	String[] operateItemArr;//物品操作的菜单
	public byte goodsOperateChoose = 0;
	/**
	 * Each row is {fromState, key, toState}; built in updateOpTable and scanned by
	 * getNextStateByAct.
	 */
	short[][] opTable = null;
	/**
	 * Number of frames in the menuWords label strip; shuxingW is its width divided by this, and
	 * the eight frames are addressed by liliang..lingli.
	 */
	byte totalNemu = 8;
	public String[] taskStr;
	/**
	 * Initial row height splits the screen into three role cards below an 18-pixel margin, e.g.
	 * height 208 gives (208-18)/3 = 63; init replaces it only for heights of 268 or more (74) and
	 * for 128..203 (58).
	 */
	private short roleLineSpace = (short)((SceneCanvas.self.height-12-6)/3);
	int roleSpace = 2;
	int spaceR = 13;
	/**
	 * Recomputed in init from the screen height; paint also overwrites baseX for the item and
	 * setup states, and that value stays until the next init.
	 */
	int baseX = 0, baseY = 0;// 菜单的基坐标
	final public byte iconBorder = 16;
	int fontCor = 0xff;
	int fontOverCor = 14902310;
	int spaceL = 32;
	public static String[] noteArr;
	/**
	 * False while init rebuilds data; paint skips the state body until init sets it back to true
	 * at its end.
	 */
	boolean ready = false;
	/**
	 * Window start and selected entry of the help item list drawn in drawSys; item_max_lines
	 * limits how many rows are shown from item_firstNo.
	 */
	short item_firstNo, item_selectNo;
	short temp_item_firstno, temp_item_selectno;
	public byte equipIndex;
	public String[] taskStrArr;
	public String[] taskName;
	/**
	 * Points staged on the status view but not yet committed; the four base values are written to
	 * the role on OK, while attack, defence, HP and MP are only previews of their effect.
	 */
	short var_force = 0, var_bodymove = 0, var_physialStrength = 0,
			var_intellect = 0;
	short var_attack = 0, var_defence = 0, var_HP = 0, var_MP = 0;
	byte item_max_lines = 6;
	boolean visible;
	/**
	 * Index into availableRealSkill for the skill description pane; chooseMenu resets it to 0
	 * whenever the skill view is entered.
	 */
	short lSkillIndex;
	String[] learnOrUpSkillOkArr;

	/**
	 * The transition table is built once here; updateOpTable can be called again to rebuild it.
	 */
	public SystemPan() {
		updateOpTable();
	}

	/**
	 * Only the listed pairs move the state; any state and key pair without a row (for example any
	 * key on OP_CHOOSEMENU or OP_CHOOSEROLE) yields 0, so ok and cancel do nothing there. FIRE
	 * while choosing an item target returns to the main menu, and RIGHT_SOFT steps back one level.
	 */
	public void updateOpTable() {
		opTable = null;
		opTable = new short[9][];
		opTable[0] = new short[] { OP_STATUS_VIEW, Key.RIGHT_SOFT,
				OP_CHOOSEMENU };
		opTable[1] = new short[] { OP_SKILL_CHOOSESKILL, Key.RIGHT_SOFT,
				OP_CHOOSEMENU };
		opTable[2] = new short[] { OP_ITEM_CHOOSEITEM, Canvas.FIRE,
				OP_ITEM_CHOOSEROLE };
		opTable[3] = new short[] { OP_ITEM_CHOOSEROLE, Canvas.FIRE,
				OP_CHOOSEMENU };
		opTable[4] = new short[] { OP_ITEM_CHOOSEROLE, Key.RIGHT_SOFT,
				OP_ITEM_CHOOSEITEM };
		opTable[5] = new short[] { OP_ITEM_CHOOSEITEM, Key.RIGHT_SOFT,
				OP_CHOOSEMENU };
		opTable[6] = new short[] { OP_EQUIP_CHOOSEEQUIP, Key.RIGHT_SOFT,
				OP_CHOOSEMENU };
		opTable[7] = new short[] { OP_SETUP_CHOOSE, Key.RIGHT_SOFT,
				OP_CHOOSEMENU };
		opTable[8] = new short[] { OP_TASK_VIEW, Key.RIGHT_SOFT, OP_CHOOSEMENU };
	}
	
	/**
	 * Loads the credits text once into stafftext; later calls return at once because stafftext is
	 * no longer null.
	 */
	public void readStaffData() {
		if(stafftext == null){
			String staffStr = Tools.readUTFFile(Resource.FILE_ABOUTUS);
			// Keeps only the text between the staff markers, then wraps it into lines no wider
			// than the screen minus 10 pixels.
			staffStr = Tools.getSubString(staffStr, "staff:", "staffEnd");
			String[] staffs = Tools.splitStr(staffStr, "\r\n", SceneCanvas.self.width-10);
			if(stafftext!=null)stafftext.clear();
			else stafftext = new ColorfulText();
			for(int i=0;staffs!=null&&i<staffs.length;i++){
				int color;
				if(i%2 == 0){
					color = 0xff0000;// 红色
				}else{
					color = 0xff;// 蓝色
				}
				stafftext.addText(staffs[i], SceneCanvas.self.width-10, null, color);
			}
		}
	}
	ColorfulText stafftext;
	/**
	 * Runs its loads only while menuWords is null, so the number strips, label strips and menu
	 * graphics are fetched once and reused by every state.
	 */
	private void loadCommonData() {
		if (menuWords == null) {
			whiteNumber = Pool.getImageFromPool(Resource.WHITE_NUMBER,1);
			numberW = whiteNumber.getWidth() / 12;
			numberH = whiteNumber.getHeight();
			redNumber = Pool.getImageFromPool(Resource.RED_NUMBER,1);
			if(menuWords==null)menuWords = Pool.getImageFromPool(Resource.menuWordsStr,1);
			// menuWords holds eight labels side by side and menuWords1 holds two, so each frame
			// width is the image width divided by 8 or 2.
			shuxingW = menuWords.getWidth() / totalNemu;
			shuxingH = menuWords.getHeight();
			if(menuWords1==null)menuWords1 = Pool.getImageFromPool(Resource.menuWords1Str,1);
			jnW = menuWords1.getWidth() / 2;
			jnH = menuWords1.getHeight();
			// A fixed list of device models gets static menu strips; every other model gets the
			// animated menu instead, and drawMenuBar draws whichever one was loaded.
			if (Config.model.equals("S700")||Config.model.equals("D608")||Config.model.equals("E398")||Config.model.equals("L6")||Config.model.equals("L7")
					||Config.model.equals("K1")||Config.model.equals("N6230i")||Config.model.equals("N5500")) {
				cmdMenu = Pool.getImageFromPool("/gf/bMenu.gf",1);
				cmdBackSelect = Pool.getImageFromPool("/gf/selectMenu.gf",1);
			}

			else {
				if (menuAni == null) {
					menuAni = new Animate();
					menuAni.readFile(Resource.MENUANI);
					menuAni.xPosition = 0;
					menuAni.yPosition = 0;
				}
			}
		}
	}

	/**
	 * Called after every state change; it clears ready first so paint draws no half-built view,
	 * resizes the layout, loads the data the new opState needs and finally sets ready.
	 */
	public void init() {
		ready = false;
		// Releases pooled images of level 2 on every model except one; images loaded here with
		// level 1 are untouched by this call.
		if(!Config.model.equals("N7610")){
			Pool.clear(2);
		}
		// On models flagged with moreSleep, forces a garbage collection and waits 200 ms before
		// new resources are loaded.
		if(Config.moreSleep){
			try{
				System.gc();
				Thread.sleep(200);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
		}
		// Layout tiers by screen height: 268 or more, exactly 240, 204..267 apart from 240, and
		// 128..203. The 240 test must come before the >= 204 test or it would never match, and
		// screens below 128 keep the previous values.
		if(SceneCanvas.self.height>=268){
			baseX = 42;
			baseY = 20;
			roleLineSpace = 74;
			roleSpace = 8;
			spaceR = 13;
		}
		else if(SceneCanvas.self.height==240){
			baseX = 42;
			baseY = 6;
			roleSpace = 2;
			spaceR = 8;
		}
		else if(SceneCanvas.self.height >= 204) {
			baseX = 32;
			baseY = 6;
			roleSpace = 2;
			spaceR = 8;
		} else if(SceneCanvas.self.height >= 128) {
			baseX = 24;
			baseY = 6;
			roleLineSpace = 58;
			roleSpace = 2;
			spaceR = 8;
			spaceL = 23;
		}
		// Shared images are needed only in menu states 1..9; loadCommonData itself skips the work
		// once they are loaded.
		if(opState>0&&opState<10)loadCommonData();
		switch(opState) {
			// Equipment view starts on the weapon slot and builds one pane per slot before the
			// first paint reads equipPans[equipIndex].
			case OP_EQUIP_CHOOSEEQUIP:{
				Equip.readEquipData();
				equipIndex = WEAPONS;
				initEquipPan();
				viewTag = view_equip;
			}break;
			// Item view resets the selection to the first entry and rebuilds the combined item
			// list from GameData.
			case OP_ITEM_CHOOSEITEM:{
				GameData.readItemData();
				viewTag = view_goods_choose;
				goodsIndex = 0;
				initItemPan();
			}break;
			// The skill pane lists the skills of the role chosen in the previous step.
			case OP_SKILL_CHOOSESKILL:{
				availableRealSkill = roles[roleIndex].skill;
				viewTag = view_skill_choose;
				initSkillPan();
			}break;
			// The order of these six entries is the order of setupIndex, and drawSys prints the
			// music on or off text beside the third entry, so reordering them moves that text onto
			// the wrong row.
			case OP_SETUP_CHOOSE:
				Vector<String> setupMenuList = new Vector<String>();
				setupMenuList.addElement("储存记录");
				setupMenuList.addElement("读取记录");
				setupMenuList.addElement("音乐开关");
				setupMenuList.addElement("制作人员");
				setupMenuList.addElement("游戏帮助");
				setupMenuList.addElement("离开游戏");
				setupMenu = new String[setupMenuList.size()];
				for(int i=0;i<setupMenu.length;i++){
					setupMenu[i] = setupMenuList.elementAt(i).toString();
				}
				viewTag = view_setup_normal;
				break;
			// Task view always restarts at the first task; when GameData.taskIds is null it stops
			// here, leaving taskName as it was, and drawTaskInfo shows the no-task text when
			// taskName is null.
			case OP_TASK_VIEW:{
				taskIndex = 0;
				topDispTaskIndex = 0;
				taskState = taskView;
				if(GameData.taskIds == null)break;
				short taskNum = (short)GameData.taskIds.length;
				taskStrArr = new String[taskNum];
				taskName = new String[taskNum];
				// The task file is read again on each entry, and names and texts are split into
				// lines by their markers.
				String content = Tools.readUTFFile(Resource.FILE_TASK);
				String[] names = Tools.getStrLineArrEx(content, "names:", "end", "=");
				String[] tasks = Tools.getStrLineArrEx(content, "tasks:", "end", "=");
				// taskIds holds 1-based ids into the name and text lines; e.g. {3,1} yields
				// names[2], then names[0].
				for(int i=0;i<taskNum;i++){
					taskName[i] = names[GameData.taskIds[i]-1];
					taskStrArr[i] = tasks[GameData.taskIds[i]-1];
				}
			}break;
		}
			ready = true;
	}

	int shuxingW, shuxingH, jnW, jnH;
	/**
	 * The panel starts on the main menu list.
	 */
	short opState = OP_CHOOSEMENU;
	/**
	 * viewTag selects a sub-view inside the current state: 1 to 3 for skills, 4 and 5 for goods, 6
	 * and 7 for equipment, and 11 to 16 for setup.
	 */
	static final byte view_skill_choose = 1;
	byte viewTag;
	final static byte view_okLearnOrUpSkill = 2;
	final static byte view_skillNote = 3;
	final static byte view_goods_choose = 4;
	final static byte view_goods_operate = 5;
	final static byte view_equip = 6;
	final static byte view_equip_replace = 7;
	/**
	 * Passed to menuAni.playTo on every frame; nextChoice sets playDir to 1 and prevChoice sets it
	 * to -1 when moving on the main menu.
	 */
	byte playDir;
	short playToFrame;
	/**
	 * Frame indexes into menuWords: 0..3 are the attributes that take points on the status view,
	 * 4..7 are values derived from them.
	 */
	final static byte liliang = 0, minjie = 1, tili = 2, zhili = 3, gongji = 4, fangyu = 5, shengming = 6, lingli = 7;
	/**
	 * Scroll window of the task list: topDispTaskIndex is the first visible task, taskIndex the
	 * selected one, and dispTaskNum is recomputed on each paint from the screen height.
	 */
	public static byte topDispTaskIndex = 0;
	public static byte taskIndex = 0;
	public static byte dispTaskNum = 3;
	ScrollPan skillPans, skillNotePan;
	/**
	 * Marquee state of scrollNote_UpAndDown; it is static, so every scrolling note shares one
	 * position, and scrollNote_UpAndDown_renew restarts it.
	 */
	public static byte startRow = 0;
	public static int timer = 0;// 滚动的时间
	public static byte noteoffY = 0;// 滚动的偏移量
	public static boolean isScrolling = false;
	public static byte stopTime = 10;// 滚动停留渲染时间
	Message meg;
	boolean showInfo;

	/**
	 * Either taskView (the list) or taskConfirm (the text of one task), tested in drawTaskInfo.
	 */
	static byte taskState;

	final static byte taskView = 0;
	final static byte taskConfirm = 1;
	/**
	 * Index into the combined goods list: team items first, then the stuff groups in the order
	 * ore, pelt, gem; drawGoods and logicOfMeg subtract group sizes from it to find a stuff entry.
	 */
	public static short goodsIndex;
	public byte saveIndex;
	/**
	 * Party slots marked with a cursor while choosing who receives an item; each value is a row
	 * index into roles.
	 */
	public byte[] targetRoleIndex;
	String[] helpMenu, allHelpArr, help;
	
	/**
	 * Nothing is drawn unless visible is set; the state body needs ready as well, while the
	 * message box and touch overlay are drawn regardless.
	 */
	public void paint(Graphics g) {
		if(visible){
		// Toggles shock between 0 and 3 every fourth thread step, and the cursors add it to their
		// position to make them bob.
		if((SceneCanvas.self.threadStep%4) == 0)fingerShock();
		drawBackGround(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		// Decorative top and bottom borders appear only on screens at least 320 high and not on
		// two listed models.
		if(!Config.model.equals("S700")&&
		   !Config.model.equals("D608")&&
		   SceneCanvas.self.height >= 320
		){
			drawTiaoWen(g);// 上下花边
		}
		if(ready){
		switch (opState) {
			case OP_CHOOSEMENU:
				TouchManager.changeTouchCmd(MyTools.OK_and_RETURN);
				// Cards are stacked at baseY + (roleLineSpace + roleSpace) * i; with 74 and 8 the
				// three cards start at offsets 0, 82 and 164.
				for(int i=0;roles!=null&&i<roles.length;i++){
					drawBaseInfo(g, roles[i], baseX, baseY+(roleLineSpace+roleSpace)*i);
				}
				break;
			case OP_CHOOSEROLE:
				TouchManager.changeTouchCmd(MyTools.OK_and_RETURN);
				Image indexImg = Pool.getImageFromPool(Resource.indexStr,1);
				for(int i=0;roles!=null&&i<roles.length;i++){
					drawBaseInfo(g, roles[i], baseX, baseY+(roleLineSpace+roleSpace)*i);
					if(i==roleIndex){
						// The cursor sits 16 pixels from the right edge, moved by shock, and is
						// centred on the card of the chosen role.
						g.drawImage(indexImg, SceneCanvas.self.width-16+shock, baseY+(roleLineSpace+roleSpace)*i+(roleLineSpace+roleSpace)/2, Graphics.LEFT|Graphics.VCENTER);
					}
				}
				break;
			case OP_STATUS_VIEW:
				TouchManager.changeTouchCmd(MyTools.OK_and_RETURN);
				drawStatusInfo(g, roles[roleIndex], baseX, baseY);
				GameData.scrollNote(g, "上下键或2、8键选择,左右键或4、6键加点，中间键或5键确认", spaceL, SceneCanvas.self.height-Tools.FONT_ROW_SPACE-1, SceneCanvas.self.width-spaceL*2, 255, 0, 0,1);
				break;
			case OP_SKILL_CHOOSESKILL:
				TouchManager.changeTouchCmd(MyTools.OK_and_RETURN);
				drawSkillInfo(g, roles[roleIndex], baseX, baseY);
				break;
			case OP_ITEM_CHOOSEITEM:
				if(!showInfo)TouchManager.changeTouchCmd(MyTools.OK_and_RETURN);
				// Goods use a fixed left margin of 32, or 24 on 128-wide screens, instead of the
				// height-based value from init.
				baseX = 32;
				if(SceneCanvas.self.width==128)baseX = 24;
				drawGoods(g, baseX, baseY);
				break;
			case OP_ITEM_CHOOSEROLE:
				TouchManager.changeTouchCmd(MyTools.OK_and_RETURN);
				for(int i=0;roles!=null&&i<roles.length;i++){
					drawBaseInfo(g, roles[i], baseX, baseY+(roleLineSpace+roleSpace)*i);
				}
				g.setColor(0xff0000);								
				// Title is centred over the card area, which spans from baseX to the right margin
				// spaceR.
				g.drawString("对谁使用?", baseX+(SceneCanvas.self.width-baseX-spaceR)/2, 2, Graphics.HCENTER|Graphics.TOP);
				indexImg = Pool.getImageFromPool(Resource.indexStr,1);
				// Every role listed in targetRoleIndex gets a cursor, so an item aimed at the
				// whole party marks each card.
				for(int i=0;targetRoleIndex!=null&&i<targetRoleIndex.length;i++){
					g.drawImage(indexImg, SceneCanvas.self.width-16+shock, baseY+targetRoleIndex[i]*(roleLineSpace+roleSpace)+(roleLineSpace+roleSpace)/2, Graphics.LEFT|Graphics.VCENTER);
				}
				break;
			case OP_EQUIP_CHOOSEEQUIP:
				TouchManager.changeTouchCmd(MyTools.OK_and_RETURN);
				drawEquip(g, roles[roleIndex], baseX, baseY);
				break;
			case OP_SETUP_CHOOSE://设置菜单
				baseX = 32;
				if(SceneCanvas.self.width==128)baseX = 24;
				drawSys(g, baseX, baseY);
				break;
			case OP_TASK_VIEW:
				drawTaskInfo(g, baseX, baseY);
				break;
		}
		// Drawn after the body so the menu bar overlays it.
		drawMenuBar(g);
		} // end of if (ready)
		// The message box is drawn outside the ready check so a prompt stays visible while init
		// rebuilds the view.
		paintMeg(g);//显示消息框
		TouchManager.paint(g);
		}
	}

	/**
	 * Two-phase toggle; any value other than 0 is reset to 0.
	 */
	private void fingerShock() {
		if(shock==0)shock = 3;
		else shock = 0;
	}

	/**
	 * Draws five filled rectangles, each inset further, to form a bevelled frame; with width 176
	 * the last fill starts at startX+4 and is 168 wide.
	 */
	public static void drawBackGround(Graphics g, int startX, int startY, short width, short height) {
		g.setColor(4933123);
		g.fillRect(startX, startY, width, height);
		g.setColor(2435351);
		g.fillRect(startX+1, startY, width-2, height);
		g.setColor(8950637);
		g.fillRect(startX+2, startY+1, width-4, height-2);
		g.setColor(4078103);
		g.fillRect(startX+3, startY+2, width-6, height-4);
		g.setColor(14471551);
		g.fillRect(startX+4, startY+3, width-8, height-6);
	}

	/**
	 * Draws one party card: name banner, face, HP/MP bars, level, experience and the experience
	 * still needed. KW is the card width between baseX and the right margin, and the bar width
	 * barW follows the face width plus 4 (32 on 128-wide screens, 44 with no face).
	 */
	private void drawBaseInfo(Graphics g, MySprite role, int baseX, int baseY) {
		int KW = SceneCanvas.self.width-baseX-spaceR;
		if(SceneCanvas.self.width >= 176) drawRoleBack(g, baseX, baseY, KW, roleLineSpace);
		else {
			g.setColor(16776160);
			g.fillRect(baseX, baseY, KW, roleLineSpace);
		}
		int hpx = SceneCanvas.self.width-spaceR-4;
		int hpy = roleLineSpace+baseY-5;
		int barW = 44;
		// Face images are loaded lazily and cached on the sprite, so each later card draw reuses
		// them.
		if(role.faceImg==null) role.faceImg = Pool.getImageFromPool(role.face, 1);
		if(role.faceImg!=null){
			barW = role.faceImg.getWidth()+4;
			if(SceneCanvas.self.width==128) barW = 32;
		}
		if(role.faceImg!=null){
			// tx is the left edge of the face backing, 3 pixels left of the face, which is drawn
			// right-aligned 3 pixels inside the card.
			int tx = baseX+KW-3-role.faceImg.getWidth()-3;
			int ty = baseY+3;
			if(SceneCanvas.self.width != 128){
				g.setColor(14471805);
				g.fillRect(tx, ty+2, SceneCanvas.self.width-tx-6, role.faceImg.getHeight()-4);
			}
			g.drawImage(role.faceImg, baseX+KW-3, ty, Graphics.RIGHT|Graphics.TOP);
			int mx = baseX+10+5;
			// The name banner runs from mx+15 to 2 pixels left of the face; a triangle at mx makes
			// its left end pointed.
			int rectW = tx-2-(mx+15);
			if(SceneCanvas.self.width != 128){
				g.setColor(14471805);
				g.fillTriangle(mx+15, ty+2, mx+15, ty+2+(Tools.FONT_ROW_SPACE+2), mx, ty+2+(Tools.FONT_ROW_SPACE+2)/2);
				g.fillRect(mx+15, ty+2, rectW, Tools.FONT_ROW_SPACE+2);
				g.fillRect(mx+15+rectW-2, ty+2, 2, role.faceImg.getHeight()-4);
			}
			int nameX = hpx-barW-3-2;
			// On screens 240 or wider the HP and MP label images sit left of the bars, so the name
			// moves left by one label width.
			if(SceneCanvas.self.width >= 240) nameX -= shuxingW;
			Tools.drawFontWithShadow(g, role.name, nameX, ty+1, 16771409, 2171169, Graphics.RIGHT|Graphics.TOP);
		}
		if(SceneCanvas.self.width >= 240){
			Tools.drawClipImg(g, menuWords, shuxingW, shuxingH, shengming, hpx-barW-3-2, hpy-26, Graphics.RIGHT|Graphics.TOP, 0);
			Tools.drawClipImg(g, menuWords, shuxingW, shuxingH, lingli, hpx-barW-3-2, hpy-13, Graphics.RIGHT|Graphics.TOP, 0);
		}
		drawHPMPBar(g, role, barW, hpx-barW-3, hpy-26, whiteNumber, redNumber, numberW, numberH);
		int lvX1 = baseX+3;
		int lvX2 = hpx-barW-3-2-2;
		if(SceneCanvas.self.width >= 240) lvX2 -= shuxingW;
		int lvY = baseY+3+Tools.FONT_ROW_SPACE+5;
		Image exp = Pool.getImageFromPool(Resource.SYS_EXP, 2);
		if(SceneCanvas.self.width >= 176){
			// Each of the 11 rows starts one pixel further left, giving the band a slanted left
			// edge; rows 0 and 1 use the darker shade as a top line, and rows 9 and 10 also
			// underline the label area.
			for(int i = 0;i < 11;i++) {
				if(i < 2){
					g.setColor(11837808);
				}else{
					g.setColor(15920316);
				}
				g.drawLine(exp.getWidth()+1+lvX1+10-i, lvY+i, lvX2, lvY+i);
				if(i == 10 || i == 9){
					g.setColor(11837808);
					g.drawLine(lvX1, lvY+i, exp.getWidth()+1+lvX1, lvY+i);
				}
			}
		}
		Image lv = Pool.getImageFromPool(Resource.SYS_LV, 2);
		g.drawImage(lv, lvX1, lvY, Graphics.LEFT|Graphics.TOP);
		// The level number is right-aligned one pixel inside lvX2, the right end of the band.
		Tools.drawNumberImage(g, role.statusData[MySprite.STATUS_LV], lvX2-1, lvY+2, whiteNumber, numberW, numberH, Graphics.RIGHT|Graphics.TOP);
		int expY = hpy-20;
		if(SceneCanvas.self.width >= 176){
			for(int i = 0;i < 21;i++) {
				if(i < 2){
					g.setColor(11837808);
				}else{
					g.setColor(15920316);
				}
				// The experience band is 21 rows high so it holds two lines: current experience at
				// its top and the amount still needed 10 pixels lower.
				g.drawLine(exp.getWidth()+1+lvX1+20-i, expY+i, lvX2, expY+i);
				if(i == 20 || i == 19){
					g.setColor(11837808);
					g.drawLine(lvX1, expY+i, exp.getWidth()+1+lvX1, expY+i);
				}
			}
		}
		g.drawImage(exp, lvX1, expY+10, Graphics.LEFT|Graphics.TOP);
		Tools.drawNumberImage(g, role.statusData[MySprite.STATUS_EXP], lvX2-1, expY+2, whiteNumber, numberW, numberH, Graphics.RIGHT|Graphics.TOP);
		int nextExpY = expY+10;
		// Frame 11 of the white digit strip is drawn just left of the next-experience digits,
		// placed by digit count: 350 has 3 digits, so with numberW 6 it sits 18 pixels left of
		// lvX2.
		Tools.drawClipImg(g, whiteNumber, numberW, numberH, 11, lvX2-getDecimalNumLength(role.statusData[MySprite.STATUS_NEXTEXP])*numberW, nextExpY+2, Graphics.RIGHT|Graphics.TOP, 0);
		Tools.drawNumberImage(g, role.statusData[MySprite.STATUS_NEXTEXP], lvX2-1, nextExpY+2, whiteNumber, numberW, numberH, Graphics.RIGHT|Graphics.TOP);
	}

	/**
	 * Draws the role card, a points-remaining header, then a four-row grid with the point-taking
	 * attributes on the left half and the derived values on the right half, and any staged
	 * increments beside each value.
	 */
	private void drawStatusInfo(Graphics g, MySprite role, int baseX, int baseY) {
		drawBaseInfo(g, role, baseX, baseY);
		int basex2 = baseX;
		if(SceneCanvas.self.width >= 240) {
			basex2 -= 9;
		}
		// The header band starts 3 pixels below the role card, using the same slanted two-band
		// style as the card.
		int qndY = roleLineSpace+baseY+3;
		for(int i = 0;i < 11;i++) {
			if(i < 2){
				g.setColor(11837808);
			}else{
				g.setColor(15920316);
			}
			g.drawLine(SceneCanvas.self.width/2-i, qndY+i, SceneCanvas.self.width-spaceR, qndY+i);
			
			if(i == 10 || i == 9){
				g.setColor(11837808);
			}else{
				g.setColor(16776160);
			}
			g.drawLine(basex2, qndY+5+i, SceneCanvas.self.width/2-5-i, qndY+5+i);
		}
		// spaceH first holds the header height; it is then reused as the height of each of the
		// four grid rows.
		int spaceH = menuWords1.getHeight()+4;
		Tools.drawClipImg(g, menuWords1, jnW, jnH, 1, basex2, qndY, Graphics.LEFT|Graphics.TOP, 0);
		Tools.drawNumberImage(g, roles[roleIndex].latent, SceneCanvas.self.width-spaceR-1, qndY+2, whiteNumber, numberW, numberH, Graphics.RIGHT|Graphics.TOP);
		int shuxH = qndY+spaceH+3;
		// The four rows share what remains above the bottom note line, e.g. height 208, shuxH 100
		// and FONT_ROW_SPACE 14 give (208-100-15)/4 = 23 pixels per row.
		spaceH = (SceneCanvas.self.height-shuxH-Tools.FONT_ROW_SPACE-1)/4;
		Image indexImg = Pool.getImageFromPool(Resource.indexStr,1);
		drawRect(g, basex2, shuxH-2, SceneCanvas.self.width-spaceR-basex2, spaceH*4+4, 15920061, 11971954);
		g.setColor(16776160);
		// The selected row is filled with the highlight colour before the labels are drawn over
		// it.
		g.fillRect(basex2, chooseRoleStatus*spaceH+shuxH, SceneCanvas.self.width-spaceR-basex2, spaceH);
		g.drawImage(indexImg, SceneCanvas.self.width-spaceR-3+shock, chooseRoleStatus*spaceH+shuxH+spaceH/2, Graphics.LEFT|Graphics.VCENTER);
		Tools.drawClipImg(g, menuWords, shuxingW, shuxingH, liliang, basex2, shuxH, Graphics.LEFT|Graphics.TOP, 0);
		Tools.drawClipImg(g, menuWords, shuxingW, shuxingH, minjie, basex2, shuxH+spaceH, Graphics.LEFT|Graphics.TOP, 0);
		Tools.drawClipImg(g, menuWords, shuxingW, shuxingH, tili, basex2, shuxH+spaceH*2, Graphics.LEFT|Graphics.TOP, 0);
		Tools.drawClipImg(g, menuWords, shuxingW, shuxingH, zhili, basex2, shuxH+spaceH*3, Graphics.LEFT|Graphics.TOP, 0);
		Tools.drawClipImg(g, menuWords, shuxingW, shuxingH, gongji, SceneCanvas.self.width >> 1, shuxH, Graphics.LEFT|Graphics.TOP, 0);
		Tools.drawClipImg(g, menuWords, shuxingW, shuxingH, fangyu, SceneCanvas.self.width >> 1, shuxH+spaceH, Graphics.LEFT|Graphics.TOP, 0);
		Tools.drawClipImg(g, menuWords, shuxingW, shuxingH, shengming, SceneCanvas.self.width >> 1, shuxH+spaceH*2, Graphics.LEFT|Graphics.TOP, 0);
		Tools.drawClipImg(g, menuWords, shuxingW, shuxingH, lingli, SceneCanvas.self.width >> 1, shuxH+spaceH*3, Graphics.LEFT|Graphics.TOP, 0);
		// menuWords.getWidth()/8 is one label width, so the values start 2 pixels after the label
		// column.
		int x1 = menuWords.getWidth()/8+basex2+2;
		Tools.drawNumberImage(g, roles[roleIndex].getTotalForce(), x1, shuxH, whiteNumber, numberW, numberH, Graphics.LEFT|Graphics.TOP);
		Tools.drawNumberImage(g, roles[roleIndex].getTotalBodyMove(), x1, shuxH+spaceH, whiteNumber, numberW, numberH, Graphics.LEFT|Graphics.TOP);
		Tools.drawNumberImage(g, roles[roleIndex].getTotalPhisicalStrength(), x1, shuxH+spaceH*2, whiteNumber, numberW, numberH, Graphics.LEFT|Graphics.TOP);
		Tools.drawNumberImage(g, roles[roleIndex].getTotalIntellect(), x1, shuxH+spaceH*3, whiteNumber, numberW, numberH, Graphics.LEFT|Graphics.TOP);
		int x2 = SceneCanvas.self.width/2+menuWords.getWidth()/8+2;
		Tools.drawNumberImage(g, roles[roleIndex].getTotalAttack(), x2, shuxH, whiteNumber, numberW, numberH, Graphics.LEFT|Graphics.TOP);
		Tools.drawNumberImage(g, roles[roleIndex].getTotalDefence(), x2, shuxH+spaceH, whiteNumber, numberW, numberH, Graphics.LEFT|Graphics.TOP);
		Tools.drawNumberImage(g, roles[roleIndex].getTotalHPMax(), x2, shuxH+spaceH*2, whiteNumber, numberW, numberH, Graphics.LEFT|Graphics.TOP);
		Tools.drawNumberImage(g, roles[roleIndex].getTotalMPMax(), x2, shuxH+spaceH*3, whiteNumber, numberW, numberH, Graphics.LEFT|Graphics.TOP);
		// 加点后的增量显示在当前值右侧
		int x3 = menuWords.getWidth()/8+basex2+2+7;
		// Staged increments are drawn 3 pixels higher, just after the digits of the current total,
		// with the plus glyph right-aligned in front of them.
		byte offY = -3;
		Image addDelImg = Pool.getImageFromPool(Resource.ADD_DEL,2);
		// Only amounts staged in this visit are shown; once committed or refunded they return to 0
		// and disappear.
		if(var_force>0){
			Tools.drawClipImg(g, addDelImg, 7, 7, 0, x3+getDecimalNumLength(roles[roleIndex].getTotalForce())*numberW, shuxH+offY, Graphics.RIGHT|Graphics.TOP, 0);
			Tools.drawNumberImage(g, var_force, x3+getDecimalNumLength(roles[roleIndex].getTotalForce())*numberW, shuxH+offY, whiteNumber, numberW, numberH, Graphics.LEFT|Graphics.TOP);
		}
		if(var_bodymove>0){
			Tools.drawClipImg(g, addDelImg, 7, 7, 0, x3+getDecimalNumLength(roles[roleIndex].getTotalBodyMove())*numberW, shuxH+spaceH+offY, Graphics.RIGHT|Graphics.TOP, 0);
			Tools.drawNumberImage(g, var_bodymove, x3+getDecimalNumLength(roles[roleIndex].getTotalBodyMove())*numberW, shuxH+spaceH+offY, whiteNumber, numberW, numberH, Graphics.LEFT|Graphics.TOP);
		}
		if(var_physialStrength>0){
			Tools.drawClipImg(g, addDelImg, 7, 7, 0, x3+getDecimalNumLength(roles[roleIndex].getTotalPhisicalStrength())*numberW, spaceH*2+shuxH+offY, Graphics.RIGHT|Graphics.TOP, 0);
			Tools.drawNumberImage(g, var_physialStrength, x3+getDecimalNumLength(roles[roleIndex].getTotalPhisicalStrength())*numberW, spaceH*2+shuxH+offY, whiteNumber, numberW, numberH, Graphics.LEFT|Graphics.TOP);
		}
		if(var_intellect>0){
			Tools.drawClipImg(g, addDelImg, 7, 7, 0, x3+getDecimalNumLength(roles[roleIndex].getTotalIntellect())*numberW, spaceH*3+shuxH+offY, Graphics.RIGHT|Graphics.TOP, 0);
			Tools.drawNumberImage(g, var_intellect, x3+getDecimalNumLength(roles[roleIndex].getTotalIntellect())*numberW, spaceH*3+shuxH+offY, whiteNumber, numberW, numberH, Graphics.LEFT|Graphics.TOP);
		}
		int x4 = SceneCanvas.self.width/2+menuWords.getWidth()/8+2+7;
		if(var_attack>0){
			Tools.drawClipImg(g, addDelImg, 7, 7, 0, x4+getDecimalNumLength(roles[roleIndex].getTotalAttack())*numberW, shuxH+offY, Graphics.RIGHT|Graphics.TOP, 0);
			Tools.drawNumberImage(g, var_attack, x4+getDecimalNumLength(roles[roleIndex].getTotalAttack())*numberW, shuxH+offY, whiteNumber, numberW, numberH, Graphics.LEFT|Graphics.TOP);
		}
		if(var_defence>0){
			Tools.drawClipImg(g, addDelImg, 7, 7, 0, x4+getDecimalNumLength(roles[roleIndex].getTotalDefence())*numberW, shuxH+spaceH+offY, Graphics.RIGHT|Graphics.TOP, 0);
			Tools.drawNumberImage(g, var_defence, x4+getDecimalNumLength(roles[roleIndex].getTotalDefence())*numberW, shuxH+spaceH+offY, whiteNumber, numberW, numberH, Graphics.LEFT|Graphics.TOP);
		}
		if(var_HP>0){
			Tools.drawClipImg(g, addDelImg, 7, 7, 0, x4+getDecimalNumLength(roles[roleIndex].getTotalHPMax())*numberW, spaceH*2+shuxH+offY, Graphics.RIGHT|Graphics.TOP, 0);
			Tools.drawNumberImage(g, var_HP, x4+getDecimalNumLength(roles[roleIndex].getTotalHPMax())*numberW, spaceH*2+shuxH+offY, whiteNumber, numberW, numberH, Graphics.LEFT|Graphics.TOP);
		}
		if(var_MP>0){
			Tools.drawClipImg(g, addDelImg, 7, 7, 0, x4+getDecimalNumLength(roles[roleIndex].getTotalMPMax())*numberW, spaceH*3+shuxH+offY, Graphics.RIGHT|Graphics.TOP, 0);
			Tools.drawNumberImage(g, var_MP, x4+getDecimalNumLength(roles[roleIndex].getTotalMPMax())*numberW, spaceH*3+shuxH+offY, whiteNumber, numberW, numberH, Graphics.LEFT|Graphics.TOP);
		}
	}

	/**
	 * The local roleLineSpace hides the field: the card height here is the face height plus 8, or
	 * 50 with no face. Any exception while drawing is caught and printed so the frame still
	 * completes.
	 */
	private void drawSkillInfo(Graphics g, MySprite role, int baseX, int baseY) {
		try {
			int roleLineSpace = 50;
			if(role.faceImg!=null) roleLineSpace = role.faceImg.getHeight()+8;
			int KW = SceneCanvas.self.width-baseX-spaceR;
			if(SceneCanvas.self.width >= 176) drawRoleBack(g, baseX, baseY, KW, roleLineSpace);
			if(role.faceImg!=null){
				int tx = baseX+KW-3-role.faceImg.getWidth()-3;
				int ty = baseY+3;
				g.setColor(14471805);
				g.fillRect(tx, ty+2, SceneCanvas.self.width-tx-6,role.faceImg.getHeight()-4);
				g.drawImage(role.faceImg, baseX+KW-3, ty, Graphics.RIGHT|Graphics.TOP);
				int mx = baseX+10+5;
				int rectW = tx-2-(mx+15);
				g.setColor(14471805);
				g.fillTriangle(mx+15, ty+2, mx+15, ty+2+(Tools.FONT_ROW_SPACE+2), mx, ty+2+(Tools.FONT_ROW_SPACE+2)/2);
				g.fillRect(mx+15, ty+2, rectW, Tools.FONT_ROW_SPACE+2);
				g.fillRect(mx+15+rectW-2, ty+2, 2, role.faceImg.getHeight()-4);
				int nameX = baseX+(tx-baseX)/2;
				Tools.drawFontWithShadow(g, role.name, nameX, ty+3, 16771409, 2171169, Graphics.HCENTER|Graphics.TOP);
			}
			int basex2 = baseX;
			if(SceneCanvas.self.width >= 240) {
				basex2 = basex2-9;
			}
			int jndY = baseY+roleLineSpace+5;
			for(int i = 0;i < 11;i++) {
				if(i < 2){
					g.setColor(11837808);
				}else{
					g.setColor(15920316);
				}
				g.drawLine(SceneCanvas.self.width/2-i, jndY+i, SceneCanvas.self.width-spaceR, jndY+i);
				
				if(i == 10 || i == 9){
					g.setColor(11837808);
				}else{
					g.setColor(16776160);
				}
				g.drawLine(basex2, jndY+5+i, SceneCanvas.self.width/2-5-i, jndY+5+i);
			}
			Tools.drawClipImg(g, menuWords1, jnW, jnH, 0, basex2, jndY, Graphics.LEFT|Graphics.TOP, 0);
			Tools.drawNumberImage(g, roles[roleIndex].knack, SceneCanvas.self.width-spaceR-1, jndY+2, whiteNumber, numberW, numberH, Graphics.RIGHT|Graphics.TOP);
			int skilltop = jndY+16;
			// The skill pane gets as many rows as fit between skilltop and the note line, e.g.
			// height 208, skilltop 90, FONT_ROW_SPACE 14 and rowSpace 20 give (208-90-15)/20 = 5
			// rows.
			short rows = (short)((SceneCanvas.self.height-skilltop-Tools.FONT_ROW_SPACE-1)/skillPans.rowSpace);
			skillPans.setPosotion(basex2, skilltop);
			skillPans.setRows(rows);
			skillPans.setSize(SceneCanvas.self.width-basex2-spaceR, skillPans.rowSpace*rows+6);
			// Column width depends on how entries are shown: 6 font widths for text, 4 for icons,
			// 7 for icon plus text; the free width is then split evenly, so width 150 with FONT_W
			// 12 and text gives 2 columns 75 apart.
			int columnW = GameData.FONT_W*6;
			if(skillPans.showtype == 2)columnW = GameData.FONT_W*4;
			else if(skillPans.showtype == 3)columnW = GameData.FONT_W*7;
			skillPans.setColumns((SceneCanvas.self.width-basex2-spaceR)/columnW);
			skillPans.setColumnSpace((SceneCanvas.self.width-basex2-spaceR)/skillPans.columns);
			skillPans.paint(g);
			
			String note = "";
			// The prompt depends on the device group, because the soft key that confirms differs
			// between them and touch models are told to tap the screen corners.
			if(viewTag == view_skill_choose){
				if(Config.model.equals("E2")
				||Config.model.equals("E398")
				||Config.model.equals("L6")
				||Config.model.equals("L7")
				||Config.model.equals("K1")
				||Config.model.equals("V8")){
					note = "按中间键或右软键查看“技能详细信息”，左软键返回";
				}
				else if(Config.model.equals("E6")
						||Config.model.equals("E680")
						||Config.model.equals("W958C"))
					note = "点击屏幕左角图标或按中间键或按5键查看“技能详细信息”，点击屏幕右角图标返回";
				else
					note = "按中间键或左软键查看“技能详细信息”，右软键返回";
			}
			else if(viewTag == view_skillNote){
				skillNotePan.setRowSpace(skillPans.rowSpace);
				skillNotePan.setRows(skillPans.rows);
				skillNotePan.setPosotion(skillPans.x, skillPans.y);
				skillNotePan.setSize(skillPans.width, skillPans.height);
				skillNotePan.setColumns(1);
				skillNotePan.setColumnSpace((SceneCanvas.self.width-basex2-spaceR)/skillNotePan.columns);
				skillNotePan.paint(g);
				if(!Config.model.equals("E2")
				&&!Config.model.equals("E398")
				&&!Config.model.equals("L6")
				&&!Config.model.equals("L7")
				&&!Config.model.equals("K1")
				&&!Config.model.equals("V8")){
					if(Config.model.equals("E6")
					||Config.model.equals("E680")
					||Config.model.equals("W958C"))
						note = "点击屏幕左角图标或按中间键或按5键“升级技能”，点击屏幕右角图标返回";
					else
						note = "按中间键或左软键“升级技能”，右软键返回";
				}
				else {
					note = "按中间键或右软键“升级技能”，左软键返回";
				}
			}
			else if(viewTag == view_okLearnOrUpSkill){
				// The learn or upgrade result lines are drawn over the description pane's area,
				// one font row each.
				if(learnOrUpSkillOkArr!=null){
					g.setColor(16776160);
					g.fillRect(skillNotePan.x, skillNotePan.y, skillNotePan.width, skillNotePan.height);
					g.setColor(0xff0000);
					for(int i=0;i<learnOrUpSkillOkArr.length;i++){
						g.drawString(learnOrUpSkillOkArr[i], skillNotePan.x+ 4, skillNotePan.y+Tools.FONT_ROW_SPACE*i, Graphics.LEFT|Graphics.TOP);
					}
				}		
				if(Config.model.equals("E2")
				||Config.model.equals("E398")
				||Config.model.equals("L6")
				||Config.model.equals("L7")
				||Config.model.equals("K1")
				||Config.model.equals("V8")){
					note = "按中间键或右软键继续，左软键返回";
				}else if(Config.model.equals("E6")
						||Config.model.equals("E680")
						||Config.model.equals("W958C")){
					note = "点击屏幕左角图标或按中间键或按5键继续，点击屏幕右角图标返回";
				}
				else {
					note = "按中间键或左软键继续，右软键返回";
				}
			}
			if(note!=null&&!note.equals(""))GameData.scrollNote(g, note, spaceL, SceneCanvas.self.height-Tools.FONT_ROW_SPACE-1, SceneCanvas.self.width-spaceL*2, 255, 0, 0,2);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public byte setupIndex;
	final static byte view_setup_normal = 11;
	final static byte view_setup_staff = 12;
	final static byte view_setup_helpItem = 13;
	final static byte view_setup_save = 14;
	final static byte view_setup_load = 15;
	final static byte view_setup_help = 16;
	public String[] setupMenu;
	/**
	 * Draws either the paged task list with the selected row highlighted or the wrapped text of
	 * the chosen task; i is reused as the left edge of the list rows.
	 */
	private void drawTaskInfo(Graphics g, int basex, int basey) {
		int i = SceneCanvas.self.width-basex-15-4;
		int KW = SceneCanvas.self.width-basex-spaceR;
		int x2 = basex + 3;
		int spaceH = 0;
		if(taskState == taskView){
			TouchManager.changeTouchCmd(MyTools.OK_and_RETURN);
			spaceH = Tools.FONT_ROW_SPACE+2+2;
			// Visible rows are recomputed each frame, e.g. height 208, basey 6, FONT_ROW_SPACE 14
			// and row height 18 give (208-15-6)/18 = 10.
			dispTaskNum	= (byte)((SceneCanvas.self.height-Tools.FONT_ROW_SPACE-1-basey)/spaceH);
			if(SceneCanvas.self.width >= 240) {
				x2 = basex + 10;
				drawRoleBack(g, basex, basey,  KW, dispTaskNum*spaceH+6);
				i = x2+15;
			}
			else {
				drawRect(g, basex,basey,SceneCanvas.self.width-spaceR-basex,dispTaskNum*spaceH+6,16776160, 11971954);
				i = x2+3;
			}
			if(taskName!=null){
				for(int j=0;j<dispTaskNum;j++){
					// Rows past the end of taskName are skipped, so a short list leaves the rest
					// of the panel empty.
					if(topDispTaskIndex+j<taskName.length){
						Image indexImg = Pool.getImageFromPool(Resource.indexStr,1);
						// Only the selected row uses the marquee helper, so a long task name
						// scrolls there while other rows are drawn plainly and clipped.
						if(topDispTaskIndex+j==taskIndex){
							g.setColor(15920061);
							g.fillRect(i, basey+3+spaceH*j, SceneCanvas.self.width-spaceR-3-i, spaceH-3);
							g.fillTriangle(i, basey+3+spaceH*j, i, basey+3+spaceH*j+(Tools.FONT_ROW_SPACE+2), x2, basey+3+spaceH*j+(Tools.FONT_ROW_SPACE+2)/2);
							GameData.scrollNote(g, taskName[topDispTaskIndex+j], i+2, basey+3+1+spaceH*j, SceneCanvas.self.width-spaceR-3-i, 16771409, 1, 0,1);
							g.drawImage(indexImg, SceneCanvas.self.width-spaceR-3+shock, basey+3+spaceH*j+spaceH/2, Graphics.LEFT|Graphics.VCENTER);
						}
						else {
							g.setColor(14471805);
							g.fillRect(i, basey+3+spaceH*j, SceneCanvas.self.width-spaceR-3-i, spaceH-3);
							g.fillTriangle(i, basey+3+spaceH*j, i, basey+3+spaceH*j+(Tools.FONT_ROW_SPACE+2), x2, basey+3+spaceH*j+(Tools.FONT_ROW_SPACE+2)/2);
							g.setColor(255);
							g.drawString(taskName[topDispTaskIndex+j], i+2, basey+3+1+spaceH*j, Graphics.LEFT|Graphics.TOP);
						}
					}
				}
				String note = "";
				if(Config.model.equals("E2")
				||Config.model.equals("E398")
				||Config.model.equals("L6")
				||Config.model.equals("L7")
				||Config.model.equals("K1")
				||Config.model.equals("V8")){
					note = "按中间键或右软键查看“任务详细信息”，左软键返回";
				}
				else if(Config.model.equals("E6")
						||Config.model.equals("E680")
						||Config.model.equals("W958C"))
					note = "点击屏幕左角图标或按中间键或按5键查看“任务详细信息”，点击屏幕右角图标返回";
				else
					note = "按中间键或左软键查看“任务详细信息”，右软键返回";
					
				if(note!=null&&!note.equals(""))GameData.scrollNote(g, note, spaceL, SceneCanvas.self.height-Tools.FONT_ROW_SPACE-1, SceneCanvas.self.width-spaceL*2, 255, 0, 0,2);
			}
			else {
				g.setColor(255);
				g.drawString("当前无任务", SceneCanvas.self.width/2, SceneCanvas.self.height/2-Tools.FONT_ROW_SPACE/2, Graphics.HCENTER|Graphics.TOP);
			}
		}
		else if(taskState == taskConfirm){
			TouchManager.changeTouchCmd(MyTools.RETURN);
			drawRect(g,spaceR,basey,SceneCanvas.self.width-spaceR*2,SceneCanvas.self.height-Tools.FONT_ROW_SPACE-basey-6,16776160, 11971954);
			// The task text is wrapped and paged only while taskStr is null, so the same split is
			// reused on later frames until taskStr is cleared.
			if(taskStr==null){
				taskStr = Tools.splitStringByWidth(taskStrArr[taskIndex], SceneCanvas.self.width-basex-spaceR-5);
				GameData.setPage(taskStr.length, SceneCanvas.self.height-basey-Tools.FONT_ROW_SPACE);
			}
			GameData.drawStringPage(g, taskStr, basex, basey, 255);
		}
	}

	/**
	 * Fills the top half of the card, then 10 lines each reaching one pixel further left, so the
	 * lower half is offset 10 pixels left with a stepped edge; small corner dots and, on most
	 * models, a slanted stripe on the left finish the shape.
	 */
	private void drawRoleBack(Graphics g, int baseX, int baseY, int KW, int KH) {
			g.setColor(16776160);
			g.fillRect(baseX, baseY, KW, KH/2);
			for(int i = 0;i < 10;i++) {
				g.drawLine(baseX-(i+1), KH/2+baseY+i, baseX+KW-1, KH/2+baseY+i);
			}
			g.fillRect(baseX-10, KH/2+baseY+10, KW+10, KH/2-10);
			g.setColor(11971954);
			g.fillRect(baseX+1, baseY+1, 2, 2);
			g.fillRect(baseX+1, baseY+4, 1, 1);
			g.fillRect(baseX+4, baseY+1, 1, 1);
			g.fillRect(baseX+KW-3, baseY+1, 2, 2);
			g.fillRect(baseX+KW-2, baseY+4, 1, 1);
			g.fillRect(baseX+KW-5, baseY+1, 1, 1);
			g.fillRect(baseX-10+1, baseY+KH-3, 2, 2);
			g.fillRect(baseX-10+1, baseY+KH-5, 1, 1);
			g.fillRect(baseX-10+4, baseY+KH-2, 1, 1);
			g.fillRect(baseX+KW-3, baseY+KH-3, 2, 2);
			g.fillRect(baseX+KW-2, baseY+KH-5, 1, 1);
			g.fillRect(baseX+KW-5, baseY+KH-2, 1, 1);
			
			// Three listed models skip the slanted stripe; the stripe's rows 15..20 use the darker
			// shade.
			if(!Config.model.equals("N6230i")&&!Config.model.equals("K1")&&!Config.model.equals("N5500")){
				for(int i =0;i < 24;i++) {if(i >= 15 && i <= 20) g.setColor(14406526);else g.setColor(15985854);g.drawLine(baseX-10+8, KH/2 + baseY - 2 - i, baseX-10, KH/2 + baseY +6- i);} 
			}
	}

	byte shock;

	
	/**
	 * Drawn only in menu states 1..9. With the animation loaded it plays toward playToFrame;
	 * otherwise it draws the image strips in a scrolling column, visible cells = (height-39)/cell
	 * height capped at 6, e.g. height 208 and cell 28 give 169/28 = 6.
	 */
	public void drawMenuBar(Graphics g){
		if(opState>0&&opState<10){
			if(menuAni!=null) {
				menuAni.paint(g);
				menuAni.playTo(playToFrame, playDir);
			}
			else if (cmdBackSelect!=null&&cmdMenu!=null) { // 绘制主菜单方法
				drawMenuCount = (SceneCanvas.self.height-13-10-16)/cmdBackSelect.getHeight();
				if(drawMenuCount>6)drawMenuCount = 6;
				
				int boxH = drawMenuCount * cmdBackSelect.getHeight()+10+16;
				SystemPan.drawBackGround(g, 0, 0, (short)(cmdBackSelect.getWidth()/6+10), (short)boxH);
				// These two checks scroll the window by the least amount that keeps selectedMenu
				// visible.
				if(selectedMenu<firstMenu)firstMenu = selectedMenu;
				if(selectedMenu>firstMenu+drawMenuCount-1)firstMenu = selectedMenu-drawMenuCount+1;
				for (int i = firstMenu; i < totalMenuN&&i<firstMenu+drawMenuCount; i++) {
					if (selectedMenu == i) {
						Tools.drawClipImg(g, cmdBackSelect, cmdBackSelect.getWidth() / 6,
								cmdBackSelect.getHeight(), i, 5,
								(i-firstMenu) * cmdBackSelect.getHeight()+13, Graphics.LEFT|Graphics.TOP, 0);
					} else {
						Tools.drawClipImg(g, cmdMenu, cmdMenu.getWidth() / 6, cmdMenu
								.getHeight(), i, 5, (i-firstMenu)* cmdMenu.getHeight()+13,
								Graphics.LEFT|Graphics.TOP, 0);
					}
				}
				Image cloudCursorImg = Pool.getImageFromPool(Resource.CLOUD_CURSOR,1);
				// Arrows hint at hidden entries: one below when the last visible entry is before
				// index 5, one above when firstMenu is past 0; both move with shock.
				if(firstMenu+drawMenuCount-1<5)Tools.drawClipImg(g, cloudCursorImg, cloudCursorImg.getWidth(), cloudCursorImg.getHeight(), 0, 5, drawMenuCount * cmdMenu.getHeight()+13+shock, Graphics.LEFT|Graphics.TOP, Sprite.TRANS_ROT90);
				if(firstMenu>0)Tools.drawClipImg(g, cloudCursorImg, cloudCursorImg.getWidth(), cloudCursorImg.getHeight(), 0, 5, 5-shock, Graphics.LEFT|Graphics.TOP, Sprite.TRANS_ROT270);
			}
			}
	}
	
	/**
	 * Draws the border image four times around the screen's centre line, mirrored and rotated so
	 * the left and right halves match at the top and at the bottom.
	 */
	public void drawTiaoWen(Graphics g) {
		Image tiaowen = Pool.getImageFromPool(Resource.tiaowenStr,1);
		if(tiaowen!=null){
			g.drawRegion(tiaowen, 0, 0, tiaowen.getWidth(), tiaowen.getHeight(), Sprite.TRANS_MIRROR, SceneCanvas.self.width >> 1, 0, Graphics.RIGHT|Graphics.TOP);
			g.drawImage(tiaowen, SceneCanvas.self.width >> 1, 0, Graphics.LEFT|Graphics.TOP);
			g.drawRegion(tiaowen, 0, 0, tiaowen.getWidth(), tiaowen.getHeight(), Sprite.TRANS_MIRROR_ROT180, SceneCanvas.self.width >> 1, SceneCanvas.self.height, Graphics.LEFT|Graphics.BOTTOM);
			g.drawRegion(tiaowen, 0, 0, tiaowen.getWidth(), tiaowen.getHeight(), Sprite.TRANS_ROT180, SceneCanvas.self.width >> 1, SceneCanvas.self.height, Graphics.RIGHT|Graphics.BOTTOM);
		}
	}
	byte selectedMenu;// 记录被选主选择项
	private int drawMenuCount;

		/**
		 * Status, skill and equipment first need a role, so from the main menu they go to
		 * OP_CHOOSEROLE, and the second confirm there uses the same selectedMenu to reach the
		 * final state. Items, tasks and setup open directly, and init always runs so the new state
		 * gets its data.
		 */
		public void chooseMenu() {
			ready = false;
			if(opState == OP_CHOOSEMENU) {
				switch(selectedMenu) {
					case MENU_SKILL :
					case MENU_EQUIP:
					case MENU_STATUS:
						opState = OP_CHOOSEROLE;
						break;
					case MENU_ITEM:
						opState = OP_ITEM_CHOOSEITEM;
						break;
					case MENU_TASK:
						opState = OP_TASK_VIEW;
						break;
					case MENU_SETUP:
						opState = OP_SETUP_CHOOSE;
						break;
				}
			}
			else if(opState == OP_CHOOSEROLE) {
				switch(selectedMenu) {
					case MENU_STATUS:
						opState = OP_STATUS_VIEW;
						break;
					case MENU_SKILL:
						opState = OP_SKILL_CHOOSESKILL;
						lSkillIndex = 0;
						break;
					case MENU_EQUIP:
						opState = OP_EQUIP_CHOOSEEQUIP;
						break;
				}
			}
			init();
		}

		/**
		 * 确认键
		 */
		public void ok() {
			// Moves only when the table has a FIRE row for the current state; otherwise ready and
			// opState are left alone.
			short nextState = getNextStateByAct(opTable, opState, Canvas.FIRE);
			if(nextState > 0) {
				ready = false;
				opState=nextState;
				init();
			}
		}

		/**
		 * 取消键
		 */
		public void cancel() {
			short nextState = getNextStateByAct(opTable, opState, Key.RIGHT_SOFT);
			if(nextState > 0) {
				ready = false;
				opState=nextState;
				init();
			}
		}
		
		/**
		 * Returns the target of the first row matching both state and key, or 0 when none matches;
		 * e.g. OP_ITEM_CHOOSEITEM with Canvas.FIRE gives OP_ITEM_CHOOSEROLE.
		 */
		public static short getNextStateByAct(short[][] stateTable,int currentState,int act){
			short nextState = 0;
			for(int i=0;stateTable!=null&&i<stateTable.length;i++){
				if(stateTable[i][0] == currentState){
					if(stateTable[i][1] == act){
						nextState = stateTable[i][2];
						break;
					}
				}
			}
			return nextState; 
		}
		
		/**
		 * On the main menu it moves the selection down, stopping at the last entry. On the status
		 * view it spends one latent point on the selected attribute: strength also previews +1
		 * attack, agility +2 defence, stamina +5 HP and intellect +5 MP, so three points on
		 * stamina stage 3 stamina and 15 HP.
		 */
		public void nextChoice(){
			switch(opState){
			case OP_CHOOSEMENU:
				if(selectedMenu < (totalMenuN-1))selectedMenu++;
				playDir = 1;
				break;
			case OP_STATUS_VIEW:
				switch(chooseRoleStatus) {
					case liliang:
						if(roles[roleIndex].latent > 0) {
							var_attack++;
							var_force++;
							roles[roleIndex].latent--;
						}
						break;
					case minjie:
						if(roles[roleIndex].latent > 0) {
							var_defence+=2;
							var_bodymove++;
							roles[roleIndex].latent--;
						}
						break;
					case tili:
						if(roles[roleIndex].latent > 0) {
							var_HP+=5;
							var_physialStrength++;
							roles[roleIndex].latent--;
						}
						break;
					case zhili:
						if(roles[roleIndex].latent > 0) {
							var_MP+=5;
							var_intellect++;
							roles[roleIndex].latent--;
						}
						break;
				}
				break;
			}
		}
		/**
		 * Only points staged in this visit can be taken back, since each case first checks its
		 * staged count; each undo reverses the same preview amounts and returns the point to
		 * latent.
		 */
		public void prevChoice(){
			switch(opState){
			case OP_STATUS_VIEW:
				switch(chooseRoleStatus) {
					case liliang:
						if(var_attack > 0) {
							var_attack--;
							var_force--;
							roles[roleIndex].latent++;
						}
						break;
					case minjie:
						if(var_bodymove > 0) {
							var_defence-=2;
							var_bodymove--;
							roles[roleIndex].latent++;
						}
						break;
					case tili:
						if(var_physialStrength > 0) {
							var_HP-=5;
							var_physialStrength--;
							roles[roleIndex].latent++;
						}
						break;
					case zhili:
						if(var_intellect > 0) {
							var_MP-=5;
							var_intellect--;
							roles[roleIndex].latent++;
						}
						break;
				}
				break;
			case OP_CHOOSEMENU:
				if(selectedMenu > 0)selectedMenu--;
				playDir = -1;
				break;
			}
		}
		
		/**
		 * 物品的使用
		 */
		public void useItem(MySprite[] targetRole,int itemNum){
			GameData.useItem(targetRole, itemNum);
			GameData.updateRoleData(targetRole);
		}
		
		/**
		 * Entry id 0 is the unload entry that updateEquipPan puts first in an occupied slot; any
		 * other id names a bag item, which is looked up in the slot's bag array by id, checked
		 * against its requirements and swapped with the worn item.
		 */
		public void replaceEquip (){
			int id = equipPans[equipIndex].getSelectedItemId();
			if(id!=0){
				int removeIndex = -1;
				for(int i=0;GameData.realEquipInBag!=null&&GameData.realEquipInBag[equipIndex]!=null&&i<GameData.realEquipInBag[equipIndex].length;i++){
					if(GameData.realEquipInBag[equipIndex][i].id == id){
						removeIndex = i;
						break;
					}
				}
				boolean canUse = false;
				// Items without haveCondition are always usable; others must pass
				// Equip.checkEquipUse for the current role.
				if(GameData.realEquipInBag[equipIndex][removeIndex].haveCondition){
					if(Equip.checkEquipUse(roles[roleIndex], GameData.realEquipInBag[equipIndex][removeIndex])){
						canUse = true;
					}
				}else canUse = true;
				
				if(canUse){
					int tmp = 0;
					Equip tempEquip = null;
					if(roles[roleIndex].equip[equipIndex]!=null){
						tmp = roles[roleIndex].equip[equipIndex].number;
						tempEquip = roles[roleIndex].equip[equipIndex];
					}
					roles[roleIndex].equip[equipIndex] = new Equip();
					roles[roleIndex].equip[equipIndex] = GameData.realEquipInBag[equipIndex][removeIndex];
					GameData.realEquipInBag[equipIndex] = GameData.removeOneFromEquipArr(GameData.realEquipInBag[equipIndex], removeIndex);
					// The previous item goes back into the bag only when it was a real item, with
					// number above 0.
					if(tmp>0) GameData.realEquipInBag[equipIndex] = GameData.addToEquipArr(GameData.realEquipInBag[equipIndex], tempEquip);
				}else SceneCanvas.self.showAlert("能力不够");
			}else {
				// Unload: the worn item goes back into the bag only when it is a real item, and
				// the slot is then emptied.
				if(roles[roleIndex].equip[equipIndex].number>0) {
					GameData.realEquipInBag[equipIndex] = GameData.addToEquipArr(GameData.realEquipInBag[equipIndex], roles[roleIndex].equip[equipIndex]);
					roles[roleIndex].equip[equipIndex] = null;
				}
			}
			// Stats are recomputed and all eight panes rebuilt, because the bag and the worn set
			// both changed.
			GameData.updateRoleData(new MySprite[]{roles[roleIndex]});
			initEquipPan();
		}
		boolean cancelCondition;
		/**
		 * Runs the same lookup and requirement test as replaceEquip but changes nothing, so
		 * callers can decide on a prompt first.
		 */
		public boolean canUseOfEquip(){
			int id = equipPans[equipIndex].getSelectedItemId();
			int removeIndex = -1;
			for(int i=0;GameData.realEquipInBag!=null&&GameData.realEquipInBag[equipIndex]!=null&&i<GameData.realEquipInBag[equipIndex].length;i++){
				if(GameData.realEquipInBag[equipIndex][i].id == id){
					removeIndex = i;
					break;
				}
			}
			boolean canUse = false;
			if(GameData.realEquipInBag[equipIndex][removeIndex].haveCondition){
				if(Equip.checkEquipUse(roles[roleIndex], GameData.realEquipInBag[equipIndex][removeIndex])){
					canUse = true;
				}
			}else canUse = true;
			return canUse;
		}

		/**
		 * 卸下装备
		 */
		public void unloadEquip() {
			int id = equipPans[equipIndex].getSelectedItemId();
			if(id==0&&roles[roleIndex].equip[equipIndex].number>0){
				GameData.realEquipInBag[equipIndex] = GameData.addToEquipArr(GameData.realEquipInBag[equipIndex], roles[roleIndex].equip[equipIndex]);
				roles[roleIndex].equip[equipIndex] = null;
				GameData.updateRoleData(new MySprite[]{roles[roleIndex]});
				initEquipPan();
			}
		}
		
		/**
		 * Equips the selected bag item without checking requirements; when cancelCondition is set
		 * it first clears the item's haveCondition for good and resets the flag. Afterwards the
		 * view returns to view_equip.
		 */
		public void replaceEquipOfSms (){
			int id = equipPans[equipIndex].getSelectedItemId();
			{
				int removeIndex = -1;
				for(int i=0;GameData.realEquipInBag!=null&&GameData.realEquipInBag[equipIndex]!=null&&i<GameData.realEquipInBag[equipIndex].length;i++){
					if(GameData.realEquipInBag[equipIndex][i].id == id){
						removeIndex = i;
						break;
					}
				}
				if(cancelCondition){
					GameData.realEquipInBag[equipIndex][removeIndex].haveCondition = false;
					cancelCondition = false;
				}
				int tmp = 0;
				Equip tempEquip = null;
				if(roles[roleIndex].equip[equipIndex]!=null){
					tmp = roles[roleIndex].equip[equipIndex].number;
					tempEquip = roles[roleIndex].equip[equipIndex];
				}
				roles[roleIndex].equip[equipIndex] = new Equip();
				roles[roleIndex].equip[equipIndex] = GameData.realEquipInBag[equipIndex][removeIndex];
				GameData.realEquipInBag[equipIndex] = GameData.removeOneFromEquipArr(GameData.realEquipInBag[equipIndex], removeIndex);
				if(tmp>0) GameData.realEquipInBag[equipIndex] = GameData.addToEquipArr(GameData.realEquipInBag[equipIndex], tempEquip);
			}
			GameData.updateRoleData(new MySprite[]{roles[roleIndex]});
			initEquipPan();
			viewTag = view_equip;
		}
		
		/**
		 * Bar fill is proportional to current over maximum inside barLength-2 pixels, e.g. HP 30
		 * of 120 with barLength 44 gives 30*42/120 = 10 pixels; any non-zero value is drawn at
		 * least 1 pixel long.
		 */
		static public void drawHPMPBar(Graphics g, MySprite role, int barLength, int x, int y, Image whiteNumber, Image redNumber, int numberW, int numberH){
			short hpbarLength = (short)(role.statusData[MySprite.STATUS_HP]*(barLength-2)/role.getTotalHPMax());
			short mpbarLength = (short)(role.statusData[MySprite.STATUS_MP]*(barLength-2)/role.getTotalMPMax());
			if(role.statusData[MySprite.STATUS_HP]>0&&hpbarLength==0)hpbarLength = 1;
			if(role.statusData[MySprite.STATUS_MP]>0&&mpbarLength==0)mpbarLength = 1;
			int redBarX = x, redBarY = y+8;
			int blueBarX = x, blueBarY = y+22;
			if(SceneCanvas.self.width != 128){
				g.setColor(3539200);
				g.drawLine(barLength/2+x-2, y+6, barLength/2+x+2, y+2);
				g.drawLine(barLength/2+x-2, y+19, barLength/2+x+2, y+15);
			}
			
			// Five black lines, each shifted one pixel left, form a slanted backing behind each
			// bar before the outline is drawn.
			g.setColor(0);
			for (int j = 0; j < 5; j++) {
				int x2 = redBarX-j;
				int y2 = redBarY+j;
				g.drawLine(x2, y2, x2+barLength+4, y2);
			}
			g.drawRect(redBarX, redBarY+1, barLength, 3);
			
		
			for (int j = 0; j < 5; j++) {
				int x2 = blueBarX-j;
				int y2 = blueBarY+j;
				g.drawLine(x2, y2, x2+barLength+4, y2);
			}
			g.drawRect(blueBarX, blueBarY+1, barLength, 3);
			// Each fill is three one-pixel lines in slightly different shades, drawn only when its
			// length is positive.
			if(hpbarLength>0){
				g.setColor(13456672);
				g.drawLine(redBarX+1, redBarY+1, redBarX+1+hpbarLength, redBarY+1);
				g.setColor(13456656);
				g.drawLine(redBarX+1, redBarY+2, redBarX+1+hpbarLength, redBarY+2);
				g.setColor(13456640);
				g.drawLine(redBarX+1, redBarY+3, redBarX+1+hpbarLength, redBarY+3);
			}
			if(mpbarLength>0){
				g.setColor(3640275);
				g.drawLine(blueBarX+1, blueBarY+1, blueBarX+1+mpbarLength, blueBarY+1);
				g.setColor(3640081);
				g.drawLine(blueBarX+1, blueBarY+2, blueBarX+1+mpbarLength, blueBarY+2);
				g.setColor(3640064);
				g.drawLine(blueBarX+1, blueBarY+3, blueBarX+1+mpbarLength, blueBarY+3);
			}
		// Wider screens show current value and maximum for HP and MP; 128-wide screens show only
		// the current values at the bar's right end.
		if(SceneCanvas.self.width != 128){
			Tools.drawNumberImage(g, role.statusData[MySprite.STATUS_HP] , x+barLength/2-3, y, redNumber, numberW, numberH, Graphics.RIGHT|Graphics.TOP);
			Tools.drawNumberImage(g, role.getTotalHPMax() , x+barLength, y, whiteNumber, numberW, numberH, Graphics.RIGHT|Graphics.TOP);
			Tools.drawNumberImage(g, role.statusData[MySprite.STATUS_MP] , x+barLength/2-3, y+14, redNumber, numberW, numberH, Graphics.RIGHT|Graphics.TOP);
			Tools.drawNumberImage(g, role.getTotalMPMax() , x+barLength, y+14, whiteNumber, numberW, numberH, Graphics.RIGHT|Graphics.TOP);
		}else{
			Tools.drawNumberImage(g, role.statusData[MySprite.STATUS_HP] , x+barLength, y, redNumber, numberW, numberH, Graphics.RIGHT|Graphics.TOP);
			Tools.drawNumberImage(g, role.statusData[MySprite.STATUS_MP] , x+barLength, y+14, redNumber, numberW, numberH, Graphics.RIGHT|Graphics.TOP);
		}
		}
		
		/**
		 *  装备
		 */
		private void drawEquip(Graphics g, MySprite role, int basex, int basey){
			try{
				int KW = SceneCanvas.self.width-basex-spaceR;
				int KH = (ScrollPan.imgWH+3)*4;
				
					if(SceneCanvas.self.width==128)KH = ScrollPan.imgWH*4;
					if(SceneCanvas.self.width >= 176) drawRoleBack(g, basex, basey, KW, KH+2);
					else {
						g.setColor(16776160);
						g.fillRect(basex, basey, KW, KH+2);
					}
					int roleX = basex;
					int roleY = basey + 2;
					if(SceneCanvas.self.width >= 240) {
						roleX = basex + 15;
					}
					if(role.faceImg!=null){
						g.drawImage(role.faceImg, roleX, KH/4+roleY, Graphics.LEFT|Graphics.VCENTER);
					}
					
					drawEquipBorder(g, roleX, roleY + KH/4*2, ScrollPan.imgWH, ScrollPan.imgWH);
					drawEquipBorder(g, roleX, roleY + KH/4*3, ScrollPan.imgWH, ScrollPan.imgWH);
					drawEquipBorder(g, roleX + (KH/4), roleY + KH/4*2, ScrollPan.imgWH, ScrollPan.imgWH);
					drawEquipBorder(g, roleX + (KH/4), roleY + KH/4*3, ScrollPan.imgWH, ScrollPan.imgWH);
					drawEquipBorder(g, roleX + (KH/4*2), roleY, ScrollPan.imgWH, ScrollPan.imgWH);
					drawEquipBorder(g, roleX + (KH/4*2), roleY + KH/4, ScrollPan.imgWH, ScrollPan.imgWH);
					drawEquipBorder(g, roleX + (KH/4*2), roleY + KH/4*2, ScrollPan.imgWH, ScrollPan.imgWH);
					drawEquipBorder(g, roleX + (KH/4*2), roleY + KH/4*3, ScrollPan.imgWH, ScrollPan.imgWH);
					
					Image icon,equipIconImg = null;
					// With showtype 1 one strip is used and the frame is the slot index; otherwise
					// equipIcon[number-1] gives a 1-based sheet and frame, and
					// equipIconStr[sheet-1] gives the sheet path, clip width and clip height.
					if(Config.pansShowType == 1) equipIconImg = Pool.getImageFromPool(Resource.EQUIP_ICON, 2);
					if(role.equip[WEAPONS] != null) {
						if(Config.pansShowType>1){
							icon = Pool.getImageFromPool(Equip.equipIconStr[Equip.equipIcon[role.equip[WEAPONS].number-1][0]-1][0],2);
							Tools.drawClipImg(g,icon,Integer.parseInt(Equip.equipIconStr[Equip.equipIcon[role.equip[WEAPONS].number-1][0]-1][1]),Integer.parseInt(Equip.equipIconStr[Equip.equipIcon[role.equip[WEAPONS].number-1][0]-1][2]), Equip.equipIcon[role.equip[WEAPONS].number-1][1]-1, roleX+ScrollPan.imgWH/2, KH/4*2+roleY+ScrollPan.imgWH/2, Graphics.HCENTER|Graphics.VCENTER, 0);
						}
						else Tools.drawClipImg(g, equipIconImg, ScrollPan.imgWH, ScrollPan.imgWH, WEAPONS, roleX+ScrollPan.imgWH/2, KH/4*2+roleY+ScrollPan.imgWH/2, Graphics.HCENTER|Graphics.VCENTER, 0);
					}
					if(role.equip[COAT] != null) {
						if(Config.pansShowType>1){
							icon = Pool.getImageFromPool(Equip.equipIconStr[Equip.equipIcon[role.equip[COAT].number-1][0]-1][0],2);
							Tools.drawClipImg(g,icon,Integer.parseInt(Equip.equipIconStr[Equip.equipIcon[role.equip[COAT].number-1][0]-1][1]),Integer.parseInt(Equip.equipIconStr[Equip.equipIcon[role.equip[COAT].number-1][0]-1][2]), Equip.equipIcon[role.equip[COAT].number-1][1]-1, roleX+ScrollPan.imgWH/2, KH/4*3+roleY+ScrollPan.imgWH/2, Graphics.HCENTER|Graphics.VCENTER, 0);
						}
						else Tools.drawClipImg(g, equipIconImg, ScrollPan.imgWH, ScrollPan.imgWH, COAT, roleX+ScrollPan.imgWH/2, KH/4*3+roleY+ScrollPan.imgWH/2, Graphics.HCENTER|Graphics.VCENTER, 0);
					}
					if(role.equip[CORONAL] != null) {
						if(Config.pansShowType>1){
							icon = Pool.getImageFromPool(Equip.equipIconStr[Equip.equipIcon[role.equip[CORONAL].number-1][0]-1][0],2);
							Tools.drawClipImg(g,icon,Integer.parseInt(Equip.equipIconStr[Equip.equipIcon[role.equip[CORONAL].number-1][0]-1][1]),Integer.parseInt(Equip.equipIconStr[Equip.equipIcon[role.equip[CORONAL].number-1][0]-1][2]), Equip.equipIcon[role.equip[CORONAL].number-1][1]-1, KH/4+roleX+ScrollPan.imgWH/2, KH/4*2+roleY+ScrollPan.imgWH/2, Graphics.HCENTER|Graphics.VCENTER, 0);
						}
						else Tools.drawClipImg(g, equipIconImg, ScrollPan.imgWH, ScrollPan.imgWH, CORONAL, KH/4+roleX+ScrollPan.imgWH/2, KH/4*2+roleY+ScrollPan.imgWH/2, Graphics.HCENTER|Graphics.VCENTER, 0);
					}
					if(role.equip[SHOES] != null) {
						if(Config.pansShowType>1){
							icon = Pool.getImageFromPool(Equip.equipIconStr[Equip.equipIcon[role.equip[SHOES].number-1][0]-1][0],2);
							Tools.drawClipImg(g,icon,Integer.parseInt(Equip.equipIconStr[Equip.equipIcon[role.equip[SHOES].number-1][0]-1][1]),Integer.parseInt(Equip.equipIconStr[Equip.equipIcon[role.equip[SHOES].number-1][0]-1][2]), Equip.equipIcon[role.equip[SHOES].number-1][1]-1, KH/4+roleX+ScrollPan.imgWH/2, KH/4*3+roleY+ScrollPan.imgWH/2, Graphics.HCENTER|Graphics.VCENTER, 0);
						}
						else Tools.drawClipImg(g, equipIconImg, ScrollPan.imgWH, ScrollPan.imgWH, SHOES, KH/4+roleX+ScrollPan.imgWH/2, KH/4*3+roleY+ScrollPan.imgWH/2, Graphics.HCENTER|Graphics.VCENTER, 0);
					}
					if(role.equip[NECKLACE] != null) {
						if(Config.pansShowType>1){
							icon = Pool.getImageFromPool(Equip.equipIconStr[Equip.equipIcon[role.equip[NECKLACE].number-1][0]-1][0],2);
							Tools.drawClipImg(g,icon,Integer.parseInt(Equip.equipIconStr[Equip.equipIcon[role.equip[NECKLACE].number-1][0]-1][1]),Integer.parseInt(Equip.equipIconStr[Equip.equipIcon[role.equip[NECKLACE].number-1][0]-1][2]), Equip.equipIcon[role.equip[NECKLACE].number-1][1]-1, KH/4*2+roleX+ScrollPan.imgWH/2, roleY+ScrollPan.imgWH/2, Graphics.HCENTER|Graphics.VCENTER, 0);
						}
						else Tools.drawClipImg(g, equipIconImg, ScrollPan.imgWH, ScrollPan.imgWH, NECKLACE, KH/4*2+roleX+ScrollPan.imgWH/2, roleY+ScrollPan.imgWH/2, Graphics.HCENTER|Graphics.VCENTER, 0);
					}
					if(role.equip[RING] != null) {
						if(Config.pansShowType>1){
							icon = Pool.getImageFromPool(Equip.equipIconStr[Equip.equipIcon[role.equip[RING].number-1][0]-1][0],2);
							Tools.drawClipImg(g,icon,Integer.parseInt(Equip.equipIconStr[Equip.equipIcon[role.equip[RING].number-1][0]-1][1]),Integer.parseInt(Equip.equipIconStr[Equip.equipIcon[role.equip[RING].number-1][0]-1][2]), Equip.equipIcon[role.equip[RING].number-1][1]-1, KH/4*2+roleX+ScrollPan.imgWH/2, KH/4+roleY+ScrollPan.imgWH/2, Graphics.HCENTER|Graphics.VCENTER, 0);
						}
						else Tools.drawClipImg(g, equipIconImg, ScrollPan.imgWH, ScrollPan.imgWH, RING, KH/4*2+roleX+ScrollPan.imgWH/2, KH/4+roleY+ScrollPan.imgWH/2, Graphics.HCENTER|Graphics.VCENTER, 0);
					}
					if(role.equip[BANGLE] != null) {
						if(Config.pansShowType>1){
							icon = Pool.getImageFromPool(Equip.equipIconStr[Equip.equipIcon[role.equip[BANGLE].number-1][0]-1][0],2);
							Tools.drawClipImg(g,icon,Integer.parseInt(Equip.equipIconStr[Equip.equipIcon[role.equip[BANGLE].number-1][0]-1][1]),Integer.parseInt(Equip.equipIconStr[Equip.equipIcon[role.equip[BANGLE].number-1][0]-1][2]), Equip.equipIcon[role.equip[BANGLE].number-1][1]-1, KH/4*2+roleX+ScrollPan.imgWH/2, KH/4*2+roleY+ScrollPan.imgWH/2, Graphics.HCENTER|Graphics.VCENTER, 0);
						}
						else Tools.drawClipImg(g, equipIconImg, ScrollPan.imgWH, ScrollPan.imgWH, BANGLE, KH/4*2+roleX+ScrollPan.imgWH/2, KH/4*2+roleY+ScrollPan.imgWH/2, Graphics.HCENTER|Graphics.VCENTER, 0);
					}
					if(role.equip[TROUSER] != null) {
						if(Config.pansShowType>1){
							icon = Pool.getImageFromPool(Equip.equipIconStr[Equip.equipIcon[role.equip[TROUSER].number-1][0]-1][0],2);
							Tools.drawClipImg(g,icon,Integer.parseInt(Equip.equipIconStr[Equip.equipIcon[role.equip[TROUSER].number-1][0]-1][1]),Integer.parseInt(Equip.equipIconStr[Equip.equipIcon[role.equip[TROUSER].number-1][0]-1][2]), Equip.equipIcon[role.equip[TROUSER].number-1][1]-1, KH/4*2+roleX+ScrollPan.imgWH/2, KH/4*3+roleY+ScrollPan.imgWH/2, Graphics.HCENTER|Graphics.VCENTER, 0);
						}
						else Tools.drawClipImg(g, equipIconImg, ScrollPan.imgWH, ScrollPan.imgWH, TROUSER, KH/4*2+roleX+ScrollPan.imgWH/2, KH/4*3+roleY+ScrollPan.imgWH/2, Graphics.HCENTER|Graphics.VCENTER, 0);
					}
					// The selected slot gets a frame that pulses with shock in view_equip and a
					// steady frame while a replacement is being chosen.
					if(viewTag == view_equip || viewTag == view_equip_replace){
						switch(equipIndex){
							case WEAPONS:
								if(viewTag == view_equip)drawCB(g,roleX,roleY + KH/4*2,ScrollPan.imgWH,ScrollPan.imgWH);
								else drawCB1(g,roleX,roleY + KH/4*2,ScrollPan.imgWH,ScrollPan.imgWH);
								break;
							case COAT:
								if(viewTag == view_equip)drawCB(g,roleX,roleY + KH/4*3,ScrollPan.imgWH,ScrollPan.imgWH);
								else drawCB1(g,roleX,roleY + KH/4*3,ScrollPan.imgWH,ScrollPan.imgWH);
								break;
							case CORONAL:
								if(viewTag == view_equip)drawCB(g,roleX + (KH/4),roleY + KH/4*2,ScrollPan.imgWH,ScrollPan.imgWH);
								else drawCB1(g,roleX + (KH/4),roleY + KH/4*2,ScrollPan.imgWH,ScrollPan.imgWH);
								break;
							case SHOES:
								if(viewTag == view_equip)drawCB(g,roleX + (KH/4),roleY + KH/4*3,ScrollPan.imgWH,ScrollPan.imgWH);
								else drawCB1(g,roleX + (KH/4),roleY + KH/4*3,ScrollPan.imgWH,ScrollPan.imgWH);
								break;
							case NECKLACE:
								if(viewTag == view_equip)drawCB(g,roleX + (KH/4*2),roleY,ScrollPan.imgWH,ScrollPan.imgWH);
								else drawCB1(g,roleX + (KH/4*2),roleY ,ScrollPan.imgWH,ScrollPan.imgWH);
								break;
							case RING:
								if(viewTag == view_equip)drawCB(g,roleX + (KH/4*2),roleY + KH/4,ScrollPan.imgWH,ScrollPan.imgWH);
								else drawCB1(g,roleX + (KH/4*2),roleY + KH/4 ,ScrollPan.imgWH,ScrollPan.imgWH);
								break;
							case BANGLE:
								if(viewTag == view_equip)drawCB(g,roleX + (KH/4*2),roleY + KH/4*2,ScrollPan.imgWH,ScrollPan.imgWH);
								else drawCB1(g,roleX + (KH/4*2),roleY + KH/4*2,ScrollPan.imgWH,ScrollPan.imgWH);
								break;
							case TROUSER:
								if(viewTag == view_equip)drawCB(g,roleX + (KH/4*2),roleY + KH/4*3,ScrollPan.imgWH,ScrollPan.imgWH);
								else drawCB1(g,roleX + (KH/4*2),roleY + KH/4*3,ScrollPan.imgWH,ScrollPan.imgWH);
								break;
						}
					}
					// Stats column to the right of the grid; on wider screens each of its four
					// rows gets the slanted label band.
					int lStartX = roleX+KH/4*3+2;
					g.setColor(14471805);
					g.fillRect(lStartX, roleY, SceneCanvas.self.width-lStartX-5, KH-(roleY-basey)*2);
					if(SceneCanvas.self.width >= 176) {
						for(int h =0;h<4;h++){
							for(int i = 0;i < 11;i++) {
								if(i < 2){
									g.setColor(11837808);
								}else{
									g.setColor(15920316);
								}
								g.drawLine(lStartX + 5 + shuxingW+15-i, roleY+i+h*KH/4, SceneCanvas.self.width-spaceR, roleY+i+h*KH/4);
								
								if(i == 10 || i == 9){
									g.setColor(11837808);
								}else{
									g.setColor(16776160);
								}
								g.drawLine(lStartX, roleY+5+i+h*KH/4, lStartX + 5 + shuxingW+10-i, roleY+5+i+h*KH/4);
							}
						}
					}
					Tools.drawClipImg(g, menuWords, shuxingW, shuxingH, shengming, lStartX, roleY, Graphics.LEFT|Graphics.TOP, 0);
					Tools.drawClipImg(g,menuWords, shuxingW, shuxingH, lingli, lStartX, roleY+KH/4, Graphics.LEFT|Graphics.TOP,0);
					Tools.drawClipImg(g,menuWords, shuxingW, shuxingH, gongji, lStartX, roleY+KH/4*2, Graphics.LEFT|Graphics.TOP,0);
					Tools.drawClipImg(g,menuWords, shuxingW, shuxingH, fangyu, lStartX, roleY+KH/4*3, Graphics.LEFT|Graphics.TOP,0);
					Tools.drawNumberImage(g, role.getTotalHPMax(), SceneCanvas.self.width-spaceR-1, roleY+2, whiteNumber, numberW, numberH, Graphics.RIGHT|Graphics.TOP);
					Tools.drawNumberImage(g, role.getTotalMPMax(), SceneCanvas.self.width-spaceR-1, roleY+2+KH/4, whiteNumber, numberW, numberH, Graphics.RIGHT|Graphics.TOP);
					Tools.drawNumberImage(g, role.getTotalAttack(), SceneCanvas.self.width-spaceR-1, roleY+2+KH/4*2, whiteNumber, numberW, numberH, Graphics.RIGHT|Graphics.TOP);
					Tools.drawNumberImage(g, role.getTotalDefence(), SceneCanvas.self.width-spaceR-1, roleY+2+KH/4*3, whiteNumber, numberW, numberH, Graphics.RIGHT|Graphics.TOP);
					
					// Previews the change of each stat if the highlighted entry were worn; the
					// unload entry previews the negative of the worn item's values. E.g. worn
					// attack 12 and candidate 20 shows +8, with the plus glyph only for gains.
					if(viewTag == view_equip_replace) {
						short currentHPMax = 0, currentMPMax = 0, currentAtk = 0, currentDef = 0;
						if(role.equip[equipIndex] != null) currentHPMax = (short)role.equip[equipIndex].getWeaponHpMax();
						if(role.equip[equipIndex] != null) currentMPMax = (short)role.equip[equipIndex].getWeaponMpMax();
						if(role.equip[equipIndex] != null) currentAtk = (short)role.equip[equipIndex].getWeaponAttack();
						if(role.equip[equipIndex] != null) currentDef = (short)role.equip[equipIndex].getWeaponDefence();
						short offHPMax = 0, offMPMax = 0, offAtk = 0, offDef = 0;
						int id = equipPans[equipIndex].getSelectedItemId();
						if(id!=0){
							int removeIndex = -1;
							for(int i=0;GameData.realEquipInBag!=null&&GameData.realEquipInBag[equipIndex]!=null&&i<GameData.realEquipInBag[equipIndex].length;i++){
								if(GameData.realEquipInBag[equipIndex][i].id == id){
									removeIndex = i;
									break;
								}
							}
							if(GameData.realEquipInBag[equipIndex][removeIndex]!=null) {
								Equip equip = GameData.realEquipInBag[equipIndex][removeIndex];
								short newHPMax = (short)equip.getWeaponHpMax();
								short newMPMax= (short)equip.getWeaponMpMax();
								short newAtk = (short)equip.getWeaponAttack();
								short newDef = (short)equip.getWeaponDefence();
								offHPMax = (short)(newHPMax-currentHPMax);
								offMPMax = (short)(newMPMax-currentMPMax);
								offAtk = (short)(newAtk-currentAtk);
								offDef = (short)(newDef-currentDef);
							}
						} else {
							offHPMax = (short)-currentHPMax;
							offMPMax = (short)-currentMPMax;
							offAtk = (short)-currentAtk;
							offDef = (short)-currentDef;
						}
						{
							Image addDelImg = Pool.getImageFromPool(Resource.ADD_DEL,2);
							if(offHPMax!=0){
								if(offHPMax>0) Tools.drawClipImg(g, addDelImg, 7, 7, 0, SceneCanvas.self.width-spaceR-1-getDecimalNumLength(offHPMax)*numberW, roleY+11, Graphics.RIGHT|Graphics.TOP, 0);
								Tools.drawNumberImage(g, offHPMax , SceneCanvas.self.width-spaceR-1, roleY+11, redNumber, numberW, numberH, Graphics.RIGHT|Graphics.TOP);
							}
							if(offMPMax!=0){
								if(offMPMax>0) Tools.drawClipImg(g, addDelImg, 7, 7, 0, SceneCanvas.self.width-spaceR-1-getDecimalNumLength(offMPMax)*numberW, roleY+11+KH/4, Graphics.RIGHT|Graphics.TOP, 0);
								Tools.drawNumberImage(g, offMPMax , SceneCanvas.self.width-spaceR-1, roleY+11+KH/4, redNumber, numberW, numberH, Graphics.RIGHT|Graphics.TOP);
							}
							if(offAtk!=0){
								if(offAtk>0) Tools.drawClipImg(g, addDelImg, 7, 7, 0, SceneCanvas.self.width-spaceR-1-getDecimalNumLength(offAtk)*numberW, roleY+11+KH/4*2, Graphics.RIGHT|Graphics.TOP, 0);
								Tools.drawNumberImage(g, offAtk , SceneCanvas.self.width-spaceR-1, roleY+11+KH/4*2, redNumber, numberW, numberH, Graphics.RIGHT|Graphics.TOP);
							}
							if(offDef!=0){
								if(offDef>0) Tools.drawClipImg (g, addDelImg, 7, 7, 0, SceneCanvas.self.width-spaceR-1-getDecimalNumLength(offDef)*numberW, roleY+11+KH/4*3, Graphics.RIGHT|Graphics.TOP, 0);
								Tools.drawNumberImage(g, offDef , SceneCanvas.self.width-spaceR-1, roleY+11+KH/4*3, redNumber, numberW, numberH, Graphics.RIGHT|Graphics.TOP);
							}
						}
					}
					int basex2 = basex;
					if(SceneCanvas.self.width >= 240) {
						basex2 -= 9;
					}
					int equiptopY = basey+KH+3;
					// The pane's rows stop above a note box that is two text lines high.
					short rows = (short)((SceneCanvas.self.height-equiptopY-Tools.FONT_ROW_SPACE*2-6-5)/equipPans[equipIndex].rowSpace);
					equipPans[equipIndex].setRows(rows);
					equipPans[equipIndex].setPosotion(basex2, equiptopY);
					equipPans[equipIndex].setSize(SceneCanvas.self.width-basex2-spaceR, equipPans[equipIndex].rowSpace*rows+6);
					
					int columnW = GameData.FONT_W*6;
					// Icon-only equipment columns are 2 font widths wide, narrower than the 4 used
					// for skills and items.
					if(equipPans[equipIndex].showtype == 2)columnW = GameData.FONT_W*2;
					else if(equipPans[equipIndex].showtype == 3)columnW = GameData.FONT_W*7;
					equipPans[equipIndex].setColumns((SceneCanvas.self.width-basex2-spaceR)/columnW);
					equipPans[equipIndex].setColumnSpace((SceneCanvas.self.width-basex2-spaceR)/equipPans[equipIndex].columns);
					equipPans[equipIndex].paint(g);
					
					int noteY = equipPans[equipIndex].y + equipPans[equipIndex].height+3;
					short noteBackWidth = (short)(SceneCanvas.self.width-spaceR-basex2);
					drawRect(g, basex2,noteY,SceneCanvas.self.width-spaceR-basex2,Tools.FONT_ROW_SPACE*2+2,15920061, 11971954);
					
					g.setColor(0x000000);
				// In view_equip the note describes the worn item coloured by rank, or names the
				// empty slot; in replace mode it describes the highlighted bag item or, for the
				// unload entry, the worn item after an unload prefix.
				switch(viewTag){
					case view_equip:
					{
						String equipNote = "";
						int color = 0;
						if(role.equip[equipIndex]!=null){
							equipNote = role.equip[equipIndex].getEquipInfo();
							color = Equip.wordsColor[role.equip[equipIndex].rank - 1];
						} else {
							switch(equipIndex){
							case WEAPONS:equipNote = "武器(无)";break;
							case COAT:equipNote = "衣服(无)";break;
							case CORONAL:equipNote = "帽子(无)";break;
							case SHOES:equipNote = "鞋子(无)";break;
							case NECKLACE:equipNote = "项链(无)";break;
							case RING:equipNote = "戒指(无)";break;
							case BANGLE:equipNote = "护手(无)";break;
							case TROUSER:equipNote = "腰带(无)";break;
							}
						}
						// noteArr is static and shared, so it is filled, drawn and set back to
						// null within the same frame.
						noteArr = Tools.splitStringByWidth(equipNote, noteBackWidth-2);
						scrollNote_UpAndDown(g,noteArr,basex2+1,noteY+1,noteBackWidth-2, stopTime, 2, color);
						noteArr = null;
					}break;
					case view_equip_replace:{
						StringBuffer note = new StringBuffer();
						int color = 0;
						int id = equipPans[equipIndex].getSelectedItemId();
						if(id!=0){
							int removeIndex = -1;
							for(int i=0;GameData.realEquipInBag!=null&&GameData.realEquipInBag[equipIndex]!=null&&i<GameData.realEquipInBag[equipIndex].length;i++){
								if(GameData.realEquipInBag[equipIndex][i].id == id){
									removeIndex = i;
									break;
								}
							}
							note.append(GameData.realEquipInBag[equipIndex][removeIndex].getEquipInfo());
							color = Equip.wordsColor[GameData.realEquipInBag[equipIndex][removeIndex].rank-1];
						}
						else {
							note.append("卸下该装备：");
							if(role.equip[equipIndex]!=null) {
								note.append(role.equip[equipIndex].getEquipInfo());
								color = Equip.wordsColor[role.equip[equipIndex].rank - 1];
							}
						}
						noteArr = Tools.splitStringByWidth(note.toString(), noteBackWidth-2);
						scrollNote_UpAndDown(g,noteArr,basex2+1,noteY+1,noteBackWidth-2, stopTime, 2, color);
						noteArr = null;
						}break;
					}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		
		
		public void drawEquipBorder(Graphics g, int startx, int starty, int width, int height) {
			g.setColor(13553581);
			g.fillRect(startx, starty, width, height);
			g.setColor(13553408);
			g.drawRect(startx, starty, width, height);
		}

		/**
		 * The frame grows by shock on every side, so it pulses between tight and 3 pixels larger.
		 */
		public void drawCB(Graphics g, int startx, int starty, int width, int height) {
			g.setColor(65280);
			g.drawRect(startx-shock, starty-shock, shock*2+width, shock*2+height);
			g.drawRect(startx-1-shock, starty-1-shock, width+2+shock*2, height+2+shock*2);
		}

		public void drawCB1(Graphics g, int startx, int starty, int width, int height) {
			g.setColor(65280);
			g.drawRect(startx, starty, width, height);
			g.drawRect(startx-1, starty-1, width+2, height+2);
		}

		/**
		 * Draws a money header, the goods pane sized to the remaining height, a two-line
		 * description box and, in view_goods_operate, a small pop-up of actions next to the
		 * current cell.
		 */
		private void drawGoods(Graphics g, int baseX, int baseY) {
			drawRect(g, baseX,baseY,SceneCanvas.self.width-baseX-spaceR, Tools.FONT_ROW_SPACE+2,15920061, 11971954);
			g.setColor(255);
			g.drawString("银两：", baseX+1, baseY+1, Graphics.LEFT|Graphics.TOP);
			Tools.drawNumberImage(g, GameData.money, baseX+1+Tools.myFont.stringWidth("银两："), baseY+1+3, whiteNumber, numberW, numberH, Graphics.LEFT|Graphics.TOP);
			int top = baseY+Tools.FONT_ROW_SPACE+2+3;
			
			short rows = (short)((SceneCanvas.self.height-top-Tools.FONT_ROW_SPACE*2-6-5)/itemPans.rowSpace);
			itemPans.setRows(rows);
			itemPans.setPosotion(baseX, top);
			itemPans.setSize(SceneCanvas.self.width-baseX-spaceR, itemPans.rowSpace*rows+6);
			
			int columnW = GameData.FONT_W*6;
			if(itemPans.showtype == 2)columnW = GameData.FONT_W*4;
			else if(itemPans.showtype == 3)columnW = GameData.FONT_W*7;
			itemPans.setColumns((SceneCanvas.self.width-baseX-spaceR)/columnW);
			itemPans.setColumnSpace((SceneCanvas.self.width-baseX-spaceR)/itemPans.columns);
			itemPans.paint(g);
			int goodsWidth = SceneCanvas.self.width - baseX - spaceR;
			int goodsNoteY = itemPans.y+itemPans.height+3;
			drawRect(g, baseX, goodsNoteY,SceneCanvas.self.width-baseX-spaceR,Tools.FONT_ROW_SPACE*2+2,15920061, 11971954);
			int color = 0;
			StringBuffer notestr = new StringBuffer();
			String name = itemPans.getSelectedItemName();
			if(name!=null&&!name.equals("")){
				// A stuff entry is found by removing the sizes of the groups before it from
				// goodsIndex, e.g. 4 team items and 3 ores make goodsIndex 8 the pelt at index 1.
				// Its code holds quality in the last digit and the note index in the rest, so 52
				// gives quality 2 and note 5.
				if(name.startsWith("矿石")){
					int index = goodsIndex;
					if(GameData.teamItems!=null)index -= GameData.teamItems.length;
					byte pinzhi = (byte) (GameData.stuff[GameData.stuff_KUANGSHI][index][0]%10);
					color = Equip.wordsColor[pinzhi-1];
					if(pinzhi == 1)notestr.append("劣质");
					else if(pinzhi == 2)notestr.append("普通");
					else if(pinzhi == 3)notestr.append("优质");
					notestr.append("，"+GameData.stuffNote[GameData.stuff[GameData.stuff_KUANGSHI][index][0]/10]);
				}
				else if(name.startsWith("毛皮")){
					int index = goodsIndex;
					if(GameData.teamItems!=null)index -= GameData.teamItems.length;
					if(GameData.stuff[GameData.stuff_KUANGSHI]!=null)index -= GameData.stuff[GameData.stuff_KUANGSHI].length;
					byte pinzhi = (byte) (GameData.stuff[GameData.stuff_PIGE][index][0]%10);
					color = Equip.wordsColor[pinzhi-1];
					if(pinzhi == 1)notestr.append("劣质");
					else if(pinzhi == 2)notestr.append("普通");
					else if(pinzhi == 3)notestr.append("优质");
					notestr.append("，"+GameData.stuffNote[GameData.stuff[GameData.stuff_PIGE][index][0]/10]);
				}
				else if(name.startsWith("宝石")){
					int index = goodsIndex;
					if(GameData.teamItems!=null)index -= GameData.teamItems.length;
					if(GameData.stuff[GameData.stuff_KUANGSHI]!=null)index -= GameData.stuff[GameData.stuff_KUANGSHI].length;
					if(GameData.stuff[GameData.stuff_PIGE]!=null)index -= GameData.stuff[GameData.stuff_PIGE].length;
					byte pinzhi = (byte) (GameData.stuff[GameData.stuff_YUSHI][index][0]%10);
					color = Equip.wordsColor[pinzhi-1];
					if(pinzhi == 1)notestr.append("劣质");
					else if(pinzhi == 2)notestr.append("普通");
					else if(pinzhi == 3)notestr.append("优质");
					notestr.append("，"+GameData.stuffNote[GameData.stuff[GameData.stuff_YUSHI][index][0]/10]);
				}
				else notestr.append(GameData.itemNote[GameData.teamItems[goodsIndex][0]-1]);
			}
			noteArr = Tools.splitStringByWidth(notestr.toString(),goodsWidth-4);
			SystemPan.scrollNote_UpAndDown(g,noteArr,baseX+2,goodsNoteY+1,goodsWidth-4, stopTime, 2, color);
			noteArr = null;

			// The pop-up opens from the middle of the current cell and flips upward when its
			// bottom would pass the pane's bottom edge; it is two character widths plus 4 pixels
			// wide.
			if(viewTag==view_goods_operate&&operateItemArr!=null){
				int startX = itemPans.getCurItemX()+itemPans.columnSpace/2;
				int startY = itemPans.getCurItemY()+ itemPans.rowSpace/2;
				int rectX = startX-2;
				int rectY = startY-2;
				int rectW = Tools.myFont.stringWidth("字")*2+4;
				int rectH = operateItemArr.length*Tools.FONT_ROW_SPACE+4;
				if(rectY+rectH>itemPans.y+itemPans.height){
					rectY = startY-rectH;
				}
				Message.drawRect(g, rectX, rectY, rectW, rectH, 14471805, 5854782, 11906673);
				g.setColor(0);
				Image right = Pool.getImageFromPool(Resource.CLOUD_CURSOR,2);
				for(int i=0;i<operateItemArr.length;i++){
					if(i==goodsOperateChoose&&right!=null)Tools.drawClipImg(g, right, right.getWidth(), right.getHeight(), 0, rectX+rectW+1+shock, rectY+Tools.FONT_ROW_SPACE*i, Graphics.LEFT|Graphics.TOP, Sprite.TRANS_ROT180);
					g.drawString(operateItemArr[i], rectX+2, rectY+2+Tools.FONT_ROW_SPACE*i, Graphics.LEFT|Graphics.TOP);
				}
			}
		}
		
		/**
		 * Clips to dispRows lines and scrolls only when the note is longer. After stopTime ticks
		 * it moves one pixel every third tick until a full row has passed, then advances startRow,
		 * wrapping to 0 at the end; with FONT_ROW_SPACE 14 one row takes 42 ticks after the pause.
		 * bgc is used as the text colour, and the clip is reset to the full screen afterwards.
		 */
		public static void scrollNote_UpAndDown(Graphics g, String[] noteArr, int startX, int startY, int width, int stopTime, int dispRows, int bgc){
			g.setClip(startX, startY, width, Tools.FONT_ROW_SPACE*dispRows);
			if(dispRows<noteArr.length){
				timer++;
				if(!isScrolling){
					if(timer>=stopTime){
						isScrolling = true;
					}
				}else {
					if(timer%3 == 0)noteoffY++;
					if(noteoffY>=Tools.FONT_ROW_SPACE){
						isScrolling  = false;startRow++;noteoffY=0;timer = 0;
						if(startRow == noteArr.length){
							startRow = 0;
						}
					}
				}
			}
			g.setColor(bgc);
			for(int i=startRow;i<noteArr.length;i++){
				g.drawString(noteArr[i], startX, Tools.FONT_ROW_SPACE*(i-startRow)+startY-noteoffY, Graphics.LEFT|Graphics.TOP);
			}
			g.setColor(0xffffff);
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		}
		/**
		 * Call when a different note is shown so it starts at its first line with a fresh pause.
		 */
		public static void scrollNote_UpAndDown_renew(){
			startRow = 0;timer = 0;noteoffY = 0;
			SystemPan.isScrolling = false;
		}
		
		/**
		 * Only the four staged base attributes are written into the sprite; the previewed attack,
		 * defence, HP and MP are dropped because updateRoleData recomputes derived values for the
		 * whole team.
		 */
		public void updateStatusOfOK(MySprite sprite){
			sprite.statusData[MySprite.STATUS_ADDFORCE] += var_force;
			sprite.statusData[MySprite.STATUS_ADDBODYMOVE] += var_bodymove;
			sprite.statusData[MySprite.STATUS_ADDPHYSICALSTRENGTH] += var_physialStrength;
			sprite.statusData[MySprite.STATUS_ADDINTELLECT] += var_intellect;
			GameData.updateRoleData(GameData.teamRoles);
			var_force = 0;
			var_bodymove = 0;
			var_physialStrength =  0;
			var_intellect = 0;
			var_attack = 0;
			var_defence = 0;
			var_HP = 0;
			var_MP = 0;
		}
		
		/**
		 * Returns each staged base point to latent and clears the previews, so leaving the status
		 * view without confirming changes nothing.
		 */
		public void updateStatusOfCancel(MySprite sprite){
			if(var_force>0) {
				sprite.latent += var_force;
				var_force = 0;
			}
			if(var_bodymove>0) {
				sprite.latent += var_bodymove;
				var_bodymove = 0;
			}
			if(var_physialStrength>0) {
				sprite.latent += var_physialStrength;
				var_physialStrength = 0;
			}
			if(var_intellect>0) {
				sprite.latent += var_intellect;
				var_intellect = 0;
			}
			var_attack = 0;
			var_defence = 0;
			var_HP = 0;
			var_MP = 0;
		}
		
		
		/**
		 * Fills a box and adds the same small dot pattern in each corner that drawRoleBack uses.
		 */
		public static void drawRect(Graphics g, int x, int y, int w, int h, int color, int pointcolor){
			g.setColor(color);
			g.fillRect(x, y, w, h);
			g.setColor(pointcolor);
			g.fillRect(x+1, y+1, 2, 2);
			g.fillRect(x+1, y+4, 1, 1);
			g.fillRect(x+4, y+1, 1, 1);
			g.fillRect(x+w-3, y+1, 2, 2);
			g.fillRect(x+w-2, y+4, 1, 1);
			g.fillRect(x+w-5, y+1, 1, 1);
			g.fillRect(x+1, y+h-3, 2, 2);
			g.fillRect(x+1, y+h-5, 1, 1);
			g.fillRect(x+4, y+h-2, 1, 1);
			g.fillRect(x+w-3, y+h-3, 2, 2);
			g.fillRect(x+w-2, y+h-5, 1, 1);
			g.fillRect(x+w-5, y+h-2, 1, 1);
		}
		
		Skill[] availableRealSkill;
		/**
		 * Builds a fresh skill pane from availableRealSkill; each entry carries the skill id and
		 * level, and its text or icon is chosen by Config.pansShowType through the same sheet and
		 * frame lookup as equipment.
		 */
		public void initSkillPan(){
			skillPans = new ScrollPan();
			skillPans.showtype = Config.pansShowType;
			skillPans.type = 1;
			Image icon = null;
			int clipw=0,cliph=0,clipIndex = 0;
			for(int i=0;availableRealSkill!=null&&i<availableRealSkill.length;i++){
				if(skillPans.showtype>1){
					icon = Pool.getImageFromPool(Skill.skillIconStr[Skill.skillIcon[availableRealSkill[i].id-1][0]-1][0],2);
					clipw = Integer.parseInt(Skill.skillIconStr[Skill.skillIcon[availableRealSkill[i].id-1][0]-1][1]);
					cliph = Integer.parseInt(Skill.skillIconStr[Skill.skillIcon[availableRealSkill[i].id-1][0]-1][2]);
					clipIndex = Skill.skillIcon[availableRealSkill[i].id-1][1]-1;
				}
				if(skillPans.showtype == 1){
					skillPans.addItem(Skill.skillLib[availableRealSkill[i].id-1], availableRealSkill[i].id, availableRealSkill[i].level, 255);
				}
				else if(skillPans.showtype == 2){
					skillPans.addItem(icon, clipw, cliph, clipIndex, availableRealSkill[i].id, availableRealSkill[i].level, 255);
				}
				else if(skillPans.showtype == 3){
					skillPans.addItem(Skill.skillLib[availableRealSkill[i].id-1], icon, clipw, cliph, clipIndex, availableRealSkill[i].id, availableRealSkill[i].level, 255);
				}
			}
			if(skillPans.getSize()>0)skillPans.selectedIndex = 0;
		}
		
		/**
		 * Splits the skill's description at ";" into lines wrapped to the screen width minus 60
		 * and lists them one per row, numbered by index.
		 */
		public void initSkillNotePan(){
			skillNotePan = new ScrollPan();
			skillNotePan.showtype = 1;
			skillNotePan.type = 0;
			if(availableRealSkill!=null&&availableRealSkill[lSkillIndex]!=null){
				String sNote = availableRealSkill[lSkillIndex].getSkillInfo(roles[roleIndex]);
				String[] sNoteArr = Tools.splitStr(sNote, ";", SceneCanvas.self.width-60);
				for(int i=0;sNoteArr!=null&&i<sNoteArr.length;i++){
					if(skillNotePan.showtype == 1){
						skillNotePan.addItem(sNoteArr[i], (short)i, 255);
					}
				}
			}
			if(skillNotePan.getSize()>0)skillNotePan.selectedIndex = 0;
		}
		
		/**
		 * Rebuilds all eight slot panes, replacing any earlier ones, so selections restart at the
		 * first entry.
		 */
		public void initEquipPan(){
			equipPans = new ScrollPan[8];
			for(int i=0;i<equipPans.length;i++){
				updateEquipPan(i);
			}
		}
		private void updateEquipPan(int index) {
			equipPans[index] = new ScrollPan();
			equipPans[index].showtype = Config.pansShowType;
			equipPans[index].type = 0;
			// An occupied slot gets an unload entry with id 0 first, which is why replaceEquip,
			// unloadEquip and drawEquip treat id 0 as unload.
			if(roles[roleIndex].equip[index] != null) {
				Image equipIconImg_xie = Pool.getImageFromPool(Resource.EQUIP_ICON_XIE,2);
				if(equipPans[index].showtype == 1){
					equipPans[index].addItem("卸下", 0, 1, 0);
				}else if(equipPans[index].showtype == 2){
					equipPans[index].addItem(equipIconImg_xie, equipIconImg_xie.getWidth(), equipIconImg_xie.getHeight(), 0, 0, 1, 0);
				}else if(equipPans[index].showtype == 3){
					equipPans[index].addItem("卸下", equipIconImg_xie, equipIconImg_xie.getWidth(), equipIconImg_xie.getHeight(), 0, 0, 1, 0);
				}
			}
			Image icon = null;
			int clipw=0,cliph=0,clipIndex = 0;
			for(int i=0;GameData.realEquipInBag!=null&&GameData.realEquipInBag[index]!=null&&i<GameData.realEquipInBag[index].length;i++){
				if(equipPans[index].showtype>1){
					icon = Pool.getImageFromPool(Equip.equipIconStr[Equip.equipIcon[GameData.realEquipInBag[index][i].number-1][0]-1][0],2);
					clipw = Integer.parseInt(Equip.equipIconStr[Equip.equipIcon[GameData.realEquipInBag[index][i].number-1][0]-1][1]);
					cliph = Integer.parseInt(Equip.equipIconStr[Equip.equipIcon[GameData.realEquipInBag[index][i].number-1][0]-1][2]);
					clipIndex = Equip.equipIcon[GameData.realEquipInBag[index][i].number-1][1]-1;
				}
					if(equipPans[index].showtype == 1){
						equipPans[index].addItem(Equip.equipLib[GameData.realEquipInBag[index][i].number-1], GameData.realEquipInBag[index][i].id, 1, Equip.wordsColor[GameData.realEquipInBag[index][i].rank-1]);
					}
					else if(equipPans[index].showtype == 2){
						equipPans[index].addItem(icon, clipw, cliph, clipIndex, GameData.realEquipInBag[index][i].id, 1, Equip.wordsColor[GameData.realEquipInBag[index][i].rank-1]);
					}
					else if(equipPans[index].showtype == 3){
						equipPans[index].addItem(Equip.equipLib[GameData.realEquipInBag[index][i].number-1], icon, clipw, cliph, clipIndex, GameData.realEquipInBag[index][i].id, 1, Equip.wordsColor[GameData.realEquipInBag[index][i].rank-1]);
					}
			}
			if(equipPans[index].getSize()>0)equipPans[index].selectedIndex = 0;
		}
		
		/**
		 * Team items, given as rows of {id, count}, come first, then every stuff group in array
		 * order; this order is what the index arithmetic in drawGoods and logicOfMeg depends on.
		 */
		public void initItemPan(){
				itemPans = new ScrollPan();
				itemPans.showtype = Config.pansShowType;
				itemPans.type = 1;
				Image icon = null;
				int clipw=0,cliph=0,clipIndex = 0;
				for(int i=0;GameData.teamItems!=null&&i<GameData.teamItems.length;i++){
					if(itemPans.showtype>1){
						icon = Pool.getImageFromPool(GameData.itemIconStr[GameData.itemIcon[GameData.teamItems[i][0]-1][0]-1][0],2);
						clipw = Integer.parseInt(GameData.itemIconStr[GameData.itemIcon[GameData.teamItems[i][0]-1][0]-1][1]);
						cliph = Integer.parseInt(GameData.itemIconStr[GameData.itemIcon[GameData.teamItems[i][0]-1][0]-1][2]);
						clipIndex = GameData.itemIcon[GameData.teamItems[i][0]-1][1]-1;
					}
					if(itemPans.showtype == 1){
						itemPans.addItem(GameData.itemLib[GameData.teamItems[i][0]-1], GameData.teamItems[i][0], GameData.teamItems[i][1], 255);
					}
					else if(itemPans.showtype == 2){
						itemPans.addItem(icon, clipw, cliph, clipIndex, GameData.teamItems[i][0], GameData.teamItems[i][1], 255);
					}
					else if(itemPans.showtype == 3){
						itemPans.addItem(GameData.itemLib[GameData.teamItems[i][0]-1], icon, clipw, cliph, clipIndex, GameData.teamItems[i][0], GameData.teamItems[i][1], 255);
					}
				}
				for(int i=0;GameData.stuff!=null&&i<GameData.stuff.length;i++){
					for(int j=0;GameData.stuff[i]!=null&&j<GameData.stuff[i].length;j++){
						if(itemPans.showtype>1){
							icon = Pool.getImageFromPool(GameData.stuffIconStr[GameData.stuffIcon[GameData.stuff[i][j][0]/10][0]-1][0],2);
							clipw = Integer.parseInt(GameData.stuffIconStr[GameData.stuffIcon[GameData.stuff[i][j][0]/10][0]-1][1]);
							cliph = Integer.parseInt(GameData.stuffIconStr[GameData.stuffIcon[GameData.stuff[i][j][0]/10][0]-1][2]);
							clipIndex = GameData.stuffIcon[GameData.stuff[i][j][0]/10][1]-1;
						}
						// Quality is the last digit of the stuff code; values 1..3 add a quality
						// suffix and pick the entry colour from Equip.wordsColor.
						byte pinzhi = (byte) (GameData.stuff[i][j][0]%10);
						String pinzhistr = "";
						if(pinzhi == 1)pinzhistr = "(劣质)";
						else if(pinzhi == 2)pinzhistr = "(普通)";
						else if(pinzhi == 3)pinzhistr = "(优质)";
						if(itemPans.showtype == 1){
							itemPans.addItem(GameData.stuffLib[GameData.stuff[i][j][0]/10]+pinzhistr, GameData.stuff[i][j][0], GameData.stuff[i][j][1], Equip.wordsColor[pinzhi-1]);
						}
						else if(itemPans.showtype == 2){
							itemPans.addItem(icon, clipw, cliph, clipIndex, GameData.stuff[i][j][0], GameData.stuff[i][j][1], Equip.wordsColor[pinzhi-1]);
						}
						else if(itemPans.showtype == 3){
							itemPans.addItem(GameData.stuffLib[GameData.stuff[i][j][0]/10]+pinzhistr, icon, clipw, cliph, clipIndex, GameData.stuff[i][j][0], GameData.stuff[i][j][1], Equip.wordsColor[pinzhi-1]);
						}
					}
				}
			if(itemPans.getSize()>0)itemPans.selectedIndex = 0;
		}
		
		/**
		 * Counts the characters of the decimal text, so a minus sign counts too: 350 gives 3 and
		 * -15 gives 3.
		 */
		public static int getDecimalNumLength(int intNum){
			String numStr = String.valueOf(intNum);
			return numStr.length();
		}
		
		/**
		 * The box is four text rows high, centred vertically, and inset by baseX on both sides.
		 */
		public void showInfo(String note, byte showType){
			showInfo = true;
			if(meg==null)meg = new Message();
			meg.setPosotion(baseX, SceneCanvas.self.height/2-Tools.FONT_ROW_SPACE*2);
			meg.setSize(SceneCanvas.self.width-meg.x*2, Tools.FONT_ROW_SPACE*4+10);
			meg.showMessage(note, showType);
		}
		
		/**
		 * Touch commands are turned off while the box is shown, so only the box's own handling
		 * responds.
		 */
		public void paintMeg(Graphics g){
			if(showInfo){
				TouchManager.changeTouchCmd(MyTools.NONE);
				if(meg!=null)meg.paint(g);
			}
		}
		
		/**
		 * Routes keys while the box is visible. Up and down scroll; confirm pages an information
		 * box until its end. On a question, the flags are tested in order: buy extra save, save,
		 * discard the selected goods, then forced or bought equipment in replace mode. RIGHT_SOFT
		 * simply closes the box.
		 */
		public void logicOfMeg(int gameAction){
			if(meg!=null&&meg.visible){
				if(gameAction == Canvas.UP){
					meg.scrollUp();
				}
				else if(gameAction == Canvas.DOWN){
					meg.scrollDown();
				}
				else if(gameAction == Key.LEFT_SOFT||gameAction == Canvas.FIRE){//确定键
					if(meg.showType == Message.INFORMATION){
						if(meg.isEnd()){
							closeShowInfo();
						}
						else meg.scrollDown();
					}
					else if(meg.showType == Message.OPRATIONASK){
						if(isbuySave){
							StringBuffer bf = new StringBuffer();
							bf.append("您将获得永久使用附加存档哦，是否购买？");
							isbuySave = false;
							SceneCanvas.self.game.externalSms(20, bf.toString(), 0, (byte) 1, (byte) 0);
						}else if(issave){
							SceneCanvas.self.showAlert("存储中");
							GameData.save(0);
							GameData.updateRmsInfo();
							issave = false;
							SceneCanvas.self.showAlert("存储完成");
							SystemPan.scrollNote_UpAndDown_renew();
						}else if(viewTag == view_goods_choose){
							String name = itemPans.getSelectedItemName();
							if(name!=null&&!name.equals("")){
								// Discarding a stuff entry uses the same group offsets as
								// drawGoods to find its code; afterwards the goods list is rebuilt
								// from the start.
								if(name.startsWith("矿石")){
									int index = goodsIndex;
									if(GameData.teamItems!=null)index -= GameData.teamItems.length;
									GameData.removeStuff(GameData.stuff[GameData.stuff_KUANGSHI][index][0]);
								}
								else if(name.startsWith("毛皮")){
									int index = goodsIndex;
									if(GameData.teamItems!=null)index -= GameData.teamItems.length;
									if(GameData.stuff[GameData.stuff_KUANGSHI]!=null)index -= GameData.stuff[GameData.stuff_KUANGSHI].length;
									GameData.removeStuff(GameData.stuff[GameData.stuff_PIGE][index][0]);
								}
								else if(name.startsWith("宝石")){
									int index = goodsIndex;
									if(GameData.teamItems!=null)index -= GameData.teamItems.length;
									if(GameData.stuff[GameData.stuff_KUANGSHI]!=null)index -= GameData.stuff[GameData.stuff_KUANGSHI].length;
									if(GameData.stuff[GameData.stuff_PIGE]!=null)index -= GameData.stuff[GameData.stuff_PIGE].length;
									GameData.removeStuff(GameData.stuff[GameData.stuff_YUSHI][index][0]);
								}
								else GameData.removeItem(GameData.teamItems[goodsIndex][0]);
							}
							goodsOperateChoose = 0;
							viewTag = view_goods_choose;
							goodsIndex = 0;
							initItemPan();
						}else if(viewTag == view_equip_replace){
							// A forced equip spends one stored charge, saves the payment data,
							// then reopens the box with a save question and sets issave, returning
							// early so that new box is not closed.
							if(isUseChance) {
								cancelCondition = true;
								replaceEquipOfSms();
								if(SmsPan.force_use_equip>0) {
									SmsPan.force_use_equip--;
									SmsPan.savePayData();
								}
								isUseChance = false;
								String note = "该装备已清除能力限制，是否永久保存(默认第1个记录档)？";
								showInfo(note, Message.OPRATIONASK);
								issave = true;
								return;
							}else if(isBuyUseChance){
								StringBuffer bf = new StringBuffer();
								bf.append("您将获得3次强行装备的机会，是否购买？");
								SceneCanvas.self.game.externalSms(21, bf.toString(), 0, (byte) 1, (byte) 0);
								isBuyUseChance = false;
							}
						}
						closeShowInfo();
					}
				}else if(gameAction == Key.RIGHT_SOFT){
					closeShowInfo();
				}
			}
		}

		/**
		 * Flags that tell logicOfMeg which question the current box asks; each is cleared once its
		 * answer is handled.
		 */
		boolean isbuySave;
		boolean issave;
		boolean isBuyUseChance;
		boolean isUseChance;
		
		/**
		 * Dropping meg means the next showInfo builds a new Message.
		 */
		public void closeShowInfo(){
			showInfo = false;
			meg = null;
		}
		
		ScrollPan[] equipPans;
		ScrollPan itemPans;
		/**
		 * 显示系统设置
		 * @param g
		 * @param basex
		 * @param basey
		 */
		private void drawSys(Graphics g, int basex, int basey) {
			Image cloudCursorImg = Pool.getImageFromPool(Resource.CLOUD_CURSOR,2);
			if(viewTag == view_setup_normal){
				TouchManager.changeTouchCmd(MyTools.OK_and_RETURN);
				// The list is centred in the space below a 20-pixel top margin, e.g. height 208,
				// six entries and font height 14 give (208-20-84)/2+20 = 72.
				short top = (short)((SceneCanvas.self.height-20-setupMenu.length*Tools.myFont.getHeight())/2+20);
				for(int i=0;setupMenu!=null&&i<setupMenu.length;i++){
					if(i == setupIndex) {
						Tools.drawFontWithShadow(g, setupMenu[i], SceneCanvas.self.width/2, top+Tools.myFont.getHeight()*i, 16771409, 0, Graphics.HCENTER|Graphics.TOP);
					}
					else {
						g.setColor(255);
						g.drawString(setupMenu[i], SceneCanvas.self.width/2, Tools.myFont.getHeight()*i+top, Graphics.HCENTER|Graphics.TOP);
					}
					g.setColor(255);
					// The music on or off text is placed on the third row, to the right of the
					// centred entry text.
					g.drawString((Config.musicVolumn > 0 ?"开":"关"), SceneCanvas.self.width/2+Tools.myFont.stringWidth("声音开"), Tools.myFont.getHeight()*2+top, Graphics.HCENTER|Graphics.TOP);
				}
				if(cloudCursorImg!=null)g.drawImage(cloudCursorImg, SceneCanvas.self.width/2-Tools.myFont.stringWidth("储存")-3+shock, setupIndex*Tools.myFont.getHeight()+top+2, Graphics.RIGHT|Graphics.TOP);
			}
			else if(viewTag == view_setup_save){
				TouchManager.changeTouchCmd(MyTools.OK_and_RETURN);
				Tools.drawFontWithShadow(g, "储存记录", SceneCanvas.self.width/2, 15, 0xffff00, 0, Graphics.HCENTER|Graphics.TOP);
				GameData.drawRmsRecord(g, saveIndex, basex, Tools.FONT_ROW_SPACE+23, SceneCanvas.self.width-basex-spaceR);
			}
			else if(viewTag == view_setup_load){
				TouchManager.changeTouchCmd(MyTools.OK_and_RETURN);
				Tools.drawFontWithShadow(g, "读取记录", SceneCanvas.self.width/2, 15, 0xffff00, 0, Graphics.HCENTER|Graphics.TOP);
				GameData.drawRmsRecord(g, saveIndex, basex, Tools.FONT_ROW_SPACE+23, SceneCanvas.self.width-basex-spaceR);
			}
			else if(viewTag == view_setup_staff){//制作人员
				TouchManager.changeTouchCmd(MyTools.RETURN);
				int conX = 0;
				int conY = 0;
				if(SceneCanvas.self.width >= 240) {
					conX = 100;
					conY = 45;
				}
				else if(SceneCanvas.self.width >= 176) {
					conX = 70;
					conY = 20;
				}
				else if(SceneCanvas.self.width >= 128) {
					conX = 50;
					conY = 20;
				}
				// Margins around the credits grow with screen width, and the area height is cut to
				// a whole number of text rows.
				if(stafftext!=null)MyTools.drawScrollText(g, stafftext, conX, conY, SceneCanvas.self.width-conX-15, Tools.FONT_ROW_SPACE*((SceneCanvas.self.height-conY*2)/Tools.FONT_ROW_SPACE), Tools.FONT_ROW_SPACE, 10);
			}
			else if(viewTag == view_setup_helpItem){//帮助选项
				TouchManager.changeTouchCmd(MyTools.OK_and_RETURN);
				// Up to item_max_lines topics from item_firstNo are centred vertically, but never
				// start above FONT_ROW_SPACE+10.
				short top = (short)((SceneCanvas.self.height-Tools.FONT_ROW_SPACE*2-20-item_max_lines*Tools.FONT_ROW_SPACE)/2 + (Tools.FONT_ROW_SPACE+10));
				if(top<Tools.FONT_ROW_SPACE+10)top = (short)(Tools.FONT_ROW_SPACE+10);
				for(int i=0;helpMenu!=null&&i<item_max_lines&&item_firstNo+i<helpMenu.length;i++){
					if(item_firstNo+i == item_selectNo) {
						Tools.drawFontWithShadow(g, helpMenu[item_firstNo+i], SceneCanvas.self.width/2, top, 16771409, 0, Graphics.HCENTER|Graphics.TOP);
						if(cloudCursorImg!=null)g.drawImage(cloudCursorImg, SceneCanvas.self.width/2-Tools.myFont.stringWidth("储存")+shock, top+3, Graphics.RIGHT|Graphics.TOP);
					}
					else {
						g.setColor(255);
						g.drawString(helpMenu[item_firstNo+i], SceneCanvas.self.width/2, top, Graphics.HCENTER|Graphics.TOP);
					}
					top = (short)(Tools.FONT_ROW_SPACE+top);
				}
			}
			else if(viewTag == view_setup_help){//帮助说明
				TouchManager.changeTouchCmd(MyTools.RETURN);
				int rectW = SceneCanvas.self.width - basex-spaceR;
				drawRect(g,basex,basey,rectW,Tools.FONT_ROW_SPACE+2,15920061, 11971954);
				g.setColor(255);
				g.drawString(helpMenu[item_selectNo], rectW/2+basex, basey+1, Graphics.HCENTER|Graphics.TOP);
				
				int rect2Y = basey+Tools.FONT_ROW_SPACE+2+3;
				int rect2H = SceneCanvas.self.height - (Tools.FONT_ROW_SPACE+rect2Y+6);
				drawRect(g,basex,rect2Y,rectW,rect2H,16776160, 11971954);
				// The help text is wrapped and paged only while help is null, so the chosen topic
				// keeps its split on later frames until help is cleared.
				if(help==null){
					help = Tools.splitStringByWidth(allHelpArr[item_selectNo], rectW-6);
					GameData.setPage(help.length, rect2H);
				}
				GameData.drawStringPage(g, help, baseX, rect2Y, 255);
			}
		}

		/**
		 * Loads the topic names between the help markers, then each topic's text from its own
		 * property keyed Help0, Help1 and so on, matching the topic order.
		 */
		public void readHelpData(){
			if(helpMenu==null||allHelpArr==null){
			String help = Tools.readUTFFile(Resource.FILE_Help);
			helpMenu = Tools.getStrLineArr(help, "helpItem:", "end");
			allHelpArr = new String[helpMenu.length];
			for(int i=0;i<allHelpArr.length;i++){
				allHelpArr[i] = Tools.getStrProperty(help, "Help"+i);
			}
			}
		}
}
