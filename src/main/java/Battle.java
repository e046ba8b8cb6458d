import java.util.Timer;
import javax.microedition.lcdui.Image;

public class Battle {
	public static final byte GONGJI = 0, JINENG = 1, WUPIN = 2, ZIDONG = 3,
			TAOPAO = 4;
	private static byte PLAYERTURN = 1, ENEMYTURN = 2;
	
	byte[] enemyIds ;
	short[] enemyX = null, enemyY = null;
	byte enemyCount = 0 ;
	
	Message meg ;
	Timer timer;
	
	public boolean checkAllowBattle() 
	{
		// A battle can start when enemies were given for this battle or the current scene has its
		// own; both null means no battle.
		return (enemyIds != null || SceneCanvas.self.game.sceneEnemys != null);
	}
	
	public void start() 
	{
		// Starting only creates the loader; no other battle field is reset here.
		loading = new Loading();
	}
	
	Loading loading;
	private boolean turnTimerOn;
	private byte whoTurn;
	/**
	 * State codes start at 1, so a new Battle whose state is still 0 matches none of them.
	 */
	static final byte STATE_COMMAND = 1;
	static final byte STATE_PLAYERACT = 2;
	static final byte STATE_ENEMYACT = 3;
	static final byte STATE_WIN = 4;
	static final byte STATE_LOSE = 5;

	byte state;
	byte battleState;
		
	boolean bossBattle;
	byte enemyIndex,menuIndex,roleIndex,beatRoleIndex;
	int fontCor = 0xff0000 , fontOverCor = 0xffFFFF ;
	
	byte battleIndex;

	byte shock;

	Image yinYing, qiImg;
	
	MySprite [] enemySprite;
	MySprite[] roles;
	Animate battleEffectAni ;

	String[] menuStr;

	short[] roleY, roleX ;

	ScrollPan menuPan, itemPans, skillPans;

	String battleOverInfo[];
	String enemyAttackScript;

	byte enemyChoosedSkillNum;
	boolean enemyCanUseSkill = false;
	boolean dodgeSuccess = false;

	byte[][] actStep;
	byte[][] effectStep;
	int attackStep;
	boolean haveDoAct;
	public boolean pauseStep;

	byte[] damageFlash;
	byte[][] headNum;
	short[][] canUsedItems;

	byte loadingPercent, showLoadingPercent;

	static final byte ACT_ATTACK = 0, ACT_USESKILL = 1 , ACT_USEITEM = 2, ACT_DEFENCE = 3;
	/**
	 * Skill and item input each take two steps, and each target-choosing state is one above its
	 * choosing state.
	 */
	static final byte
	CMD_MENU_CHOOSING = 0,
	CMD_ATK_CHOOSING = 1,
	CMD_SKILL_CHOOSESKILL = 2,
	CMD_SKILL_CHOOSESKILL_CHOOSETARGET = 3,
	CMD_ITEM_CHOOSEITEM = 4,
	CMD_ITEM_CHOOSEITEM_CHOOSETARGET = 5
	;
	
	byte [] drawRoleOrder;

	boolean haveDoHide ;

	short index ;

	/**
	 * A byte field left unset reads as 0, which is the loading phase.
	 */
	static final byte  ST_LOADING = 0, ST_GAMEING = 1 ;

	boolean autoBattle;

	boolean showInfo, inAutoBattle ;

	boolean visible = false;

	short menuBackWH;
	short menuWordH, menuWordW;

	int numberW = 6, numberH = 7;

	Image [] enemyFlash,
	 changefaceImg , battlefaceImg;
	Image whiteNumber, redNumber;
	Animate [] backAni ;
	Image finger,
	backImg, 
	 menuBack,
	 bBack, command_words,
	 sword, swordred;

	int bg2X;
	short barLength = 48 , stateBgHeight;

	byte enemyNextAct;

	byte cmdRoleIndex ;
	byte [] cmdRoleQueue;

	byte  commandState ;

	short itemIndex ;

	byte skillIndex ;

	short[][] queue;

}
