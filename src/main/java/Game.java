/*
 * Runs the scene-based game loop on a MIDP canvas, from loading screen through exploring, battles,
 * shops and endings. start() sets the loading state and starts a Loading thread; that thread calls
 * load(), which reads new-game or saved data, then readSceneData parses the scene's properties and
 * loadScene rebuilds the map, sprite layer, roles, treasure boxes and event manager. Once gameplay
 * begins, run(g) advances one frame: in walk mode it scrolls the view, checks chat, box and event
 * triggers, moves sprites and polls held keys, and it counts down any pending battle; paint(g)
 * then draws according to state and gameState. keyPressed and pointerPressed send input to the
 * panel or controller of the current gameState. Sub-screens (battle, shop, equipment upgrade,
 * service menu) first release map images or every scene resource, depending on
 * Config.unloadBeforeBattle, and returnScene restores them; most shared data lives in static
 * GameData and in SceneCanvas.self.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds every per-scene resource and mode flag; most fields are package-visible because
 * controllers, panels and the event manager read and set them directly.
 */
public class Game {
		
	// 游戏阶段
	static final byte STATE_NONE = 0;
	/**
	 * Values for state, the outer phase; paint draws and keyPressed handles input through a
	 * separate branch for each of them.
	 */
	static final byte STATE_LOADING = 1;
	static final byte STATE_GAMEING = 2;
	static final byte STATE_ENDING = 3;
	static final byte STATE_CHAPTER = 4;
	
	// 游戏状态
	static final byte GAME_WALK = 0;
	/**
	 * Values for gameState, which only matters while state is STATE_GAMEING; GAME_WALK is the
	 * exploring mode in which run does its per-frame scene logic.
	 */
	static final byte GAME_STATUS = 1;
	static final byte GAME_BATTLE = 2;
	static final byte GAME_SHOP = 3;
	static final byte GAME_UP_EQUIP = 4;
	static final byte GAME_CHOOSE = 5;
	static final byte GAME_SMSBOARD = 6;
	static final byte GAME_GIFT = 7;
	
	
	/**
	 * Sub-mode within gameplay; set to GAME_BATTLE by execBattle, GAME_SHOP by enterShop,
	 * GAME_UP_EQUIP by enterUpEQUIP, and back to GAME_WALK by returnScene or by the loading
	 * thread.
	 */
	byte gameState;
	
	// 0 none 1 loading 2 gameing 3 ending 4 chapter
	byte state;
	
	// loading variables
	Loading loading;
	/**
	 * Real progress target, set in steps by load and loadScene (8, 20, 40, 60, 70, 90, 100); the
	 * bar shows showLoadingPercent, which paint moves toward this value.
	 */
	byte loadingPercent;
	/**
	 * Displayed progress; it jumps up to loadingPercent when behind and otherwise creeps forward
	 * by 5 every other frame until it reaches 100.
	 */
	byte showLoadingPercent;
	/**
	 * Sword images for the loading bar; Loading loads them only on some devices, and they are
	 * dropped once loading finishes, so paint falls back to a drawn line when they are null.
	 */
	Image sword;
	Image swordred;
	
	// scene variables
	public byte sceneNum;
	/**
	 * Map file for the current scene, filled in by readSceneData; null means the scene block or
	 * its map property was not found.
	 */
	String sceneFilepath;
	public String sceneBuilding;
	public byte[] sceneEnemys;
	public byte[] sceneFlyEnemys;
	public byte sceneEnemyCount;
	public boolean allowFly;
	public boolean allowRain;
	public String music;
	public String bBg;
	/**
	 * Battle background lists read from the scene block; this class only stores them for the
	 * battle code.
	 */
	public String[] bBgMap;
	public String[][] bBgAv;
	public short[] outScene;
	public String sceneName;

	/**
	 * Colour that paint fills the whole screen with before drawing the map each gameplay frame.
	 */
	public int sceneBgCor;
	/**
	 * Map path of the previous load; loadScene compares it with the new path to detect a reload of
	 * the same map.
	 */
	String lastSceneFilepath;
	/**
	 * When true, loadScene keeps the team's current positions and the existing event manager
	 * instead of reading them again.
	 */
	boolean notLoadPlayPosition;

	// map variables
	Map map;
	short groundWidth;
	short groundHeight;
	/**
	 * Top-left of the view in map coordinates, kept between 0 and the map size minus the screen
	 * size by initViewWindow and locateWindow.
	 */
	short windowX;
	short windowY;
	/**
	 * Offset that centres a map smaller than the screen; it is applied with g.translate before the
	 * map is drawn and taken off afterwards.
	 */
	byte offSenceX;
	byte offSenceY;
	/**
	 * While set, run makes mapYOffset jump to 4 on every fourth frame so the map shakes.
	 */
	boolean cityShock;
	
	// cloud
	int cloudX = 0;
	int cloudY = 0;

	// sprite layer manager
	SpriteLayer spriteLayer;
	/**
	 * Layer for emote sprites; it is recreated on each scene load and paint draws it above the
	 * map's front layers.
	 */
	MyLayerManager emotionLayer;
	MyLayerManager flyLayerManager;

	// event manager
	EventManager eventManager;
	
	// keymask
	// 在剧情播放时，玩家按键被屏蔽
	boolean keyMask;
	
	// alert variable
	// 显示一些场景切换的提示等
	private Animate alertAni;
	/**
	 * While true, run skips all walk logic and keyPressed ignores keys; drawAlert clears it once
	 * the queue empties.
	 */
	private boolean showAlert;
	/**
	 * Queue of pending alert messages; index 0 is the one shown, and drawAlert removes it after
	 * its display time.
	 */
	private String[] alertStr;
	/**
	 * Time the current alert started; 0 means its timer has not started yet.
	 */
	public long alertTime;
	
	// ending variable
	Image endingBack;
	/**
	 * After the ending text has scrolled, 1 sends the player to the cover screen on the next key
	 * and 2 resumes walking in the scene.
	 */
	byte endingType;
	/**
	 * Picks which end<N>Story block and end<N>Back image loadGameWinRes reads.
	 */
	byte endingNum;
	String endingContent;
	String[] endingContentArr;
	int endingStrX;
	/**
	 * Vertical position of the first ending line; drawEnd lowers it (moves the text up) every
	 * other frame.
	 */
	int endingStrY;
	/**
	 * Scroll multiplier for the ending text: drawEnd moves storySpeed * 2 pixels per step, and a
	 * key press during the ending sets it to 5.
	 */
	byte storySpeed = 1;
	/**
	 * Set by drawEnd once all ending lines have scrolled off the top; keyPressed waits for it
	 * before leaving the ending.
	 */
	boolean storyEnd;
	/**
	 * Role that checkNpcChat found near the leader in the last walk frame, or null.
	 */
	MySprite chatSprite;
	
	// fadeeffect
	FadeEffect fadeeffect;
	
	long lastPressTime;

	// chapter animate
	Chapter chapter;
	
	// debug variables
	int mouseStartX;
	/**
	 * Debug drag rectangle in map coordinates (screen coordinates on battle press); pointer
	 * handlers update it and debugPaint draws it.
	 */
	int mouseStartY;
	int mouseEndX;
	int mouseEndY;
	
	// role position when load scene
	static byte nextRolePos;
	
	// smsav
	Animate smsav;
	
	/*-------------------------------------------------
	 * battle variables
	 * */
	// 是否要转入战斗
	boolean doExecBattle;
	/**
	 * When set, locateWindow aims the camera at a point or sprite instead of the leading role, and
	 * input ignores movement keys.
	 */
	boolean customFocus; 
	/**
	 * 0 aims at customFocusX/customFocusY; 1 aims at focusSprite's position.
	 */
	byte customFocusType;
	short customFocusX;
	short customFocusY;
	MyLayer focusSprite;
	/**
	 * False while a scripted camera move is in progress; locateWindow sets it back and advances
	 * the event script once both axes stop scrolling.
	 */
	boolean customFocusComplete = true;
	MySprite flashBoss;
	/**
	 * Frames left in a boss flash; set to 10 by bossFlash and counted down every other frame in
	 * run.
	 */
	byte bossFlashCounter;
	
	/**
	 * Enemy ids for the next battle; null starts a battle without fixed enemies, non-null marks it
	 * as a boss battle.
	 */
	byte[] battleEnemys;
	Battle battle;
	/**
	 * When set, the next loadScene queues the rest-finished alert and clears the flag.
	 */
	boolean showlose;
	
	UpEquip upequip;
	public byte shopEquipRank = 1;

	// 大地图地名
	String[] nameInBigMap;
	/**
	 * Parallel to posInBigMap: row i holds the glyph numbers for the name drawn at posInBigMap[i].
	 */
	short[][] nameNums;
	Image mapNameImg;

	/**
	 * Label anchor points for the world map (scene 1), read lazily the first time it is painted.
	 */
	short[][] posInBigMap;

	Shop shop;

	// this is loading mask to waiting for loading the battle map
	boolean inBattleLoading;

	// sleep interval, show message
	boolean sleeping;
	/**
	 * Frames left on the sleep screen; paint decrements it and advances the event script when it
	 * reaches 0.
	 */
	byte sleepCounter;
	/**
	 * Toggled on each countdown step by execBattle so the screen flashes white before a battle.
	 */
	boolean fullwhite;

	// 地图Y轴偏移
	byte mapYOffset;
	
	// 拾取宝箱阻挡清除
	Box treasureBox;
	/**
	 * True while getTouchedTreasureBox found an unopened box near the leader in the last walk
	 * frame.
	 */
	boolean inTreasureBoxArea;
	boolean inChatArea;

	// message
	boolean inMessage;
	/**
	 * Message box drawn above everything except alerts, fades and sleep while inMessage is set.
	 */
	Message message;
	// chat
	boolean inChating;
	/**
	 * Dialogue panel built by doChat and released by closeChat.
	 */
	Chat chatBoard;
	
	// systemboard
	SystemPan systemBoard;

	// sms
	SmsPan smsBoard;
	
	// sms
	PayCenter smsservice;
	/**
	 * While set, run blinks flashBoss and removes it when bossFlashCounter runs out.
	 */
	boolean showBossFlash;

	// gift
	Gift gift;

	// 超级体验
	String[] MainMenu;

	// 超级体验选中项
	int menuIndex;


	/**
	 * Sets the loading state first so paint shows the progress bar while the Loading thread does
	 * the work; the Loading constructor starts that thread itself.
	 */
	public void start() {
		state = STATE_LOADING;
		new Loading();
	}

	/**
	 * Runs on the Loading thread; keyMask blocks input until loadScene clears it at the end of a
	 * successful load.
	 */
	public void load() {
		keyMask = true;
		loadingPercent = 8;
		// The new-game and continue flags are cleared once used, so later loads, such as scene
		// changes, keep the sceneNum already set.
		if (Main.self.isnewGame) {
			GameData.readNewGameData();
			sceneNum = GameData.defaultScene;
			Main.self.isnewGame = false;
		} else if (Main.self.iscontinueGame) {
			GameData.continueGame(Main.self.loadIndex);
			Main.self.iscontinueGame = false;
		}
		// Refreshes music, map path and the other scene fields for sceneNum; this must come before
		// the music check so it compares against the new scene's track.
		readSceneData(sceneNum);
		// Music is stopped only if the new scene's track differs, so the same track is not
		// restarted across scenes.
		if (Main.musicMaster != null
				&& Main.musicMaster.musicURL != null
				&& !Main.musicMaster.musicURL.equals(music)) {
			Main.self.stopMusic();
		}
		// Rebuilding the scene does the rest of the work and raises loadingPercent to 100.
		loadingPercent = 20;
		loadScene();
	}

