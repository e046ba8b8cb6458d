/*
 * Holds the game's whole runtime state in static fields: the team, carried items and gems (the
 * stuff arrays), bag equipment, progress lists and the item and role tables parsed from text
 * resources. readGlobalData must run first, because role sprites are built from roleNames,
 * roleBodys and roleFaces. A new game then goes through readNewGameData, and a continued game goes
 * through continueGame, which calls load to decode a saved record before rebuilding sprites from
 * teamIds. updateRoleData keeps per-role snapshots in roleDatas, and getBytesFromData serializes
 * them with the rest of the state in a fixed order that getDataFromBytes must read back field for
 * field. The class also draws the save-slot list, horizontally scrolling text lines and paged
 * text.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class GameData {
	/**
	 * Gem type codes. A gem id's type is id / 10, so ids 0–9 are type 0, 10–19 type 1 and 20–29
	 * type 2. totalNumOfStuffType sizes the outer stuff array.
	 */
	public static final byte stuff_KUANGSHI = 0;
	public static final byte stuff_PIGE = 1;
	public static final byte stuff_YUSHI = 2;
	public static final byte totalNumOfStuffType = 3;
	
	/**
	 * Progress stage. It is the first byte of the save body, and readNewGameData resets it to 1.
	 */
	public static byte phase=1;//游戏进程
	
	/**
	 * Saved as the last field of the save body and cleared by clearAllData.
	 */
	static boolean isChangeBody;
	/**
	 * Indexed by role id - 1. Slot 0 takes the player-entered name and is saved and restored with
	 * the game.
	 */
	public static String[] roleNames;
	/**
	 * Index in teamRoles of the leader, whose followCoord trail the other members trace. Both new
	 * and continued games set it to 0.
	 */
	public static byte firstRoleIndex;
	/**
	 * Ids of the current members in join order. It is saved as a byte count plus bytes, and
	 * continueGame rebuilds teamRoles from it.
	 */
	public static byte [] teamIds;
	/**
	 * Per-role snapshots keyed by id. loadSpriteData and updateRoleData assign array references
	 * here, so a snapshot and its sprite share statusData, skill and equip.
	 */
	public static RoleData[] roleDatas;
	public static short [] enemyUpId;
	
	static String[] tips;
	static String[] tipArr;
	public static String lubiao;
	
	public static Image msgBack1;
	public static Image msgBack2;
	public static Image msgBack3;
	
	public static byte defaultScene;
	public static byte defaultChapter;
	public static String[] rmsStoreNames;
	static String[][] rmsInfo;
	/**
	 * Per-line horizontal scroll offsets and pause counters for scrollNote, both indexed by (line
	 * index - 1) and grown together.
	 */
	static short[] noteXOffset;
	static short[] noteDelay;
	static short rmsXOffset;

	/**
	 * Page state for drawStringPage. setPage resets curPage and computes maxPage.
	 */
	static int curPage;
	static int maxPage;
	public static MySprite[] teamRoles;
	/**
	 * Rows of {itemId, count}. Item ids are 1-based, and a row is dropped once its count reaches
	 * 0.
	 */
	public static short [][]teamItems;
	/**
	 * Indexed [gemType][row] = {gemId, count}. A type slot may be null when it holds no gems.
	 */
	public static short [][][] stuff;//宝石
	public static short []killedBossRoleId; 
	public static short []scenebox;
	/**
	 * Kept as int, but getBytesFromData writes each id as a short. An id must fit in a short to
	 * survive a save.
	 */
	public static int []finishedEvent;//完成的事件id
	public static short []openedTreasureBox; 
	public static short []removedRock;
	public static short []openedSwitch;
	public static short []openedDoor;
	public static short []taskIds;//发生的任务事件id
	public static String movsave="JX_Movie";
	/**
	 * Eight bag slots, one per equipment position. Each slot is a growable array of Equip or null,
	 * and the save code walks exactly 8 slots.
	 */
	public static Equip [][]realEquipInBag;
	public static boolean bBuyFly;
	public static boolean afterLoad;
	public static String BATTLE_WIN;
	public static String BATTLE_LOSE;
	public static String BATTLE_MUSIC;
	
	public static String roleFlyBodys;
	public static String roleSmallBodys;
	public static String roleSmallFlyBodys;
	
	/**
	 * A negative value is replaced by 99999 both when saving and when loading.
	 */
	public static int money;
	public static short[] itemBuyPrice;
	public static short[] itemSellPrice;
	public static short[] stuffSellPrice;
	public static short[][] useType;
	public static byte[] itemType;
	public static byte[] itemRange;
	public static byte []itemTarget;
	public static byte []itemRunOut;
	public static byte []battleItem;
	public static String itemScript;
	/**
	 * Followers advance one animation frame every frameStep canvas ticks.
	 */
	public static byte frameStep=2;
	/**
	 * teamSpace is the distance between followers. teamArrSpace is the matching stride into the
	 * leader's followCoord trail, set by updateTeamArrSpace.
	 */
	public static byte teamSpace=15;
	public static byte teamArrSpace;
	/**
	 * Evaluated at class initialisation, so Tools.myFont must exist before GameData is first
	 * touched.
	 */
	static short FONT_W = (short) Tools.myFont.stringWidth("字");
	public static short liveBackScene;
	public static byte liveBackPos;
	static short equipBoxSum = 80;
	static short itemBoxSum = 100;
	public static String[] itemLib;// 物品库
	public static String[] itemNote;//物品描述
	public static String[][] emotions;//表情库
	public static String[] stuffLib;// 宝石库
	public static String[] roleBodys;
	public static String[] roleFaces;
	public static String[][] itemIconStr;// 道具图标地址
	public static byte[][] itemIcon;
	public static String[][] stuffIconStr;// 宝石图标地址
	public static String[] stuffNote;
	public static byte[][] stuffIcon;
	/**
	 * Starting at 10, the save-slot text may scroll on the first selected frame without the usual
	 * pause.
	 */
	static short rmsnoteDelay = 10;
	/**
	 * Lines per text page. setPage overwrites it from the available height.
	 */
	static short note_max_lines = 6;
	public static boolean gameEnd = false;
	public static void readNewGameData(){
		// A new game always starts with the single role id 1.
		byte []team={1};
		firstRoleIndex=0;
		// The team file is read once and handed to every role so each can find its own "roleN:"
		// block.
		String s=Tools.readUTFFile(Resource.FILE_TEAM);
		//首先加载玩家数据
		for(int j=0;j<team.length;j++){
			// addTeamRole builds the sprite and loads its stats. The HP and MP fill below must run
			// after it, because getTotalHPMax depends on the loaded stats and equipment.
			addTeamRole(team[j], s);
			//新加入的角色满血满蓝
			teamRoles[j].statusData[MySprite.STATUS_HP] = teamRoles[j].getTotalHPMax();
			teamRoles[j].statusData[MySprite.STATUS_MP] = teamRoles[j].getTotalMPMax();
			String backinfo=Tools.getSubString(s, "role"+team[j]+":", "role"+team[j]+"end");
			getRoleBattleData(teamRoles[j], backinfo);
		}
		// Only the leader is given the flight ability.
		teamRoles[firstRoleIndex].canFly=true;
		// A name typed by the player replaces role 1's name both on the sprite and in the name
		// table saved with the game.
		if(Main.RoleName!=null&&!Main.RoleName.equals("")){
			teamRoles[firstRoleIndex].name=Main.RoleName;
			roleNames[0] = Main.RoleName;
		}
		phase=1;
		
		teamItems = Tools.getShortLineArrEx2(s, "item:", "end", "=");
		// Gem storage restarts as three empty type slots, ready for addStuff.
		stuff = new short[totalNumOfStuffType][][];
		short [][]temp=Tools.getShortLineArrEx2(s, "bag:", "end", "=");
		if (temp != null) {
			// The bag comes from the team file's "bag:" rows, one row per slot. Without them,
			// eight empty slots are created, because later code indexes all 8.
			realEquipInBag = createRealEquipInBag(temp);
		} else {
			realEquipInBag = new Equip[8][];
		}
		money=Tools.getIntProperty(s, "money");
		Skill.readSkillData();
		readItemData();
	}
	public static void continueGame(byte rmsID){
		firstRoleIndex=0;
		// The save must be decoded first. It supplies teamIds and roleDatas, and loadSpriteData
		// then prefers a role's saved snapshot over the file's base stats.
		load(rmsID);
		// 首先加载玩家数据
		String s = Tools.readUTFFile(Resource.FILE_TEAM);
		for (int j = 0; j < teamIds.length; j++) {
			addTeamRole(teamIds[j], s);
			String backinfo = Tools.getSubString(s, "role" + teamIds[j]
					+ ":", "role" + teamIds[j] + "end");
			getRoleBattleData(teamRoles[j], backinfo);
		}
		teamRoles[firstRoleIndex].canFly = true;
		Skill.readSkillData();
		readItemData();
	}
	
	/**
	 * A null block leaves the sprite unchanged. An attack script missing from the role's "attack:"
	 * section falls back to its "attackDefault:" section.
	 */
	public static void getRoleBattleData(MySprite curRole,String subinfo) {
		if (subinfo != null) {
			curRole.battleface = Tools.getStrProperty(subinfo, "battleFace");
			curRole.battleAniPath = Tools.getStrProperty(subinfo, "battleAni");
			curRole.attackStr = Tools.getSubString(subinfo, "attack:", "attackEnd");
			if (curRole.attackStr == null) {
				curRole.attackStr = Tools.getSubString(subinfo, "attackDefault:",
						"attackDefaultEnd");
			}
		}
	}
	
	/**
	 * Loads data shared by every game: start scene and chapter, battle music, the revive point,
	 * role tables and tips.
	 */
	public static void readGlobalData() {
		String s=Tools.readUTFFile("/bin/s1.bin");
		defaultScene = Tools.getByteProperty(s, "default");
		defaultChapter = Tools.getByteProperty(s, "defaultChapter");
		String info=Tools.getSubString(s, "battleMusic:", "end");
		BATTLE_MUSIC = Tools.getStrProperty(info, "inbattle");
		BATTLE_WIN = Tools.getStrProperty(info, "win");
		BATTLE_LOSE = Tools.getStrProperty(info, "lose");
		// A nonzero revive scene or position already present, for instance restored by
		// getDataFromBytes, is kept. Only a 0 value is taken from the file.
		if(liveBackScene==0)
			liveBackScene=Tools.getShortProperty(s, "liveBackScene");
		if(liveBackPos==0)
			liveBackPos=Tools.getByteProperty(s, "liveBackPos");
		
		lubiao=Tools.getStrProperty(s, "lubiao");
		scenebox= Tools.getShortArrProperty(s, "treasurebox");
		//这里读游戏中的数据
		String s2 = Tools.readUTFFile(Resource.FILE_ROLE);
		// The role tables are all indexed by role id - 1, and getSpriteById and loadSpriteData
		// read them that way.
		roleNames = Tools.getStrLineArrEx(s2, "roleName:", "end", "=");
		roleFaces = Tools.getStrLineArrEx(s2, "roleFace:", "end", "=");
		roleBodys= Tools.getStrLineArrEx(s2, "roleBody:", "roleBodyEnd", "=");
		roleFlyBodys=Tools.getStrProperty(s2, "roleFlyBody");
		roleSmallBodys=Tools.getStrProperty(s2, "roleSmallBody");
		roleSmallFlyBodys=Tools.getStrProperty(s2, "roleSmallFlyBody");
		emotions=Tools.getStrLineArrEx2(s2, "emotion:", "end", null);
		
		tips= Tools.getStrLineArrEx(Tools.readUTFFile(Resource.FILE_TIPS), "tip:", "end", "=");
	}
	/**
	 * Stacks onto the first row with the same id or appends a new row. For example, {{3,2}} with
	 * addItem(3,1) gives {{3,3}}, and addItem(5,4) instead gives {{3,2},{5,4}}.
	 */
	public static void addItem(int itemNum, int num) {
		if(teamItems!=null){
			boolean have=false;
			for(int i=0;teamItems!=null&&i<teamItems.length;i++){
				if(teamItems[i][0]==itemNum){
					teamItems[i][1]+=num;
					have=true;
					break;
				}
			}
			if(!have){
				// Growing by one copies the existing row references and creates a fresh two-slot
				// row at the end.
				short [][]arr = new short[teamItems.length + 1][2];
				System.arraycopy(teamItems, 0, arr, 0, teamItems.length);
				arr[arr.length - 1][0] = (short)itemNum;
				arr[arr.length - 1][1] = (short)num;
				teamItems=arr;
			}
		}else{
			teamItems=new short[1][2];
			teamItems[0][0]=(short)itemNum;
			teamItems[0][1]=(short)num;
		}
	} 	
	/**
	 * Same stacking rule as addItem, applied to any one gem type's rows. The caller must store the
	 * returned array, because appending replaces it.
	 */
	public static short[][] addStuff(short[][] temp,int num,int addAmount){
		if(temp!=null){
			boolean have=false;
			for(int i=0;temp!=null&&i<temp.length;i++){
				if(temp[i][0]==num){
					temp[i][1] += addAmount;
					have=true;
					break;
				}
			}
			if(!have){
				short [][]arr = new short[temp.length + 1][2];
				System.arraycopy(temp, 0, arr, 0, temp.length);
				arr[arr.length - 1][0] = (byte) num;					
				arr[arr.length - 1][1] = (short) addAmount;
				temp=arr;
			}
		}else{
			temp=new short[1][2];
			temp[0][0]=(byte)num;
			temp[0][1]=(short) addAmount;
		}
		return temp;
	}
	
	public static void addStuff(int num,int addAmount){
		// The type is the tens digit, so gem 13 goes to type 1. A type outside 0–2 matches no case
		// and nothing is added. stuff must already exist.
		byte type=(byte)(num/10);
		switch(type){
		case stuff_KUANGSHI:
			stuff[stuff_KUANGSHI]=addStuff(stuff[stuff_KUANGSHI],num,addAmount);
			break;
		case stuff_PIGE:
			stuff[stuff_PIGE]=addStuff(stuff[stuff_PIGE],num,addAmount);
			break;
		case stuff_YUSHI:
			stuff[stuff_YUSHI]=addStuff(stuff[stuff_YUSHI],num,addAmount);
			break;
		}
	}
	
	public static void addSkill(MySprite spr,int skillnum){
		// The skill is added only when the sprite lacks it, so a learned skill is never
		// duplicated.
		if (haveSkill(spr.skill, skillnum)<0) {
			Skill s = new Skill(skillnum, spr);
			spr.skill = addToSkillArr(spr.skill, s);
		}
	} 
	public static void removeSkill(MySprite spr,int skillnum){
		// Removing a sprite's only skill leaves spr.skill null, following removeOneFromSkillArr.
		short index=haveSkill(spr.skill, skillnum);
		if(index>=0){
			spr.skill = removeOneFromSkillArr(spr.skill, index);
		}
	}
	/**
	 * The first pass takes the amount from matching rows until it is used up. The second pass
	 * drops emptied rows from the end backwards so removals don't shift rows still to be checked.
	 * For example, {{4,2},{7,1}} with removeItem(4,3) empties row 4 and leaves {{7,1}}. Any amount
	 * beyond the stock is ignored.
	 */
	public static void removeItem(int itemNum, int amount) {
		if (teamItems != null) {
			for (int i = 0; amount>0&&i < teamItems.length; i++) {
				if (teamItems[i][0] == itemNum) {
					if (teamItems[i][1] >= amount) {
						teamItems[i][1] -= amount;
						amount=0;
					} else {
						amount -= teamItems[i][1];
						teamItems[i][1] = 0;
					}
				}
			}
			for (int i = teamItems.length - 1; i >= 0; i--) {
				if (teamItems[i][1] <= 0) {
					teamItems = Tools.removeOneFromShortArr2(teamItems, i);
				}
			}
		}
	}
	/**
	 * Drops the first row with this id whatever its count. teamItems must not be null.
	 */
	public static void removeItem(int itemNum){

		for (int i = 0; i < teamItems.length; i++) {
			if (teamItems[i][0] == itemNum) {
				teamItems = Tools.removeOneFromShortArr2(teamItems, i);
				break;
			}

		}

	}
	public static void removeStuff(int itemNum, int amount) {
		byte curType = (byte) (itemNum / 10);
		// The gem type is derived as in addStuff. A missing type slot means there is nothing to
		// remove.
		if (stuff != null && stuff[curType] != null) {
			for (int i = 0; amount>0&&i < stuff[curType].length; i++) {
				if (stuff[curType][i][0] == itemNum) {
					if (stuff[curType][i][1] >= amount) {
						stuff[curType][i][1] -= amount;
						amount=0;
					} else {
						amount -= stuff[curType][i][1];
						stuff[curType][i][1] = 0;
					}
				}
			}
			for (int i = stuff[curType].length - 1; i >= 0; i--) {
				if (stuff[curType][i][1] <= 0) {
					// The local removeOneFromShortArr2 returns null when the last row goes, so an
					// emptied type slot becomes null.
					stuff[curType] = GameData.removeOneFromShortArr2(
							stuff[curType], i);
				}
			}
		}
	}
	/**
	 * Drops the first row of this gem id regardless of count. Both stuff and the type slot must be
	 * non-null.
	 */
	public static void removeStuff(int itemNum){
		byte stuffType = (byte) (itemNum / 10);

		for (int i = 0; i < stuff[stuffType].length; i++) {
			if (stuff[stuffType][i][0] == itemNum) {
				stuff[stuffType] = removeOneFromShortArr2(stuff[stuffType], i);
				break;
			}

		}
	}
	public static void addEquipToBag(int num,int rank) {
		// Loads the equipment tables first so that equipPosition is available.
		Equip.readEquipData();
		if (realEquipInBag == null) {
			realEquipInBag = new Equip[8][];
		}
		Equip e = new Equip(num, rank);
		// The bag slot is the item's 1-based position minus one. For example, if equipPosition[4]
		// is 3, equipment 5 lands in slot 2.
		realEquipInBag[Equip.equipPosition[num - 1] - 1] = addToEquipArr(realEquipInBag[Equip.equipPosition[num - 1] - 1], e);
	}
	public static void addTask(short taskId) {
		// A task id is recorded only once.
		if (!Tools.intArrContain(taskIds, taskId)) {
			taskIds = Tools.addToShortArr(taskIds, taskId);
		}
	}
	public static void removeTask(short taskId) {
		taskIds = Tools.removeNumberFromShortArr(taskIds, taskId);
	}
	public static boolean roleInTeam(MyLayer m) {
		// Matches by reference, not by id.
		for (int i = 0; teamRoles != null && i < teamRoles.length; i++) {
			if (m == teamRoles[i]) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Adds then caps at the current maximum, so healing 50 on 90/100 gives 100.
	 */
	public static void addHP(MySprite m, int hp) {
		m.statusData[MySprite.STATUS_HP] += hp;
		int totalHp=m.getTotalHPMax();
		if(m.statusData[MySprite.STATUS_HP]>totalHp)
			m.statusData[MySprite.STATUS_HP]=totalHp;
	}  
	public static void addMP(MySprite m, int mp) {
		m.statusData[MySprite.STATUS_MP] += mp;
		int totalmp=m.getTotalMPMax();
		if(m.statusData[MySprite.STATUS_MP]>totalmp)
			m.statusData[MySprite.STATUS_MP]=totalmp;
	} 
	public static void readItemData() {
		// itemLib doubles as the "already loaded" flag, so the item and gem tables are parsed only
		// once per run.
		if (itemLib == null) {
			String s = Tools.readUTFFile(Resource.FILE_ITEM);
			itemLib = Tools.getStrLineArrEx(s, "itemName:", "end", "=");
			itemType = Tools.getByteLineArrEx(s, "itemType:", "end", "=");
			useType = Tools.getShortLineArrEx2(s, "useType:", "end", "=");
			itemTarget = Tools.getByteLineArrEx(s, "itemTarget:", "end", "=");
			battleItem = Tools.getByteLineArrEx(s, "battleItem:", "end", "=");
			itemRunOut = Tools.getByteLineArrEx(s, "itemRunOut:", "end", "=");
			itemRange = Tools.getByteLineArrEx(s, "itemRange:", "end", "=");
			itemNote = Tools.getStrLineArrEx(s, "itemNote:", "end", "=");
			itemScript = Tools.getSubString(s, "itemDefaultAni:",
					"itemDefaultAniEnd");
			itemNote = Tools.getStrLineArrEx(s, "itemNote:", "end", "=");
			itemBuyPrice = Tools.getShortLineArrEx(s, "itemBuyPrice:", "end", "=");
			itemSellPrice = Tools.getShortLineArrEx(s, "itemSellPrice:", "end", "=");
			itemIconStr = Tools.getStrLineArrEx2(s, "itemIconPath:", "end", "=");
			itemIcon = Tools.getByteLineArrEx2(s, "itemIcon:", "end", "=");
			//宝石库开始					
			stuffLib = Tools.getStrLineArrEx(s, "stuffName:", "end", "=");
			stuffIconStr = Tools.getStrLineArrEx2(s, "stuffIconPath:", "end", "=");
			stuffIcon = Tools.getByteLineArrEx2(s, "stuffIcon:", "end", "=");
			stuffSellPrice = Tools.getShortLineArrEx(s, "stuffSellPrice:", "end", "=");
			stuffNote = Tools.getStrLineArrEx(s, "stuffNote:", "end", "=");			
		}
	}
	/**
	 * index is the 1-based item id, and useType[index-1] holds {kind, value, value2}. Only m[0] is
	 * affected. Most kinds refuse a dead target, and a revive refuses a living one, with an alert
	 * and return before anything is consumed. The item is removed only after its effect, and only
	 * when itemRunOut is 1.
	 */
	public static void useItem(MySprite[]m,int index){
		// A count of 0 means the team holds none of this item, and nothing happens.
		int count=getItemCount(index);
		if(count>0){
			// Makes sure useType and itemRunOut are loaded before they are indexed.
			readItemData();
			if(useType[index-1][0]== 1){
				if(m[0].statusData[MySprite.STATUS_HP]>0){
					addHP(m[0], useType[index-1][1]);	
				}else{
					SceneCanvas.self.showAlert("死亡者不可用");
					return;
				}
			}else if(useType[index-1][0]== 2){
				if(m[0].statusData[MySprite.STATUS_HP]>0){
					addMP(m[0], useType[index-1][1]);	
				}else{
					SceneCanvas.self.showAlert("死亡者不可用");
					return;
				}
			}else if(useType[index-1][0]== 3){
				if(m[0].statusData[MySprite.STATUS_HP]>0){
					addHP(m[0], useType[index-1][1]);	
					addMP(m[0], useType[index-1][2]);	
				}else{
					SceneCanvas.self.showAlert("死亡者不可用");
					return;
				}
			}else if(useType[index-1][0]==4){
				if(m[0].statusData[MySprite.STATUS_HP]==0){
					// Revives to a percentage of maximum HP with integer division. For example, a
					// max of 250 and a value of 40 gives 100 HP.
					m[0].statusData[MySprite.STATUS_HP]=m[0].getTotalHPMax()*useType[index-1][1]/100;
				}else{
					SceneCanvas.self.showAlert("存活者不可用");
					return;
				}
			}else if(useType[index-1][0]==5){
				if(m[0].statusData[MySprite.STATUS_HP]>0){
					if(haveSkill(m[0].skill, useType[index-1][1])<0){
						addSkill(m[0], useType[index-1][1]);
						// The skill name is looked up at skill id - 1.
						SceneCanvas.self.showAlert("习得"+Skill.skillLib[useType[index-1][1]-1]);
						// Snapshots the changed sprite so the new skill is saved.
						updateRoleData(new MySprite[]{m[0],});
					}else{
						SceneCanvas.self.showAlert("已习得该技能");
						return;
					}
				}else{
					SceneCanvas.self.showAlert("死亡者不可用");
					return;
				}
			}else if(useType[index-1][0]==7){
				if(m[0].statusData[MySprite.STATUS_HP]>0){
					m[0].latent+=useType[index-1][1];	
				}else{
					SceneCanvas.self.showAlert("死亡者不可用");
					return;
				}
			}else if(useType[index-1][0]==8){
				if(m[0].statusData[MySprite.STATUS_HP]>0){
					m[0].knack+=useType[index-1][1];	
				}else{
					SceneCanvas.self.showAlert("死亡者不可用");
					return;
				}
			}else if(useType[index-1][0]==9){
				if(m[0].statusData[MySprite.STATUS_HP]>0){
					// Kind 9 moves every point put into the four added attributes back into latent
					// and zeroes them. For example, 5 in force and 3 in body-move give 8 latent.
					m[0].latent+=m[0].statusData[MySprite.STATUS_ADDFORCE];
					m[0].latent+=m[0].statusData[MySprite.STATUS_ADDBODYMOVE];
					m[0].latent+=m[0].statusData[MySprite.STATUS_ADDPHYSICALSTRENGTH];
					m[0].latent+=m[0].statusData[MySprite.STATUS_ADDINTELLECT];
					m[0].statusData[MySprite.STATUS_ADDFORCE]=0;
					m[0].statusData[MySprite.STATUS_ADDBODYMOVE]=0;
					m[0].statusData[MySprite.STATUS_ADDPHYSICALSTRENGTH]=0;
					m[0].statusData[MySprite.STATUS_ADDINTELLECT]=0;
					updateRoleData(new MySprite[]{m[0],});
				}else{
					SceneCanvas.self.showAlert("死亡者不可用");
					return;
				}
			}
			else if(useType[index-1][0]==10){
				
				if(m[0].statusData[MySprite.STATUS_HP]>0){
					// Kind 10 resets every skill to level 0 and refunds its cost through
					// getSkillKnack. For example, skills at levels 3 and 2 refund 6 + 3 = 9.
					short totalKnack=0;
					if(m[0].skill!=null){
						byte len=(byte)m[0].skill.length;
						for(int i=0;i<len;i++){
							if(m[0].skill[i]!=null){
								totalKnack+=getSkillKnack(m[0].skill[i].level);
								m[0].skill[i].level=0;
								m[0].skill[i].addSkillDamage=0;
								m[0].skill[i].add_force=0;
								m[0].skill[i].add_MPMax=0;
								m[0].skill[i].add_HPMax=0;
								m[0].skill[i].add_BodyMove=0;
								m[0].skill[i].add_Atk_Out=0;
								m[0].skill[i].add_Atk_In=0;
							}
						}
						m[0].knack+=totalKnack;
					}
					updateRoleData(new MySprite[]{m[0],});
				}else{
					SceneCanvas.self.showAlert("死亡者不可用");
					return;
				}
			}
			// Any kind not handled above changes nothing, yet the item is still removed when
			// itemRunOut is 1.
			if(itemRunOut[index-1]==1){
				removeItem(index, 1);
			}
		}
	}
	/**
	 * Returns 1 + 2 + … + level, so level 4 costs 10. A level of 0 or less gives 0.
	 */
	public static int getSkillKnack(int level){
		int knack=0;
		for(int i=1;i<=level;i++){
			knack+=i;
		}
		return knack;
	}
	public static int getItemCount(int itemIndex) {
		int amount = 0;
		// Sums every row with this id, in case the same id appears in more than one row.
		for(int i=0;teamItems!=null&&i<teamItems.length;i++){		
			if(teamItems[i] != null&&teamItems[i][0] == itemIndex){
				amount+=teamItems[i][1];
			}
		}

		return amount;
	}

	public static int getStuffCount(int stuffIndex) {
		int totalStuff = 0;
		// Only the rows of the id's type (id / 10) are searched. stuff itself must not be null.
		byte curType = (byte) (stuffIndex / 10);
		for (int i = 0; stuff[curType] != null && i < stuff[curType].length; i++) {
			if (stuff[curType][i] != null
					&& stuff[curType][i][0] == stuffIndex) {
				totalStuff += stuff[curType][i][1];
			}
		}
		return totalStuff;
	}
	public static MySprite[] getBattleTeam() {
		Vector vc = new Vector();
		MySprite[] battleTeamRoles = null;
		// Only the first four members are considered, and only those flagged as battle roles. The
		// result is null, not empty, when none qualify.
		for (int j = 0; j < 4 && j < GameData.teamRoles.length; j++) {
			if (GameData.teamRoles[j].battleRole) {
				vc.addElement(GameData.teamRoles[j]);
			}
		}
		if (vc.size() > 0) {
			battleTeamRoles = new MySprite[vc.size()];
			vc.copyInto(battleTeamRoles);
		}
		return battleTeamRoles;
	}
	public static void addFinishedEvent(int eventIndex) {
		// Ids of 0 or below and ids already recorded are ignored.
		if (eventIndex > 0 && !Tools.intArrContain(finishedEvent, eventIndex)) {
			finishedEvent = Tools.addToIntArr(finishedEvent, eventIndex);
		}
	}
	public static boolean isFinishedEvent(int eventIndex) {
		return Tools.intArrContain(finishedEvent, eventIndex);
	}
	public static MySprite getSpriteById(int roleId,String teamInfo){
		MySprite role=null;
		// The body path's extension picks the sprite source: .png or .gf is an image from the
		// pool, and .av is an animation file. The path must end in one of these.
		if(roleBodys[roleId-1].toLowerCase().endsWith(".png")||roleBodys[roleId-1].toLowerCase().endsWith(".gf")){
			role=new MySprite(Pool.getImageFromPool(roleBodys[roleId-1]));
		}else if(roleBodys[roleId-1].toLowerCase().endsWith(".av")){
			Animate a=new Animate();
			a.readFile(roleBodys[roleId-1]);
			role=new MySprite(a);
		}
		role.changeDirect(MySprite.DIR_DOWN);
		role.id = (byte) roleId;
		role.name = roleNames[role.id - 1];
		role.face = roleFaces[role.id - 1];
		role.layerType = MyLayer.LAYERTYPE_ROLE;
		loadSpriteData(role,teamInfo);
		return role;
	}
	/**
	 * Fills a sprite's stats from its "roleN:" block in teamInfo. A null teamInfo does nothing. A
	 * role without a block is marked as a non-battle role and only gets its face.
	 */
	public static void loadSpriteData(MySprite role,String teamInfo) {
		String data = null;
		if (teamInfo != null){
			data = Tools.getSubString(teamInfo, "role"
					+ role.id + ":", "role" + role.id + "end");
			if (data != null) {
				role.battleRole = true;
				RoleData c = getRoleDataById(role.id);
				if (c != null) {
					// A saved snapshot wins over the file's base stats, and the arrays are shared,
					// not copied, so both stay in step.
					role.statusData = c.statusData;
					role.latent = c.latent;
					role.knack = c.knack;
					role.skill = c.skill;
					role.equip = c.equip;
					if (role.id == 1) {
						role.spriteType = MySprite.SPTYPE_MAINROLE;
					} else {
						role.spriteType = MySprite.SPTYPE_NPC;
					}

				} else {
					int []array=Tools.getIntLineArrEx(data, "baseInfo:", "end", "=");
					role.statusData = new int[MySprite.statusLen];
					// Stats are copied into an array of full statusLen length. A shorter baseInfo
					// list leaves the trailing stats at 0.
					System.arraycopy(array, 0, role.statusData, 0, array.length);
					role.latent = Tools.getShortProperty(data, "潜能点");
					role.knack = Tools.getShortProperty(data, "技能点");
					int[] temp = Tools.getIntLineArr(data, "skill:", "end");
					loadSpriteSkills(role, temp);
					short[] equipNums = Tools.getShortLineArrEx(data, "equip:", "end", "=");
					byte[] equipRanks = Tools.getByteLineArrEx(data, "equipRank:", "end", "=");
					role.equip = loadSpriteEquips(equipNums, equipRanks);
					if (role.id == 1) {
						role.spriteType = MySprite.SPTYPE_MAINROLE;
					} else {
						role.spriteType = MySprite.SPTYPE_NPC;
					}
				}
				// Equipment is padded to eight slots, so code can index any of the 8 positions.
				if (role.equip == null) {
					role.equip = new Equip[8];
				} else if (role.equip.length < 8) {
					Equip[] equips = new Equip[8];
					System.arraycopy(role.equip, 0, equips, 0,
							role.equip.length);
					role.equip = null;
					role.equip = equips;
				}
				role.face = roleFaces[role.id - 1];
				// Registers or refreshes the role's snapshot so it becomes part of the save.
				updateRoleData(new MySprite[] {role});
			} else {
				role.face = roleFaces[role.id - 1];
				role.battleRole = false;
			}
		}
	}
	public static void addTeamRole(int roleId,String teamInfo){
		// Builds the sprite from the role tables and team file, then appends it to the team.
		addTeamRole(getSpriteById(roleId,teamInfo),teamInfo);
	}
	public static void addTeamRole(MySprite role,String teamInfo) {
		// The team array grows by one per join, and the new member goes last.
		if (teamRoles == null) {
			teamRoles = new MySprite[1];
		} else {
			MySprite[] temp = new MySprite[teamRoles.length + 1];
			System.arraycopy(teamRoles, 0, temp, 0, teamRoles.length);
			teamRoles = temp;
		}
		teamRoles[teamRoles.length - 1] = role;
		// Stats are loaded only when the sprite has none yet, so a sprite that already has stats
		// keeps them.
		if (role.statusData == null){
			loadSpriteData(role,teamInfo);
		}
		role.stopAutoMove();
		role.canMove = false;
		// The first join creates the leader's follow trail. Later joins refresh it so the new
		// member gets a valid spot.
		if (teamRoles[firstRoleIndex].followCoord == null) {
			teamRoles[firstRoleIndex].initFollowCoord();
		} else {
			teamRoles[firstRoleIndex].updateFollowCoord();
		}
		
		updateTeamPosition(); 
		// teamIds gains the id only once, keeping it in step with what save writes.
		if (!Tools.intArrContain(teamIds, role.id)) {
			teamIds = Tools.addToByteArr(teamIds, role.id);
		}
	} 
	public static void removeTeamRole(int id){
		for (int j = 0; j < teamRoles.length; j++) {
			if (teamRoles[j].id == id) {
				// Snapshots the leaving member before removal so its stats survive for a later
				// rejoin.
				updateRoleData(new MySprite[]{teamRoles[j],});
				removeTeamRole(teamRoles[j]);
				break;
			}
		}
	}
	/**
	 * Shifts the members after the removed one left by one, then drops the final slot. For
	 * example, [A,B,C] minus B becomes [A,C,null] and then [A,C]. Removing the last member needs
	 * no shift, because the final slot is dropped anyway.
	 */
	public static void removeTeamRole(MySprite role) {
		boolean isRemove = false;
		for (int j = 0; teamRoles != null && j < teamRoles.length; j++) {
			if (isRemove) {
				if (j < teamRoles.length - 1) {
					teamRoles[j] = teamRoles[j + 1];
				} else {
					teamRoles[j] = null;
				}
			} else {
				if (teamRoles[j] == role && j < teamRoles.length - 1) {
					teamRoles[j] = teamRoles[j + 1];
					isRemove = true;
				}
			}
		}
		MySprite[] temp = new MySprite[teamRoles.length - 1];
		System.arraycopy(teamRoles, 0, temp, 0, teamRoles.length - 1);
		teamRoles = temp;
		teamRoles[firstRoleIndex].updateFollowCoord(); 
		role.changeDirect(MySprite.DIR_DOWN);
		// The removed sprite stands alone again, so its movement bounds are set back to the ground
		// size.
		role.maxX = SceneCanvas.self.game.groundWidth;
		role.maxY = SceneCanvas.self.game.groundHeight;
		for (int j = 0; j < teamIds.length; j++) {
			if (teamIds[j] == role.id) {
				teamIds = Tools.removeOneFromByteArr(teamIds, j);
				break;
			}
		}
	
	}

	/**
	 * The k-th follower (k = 0, 1, …, skipping the leader) takes entry (k + 1) × teamArrSpace of
	 * the leader's trail, read as {x, y, direction}. With a stride of 8, followers sit at entries
	 * 8, 16 and 24.
	 */
	public static void updateTeamPosition() {
		int yy = 0;
		short[][] tempFollowArray = teamRoles[GameData.firstRoleIndex].followCoord;
		for (int j = 0; teamRoles != null && j < teamRoles.length; j++) {
			if (j == GameData.firstRoleIndex) {
			} else {
				
				teamRoles[j].xPosition = tempFollowArray[(yy + 1)*teamArrSpace][0];
				teamRoles[j].yPosition = tempFollowArray[(yy + 1)*teamArrSpace][1];
				teamRoles[j].changeDirect(tempFollowArray[(yy + 1)
						* teamArrSpace][2]);
				// The animation step is gated by canvas ticks so followers don't animate faster
				// than frameStep allows.
				if (SceneCanvas.self != null && SceneCanvas.self.threadStep % GameData.frameStep == 0) {
					teamRoles[j].nextFrame(true);
				}
				yy++;
			}
		}
	} 
	/**
	 * Resets everything tied to one playthrough. The loaded item, role and text tables are kept.
	 */
	public static void clearAllData() {//清除所有的数据
		killedBossRoleId=null;
		openedTreasureBox=null;
		removedRock=null;
		finishedEvent=null;
		openedSwitch=null;
		openedDoor=null;
		teamIds=null;
		teamRoles=null;
		teamItems=null;
		money=0;
		roleDatas=null;
		stuff=null;
		taskIds=null;
		enemyUpId=null;
		Main.RoleName="";
		realEquipInBag=null;
		isChangeBody=false;
	}
	/**
	 * Ceiling division of teamSpace by dvs: 15 / 2 gives 8, and 15 / 5 gives 3. dvs must not be 0.
	 */
	public static void updateTeamArrSpace(byte dvs){
		byte space = (byte) (teamSpace / dvs);
		if (((byte) (teamSpace % dvs)) > 0) {
			space++;
		}
		teamArrSpace = space;
	}
	
	/**
	 * For each sprite, caps HP and MP at their maximums, then refreshes the matching snapshot or
	 * appends a new one. Sprites with id 0 get no new snapshot.
	 */
	public static void updateRoleData(MySprite[] c){
		boolean hadCard = false;
		for (int j = 0; c != null && j < c.length; j++) {
			hadCard = false;
			for (int i = 0; roleDatas != null && i < roleDatas.length; i++) {
				if (roleDatas[i].id == c[j].id) {
					hadCard = true;
					if(c[j].statusData[MySprite.STATUS_HP]>c[j].getTotalHPMax())
						c[j].statusData[MySprite.STATUS_HP]=c[j].getTotalHPMax();
					if(c[j].statusData[MySprite.STATUS_MP]>c[j].getTotalMPMax())
						c[j].statusData[MySprite.STATUS_MP]=c[j].getTotalMPMax();
					// An existing snapshot receives the sprite's current arrays. Position is not
					// refreshed here, only set when the snapshot is first created.
					roleDatas[i].statusData  = c[j].statusData;
					roleDatas[i].knack = c[j].knack;
					roleDatas[i].latent = c[j].latent;
					roleDatas[i].skill = c[j].skill; 
					roleDatas[i].equip = c[j].equip;
					break;
				}
			}
			if (!hadCard&&c[j].id>0) {
				if (roleDatas == null) {
					roleDatas = new RoleData[1];
				} else {
					RoleData[] temp = new RoleData[roleDatas.length + 1];
					System.arraycopy(roleDatas, 0, temp, 0, roleDatas.length);
					roleDatas = temp;
				}
				roleDatas[roleDatas.length - 1] = new RoleData();
				roleDatas[roleDatas.length - 1].id = c[j].id;
				if(c[j].statusData[MySprite.STATUS_HP]>c[j].getTotalHPMax())
					c[j].statusData[MySprite.STATUS_HP]=c[j].getTotalHPMax();
				if(c[j].statusData[MySprite.STATUS_MP]>c[j].getTotalMPMax())
					c[j].statusData[MySprite.STATUS_MP]=c[j].getTotalMPMax();
				roleDatas[roleDatas.length - 1].statusData  = c[j].statusData;
				roleDatas[roleDatas.length - 1].knack = c[j].knack;
				roleDatas[roleDatas.length - 1].latent = c[j].latent;
				roleDatas[roleDatas.length - 1].skill = c[j].skill;
				roleDatas[roleDatas.length - 1].equip = c[j].equip;
				roleDatas[roleDatas.length - 1].xPosition = c[j].xPosition;
				roleDatas[roleDatas.length - 1].yPosition = c[j].yPosition;
				roleDatas[roleDatas.length - 1].currentDirect = c[j].currentDirect;
			}
		}
	}
	/**
	 * Linear search by id, returning null when the role has never been snapshotted.
	 */
	public static RoleData getRoleDataById(int id) {
		for (int i = 0; roleDatas != null && i < roleDatas.length; i++) {
			if (roleDatas[i].id == id) {
				return roleDatas[i];
			}
		}
		return null;
	}
	/**
	 * After a lost battle, every member is restored to full HP and MP and the leader's sky and
	 * crossing flags are cleared.
	 */
	public static void dealBattleLose() {
		for (int j = 0; teamRoles != null && j < teamRoles.length; j++) {
			if (teamRoles[j].statusData != null) {
				teamRoles[j].statusData[MySprite.STATUS_HP] = teamRoles[j].getTotalHPMax();
				teamRoles[j].statusData[MySprite.STATUS_MP] = teamRoles[j].getTotalMPMax();
			}
		}
		teamRoles[firstRoleIndex].inSky=false;
		teamRoles[firstRoleIndex].canCrossBlock=false;
		teamRoles[firstRoleIndex].canCrossEvent=false;
	}
	
	/**
	 * type 2 searches only the bag, type 1 only what role roleId wears, and type 0 both. Matching
	 * is by equipment number.
	 */
	public static boolean haveEquip(int roleId,int equNum,byte type){
		if (type == 2|| type == 0) {
			for (int i = 0; realEquipInBag != null&& i < realEquipInBag.length; i++) {
				for (int j = 0; realEquipInBag[i] != null
						&& j < realEquipInBag[i].length; j++) {
					if (realEquipInBag[i][j].number == equNum) {
						return true;
					}
				}
			}
		}
		if (type == 1
				|| type == 0) {
			for (int i = 0; teamRoles != null && i < teamRoles.length; i++) {
				if (teamRoles[i] != null && teamRoles[i].id == roleId&& teamRoles[i].equip != null) {
					if (haveEquip(teamRoles[i].equip, equNum)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Returns the index of the skill with this id as a short, or -1 when absent or when s is null.
	 */
	public static short haveSkill(Skill[] s, int Num) {	
		for(int i=0;s!=null&&i<s.length;i++){	
			if(s[i]!=null&&s[i].id==Num){
				return (short)i;
			}	
		}
		return -1;
	}
	public static boolean haveEquip(Equip[] e, int Num) {
		for (int i = 0; e != null && i < e.length; i++) {
			if (e[i] != null && e[i].number == Num) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches the per-instance id field, not the equipment number that haveEquip compares.
	 */
	public static Equip getEquip(int eId) {
		for (int i = 0; realEquipInBag != null && i < realEquipInBag.length; i++) {
			for (int j = 0; realEquipInBag[i] != null
					&& j < realEquipInBag[i].length; j++) {
				if (realEquipInBag[i][j] != null && realEquipInBag[i][j].id == eId) {
					return realEquipInBag[i][j];
				}
			}
		}

		return null;
	}
	
	/**
	 * Counts equipment pieces across all bag slots.
	 */
	public static short getEquipSum() {
		short sum = 0;
		for (int i = 0; realEquipInBag != null && i < realEquipInBag.length; i++) {
			if (realEquipInBag[i] != null) {
				sum += realEquipInBag[i].length;
			}
		}
		return sum;
	}
	/**
	 * Counts item rows plus gem rows, not total quantities.
	 */
	public static short getItemSum() {
		short sum = 0;
		if (teamItems != null) {
			sum += teamItems.length;
		} 
		for(int i=0;stuff!=null&&i<stuff.length;i++){
			if (stuff[i] != null) {
				sum += stuff[i].length;
			} 
		}
		return sum;
	}
	public static void loadSpriteSkills(MySprite role, int[] temp) {
		// A null id list leaves the sprite's existing skills untouched.
		if (temp != null) {
			role.skill = new Skill[temp.length];
			for (int i = 0; i < temp.length; i++) {
				role.skill[i] = new Skill(temp[i], role);
			}
		}
	} 
	
	public static Equip[] loadSpriteEquips(short[]equipNums,byte[]equipRanks) {
		Equip[] returnEquips = null;
		// Returns null when there are no numbers or when the number and rank lists differ in
		// length. A number of 0 or less leaves an empty slot.
		if (equipNums == null || (equipNums != null && equipNums.length != equipRanks.length)) {
			returnEquips = null;
		} else {
			if (equipNums != null) {
				returnEquips = new Equip[equipNums.length];
				for (int i = 0; i < equipNums.length; i++) {
					if(equipNums[i]>0)
						returnEquips[i] = new Equip(equipNums[i],equipRanks[i]);
				}
			}
		}
		return returnEquips;
	}

	/**
	 * Row i of the parsed bag becomes bag slot i, and every piece is created at rank 1.
	 */
	public static Equip[][] createRealEquipInBag(short[][] equip) {
		Equip[][] returnRealEquipInBag = null;
		if (equip != null) {
			byte equipType = (byte) equip.length;
			returnRealEquipInBag = new Equip[equipType][];
			for (int i = 0; i < equipType; i++) {
				if (equip[i] != null) {
					byte equipNum = (byte) equip[i].length;
					returnRealEquipInBag[i] = new Equip[equipNum];
					for (int j = 0; j < equipNum; j++) {						
						returnRealEquipInBag[i][j] = new Equip(equip[i][j],1);
					}
				}
			}
		}
		return returnRealEquipInBag;
	}
	/**
	 * Shifts later elements left in the input array itself, then returns a copy one shorter. For
	 * example, [r0,r1,r2] with index 0 gives [r1,r2]. A one-element or null array yields null.
	 */
	public static short[][] removeOneFromShortArr2(short[][] a, int index) {
		short[][] returnShortArr = null;
		if (a != null && a.length != 1) {
			for (int i = index; i < a.length - 1; i++) {
				a[i] = a[i + 1];
			}
			returnShortArr = new short[a.length - 1][];
			System.arraycopy(a, 0, returnShortArr, 0, a.length - 1);
		}
		return returnShortArr;
	}

	/**
	 * Always returns a new or different array, so the caller must keep the result.
	 */
	public static Equip[] addToEquipArr(Equip[] temp, Equip addNum) {
		if (temp == null) {
			temp = new Equip[] { addNum };
		} else {
			Equip[] arr = new Equip[temp.length + 1];
			System.arraycopy(temp, 0, arr, 0, temp.length);
			arr[arr.length - 1] = addNum;
			temp = arr;
		}
		return temp;
	} 
	/**
	 * Same contract as removeOneFromShortArr2: a one-element array gives null.
	 */
	public static Equip[] removeOneFromEquipArr(Equip[] e, int index) {
		Equip[] returnEquipArr = null;
		if (e != null && e.length != 1) {
			for (int i = index; i < e.length - 1; i++) {
				e[i] = e[i + 1];
			}
			returnEquipArr = new Equip[e.length - 1];
			System.arraycopy(e, 0, returnEquipArr, 0, e.length - 1);
		}
		return returnEquipArr;
	}
	
	/**
	 * Like addToEquipArr. The returned array must replace the caller's reference.
	 */
	public static Skill[] addToSkillArr(Skill[] temp, Skill addNum) {
		if (temp == null) {
			temp = new Skill[] { addNum };
		} else {
			Skill[] arr = new Skill[temp.length + 1];
			System.arraycopy(temp, 0, arr, 0, temp.length);
			arr[arr.length - 1] = addNum;
			temp = arr;
		}
		return temp;
	} 
	/**
	 * Same contract as removeOneFromShortArr2: a one-element array gives null.
	 */
	public static Skill[] removeOneFromSkillArr(Skill[] e, int index) {
		Skill[] returnSkillArr = null;
		if (e != null && e.length != 1) {
			for (int i = index; i < e.length - 1; i++) {
				e[i] = e[i + 1];
			}
			returnSkillArr = new Skill[e.length - 1];
			System.arraycopy(e, 0, returnSkillArr, 0, e.length - 1);
		}
		return returnSkillArr;
	}
	
	/**
	 * Names the save stores by slot, the first being "JXZZ_save1". A count of 0 or less keeps the
	 * previous names.
	 */
	public static void createRmsNames(int count) {
		if (count > 0) {
			rmsStoreNames = new String[count];
			for (int i = 0; i < rmsStoreNames.length; i++) {
				rmsStoreNames[i] = "JXZZ_save" + (i + 1);
			}
		}
	}

	/**
	 * Each slot's header is re-read. Empty or missing slots get a null entry, which drawRmsRecord
	 * shows with no details.
	 */
	public static void updateRmsInfo() {
		rmsInfo = new String[rmsStoreNames.length][];
		for (int i = 0; i < rmsStoreNames.length; i++) {
			rmsInfo[i] = getRmsInfo(i);
		}
	}
	public static void drawRmsRecord(Graphics g, int index, int sx, int sy, int ww) {
		int startY = sy;
		// Each slot box is two text rows plus 12 px tall. The boxes are spread so that equal gaps
		// fill the height left between top and bottom margins of sy.
		int recordHeight=Tools.FONT_ROW_SPACE*2+12;
		int yspace = (SceneCanvas.self.height - startY * 2 - recordHeight * rmsStoreNames.length)
				/ (rmsStoreNames.length - 1);
		// When the boxes don't fit, the gap falls back to 4 px instead of going negative.
		if(yspace<=0)
			yspace=4;
		for (int i = 0; i < rmsStoreNames.length; i++) {
			if (index == i) {
				int cx = g.getClipX();
				int cy = g.getClipY();
				int cw = g.getClipWidth();
				int ch = g.getClipHeight();
				String curName = "记录" + (i + 1) + " :";
				if (rmsInfo != null && rmsInfo[i] != null) {
					int w1 = Tools.myFont.stringWidth(curName + rmsInfo[i][1]
									+ " " + rmsInfo[i][2]);
					int w2 = Tools.myFont.stringWidth(rmsInfo[i][0]);
					int maxw = (w1 > w2 ? w1 : w2);
					int space=4;
					// Text that fits is kept at offset 0 and never scrolls.
					if (maxw <= ww - space) {
						rmsXOffset=0;
					}
					// Overflowing text waits until the counter reaches 10 frames, then moves left
					// each frame (3 px on a fixed list of device models, 1 px otherwise). The
					// counter restarts once the text's end is back inside the box.
					if((rmsXOffset+maxw)>ww-space){
						if (rmsnoteDelay < 10) {
							rmsnoteDelay++;
						} else {
							if (Config.model.equals("D608")
									|| Config.model.equals("N7610")
									|| Config.model.equals("X800")
									|| Config.model.equals("E398")
									|| Config.model.equals("L6")
									|| Config.model.equals("L7")
									|| Config.model.equals("K1")
									|| Config.model.equals("N6230i")
									|| Config.model.equals("N5500")) {
								rmsXOffset -= 3;
							} else {
								rmsXOffset--;
							}
							if (rmsXOffset + maxw <= ww-2) {
								rmsnoteDelay = 0;
							}
						}
					}else{
						// When the text end is inside the box, it waits 10 more frames and then
						// jumps back to offset 0 so the scroll starts over.
						if (rmsnoteDelay < 10) {
							rmsnoteDelay++;
						} else {
							if (rmsXOffset < 0) {
								rmsXOffset = 0;
								rmsnoteDelay = 0;
							}
						}
					}
				} else {
					rmsXOffset=0;
				}
				g.setColor(0xff0000);
				g.drawRect(sx, startY, ww, recordHeight);
				// The clip keeps scrolled text inside the selected box. The caller's clip is
				// restored afterwards.
				g.setClip(sx + 2, startY, ww-4, recordHeight);
				g.setColor(0x06132C);
				g.drawString(curName, rmsXOffset+sx + 2, startY + 4,Graphics.LEFT | Graphics.TOP);
					if (rmsInfo != null && rmsInfo[i] != null) {
						g.drawString(rmsInfo[i][1] + " " + rmsInfo[i][2],
								rmsXOffset+sx + 2 + Tools.myFont.stringWidth(curName),
								startY + 4, Graphics.LEFT | Graphics.TOP);
						g.drawString(rmsInfo[i][0],rmsXOffset+ sx + 2, startY + 4 + recordHeight / 2,Graphics.LEFT | Graphics.TOP);
					}
				g.setClip(cx, cy, cw, ch);
			} else {
				g.setColor(0x000000);
				g.drawRect(sx, startY, ww, recordHeight);
				g.setColor(0x06132C);
				g.drawString("记录" + (i + 1) + " :", sx + 2, startY + 4,
						Graphics.LEFT | Graphics.TOP);
					if (rmsInfo != null && rmsInfo[i] != null) {
						g.drawString(rmsInfo[i][1] + " " + rmsInfo[i][2], sx + 2 
										+ Tools.myFont.stringWidth("记录"+ (i + 1) + " :"), startY + 4, Graphics.LEFT | Graphics.TOP);
						g.drawString(rmsInfo[i][0], sx + 2, startY + 4 + recordHeight / 2,Graphics.LEFT | Graphics.TOP);
					}
			}
			startY += yspace + recordHeight;
		}
	}
	/**
	 * Returns the slot's {date, name, level} header strings from the start of its first record. A
	 * missing store returns null without a trace, and other failures are printed and also give
	 * null.
	 */
	public static String[] getRmsInfo(int index) {
		RecordStore rs = null;
		try {
			byte[] data = null;
			rs = RecordStore.openRecordStore(rmsStoreNames[index], false);
			RecordEnumeration enumRec = rs.enumerateRecords(null, null, false);
			while (enumRec.hasNextElement()) {
				int rId = enumRec.nextRecordId();
				data = rs.getRecord(rId);
				break;
			}
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);
			String date = dis.readUTF();
			String name = dis.readUTF();
			String lv = dis.readUTF();
			String[] returnStr = { date, name, lv };
			return returnStr;
		} catch (RecordStoreFullException ex) {
			ex.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static void save(int rmsID) {
		try {
			Calendar cale = null;
			int year = 0;
			int month = 0;
			int day = 0;
			int hour = 0;
			int minute = 0;
			int second = 0;
			// The slot header is built from the current time. Calendar.MONTH counts from 0, hence
			// the +1. Fields are not zero-padded, so 9:05 reads "9:5".
			cale = Calendar.getInstance();
			year = cale.get(Calendar.YEAR);
			month = cale.get(Calendar.MONTH) + 1;
			day = cale.get(Calendar.DAY_OF_MONTH);
			hour = cale.get(Calendar.HOUR_OF_DAY);
			minute = cale.get(Calendar.MINUTE);
			second = cale.get(Calendar.SECOND);
			String date = "" + year + "-" + month + "-" + day + " " + hour
					+ ":" + minute + ":" + second;
			byte[] data = getBytesFromData();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			// Three UTF header strings come before the body so the slot list can show them without
			// decoding the whole save. getDataFromBytes skips them.
			dos.writeUTF(date);
			dos.writeUTF(teamRoles[firstRoleIndex].name);
			dos.writeUTF("LV " + teamRoles[firstRoleIndex].statusData[MySprite.STATUS_LV]);
			dos.write(data);
			byte[] savedata = bos.toByteArray();
			writeDataToRms(rmsStoreNames[rmsID], savedata);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean load(int rmsID) {
		try {
			// Returns false when the slot has no record or when reading fails. getDataFromBytes
			// catches its own errors, so true does not prove every field was restored.
			byte[] data = readDataFromRms(rmsStoreNames[rmsID]);
			if (data != null) {
				getDataFromBytes(data);
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Writes state in a fixed order: phase, scene, sound flag, seven length-prefixed short lists,
	 * team ids, items, gems, the 8 bag slots, money, role snapshots, then the revive point, flags
	 * and name. getDataFromBytes reads the same order, so both must change together. teamIds and
	 * realEquipInBag must be non-null.
	 */
	public static byte[] getBytesFromData() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		int i,j;

		dos.writeByte(phase);
		dos.writeByte(SceneCanvas.self.game.sceneNum);
		//音效
		dos.writeByte(Config.musicVolumn>0?1:0);
		//击败的Boss
		int writeLen = killedBossRoleId != null ? killedBossRoleId.length : 0;
		dos.writeShort(writeLen);
		if (writeLen>0) {
			for (i = 0; i < killedBossRoleId.length; i++) {
				dos.writeShort(killedBossRoleId[i]);
			}
		}
		
		//增幅等级
		int byteLen = enemyUpId!= null ? enemyUpId.length : 0;
		dos.writeShort(byteLen);
		if (byteLen>0) {
			for (i = 0; i < enemyUpId.length; i++) {
				dos.writeShort(enemyUpId[i]);
			}
		}
		
		//打开的宝箱
		writeLen = openedTreasureBox != null ? openedTreasureBox.length : 0;
		dos.writeShort(writeLen);
		if (writeLen>0) {
			for (i = 0; i < writeLen; i++) {
			dos.writeShort(openedTreasureBox[i]);
		}
		}
		//炸开的石头的路
		writeLen = removedRock != null ? removedRock.length : 0;
		dos.writeShort(writeLen);
		if (writeLen>0) {
			for (i = 0; i < writeLen; i++) {
				dos.writeShort(removedRock[i]);
			}
			
		}
		//完成了的事件
		writeLen = finishedEvent != null ? finishedEvent.length : 0;
		dos.writeShort(writeLen);
		if (writeLen>0) {
			for (i = 0; i < writeLen; i++) {
				dos.writeShort(finishedEvent[i]);
			}
		}
		//打开的机关
		writeLen=openedSwitch != null ? openedSwitch.length : 0;
		dos.writeShort(writeLen);
		if(writeLen>0){
			for (i = 0; i < writeLen; i++) {
				dos.writeShort(openedSwitch[i]);
			}
		}
		//被打开的门
		writeLen=openedDoor != null ? openedDoor.length : 0;
		dos.writeShort(writeLen);
		if(writeLen>0){
			for (i = 0; i < writeLen; i++) {
				dos.writeShort(openedDoor[i]);
			}
		}
		//taskByteArr任务数据
		writeLen = taskIds != null ? taskIds.length : 0;
		dos.writeShort(writeLen);
		if (writeLen>0) {
			for (i = 0; i < writeLen; i++) {
				dos.writeShort(taskIds[i]);
			}
		}
		
		writeLen = teamIds.length;
		// The team size fits in one byte, and the ids follow as raw bytes.
		dos.writeByte(writeLen);
		dos.write(teamIds);
		
		writeLen = teamItems != null ? teamItems.length : 0;
		dos.writeShort(writeLen);
		if (writeLen>0) {
			for (i = 0; i < teamItems.length; i++) {
				dos.writeShort(teamItems[i][0]);
				dos.writeShort(teamItems[i][1]);
			}
		}
		
		int bufferInt = stuff != null ? stuff.length : 0;
		dos.writeByte(bufferInt);
		//宝石
		if (bufferInt>0) {
			for (i = 0; i<stuff.length; i++) {
				int temp=stuff[i]!= null ? stuff[i].length : 0;
				dos.writeByte(temp);
				if (temp>0) {
					for (j = 0; j < stuff[i].length; j++) {
						// A gem id is written as a byte and its count as a short.
						dos.writeByte(stuff[i][j][0]);
						dos.writeShort(stuff[i][j][1]);
					}
				}
			}
		}
		
		for (i = 0; i < 8; i++) {
			int temp = realEquipInBag[i] != null ? realEquipInBag[i].length : 0;
			dos.writeShort(temp);
			if (temp > 0) {
				for (j = 0; j<realEquipInBag[i].length;j++) {
					short n = realEquipInBag[i][j].number;
					dos.writeShort(n);
					// An equipment number of 0 or less is written alone, with no detail fields,
					// and the reader checks the same condition.
					if (n > 0) {
						dos.writeByte(realEquipInBag[i][j].rank);
						dos.writeByte(realEquipInBag[i][j].level);
						dos.writeByte(realEquipInBag[i][j].updateNum);
						dos.writeShort(realEquipInBag[i][j].baseEquipEffect);
						dos.writeShort(realEquipInBag[i][j].addEquipAtk);
						dos.writeShort(realEquipInBag[i][j].addEquipDef);
						dos.writeShort(realEquipInBag[i][j].addEquipHPMax);
						dos.writeShort(realEquipInBag[i][j].addEquipMPMax);
						dos.writeShort(realEquipInBag[i][j].special_force);// 增加力量
						dos.writeShort(realEquipInBag[i][j].special_bodyMove);// 增加身法
						dos.writeShort(realEquipInBag[i][j].special_phisicalStrength);// 增加体力 
						dos.writeShort(realEquipInBag[i][j].special_intellect);// 增加智力
						dos.writeShort(realEquipInBag[i][j].special_hpMax);// 增加HP上限
						dos.writeShort(realEquipInBag[i][j].special_mpMax);// 增加MP上限 
						dos.writeShort(realEquipInBag[i][j].special_speed);// 增加速度
						dos.writeShort(realEquipInBag[i][j].special_dodge);// 增加躲闪
						dos.writeShort(realEquipInBag[i][j].add_force1);// 增加力量
						dos.writeShort(realEquipInBag[i][j].add_bodyMove1);// 增加身法
						dos.writeShort(realEquipInBag[i][j].add_phisicalStrength1);// 增加体力
						dos.writeShort(realEquipInBag[i][j].add_intellect1);// 增加智力
						dos.writeShort(realEquipInBag[i][j].add_force2);// 增加力量
						dos.writeShort(realEquipInBag[i][j].add_bodyMove2);// 增加身法
						dos.writeShort(realEquipInBag[i][j].add_phisicalStrength2);// 增加体力
						dos.writeShort(realEquipInBag[i][j].add_intellect2);// 增加智力
						dos.writeBoolean(realEquipInBag[i][j].haveCondition);
					}
				}
			}
		}
		if(money<0){
			money=99999;
		}
		dos.writeInt(money);
		
		// The snapshot count and each snapshot's stat count are single bytes.
		dos.writeByte(roleDatas != null ? roleDatas.length : 0);
		for (j = 0; roleDatas != null && j < roleDatas.length; j++) {
			dos.writeByte(roleDatas[j].id);
			dos.writeByte(roleDatas[j].statusData.length);
			for (i = 0; i < roleDatas[j].statusData.length; i++) {
				dos.writeInt(roleDatas[j].statusData[i]);
			}
			dos.writeShort(roleDatas[j].latent);
			dos.writeShort(roleDatas[j].knack);
			int skLen=roleDatas[j].skill != null ? roleDatas[j].skill.length : 0;
			dos.writeByte(skLen);
			if (skLen > 0) {
				for (i = 0; i < roleDatas[j].skill.length; i++) {
					dos.writeByte(roleDatas[j].skill[i].id);
					dos.writeByte(roleDatas[j].skill[i].level);
					dos.writeByte(roleDatas[j].skill[i].levelMax);
					dos.writeByte(roleDatas[j].skill[i].series);
					dos.writeShort(roleDatas[j].skill[i].baseSkillDamage);
					dos.writeShort(roleDatas[j].skill[i].force);
					dos.writeShort(roleDatas[j].skill[i].mpMax);
					dos.writeShort(roleDatas[j].skill[i].hpMax);
					dos.writeShort(roleDatas[j].skill[i].bodyMove);
					dos.writeShort(roleDatas[j].skill[i].atk_Out);
					dos.writeShort(roleDatas[j].skill[i].atk_In);
					dos.writeShort(roleDatas[j].skill[i].addSkillDamage);
					dos.writeShort(roleDatas[j].skill[i].add_force);
					dos.writeShort(roleDatas[j].skill[i].add_MPMax);
					dos.writeShort(roleDatas[j].skill[i].add_HPMax);
					dos.writeShort(roleDatas[j].skill[i].add_BodyMove);
					dos.writeShort(roleDatas[j].skill[i].add_Atk_Out);
					dos.writeShort(roleDatas[j].skill[i].add_Atk_In);
					dos.writeByte(roleDatas[j].skill[i].sRange);
				}
			}
			int len = roleDatas[j].equip != null ? roleDatas[j].equip.length: 0;
			dos.writeShort(len);
			if (len>0) {
				for (i = 0; i < roleDatas[j].equip.length; i++) {
					short n = roleDatas[j].equip[i] != null ? roleDatas[j].equip[i].number: 0;
					dos.writeShort(n);
					if (n > 0) {
						dos.writeByte(roleDatas[j].equip[i].rank);
						dos.writeByte(roleDatas[j].equip[i].level);
						dos.writeByte(roleDatas[j].equip[i].updateNum);
						dos.writeShort(roleDatas[j].equip[i].baseEquipEffect);
						dos.writeShort(roleDatas[j].equip[i].addEquipAtk);
						dos.writeShort(roleDatas[j].equip[i].addEquipDef);
						dos.writeShort(roleDatas[j].equip[i].addEquipHPMax);
						dos.writeShort(roleDatas[j].equip[i].addEquipMPMax);
						dos.writeShort(roleDatas[j].equip[i].special_force);// 增加力量
						dos.writeShort(roleDatas[j].equip[i].special_bodyMove);// 增加身法
						dos.writeShort(roleDatas[j].equip[i].special_phisicalStrength);// 增加体力 
						dos.writeShort(roleDatas[j].equip[i].special_intellect);// 增加智力
						dos.writeShort(roleDatas[j].equip[i].special_hpMax);// 增加HP上限
						dos.writeShort(roleDatas[j].equip[i].special_mpMax);// 增加MP上限 
						dos.writeShort(roleDatas[j].equip[i].special_speed);// 增加速度
						dos.writeShort(roleDatas[j].equip[i].special_dodge);// 增加躲闪
						dos.writeShort(roleDatas[j].equip[i].add_force1);// 增加力量
						dos.writeShort(roleDatas[j].equip[i].add_bodyMove1);// 增加身法
						dos.writeShort(roleDatas[j].equip[i].add_phisicalStrength1);// 增加体力
						dos.writeShort(roleDatas[j].equip[i].add_intellect1);// 增加智力
						dos.writeShort(roleDatas[j].equip[i].add_force2);// 增加力量
						dos.writeShort(roleDatas[j].equip[i].add_bodyMove2);// 增加身法
						dos.writeShort(roleDatas[j].equip[i].add_phisicalStrength2);// 增加体力
						dos.writeShort(roleDatas[j].equip[i].add_intellect2);// 增加智力
						dos.writeBoolean(roleDatas[j].equip[i].haveCondition);
					}
				}
			}
			// The leader's live position and direction are copied into its snapshot just before
			// writing, so loading puts the leader back where they stood.
			if (roleDatas[j].id == GameData.teamRoles[GameData.firstRoleIndex].id) {
				roleDatas[j].xPosition = GameData.teamRoles[GameData.firstRoleIndex].xPosition;
				roleDatas[j].yPosition = GameData.teamRoles[GameData.firstRoleIndex].yPosition;
				roleDatas[j].currentDirect=GameData.teamRoles[GameData.firstRoleIndex].currentDirect;
			}
			dos.writeShort(roleDatas[j].xPosition);
			dos.writeShort(roleDatas[j].yPosition);
			dos.writeByte(roleDatas[j].currentDirect);
		}
		
		dos.writeShort(liveBackScene);
		dos.writeByte(liveBackPos);
		dos.writeBoolean(bBuyFly);
		// Role 1's possibly player-chosen name is saved.
		dos.writeUTF(roleNames[0]);
		dos.writeBoolean(isChangeBody);
		
		return bos.toByteArray();
	}

	public static void getDataFromBytes(byte[] data) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);
			// Skips the three header strings written by save.
			dis.readUTF();
			dis.readUTF();
			dis.readUTF();

			phase = dis.readByte();
			SceneCanvas.self.game.sceneNum = dis.readByte();
			// The sound flag is read and discarded.
			dis.readByte();
			int readLen;
			readLen = dis.readShort();
			// A zero count leaves the existing field as it was, so earlier state remains unless
			// clearAllData ran first.
			if (readLen > 0) {
				killedBossRoleId = new short[readLen];
				for (int j = 0; j < killedBossRoleId.length; j++) {
					killedBossRoleId[j] = dis.readShort();
				}
			}
			
			readLen = dis.readShort();
			if (readLen > 0) {
				enemyUpId = new short[readLen];
				for (int j = 0; j < enemyUpId.length; j++) {
					enemyUpId[j] = dis.readShort();
				}
			}
			
			readLen = dis.readShort();
			if (readLen > 0) {
				openedTreasureBox = new short[readLen];
				for (int i = 0; i < readLen; i++) {
					openedTreasureBox[i] = dis.readShort();
				}
			}
			readLen = dis.readShort();
			if (readLen > 0) {
				removedRock = new short[readLen];
				for (int i = 0; i < readLen; i++) {
					removedRock[i] = dis.readShort();
				}
			}
			
			readLen = dis.readShort();
			if (readLen > 0) {
				finishedEvent = new int[readLen];
				for (int i = 0; i < readLen; i++) {
					// Event ids come back from shorts into the int array.
					finishedEvent[i] = dis.readShort();
				}
			}
			readLen = dis.readShort();
			if (readLen > 0) {
				openedSwitch = new short[readLen];
				for (int i = 0; i < readLen; i++) {
					openedSwitch[i] = dis.readShort();
				}
			}
			readLen = dis.readShort();
			if (readLen > 0) {
				openedDoor = new short[readLen];
				for (int i = 0; i < readLen; i++) {
					openedDoor[i] = dis.readShort();
				}
			}
			short readShort;
			readShort = dis.readShort();
			if (readShort > 0) {
				taskIds = new short[readShort];
				for (int i = 0; i < readShort; i++) {
					taskIds[i] = dis.readShort();
				}
			}

			readLen = dis.readByte();
			if (readLen > 0) {
				teamIds = new byte[readLen];
				for(int i=0;i<teamIds.length;i++){
					teamIds[i] = dis.readByte();
				}
			}
			
			readShort = dis.readShort();
			if (readShort > 0) {
				teamItems = new short[readShort][2];
				for(int i=0;i<teamItems.length;i++){
					teamItems[i][0] = dis.readShort();
					teamItems[i][1] = dis.readShort();
				}
			}
			
			readLen = dis.readByte();
			if (readLen > 0) {
				stuff = new short[readLen][][];
				for(int i=0;i<readLen;i++){
					int temp=dis.readByte();
					if(temp>0){
						stuff[i]=new short[temp][2];
						for (int j = 0; j < stuff[i].length; j++) {
							stuff[i][j][0] = dis.readByte();
							stuff[i][j][1] = dis.readShort();
						}
					}
				}
			}
			// The bag is always rebuilt with exactly 8 slots, matching the writer's fixed loop.
			realEquipInBag = new Equip[8][];
			for (int j = 0; j < 8; j++) {
				readShort = dis.readShort();
				if (readShort > 0) {
					realEquipInBag[j] = new Equip[readShort];
					for (int i = 0; i < realEquipInBag[j].length; i++) {
						short n = dis.readShort();
						if (n > 0) {
							// Built from the number alone, then every saved field overwrites the
							// defaults.
							realEquipInBag[j][i] = new Equip(n);
							realEquipInBag[j][i].rank = dis.readByte();
							realEquipInBag[j][i].level = dis.readByte();
							realEquipInBag[j][i].updateNum = dis.readByte();
							realEquipInBag[j][i].baseEquipEffect = dis.readShort();
							realEquipInBag[j][i].addEquipAtk = dis.readShort();
							realEquipInBag[j][i].addEquipDef = dis.readShort();
							realEquipInBag[j][i].addEquipHPMax = dis.readShort();
							realEquipInBag[j][i].addEquipMPMax = dis.readShort();
							realEquipInBag[j][i].special_force = dis.readShort();// 增加力量
							realEquipInBag[j][i].special_bodyMove = dis.readShort();// 增加身法
							realEquipInBag[j][i].special_phisicalStrength = dis.readShort();// 增加体力
							realEquipInBag[j][i].special_intellect = dis.readShort();// 增加智力
							realEquipInBag[j][i].special_hpMax = dis.readShort();// 增加HP上限
							realEquipInBag[j][i].special_mpMax = dis.readShort();// 增加MP上限
							realEquipInBag[j][i].special_speed = dis.readShort();// 增加速度
							realEquipInBag[j][i].special_dodge = dis.readShort();// 增加躲闪
							realEquipInBag[j][i].add_force1 = dis.readShort();// 增加力量
							realEquipInBag[j][i].add_bodyMove1 = dis.readShort();// 增加身法
							realEquipInBag[j][i].add_phisicalStrength1 = dis.readShort();// 增加体力
							realEquipInBag[j][i].add_intellect1 = dis.readShort();// 增加智力
							realEquipInBag[j][i].add_force2 = dis.readShort();// 增加力量
							realEquipInBag[j][i].add_bodyMove2 = dis.readShort();// 增加身法
							realEquipInBag[j][i].add_phisicalStrength2 = dis.readShort();// 增加体力
							realEquipInBag[j][i].add_intellect2 = dis.readShort();// 增加智力
							realEquipInBag[j][i].haveCondition = dis.readBoolean();
						}
					}
				}
			}
			money=dis.readInt();
			if(money<0){
				money=99999;
			}
			readLen = dis.readByte();
			if (readLen >0) {	
				roleDatas = new RoleData[readLen ];
				for (int j = 0; roleDatas != null && j < roleDatas.length; j++) {
					roleDatas[j] = new RoleData();
					roleDatas[j].id = dis.readByte();
					int temp=dis.readByte();
					if(temp>0){
						roleDatas[j].statusData = new int[temp];
						for (int i = 0; i < temp; i++) {
							roleDatas[j].statusData[i] = dis.readInt();
						}
					}
					roleDatas[j].latent = dis.readShort();
					roleDatas[j].knack = dis.readShort();
					int skLen=dis.readByte();
					if(skLen>0){
						roleDatas[j].skill = new Skill[skLen];
						for (int i = 0; i < roleDatas[j].skill.length; i++) {
							byte sId = dis.readByte();
							// Each skill is rebuilt from its id and then given the saved level and
							// stat values.
							roleDatas[j].skill[i] = new Skill(sId);
							roleDatas[j].skill[i].level = dis.readByte();
							roleDatas[j].skill[i].levelMax = dis.readByte();
							roleDatas[j].skill[i].series = dis.readByte();
							roleDatas[j].skill[i].baseSkillDamage = dis.readShort();
							roleDatas[j].skill[i].force = dis.readShort();
							roleDatas[j].skill[i].mpMax = dis.readShort();
							roleDatas[j].skill[i].hpMax = dis.readShort();
							roleDatas[j].skill[i].bodyMove = dis.readShort();
							roleDatas[j].skill[i].atk_Out = dis.readShort();
							roleDatas[j].skill[i].atk_In = dis.readShort();
							roleDatas[j].skill[i].addSkillDamage = dis.readShort();
							roleDatas[j].skill[i].add_force = dis.readShort();
							roleDatas[j].skill[i].add_MPMax = dis.readShort();
							roleDatas[j].skill[i].add_HPMax = dis.readShort();
							roleDatas[j].skill[i].add_BodyMove = dis.readShort();
							roleDatas[j].skill[i].add_Atk_Out = dis.readShort();
							roleDatas[j].skill[i].add_Atk_In = dis.readShort();
							roleDatas[j].skill[i].sRange=dis.readByte();
						}
					}
					int len=dis.readShort();
					if (len > 0) {
						roleDatas[j].equip = new Equip[len];
						for (int i = 0; i < roleDatas[j].equip.length; i++) {
							short n = dis.readShort();
							if (n > 0) {
								roleDatas[j].equip[i] = new Equip(n);
								roleDatas[j].equip[i].rank = dis.readByte();
								roleDatas[j].equip[i].level = dis.readByte();
								roleDatas[j].equip[i].updateNum = dis.readByte();
								roleDatas[j].equip[i].baseEquipEffect = dis.readShort();
								roleDatas[j].equip[i].addEquipAtk = dis.readShort();
								roleDatas[j].equip[i].addEquipDef = dis.readShort();
								roleDatas[j].equip[i].addEquipHPMax = dis.readShort();
								roleDatas[j].equip[i].addEquipMPMax = dis.readShort();
								roleDatas[j].equip[i].special_force = dis.readShort();// 增加力量
								roleDatas[j].equip[i].special_bodyMove = dis.readShort();// 增加身法
								roleDatas[j].equip[i].special_phisicalStrength = dis.readShort();// 增加体力 
								roleDatas[j].equip[i].special_intellect = dis.readShort();// 增加智力
								roleDatas[j].equip[i].special_hpMax = dis.readShort();// 增加HP上限
								roleDatas[j].equip[i].special_mpMax = dis.readShort();// 增加MP上限 
								roleDatas[j].equip[i].special_speed = dis.readShort();// 增加速度
								roleDatas[j].equip[i].special_dodge = dis.readShort();// 增加躲闪
								roleDatas[j].equip[i].add_force1 = dis.readShort();// 增加力量
								roleDatas[j].equip[i].add_bodyMove1 = dis.readShort();// 增加身法
								roleDatas[j].equip[i].add_phisicalStrength1 = dis.readShort();// 增加体力
								roleDatas[j].equip[i].add_intellect1 = dis.readShort();// 增加智力
								roleDatas[j].equip[i].add_force2 = dis.readShort();// 增加力量
								roleDatas[j].equip[i].add_bodyMove2 = dis.readShort();// 增加身法
								roleDatas[j].equip[i].add_phisicalStrength2 = dis.readShort();// 增加体力
								roleDatas[j].equip[i].add_intellect2 = dis.readShort();// 增加智力
								roleDatas[j].equip[i].haveCondition = dis.readBoolean();
							}
						}
					}
					roleDatas[j].xPosition = dis.readShort();
					roleDatas[j].yPosition = dis.readShort();
					roleDatas[j].currentDirect= dis.readByte();
				}
			}
			

			liveBackScene=dis.readShort();
			liveBackPos=dis.readByte();
			bBuyFly=dis.readBoolean();
			roleNames[0]=dis.readUTF();
			isChangeBody=dis.readBoolean();

		} catch (Exception e) {
			e.printStackTrace();
		}
		afterLoad = true;
	}

	/**
	 * Opens the store (creating it if needed) and overwrites its record, or adds one to an empty
	 * store, so a failed write leaves the old record in place. The store therefore holds exactly one
	 * record, and the readers take the first record they enumerate.
	 * Failures are printed, not thrown, so callers cannot tell whether the write took place.
	 */
	public static void writeDataToRms(String recordName, byte[] bytes) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(recordName, true);
		} catch (RecordStoreFullException ex) {
			ex.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		try {
			if (rs.getNumRecords() > 0) {
				// Overwrites the first record in place instead of adding another.
				rs.setRecord(rs.enumerateRecords(null, null, false).nextRecordId(), bytes, 0, bytes.length);
			} else {
				rs.addRecord(bytes, 0, bytes.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException e) {
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the first record of the named store, or null when the store is missing or empty.
	 */
	public static byte[] readDataFromRms(String recordName) {
		RecordStore rs = null;
		byte[] data = null;
		try {
			rs = RecordStore.openRecordStore(recordName, false);
			if (rs != null) {
				RecordEnumeration enumRec = rs.enumerateRecords(null, null,
						false);
				while (enumRec.hasNextElement()) {
					int rId = enumRec.nextRecordId();
					data = rs.getRecord(rId);
					break;
				}
			}
		} catch (RecordStoreFullException ex) {
			ex.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException e) {

			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	public static void scrollNote(Graphics g, String note, int sX, int y, int size, int color,int type,int outColor,int index) {
		// Grows the offset and delay arrays until they have index entries. New entries start at
		// offset 0 with delay 10. For example, with no arrays and index 3, three entries are
		// added. index is 1-based.
		if (noteXOffset == null || index >= noteXOffset.length) {
			int len=index;
			if(noteXOffset!=null)
				len-=noteXOffset.length;
			for(int i=0;i<len;i++){
				noteXOffset=Tools.addToShortArr(noteXOffset, (short)0);
				noteDelay=Tools.addToShortArr(noteDelay, (short)10);
			}
		}
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		// The clip confines the scrolling line to its width. The caller's clip is restored at the
		// end.
		g.setClip(sX, y, size, Tools.FONT_ROW_SPACE+y);
		// type 0 draws plain text. Any other type draws it with an outColor shadow.
		if(type==0){
			g.setColor(color);
			g.drawString(note, sX + noteXOffset[index - 1], y, Graphics.LEFT | Graphics.TOP);			
		}else{
			Tools.drawFontWithShadow(g, note, sX + noteXOffset[index - 1], y, color, outColor, Graphics.LEFT | Graphics.TOP);						
		}
		// Same pause-then-scroll cycle as the save-slot text, kept separately for each line index.
		if (noteXOffset[index - 1] + Tools.myFont.stringWidth(note) > size) {
			if (noteDelay[index - 1] < 10) {
				noteDelay[index - 1]++;
			} else {
				if (Config.model.equals("D608") || Config.model.equals("N7610")
						|| Config.model.equals("X800")
						|| Config.model.equals("E398")
						|| Config.model.equals("L6")
						|| Config.model.equals("L7")
						|| Config.model.equals("K1")
						|| Config.model.equals("N6230i")
						|| Config.model.equals("N5500")) {
					noteXOffset[index - 1] -= 3;
				} else {
					noteXOffset[index - 1]--;
				}
				if (noteXOffset[index - 1] + Tools.myFont.stringWidth(note)<=size) {
					noteDelay[index - 1] = 0;
				}
			}
		}else{
			if (noteDelay[index - 1] < 10) {
				noteDelay[index - 1]++;
			} else {
				if (noteXOffset[index - 1] < 0) {
					noteXOffset[index - 1] = 0;
					noteDelay[index - 1] = 0;
				}
			}
		}
		g.setClip(cx, cy, cw, ch);
	}
	
	/**
	 * Resets every line to offset 0 with delay 0, so each waits the full 10 frames before
	 * scrolling again.
	 */
	public static void updataOffSet(){
		for(int i=0;noteXOffset!=null&&i<noteXOffset.length;i++){
			noteXOffset[i]=0;
			noteDelay[i]=0;
		}
	}
	
	public static void drawMsgBg(Graphics g,String str,int sx,int sy,int size,int color){
		// On screens at least 176 wide and not on a fixed list of device models, it loads the left
		// cap and tile images and mirrors the left cap to make the right one. Otherwise a rounded
		// box is drawn, unless the images were loaded on an earlier call.
		if ((!Config.model.equals("S700"))
				&&(!Config.model.equals("D608"))
				&&(!Config.model.equals("E398"))
				&&(!Config.model.equals("L7"))
				&&(!Config.model.equals("K1"))
				&&(!Config.model.equals("L6"))
				&&(!Config.model.equals("N6230i"))
				&&(!Config.model.equals("N5500"))
				&&(!Config.model.equals("N7610"))
				&&(!Config.model.equals("X800"))&&SceneCanvas.self.width>=176) {
			msgBack1 = Pool.getImageFromPool("/gf/msg1.gf", 1);
			msgBack2 = Pool.getImageFromPool("/gf/msg2.gf", 1);
			msgBack3 = Image.createImage(msgBack1, 0, 0, msgBack1.getWidth() , msgBack1.getHeight(), Sprite.TRANS_MIRROR);
		}
		int subY=1;
		int dbustY = sy+subY;
		if (msgBack1 != null) {
			// Centres the text row vertically within the image bar.
			dbustY += (msgBack1.getHeight() - Tools.FONT_ROW_SPACE) / 2;
		} 
		if(msgBack1 != null){
			int offset=5;
			// The middle tiles cover the width minus 5 px at each end. For example, a size of 200
			// with 16 px tiles draws 11 tiles.
			int count=(size-offset*2)/msgBack2.getWidth();
			for(int i=0;i<count;i++){
				g.drawImage(msgBack2, sx + offset + msgBack2.getWidth() * i, sy, Graphics.LEFT | Graphics.TOP);
			}
			g.drawImage(msgBack1, sx, sy, Graphics.LEFT | Graphics.TOP);
			g.drawImage(msgBack3,sx+size , sy, Graphics.RIGHT | Graphics.TOP);
		}else{
			g.setColor(0xDCD17F);
			g.fillRoundRect(sx, sy, size, Tools.FONT_ROW_SPACE+subY*2, 4, 4);
			g.setColor(0x000000);
			g.drawRoundRect(sx, sy, size, Tools.FONT_ROW_SPACE+subY*2, 4, 4);
		}
		int noteX = sx;
		int noteW = size;
		// The end caps take 20 px on each side, so the text area narrows by 40.
		if(msgBack1!=null){
			noteX+=20;
			noteW-=40;
		}
		// Text as wide as the area or wider scrolls using line slot 1. Shorter text is centred.
		if (Tools.myFont.stringWidth(str) >= noteW) {
			GameData.scrollNote(g, str, noteX, dbustY, noteW, color,0,0, 1);
		} else {
			g.setColor(color);
			g.drawString(str, noteX + noteW / 2,dbustY, Graphics.HCENTER | Graphics.TOP);
		}
	}
	
	public static void setPage(int dataLength,int ww){
		maxPage = 0;
		curPage=0;
		// Lines per page is the height minus 6, divided by the row spacing. Pages are rounded up,
		// so ww 100, a row of 16 and 12 lines give 6 lines per page and 2 pages.
		note_max_lines = (byte) ((ww-6) / Tools.FONT_ROW_SPACE);
		maxPage = dataLength / note_max_lines;//最大页数
		if ((dataLength % note_max_lines) != 0) {
			maxPage++;
		}
	}
	public static void drawStringPage(Graphics g, String[] str, int sx,int sy, int color) {
		if (str != null) {
			g.setColor(color);
			// Draws only the current page's slice, starting at line curPage × note_max_lines.
			for (int i = curPage* note_max_lines; i < str.length && i < curPage* note_max_lines + note_max_lines; i++) {
				g.drawString(str[i], sx + 3, sy + 3 + (i - curPage* note_max_lines) * Tools.FONT_ROW_SPACE, Graphics.LEFT | Graphics.TOP);
			}
			StringBuffer info = new StringBuffer();
			// The hint shows the previous-page label only after the first page and the next-page
			// label only before the last, with a separator when both apply.
			if (curPage > 0) {
					info.append("上页");
			}
			if (curPage > 0&&curPage<maxPage-1) {
					info.append(" / ");
			}
			if (curPage < maxPage-1) {
			info.append("下页");
			}

			if(curPage > 0){
				// The left cursor is the same image rotated 180° and placed left of the hint. Both
				// cursors move by the canvas shock offset in opposite directions.
				Image img = Pool.getImageFromPool(Resource.CLOUD_CURSOR, 1);
				int xtemp = SceneCanvas.self.width/2-Tools.myFont.stringWidth(info.toString())/2;
				Tools.drawClipImg(
						g,
						img,
						img.getWidth(),
						img.getHeight(),
						0,
						xtemp - SceneCanvas.self.shock,
						SceneCanvas.self.height-6,
						Graphics.RIGHT |Graphics.BOTTOM,Sprite.TRANS_ROT180);
			}
			g.setColor(0xff0000);
			g.drawString(info.toString(), SceneCanvas.self.width / 2,SceneCanvas.self.height-6, Graphics.HCENTER | Graphics.BOTTOM);
			if (curPage < maxPage-1) {
		    Image img = Pool.getImageFromPool(Resource.CLOUD_CURSOR, 1);
		    int xtemp = Tools.myFont.stringWidth(info.toString())/2+SceneCanvas.self.width/2;
		    g.drawImage(img, xtemp + SceneCanvas.self.shock,SceneCanvas.self.height-6, Graphics.LEFT|Graphics.BOTTOM);
			}
		}
	}
	
}
