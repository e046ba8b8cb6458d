/*
 * Runs the MIDlet life cycle and the screen changes. The first startApp builds the single canvas
 * and starts it on the logo; later calls only show it again and resume the music. A screen is
 * changed by setting SceneCanvas.state together with the canvas's screen fields, and the fields
 * left behind are set to null. All music goes through one shared player, made on demand and
 * discarded by stopMusic.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet: it builds the canvas, shows the logo first and switches between the cover menu,
 * the name screen and the game. All music goes through musicMaster.
 */
public class Main extends MIDlet {
	public static Main self;
	public static Display disp;
	public static String RoleName; // 主角名字, null或""表示未设置
	public static Music musicMaster;

	public boolean isnewGame;
	public boolean iscontinueGame;
	public byte loadIndex; // 读取的存档位置
	public SceneCanvas sceneCanvas;

	private int musicLoop;

	protected void startApp() throws MIDletStateChangeException {
		// self doubles as the first-run flag, since MIDP calls startApp again after each pauseApp.
		if (self == null) {
			self = this;
			disp = Display.getDisplay(this);
			GameData.createRmsNames(3);
			sceneCanvas = new SceneCanvas();
			sceneCanvas.logo = new Logo();
			SceneCanvas.state = SceneCanvas.STATE_LOGO;
			disp.setCurrent(sceneCanvas);
			sceneCanvas.start();
		} else {
			// 从暂停中恢复
			disp.setCurrent(sceneCanvas);
			// Resumes the player paused in pauseApp, but only while the configured volume is above
			// zero.
			playMusic();
		}
	}

	protected void pauseApp() {
		pauseMusic();
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		stopMusic();
		notifyDestroyed();
	}

	/**
	 * The global data is read afresh each time, so every new game begun here opens with its chapter.
	 */
	public void showCover() {
		GameData.readGlobalData(); // Game clears defaultChapter once it has shown the chapter
		sceneCanvas.cover = new Menu();
		sceneCanvas.cover.start();
		SceneCanvas.state = SceneCanvas.STATE_COVER;
		sceneCanvas.logo = null;
		sceneCanvas.game = null;
	}

	/**
	 * A new game shows the name screen first; the name screen's own call then starts the game.
	 */
	public void newGame() {
		// The state check is what tells the two calls apart, so a call from any other state always
		// opens the name screen again.
		if (SceneCanvas.state != SceneCanvas.STATE_DEFINE) {
			sceneCanvas.definename = new Define();
			SceneCanvas.state = SceneCanvas.STATE_DEFINE;
			return;
		}
		sceneCanvas.definename = null;
		sceneCanvas.game = new Game();
		startGame();
	}

	public void continueGame() {
		// An existing game is reused; only a null one is replaced by a new Game.
		if (sceneCanvas.game == null) {
			sceneCanvas.game = new Game();
		}
		startGame();
	}

	private void startGame() {
		SceneCanvas.state = SceneCanvas.STATE_PLAY;
		sceneCanvas.game.start();
		sceneCanvas.cover = null;
	}

	public void stopThread() {
		sceneCanvas.isPause = true;
		stopMusic();
	}

	public void playMusic(String url, int loopCount, int volume) {
		if (url == null || url.equals("")) {
			return;
		}
		if (musicMaster == null) {
			musicMaster = new Music();
		}
		musicMaster.setSound(url);
		// Kept so that updateMusicVolume can restart the same track with the same loop count.
		musicLoop = loopCount;
		musicMaster.setLoopCount(loopCount);
		musicMaster.setVolume(volume);
		// At volume 0 the track is still loaded and set up, just not started.
		if (volume > 0) {
			musicMaster.playSound();
		}
	}

	public void playMusic() {
		if (musicMaster != null && Config.musicVolumn > 0) {
			musicMaster.playSound();
		}
	}

	public void stopMusic() {
		if (musicMaster != null) {
			musicMaster.stopSound();
			musicMaster.close();
			musicMaster = null;
		}
	}

	public void pauseMusic() {
		if (musicMaster != null) {
			musicMaster.stopSound();
		}
	}

	/**
	 * 0 stops the music; above 0 plays the current track again at the new volume.
	 */
	public void updateMusicVolume() {
		if (musicMaster == null) {
			return;
		}
		if (Config.musicVolumn <= 0) {
			musicMaster.stopSound();
		} else {
			playMusic(musicMaster.musicURL, musicLoop, Config.musicVolumn);
		}
	}
}
