/*
 * Drives the whole game as a full-screen canvas. A background thread repaints it in a loop and
 * sleeps to keep a 16 ms frame. paint draws into a fixed 240x320 off-screen image and picks the
 * screen from the static state. It then overlays any queued alert messages and passes the image to
 * VKey, which draws it on the real Graphics. Key events go through Key.getGameKey, are recorded in
 * pressedKey, and are routed by the same state. Both paint and key routing switch on state inside
 * synchronized(this). Other classes reach the one instance through the static self, and start must
 * be called before anything is drawn.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public class SceneCanvas extends Canvas implements Runnable {
	public final static byte STATE_NONE = 0;
	public final static byte STATE_SOUND = 1;
	public final static byte STATE_LOGO = 2;
	public final static byte STATE_COVER = 3;
	public final static byte STATE_DEFINE = 4;
	public final static byte STATE_CHECK_PC = 6;
	public final static byte STATE_PLAY = 5;
	public static byte state; // 当前的游戏状态, 取值为STATE_*
    static byte preState;
	boolean threadRunning;
	/**
	 * fps is 1000 divided by the whole frame time, sleep included; a 6 ms paint followed by a 10
	 * ms sleep gives 1000 / 16 = 62.
	 */
	long fps, t1, t2, t3;
	static Random ran;

	public static SceneCanvas self;
	Thread thread = null;
	public int[] pressedKey; // 当前按下的按键

	/**
	 * getWidth and getHeight report this logical size, so all layout is worked out for 240x320
	 * whatever the real display is.
	 */
	short gameScreenWidth = 240;
	short gameScreenHeight = 320;
	short delay;
    
   	private boolean isRun;// 标识游戏的运行状态
    public boolean isPause = false; // 暂停时线程只休眠不重绘
	/**
	 * Frame counter stepped once per paint and kept in 0..126; it paces the shock toggle.
	 */
	public short threadStep;
    

	short width;
    short height;

	Image gameScreenImg;
	Graphics g;

	Logo logo;
	Menu cover;
	Game game;
	Define definename;

	protected SceneCanvas() {
		super();
        setFullScreenMode(true);
        self = this;//引用单一
		delay = 16;
        isRun = false;
		isPause = false;
		// ran is static, so only the first instance creates and seeds the generator.
		if (ran == null) {
			ran = new Random();
			ran.setSeed(System.currentTimeMillis());
		}
        width = gameScreenWidth;
        height = gameScreenHeight;
		
		gameScreenImg = Image.createImage(gameScreenWidth, gameScreenHeight);
		g = gameScreenImg.getGraphics();
	}
	public int getWidth(){
        return width;
	}
	public int getHeight(){
        return height;
	}


	/**
	 * The thread == null and threadRunning checks stop a second loop thread from being started;
	 * run clears threadRunning when its loop ends.
	 */
	public void start() {
		isRun = true;
		if (thread == null && !threadRunning) {
			thread = new Thread(this);
			thread.start();
			threadRunning = true;
		}
	}

	public void stop() {
	}
	
	/**
	 * While paused, the loop stops repainting and sleeps 2 seconds per pass, so a resume can take
	 * up to 2 seconds to show.
	 */
	protected void hideNotify(){
			Main.self.pauseMusic();
			isPause = true;
	}
	protected void showNotify(){
			Main.self.playMusic();
			isPause = false;
        	// Drops any keys recorded before the canvas was hidden, so a key whose release never
        	// arrives does not stay held.
        	pressedKey =null;
	}
	protected void keyPressed(int keyCode) {
		int gameKey = Key.getGameKey(keyCode);
		keyPressedEx(gameKey);
	}

	protected void keyPressedEx(int keyCode) {
		VKey.lastKeyAction = keyCode;
		// The contains check stops key repeat from putting duplicate codes in pressedKey.
		if (!Tools.intArrContain(pressedKey, keyCode))
			pressedKey = Tools.addToIntArr(pressedKey, keyCode);
		if (Config.alowDebug) {
			if (keyCode == Canvas.KEY_STAR) {
				Config.debug = !Config.debug; // *键进入debug状态
			} else if (keyCode == Canvas.KEY_POUND) { // #键切换free模式
				Config.freeScroll = !Config.freeScroll;
			} else if (keyCode == Canvas.KEY_NUM3 && self.game != null && self.game.gameState == Game.GAME_WALK) { // 3
				self.game.gotoBattle();
			}
		}

		synchronized (this) {
			switch (state) {
	            case STATE_SOUND: // 选择声音 按下8或者左软键都代表选择是 再把状态置为Cover
	                if (keyCode == Canvas.FIRE || keyCode == Key.LEFT_SOFT) { // 按下声音选择“是”
	                    // Integer division, so an odd maximum volume rounds down.
	                    Config.musicVolumn = (byte) (VKey.maxVolume / 2);
	                    Main.self.showCover();
	                }else if (keyCode == Key.RIGHT_SOFT) {  // 否 置为无声
	                    Config.musicVolumn = 0;
	                    Main.self.showCover();
	                }
	                break;
	            case STATE_LOGO:
	                if (logo != null)
	                    logo.keyPressed(keyCode);
	                break;
	            case STATE_COVER:
	                if (cover != null)
	                    cover.keyPressed(keyCode);
	                break;
	            case STATE_PLAY:
	                if (game != null)
	                    game.keyPressed(keyCode);
	                break;
	            case STATE_DEFINE:
	                definename.keyPressed(keyCode);
	                break;
	            case STATE_CHECK_PC: // 任意键退出
	                try {
	                    Main.self.destroyApp(true);
	                } catch (MIDletStateChangeException e) {
	                    e.printStackTrace();
	                }
	                break;
			}
		}
	}

	protected void keyReleased(int keyCode) {
		keyCode = Key.getGameKey(keyCode);
		keyReleasedEx(keyCode);
	}
	protected void keyReleasedEx(int keyCode) {
		// Releasing a key also removes the most recent press when that press was a different key;
		// pressing UP, then FIRE, then releasing UP clears both.
		if (VKey.lastKeyAction != keyCode && VKey.lastKeyAction != 0) {
			pressedKey = Tools.removeNumberFromIntArr(pressedKey, VKey.lastKeyAction);
		}
		if (Tools.intArrContain(pressedKey, keyCode)) {
			pressedKey = Tools.removeNumberFromIntArr(pressedKey, keyCode);
		}
	}

	public void pointerPressed(int x, int y) {
		VKey.pointerPressed(x, y);
	}

	public void pointerDragged(int x, int y) {
		VKey.pointerDragged(x, y);
	}

	public void pointerReleased(int x, int y) {
		VKey.pointerReleased(x, y);
	}

	public void run() {
		while (isRun) {
			if (isPause == false){

				t1 = System.currentTimeMillis();
				repaint();
				// 等待本次重绘完成
				serviceRepaints();
				t2 = System.currentTimeMillis();
				// On these two models the loop always sleeps a fixed 10 ms and ignores delay.
				if (Config.model != null && (Config.model.equals("L6") || Config.model.equals("L7"))) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else if (t2 - t1 < delay) {
					try {
						// Sleeps only what is left of the frame budget; with delay 16 and a 6 ms
						// repaint it sleeps 10 ms.
						Thread.sleep(delay - (t2 - t1));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				t3 = System.currentTimeMillis();
				// The check avoids dividing by zero when the clock has not advanced.
				if (t3 > t1) {
					fps = 1000 / (t3 - t1);
				}				
			}else {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		threadRunning = false;
	}
	private boolean showAlert;
	public boolean alertPause;
	/**
	 * FIFO queue of pending messages; index 0 is the message on screen, and alertTime marks when
	 * it appeared.
	 */
	private String[] alertStr;

	public long alertTime;
	private Animate alertAni;

	public void showAlert(String msg, boolean pauseThread) {
		alertPause = pauseThread;
        // 把消息加入alertStr队列
		alertStr = Tools.addToStrArr(alertStr, msg);
		// Only a call made while no alert is showing loads the animation and starts the timer;
		// later calls just join the queue. alertPause takes its value from the latest call.
		if (!showAlert) {
			if (!(Config.model.equals("S700") || Config.model.equals("D608") || Config.model.equals("E398") ||
                    Config.model.equals("L7") || Config.model.equals("K1") || Config.model.equals("L6")
                    || Config.model.equals("N6230i") || Config.model.equals("N5500"))) {
				// Models in the list get the plain black bar drawn by drawAlert instead of this
				// animation.
				alertAni = new Animate();
				alertAni.readFile(Resource.SHOWNAME, 1);
			}
			showAlert = true;
			alertTime = System.currentTimeMillis();
		}
	}

	public void showAlert(String msg) {
		showAlert(msg, false);
	}

	private void drawAlert(Graphics g) {
		if (showAlert) {
			if (alertAni != null) {
				alertAni.setPosition(self.getWidth() / 2, self.getHeight() / 2);
				alertAni.paint(g);
				alertAni.nextFrame(false);
				// The text waits for the last frame of the current action, so it appears on the
				// finished frame.
				if (alertAni.getFrame() == alertAni.getFrameLength(alertAni.getActID()) - 1) {
					g.setColor(0xffffff);
					if (alertStr != null && alertStr[0] != null)
						g.drawString(alertStr[0] , self.getWidth() / 2,self.getHeight() / 2 + Tools.FONT_ROW_SPACE / 2,Graphics.BOTTOM | Graphics.HCENTER);
				}
			} else {
				if (alertStr != null) {
					g.setColor(0x000000);
					g.fillRect(10, self.getHeight() / 2 - Tools.FONT_ROW_SPACE / 2 - 1, self.getWidth() - 20,
							Tools.FONT_ROW_SPACE + 2);
					g.setColor(0xffffff);
					if (alertStr[0] != null)
						g.drawString(alertStr[0], self.getWidth() / 2,self.getHeight() / 2 + Tools.FONT_ROW_SPACE / 2,Graphics.BOTTOM | Graphics.HCENTER);
				}
			}
			// 每条消息显示1秒后换下一条
			if (System.currentTimeMillis() - alertTime > 1000) {
				// When the removal leaves null, the queue is empty and the alert and its pause
				// flag are cleared.
				alertStr=Tools.removeOneFromStrArr(alertStr, 0);
				if (alertStr != null) {
					alertTime = System.currentTimeMillis();
					if (alertAni != null)
						alertAni.setFrame(0);
				} else {
					alertPause = false;
					showAlert = false;
				}
			}
		}
	}

	byte shock;

	/**
	 * Everything is drawn into the off-screen g; trueG is used only by VKey.drawVKpad, which
	 * copies the buffer to the display.
	 */
	protected void paint(Graphics trueG) {
		g.setClip(0, 0, self.getWidth(), self.getHeight());
		synchronized (this) {
			g.setFont(Tools.myFont); // 设置画笔的字体
            // 根据状态值选择适合的action
			switch (state) {
			case STATE_NONE:
				g.setColor(0x000000);
				g.fillRect(0, 0, self.getWidth(), self.getHeight());
				break;
			case STATE_SOUND:
				g.setColor(0x000000);
				g.fillRect(0, 0, self.getWidth(), self.getHeight());
				Tools.drawFontWithShadow(g, "是否开启音乐？", self.getWidth() / 2,
                        self.getHeight() / 2, 0xffff00, 0x000000,
                        Graphics.BOTTOM | Graphics.HCENTER);
				g.setColor(0xffff00);
				if (Config.model != null && (Config.model.equals("L6") || Config.model.equals("L7")
                        || Config.model.equals("E398") || Config.model.equals("E2") || Config.model.equals("V8")))
                // 这些机型的左右软键位置相反
				{
    				g.drawString("是", self.getWidth() - 1, self.getHeight() - 1,Graphics.BOTTOM | Graphics.RIGHT);
    				g.drawString("否", 1, self.getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
				} else {
				g.drawString("否", self.getWidth() - 1, self.getHeight() - 1,Graphics.BOTTOM | Graphics.RIGHT);
				g.drawString("是", 1, self.getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
				}
				break;
			case STATE_LOGO:
				if (logo != null)
					logo.paint(g);
				break;
			case STATE_COVER:
				if (cover != null)
					cover.run(g); // 画菜单选项
				break;
			case STATE_PLAY:
				if (game != null) {
					try {
						game.run(g); // 在这里画各种各样的东西
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case STATE_DEFINE:
				definename.paint(g);
				break;
			case STATE_CHECK_PC:
                g.setColor(0x000000);
				g.fillRect(0, 0, self.getWidth(), self.getHeight());
				g.setColor(0xff0000);
				g.drawString("支持正版!", self.getWidth() / 2, self.getHeight() / 2
						-Tools.FONT_ROW_SPACE, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString("请在手机上", self.getWidth() / 2, self.getHeight() / 2,
						Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString("进行游戏", self.getWidth() / 2, self.getHeight() / 2
						+ Tools.FONT_ROW_SPACE, Graphics.BOTTOM | Graphics.HCENTER);
				break;

			}
			// The alert is drawn after the screen content, so it sits on top of every state.
			if (alertStr != null && showAlert)
				drawAlert(g);
			VKey.drawVKpad(trueG, gameScreenImg);
			threadStep++;
			if (threadStep >= 127) {
				threadStep = 0;
			}
			// shock flips between 0 and 3 every 4 frames. Because threadStep wraps from 126 to 0,
			// the flip after 124 comes 3 frames later instead of 4.
			if (self.threadStep % 4 == 0) {
				if (shock == 0)
					shock = 3;
				else
					shock = 0;
			}
		}
	}

}
