/*
 * Drives the game's opening screens as a state machine coded in bytes. A background thread loads
 * cover images, story text and music while a progress bar is painted. Control then moves to an
 * optional intro animation, the main menu, and screens for help, about, settings, save loading and
 * a scrolling story. The game loop calls run once per tick, which advances animations and the
 * story scroll and then paints the current state; key events arrive through keyPressed, and
 * pointerPressed maps touches onto the same soft-key actions. The state field, menuIndex and
 * keyMask are shared by these paths, and keyMask is set when a game is about to start, after which
 * all input is ignored. Whether the intro has been seen is kept across runs by the mere existence
 * of a named record store.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class Menu {
    /**
     * Codes held in state; run, paint and keyPressed each branch on them, so every value must stay
     * distinct.
     */
    static byte STATE_NONE = 0;
    static byte STATE_LOADING = 1;
    static byte STATE_STARTMOV = 2;
    static byte STATE_MENU = 3;
    static byte STATE_HELP = 4;
    static byte STATE_SETUP = 5;
    static byte STATE_STORYMOV = 7;//剧情动画
    static byte STATE_STORYEND = 8;//剧情结束
    static byte STATE_ABOUT = 9;//关于我们
    static byte STATE_LOADSAVE = 10;//读档
    //属性
    byte state;
    /**
     * Cover and intro animation; built once in loadRes and set to null when a game starts or the
     * story ends, so it is no longer advanced or drawn.
     */
    Animate aniSprite;
    Image menuBack;
    Image smallCloud, midCloud, bigCloud;
    /**
     * Left x of each cloud layer; drawCoverAv moves them and wraps them back to just off the left
     * edge.
     */
    short small_startX = 50, mid_startX = 30, big_startX = 16;
    /**
     * Pixels each layer moves every third tick, so the big cloud drifts three times as fast as the
     * small one.
     */
    short small_v = 1, mid_v = 2, big_v = 3;
    Image title;
    /**
     * Track name read from the story file; played on the cover and started again when music is
     * switched back on in settings.
     */
    String coverMuisic;
    /**
     * Empty and filled progress images; Loading fetches them only on some devices, and when either
     * is null paint draws a line bar instead.
     */
    Image sword, swordred;
    /**
     * Real progress, set by loadRes in steps of 0, 10, 30, 50 and 100.
     */
    byte loadingPercent;
    /**
     * Displayed progress; paint keeps it at or above loadingPercent and lets it creep ahead by 5
     * every other tick.
     */
    byte showLoadingPercent;
    Loading loading;
    /**
     * Six-row label strip and arrow image; the strip is only loaded under Config.useStart, and
     * whether it is null picks the text fallback on every screen.
     */
    Image menuZiImg, lTriangle;
    /**
     * Index into usedMenu; it also picks which strip row is used as the header of the sub-screens.
     */
    byte menuIndex;
    String[] usedMenu;
    /**
     * Arrow offset of 0 or 3 pixels, toggled in run so the menu arrows jiggle.
     */
    byte shock;
    String story;
    /**
     * Story split into lines no wider than the screen minus 40 pixels.
     */
    String[] storyArr;
    /**
     * Scroll multiplier; run moves the story up storySpeed*3 pixels per tick.
     */
    byte storySpeed;
    /**
     * Story origin; storyY starts at the screen bottom and the scroll ends once it reaches
     * targetY, a negative value the height of the whole text above the top.
     */
    short storyX, storyY, targetY;

    String helpContent;
    String[] helpContentArr;
    short helpContentYOffset;
    String aboutus;
    String[] aboutusArr;
    short aboutusYOffset;
    /**
     * Selected save slot, kept between 0 and the last index of GameData.rmsStoreNames.
     */
    byte loadIndex;

    /**
     * Once true, keyPressed and input ignore everything; set when the game itself is about to
     * start.
     */
    boolean keyMask;

    /**
     * Builds the menu labels in display order: five fixed items, then the extra item only when
     * SmsConfig.addMenu is non-null and non-empty, then the exit item last, giving six or seven
     * entries. Because keyPressed and drawMenu dispatch on label text rather than index, inserting
     * the extra item shifts no action.
     */
    public Menu() {
        //动态菜单选项
        Vector menuItems = new Vector();
        menuItems.addElement("初涉江湖");
        menuItems.addElement("再续情缘");
        menuItems.addElement("游戏设置");
        menuItems.addElement("游戏帮助");
        menuItems.addElement("关于我们");
        if (SmsConfig.addMenu != null && !SmsConfig.addMenu.equals("")) {
            menuItems.addElement(SmsConfig.addMenu);
        }
        menuItems.addElement("归隐山林");
        usedMenu = new String[menuItems.size()];
        for (int i = 0; i < usedMenu.length; i++) {
            usedMenu[i] = (String) menuItems.elementAt(i);
        }
    }

    /**
     * The Loading constructor already starts the loader thread, and that thread moves state on to
     * the intro or the menu when loadRes returns.
     */
    public void start() {
        loading = new Loading();
        state = STATE_LOADING;
    }

    /**
     * Runs on the Loading thread. Cover images are fetched only when Config.useStart is set;
     * otherwise just the cursor and the background are loaded. It then pulls the story block and
     * start-music name from the story file and starts that music, raising loadingPercent after
     * each stage for paint to show.
     */
    private void loadRes() {
        loadingPercent = 0;
        SmsPan.loadPayData();
        if (Config.useStart) {
            menuBack = Pool.getImageFromPool("/movie/menuBack.gf", 1);
            smallCloud = Pool.getImageFromPool("/movie/yun0.gf", 1);
            midCloud = Pool.getImageFromPool("/movie/yun1.gf", 1);
            bigCloud = Pool.getImageFromPool("/movie/yun2.gf", 1);
            // Built only when absent, so an animation that still exists is reused instead of being
            // read again.
            if (aniSprite == null) {
                aniSprite = new Animate();
                aniSprite.readFile(Resource.STARTANI, 1);
                aniSprite.xPosition = (short) (SceneCanvas.self.width / 2);
                aniSprite.yPosition = (short) (SceneCanvas.self.height / 2);
            }
            menuZiImg = Pool.getImageFromPool("/movie/fm_bit.gf", 1);
            lTriangle = Pool.getImageFromPool("/movie/fm_jty.gf", 1);
            title = Pool.getImageFromPool("/movie/title.gf", 1);
            loadingPercent = 10;
        } else {
            loadingPercent = 10;
            lTriangle = Pool.getImageFromPool(Resource.CLOUD_CURSOR, 1);
            menuBack = Pool.getImageFromPool("/movie/menuBack.gf", 1);
        }
        loadingPercent = 30;

        String storyFile = Tools.readUTFFile(Resource.FILE_STORY);
        coverMuisic = Tools.getStrProperty(storyFile, "startMusic");

        story = Tools.getSubString(storyFile, "startStory:", "startStoryEnd");
        // Split on line breaks and wrapped to the screen width minus 40; the raw text is dropped
        // afterwards because only the line array is used.
        storyArr = Tools.splitStr(story, "\r\n", SceneCanvas.self.width - 40);
        story = null;
        loadingPercent = 50;

        // Music starts only when the story file names a track.
        if (coverMuisic != null && !coverMuisic.equals("")) {
            Main.self.playMusic(coverMuisic, -1, Config.musicVolumn);
        }
        loadingPercent = 100;
    }

    /**
     * Reads the about file only while either text is still missing, so one pass fills both help
     * and about and later calls do nothing. A non-null SmsConfig.aboutus replaces the file's about
     * section.
     */
    private void loadHelpRes() {
        if (helpContent == null || aboutus == null) {
            String aboutFile = Tools.readUTFFile(Resource.FILE_ABOUTUS);
            helpContent = Tools.getSubString(aboutFile, "help:", "helpEnd");
            if (SmsConfig.aboutus != null) {
                aboutus = SmsConfig.aboutus;
            } else {
                aboutus = Tools.getSubString(aboutFile, "aboutUs:", "aboutUsEnd");
            }
        }
    }

    /**
     * Polled every tick, from run and from paint, and acts only during the story scroll. There,
     * holding DOWN or FIRE sets speed 10 (30 pixels per tick) and anything else sets speed 2 (6
     * pixels). Held keys are read from SceneCanvas.self.pressedKey rather than from key events.
     */
    private void input() {
        if (!keyMask) {
            if (state == STATE_STORYMOV) {
                if ((Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.DOWN)
                        || Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.FIRE))) {
                    storySpeed = 10;
                } else {
                    storySpeed = 2;
                }
            }
        }
    }

    /**
     * Handles one game action for the current state. The soft keys and FIRE confirm or go back,
     * and LEFT/RIGHT or UP/DOWN move a selection. Nothing happens while keyMask is set.
     */
    protected void keyPressed(int gameAction) {
        if (!keyMask) {
            if (state == STATE_STARTMOV) {
                if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
                    // Skipping the intro is allowed only once it has finished on an earlier run,
                    // shown by the record store saveStartMovHavePlay creates, or when debug is
                    // allowed.
                    if (havePlayedStartMovie() || Config.alowDebug) {
                        if (aniSprite != null) {
                            // Jumps to the last frame of the current act before switching to act 1
                            // for the menu.
                            aniSprite.setFrame(aniSprite.getFrameLength(aniSprite.getActID()) - 1);
                        }
                        if (aniSprite != null) {
                            aniSprite.setAct(1);
                        }
                        state = STATE_MENU;
                    }
                }
            } else if (state == STATE_MENU) {
                if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
                    // Items are matched by label text, so the optional extra entry cannot shift
                    // these branches.
                    if (usedMenu[menuIndex].equals("初涉江湖")) { //开始
                        Main.self.isnewGame = true;
                        if (CopyRight.check()) {
                            if (storyArr != null) {
                                // Sets up the scroll: the text starts just below the screen and
                                // rises until its last line has passed the top. For 10 lines in a
                                // 16-pixel font targetY is -160, so on a 320-high screen at 6
                                // pixels a tick it takes 80 ticks. The speed 1 set here is
                                // overwritten by input on the next run, which polls before
                                // scrolling.
                                storySpeed = 1;
                                storyX = 10;
                                storyY = SceneCanvas.self.height;
                                targetY = (short) (-(storyArr.length * (Tools.myFont.getHeight())));
                                state = STATE_STORYMOV;
                                keyMask = false;
                            } else {
                                // With no story, the new game starts at once. keyMask blocks
                                // further input and the cover references are dropped before
                                // newGame; Pool.clear is then given the same 1 the cover images
                                // were fetched with.
                                keyMask = true;
                                aniSprite = null;
                                menuBack = null;
                                if (Main.self.isnewGame) {
                                    Main.self.newGame();
                                    Pool.clear(1);
                                }
                            }
                        } else {
                            SceneCanvas.state = 6;
                        }
                    } else if (usedMenu[menuIndex].equals("再续情缘")) {
                        if (CopyRight.check()) {
                            state = STATE_LOADSAVE;
                            // Refreshes GameData.rmsInfo so the load screen shows the current slot
                            // contents.
                            GameData.updateRmsInfo();
                        } else {
                            SceneCanvas.state = 6;
                        }
                    } else if (usedMenu[menuIndex].equals("游戏帮助")) {
                        // Help and about text are loaded lazily, the first time either screen is
                        // opened.
                        loadHelpRes();
                        state = STATE_HELP;
                    } else if (usedMenu[menuIndex].equals("游戏设置")) {
                        state = STATE_SETUP;
                    } else if (usedMenu[menuIndex].equals("关于我们")) {
                        loadHelpRes();
                        state = STATE_ABOUT;
                    } else if (usedMenu[menuIndex].equals(SmsConfig.addMenu)) { //增加导航选项
                        // The extra item stops the game thread, asks the platform to open
                        // SmsConfig.addMenuLink, and then exits the MIDlet; a failed request is
                        // only printed, and the exit still goes ahead.
                        Main.self.stopThread();
                        Main.self.sceneCanvas.game = null;
                        try {
                            Main.self.platformRequest(SmsConfig.addMenuLink);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Main.self.destroyApp(true);
                        } catch (MIDletStateChangeException e) {
                            e.printStackTrace();
                        }
                    } else if (usedMenu[menuIndex].equals("归隐山林")) {
                        try {
                            Main.self.destroyApp(true);
                        } catch (MIDletStateChangeException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (gameAction == Canvas.LEFT) { //向左
                    // LEFT and RIGHT wrap around: with seven items, LEFT at 0 goes to 6 and RIGHT
                    // at 6 goes to 0.
                    if (menuIndex > 0) {
                        menuIndex--;
                    } else {
                        menuIndex = (byte) (usedMenu.length - 1);
                    }
                } else if (gameAction == Canvas.RIGHT) { //向右
                    if (menuIndex < usedMenu.length - 1) {
                        menuIndex++;
                    } else {
                        menuIndex = 0;
                    }
                }
            } else if (state == STATE_LOADSAVE) {
                if (gameAction == Key.RIGHT_SOFT) { //返回
                    state = STATE_MENU;
                } else if (gameAction == Canvas.UP) { //上
                    // UP and DOWN stop at the ends rather than wrapping.
                    if (loadIndex > 0) loadIndex--;
                } else if (gameAction == Canvas.DOWN) { //下
                    if (loadIndex < GameData.rmsStoreNames.length - 1) loadIndex++;
                } else if (gameAction == Canvas.FIRE || gameAction == Key.LEFT_SOFT) {
                    // A null info entry means the slot holds no save, so an alert is shown and the
                    // state stays the same.
                    if (GameData.rmsInfo[loadIndex] == null) {
                        SceneCanvas.self.showAlert("没有存档数据");
                    } else {
                        // Same handoff as a new game: block input, drop the cover, then pass the
                        // chosen slot to Main before continueGame.
                        state = STATE_NONE;
                        keyMask = true;
                        aniSprite = null;
                        menuBack = null;

                        Main.self.iscontinueGame = true;
                        Main.self.loadIndex = loadIndex;
                        Main.self.continueGame();
                    }
                }
            } else if (state == STATE_HELP) {
                if (gameAction == Key.RIGHT_SOFT) { //返回
                    state = STATE_MENU;
                    // Dropping the wrapped lines makes paint split and page the text again the
                    // next time this screen opens.
                    helpContentArr = null;
                } else if (gameAction == Canvas.LEFT) { //左
                    // The page lives in GameData.curPage, clamped to 0..maxPage-1, where maxPage
                    // was set by paint through GameData.setPage.
                    if (GameData.curPage > 0) GameData.curPage--;
                } else if (gameAction == Canvas.RIGHT) { //右
                    if (GameData.curPage < GameData.maxPage - 1) GameData.curPage++;
                }
            } else if (state == STATE_ABOUT) {
                if (gameAction == Key.RIGHT_SOFT) { //返回
                    state = STATE_MENU;
                    aboutusArr = null;
                } else if (gameAction == Canvas.LEFT) { //左
                    if (GameData.curPage > 0) GameData.curPage--;
                } else if (gameAction == Canvas.RIGHT) { //右
                    if (GameData.curPage < GameData.maxPage - 1) GameData.curPage++;
                }
            } else if (state == STATE_SETUP) { //游戏设置
                if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {  //确认
                    // Confirm toggles music. Any non-zero volume goes to 0 and only updates the
                    // player; 0 goes to half of VKey.maxVolume and restarts the cover track.
                    if (Config.musicVolumn > 0) {
                        Config.musicVolumn = 0;
                        Main.self.updateMusicVolume();
                    } else {
                        Config.musicVolumn = (byte) (VKey.maxVolume / 2);
                        Main.self.playMusic(coverMuisic, -1, Config.musicVolumn);
                    }
                } else if (gameAction == Key.RIGHT_SOFT) {
                    state = STATE_MENU;
                }
            } else if (state == STATE_STORYEND) {
                // On the story-end screen any key starts the new game, with the same steps as
                // starting when there is no story.
                keyMask = true;
                aniSprite = null;
                menuBack = null;
                if (Main.self.isnewGame) {
                    Main.self.newGame();
                    Pool.clear(1);
                }
            }
        }
    }

    /**
     * Clears the screen to black and draws the current state. It also sets which touch commands
     * are active for that state, and it ends with TouchManager.paint so the touch buttons sit on
     * top.
     */
    private void paint(Graphics g) {
        //清屏填充黑色
        g.setColor(0x000000);
        g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
        if (state == STATE_LOADING) {
            TouchManager.changeTouchCmd(MyTools.NONE);
            //加载提示
            if (GameData.tips != null && GameData.tipArr == null) {
                int index = Math.abs(SceneCanvas.ran.nextInt()) % GameData.tips.length;
                String tipStr = GameData.tips[index];
                GameData.tipArr = Tools.splitStringByWidth(tipStr, SceneCanvas.self.getWidth() - 20);
            }
            g.setColor(0);
            g.fillRect(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
            // The shown percent never falls behind loadingPercent: it jumps up to it, and once
            // level it creeps ahead by 5 every other tick, up to 100. With loadingPercent at 30
            // the bar reads 30, 35, 40 and so on, until the next stage sets 50 or the shown value
            // passes it.
            if (showLoadingPercent >= loadingPercent) {
                if (SceneCanvas.self.threadStep % 2 == 0 && showLoadingPercent < 100) {
                    showLoadingPercent += 5;
                }
            } else {
                showLoadingPercent = loadingPercent;
            }
            if (sword != null && swordred != null) {
                //load.gf
                g.drawImage(sword, SceneCanvas.self.getWidth() / 2, SceneCanvas.self.getHeight() - 10, Graphics.BOTTOM | Graphics.HCENTER);
                // The filled image is clipped to the same left edge and to width*percent/100, so
                // it fills from left to right over the empty one; at 40% on a 100-pixel image, 40
                // pixels show. The clip is reset right after, so later drawing is not cut.
                g.setClip(SceneCanvas.self.getWidth() / 2 - swordred.getWidth() / 2, SceneCanvas.self.getHeight() - 10 - swordred.getHeight(), swordred.getWidth() * showLoadingPercent / 100, swordred.getHeight());
                //loading.gf
                g.drawImage(swordred, SceneCanvas.self.getWidth() / 2, SceneCanvas.self.getHeight() - 10, Graphics.BOTTOM | Graphics.HCENTER);
                g.setClip(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
            } else {
                //屏幕最下方的读取中...
                short barlen = (short) (SceneCanvas.self.width - 40);
                g.setColor(0xffffff);
                g.drawString("读取中...", SceneCanvas.self.width, SceneCanvas.self.height, Graphics.BOTTOM | Graphics.RIGHT);

                //长条
                g.setColor(0xffff00);
                // The fallback bar is centred and 40 pixels narrower than the screen. On a
                // 176-wide screen it runs from x 20 to 156, and at 50% the red part ends at 20 +
                // 68 = 88.
                g.drawLine((SceneCanvas.self.width - barlen) / 2, SceneCanvas.self.height - Tools.FONT_ROW_SPACE - 2,
                        (SceneCanvas.self.width + barlen) / 2, SceneCanvas.self.height - Tools.FONT_ROW_SPACE - 2);
                //进度
                g.setColor(0xff0000);
                g.drawLine((SceneCanvas.self.width - barlen) / 2, SceneCanvas.self.height - Tools.FONT_ROW_SPACE - 2,
                        ((SceneCanvas.self.width - barlen) / 2 + showLoadingPercent * barlen / 100),
                        SceneCanvas.self.height - Tools.FONT_ROW_SPACE - 2);
            }
            if (GameData.tipArr != null) {
                // Tip lines are centred and stacked from y 10, one FONT_ROW_SPACE apart.
                int top = 10;
                g.setColor(0xfff000);
                for (int i = 0; i < GameData.tipArr.length; i++) {
                    g.drawString(GameData.tipArr[i], SceneCanvas.self.width / 2, i * Tools.FONT_ROW_SPACE + top, Graphics.TOP
                            | Graphics.HCENTER);
                }
            }
        } else if (state == STATE_STARTMOV) {
            drawCoverAv(g);
        } else if (state == STATE_MENU) {
            TouchManager.changeTouchCmd(MyTools.NONE);
            if (Config.useStart) {
                drawCoverAv(g);
            } else if (menuBack != null) {
                g.drawImage(menuBack, SceneCanvas.self.width >> 1, SceneCanvas.self.height >> 1,
                        Graphics.VCENTER | Graphics.HCENTER);
            }
            // Restores a full-screen clip so the menu label is not cut by a clip left over from
            // the cover drawing above.
            g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
            drawMenu(g);
        } else if (state == STATE_LOADSAVE) {
            TouchManager.changeTouchCmd(MyTools.OK_and_RETURN);
            drawBackGround(g);
            if (menuZiImg != null) {
                // The header is row menuIndex of the six-row strip. The fixed items before the
                // optional one sit at indices 0 to 4, so this is the same row drawMenu showed for
                // the chosen item.
                Tools.drawClipImg(g, menuZiImg, menuZiImg.getWidth(), menuZiImg.getHeight() / 6, menuIndex, SceneCanvas.self.width / 2, 7,
                        Graphics.TOP | Graphics.HCENTER, 0);
            } else {
                Tools.drawFontWithShadow2(g, "读取记录", SceneCanvas.self.getWidth() / 2, 7, 0xffff00, 0, Graphics.TOP | Graphics.HCENTER);
            }
            int conX, conY;
            // Screens 128 pixels wide get tighter margins for the save list.
            if (SceneCanvas.self.width == 128) {
                conX = 10;
                conY = 28;
            } else {
                conX = 15;
                conY = 38;
            }
            GameData.drawRmsRecord(g, loadIndex, conX, conY, SceneCanvas.self.width - conX * 2);
        } else if (state == STATE_HELP) {
            TouchManager.changeTouchCmd(MyTools.RETURN);
            input();
            drawBackGround(g);

            if (menuZiImg != null) {
                Tools.drawClipImg(g, menuZiImg, menuZiImg.getWidth(), menuZiImg.getHeight() / 6, menuIndex,
                        SceneCanvas.self.width / 2, 7, Graphics.TOP | Graphics.HCENTER, 0);
            } else {
                Tools.drawFontWithShadow2(g, "游戏帮助", SceneCanvas.self.width / 2, helpContentYOffset + 6, 0xffff00, 0, Graphics.TOP | Graphics.HCENTER);
            }
            int conX = 20, conY = 38;

            // Wrapping and paging are done once per visit; the array is set to null when the
            // screen is left.
            if (helpContentArr == null) {
                helpContentArr = Tools.splitStr(helpContent, "\r\n", SceneCanvas.self.width - conX * 2);
                // Pages are sized from the line count and the height below conY, less one row.
                GameData.setPage(helpContentArr.length, SceneCanvas.self.height - conY - Tools.FONT_ROW_SPACE);
            }
            GameData.drawStringPage(g, helpContentArr, conX, conY, 0x06132c);
        } else if (state == STATE_ABOUT) {
            TouchManager.changeTouchCmd(MyTools.RETURN);
            input();
            drawBackGround(g);
            if (menuZiImg != null) {
                Tools.drawClipImg(g, menuZiImg, menuZiImg.getWidth(), menuZiImg.getHeight() / 6, menuIndex,
                        SceneCanvas.self.width / 2, 7, Graphics.TOP | Graphics.HCENTER, 0);
            } else {
                Tools.drawFontWithShadow2(g, "关于我们", SceneCanvas.self.width / 2, aboutusYOffset + 6, 0xffff00, 0, Graphics.TOP | Graphics.HCENTER);
            }
            int conX = 40, conY = 78;

            // Margins shrink with screen width; below 128 the initial 40/78 values stay.
            if (SceneCanvas.self.width >= 240) {
                conX = 40;
                conY = 78;
            } else if (SceneCanvas.self.width >= 176) {
                conX = 30;
                conY = 48;
            } else if (SceneCanvas.self.width >= 128) {
                conX = 10;
                conY = 28;
            }

            if (aboutusArr == null) {
                aboutusArr = Tools.splitStr(aboutus, "\r\n", SceneCanvas.self.width - conX * 2);
                GameData.setPage(aboutusArr.length, SceneCanvas.self.height - conY - Tools.FONT_ROW_SPACE);
            }
            GameData.drawStringPage(g, aboutusArr, conX, conY, 0x06132c);
        } else if (state == STATE_SETUP) {
            TouchManager.changeTouchCmd(MyTools.OK_and_RETURN);
            drawBackGround(g);
            if (menuZiImg != null) {
                Tools.drawClipImg(g, menuZiImg, menuZiImg.getWidth(), menuZiImg.getHeight() / 6, menuIndex,
                        SceneCanvas.self.width / 2, 7, Graphics.TOP | Graphics.HCENTER, 0);
            } else {
                Tools.drawFontWithShadow2(g, "游戏设置", SceneCanvas.self.width / 2, 6, 0xffff00, 0, Graphics.TOP | Graphics.HCENTER);
            }

            g.setColor(0xff0000);
            // The label sits just above the centre line, and the on/off value one row below it.
            g.drawString("音  乐", SceneCanvas.self.width / 2, SceneCanvas.self.height / 2, Graphics.BOTTOM | Graphics.HCENTER);
            g.setColor(0x06132c);
            g.drawString(Config.musicVolumn > 0 ? "开" : "关", SceneCanvas.self.width / 2, Tools.FONT_ROW_SPACE
                    + SceneCanvas.self.height / 2, Graphics.BOTTOM | Graphics.HCENTER);
        } else if (state == STATE_STORYMOV) {
            input();
            g.setColor(0xffffff);

            // Lines are anchored at their bottom from storyY, so the block rises as run lowers
            // storyY.
            for (int i = 0; storyArr != null && i < storyArr.length; i++) {
                g.drawString(storyArr[i], storyX, storyY + i * Tools.FONT_ROW_SPACE, Graphics.BOTTOM | Graphics.LEFT);

            }
        } else if (state == STATE_STORYEND) {
            Tools.drawFontWithShadow(g, "按任意键开始", SceneCanvas.self.width / 2, SceneCanvas.self.height - Tools.FONT_ROW_SPACE, 0xffe951, 0x212121, Graphics.BOTTOM
                    | Graphics.HCENTER);
        }
        TouchManager.paint(g);
    }

    /**
     * Under Config.useStart it draws the cover image once it is loaded; otherwise it paints a
     * framed panel as nested filled rectangles inset by 1, 2, 3 and 5 pixels.
     */
    private void drawBackGround(Graphics g) {
        if (Config.useStart) {
            if (menuBack != null)
                g.drawImage(menuBack, SceneCanvas.self.width >> 1, SceneCanvas.self.height >> 1,
                        Graphics.VCENTER | Graphics.HCENTER);
        } else {
            g.setColor(15266299);
            g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
            g.setColor(0x000000);
            g.drawRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
            g.setColor(2435351);
            g.fillRect(1, 1, SceneCanvas.self.width - 2, SceneCanvas.self.height - 2);
            g.setColor(8950637);
            g.fillRect(2, 2, SceneCanvas.self.width - 4, SceneCanvas.self.height - 4);
            g.setColor(4078103);
            g.fillRect(3, 3, SceneCanvas.self.width - 6, SceneCanvas.self.height - 6);
            g.setColor(14471551);
            g.fillRect(5, 5, SceneCanvas.self.width - 10, SceneCanvas.self.height - 10);
        }
    }

    /**
     * Called once per game-loop tick. It polls held keys, toggles the arrow offset, and advances
     * the intro, the menu animation or the story scroll for the current state, then paints.
     */
    public void run(Graphics g) {
        input();
        // Every fourth tick shock flips between 0 and 3, so the arrows shift back and forth.
        if (SceneCanvas.self.threadStep % 4 == 0) {
            if (shock == 0) {
                shock = 3;
            } else {
                shock = 0;
            }
        }
        if (state == STATE_STARTMOV) {
            if (aniSprite != null) {
                // The intro plays one frame every third tick. On its last frame it switches to the
                // last act, marks the intro as seen and opens the menu.
                if (aniSprite.getFrame() < aniSprite.getFrameLength(aniSprite.getActID()) - 1) {
                    if (SceneCanvas.self.threadStep % 3 == 0) {
                        aniSprite.nextFrame(true);
                    }
                } else {
                    aniSprite.setAct(aniSprite.getActLength() - 1);
                    aniSprite.setFrame(0);
                    saveStartMovHavePlay();
                    state = STATE_MENU;
                }
            }
        } else if (state == STATE_MENU) {
            if (SceneCanvas.self.threadStep % 3 == 0) {
                if (aniSprite != null) {
                    aniSprite.nextFrame(true);
                }
            }
        } else if (state == STATE_STORYMOV) {
            // At speed 2 the text rises 6 pixels a tick; once storyY reaches targetY the end
            // prompt is shown.
            storyY -= storySpeed * 3;
            if (storyY <= targetY) {
                state = STATE_NONE;
                aniSprite = null;
                state = STATE_STORYEND;
            }
        }
        paint(g);
    }

    /**
     * Touch commands are turned into soft keys that keyPressed already handles: RETURN acts as the
     * right soft key and OK as the left one. Other touches are ignored.
     */
    public void pointerPressed(int x, int y) {
        Touch t = TouchManager.checkTouchedCmd(x, y);
        if (t != null) {
            if (t.act == MyTools.RETURN) {
                keyPressed(Key.RIGHT_SOFT);
            } else if (t.act == MyTools.OK) {
                keyPressed(Key.LEFT_SOFT);
            }
        }
    }

    /**
     * Draws the cover image, the centred animation, the title and three cloud layers. The clouds
     * are drawn without null checks, so this must only run after loadRes has loaded them under
     * Config.useStart, which holds for both callers.
     */
    private void drawCoverAv(Graphics g) {
        if (menuBack != null)
            g.drawImage(menuBack, SceneCanvas.self.width >> 1, SceneCanvas.self.height >> 1, Graphics.VCENTER
                    | Graphics.HCENTER);
        if (aniSprite != null) {
            aniSprite.xPosition = (short) (SceneCanvas.self.width / 2);
            aniSprite.yPosition = (short) (SceneCanvas.self.height / 2);
            aniSprite.paint(g);
        }
        if (title != null) {
            int titleY = 16;
            // The title is 32 pixels down on screens at least 320 high, 15 on screens 207 high,
            // and 16 otherwise.
            if (SceneCanvas.self.height >= 320) {
                titleY = 16 * 2;
            } else if (SceneCanvas.self.height == 268) {
                titleY = 16;
            } else if (SceneCanvas.self.height == 240) {
                titleY = 16;
            } else if (SceneCanvas.self.height >= 208) {
                titleY = 16;
            } else if (SceneCanvas.self.height == 207) {
                titleY = 15;
            }
            g.drawImage(title, SceneCanvas.self.width >> 1, titleY, Graphics.TOP | Graphics.HCENTER);
        }
        // The layers sit at half height plus 10, then 20 and 40 further down.
        int y1 = SceneCanvas.self.height / 2 + 10;
        int y2 = y1 + 20, y3 = y2 + 40;
        g.drawImage(smallCloud, small_startX, y1, Graphics.TOP | Graphics.LEFT);
        g.drawImage(midCloud, mid_startX, y2, Graphics.TOP | Graphics.LEFT);
        g.drawImage(bigCloud, big_startX, y3, Graphics.TOP | Graphics.LEFT);

        // Every third tick each layer moves right by its speed. Past the right edge its x drops by
        // the screen width plus the cloud's width: on a 240-wide screen a 60-wide cloud at x 241
        // goes to -59 and re-enters from the left.
        if (Main.self.sceneCanvas.threadStep % 3 == 0) {
            small_startX += small_v;
            mid_startX += mid_v;
            big_startX += big_v;
            if (small_startX > SceneCanvas.self.width) {
                small_startX = (short) (small_startX - SceneCanvas.self.width - smallCloud.getWidth());
            }
            if (mid_startX > SceneCanvas.self.width) {
                mid_startX = (short) (mid_startX - SceneCanvas.self.width - midCloud.getWidth());
            }
            if (big_startX > SceneCanvas.self.width) {
                big_startX = (short) (big_startX - SceneCanvas.self.width - bigCloud.getWidth());
            }
        }
    }

    /**
     * Shows only the selected item, with arrows around it, at a y chosen from the screen height.
     */
    private void drawMenu(Graphics g) {
        short menuY;
        // Screens 208 high, and any height not listed, use 30 pixels from the bottom; 220 uses 38
        // and 320 uses 48.
        if (SceneCanvas.self.height == 208) {
            menuY = (short) (SceneCanvas.self.height - 30);
        } else if (SceneCanvas.self.height == 220) {
            menuY = (short) (SceneCanvas.self.height - 38);
        } else if (SceneCanvas.self.height == 320) {
            menuY = (short) (SceneCanvas.self.height - 48);
        } else {
            menuY = (short) (SceneCanvas.self.height - 30);
        }
        //---画三角
        byte wordWidth = (byte) Tools.myFont.stringWidth("字");
        // With the label strip, each fixed item maps to a strip row 0 to 5 by its text. The extra
        // item has no row, so it is drawn as text. A single arrow is drawn left of the label, with
        // its bottom at the row's lower edge.
        if (menuZiImg != null) {
            //左三角
            g.drawImage(lTriangle, SceneCanvas.self.width / 2 - wordWidth * 2 + shock, menuZiImg.getHeight() / 6 + menuY,
                    Graphics.BOTTOM | Graphics.RIGHT);
            if (usedMenu[menuIndex].equals("初涉江湖")) {
                Tools.drawClipImg(g, menuZiImg, menuZiImg.getWidth(), menuZiImg.getHeight() / 6, 0, SceneCanvas.self.width / 2, menuY,
                        Graphics.TOP | Graphics.HCENTER, 0);
            } else if (usedMenu[menuIndex].equals("再续情缘")) {
                Tools.drawClipImg(g, menuZiImg, menuZiImg.getWidth(), menuZiImg.getHeight() / 6, 1, SceneCanvas.self.width / 2, menuY,
                        Graphics.TOP | Graphics.HCENTER, 0);
            } else if (usedMenu[menuIndex].equals("游戏设置")) {
                Tools.drawClipImg(g, menuZiImg, menuZiImg.getWidth(), menuZiImg.getHeight() / 6, 2, SceneCanvas.self.width / 2, menuY,
                        Graphics.TOP | Graphics.HCENTER, 0);
            } else if (usedMenu[menuIndex].equals("游戏帮助")) {
                Tools.drawClipImg(g, menuZiImg, menuZiImg.getWidth(), menuZiImg.getHeight() / 6, 3, SceneCanvas.self.width / 2, menuY,
                        Graphics.TOP | Graphics.HCENTER, 0);
            } else if (usedMenu[menuIndex].equals("关于我们")) {
                Tools.drawClipImg(g, menuZiImg, menuZiImg.getWidth(), menuZiImg.getHeight() / 6, 4, SceneCanvas.self.width / 2, menuY,
                        Graphics.TOP | Graphics.HCENTER, 0);
            } else if (usedMenu[menuIndex].equals(SmsConfig.addMenu)) {
                Tools.drawFontWithShadow(g, usedMenu[menuIndex], SceneCanvas.self.width / 2, menuY + 5, 0xffe951, 0,
                        Graphics.TOP | Graphics.HCENTER);
            } else if (usedMenu[menuIndex].equals("归隐山林")) {
                Tools.drawClipImg(g, menuZiImg, menuZiImg.getWidth(), menuZiImg.getHeight() / 6, 5, SceneCanvas.self.width / 2, menuY,
                        Graphics.TOP | Graphics.HCENTER, 0);
            }
        } else {
            // In the text fallback, the arrows sit three character widths either side of centre,
            // the left one a mirrored copy, and shock pushes both outward by up to 3 pixels.
            Tools.drawFontWithShadow(g, usedMenu[menuIndex], SceneCanvas.self.width / 2, menuY + 5, 0xffe951, 0, Graphics.TOP | Graphics.HCENTER);
            //右三角
            g.drawImage(lTriangle, SceneCanvas.self.width / 2 + wordWidth * 3 + shock, menuY + 5, Graphics.TOP | Graphics.HCENTER);
            //左三角（镜像）
            Tools.drawClipImg(g, lTriangle, lTriangle.getWidth(), lTriangle.getHeight(), 0,
                    SceneCanvas.self.width / 2 - wordWidth * 3 - shock, (menuY + 5 + 2), Graphics.TOP | Graphics.HCENTER, Sprite.TRANS_MIRROR);
        }
    }

    /**
     * Marks the intro as seen by creating the record store named GameData.movsave. No record is
     * written, since havePlayedStartMovie checks only that the store exists. Errors are only
     * printed, and then the intro cannot be skipped on the next run.
     */
    public void saveStartMovHavePlay() {
        try {
            RecordStore r = RecordStore.openRecordStore(GameData.movsave, true);
            r.closeRecordStore();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks for GameData.movsave among this suite's record stores. listRecordStores returns null
     * when there are none, and the loop treats that as not played.
     */
    public boolean havePlayedStartMovie() {
        String[] stores = RecordStore.listRecordStores();
        boolean played = false;
        for (int i = 0; stores != null && i < stores.length; i++) {
            if (stores[i].equals(GameData.movsave)) {
                played = true;
                break;
            }
        }
        return played;
    }

    /**
     * Loads resources off the game-loop thread. The thread starts inside the constructor, so
     * creating this object begins loading.
     */
    class Loading implements Runnable {
        Thread innerThread;

        public Loading() {
            // The sword progress images are skipped on a fixed list of device models and on
            // 128-wide screens, where paint falls back to the line bar.
            if (!Config.model.equals("S700") && !Config.model.equals("D608") && !Config.model.equals("E398")
                    && !Config.model.equals("L7") && !Config.model.equals("K1") && !Config.model.equals("L6")
                    && !Config.model.equals("N6230i") && !Config.model.equals("N5500") && SceneCanvas.self.width != 128) {
                sword = Pool.getImageFromPool("/gf/load.gf", 1);
                swordred = Pool.getImageFromPool("/gf/loading.gf", 1);
            }
            innerThread = new Thread(this);
            innerThread.start();
        }

        /**
         * Runs on its own thread. state leaves STATE_LOADING only after loadRes returns, then the
         * loading fields are reset for a later load, both under paint's lock so no frame sees them
         * half done.
         */
        public void run() {
            loadRes();
            synchronized (SceneCanvas.self) {
                if (Config.useStart) {
                    state = STATE_STARTMOV;
                } else {
                    state = STATE_MENU;
                }
                sword = null;
                swordred = null;
                loadingPercent = 0;
                showLoadingPercent = 0;
                // Clearing the tip makes paint pick a new random one on the next load.
                GameData.tipArr = null;
            }
        }
    }
}
