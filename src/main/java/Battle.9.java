import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Battle {
    byte[] cmdRoleQueue;
    int attackStep;
    boolean autoBattle;
    byte battleIndex;
    String[] battleOverInfo;
    byte battleState;
    boolean bossBattle;
    short[][] canUsedItems;
    byte cmdRoleIndex;
    byte commandState;
    MySprite[] enemySprite;
    boolean inAutoBattle;
    short index;
    ScrollPan itemPans;
    byte loadingPercent;
    Message meg;
    byte menuIndex;
    ScrollPan menuPan;
    public boolean pauseStep;
    byte roleIndex;
    MySprite[] roles;
    boolean showInfo;
    byte showLoadingPercent;
    ScrollPan skillPans;
    byte state;
    Image sword;
    Image swordred;
    boolean visible = false;

    /**
     * Counts first, then fills, so the array has exactly one slot per living enemy. An enemy
     * counts as alive when enemyData[0] is above zero. Returns an empty array when none are alive.
     */
    public byte[] getLivedEnemysIndex() {
        byte[] enemyIndexs;
        int i;
        int index;
        int liveCount = 0;
        for (i = 0; i < this.enemySprite.length; i++) {
            if (this.enemySprite[i].enemyData[0] > 0) {
                liveCount++;
            }
        }
        enemyIndexs = new byte[liveCount];
        index = 0;
        for (i = 0; i < this.enemySprite.length; i++) {
            if (this.enemySprite[i].enemyData[0] > 0) {
                // enemy indices are offset by 10 from role indices
                enemyIndexs[index] = (byte) (i + 10);
                index++;
            }
        }
        return enemyIndexs;
    }

    /**
     * Boss and story battles cost no money. Otherwise the loss is half the money, capped at 1000:
     * 1500 gives 750, 5000 gives 1000. At exactly 2000 both rules give 1000.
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
        this.index = (short) 0;
        this.battleState = (byte) 5;
        // Role state is written back to GameData after the loss screen (battleState 5) is set up.
        GameData.updateRoleData(this.roles);
    }

    /**
     * In auto battle no commands are collected and the round starts at once.
     */
    public void newTurn() {
        updateCanUsedItems();
        changeTurnEffect();
        if (this.autoBattle) {
            this.inAutoBattle = true;
        } else {
            this.inAutoBattle = false;
        }
        if (this.inAutoBattle) {
            this.battleIndex = (byte) 0;
            this.attackStep = 0;
            startBattle();
            return;
        }
        this.battleState = (byte) 1;
        this.commandState = (byte) 0;
        this.battleIndex = (byte) 0;
        this.attackStep = 0;
        this.cmdRoleIndex = (byte) 0;
        this.roleIndex = this.cmdRoleQueue[this.cmdRoleIndex];
        // Skips to the first queued role whose statusData[3] is above zero. If there is none,
        // cmdRoleIndex stays 0 and roleIndex stays on that role.
        if (this.roles[this.roleIndex].statusData[3] <= 0) {
            int i = 0;
            while (i < this.cmdRoleQueue.length) {
                if (this.roles[this.cmdRoleQueue[i]].statusData[3] > 0) {
                    this.cmdRoleIndex = (byte) i;
                    this.roleIndex = this.cmdRoleQueue[this.cmdRoleIndex];
                    break;
                }
                i++;
            }
        }
        this.menuIndex = (byte) 0;
        // menuPan can still be null here, so the reset is guarded.
        if (this.menuPan != null) {
            this.menuPan.selectedIndex = 0;
        }
    }

    /**
     * Builds a new pan each call, so entries from the previous role are dropped. A null skill list
     * gives an empty pan.
     */
    public void initSkillPan() {
        Image icon = null;
        int clipw = 0;
        int cliph = 0;
        int clipIndex = 0;
        this.skillPans = null;
        this.skillPans = new ScrollPan();
        this.skillPans.showtype = Config.pansShowType;
        this.skillPans.type = (byte) 0;
        this.skillPans.setShowBackground(false);
        this.skillPans.setShowBorder(false);
        // Skill ids are 1-based, so every table lookup uses id - 1.
        for (int i = 0; this.roles[this.roleIndex].battleRealSkill != null && i < this.roles[this.roleIndex].battleRealSkill.length; i++) {
            // Icons are loaded only for showtype 2 (icon only) and 3 (text and icon). Type 1 is
            // text only, and any other value adds no entries.
            if (this.skillPans.showtype > (byte) 1) {
                icon = Pool.getImageFromPool(Skill.skillIconStr[Skill.skillIcon[this.roles[this.roleIndex].battleRealSkill[i].id - 1][0] - 1][0], (byte) 1);
                clipw = Integer.parseInt(Skill.skillIconStr[Skill.skillIcon[this.roles[this.roleIndex].battleRealSkill[i].id - 1][0] - 1][1]);
                cliph = Integer.parseInt(Skill.skillIconStr[Skill.skillIcon[this.roles[this.roleIndex].battleRealSkill[i].id - 1][0] - 1][2]);
                clipIndex = Skill.skillIcon[this.roles[this.roleIndex].battleRealSkill[i].id - 1][1] - 1;
            }
            if (this.skillPans.showtype == (byte) 1) {
                this.skillPans.addItem(Skill.skillLib[this.roles[this.roleIndex].battleRealSkill[i].id - 1], this.roles[this.roleIndex].battleRealSkill[i].id, this.roles[this.roleIndex].battleRealSkill[i].level, 255);
            } else if (this.skillPans.showtype == (byte) 2) {
                this.skillPans.addItem(icon, clipw, cliph, clipIndex, this.roles[this.roleIndex].battleRealSkill[i].id, this.roles[this.roleIndex].battleRealSkill[i].level, 255);
            } else if (this.skillPans.showtype == (byte) 3) {
                this.skillPans.addItem(Skill.skillLib[this.roles[this.roleIndex].battleRealSkill[i].id - 1], icon, clipw, cliph, clipIndex, this.roles[this.roleIndex].battleRealSkill[i].id, this.roles[this.roleIndex].battleRealSkill[i].level, 255);
            }
        }
        // The selection is set only when there is at least one entry.
        if (this.skillPans.getSize() > 0) {
            this.skillPans.selectedIndex = 0;
        }
    }

    public void initItemPan() {
        Image icon = null;
        int clipw = 0;
        int cliph = 0;
        int clipIndex = 0;
        this.itemPans = null;
        this.itemPans = new ScrollPan();
        this.itemPans.showtype = Config.pansShowType;
        this.itemPans.type = (byte) 1;
        this.itemPans.setShowBackground(false);
        this.itemPans.setShowBorder(false);
        // Each row holds the item id at [0], which is 1-based, and at [1] a value passed in the
        // slot where the skill pan passes a level. A null canUsedItems gives an empty pan.
        for (int i = 0; this.canUsedItems != null && i < this.canUsedItems.length; i++) {
            if (this.itemPans.showtype > (byte) 1) {
                icon = Pool.getImageFromPool(GameData.itemIconStr[GameData.itemIcon[this.canUsedItems[i][0] - 1][0] - 1][0], (byte) 1);
                clipw = Integer.parseInt(GameData.itemIconStr[GameData.itemIcon[this.canUsedItems[i][0] - 1][0] - 1][1]);
                cliph = Integer.parseInt(GameData.itemIconStr[GameData.itemIcon[this.canUsedItems[i][0] - 1][0] - 1][2]);
                clipIndex = GameData.itemIcon[this.canUsedItems[i][0] - 1][1] - 1;
            }
            if (this.itemPans.showtype == (byte) 1) {
                this.itemPans.addItem(GameData.itemLib[this.canUsedItems[i][0] - 1], this.canUsedItems[i][0], this.canUsedItems[i][1], 255);
            } else if (this.itemPans.showtype == (byte) 2) {
                this.itemPans.addItem(icon, clipw, cliph, clipIndex, this.canUsedItems[i][0], this.canUsedItems[i][1], 255);
            } else if (this.itemPans.showtype == (byte) 3) {
                this.itemPans.addItem(GameData.itemLib[this.canUsedItems[i][0] - 1], icon, clipw, cliph, clipIndex, this.canUsedItems[i][0], this.canUsedItems[i][1], 255);
            }
        }
        if (this.itemPans.getSize() > 0) {
            this.itemPans.selectedIndex = 0;
        }
    }

    /**
     * The fill is scaled to the inner width barLength - 2. For example, barLength 32, curHP 45 and
     * maxHP 90 give 15 pixels. maxHP must not be zero or the integer division throws. A small
     * curHP that rounds down to 0 draws no fill.
     */
    public void drawEnemyHPBar(Graphics g, int curHP, int maxHP, int barLength, int x, int y) {
        short hpbarLength = (short) (((barLength - 2) * curHP) / maxHP);
        int redBarX = x;
        int redBarY = y;
        // The black frame and inner lines are drawn first so the coloured fill goes on top.
        g.setColor(0);
        g.drawRect(redBarX, redBarY, barLength, 3);
        g.setColor(0);
        g.drawLine(redBarX + 1, redBarY + 1, (redBarX + 1) + (barLength - 2), redBarY + 1);
        g.drawLine(redBarX + 1, redBarY + 2, (redBarX + 1) + (barLength - 2), redBarY + 2);
        if (hpbarLength > 0) {
            g.setColor(13452288);
            g.drawLine(redBarX + 1, redBarY + 1, (redBarX + 1) + hpbarLength, redBarY + 1);
            g.setColor(13456640);
            g.drawLine(redBarX + 1, redBarY + 2, (redBarX + 1) + hpbarLength, redBarY + 2);
        }
    }

    public void showMes(String note, byte showType) {
        this.showInfo = true;
        if (this.meg == null) {
            this.meg = new Message();
        }
        // The box is four rows tall and vertically centred. Its width leaves a margin equal to x
        // on both sides.
        this.meg.setPosotion(10, (SceneCanvas.self.height / 2) - (Tools.FONT_ROW_SPACE * 2));
        this.meg.setSize(SceneCanvas.self.width - (this.meg.x * 2), (Tools.FONT_ROW_SPACE * 4) + 10);
        this.meg.showMessage(note, showType);
    }

    public void paintMeg(Graphics g) {
        if (this.showInfo) {
            // The touch command is reset on every paint while the message is shown.
            TouchManager.changeTouchCmd(0);
            if (this.meg != null) {
                this.meg.paint(g);
            }
        }
    }

    public void logicOfMeg(int gameAction) {
        if (this.meg != null && this.meg.visible) {
            if (gameAction == 1) {
                this.meg.scrollUp();
            } else if (gameAction == 6) {
                this.meg.scrollDown();
            } else if (gameAction == Key.LEFT_SOFT || gameAction == 8) {
                // For type 0, confirming pages down until the end and only then closes.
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
        // Dropping the message means the next showMes builds a new one.
        this.meg = null;
    }

    class ClearEnemyTask extends TimerTask {
        byte count;
        MySprite sprite;

        /**
         * Visibility flips on counts 2, 4, 6, 8 and 10. On count 11 the task cancels, drops the
         * image and releases pauseStep, which holds the battle until the blink ends.
         */
        public void run() {
            this.count = (byte) (this.count + 1);
            if (this.count > 10) {
                cancel();
                this.sprite.roleImg = null;
                Battle.this.pauseStep = false;
            } else if (this.count % 2 == 0) {
                this.sprite.visible = !this.sprite.visible;
            }
        }
    }

    class Loading implements Runnable {
        Thread innerThread = null;

        public Loading() {
            // The loading images are skipped for the listed models and for 128-pixel-wide screens.
            if (!(Config.model.equals("S700") || Config.model.equals("D608") || Config.model.equals("E398") || Config.model.equals("L7") || Config.model.equals("K1") || Config.model.equals("L6") || Config.model.equals("N6230i") || Config.model.equals("N5500") || SceneCanvas.self.width == 128)) {
                Battle.this.sword = Pool.getImageFromPool("/gf/load.gf", (byte) 1);
                Battle.this.swordred = Pool.getImageFromPool("/gf/loading.gf", (byte) 1);
            }
            this.innerThread = new Thread(this);
            this.innerThread.start();
        }

        public void run() {
            // state and visible change only after init() returns. The loading images are then
            // released.
            Battle.this.init();
            if (Config.moreSleep) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Battle.this.state = (byte) 1;
            Battle.this.visible = true;
            Battle.this.sword = null;
            Battle.this.swordred = null;
            Battle.this.loadingPercent = (byte) 0;
            Battle.this.showLoadingPercent = (byte) 0;
            GameData.tipArr = null;
        }
    }
}