	/**
	 * Rebuilds the scene in order: free old resources, read the map, decide whether positions are
	 * kept, build buildings, roles and boxes, read events, then set the camera, alerts, music and
	 * fade. Any exception is printed and the remaining steps are skipped, so loadingPercent stays
	 * below 100.
	 */
	public void loadScene() {
		try {
			clearResource();
			customFocus = false;
			// The emote animation is built once and kept across scenes; it starts hidden.
			if (chatani == null) {
				chatani = new Animate();
				chatani.readFile("/av/public/em.av");
				chatani.visible = false;
			}

			// clear data
			windowX = 0;
			windowY = 0;

			if (map == null) {
				map = new Map();
			} else {
				map.clear();
				if (Config.moreSleep) {
					try {
						System.gc();
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// read map file
			map.readFile(sceneFilepath);
			map.loadImages("/map/");

			// A reload of the same map with no entry point requested (nextRolePos below 0) keeps
			// positions; for example, returnScene calls start() after a battle when
			// Config.unloadBeforeBattle is set, and the team reappears where it stood.
			notLoadPlayPosition = false;
			if (lastSceneFilepath != null
					&& lastSceneFilepath.equals(sceneFilepath)
					&& nextRolePos < 0) {
				notLoadPlayPosition = true;
			}
			// Stored before anything else can fail, so the next load compares against this map.
			lastSceneFilepath = sceneFilepath;

			loadingPercent = 40;

			// Map size must be known before roles load, because loadSceneRoles copies it into each
			// sprite's maxX and maxY.
			groundWidth = map.getMapWidth();
			groundHeight = map.getMapHeight();

			// 地图比屏幕还小，居中显示
			offSenceX = 0;
			// The subtraction binds before the shift: a 240-wide screen and a 176-wide map give
			// (240 - 176) >> 1 = 32.
			if (groundWidth < SceneCanvas.self.width) {
				offSenceX = (byte) (SceneCanvas.self.width - groundWidth >> 1);
			}
			offSenceY = 0;
			if (groundHeight < SceneCanvas.self.height) {
				offSenceY = (byte) (SceneCanvas.self.height - groundHeight >> 1);
			}

			loadingPercent = 60;
			// load scene building
			spriteLayer = new SpriteLayer();
			if (sceneBuilding != null) {
				spriteLayer.setFinishedEvent(GameData.finishedEvent);
				spriteLayer.setCurrentPhase(GameData.phase);
				spriteLayer.getBuildingFromTxtFile(sceneBuilding, "/map/", "/map");
			}
			
			// 飞行层加载
			flyLayerManager = null;
			flyLayerManager = new MyLayerManager();

			loadingPercent = 70;
			// load scene roles
			MySprite[] roles = loadSceneRoles();
			for (int i = 0; roles != null && i < roles.length; i++) {
				spriteLayer.addSprite(roles[i]);
			}

			// load treasure box
			Box[] treasureBoxs = loadSceneTreasureBox();
			for (int i = 0; treasureBoxs != null && i < treasureBoxs.length; i++) {
				spriteLayer.addSprite(treasureBoxs[i]);
			}

			loadingPercent = 90;
			// load event
			if (!notLoadPlayPosition) {
				eventManager = new EventManager();
				eventManager.readFile("/bin/s" + sceneNum + "e.txt", GameData.phase);
			}

			// Each NPC started here costs a 50 ms pause on this thread.
			startAllNpcAutoWalk();

			// Snaps the camera straight to the leader, so the scene does not open with a scroll.
			initViewWindow();

			emotionLayer = new MyLayerManager();

			// The scene name goes into the alert queue; a rest message added below is shown after
			// it.
			if(sceneName!=null && !sceneName.equals("")) {
				this.showAlert(sceneName);
			}
			
			if (showlose) {
				showAlert("休养完毕");
				showlose = false;
			}

			// Input is only accepted again at this point, after roles, events and camera are
			// ready.
			keyMask = false;

			// Clears any requested entry point, so a later load of the same map keeps positions.
			nextRolePos = -1;

			if (Config.moreSleep) {
				try {
					System.gc();
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Starts the scene's track when no player exists yet or the current track is a
			// different one.
			if((Main.musicMaster != null
					&& Main.musicMaster.musicURL != null
					&& !Main.musicMaster.musicURL.equals(music)) || Main.musicMaster==null)
				Main.self.playMusic(music,-1,Config.musicVolumn);
			// Type 0 is a fade-in with a randomly picked effect; see setFadeEffect.
			setFadeEffect((byte) 0);
			loadingPercent = 100;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// load scene role information
	private MySprite[] loadSceneRoles() {
		// Reads /bin/s<N>r.bin, takes the sceneN: ... sceneNEnd block, then the phaseP: block for
		// the current phase or the phaseAll: block if none exists. The roles: line lists ids, and
		// each id has a roleK: block. Returns null when nothing is found or no sprite was added.
		MySprite[] returnRoles = null;

		byte phase = GameData.phase;

		String sceneRoleFile = Tools.readUTFFile("/bin/s" + sceneNum + "r.bin");
		String sceneContent = Tools.getSubString(sceneRoleFile, "scene"
				+ sceneNum + ":", "scene" + sceneNum + "End");
		if (sceneContent == null) {
			returnRoles = null;
		} else {
			String phaseContent = Tools.getSubString(sceneContent, "phase"
					+ phase + ":", "phase" + phase + "End");
			if (phaseContent == null) {
				phaseContent = Tools.getSubString(sceneContent, "phaseAll:",
						"phaseAllEnd");
			}
			if (phaseContent != null) {
				byte[] roles = Tools.getByteLineArr(phaseContent, "roles:",
						"rolesEnd");
				Vector vc = new Vector();
				for (int i = 0; i < roles.length; i++) {
					String roleContent = Tools.getSubString(phaseContent,
							"role" + roles[i] + ":", "role" + roles[i] + "End");
					if (roleContent != null) {
						byte spriteType = Tools.getByteProperty(roleContent,
								"spriteType");
						byte[] pos = Tools.getByteArrProperty(roleContent,
								"pos");
						short[] x = Tools.getShortArrProperty(roleContent, "x");
						short[] y = Tools.getShortArrProperty(roleContent, "y");
						byte defaultPos = Tools.getByteProperty(roleContent,
								"defaultPos");
						byte id = roles[i];
						byte[] dir = Tools.getByteArrProperty(roleContent,
								"dir");
						byte walk = Tools.getByteProperty(roleContent,
								"walk");

						// The main-role entry stands for the whole team: every team member is
						// added in its place, and its coordinates only place the leader.
						if (spriteType == MySprite.SPTYPE_MAINROLE) {
							
							// 如果是读档，不重新读入GameData里的主角的数据
							if (!notLoadPlayPosition) {

								// 设置第一个角色 玩家操作的角色 为主角
								GameData.teamRoles[GameData.firstRoleIndex].maxX = groundWidth;
								GameData.teamRoles[GameData.firstRoleIndex].maxY = groundHeight;
								GameData.teamRoles[GameData.firstRoleIndex].isMainRole = true;

								RoleData roleData = GameData.getRoleDataById(GameData.teamRoles[GameData.firstRoleIndex].id);

								// Right after loading a save, the leader goes to the saved
								// position and direction once; afterLoad is cleared so later scene
								// changes use the entry points.
								if (roleData != null
										&& GameData.afterLoad == true) {
									GameData.teamRoles[GameData.firstRoleIndex]
											.setPosition(roleData.xPosition,
													roleData.yPosition);
									GameData.teamRoles[GameData.firstRoleIndex]
											.changeDirect(roleData.currentDirect);
									GameData.afterLoad = false;
								} else {
									// pos lists entry-point ids, with x, y and dir as arrays in
									// the same order; nextRolePos picks the matching index, and
									// defaultPos is 1-based. With pos {1,2,3}, nextRolePos 2
									// selects index 1; nextRolePos 5 finds nothing, so defaultPos
									// 2 also gives index 1.
									if (pos != null) {
										if (nextRolePos > 0) {
											boolean find = false;
											for (int j = 0; j < pos.length; j++) {
												if (pos[j] == nextRolePos) {
													GameData.teamRoles[GameData.firstRoleIndex]
															.setPosition(
																	x[j],
																	y[j]);
													GameData.teamRoles[GameData.firstRoleIndex]
															.changeDirect(dir[j]);
													find = true;
													break;
												}
											}
											if (!find) {
												GameData.teamRoles[GameData.firstRoleIndex]
														.setPosition(
																x[defaultPos - 1],
																y[defaultPos - 1]);
												GameData.teamRoles[GameData.firstRoleIndex]
														.changeDirect(dir[defaultPos - 1]);
											}
										} else {
											GameData.teamRoles[GameData.firstRoleIndex]
													.setPosition(
															x[defaultPos - 1],
															y[defaultPos - 1]);
											GameData.teamRoles[GameData.firstRoleIndex]
													.changeDirect(dir[defaultPos - 1]);
										}
									} else {
										// With no pos list, the first coordinate and direction are
										// used.
										GameData.teamRoles[GameData.firstRoleIndex]
												.setPosition(x[0], y[0]);
										GameData.teamRoles[GameData.firstRoleIndex]
												.changeDirect(dir[0]);
									}
								}

								// Every team member is added, so followers are drawn and sorted
								// with the other sprites.
								for (int j = 0; j < GameData.teamRoles.length; j++) {
									vc
											.addElement(GameData.teamRoles[j]);
								}

								// Scene 1 is drawn with the small body animation for the leader,
								// and the other team members are hidden there.
								if (sceneNum == 1) {
									GameData.teamRoles[GameData.firstRoleIndex].ani
											.readFile(GameData.roleSmallBodys);
									GameData.teamRoles[GameData.firstRoleIndex].speed = MySprite.general_SPEED;

									// 在大地图上不显示队员
									for (int j = 0; j < GameData.teamRoles.length; j++) {
										if (j != GameData.firstRoleIndex) {
											GameData.teamRoles[j].visible = false;
										}
									}
								} else {
									// Body files are indexed by role id minus 1, so role ids start
									// at 1.
									GameData.teamRoles[GameData.firstRoleIndex].ani
											.readFile(GameData.roleBodys[id - 1]);
									GameData.teamRoles[GameData.firstRoleIndex].speed = MySprite.general_SPEED;
									
									// Configs if enable unload and reload memory between Battlefields.
									// 在大场景显示队员
									for (int j = 0; j < GameData.teamRoles.length; j++) {
										if (j != GameData.firstRoleIndex) {
											// With unloadBeforeBattle the followers' animation
											// data was dropped by clearTeamRolesImg, so it is read
											// again before they are shown.
											if(Config.unloadBeforeBattle)
												GameData.teamRoles[j].ani
														.readFile(GameData.roleBodys[GameData.teamRoles[j].id - 1]);
											GameData.teamRoles[j].visible = true;
										}
									}

								}

								// On a fixed list of device models the leader walks one step
								// faster.
								if (Config.model.equals("E398")
										|| Config.model.equals("L6")
										|| Config.model.equals("L7")
										|| Config.model.equals("K1")
										|| Config.model.equals("N6230i")
										|| Config.model.equals("N5500")) {
									GameData.teamRoles[GameData.firstRoleIndex].speed += 1;
								}

								// Follower trail coordinates are reset from the leader's new
								// position before the team is placed.
								GameData.teamRoles[GameData.firstRoleIndex].initFollowCoord();
								GameData.updateTeamPosition();
							} else {
								// The same reload as above when positions are kept: the leader on
								// scene 1 gets the small body, everyone else their own body file.
								for (int j = 0; j < GameData.teamRoles.length; j++) {
									if(Config.unloadBeforeBattle)
										GameData.teamRoles[j].ani
											.readFile(sceneNum == 1 && j == GameData.firstRoleIndex ? GameData.roleSmallBodys
													: GameData.roleBodys[GameData.teamRoles[j].id - 1]);
									vc.addElement(GameData.teamRoles[j]);
								}
							}

							// By operator precedence this is (isChangeBody && canFly) || inSky:
							// flight restarts at the current position, crossing blocks only on
							// scene 1.
							if (GameData.isChangeBody
									&& GameData.teamRoles[GameData.firstRoleIndex].canFly
									|| GameData.teamRoles[GameData.firstRoleIndex].inSky) {
								boolean crossBlock = SceneCanvas.self.game.sceneNum == 1 ? true
										: false;
								GameData.teamRoles[GameData.firstRoleIndex]
										.startFly(
												crossBlock,
												false,
												GameData.teamRoles[GameData.firstRoleIndex].xPosition,
												GameData.teamRoles[GameData.firstRoleIndex].yPosition,
												GameData.teamRoles[GameData.firstRoleIndex].currentDirect);
							}
						} else {
							// NPCs whose id is in the team or among killed bosses are not placed.
							if(Tools.intArrContain(GameData.teamIds, id) || Tools.intArrContain(GameData.killedBossRoleId,id)) {
								// 如果不需加载该Npc角色
							} else {
								MySprite role;
								// A body file ending in .png or .gf is a single pooled image; any
								// other file is read as an animation.
								if(GameData.roleBodys[id-1].toLowerCase().endsWith(".png") || GameData.roleBodys[id-1].toLowerCase().endsWith(".gf")) {
									role = new MySprite(Pool.getImageFromPool(GameData.roleBodys[id-1]));
								} else {
									Animate ani = new Animate();
									ani.readFile(GameData.roleBodys[id-1], 1);
									role = new MySprite(ani);
								}
								role.id = id;
								role.layerType = MyLayer.LAYERTYPE_ROLE;
								role.spriteType = spriteType;
								role.name = GameData.roleNames[id - 1];
								// NPCs use only the first coordinate and direction of their block,
								// and always move at speed 1.
								role.setPosition(x[0], y[0]);
								role.maxX = groundWidth;
								role.maxY = groundHeight;
								role.isMainRole = false;
								role.changeDirect(dir[0]);
								role.speed = 1;
								role.canCrossBlock = false;

								// Only walk = 1 lets the NPC move; any other value or a missing
								// property keeps it still.
								if (walk == 1) {
									role.canMove = true;
								} else {
									role.canMove = false;
								}

								vc.addElement(role);
							}
						}
					}
				}
				// An empty list gives null rather than a zero-length array, which callers check.
				if (vc.size() > 0) {
					returnRoles = new MySprite[vc.size()];
					vc.copyInto(returnRoles);
				}
			} else {
				returnRoles = null;
			}
		}
		return returnRoles;
	}

	/**
	 * Boxes load only on screens taller than 208 pixels or on scenes listed in GameData.scenebox.
	 * The box file uses the same scene and phase blocks as the role file, then box1: to boxN:
	 * blocks, with N from the amount property.
	 */
	private Box[] loadSceneTreasureBox() {
		Box[] returnBoxs = null;
		
		if(SceneCanvas.self.height>208 || Tools.intArrContain(GameData.scenebox, sceneNum)) {
			byte phase = GameData.phase;

			String boxFile = Tools.readUTFFile(Resource.FILE_BOX);
			String sceneContent = Tools.getSubString(boxFile, "scene"
					+ sceneNum + ":", "scene" + sceneNum + "End");
			if (sceneContent == null) {
				returnBoxs = null;
			} else {
				String phaseContent = Tools.getSubString(sceneContent, "phase"
						+ phase + ":", "phase" + phase + "End");
				if (phaseContent == null) {
					phaseContent = Tools.getSubString(sceneContent,
							"phaseAll:", "phaseAllEnd");
				}
				if (phaseContent != null) {
					byte amount = Tools.getByteProperty(phaseContent, "amount");
					Vector vc = new Vector();
					Image treasureBoxType1Img = null;
					Image treasureBoxType2Img = null;
					// Box blocks are numbered from 1 up to amount inclusive.
					for (int i = 1; i <= amount; i++) {
						String boxContent = Tools.getSubString(phaseContent,
								"box" + i + ":", "box" + i + "End");
						short id = Tools.getShortProperty(boxContent, "id");
						byte smsType = Tools.getByteProperty(boxContent, "type");
						short position[] = Tools.getShortArrProperty(boxContent,
								"position");
						boolean visible;
						if (Tools
								.getIntProperty(boxContent, "visible") == 1) {
							visible = true;
						} else {
							visible = false;
						}
							byte dir = Tools.getByteProperty(boxContent, "dir");
							short money = Tools.getShortProperty(boxContent,
									"money");
							byte items[] = Tools.getByteArrProperty(boxContent,
									"items");
							byte equips[] = Tools.getByteArrProperty(
									boxContent, "equips");
							
							Box treasureBox = null;
							// Visible boxes share one pooled image per type within this call;
							// hidden boxes are built from (16, 16) instead of an image.
							if (visible) {
								if (smsType == 0) {
									if (treasureBoxType1Img == null)
										treasureBoxType1Img = Pool.getImageFromPool(Resource.TREASURE_BOX_TYPE1);
									treasureBox = new Box(
											treasureBoxType1Img);
								} else if (smsType == 1) {
									if (treasureBoxType2Img == null)
										treasureBoxType2Img = Pool.getImageFromPool(Resource.TREASURE_BOX_TYPE2);
									treasureBox = new Box(
											treasureBoxType2Img);
								}
							}else{
								treasureBox=new Box(16,16);
							}
							treasureBox.smsType = smsType;
							treasureBox.visible=visible;
							
							treasureBox.id = id;
							treasureBox.setDirection(dir);

							// 已打开的宝箱不再放入内容
							if (Tools.intArrContain(
									GameData.openedTreasureBox, id)){
								treasureBox.setState(1);
							}else{
								treasureBox.setState(0);
								
								treasureBox.money = money;
								treasureBox.items = items;
								treasureBox.equips = equips;
							}
							// position holds x then y.
							treasureBox.setPosition(position[0], position[1]);
							treasureBox.layerType = MyLayer.LAYERTYPE_TREASUREBOX;
							vc.addElement(treasureBox);
					}
					if (vc.size() > 0) {
						returnBoxs = new Box[vc.size()];
						vc.copyInto(returnBoxs);
					}
				} else {
					returnBoxs = null;
				}
			}
		}
		return returnBoxs;
	}

	// load scene data from s.bin
	public boolean readSceneData(int sceneNum) {
		// Cleared first so a missing scene block leaves both null.
		sceneFilepath = null;
		sceneBuilding = null;

		// Ten scenes share one file: scene 10 gives (9 / 10) + 1 = 1, scene 11 gives 2, and scene
		// 23 gives 3, i.e. /bin/s3.bin.
		int readNum = (sceneNum - 1) / 10 + 1;

		String scene = Tools.readUTFFile("/bin/s" + readNum + ".bin");

		String sceneFiles = Tools.getSubString(scene, "scene" + sceneNum + ":",
				"scene" + sceneNum + "End");

		sceneFilepath = Tools.getStrProperty(sceneFiles, "map");
		// Without a map path the scene counts as missing; the remaining fields keep the previous
		// scene's values.
		if (sceneFilepath == null) {
			return false;
		}

		sceneBuilding = Tools.getStrProperty(sceneFiles, "building");
		
		int bgCor = Tools.getIntProperty(sceneFiles, "bgCor");
		
		sceneEnemys = Tools.getByteArrProperty(sceneFiles, "enemy");
		sceneFlyEnemys = Tools.getByteArrProperty(sceneFiles, "flyEnemy");
		sceneEnemyCount = Tools.getByteProperty(sceneFiles, "enemyCount");
		byte fly = Tools.getByteProperty(sceneFiles, "allowFly");
		// Only the value 1 enables flying or rain.
		allowFly = fly == 1;
		byte rain = Tools.getByteProperty(sceneFiles, "rain");
		allowRain = rain == 1;
		music = Tools.getStrProperty(sceneFiles, "music");

		bBgMap = Tools.getStrArrProperty(sceneFiles, "battleBack");
		// Battle animation lines are read between bBgAv: and end.
		bBgAv = Tools.getStrLineArrEx2(sceneFiles, "bBgAv:", "end", null);
		bBg = Tools.getStrProperty(sceneFiles, "bBg");
		outScene = Tools.getShortArrProperty(sceneFiles, "out");
		sceneName = Tools.getStrProperty(sceneFiles, "name");
		
		sceneBgCor=bgCor;
		return true;
	}

	/**
	 * Stops NPC walking while spriteLayer still exists, then drops layers, panels and the map so
	 * their memory can be reclaimed. The pool is cleared on every model except one, which keeps
	 * its pooled images.
	 */
	public void clearResource() {
		stopAllNpcAutoWalk();
		// Cancels the leader's scripted walk so it does not resume in the next scene.
		if(GameData.teamRoles != null && GameData.teamRoles[GameData.firstRoleIndex]!=null) {
			GameData.teamRoles[GameData.firstRoleIndex].inCommandWalk = false;
		}
		
		spriteLayer = null;

		flyLayerManager = null;

		battle = null;
		chatBoard = null;
		systemBoard = null;
		
		if(!Config.model.equals("N7610"))
			Pool.clearAll();

		if (map != null) {
			map.clear();

			map = null;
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
	 * Drops the animation data of every team role; loadSceneRoles reads it again when
	 * Config.unloadBeforeBattle is set.
	 */
	public void clearTeamRolesImg() {
		for(int j=0;j<GameData.teamRoles.length;j++) {
			GameData.teamRoles[j].ani.av=null;
		}
	}
	
	// return from battle scene
	public void returnScene() {

		// Called after a battle by endBattle, or from the service menu via the right soft key.
		if(!Config.model.equals("N7610"))
			Pool.clear(1);

		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// With unloadBeforeBattle the whole scene was freed, so it is reloaded through start();
		// since nextRolePos is -1 and the map path is the same, the team keeps its position.
		if(Config.unloadBeforeBattle) {
			start();
		} else {
			// Otherwise only the map images were released; two models never released them, so they
			// skip reloading.
			if(!Config.model.equals("N7610") && !Config.model.equals("X800"))
			map.loadImages();
			
			if ((Main.musicMaster != null
					&& Main.musicMaster.musicURL != null
					&& !Main.musicMaster.musicURL.equals(music))
					|| Main.musicMaster == null) {
				Main.self.playMusic(music, -1,
						Config.musicVolumn);
			}
			
			// The loading thread returns to walk mode itself, so only this branch sets it.
			gameState = GAME_WALK;
		}

		// The 400 ms pause follows both branches and blocks the thread that called this method.
		try {
			Thread.sleep(400);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Advances one gameplay frame, then paints; SceneCanvas.self.threadStep counts frames and
	 * spaces out animation, events and effects.
	 */
	public final void run(Graphics g) {
		if (state == STATE_GAMEING) {
			
			if (gameState == GAME_WALK) {
				locateWindow();
				if (!showAlert) {
					// Trigger checks pause while an event is running or a battle is pending; all
					// four use the leader block from team slot 0.
					if (!eventManager.toExecuteEvent && !doExecBattle) {
						checkNpcChat();
						checkTreasureBox();
						eventManager.checkAutoEvent(GameData.teamRoles[0].getBlock(1));
						eventManager.checkManualEvent(GameData.teamRoles[0].getBlock(1));
					}

					// Sprite animation steps every third frame and scripted events every fourth
					// frame.
					if (SceneCanvas.self.threadStep % 3 == 0) {
						spriteLayer.playAnimate();
					}

					commandWalk();
					commandActPlay();
					npcWalk();

					if (SceneCanvas.self.threadStep % 4 == 0) {
						eventManager.executeEvent();
					}

					// 游戏正常进行中，才接受玩家输入，结束状态不接受任何玩家输入
					if (!GameData.gameEnd) {
						input();
					}
				}
			}

			// The battle countdown runs every other frame whatever the sub-mode, so a count of 5
			// takes 10 frames.
			if (SceneCanvas.self.threadStep % 2 == 0) {
				execBattle();
			}

			// Every fourth frame the map is drawn 4 pixels lower, which makes it shake.
			if (cityShock) {
				if (SceneCanvas.self.threadStep % 4 == 0) {
					mapYOffset = 4;
				} else {
					mapYOffset = 0;
				}
			} else {
				mapYOffset = 0;
			}

			// A counter of 10 toggles the boss 9 times, then at 0 hides and removes it and
			// advances the event script, about 20 frames in all.
			if (showBossFlash && SceneCanvas.self.threadStep % 2 == 0) {
				bossFlashCounter--;
				if (bossFlashCounter > 0) {
					flashBoss.visible = !flashBoss.visible;
				} else {
					flashBoss.visible = false;
					if(spriteLayer!=null) {
						spriteLayer.removeSprite(flashBoss);
					}
					flashBoss=null;
					showBossFlash = false;
					eventManager.nextScript(0);
				}
			}
		}

		// Painting happens in every state; emotes marked as deleted are removed only after being
		// drawn.
		paint(g);

		if(emotionLayer!=null)
		emotionLayer.clearDeleted();
	}

	private void paint(Graphics g) {
		// Loading screen: touch commands are off, and one random tip is wrapped to the screen
		// width minus 20 once per load.
		if (state == STATE_LOADING) {
			TouchManager.changeTouchCmd(MyTools.NONE);

			if (GameData.tips != null && GameData.tipArr == null) {
				int index = Math.abs(SceneCanvas.ran.nextInt()) % GameData.tips.length;
				String tipStr = GameData.tips[index];
				GameData.tipArr = Tools.splitStringByWidth(tipStr, SceneCanvas.self.getWidth() - 20);
			}

			g.setColor(0);
			g.fillRect(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());

			// The shown percentage can run ahead of the real one: at a target of 40 it goes 40,
			// 45, 50 and so on until load raises the target or it reaches 100.
			if (showLoadingPercent >= loadingPercent) {
				if(SceneCanvas.self.threadStep % 2 == 0 && showLoadingPercent<100) {
					showLoadingPercent += 5;
				}
			} else {
				showLoadingPercent = loadingPercent;
			}
			
			// 用图片方式，显示刀剑进度条
			if(sword != null && swordred != null) {
				// The plain sword is drawn in full, then the red sword is clipped to the shown
				// percentage of its width; for a 100-pixel image at 45 %, 45 pixels show red. The
				// clip is reset afterwards.
				g.drawImage(sword, SceneCanvas.self.getWidth() / 2, SceneCanvas.self.getHeight() - 10, Graphics.HCENTER | Graphics.BOTTOM);
				g.setClip(SceneCanvas.self.getWidth() / 2 - (swordred.getWidth() / 2), SceneCanvas.self.getHeight() - 10 - (swordred.getHeight()), (swordred.getWidth() * showLoadingPercent / 100), swordred.getHeight());
				g.drawImage(swordred, SceneCanvas.self.getWidth() / 2, SceneCanvas.self.getHeight() - 10, Graphics.HCENTER | Graphics.BOTTOM);
				g.setClip(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
			} else {
			
				// Fallback bar is the screen width minus 40: on a 176-wide screen it is 136
				// pixels, and 50 % draws 68 of them in red over the yellow line.
				short barlen = (short) (SceneCanvas.self.width - 40);
				g.setColor(0xffffff);
				g.drawString("读取中...", SceneCanvas.self.width, SceneCanvas.self.height, Graphics.RIGHT | Graphics.BOTTOM);
				g.setColor(0xffff00);
				g.drawLine((SceneCanvas.self.width - barlen) / 2,
						SceneCanvas.self.height - Tools.FONT_ROW_SPACE - 2,
						(SceneCanvas.self.width + barlen) / 2,
						SceneCanvas.self.height - Tools.FONT_ROW_SPACE - 2);
				g.setColor(0xff0000);
				g
						.drawLine((SceneCanvas.self.width - barlen) / 2,
								SceneCanvas.self.height
										- Tools.FONT_ROW_SPACE - 2,
								(SceneCanvas.self.width - barlen) / 2
										+ (showLoadingPercent * barlen / 100),
								SceneCanvas.self.height
										- Tools.FONT_ROW_SPACE - 2);
			}

			if (GameData.tipArr != null) {
				int top = 10;
				g.setColor(0xfff000);
				for (int i = 0; i < GameData.tipArr.length; i++) {
					g.drawString(GameData.tipArr[i],
							SceneCanvas.self.width / 2,
							Tools.FONT_ROW_SPACE * i
									+ top, Graphics.HCENTER | Graphics.TOP);
				}
			}
		} else if (state == STATE_GAMEING) {
			// On a fixed list of device models the scene is redrawn only every second frame.
			byte x = 1;

			if (Config.model.equals("D608")
					|| Config.model.equals("N7610")
					|| Config.model.equals("X800")
					|| Config.model.equals("E398") || Config.model.equals("L6")
					|| Config.model.equals("L7") || Config.model.equals("K1")
					|| Config.model.equals("N6230i")
					|| Config.model.equals("N5500")) {
				x = 2;
			}

			if (SceneCanvas.self.threadStep % x == 0) {
				g.setColor(sceneBgCor);

					g.setClip(0, 0, SceneCanvas.self.getWidth(),
						SceneCanvas.self.getHeight());
					g.fillRect(0, 0, SceneCanvas.self.getWidth(),
							SceneCanvas.self.getHeight());

				if (gameState == GAME_WALK) {

					// Touch commands are off while a message, chat, alert, fade or automatic event
					// is active.
					if (inMessage || inChating || showAlert
							|| fadeeffect.inFading()
							|| eventManager.inEventAutoPlay) {
						TouchManager
								.changeTouchCmd(MyTools.NONE);
					} else {
						TouchManager.changeTouchCmd(MyTools.OK);
					}

				
					// 偏移场据
					g.translate(offSenceX, offSenceY);

					if (map != null) {
						map.paintBackLayers(g, 0, mapYOffset);
					}

					g.translate(-windowX, -windowY);
					if(eventManager!=null)
					eventManager.paintRoadSign(g);
					g.translate(windowX, windowY);

					if (spriteLayer != null) {
						spriteLayer.paint(g, 0, mapYOffset);
					}

					if (map != null) {
						map.paintFrontLayers(g, 0, mapYOffset);
					}

					g.translate(-windowX, -windowY);

					if (chatani != null) {
						chatani.paint(g);
						if (SceneCanvas.self.threadStep % 2 == 0) {
							chatani.nextFrame(true);
						}
					}

					g.translate(windowX, windowY);
					
					if(emotionLayer!=null) {
						emotionLayer.paint(g,0,0);
					}
					if(flyLayerManager!=null) {
						flyLayerManager.paint(g,0,0);
					}

					// 调试信息。。。//
					debugPaint(g);

					// 重置场据偏移
					g.translate(-offSenceX, -offSenceY);

					// 地图名buffer
					if (sceneNum == 1 && !fadeeffect.inFading()) {
						// World map labels are read once; on some models no glyph image is loaded,
						// so the loop below draws each name as shadowed text.
						if (posInBigMap == null) {
							String content = Tools.readUTFFile(Resource.FILE_NAMEINBIGMAP);
							if (Config.model.equals("S700")
									|| Config.model.equals("D608")
									|| Config.model.equals("E398")
									|| Config.model.equals("L6")
									|| Config.model.equals("L7")
									|| Config.model.equals("K1")
									|| Config.model.equals("N6230i")
									|| Config.model.equals("N5500")) {
							} else {
								mapNameImg = Pool.getImageFromPool("/gf/mapname.gf");
								nameNums = Tools.getShortLineArrEx2(content,"nameInBigMap:", "end", "=");
							}
							posInBigMap = Tools.getShortLineArrEx2(content,"posInBigMap:", "end", "=");
							nameInBigMap = Tools.getStrLineArrEx(content,"name:", "end", "=", ",");
						}
						// 平铺各个地方名
						g.translate(-windowX, -windowY);
						for (int i = 0; posInBigMap != null
								&& i < posInBigMap.length; i++) {
							if(mapNameImg!=null)
							Tools.drawWord(g, mapNameImg, 12, 12, nameNums[i],
									posInBigMap[i][0], posInBigMap[i][1], 0,
									Graphics.LEFT | Graphics.BOTTOM);
							else
							Tools.drawFontWithShadow(g,nameInBigMap[i],posInBigMap[i][0],posInBigMap[i][1],0x6abff5,0x131a2a,Graphics.LEFT | Graphics.BOTTOM);
						}
						g.translate(windowX, windowY);
					}
					// 地图名buffer 结束

					// 开启 SMS业务
					if (inMessage || inChating || showAlert
							|| fadeeffect.inFading()
							|| eventManager.inEventAutoPlay) {
					} else {

						g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);

						// Some models draw a static icon; others use an animation that is created
						// on its first frame and painted from the next frame on.
						if (Config.model.equals("S700")
								|| Config.model.equals("D608")
								|| Config.model.equals("E398")
								|| Config.model.equals("L6")
								|| Config.model.equals("L7")
								|| Config.model.equals("K1")
								|| Config.model.equals("N6230i")
								|| Config.model.equals("N5500")) {

							Image sms = Pool.getImageFromPool("/gf/sms.gf");

							if (Config.model.equals("E2")
									|| Config.model.equals("E398")
									|| Config.model.equals("L6")
									|| Config.model.equals("L7")
									|| Config.model.equals("K1")
									|| Config.model.equals("V8")) {
								g.drawImage(sms, 0, SceneCanvas.self.height, Graphics.LEFT | Graphics.BOTTOM);
							} else {
								g.drawImage(sms, SceneCanvas.self.width, SceneCanvas.self.height, Graphics.RIGHT | Graphics.BOTTOM);
							}
						} else {

							if (smsav == null) {
								smsav = new Animate();
								smsav.readFile(Resource.SMS, 2);

								// On a few models the icon sits in the bottom-left corner instead
								// of bottom-right.
								if (Config.model.equals("E2")
										|| Config.model.equals("E398")
										|| Config.model.equals("L6")
										|| Config.model.equals("L7")
										|| Config.model.equals("K1")
										|| Config.model.equals("V8")) {
									smsav
											.setPosition(13,
													SceneCanvas.self.height - 13);
								} else {
									smsav.setPosition(
											SceneCanvas.self.width - 13,
											SceneCanvas.self.height - 13);
								}
							} else {
								smsav.paint(g);
								if (SceneCanvas.self.threadStep % 2 == 0) {
									smsav.nextFrame(true);
								}
							}
						}
					}

				} else if (gameState == GAME_STATUS) {
					systemBoard.paint(g);
				} else if (gameState == GAME_BATTLE) {

					if (battle != null) {
						battle.paint(g);
					}

				} else if (gameState == GAME_CHOOSE) {
					// Service menu: entries are drawn in blue, and the selected one in yellow with
					// a shadow.
					TouchManager.changeTouchCmd(MyTools.OK_and_RETURN);

					SystemPan.drawBackGround(g,
							0, 0,
							SceneCanvas.self.width,
							SceneCanvas.self.height);

					g.setColor(0x0000ff);
					g.drawString("超级体验",SceneCanvas.self.width>>1,7,Graphics.TOP|Graphics.HCENTER);

					int space = 10;

					int paintStartX = SceneCanvas.self.width >> 1;
					// Centres (items + 1) text rows plus their gaps; with height 200, row height
					// 15, three items and gap 10: (200 - 60 - 20 - 3) / 2 + 15 + 5 = 78, so item i
					// is at 78 + 25 * i.
					int paintStartY = ((SceneCanvas.self.height
							- ((MainMenu.length + 1) * Tools.FONT_ROW_SPACE)
							 - ((MainMenu.length - 1) * space) - 3) / 2 + Tools.FONT_ROW_SPACE + 5);

					for (int i = 0; i < MainMenu.length; i++) {
						if (i == menuIndex) {

							Tools.drawFontWithShadow(g, MainMenu[i],
									paintStartX, paintStartY + (Tools.FONT_ROW_SPACE + space) * i,
									0xffe951, 0,
									Graphics.HCENTER|Graphics.TOP);
						} else {
							g.setColor(0x0000ff);
							g.drawString(MainMenu[i], paintStartX, (Tools.FONT_ROW_SPACE + space) * i + paintStartY, Graphics.TOP|Graphics.HCENTER);
						}
					}

				} else if (gameState == GAME_SMSBOARD) {
					if (smsBoard != null) {
						smsBoard.paint(g);
					}
				} else if (gameState == GAME_GIFT) {
					if (gift != null) {
						gift.paint(g);
					}
				} else if (gameState == GAME_SHOP) {
					if (shop != null) {
						shop.paint(g);
					}
				} else if (gameState == GAME_UP_EQUIP) { // 装备升级
					if (upequip != null) {
						upequip.paint(g);
					}
				}

					// Layers after the sub-mode drawing go in this order: chat, message, ending
					// text, alert, fade, sleep screen, white flash; each is drawn over the
					// previous one.
					g.setClip(0, 0,
							SceneCanvas.self.width,
							SceneCanvas.self.height);

					if (inChating && chatBoard != null && chatBoard.visible) {
						chatBoard.paint(g);
					}

					if (inMessage && message != null && message.visible) {
						message.paint(g);
					}

					if (GameData.gameEnd) {
						// 游戏胜利画面，包括剧情显示
						drawEnd(g);
					}

					// Alerts wait until a fade finishes, so their display timer does not start
					// during the fade.
					if (!fadeeffect.inFading()) {
						if (alertStr != null && showAlert) {
							drawAlert(g);
						}
					}

					if (fadeeffect != null) {
						fadeeffect.paint(g);
					}

					// The sleep counter drops once per redrawn frame and only inside this branch,
					// so on models that skip frames it lasts longer.
					if (sleeping) {
						g.setColor(0);
						g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
						g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
						g.setColor(0xffffff);
						g.drawString("睡了一夜......", SceneCanvas.self.width / 2, SceneCanvas.self.height / 2, Graphics.HCENTER | Graphics.TOP);
						sleepCounter--;
						if (sleepCounter <= 0) {
							sleeping = false;
							eventManager.nextScript(0);
						}
					}

					// 全屏白色
					if (fullwhite) {
						g.setColor(0xffffff);
						g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
					}
			}
		} else if (state == STATE_ENDING) {
			TouchManager.changeTouchCmd(MyTools.NONE);
			// draw ending imginfo
			
		g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			g.fillRect(0,0,SceneCanvas.self.width, SceneCanvas.self.height);

			drawEnd(g);
		} else if(state == STATE_CHAPTER) {
			TouchManager.changeTouchCmd(MyTools.NONE);
			if(chapter!=null) {
				chapter.paint(g);
			}

			if (fadeeffect != null) {
				fadeeffect.paint(g);
			}
		}
		
		// 当SMS业务暂停的时候不显示底部的命令条
		if (smsservice==null) {
			TouchManager.paint(g);
		}
	}

	// 调试信息。。。//
	private void debugPaint(Graphics g) {
		// Only draws when Config.debug is set: first the map, sprite and event block outlines,
		// then the drag rectangle with its bounds printed in black and white.
		try {
			if (Config.debug) {
				g.translate(-windowX, -windowY);
				if (map != null) {
					map.paintBlock(g);
				}
				if (spriteLayer != null) {
					spriteLayer.paintBlock(g);
				}

				// 绘制事件层碰撞区
				if (eventManager != null)
					eventManager.paintEventBlock(g);

				g.translate(windowX, windowY);
			}

			if (Config.debug) {// 绘制调试信息 屏幕坐标 和 碰撞区域块坐标块
				g.setColor(0xffffff);
				int startX, startY, endX, endY;

				// Corners are normalised so a drag in any direction gives a positive size: start
				// (50,40) and end (20,70) give x 20, y 40, width 30, height 30.
				startX = mouseStartX < mouseEndX ? mouseStartX
						: mouseEndX;
				startY = mouseStartY < mouseEndY ? mouseStartY
						: mouseEndY;

				endX = mouseEndX > mouseStartX ? mouseEndX
						: mouseStartX;
				endY = mouseEndY > mouseStartY ? mouseEndY
						: mouseStartY;

				g.translate(-windowX, -windowY);

				g.drawRect(startX, startY, endX - startX, endY - startY);
				g.setColor(0);
				g.drawString("(" + startX + "," + startY + ","
						+ (endX - startX) + "," + (endY - startY) + ")",
						startX + 1, endY + 1, Graphics.TOP
								| Graphics.LEFT);
				g.setColor(0xffffff);
				g.drawString("(" + startX + "," + startY + ","
						+ (endX - startX) + "," + (endY - startY) + ")",
						startX, endY, Graphics.TOP | Graphics.LEFT);

				g.translate(windowX, windowY);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 绘制结束
	}

	/**
	 * Centres the view on the leader and clamps it to the map. With ground 480 and screen 240, a
	 * leader at x 400 gives 280, clamped to 240; with a 176-wide map the upper bound is -64, so a
	 * value of 80 becomes -64 and then 0.
	 */
	private void initViewWindow() {
		if (GameData.teamRoles[GameData.firstRoleIndex] != null) {
			windowX = (short) (GameData.teamRoles[GameData.firstRoleIndex].xPosition - SceneCanvas.self.getWidth() / 2);
			windowY = (short) (GameData.teamRoles[GameData.firstRoleIndex].yPosition - SceneCanvas.self.getHeight() / 2);
		}
		if (windowX < 0) {
			windowX = 0;
		} else if (windowX > groundWidth - SceneCanvas.self.getWidth()) {
			windowX = (short) (groundWidth - SceneCanvas.self.getWidth());
			if (windowX < 0)
				windowX = 0;
		}
		if (windowY < 0) {
			windowY = 0;
		} else if (windowY > groundHeight - SceneCanvas.self.getHeight()) {
			windowY = (short) (groundHeight - SceneCanvas.self.getHeight());
			if (windowY < 0)
				windowY = 0;
		}
	}

	/**
	 * Moves the camera toward its target by the leader's speed each frame instead of jumping: from
	 * 0 toward 10 at speed 4 it goes 4, 8, 10. The target is clamped as in initViewWindow, and
	 * free-scroll mode skips this and keeps the window the keys set.
	 */
	private void locateWindow() {
		if (!Config.freeScroll) {
			short toWindowX = 0;
			short toWindowY = 0;

			byte scrollSpeed = GameData.teamRoles[GameData.firstRoleIndex].speed;

			if (customFocus) {
				if (customFocusType == 0) {
					toWindowX = (short) (customFocusX - SceneCanvas.self.getWidth() / 2);
					toWindowY = (short) (customFocusY - SceneCanvas.self.getHeight() / 2);
				} else if (customFocusType == 1) {
					toWindowX = (short) (focusSprite.xPosition - SceneCanvas.self.getWidth() / 2);
					toWindowY = (short) (focusSprite.yPosition - SceneCanvas.self.getHeight() / 2);
				}
			} else {
				toWindowX = (short) (GameData.teamRoles[GameData.firstRoleIndex].xPosition - SceneCanvas.self.getWidth() / 2);
				toWindowY = (short) (GameData.teamRoles[GameData.firstRoleIndex].yPosition - SceneCanvas.self.getHeight() / 2);
			}

			if (toWindowX < 0) {
				toWindowX = 0;
			} else if (toWindowX > groundWidth - SceneCanvas.self.getWidth()) {
				toWindowX = (short) (groundWidth - SceneCanvas.self.getWidth());
				if (toWindowX < 0)
					toWindowX = 0;
			}

			if (toWindowY < 0) {
				toWindowY = 0;
			} else if (toWindowY > groundHeight - SceneCanvas.self.getHeight()) {
				toWindowY = (short) (groundHeight - SceneCanvas.self.getHeight());
				if (toWindowY < 0)
					toWindowY = 0;
			}

			// An axis counts as complete when no movement toward the target was possible this
			// frame.
			boolean xScrollComplete = false;
			boolean yScrollComplete = false;

			if ((windowX < toWindowX)
					&& (windowX < groundWidth - SceneCanvas.self.getWidth())) {
				windowX += scrollSpeed;

				if (windowX > toWindowX) {
					windowX = toWindowX;
				}
			} else if ((windowX > toWindowX) && (windowX > 0)) {
				windowX -= scrollSpeed;
				if (windowX < toWindowX) {
					windowX = toWindowX;
				}
			} else {
				xScrollComplete = true;
			}

			if ((windowY < toWindowY)
					&& (windowY < groundHeight - SceneCanvas.self.getHeight())) {
				windowY += scrollSpeed;
				if (windowY > toWindowY) {
					windowY = toWindowY;
				}
			} else if ((windowY > toWindowY) && (windowY > 0)) {
				windowY -= scrollSpeed;
				if (windowY < toWindowY) {
					windowY = toWindowY;
				}
			} else {
				yScrollComplete = true;
			}

			// A pending scripted focus finishes only once both axes have settled, and it advances
			// the event script exactly once.
			if (xScrollComplete && yScrollComplete) {
				if (!customFocusComplete) {
					customFocusComplete = true;
					eventManager.nextScript(0);
				}
			}

		}

		// The view size is capped at the map size, so a small centred map is not drawn past its
		// edges.
		int windowW;
		if (SceneCanvas.self.getWidth() <= groundWidth) {
			windowW = SceneCanvas.self.getWidth();
		} else {
			windowW = groundWidth;
		}

		int height;
		if (SceneCanvas.self.getHeight() <= groundHeight) {
			height = SceneCanvas.self.getHeight();
		} else {
			height = groundHeight;
		}

		if (map != null) {
			map.setViewWindow(windowX, windowY, windowW, height);
		}
		if (spriteLayer != null) {
			spriteLayer.setViewWindow(windowX, windowY, windowW, height);
		}
		// The emote layer always gets the full screen size.
		if(emotionLayer!=null)
		emotionLayer.setViewWindow(windowX, windowY, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
		
		if(flyLayerManager!=null) {
			flyLayerManager.setViewWindow(windowX, windowY, windowW, height);					
		}
	}

	/**
	 * Polls held keys every walk frame; it does nothing during a pending battle, key mask,
	 * automatic event, battle loading, alert, chat or message.
	 */
	private void input() {
		if (!doExecBattle) {
			if (!keyMask && !eventManager.inEventAutoPlay && !inBattleLoading) {

				if (!showAlert) {
					if (!inChating && !inMessage) {

						// Free scroll moves the camera directly by the configured speed, without
						// clamping here.
						if (Config.freeScroll) {
							if (Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.LEFT)) {
								windowX -= Config.freeScrollSpeed;
							}
							if (Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.RIGHT)) {
								windowX += Config.freeScrollSpeed;
							}
							if (Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.UP)) {
								windowY -= Config.freeScrollSpeed;
							}
							if (Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.DOWN)) {
								windowY += Config.freeScrollSpeed;
							}
						} else {

							if (state == STATE_GAMEING && !customFocus

									&& customFocusComplete) {

								// 方向: 0下 1上 2左 3右
								if (gameState == GAME_WALK) {
									// Only the first held direction counts, checked in the order
									// left, right, up, down, so there is no diagonal movement.
									if (Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.LEFT)) {
										GameData.teamRoles[GameData.firstRoleIndex].changeDirect(MySprite.DIR_LEFT);
										GameData.teamRoles[GameData.firstRoleIndex].move();
									} else if (Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.RIGHT)) {
										GameData.teamRoles[GameData.firstRoleIndex].changeDirect(MySprite.DIR_RIGHT);
										GameData.teamRoles[GameData.firstRoleIndex].move();
									} else if (Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.UP)) {
										GameData.teamRoles[GameData.firstRoleIndex].changeDirect(MySprite.DIR_UP);
										GameData.teamRoles[GameData.firstRoleIndex].move();
									} else if (Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.DOWN)) {
										GameData.teamRoles[GameData.firstRoleIndex].changeDirect(MySprite.DIR_DOWN);
										GameData.teamRoles[GameData.firstRoleIndex].move();
									} else if (!GameData.teamRoles[GameData.firstRoleIndex].inSky && !GameData.teamRoles[GameData.firstRoleIndex].inCommandWalk) {
										for(int j=0;GameData.teamRoles!=null && j<GameData.teamRoles.length;j++) {
											GameData.teamRoles[j].setFrame(0);
										}
									} else if (GameData.teamRoles[GameData.firstRoleIndex].inSky) {
										if (SceneCanvas.self.threadStep % GameData.frameStep == 0) {
											GameData.teamRoles[GameData.firstRoleIndex].nextFrame(true);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Handles single key presses; all are ignored while input is masked, a battle is loading or an
	 * alert is shown.
	 */
	protected void keyPressed(int gameAction) {
		if (keyMask || inBattleLoading || showAlert) {
			return;
		}

		// After the game ends, any key once the story has finished clears all data and returns to
		// the cover screen.
		if (GameData.gameEnd) {
			if (storyEnd) {
				GameData.gameEnd = false;
				storyEnd = false;
				SceneCanvas.state = SceneCanvas.STATE_NONE;
				SceneCanvas.self.game.state = STATE_NONE;
				GameData.clearAllData();
				Main.self.showCover();
			}
		} else {
			if (!Config.freeScroll) {
				if (state == STATE_GAMEING) {

					// 调试: 数字键9重新载入
					if (Config.debug && gameAction==Canvas.KEY_NUM9) {
						start();
					}

					if (gameState == GAME_STATUS) {
						SystemPanController.keyPressed(gameAction);
					} else if (gameState == GAME_BATTLE) {
						BattleController.keyPressed(gameAction);
						// 超级体验选择
					} else if (gameState == GAME_CHOOSE) {
						// Confirming in the service menu first releases resources the same way a
						// battle does, then opens the panel whose label matches the selected
						// entry; any other entry only resets the selection.
						if (gameAction == Canvas.FIRE
								|| gameAction == Key.LEFT_SOFT) {

							if(Config.unloadBeforeBattle) {
								gameState = GAME_WALK;
								clearResource();
								clearTeamRolesImg();
							} else {
								
								if(!Config.model.equals("N7610") && !Config.model.equals("X800"))
								map.clearImages();

								if (Config.moreSleep) {
									try {

										System.gc();
										Thread.sleep(200);

									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}

							if (MainMenu[menuIndex].equals("超值服务")) {
								smsBoard = new SmsPan();
								smsBoard
										.readData(Resource.FILE_smsItem);
								gameState = GAME_SMSBOARD;
							} else if (MainMenu[menuIndex].equals("领取礼品")) {
								gift = new Gift();
								gift.init();
								gameState = GAME_GIFT;
							}
							menuIndex = 0;
						} else if (gameAction == Canvas.UP) {
							menuIndex--;
							if (menuIndex < 0) {
								menuIndex = MainMenu.length - 1;
							}
						} else if (gameAction == Canvas.DOWN) {
							menuIndex++;
							if (menuIndex > (MainMenu.length - 1)) {
								menuIndex = 0;
							}
						} else if (gameAction == Key.RIGHT_SOFT) {
							SceneCanvas.self.game.startAllNpcAutoWalk();
							SceneCanvas.self.game.returnScene();
						}
					} else if (gameState == GAME_SMSBOARD) {
						smsBoard.keyPressed(gameAction);
					} else if (gameState == GAME_GIFT) {
						if(gift!=null) {
						gift.keyPressed(gameAction);
						}
					} else if (gameState == GAME_SHOP) {
						shop.keyPressed(gameAction);
					} else if (gameState == GAME_UP_EQUIP) { // 装备升级
						upequip.keyPressed(gameAction);
					} else {
						GameController.keyPressed(gameAction);
					}
				} else if (state == STATE_ENDING) {
					if (storyEnd) {
						if (endingType == 1) {
							SceneCanvas.state = SceneCanvas.STATE_NONE;
							endingBack = null;
							state = STATE_NONE;
							GameData.clearAllData();
							Main.self.showCover();
						} else if (endingType == 2) {
							SceneCanvas.state = SceneCanvas.STATE_PLAY;
							state = STATE_GAMEING;
							gameState = GAME_WALK;
							endingBack = null;
							endingContentArr = null;
						}
					} else {
						storySpeed = 5;
					}
				} else if(state==STATE_CHAPTER) {
					if(chapter!=null) {
						chapter.keyPressed(gameAction);
					}
				}
			}
		}
	}

	/**
	 * Touch input goes to the payment service first while the service board waits; otherwise it
	 * goes to the handler for the current sub-mode.
	 */
	public void pointerPressed(int x, int y) {
		if (state == STATE_GAMEING) {
			if(smsservice != null && smsBoard!=null && smsBoard.state==SmsPan.STATE_WAIT){
				smsservice.pointerPressed(x,y);
				return;
			}
				
			if (gameState == GAME_STATUS) {
				SystemPanController.pointerPressed(x,y);
			} else if (gameState == GAME_BATTLE) {
				BattleController.pointerPressed(x,y);
			} else if (gameState == GAME_SHOP) {
				shop.pointerPressed(x,y);
			} else if (gameState == GAME_UP_EQUIP) { // 装备升级
				upequip.pointerPressed(x,y);
			} else if (gameState == GAME_SMSBOARD) {
				smsBoard.pointerPressed(x,y);
			} else if (gameState == GAME_GIFT) {
				if(gift!=null)
				gift.pointerPressed(x,y);
			} else if (gameState == GAME_CHOOSE) {
				// In the service menu, touch commands are turned into the matching soft key press.
				Touch touchCmd = TouchManager.checkTouchedCmd(x,y);
				
				if(touchCmd!=null) {
					if (touchCmd.act==MyTools.RETURN) {
						keyPressed(Key.RIGHT_SOFT);
					} else if (touchCmd.act==MyTools.OK) {
						keyPressed(Key.LEFT_SOFT);
					}
				}
			} else {
				GameController.pointerPressed(x,y);
			}
		} else if(state == STATE_CHAPTER) {
			if(chapter!=null) {
				chapter.pointerPressed(x,y);
			}
		}
		
		// Records the debug drag start: screen coordinates in battle, otherwise map coordinates;
		// with windowX 100, offSenceX 32 and a tap at x 50 it stores 118.
		if(gameState == GAME_BATTLE) {
			mouseStartX = x;
			mouseStartY = y;
		} else {
			mouseStartX = windowX+x-offSenceX;
			mouseStartY = windowY+y-offSenceY;
		}
		mouseEndX = mouseStartX;
		mouseEndY = mouseStartY;

		System.out.println("按下(" + mouseStartX + "," + mouseStartY + ")");
	}
	/**
	 * Ends the debug drag and prints the normalised rectangle as x, y, width, height.
	 */
	public void pointerReleased(int x,int y) {
		mouseEndX = windowX+x-offSenceX;
		mouseEndY = windowY+y-offSenceY;

		int startX, startY, endX, endY;

		startX = mouseStartX < mouseEndX ? mouseStartX : mouseEndX;
		startY = mouseStartY < mouseEndY ? mouseStartY : mouseEndY;

		endX = mouseEndX > mouseStartX ? mouseEndX : mouseStartX;
		endY = mouseEndY > mouseStartY ? mouseEndY : mouseStartY;
		
		System.out.println("(" + startX + "," + startY + ","
				+ (endX - startX) + "," + (endY - startY) + ")");
	}
	public void pointerDragged(int x,int y) {
		mouseEndX = windowX+x-offSenceX;
		mouseEndY = windowY+y-offSenceY;
	}
	/**
	 * Updates treasureBox and inTreasureBoxArea each walk frame, but only outside automatic events
	 * and when the leader cannot pass through events.
	 */
	private void checkTreasureBox() {

		if (!eventManager.inEventAutoPlay
				&& gameState == GAME_WALK
				&& GameData.teamRoles[GameData.firstRoleIndex]!=null
				&& !GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent) {

			treasureBox = getTouchedTreasureBox(GameData.teamRoles[GameData.firstRoleIndex]);
			if (treasureBox != null) {
				inTreasureBoxArea = true;
			} else {
				inTreasureBoxArea = false;
			}
		}
	}
	/**
	 * Grows each box's block 5 pixels on every side (x and y minus 5, width and height plus 10)
	 * and tests it against the role's chat area: block (100,60,16,16) becomes (95,55,26,26).
	 * Returns the first unopened box hit, or null; exceptions are printed and give null.
	 */
	public Box getTouchedTreasureBox(MySprite mainRole) {
		Box box = null;
		try {
			for (int i = 0;spriteLayer.sprites!=null && i < spriteLayer.sprites.length; i++) {
				if (spriteLayer.sprites[i] != null && mainRole != spriteLayer.sprites[i]) {
					if (spriteLayer.sprites[i].layerType == MyLayer.LAYERTYPE_TREASUREBOX) {
						short[] mainRoleBox = mainRole.getChatArea();
						short[] tem = spriteLayer.sprites[i].getBlock(1);
						if (tem != null) {
							tem[0] -= 5;
							tem[1] -= 5;
							tem[2] += 10;
							tem[3] += 10;
							if (Tools.checkBoxInter(mainRoleBox[0], mainRoleBox[1],
									mainRoleBox[2], mainRoleBox[3], tem[0],
									tem[1], tem[2], tem[3])) {
								// 只返回未打开的宝箱
								if(((Box)spriteLayer.sprites[i]).state==0) {
									box = (Box) spriteLayer.sprites[i];
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return box;
	}

	/**
	 * Same conditions as checkTreasureBox; the found role is kept in chatSprite for the controller
	 * to use.
	 */
	private void checkNpcChat() {
		if (!eventManager.inEventAutoPlay
				&& gameState == GAME_WALK
				&& GameData.teamRoles[GameData.firstRoleIndex] != null
				&& !GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent) {
			chatSprite=null;
			chatSprite = getCanChatRole(GameData.teamRoles[GameData.firstRoleIndex]);
			if (chatSprite != null) {
				inChatArea = true;
			} else {
				inChatArea = false;
			}
		}
	}

	/**
	 * Same widened-block test as getTouchedTreasureBox, but over role sprites other than mainRole,
	 * and with no state check.
	 */
	public MySprite getCanChatRole(MySprite mainRole) {
		MySprite roleWidthEvent = null;
		try {
			for (int i = 0; spriteLayer.sprites!=null && i < spriteLayer.sprites.length; i++) {
				if (spriteLayer.sprites[i] != null && mainRole != spriteLayer.sprites[i]) {
					if (spriteLayer.sprites[i].layerType == MyLayer.LAYERTYPE_ROLE) {
						short[] mainRoleBox = mainRole.getChatArea();
						short[] tem = spriteLayer.sprites[i].getBlock(1);
						if (tem != null) {
							tem[0] -= 5;
							tem[1] -= 5;
							tem[2] += 10;
							tem[3] += 10;
							if (Tools.checkBoxInter(mainRoleBox[0], mainRoleBox[1],
									mainRoleBox[2], mainRoleBox[3], tem[0],
									tem[1], tem[2], tem[3])) {

								roleWidthEvent = (MySprite) spriteLayer.sprites[i];
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return roleWidthEvent;
	}

	/*
	 * 判断所有对像 是否通过寻路点都行走完毕
	 */
	private void commandWalk() {
		// Steps every role that is walking a scripted path, in both the sprite layer and the
		// flying layer.
		for (int i = 0; spriteLayer!=null && spriteLayer.sprites!=null && i < spriteLayer.sprites.length; i++) {
			if (spriteLayer.sprites[i] != null) {
				if (spriteLayer.sprites[i].layerType == MyLayer.LAYERTYPE_ROLE) {
					if (((MySprite) spriteLayer.sprites[i]).inCommandWalk) {
						((MySprite) spriteLayer.sprites[i]).commandWalk();
					}
				}
			}
		}
		for (int i = 0; flyLayerManager!=null && flyLayerManager.layers!=null && i < flyLayerManager.layers.length; i++) {
			if (flyLayerManager.layers[i] != null) {
				if (flyLayerManager.layers[i].layerType == MyLayer.LAYERTYPE_ROLE) {
					if (((MySprite) flyLayerManager.layers[i]).inCommandWalk) {
						((MySprite) flyLayerManager.layers[i]).commandWalk();
					}
				}
			}
		}
	}

	/**
	 * Steps each role in the sprite layer that is playing a scripted action.
	 */
	private void commandActPlay() {
		for (int i = 0; spriteLayer!=null && spriteLayer.sprites!=null && i < spriteLayer.sprites.length; i++) {
			if (spriteLayer.sprites[i] != null) {
				if (spriteLayer.sprites[i].layerType == MyLayer.LAYERTYPE_ROLE) {
					if (((MySprite) spriteLayer.sprites[i]).inActPlaying) {
						((MySprite) spriteLayer.sprites[i]).actPlay();
					}
				}
			}
		}
	}

	/**
	 * Only NPC-type roles with automatic movement switched on are moved here.
	 */
	private void npcWalk() {
		for (int i = 0; spriteLayer!=null && spriteLayer.sprites!=null && i < spriteLayer.sprites.length; i++) {
			if (spriteLayer.sprites[i] != null) {
				if (spriteLayer.sprites[i].layerType == MyLayer.LAYERTYPE_ROLE) {
					if (((MySprite) spriteLayer.sprites[i]).spriteType == MySprite.SPTYPE_NPC) {
						if (((MySprite) spriteLayer.sprites[i]).autoMoving) {
							((MySprite) spriteLayer.sprites[i]).autoMove();
						}
					}
				}
			}
		}
	}

	/**
	 * Emote animation shared by all scenes; paint draws it in map coordinates and steps it every
	 * other frame.
	 */
	Animate chatani;
	
	/**
	 * Builds the chat from script lines starting at startIndex; if that first line starts with "0"
	 * it is skipped. Every "&" is replaced with the leader's name, directly in the script array.
	 */
	public void doChat(String[] script, int startIndex) {
		if(chatBoard == null) {
			chatBoard = new Chat();	
		}

		boolean chooseAfterChat = script[startIndex].startsWith("0");
		int start = startIndex;
		if (chooseAfterChat) {
			start = startIndex + 1;
		}
		
		Vector vc = new Vector();
		String[] chatContent = null;

		for (int j = start; j < script.length; j++) {

			if (script[j].indexOf("&") != -1) {
				script[j] = replace(script[j], "&", GameData.teamRoles[GameData.firstRoleIndex].name);
			}
			vc.addElement(script[j]);
		}
		
		// With no lines left, chatArr is set to null.
		if (vc.size() > 0) {

			chatContent = new String[vc.size()];

			vc.copyInto(chatContent);
		}

		// The speaker comes from the running event, and stopChatSprite turns it to face the leader
		// before the panel is initialised.
		chatBoard.chatSprite=eventManager.eventObj.chatSprite;
		chatBoard.chatArr = chatContent;
		chatBoard.msgPoint = 0;

		stopChatSprite();
		chatBoard.init();

		chatBoard.visible = true;
		inChating = true;
	}
	/**
	 * Clears both this class's and GameController's speaker reference so neither starts the same
	 * chat again.
	 */
	public void closeChat() {
		if(chatBoard!=null) {
			chatBoard.close();
			chatBoard=null;
		}
		chatSprite=null;
		GameController.chatSprite=null;
		inChatArea = false;
		inChating = false;
		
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
	 * Stops the speaker's wandering and, for types up to SPTYPE_NPC, saves its direction and turns
	 * it along the larger axis toward the leader. Leader (100,50) and speaker (100,80) give
	 * yOffset -30 and xOffset 0, so it faces up.
	 */
	public void stopChatSprite() {
		if (eventManager.eventObj!=null && eventManager.eventObj.chatSprite!=null) {
			
				eventManager.eventObj.chatSprite.stopAutoMove();
				if (eventManager.eventObj.chatSprite.spriteType <= MySprite.SPTYPE_NPC) {
					eventManager.eventObj.chatSprite.prevDirect=eventManager.eventObj.chatSprite.currentDirect;
					
					// 让对话角色面向主角 (0下 1上 2左 3右)
					int yOffset = GameData.teamRoles[GameData.firstRoleIndex].yPosition-eventManager.eventObj.chatSprite.yPosition;
					int xOffset = GameData.teamRoles[GameData.firstRoleIndex].xPosition-eventManager.eventObj.chatSprite.xPosition;
					if (Math.abs(yOffset)>Math.abs(xOffset)) {
						if(yOffset<0) {
							eventManager.eventObj.chatSprite.changeDirect(MySprite.DIR_UP);
						}else{
							eventManager.eventObj.chatSprite.changeDirect(MySprite.DIR_DOWN);
						}
					}else{
						if(xOffset<0) {
							eventManager.eventObj.chatSprite.changeDirect(MySprite.DIR_LEFT);
						}else{
							eventManager.eventObj.chatSprite.changeDirect(MySprite.DIR_RIGHT);
						}
					}
				}
		}
	}

	/**
	 * Battle countdown, called every other frame: each call clears held keys and flips the white
	 * flash; at 0 it frees resources, builds the battle and starts it only if checkAllowBattle
	 * agrees.
	 */
	private void execBattle() {
		if (doExecBattle) {
			SceneCanvas.self.pressedKey = null;
			fullwhite = !fullwhite;
			battleCounter--;
			if (battleCounter <= 0) {
				doExecBattle = false;
				fullwhite = false;
				battle = null;
				
				// With unloadBeforeBattle the whole scene is freed; otherwise only map images and
				// the pool, except on the models that keep them.
				if(Config.unloadBeforeBattle) {
					gameState = GAME_WALK;
					clearResource();
					clearTeamRolesImg();
				} else {
					if(!Config.model.equals("N7610") && !Config.model.equals("X800")) {
					map.clearImages();
						
						if(!Config.model.equals("N7610")) {
							Pool.clearAll();
						}
					}
				}

				if (Config.moreSleep) {
					try {

						System.gc();
						Thread.sleep(200);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				battle = new Battle();
				battle.enemyIds = battleEnemys;
				battle.roles = GameData.getBattleTeam();
				if (battleEnemys != null) {
					battle.bossBattle = true;
				}

					SceneCanvas.self.game.battle.menuIndex=0;
				
				// When the battle is refused, walking resumes with the OK touch command;
				// inBattleLoading is cleared on both paths so input returns.
				if (battle.checkAllowBattle()) {
					
					gameState = GAME_BATTLE;

					battle.start();
					Main.self.stopMusic();
				} else {
					battle = null;
					if (Config.moreSleep) {
						try {

							System.gc();

							Thread.sleep(200);

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					TouchManager.changeTouchCmd(MyTools.OK);
				}

				inBattleLoading = false;
			}
		}
	}

	/**
	 * Countdown steps left before a battle starts; gotoBattle sets it to 5.
	 */
	byte battleCounter;

	/**
	 * Parses each script token from startIndex as an enemy id: {"x","3","5"} with startIndex 1
	 * gives {3,5}; a non-numeric token throws NumberFormatException.
	 */
	public void doBattle(String[] script, int startIndex) {
		byte[] enemyIds = new byte[script.length - startIndex];
		for (int j = 0; j < enemyIds.length; j++) {
			enemyIds[j] = Byte.parseByte(script[j + startIndex]);
		}

		gotoBattle(enemyIds);

	}


	/**
	 * Battle without fixed enemies; battleEnemys stays null so it is not a boss battle.
	 */
	public void gotoBattle() {
		 
		gotoBattle(null);
	}
	/**
	 * Only arms the countdown; execBattle starts the battle 10 frames later, and inBattleLoading
	 * blocks input until then.
	 */
	public void gotoBattle(byte[] enemys) {
		inBattleLoading = true;
		Main.self.stopMusic();
		
		battleEnemys = enemys;

		battleCounter = 5;
		doExecBattle = true;

	}
	/**
	 * After a story battle the team is fully healed; any role at 0 HP or below is set to 1 HP
	 * either way.
	 */
	public void endBattle() {
		SceneCanvas.self.pressedKey = null;
		
		if(eventManager.mustLose) {
	        eventManager.mustLose = false;
	    }
		
		// 剧情战斗后恢复满血满蓝 (statusData: 3 当前HP, 5 当前MP)
		if(eventManager.storyBattle) {
			for(int i = 0 ; i < GameData.teamRoles.length ; i ++) {
				GameData.teamRoles[i].statusData[MySprite.STATUS_HP] = GameData.teamRoles[i].getTotalHPMax();
	        	GameData.teamRoles[i].statusData[MySprite.STATUS_MP] = GameData.teamRoles[i].getTotalMPMax();
			}
			
			eventManager.storyBattle = false;
		}
		for(int i = 0 ; i < GameData.teamRoles.length ; i ++) {
			if(GameData.teamRoles[i].statusData[MySprite.STATUS_HP]<=0) {
				GameData.teamRoles[i].statusData[MySprite.STATUS_HP]=1;
			}
		}
		
		Main.self.stopMusic();
		battle.close();
		battle = null;
		// On the world map or while flying, followers stay hidden when the scene returns.
		if(sceneNum==1 || GameData.teamRoles[GameData.firstRoleIndex].inSky) {
			// 在大地图上不显示队员
			for(int j=0;j<GameData.teamRoles.length;j++) {
				if(j!=GameData.firstRoleIndex) {
					GameData.teamRoles[j].visible=false;
				}
			}
		}
		returnScene();
	}

	/**
	 * Each pass splices strRep over the first remaining match and searches again from the start:
	 * replace("&a&", "&", "B") gives "Ba&" and then "BaB".
	 */
	public static String replace(String str, String strIn, String strRep) {
		int strInLength, startCheckIndex, startIndex, endIndex;
		String tempStr;

		startCheckIndex = 0;

		while ((startIndex = str.indexOf(strIn, startCheckIndex)) != -1) {
			strInLength = strIn.length();
			tempStr = str.substring(startCheckIndex, startIndex);
			tempStr += strRep;
			endIndex = startIndex + strInLength;
			tempStr += str.substring(endIndex, str.length());

			str = tempStr;
		}

		return str;
	}

	/**
	 * Records the boss as killed so loadSceneRoles skips it next time; if its sprite is on screen
	 * it blinks before removal, otherwise the script moves on at once.
	 */
	public void bossFlash(int bossRoleId) {
		if(!Tools.intArrContain(GameData.killedBossRoleId, bossRoleId)) {
			GameData.killedBossRoleId = Tools.addToShortArr(GameData.killedBossRoleId, bossRoleId);
		}
		
		MySprite boss = (MySprite) spriteLayer.getSprite(MyLayer.LAYERTYPE_ROLE,bossRoleId);
		if (boss != null) {
			flashBoss = boss;
			bossFlashCounter = 10;
			showBossFlash = true;
		} else {
			eventManager.nextScript(0);
		}
	}
	/**
	 * Removes the id from the killed list so the role is placed again on the next scene load.
	 */
	public void reliveRoleId(int RoleId){
		GameData.killedBossRoleId = Tools.removeNumberFromShortArr(GameData.killedBossRoleId, RoleId);
		
		eventManager.nextScript(0);
	}


	/**
	 * Makes a role walk: a speed above 0 replaces its speed, one step faster on some models. The
	 * four directions move param1 pixels from the current position (DIR_LEFT with param1 32 at x
	 * 100 walks to 68); any other dir walks to (param1, param2) facing param3. A null role is
	 * ignored.
	 */
	public void doWalk(MySprite ctrlRole, int dir, int speed, int param1,
			int param2, int param3) {
		if(ctrlRole!=null) {
		ctrlRole.canMove=true;
		if (speed > 0) {
			ctrlRole.speed = (byte) speed;

			// 飞行速度加快
				if (Config.model.equals("E398")
						|| Config.model.equals("L6")
						|| Config.model.equals("L7")
						|| Config.model.equals("K1")
						|| Config.model.equals("N6230i")
						|| Config.model.equals("N5500")) {
				ctrlRole.speed += 1;
			}
		}
		
		// 0下 1上 2左 3右，其他方向直接走到 (param1, param2)
		switch (dir) {
		case MySprite.DIR_DOWN:
			ctrlRole.walkTo(ctrlRole.xPosition, ctrlRole.yPosition
					+ param1, dir);
			break;
		case MySprite.DIR_UP:
			ctrlRole.walkTo(ctrlRole.xPosition, ctrlRole.yPosition
					- param1, dir);
			break;
		case MySprite.DIR_LEFT:
			ctrlRole.walkTo(ctrlRole.xPosition - param1,
					ctrlRole.yPosition, dir);
			break;
		case MySprite.DIR_RIGHT:
			ctrlRole.walkTo(ctrlRole.xPosition + param1,
					ctrlRole.yPosition, dir);
			break;
		default:
			ctrlRole.walkTo(param1, param2, param3);
			break;
		}
	}
	}

	/**
	 * Starts automatic movement for NPCs not in the team, pausing 50 ms after each, so ten NPCs
	 * block the calling thread for half a second.
	 */
	public void startAllNpcAutoWalk() {
		for (int j = 0; spriteLayer!=null && spriteLayer.sprites!=null && j < spriteLayer.sprites.length; j++) {
			if (spriteLayer.sprites[j] != null) {
				if (spriteLayer.sprites[j].layerType == MyLayer.LAYERTYPE_ROLE
						&& ((((MySprite) spriteLayer.sprites[j])).spriteType == MySprite.SPTYPE_NPC)
						&& !Tools.intArrContain(GameData.teamIds,
								((MySprite) spriteLayer.sprites[j]).id)) {
					((MySprite) spriteLayer.sprites[j]).startAutoMove();
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Stops every NPC-type role, including any whose id is in the team.
	 */
	public void stopAllNpcAutoWalk() {
		for (int j = 0; spriteLayer!=null && spriteLayer.sprites!=null && j < spriteLayer.sprites.length; j++) {
			if (spriteLayer.sprites[j] != null) {
				if (spriteLayer.sprites[j].layerType == MyLayer.LAYERTYPE_ROLE
						&& (((MySprite) spriteLayer.sprites[j]).spriteType == MySprite.SPTYPE_NPC)) {
					((MySprite) spriteLayer.sprites[j]).stopAutoMove();
				}
			}
		}
	}



	/**
	 * Opens the equipment upgrade screen after releasing resources like a battle. For the upgrade
	 * action, eType is shopNum minus 1 and maps 0 to upgrade type 0, 1–3 to 1 and 4–7 to 2;
	 * shopNum 5 gives eType 4 and type 2, and other values keep UpEquip's default.
	 */
	public void enterUpEQUIP(String act, int shopNum) {
		if(Config.unloadBeforeBattle) {
			gameState = GAME_WALK;
			clearResource();
			clearTeamRolesImg();
		} else {
			if(!Config.model.equals("N7610") && !Config.model.equals("X800"))
				map.clearImages();
		}

		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		upequip = new UpEquip();
		if (act.equals("升级装备")) {
			upequip.eType = (byte) (shopNum - 1);
			if (upequip.eType == 0) {
				upequip.upEuipType = 0;
			} else if (upequip.eType > 0 && upequip.eType <= 3) {
				upequip.upEuipType = 1;
			} else if (upequip.eType >= 4 && upequip.eType <= 7) {
				upequip.upEuipType = 2;
			}
		}
		upequip.init();

		gameState = GAME_UP_EQUIP;
	}

	// start shop
	public void enterShop(String act, int shopNum) {
		// Opens a shop after releasing resources like a battle; the action label picks the trade
		// type and loads item or equipment data before the shop reads its own data. An unmatched
		// label skips both and only initialises the shop.
		if(Config.unloadBeforeBattle) {
			gameState = GAME_WALK;
			clearResource();
			clearTeamRolesImg();
		} else {
			if(!Config.model.equals("N7610") && !Config.model.equals("X800"))
				map.clearImages();
		}

		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		shop = new Shop();
		shop.shopNum = (byte) shopNum;
		if (act.equals("买道具")) {
			shop.tradeType = Shop.TRADE_BUYITEM;
			shop.title = "买道具";
			GameData.readItemData();
			shop.readShopData();

		} else if (act.equals("卖道具")) {
			shop.tradeType = Shop.TRADE_SELLITEM;
			shop.title = "卖道具";
			GameData.readItemData();
			shop.readShopData();
		} else if (act.equals("买装备")) {
			shop.tradeType = Shop.TRADE_BUYEQUIP;
			shop.title = "买装备";
			Equip.readEquipData();
			shop.readShopData();
		} else if (act.equals("卖装备")) {
			shop.tradeType = Shop.TRADE_SELLEQUIP;
			shop.title = "卖装备";
			Equip.readEquipData();
			shop.readShopData();
		}
		shop.init();
		gameState = GAME_SHOP;
	}

	/**
	 * Background loader; its constructor starts the thread, so creating it begins loading.
	 */
	class Loading implements Runnable {
		Thread innerThread = null;

		public Loading() {

			// The sword images load only for screens other than 128 wide and models outside the
			// listed set; otherwise paint draws the line bar.
			if(Config.model.equals("S700") 
					|| Config.model.equals("D608")
					|| Config.model.equals("E398")
					|| Config.model.equals("L7")
					|| Config.model.equals("K1")
					|| Config.model.equals("L6")
					|| Config.model.equals("N6230i")
					|| Config.model.equals("N5500")
					|| (SceneCanvas.self.width == 128)) {
				
			}else{
				 sword = Pool.getImageFromPool("/gf/load.gf", 1);
				swordred = Pool.getImageFromPool("/gf/loading.gf", 1);
			}
			innerThread = new Thread(this);
			innerThread.start();
		}

		@Override
		public void run() {
			// Clears held keys so a key held during the switch does not move the team when play
			// starts.
			SceneCanvas.self.pressedKey = null;
			
				if (fadeeffect == null) {
					fadeeffect = new FadeEffect();
				}

				// A new game with a start chapter shows that chapter instead of loading a scene,
				// and the chapter value is used only once.
				if (Main.self.isnewGame && GameData.defaultChapter > 0) {
					loadStartChapter(GameData.defaultChapter);
					GameData.defaultChapter = 0;
				} else {
					load();

					// State changes only after load returns, so run never sees a half-built scene
					// in gameplay mode.
					state = STATE_GAMEING;
					gameState = GAME_WALK;

					sword = null;
					swordred = null;
					loadingPercent = 0;
					showLoadingPercent = 0;
					GameData.tipArr = null;
				}
		}
	}

	/**
	 * 通关游戏，显示游戏结束信息
	 */
	// 加载胜利画面资源
	public void loadGameWinRes() {
		// Reads the end<N>Story block for endingNum and splits it on line breaks and to the screen
		// width minus 10. The background image loads only if GameData.gameEnd is not yet set, and
		// the text starts just below the screen.
		String storyFile = Tools.readUTFFile(Resource.FILE_STORY);

		// 结束剧情
		endingContent = Tools.getSubString(storyFile, "end" + endingNum
				+ "Story:", "end" + endingNum + "StoryEnd");

		if (!GameData.gameEnd) {
			String backpath = Tools.getStrProperty(storyFile,
					"end" + endingNum + "Back");
			// 背景图像
			if (backpath != null && !backpath.equals("")) {
				endingBack = Pool.getImageFromPool(backpath);
			}
		}

		// 把大文本进行切片，并按屏幕宽度截取一行，再重新进行截取，生成字符串数组
		endingContentArr = Tools.splitStr(endingContent, "\r\n",
				SceneCanvas.self.width - 10);

		
		// The raw text is released once split.
		endingContent = null;

		endingStrX = 5;
		endingStrY = SceneCanvas.self.height + 5;

		staffY = SceneCanvas.self.height;
	}

	int staffY;

	/**
	 * Draws each ending line bottom-anchored, one row apart, and every other frame moves them up
	 * storySpeed * 2 pixels. storyEnd is set once the last line's bottom is above -10: with height
	 * 200, three lines and row height 15, text starts at 205 and stops at -55 after 130 moves, or
	 * 260 frames.
	 */
	public void drawEnd(Graphics g) {
		if(endingContentArr!=null) {
		// 如果有背景图片，则绘制
		if (endingBack != null) {
			g.drawImage(endingBack, SceneCanvas.self.width / 2,
					SceneCanvas.self.height / 2, Graphics.HCENTER
							| Graphics.VCENTER);
		}

		// 逐行绘制结束信息，文本从下往上移动，移出屏幕后响应玩家按键
		for (int i = 0; endingContentArr!=null && i < endingContentArr.length; i++) {

			String s = endingContentArr[i];
				Tools.drawFontWithShadow(g, s, endingStrX, endingStrY
						+ Tools.FONT_ROW_SPACE * i, 0, 0x00ffffff, Graphics.BOTTOM
						| Graphics.LEFT);
		}

		if (SceneCanvas.self.threadStep % 2 == 0) {
			if (endingStrY + Tools.FONT_ROW_SPACE * endingContentArr.length > -10) {
				endingStrY -= storySpeed * 2;
			} else {
				storyEnd = true;
			}
		}
		}
	}

	/**
	 * Reads chapter num from the chapter file; on success it fades in and switches to the chapter
	 * state, otherwise the chapter is dropped and the state is unchanged.
	 */
	public void loadStartChapter(byte num) {
		SceneCanvas.self.game.chapter = new Chapter();
		if(SceneCanvas.self.game.chapter.readFromFile("/bin/chapter.txt", num)) {
			
			 setFadeEffect((byte) 0);
			 
			SceneCanvas.self.game.state = STATE_CHAPTER;
		} else {
			SceneCanvas.self.game.chapter = null;
		}
	}

	/**
	 * 在此显示窗口显示各种信息
	 * 
	 * @param msg
	 *            显示窗口字符串信息
	 */
	public void showAlert(String msg) {

		// Appends to the alert queue, so several messages show one after another; the frame
		// animation loads once and only on models outside the listed set.
		alertStr = Tools.addToStrArr(alertStr, msg);
		
		if (!Config.model.equals("S700")
				&& !Config.model.equals("D608")
				&& !Config.model.equals("E398")
				&& !Config.model.equals("L7")
				&& !Config.model.equals("K1")
				&& !Config.model.equals("L6")
				&& !Config.model.equals("N6230i")
				&& !Config.model.equals("N5500")) {// 这些机型不使用动画

				if (alertAni == null) {
					alertAni = new Animate();
					alertAni.readFile(Resource.SHOWNAME, 1);// 显示窗口动画资源加载
				}
		}
		
		showAlert = true;
	}

	/**
	 * 在此显示窗口画出
	 */
	private void drawAlert(Graphics g) {
		// With the animation, the text appears only on its last frame; without it, the text sits
		// on a black band across the middle of the screen.
		if (showAlert) {

			if (alertAni != null) {
				alertAni.setPosition(SceneCanvas.self.getWidth() / 2, SceneCanvas.self.getHeight() / 2);
				alertAni.paint(g);
				alertAni.nextFrame(false);
				// 判断是否是最后一帧
				if (alertAni.getFrame() == alertAni.getFrameLength(alertAni.getActID()) - 1) {

					g.setColor(0xffffff);
					if (alertStr != null && alertStr[0] != null) {
						g.drawString(alertStr[0], SceneCanvas.self.getWidth() / 2, SceneCanvas.self.getHeight() / 2 + Tools.FONT_ROW_SPACE / 2, Graphics.BOTTOM | Graphics.HCENTER);
					}
				}
			} else {

				if (alertStr != null) {
					g.setColor(0);
					g.fillRect(0, SceneCanvas.self.getHeight() / 2 - Tools.FONT_ROW_SPACE / 2 - 1, SceneCanvas.self.getWidth(), Tools.FONT_ROW_SPACE + 2);
					g.setColor(0xffffff);
					if (alertStr[0] != null) {
						g.drawString(alertStr[0], SceneCanvas.self.getWidth() / 2, SceneCanvas.self.getHeight() / 2 + Tools.FONT_ROW_SPACE / 2, Graphics.BOTTOM | Graphics.HCENTER);
					}
				} 
			}

			// 注：1000为每条提示的显示时间，如果要改显示时间，只需要改该数字
			
			if (alertTime == 0) {
				alertTime = System.currentTimeMillis();
			}
				if (System.currentTimeMillis() - alertTime > 1000) {
					alertStr = Tools.removeOneFromStrArr(alertStr, 0);
				if (alertStr != null) {
					alertTime = System.currentTimeMillis();
						if (alertAni != null) {
				alertAni.setFrame(0);
			}
				} else {
					showAlert = false;
					alertTime = 0;
				}
			}
		}
	}


	/**
	 * set fade effect
	 * 
	 * @param type
	 *            0: fade in 1: fade out
	 */
	public void setFadeEffect(byte type) {
		// Picks a random effect type by dividing a non-negative random int by MAX_VALUE / COUNT;
		// type 0 fades in, 1 fades out, and any other value does nothing. Nothing happens before
		// the loading thread has created fadeeffect.
		if (fadeeffect != null) {
			int rainscale = Integer.MAX_VALUE / FadeEffect.COUNT;
			int rainrnd = Math.abs(SceneCanvas.ran.nextInt()) / rainscale;

			if (type == 0) {
				fadeeffect.setType(rainrnd);
				fadeeffect.setFadeIn();
			} else if (type == 1) {
				fadeeffect.setType(rainrnd);
				fadeeffect.setFadeOut();
			}
		}
	}

	/**
	 * Reuses or creates the service board, switches to it and passes the purchase details;
	 * getBuyInfotext prepares the text for the given type.
	 */
	public void externalSms(int smstype, String smsInfo, int money,byte fromState,byte buyType) {
		if (smsBoard == null) {
			smsBoard = new SmsPan();
		}

		gameState = GAME_SMSBOARD;

		smsBoard.type = (byte) smstype;
		smsBoard.fromState = fromState;
		smsBoard.external = smsInfo;
		smsBoard.getBuyInfotext(smsBoard.type);
	}
}
