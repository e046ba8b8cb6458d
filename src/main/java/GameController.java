/*
 * Dispatches input in the walking state by priority. keyMask or a running fade swallows every key.
 * An open chat board gets keys first, then a script message. Only when no event is playing by
 * itself do confirm and the soft keys act. Confirm starts the pending manual event or, failing
 * that, opens the box the hero stands by; the soft keys switch gameState to the status board or
 * the choice list. Touches become soft-key presses through Game.keyPressed, and message answers go
 * into the event manager's conditionTag before the script moves on.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Keys and touches while walking a scene (gameState GAME_WALK): talks, messages, manual events,
 * treasure boxes, the system menu and the "超级体验" list.
 */
public class GameController {

	// 正在对话的NPC，对话结束时由Game.closeChat清除
	public static MySprite chatSprite;

	public static void keyPressed(int gameAction) {
		Game game = SceneCanvas.self.game;
		// keyMask and an active fade block all input here, including chat and message keys.
		if (game.keyMask || game.fadeeffect.inFading()) {
			return;
		}

		if (game.inChating) {
			game.chatBoard.keyPressed(gameAction);
		} else if (game.inMessage) {
			logicOfMessage(gameAction);
		} else if (!game.eventManager.inEventAutoPlay) {
			if (gameAction == Canvas.FIRE) {
				// A manual event takes priority over a box when both apply.
				if (game.eventManager.inManualEvent) {
					// The NPC in front of the hero goes with the event, so the talk turns it to
					// the hero.
					if (game.inChatArea) {
						chatSprite = game.chatSprite;
					} else {
						chatSprite = null;
					}
					// Set before startEvent so the event has the NPC from its start; null clears
					// an NPC left over from an earlier talk.
					game.eventManager.manualEvent.chatSprite = chatSprite;
					game.eventManager.startEvent(game.eventManager.manualEvent);
				} else if (game.inTreasureBoxArea) {
					openTreasureBox(game);
				}
			} else if (gameAction == Key.LEFT_SOFT) {
				// 系统菜单，由SystemPanController.closeSystemBoard关闭
				game.stopAllNpcAutoWalk();
				game.systemBoard = new SystemPan();
				game.systemBoard.visible = true;
				// The panel gets the current team list before init runs.
				SystemPan.roles = GameData.teamRoles;
				game.systemBoard.init();
				game.gameState = Game.GAME_STATUS;
			} else if (gameAction == Key.RIGHT_SOFT) {
				// 超级体验
				game.MainMenu = new String[] { "超值服务", "领取礼品" };
				// The selection starts on the first of the two entries.
				game.menuIndex = 0;
				game.gameState = Game.GAME_CHOOSE;
			}
		}
	}

	/**
	 * The command bar's buttons act as the soft keys; a yes/no message takes its own two buttons.
	 * Both go through Game.keyPressed, so its guards apply.
	 */
	public static void pointerPressed(int x, int y) {
		Game game = SceneCanvas.self.game;
		// 0 means no command was touched, so no key is sent.
		int act = 0;
		if (game.inMessage) {
			act = game.message.checkTouchedCmd(x, y);
		} else {
			Touch touchCmd = TouchManager.checkTouchedCmd(x, y);
			if (touchCmd != null) {
				act = touchCmd.act;
			}
		}
		// Act 2 maps to the right soft key and act 1 to the left.
		if (act == 2) {
			game.keyPressed(Key.RIGHT_SOFT);
		} else if (act == 1) {
			game.keyPressed(Key.LEFT_SOFT);
		}
	}

	/**
	 * Script message (提示信息). Confirm pages down and closes it on the last page; a yes/no
	 * message is answered by confirm (CMD_OK) or the right soft key (CMD_RETURN), and the answer
	 * becomes the condition result of the line, so "{" and 继承条件 can follow it.
	 */
	private static void logicOfMessage(int gameAction) {
		Game game = SceneCanvas.self.game;
		if (gameAction == Canvas.UP) {
			game.message.scrollUp();
		} else if (gameAction == Canvas.DOWN) {
			game.message.scrollDown();
		} else if (gameAction == Canvas.FIRE || gameAction == Key.LEFT_SOFT) {
			// Confirm on a yes/no message answers it at once, without paging.
			if (game.message.showType == Message.OPRATIONASK) {
				game.eventManager.conditionTag = Message.CMD_OK;
				game.message.close();
				game.eventManager.nextScript(0);
			} else if (game.message.isEnd()) {
				game.message.close();
				game.eventManager.nextScript(0);
			} else {
				// Not yet on the last page, so confirm only pages down.
				game.message.scrollDown();
			}
		} else if (gameAction == Key.RIGHT_SOFT) {
			// The right soft key does nothing on a plain message.
			if (game.message.showType == Message.OPRATIONASK) {
				game.eventManager.conditionTag = Message.CMD_RETURN;
				game.message.close();
				game.eventManager.nextScript(0);
			}
		}
	}

	/**
	 * Money, items (one of each id listed) and equipment (rank 1) go to the team, the box is
	 * marked opened for good, and one alert names each thing found. A 短信宝箱 (smsType 1) opens
	 * only once paid for, and nothing here sells one, so it stays closed.
	 */
	private static void openTreasureBox(Game game) {
		Box box = game.treasureBox;
		if (box.smsType == 1) {
			return;
		}
		// One alert for each reward: the money first, then each item and each piece of equipment
		// in list order.
		if (box.money > 0) {
			GameData.money += box.money;
			game.showAlert("获得银两" + box.money);
		}
		if (box.items != null) {
			GameData.readItemData();
			for (int i = 0; i < box.items.length; i++) {
				// Each listed id adds one, so an id listed twice adds two.
				GameData.addItem(box.items[i], 1);
				game.showAlert("获得" + GameData.itemLib[box.items[i] - 1]);
			}
		}
		if (box.equips != null) {
			for (int i = 0; i < box.equips.length; i++) {
				// The 1 is the rank passed on; ids index the tables at id - 1.
				GameData.addEquipToBag(box.equips[i], 1);
				game.showAlert("获得" + Equip.equipLib[box.equips[i] - 1]);
			}
		}
		box.setState(1);
		// The box id is recorded in GameData.openedTreasureBox after the rewards are granted.
		GameData.openedTreasureBox = Tools.addToShortArr(GameData.openedTreasureBox, box.id);
		// run() looks for boxes again on its next tick; until then this one is gone.
		game.treasureBox = null;
		game.inTreasureBoxArea = false;
	}
}
