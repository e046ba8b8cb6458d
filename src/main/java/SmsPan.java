/*
 * Runs a paid-service menu screen. readData loads a text config into parallel tables of menu rows,
 * notes, success texts, counts and pay types. updateMenu filters the rows by parentId and rebuilds
 * a ScrollPan, and keyPressed and paint move a small state machine through the menu, confirmation,
 * result, money-purchase and wait states. A purchase either spends in-game money or goes through
 * send, which hands a PayCenter the charge code and waits for chargeResult; both paths end in
 * sendSuccess, which applies the effect to static flags or team roles, saves the game and persists
 * those flags with savePayData. loadPayData must read fields back in exactly the order savePayData
 * writes them, and a showInfo message box overlays every state and takes keys first.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements PayListener so a PayCenter created in send can report back through chargeResult.
 */
public final class SmsPan  implements PayListener{
	private ScrollPan menuPan;
	short parentId;
	short x = 10;
	/**
	 * The panel starts below a title row: one font row plus 8 pixels.
	 */
	short y = (short) (Tools.FONT_ROW_SPACE + 6 + 2);
	short width = (short) (SceneCanvas.self.width - x * 2);
	/**
	 * Height is rounded down to whole font rows, leaving one row under the panel for the price
	 * line drawn in paint; e.g. screen height 320 and row 16 give y=24 and (320-24-16-4)/16=17
	 * rows, so 17*16+6=278.
	 */
	short height = (short) (((SceneCanvas.self.height - y - Tools.FONT_ROW_SPACE - 4) / Tools.FONT_ROW_SPACE)
			* Tools.FONT_ROW_SPACE + 6);
	/**
	 * Number of text lines that fit in the box; with height 278 and row 16 this is (278-4)/16=17.
	 */
	short drawCount = (short) ((height - 4) / Tools.FONT_ROW_SPACE);

	/**
	 * Each row uses column 0 as id, 1 as parent id, 2 as label, 3 as purchase type and 4 as item
	 * or equipment number. note, buyOk, buyCount and payType are indexed by a row's position in
	 * menu (menuIndex), not by its position in currMenu.
	 */
	String[][] menu;
	short[][] payType;
	short[] buyCount;
	String[] note;
	/**
	 * Purchase type codes read from menu column 3; they also index chargeType in send, so the
	 * codes and that table must stay aligned.
	 */
	static final byte BUYLIVE = 0;
	static final byte BUY_ITEM = 1;
	static final byte BUY_EQUIP = 2;
	static final byte DB_EXP = 3;
	static final byte ADD_CIMELIA = 4;
	static final byte TRAINING_MODE = 5;
	static final byte AMERCE = 6;
	static final byte ROLE_INTO_OPEN = 7;
	static final byte BUY_MONEY = 8;
	static final byte GOOD_EQUIP = 9;
	static final byte ADD_SKILL_LV = 11;
	static final byte ERNIE = 12;
	static final byte ADD_SELL_PRICE =14;
	static final byte FLY = 17;
	static final byte BUY_LEVEL_Limit = 18;
	static final byte ROLE_LEVEL_UP = 19;
	static final byte BUY_SAVE = 20;
	static final byte BUY_force_use_equip = 21;
	static final byte BUY_BuyEvent =22;

	static int scrollBarBackColor = 0x360e0e;
	static int scrollBarFaceColor = 0xffeb6c;

	/**
	 * fromState is not one of these: it is copied into game.gameState when a purchase ends.
	 * keyPressed sets it to 6 for purchases picked from this menu, and any other value makes
	 * sendSuccess and chargeResult drop the board instead of returning to STATE_MENU.
	 */
	static final byte STATE_MENU = 0;
	private static final byte STATE_BUYINFO = 1;
	private static final byte STATE_BUYOK = 2;
	static final byte STATE_WAIT = 3;
	static final byte STATE_BUY_MONEY = 5;

	byte state;
	/**
	 * The rows whose parent is parentId; currMenuIndex indexes this array and mirrors
	 * menuPan.selectedIndex.
	 */
	String currMenu[][];
	short currMenuIndex;
	byte type;
	byte fromState;
	/**
	 * Description used for purchases not started from this menu; it is prepended to the
	 * confirmation text and sent as the charge note.
	 */
	String external;

	ColorfulText curBuyInfotext, curBuyOkInfotext;
	/**
	 * First visible line of whichever ColorfulText is currently shown; reset whenever a new text
	 * is built.
	 */
	short curNote;

	String buyOk[];
	boolean showInfo;

	/**
	 * Ids of bought events, kept across sessions by savePayData and loadPayData.
	 */
	public static short[] payedEvent;
	/**
	 * Running total of SMS payments, raised by 2 per successful charge in chargeResult; once it
	 * reaches a positive SmsConfig.maxPayTotal, send grants purchases without charging.
	 */
	static int payedTotal;
	static String smssave = "JXZZSms";
	static boolean dbTraining, isNoAmerce,addSkillLV,addSellPrice,buy_save;
	static short buyGTimes;
	static short maxDbExp = 5;
	/**
	 * Slots are [0] remaining uses, [1] purchase count and [2] multiplier, which sendSuccess
	 * raises by one per purchase up to 5; dbCimelia uses the same layout.
	 */
	static short[] dbExp = { 0, 0, 1 };
	static short[] dbCimelia = { 0, 0, 1 };
	static boolean forever_dbExp, forever_dbCimelia;
	/**
	 * [0] counts purchases (getBuyInfotext allows at most 2) and [1] is the extra points per
	 * level, also added by ROLE_LEVEL_UP.
	 */
	static byte[] dbLatent = { 0, 0 };

	/**
	 * Event ids that a BUY_BuyEvent purchase adds to payedEvent.
	 */
	static short[] eventId;

	Message meg;
	BuyMoney buymoney;
	
	static byte add_atk_def=1;
	
	/**
	 * Raised by 3 for each BUY_force_use_equip purchase and persisted.
	 */
	static short force_use_equip;
	
	static boolean isBuyLvLimit;
	static int lvLimit=15;
	
	/**
	 * All tables must be loaded before updateMenu, because updatePan reads buyCount and
	 * initSmsFtModule reads the draw lists from the same file text; each section runs from its
	 * label to "end" with "=" as separator.
	 */
	public void readData(String smsFile) {
		String file = Tools.readUTFFile(smsFile);
		menu = Tools.getStrLineArrEx2(file, "menu:", "end", "=");
		note = Tools.getStrLineArrEx(file, "note:", "end", "=");
		buyOk = Tools.getStrLineArrEx(file, "buyOK:", "end", "=");
		buyCount = Tools.getShortLineArrEx(file, "buyCount:", "end", "=");
		payType = Tools.getShortLineArrEx2(file, "payType:", "end", "=");
		
		initSmsFtModule(file);
		updateMenu();
	}

	/**
	 * Clears both game references to this flow and returns the game to the choose state.
	 */
	private void close() {
		SceneCanvas.self.game.smsservice = null;
		SceneCanvas.self.game.smsBoard = null;
		SceneCanvas.self.game.gameState = Game.GAME_CHOOSE;
	}

	/**
	 * With parentId 0 this picks the top-level rows; if no row matches, currMenu keeps its
	 * previous contents. The selection resets only after the panel is rebuilt.
	 */
	public void updateMenu() {
		Vector vc = new Vector(1, 1);
		for (int i = 0; menu != null && i < menu.length; i++) {
			if (Short.parseShort(menu[i][1]) == parentId) {
				vc.addElement(menu[i]);
			}
		}
		if (vc.size() > 0) {
			currMenu = new String[vc.size()][];
			vc.copyInto(currMenu);
		}
		updatePan();
		currMenuIndex = 0;
	}

	/**
	 * Panel mode follows the first row whose type column is BUY_ITEM or BUY_EQUIP; rows with fewer
	 * than 4 columns are skipped. Item data is loaded only in that case, and the panel uses
	 * showtype 3 only when Config.pansShowType is 3.
	 */
	private void updatePan() {
		byte type = 0;
		if (currMenu != null) {
			for (int i = 0; i < currMenu.length; i++) {
				if (currMenu[i].length >= 4) {
					if (Byte.parseByte(currMenu[i][3]) == BUY_ITEM) {
						type = BUY_ITEM;
						break;
					} else if (Byte.parseByte(currMenu[i][3]) == BUY_EQUIP) {
						type = BUY_EQUIP;
						break;
					}
				}
			}
		}
		menuPan = new ScrollPan();

		if (type == BUY_ITEM || type == BUY_EQUIP) {
			GameData.readItemData();
			if (Config.pansShowType == 3) {
				menuPan.showtype = 3;
			} else {
				menuPan.showtype = 1;
			}
			menuPan.type = 1;
		} else {
			menuPan.showtype = 1;
			menuPan.type = 0;
		}

		Image icon = null;
		int clipw = 0;
		int cliph = 0;
		int clipIndex = 0;
		if (currMenu != null) {
			for (int i = 0; i < currMenu.length; i++) {
				// Icons are looked up only when showtype is above 1. Column 4 is a 1-based number:
				// its icon entry's first value is a 1-based index into the icon string table
				// (image name, clip width, clip height) and its second value is the 1-based frame.
				if (menuPan.showtype > 1) {
					if (type == BUY_ITEM) {
						short itemNum = Short.parseShort(currMenu[i][4]);
						icon = Pool.getImageFromPool(GameData.itemIconStr[GameData.itemIcon[itemNum - 1][0] - 1][0],
								1);
						clipw = Integer.parseInt(GameData.itemIconStr[GameData.itemIcon[itemNum - 1][0] - 1][1]);
						cliph = Integer.parseInt(GameData.itemIconStr[GameData.itemIcon[itemNum - 1][0] - 1][2]);
						clipIndex = GameData.itemIcon[itemNum - 1][1] - 1;

					} else if (type == BUY_EQUIP) {

						short equipNum = Short.parseShort(currMenu[i][4]);
						icon = Pool.getImageFromPool(Equip.equipIconStr[Equip.equipIcon[equipNum - 1][0] - 1][0], 1);
						clipw = Integer.parseInt(Equip.equipIconStr[Equip.equipIcon[equipNum - 1][0] - 1][1]);
						cliph = Integer.parseInt(Equip.equipIconStr[Equip.equipIcon[equipNum - 1][0] - 1][2]);
						clipIndex = Equip.equipIcon[equipNum - 1][1] - 1;
					}
				}

				// Quantity shown beside an item or equipment row is buyCount at the row's position
				// in the full menu; if the id is not found, index 0 is used.
				int amout = 1;
				if (type == BUY_ITEM || type == BUY_EQUIP) {
					int index = 0;
					for (int k = 0; menu != null && k < menu.length; k++) {
						if (Short.parseShort(menu[k][0]) == Short.parseShort(currMenu[i][0])) {
							index = k;
							break;
						}
					}
					amout = buyCount[index];
				}
				if (menuPan.showtype == 1) {
					menuPan.addItem(currMenu[i][2], i, amout, 255);
				} else if (menuPan.showtype == 2) {
					menuPan.addItem(icon, clipw, cliph, clipIndex, i, amout, 255);
				} else if (menuPan.showtype == 3) {
					menuPan.addItem(currMenu[i][2], icon, clipw, cliph, clipIndex, i, amout, 255);
				}
			}
		}

		// Rows visible = panel height / row spacing, in a single column filling the width minus 6
		// pixels.
		menuPan.setPosotion(x, y);
		menuPan.setSize(width, height);
		menuPan.setRows(height / menuPan.rowSpace);
		menuPan.setColumns(1);
		menuPan.setColumnSpace((width - 6) / menuPan.columns);
		if (menuPan.getSize() > 0) {
			menuPan.selectedIndex = 0;
		}
	}

	/**
	 * True when any row names id as its parent, meaning id opens a submenu rather than a purchase.
	 */
	public boolean haveChild(int id) {
		for (int i = 0; menu != null && i < menu.length; i++) {
			if (Short.parseShort(menu[i][1]) == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Column 0 of the pay row: 1 means priced in in-game money, anything else goes through SMS;
	 * returns 0 when the table or row is missing. menuIndex is updated only in paint, so this
	 * reads the row of the last painted selection.
	 */
	public short getPayMode() {
		short paytype = 0;
		if (payType != null && payType[menuIndex] != null) {
			paytype = payType[menuIndex][0];
		}
		return paytype;
	}

	/**
	 * Column 1 of the same pay row is the money price; 0 when the row is missing.
	 */
	public short getPayMoney() {
		short payMoney = 0;
		if (payType != null && payType[menuIndex] != null) {
			payMoney = payType[menuIndex][1];
		}
		return payMoney;
	}

	boolean isMoneyBuy;

	protected void keyPressed(int gameAction) {
			// While a message is shown, every key goes to it and the screen underneath ignores
			// input.
			if (showInfo) {
				logicOfMeg(gameAction);
				return;
			}
		GameData.updataOffSet();
		if (state == STATE_MENU) {
			if (gameAction == Canvas.FIRE || gameAction == Key.LEFT_SOFT) {
				// Confirm either descends into a submenu or, for a leaf, records the purchase type
				// and builds the confirmation text, which switches state when the checks pass.
				short menuId = Short.parseShort(currMenu[currMenuIndex][0]);
				if (haveChild(menuId)) {
					parentId = menuId;
					updateMenu();
				} else {
					fromState = 6;
					this.type = Byte.parseByte(currMenu[currMenuIndex][3]);
					getBuyInfotext(type);
				}
			} else if (gameAction == Key.RIGHT_SOFT) {
				// Back finds the row whose id is the current row's parent and shows that row's
				// siblings; at the top level (parent 0 or below) the whole board closes.
				short upId = Short.parseShort(currMenu[currMenuIndex][1]);
				if (upId > 0) {
					for (int i = 0; menu != null && i < menu.length; i++) {
						if (Short.parseShort(menu[i][0]) == upId) {
							parentId = Short.parseShort(menu[i][1]);
							updateMenu();
						}
					}

				} else
					close();
			} else if (gameAction == Canvas.UP) {
				menuPan.upItem(true);
				currMenuIndex = menuPan.selectedIndex;
			} else if (gameAction == Canvas.DOWN) {
				menuPan.downItem(true);
				currMenuIndex = menuPan.selectedIndex;
			}

		} else if (state == STATE_BUYINFO) {
			if (gameAction == Key.RIGHT_SOFT) {
				// Cancelling goes through the failure path of chargeResult; the text "返回" stops it
				// from showing the purchase-failed alert.
				chargeResult(1, "返回");
			} else if (gameAction == 8 || gameAction == Key.LEFT_SOFT) {
				// A full equipment or item bag blocks the purchase before any money or charge is
				// taken.
				if(type==BUY_EQUIP){
					if(GameData.getEquipSum()>=GameData.equipBoxSum){
						String note = "包裹中装备格子已满，无法购买，请及时清理";
						showInfo(note , (byte)0);
						return;
					}
				}else if(type==BUY_ITEM){
					if(GameData.getItemSum()>=GameData.itemBoxSum){
						String note = "包裹中物品格子已满，无法购买，请及时清理";
						showInfo(note , (byte)0);
						return;
					}
				}
				// Money purchases skip the charging service: isMoneyBuy tells sendSuccess to
				// subtract the price.
				if (getPayMode() == 1) {
					if (GameData.money < getPayMoney()){
						String note = "抱歉！银两不够，您可以选择“购买银两”来购买哦！";
						showInfo(note , (byte)0);
						return;
					}
				    isMoneyBuy=true;
				    sendSuccess();
					   
				} else {
					// SMS purchases send the row's note for menu purchases and the external text
					// otherwise; with no external text nothing is sent and the state stays.
					if (fromState == 6) {
						send(type, note[menuIndex], 0, this , 2);
					} else {
						if (external != null && !external.equals("")) {
							send(type, this.external, 0, this, 2);

						}
					}
				}
			} else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
				if (curBuyInfotext != null && curBuyInfotext.textSplitArr != null) {
					if (gameAction == Canvas.UP) {
						if (curNote > 0)
							curNote--;
					} else {
						short totalLine = (short) curBuyInfotext.textSplitArr.length;
						if (totalLine - (curNote + 1) > drawCount - 1) {
							if (curNote + 1 < totalLine) {
								curNote++;
							}
						}
					}
				}
			}
		} else if (state == STATE_BUYOK) {
			if (gameAction == Key.RIGHT_SOFT) {
				state = STATE_MENU;
			} else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
				if (curBuyOkInfotext != null && curBuyOkInfotext.textSplitArr != null) {
					if (gameAction == Canvas.UP) {
						if (curNote > 0)
							curNote--;
					} else {
						short totalLine = (short) curBuyOkInfotext.textSplitArr.length;
						if (totalLine - (curNote + 1) > drawCount - 1) {
							if (curNote + 1 < totalLine) {
								curNote++;
							}
						}
					}
				}
			}
		} else if (state == STATE_BUY_MONEY) {
			// In these two states a sub-screen owns the keys.
			if (buymoney != null)
				buymoney.keyPressed(gameAction);
		} else if (state == STATE_WAIT) {
			if (SceneCanvas.self.game.smsservice != null)
				SceneCanvas.self.game.smsservice.keyPressed(gameAction);
		}
	}

	/**
	 * Touches count only while the game is on this board, and are mapped to soft-key presses so
	 * keyPressed handles them.
	 */
	public void pointerPressed(int x, int y) {
		
		if (SceneCanvas.self.game.gameState == Game.GAME_SMSBOARD) {
			if (showInfo) {
				byte act=0;
				if(meg!=null){
					act = meg.checkTouchedCmd(x,  y);
				}
				
				if (act == Message.CMD_RETURN) {
					keyPressed(Key.RIGHT_SOFT);
				} else if (act == Message.CMD_OK) {
					keyPressed(Key.LEFT_SOFT);
				}
			}else {
				Touch touchCmd = TouchManager.checkTouchedCmd(x, y);
				if (touchCmd != null) {
					if (touchCmd.act == MyTools.RETURN) {
						keyPressed(Key.RIGHT_SOFT);
					} else if (touchCmd.act == MyTools.OK) {
						keyPressed(Key.LEFT_SOFT);
					}
				}
			}
		}
	}

	int menuIndex;

	/**
	 * Besides drawing, the menu state resolves menuIndex by matching the selected row's id in
	 * menu; getPayMode, getPayMoney and sendSuccess depend on this value.
	 */
	public void paint(Graphics g) {
		
		SystemPan.drawBackGround(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		if (state == STATE_MENU) {
			TouchManager.changeTouchCmd(MyTools.OK_and_RETURN);
			g.setColor(0x0000ff);
			g.drawString("短信服务", SceneCanvas.self.width / 2, 6, Graphics.TOP | Graphics.HCENTER);
			menuPan.paint(g);
				for (int i = 0; menu != null && i < menu.length; i++) {
					if (Short.parseShort(menu[i][0]) == Short.parseShort(currMenu[currMenuIndex][0])) {
						menuIndex = i;
						break;
					}
				}
			// A bar below the panel shows the price (only for money-priced rows) and the money
			// owned.
			int y = menuPan.y + menuPan.height + 2;
			g.setColor(0xF2EBBD);
			g.fillRect(menuPan.x, y, menuPan.width, Tools.FONT_ROW_SPACE);
			String price="";
			if (payType != null && payType[menuIndex] != null && payType[menuIndex][0] == 1) {
				price="价格"+payType[menuIndex][1]+",";
			}
			g.setColor(0xff0000);
			GameData.scrollNote(g,price+"拥有银两："+GameData.money,14,y, SceneCanvas.self.width-28, 0xff0000, 0, 0, 2);
		} else if (state == STATE_BUYINFO) {
			TouchManager.changeTouchCmd(MyTools.OK_and_RETURN);
			g.setColor(0x0000ff);
			g.drawString("确认信息", SceneCanvas.self.width / 2, 6, Graphics.TOP | Graphics.HCENTER);
			drawColorText(g, curBuyInfotext, x, y, width, height, curNote, drawCount);
		} else if (state == STATE_BUYOK) {
			TouchManager.changeTouchCmd(MyTools.RETURN);
			g.setColor(0x0000ff);
			g.drawString("购买成功", SceneCanvas.self.width / 2, 6, Graphics.TOP | Graphics.HCENTER);
			drawColorText(g, curBuyOkInfotext, x, y, width, height, curNote, drawCount);
		} else if (state == STATE_BUY_MONEY) {
			if (buymoney != null)
				buymoney.paint(g);
		} else if (state == STATE_WAIT) {
			if (SceneCanvas.self.game.smsservice != null)
				SceneCanvas.self.game.smsservice.paint(g);
		}
		
		// Drawn last so the message box sits on top of any state.
		paintMeg(g);
	}

	/**
	 * Draws lines from curIndex up to showCount lines, each in its own colour. The scroll bar gets
	 * a size and position in percent; e.g. 20 lines, 17 shown and curIndex 3 give size
	 * 17*100/20=85 and position 3*100/3=100.
	 */
	public static void drawColorText(Graphics g, ColorfulText text, int boxX, int boxY, int boxW, int boxH, int curIndex,
			int showCount) {
		g.setColor(0xfffbe0);
		g.fillRect(boxX, boxY, boxW, boxH);
		g.setColor(0xd6c2c2);
		g.drawRect(boxX, boxY, boxW, boxH);

		if (text != null && text.textSplitArr != null) {
			g.setColor(0x000000);
			for (int i = curIndex; i < text.textSplitArr.length && i < curIndex + showCount; i++) {
				g.setColor(text.textColor[i]);
				g.drawString(text.textSplitArr[i], boxX + 3, boxY + 2 + Tools.FONT_ROW_SPACE * (i - curIndex),
						Graphics.TOP | Graphics.LEFT);
			}
			if (text.textSplitArr.length > showCount) {
				MyTools.drawScrollBar(g, boxX + boxW - 5, boxY, boxH, scrollBarBackColor, scrollBarFaceColor,
						(showCount * 100 / text.textSplitArr.length),
						(curIndex * 100 / (text.textSplitArr.length - showCount)), 1);
			}
		}
	}

	/**
	 * Shows an informational message without changing the screen state.
	 */
	public void setFailInfo(String failInfo) {
		showInfo(failInfo , Message.INFORMATION);
	}

	/**
	 * Applies a completed purchase of the current type, builds the result text, saves and restores
	 * the game state. It is reached from money purchases, from chargeResult on success, and
	 * directly from send once the payment cap is reached.
	 */
	public void sendSuccess() {
		if(isMoneyBuy){
			if (payType != null && payType[menuIndex] != null) {
		        GameData.money -= payType[menuIndex][1];
			}
			isMoneyBuy=false;
		}
		StringBuffer bf = new StringBuffer();
		bf.append("购买成功！");
		// The row's success text is used only for purchases made from this menu.
		if(fromState==6)bf.append(buyOk[menuIndex]);
		
		// Each event id is added once, then the event script resumes.
		if (type == BUY_BuyEvent) {
			for (int i = 0; eventId != null && i < eventId.length; i++) {
				if (!Tools.intArrContain(payedEvent, eventId[i])) {
					payedEvent = Tools.addToShortArr(payedEvent, eventId[i]);	
				}
			}
			SceneCanvas.self.game.eventManager.nextScript(0);
		}else if(type == BUY_force_use_equip)	{
			force_use_equip+=3;
		}else if(type == BUY_SAVE){
			buy_save = true;
		}else if (type == BUYLIVE) {
			if (SceneCanvas.self.game.battle != null) {
				for(int i=0;i<SceneCanvas.self.game.battle.roles.length;i++){
					SceneCanvas.self.game.battle.roles[i].statusData[MySprite.STATUS_HP]=SceneCanvas.self.game.battle.roles[i].getTotalHPMax();
					SceneCanvas.self.game.battle.roles[i].statusData[MySprite.STATUS_MP]=SceneCanvas.self.game.battle.roles[i].getTotalMPMax();
				}
				
				SceneCanvas.self.game.battle.newTurn();
			}
		}else if(type == BUY_LEVEL_Limit){
			isBuyLvLimit = true;
			if (SceneCanvas.self.game.battle != null) {
				SceneCanvas.self.game.battle.win();
			}
		} else if (type == DB_EXP) {
			dbExp[0] += buyCount[menuIndex];
			dbExp[1]++;
			if (dbExp[2] < 5)
				dbExp[2]++;
			if (forever_dbExp) {
				bf.append("恭喜！您现在有“永久”的" + dbExp[2] + "倍经验的机会");
			} else
				bf.append("恭喜！您现在有" + dbExp[0] + "次" + dbExp[2] + "倍经验的机会");
		} else if (type == ADD_CIMELIA) {
			dbCimelia[0] += buyCount[menuIndex];
			dbCimelia[1]++;
			if (dbCimelia[2] < 5)
				dbCimelia[2]++;
			if (forever_dbCimelia) {
				bf.append("恭喜！您现在有“永久”的银两、物品概率" + dbCimelia[2] + "倍的机会");
			} else
				bf.append("恭喜！您现在有" + dbCimelia[0] + "次银两、物品概率" + dbCimelia[2] + "倍的机会");
		} else if (type == TRAINING_MODE) {
			dbTraining = true;
			bf.append(dbTraining ? "（现已开通此功能）" : "");
		} else if (type == AMERCE) {
			isNoAmerce = true;
			bf.append(isNoAmerce ? "（现已开通此功能）" : "");
		} else if (type == ROLE_INTO_OPEN) {
			// Both counters rise, and every team role immediately gains latent points equal to its
			// current level.
			dbLatent[0]++;
			dbLatent[1]++;
			if(GameData.teamRoles != null){
				for(int i=0;i<GameData.teamRoles.length;i++){
					GameData.teamRoles[i].latent += GameData.teamRoles[i].statusData[MySprite.STATUS_LV];
				}
			}
			bf.append("（当前升级可获得" + dbLatent[1] + "点额外领悟点）");
		}else if(type == GOOD_EQUIP){
			// Each purchase adds 20%; getBuyInfotext stops purchases at 3, so at most 60%.
			buyGTimes++;
			bf.append("（已将出现“天赐”装备概率提升" + buyGTimes * 20 + "%）");
		}else if(type == ADD_SKILL_LV){
			// Calls skillUpdate only on skills for which isReachLevelMax returns true.
			addSkillLV =true;
			for (int i = 0; GameData.teamRoles != null && i < GameData.teamRoles.length; i++) {
				if (GameData.teamRoles[i].skill != null) {
					for (int j = 0; j < GameData.teamRoles[i].skill.length; j++) {
						if(GameData.teamRoles[i].skill[j].isReachLevelMax()){
							GameData.teamRoles[i].skill[j].skillUpdate(GameData.teamRoles[i]);
						}
					}
				}
			}
		}else if(type == ERNIE){
	    	// Makes buyCount[menuIndex] draws, each a roll from 1 to 100 split by the cumulative
	    	// rates; with 70/23/7, rolls under 70 give an item, under 93 money and under 100
	    	// equipment.
	    	StringBuffer sb = new StringBuffer("");
			Random rand = new Random();
			rand.setSeed(System.currentTimeMillis());	
    		byte aErnieNum = (byte)buyCount[menuIndex];
		    btsErnieGetType = new byte[aErnieNum];
		    btsErnieGetGrade = new byte[aErnieNum];
    		
			sb.append("恭喜您获得");
    		for(int i=0;i<aErnieNum;i++)
        	{
        		int aErnieType = 100-Math.abs(rand.nextInt()%100);
        		
        		byte aErnieGrade;
        			if(aErnieType<ItemRate)
        			{
        				btsErnieGetType[i] = SMSFT_ERNIE_GETITEM;
        				// The grade is length minus |r % length|, so it lies from 1 to length and
        				// is used 1-based; e.g. length 4 gives grades 4 down to 1. List entries
        				// are themselves 1-based ids into the item table.
        				aErnieGrade = (byte)(isErnieGetItemList.length-Math.abs(rand.nextInt()%isErnieGetItemList.length));
        				btsErnieGetGrade[i] = aErnieGrade;
        				sb.append("道具："+ GameData.itemLib[isErnieGetItemList[btsErnieGetGrade[i]-1]-1] + "1个," );
                		GameData.addItem(isErnieGetItemList[btsErnieGetGrade[i]-1], 1);
        			}
        			else if(aErnieType<ItemRate+MoneyRate)
        			{
        				btsErnieGetType[i] = SMSFT_ERNIE_GETMONEY;
        				aErnieGrade = (byte)(isErnieGetMoneyList.length-Math.abs(rand.nextInt()%isErnieGetMoneyList.length));
        				btsErnieGetGrade[i] = aErnieGrade;
        				sb.append("银两："+isErnieGetMoneyList[btsErnieGetGrade[i]-1]+",");
                		GameData.money += isErnieGetMoneyList[btsErnieGetGrade[i]-1];
        			}
        			else if(aErnieType<ItemRate+MoneyRate+EquipRate)
        			{
        				btsErnieGetType[i] = SMSFT_ERNIE_GETEQUIP;
        				aErnieGrade = (byte)(isErnieGetEquipList.length-Math.abs(rand.nextInt()%isErnieGetEquipList.length));
        				btsErnieGetGrade[i] = aErnieGrade;
        				sb.append("装备："+ Equip.equipLib[isErnieGetEquipList[btsErnieGetGrade[i]-1]-1] + "1件," );
                		GameData.addEquipToBag(isErnieGetEquipList[btsErnieGetGrade[i]-1], -1);
        			}

        	}
    		bf.append(sb.toString());
		}else if(type == ADD_SELL_PRICE){
			addSellPrice =true;
			bf.append(addSellPrice ? "（现已开通此功能）" : "");
		}else if (type == BUY_ITEM) {
			short itemNum = Short.parseShort(currMenu[currMenuIndex][4]);
			GameData.addItem(itemNum, buyCount[menuIndex]);
		} else if (type == BUY_EQUIP) {
			short equipNum = Short.parseShort(currMenu[currMenuIndex][4]);
			// While equipPro[2] is below 100, a roll from 0 to 99 picks grade argument 2 for
			// values under 60 and 3 otherwise; at 100 or more it is always 3.
			if(Equip.equipPro[2] < 100){
				Random rand =new Random();
				rand.setSeed(System.currentTimeMillis());
			    int ran = Math.abs(rand.nextInt() % 100);			
				if(ran<60){
					GameData.addEquipToBag(equipNum , 2);
				}else if(ran<100){
					GameData.addEquipToBag(equipNum , 3);
				}
			}else{
				GameData.addEquipToBag(equipNum , 3);
			}
		} else if (type == SmsPan.FLY)    {
			GameData.bBuyFly = true;
		}else if(type == SmsPan.BUY_LEVEL_Limit){
			isBuyLvLimit = true;
		}else if(type == SmsPan.ROLE_LEVEL_UP){
			for (int i = 0; GameData.teamRoles != null && i < GameData.teamRoles.length; i++) {
				GameData.teamRoles[i].statusData[MySprite.STATUS_LV]++;
				GameData.teamRoles[i].latent+=dbLatent[1]+5;
				GameData.teamRoles[i].knack++;
				GameData.teamRoles[i].statusData[MySprite.STATUS_NEXTEXP]+=((GameData.teamRoles[i].statusData[MySprite.STATUS_LV]+9)*GameData.teamRoles[i].statusData[MySprite.STATUS_LV])*6;
				GameData.teamRoles[i].statusData[MySprite.STATUS_HP]=GameData.teamRoles[i].getTotalHPMax();
				GameData.teamRoles[i].statusData[MySprite.STATUS_MP]=GameData.teamRoles[i].getTotalMPMax();
			}
			GameData.updateRoleData(GameData.teamRoles);
		}else if(type == BUY_SAVE){
			buy_save = true;
		}
		curNote = 0;
			// Every type except BUYLIVE saves the game to slot 0, while the pay data is persisted
			// every time.
			if (type != BUYLIVE) {
				bf.append("|已保存到第1个记录，谢谢支持！");
				GameData.save(0);
			}
			savePayData();
		// For external purchases the board is dropped and the result shown as a message, except
		// event purchases, whose script is already moving. Menu purchases show it in the result
		// state, split into lines at "|".
		if (fromState != 6) {
			SceneCanvas.self.game.smsBoard = null;
			if(type != BUY_BuyEvent)showInfo(bf.toString() , Message.INFORMATION);
		} else {
			curBuyOkInfotext = new ColorfulText();
			curBuyOkInfotext.addText(bf.toString(), width - 10, "|", 0);
			state = STATE_BUYOK;
		}
		SceneCanvas.self.game.gameState = fromState;
	}

	/**
	 * Draw lists read by initSmsFtModule from the config text.
	 */
	short[] isErnieGetEquipList;    //摇奖可得的装备ID
	short[] isErnieGetMoneyList;    //摇奖可得的银两数目
	short[] isErnieGetItemList;	    //摇奖可得的道具ID
	
	/**
	 * Compared cumulatively in sendSuccess, in the order item, money, equipment.
	 */
	int EquipRate = 7;				//装备抽中几率 ///%
	int ItemRate = 70;				//道具抽中几率 ///%
	int MoneyRate = 23;			//银两抽中几率 ///%  //总数要为:100%
		
	/**
	 * Codes stored per draw in btsErnieGetType; btsErnieGetGrade holds the matching 1-based grade.
	 */
	byte SMSFT_ERNIE_GETMONEY = 0x00; //得到银两
	byte SMSFT_ERNIE_GETITEM = 0x01;//得到道具
	byte SMSFT_ERNIE_GETEQUIP = 0x02;//得到装备
	
    byte[] btsErnieGetType;    //购得类型
    byte[] btsErnieGetGrade;    //购得档次
    
    
    /**
     * Receives the config file's contents (readData passes the text, not a name) and reads the
     * three draw lists as short-array properties.
     */
    public void initSmsFtModule(String smsFile)
    {    	
    	 GameData.readItemData();
    	
    	//读取用户设置数据
    	isErnieGetMoneyList = Tools.getShortArrProperty(smsFile, "ErnieMoneyList");
    	isErnieGetItemList = Tools.getShortArrProperty(smsFile, "ErnieGetItemList");
    	isErnieGetEquipList = Tools.getShortArrProperty(smsFile, "ErnieGetEquipList");
    }
    /**
     * 存储计费部分的数据
     */
    public static void savePayData(){
    	ByteArrayOutputStream bos = new ByteArrayOutputStream ();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
		dos.writeInt(payedTotal);
		for (int i = 0; i < dbExp.length; i++) {
			dos.writeShort(dbExp[i]);
		}
		for (int i = 0; i < dbCimelia.length; i++) {
			dos.writeShort(dbCimelia[i]);
		}

		dos.writeBoolean(dbTraining);
		dos.writeBoolean(isNoAmerce);
		dos.write(dbLatent);
		dos.writeShort(buyGTimes);
		dos.writeBoolean(addSkillLV);
		dos.writeBoolean(addSellPrice);
		int payedEventnum = payedEvent != null ? payedEvent.length : 0;
		dos.writeShort(payedEventnum);
		if (payedEventnum > 0) {
			for (int i = 0; i < payedEventnum; i++) {
				dos.writeShort(payedEvent[i]);
			}
		}
		  dos.writeBoolean(GameData.bBuyFly);
		  dos.writeBoolean(isBuyLvLimit);
		  dos.writeBoolean(forever_dbExp);
		  dos.writeBoolean(forever_dbCimelia);
		  dos.writeByte(add_atk_def);
		  int giftlen = Gift.totalMoneyArr!=null?Gift.totalMoneyArr.length:0;
		  dos.writeShort(giftlen);
		  if (giftlen > 0) {
				for (int i = 0; i < giftlen; i++) {
					dos.writeShort(Gift.totalMoneyArr[i]);
				}
			}
		  dos.writeShort(force_use_equip);
			dos.writeBoolean(buy_save);
	    byte[] gameData = bos.toByteArray();
		GameData.writeDataToRms(smssave, gameData);
       }catch (Exception e) {
		e.printStackTrace();
	}
    }
    
    /**
     * Must mirror savePayData field by field. A missing record keeps the defaults, and the event
     * and gift arrays are replaced only when their stored count is above 0. A read that fails
     * midway keeps the fields already read.
     */
    public static void loadPayData(){
    	byte[] gameData = GameData.readDataFromRms(smssave);
		if (gameData != null) {
			ByteArrayInputStream bis=new ByteArrayInputStream(gameData);
			DataInputStream dis=new DataInputStream(bis);
			try{
				payedTotal = dis.readInt();
				for (int i = 0; i < dbExp.length; i++) {
					dbExp[i] = dis.readShort();
				}
				for (int i = 0; i < dbExp.length; i++) {
					dbCimelia[i] = dis.readShort();
				}
				dbTraining = dis.readBoolean();
				isNoAmerce = dis.readBoolean();
				dis.read(dbLatent);
				buyGTimes = dis.readShort();
				addSkillLV = dis.readBoolean();
				addSellPrice = dis.readBoolean();
				int payedEventnum = dis.readShort();
				if (payedEventnum > 0) {
					payedEvent = new short[payedEventnum];
					for (int i = 0; i < payedEventnum; i++) {
						payedEvent[i] = dis.readShort();
					}
				}	
				  GameData.bBuyFly=dis.readBoolean(); 
				  isBuyLvLimit = dis.readBoolean();
				  
				  forever_dbExp = dis.readBoolean();
				  forever_dbCimelia = dis.readBoolean();
				  add_atk_def = dis.readByte();
				  int giftlen = dis.readShort();
				  if(giftlen>0){
				  Gift.totalMoneyArr = new short[giftlen];
				  for (int i = 0; i <giftlen; i++) {
					  Gift.totalMoneyArr[i] = dis.readShort();
					}
				  }
					force_use_equip = dis.readShort();
					buy_save = dis.readBoolean();
			} catch (Exception e){
				e.printStackTrace();
			}
		} 
    }
    
    /**
     * Reuses one Message box, centred vertically and four rows tall. Callers pass
     * Message.INFORMATION for results and 0 for blocking notes such as lack of money.
     */
    public void showInfo(String note , byte showType) {
		   showInfo = true;
			if(meg==null)meg = new Message();
			meg.setPosotion(10, SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE * 2);
			meg.setSize(SceneCanvas.self.width - meg.x * 2, Tools.FONT_ROW_SPACE * 4 + 10);
			meg.showMessage(note , showType);
  }
    
    public void paintMeg(Graphics g){
    	if (showInfo) {
    		// Touch commands are turned off so pointerPressed tests the message's own buttons
    		// instead.
    		TouchManager.changeTouchCmd(MyTools.NONE);
			if (meg != null)
				meg.paint(g);
		}
    }
    /**
     * Up and Down scroll. Confirm on an information message scrolls until the end and then closes,
     * and is ignored for other types; right soft always closes. Nothing happens if the box is
     * missing or hidden.
     */
    public void logicOfMeg(int gameAction){
    	if(meg!=null&&meg.visible){
			if(gameAction==Canvas.UP){
				meg.scrollUp();
			}else if(gameAction==Canvas.DOWN){
				meg.scrollDown();
			}else if(gameAction==Canvas.FIRE||gameAction==Key.LEFT_SOFT){
				if(meg.showType==Message.INFORMATION){
					if(meg.isEnd()){
						closeShowInfo();
					}else{
						meg.scrollDown();
					}
				}
			}else if(gameAction==Key.RIGHT_SOFT){
				closeShowInfo();
			}
		}
    }
    /**
     * Dropping meg makes the next showInfo build a fresh Message.
     */
    public void closeShowInfo(){
    	showInfo=false;
    	meg=null;
    }
    /**
     * 计费系统
     */
	 public static void send(byte chargingType, String chargingNote, int from, PayListener listener, int chargingPointPrice) {
		if (listener == null) {
			return;
		}
		if (SmsConfig.maxPayTotal > 0 && (payedTotal >= SmsConfig.maxPayTotal || SmsConfig.maxPayTotal<=0)) {
			if (from == 0) {
				((SmsPan) listener).sendSuccess();
			} else {
				((BuyMoney) listener).getMoney();
			}
		} else {
			String chargeCode = chargeType[chargingType];
			SceneCanvas.self.game.smsservice = new PayCenter(Main.self, SceneCanvas.self.width, SceneCanvas.self.height);
			// These model strings need the soft keys swapped on the payment screen.
			if (Config.model.equals("E2") || Config.model.equals("E398") || Config.model.equals("L7")
					|| Config.model.equals("L6") || Config.model.equals("K1") || Config.model.equals("V8")||Config.model.equals("V600")) {
				SceneCanvas.self.game.smsservice.setSwapSoftButton(true);
			}
            SceneCanvas.self.game.smsservice.pay(chargingPointPrice * 100, chargeCode, chargingNote + "\n需支付"+chargingPointPrice+"元", listener);

			if (from == 0) {
				((SmsPan) listener).state = STATE_WAIT;
			} else {
				((BuyMoney) listener).state = STATE_WAIT;
			}
		}
	}

	/**
	 * Indexed by purchase type code, so it needs an entry at every code a caller passes.
	 */
	static String[] chargeType =
			{ "02", "03","04", "13", "14", "21","22", "23", "06",
					"24", "00", "25", "26", "00", "27",
					"00", "00",
			
					"17", "11", "15", "09", "28", "01",
					"01" };

	@Override
	public void chargeResult(int result, String text) {
		// Result 0 is success: the total grows by 2, the price keyPressed passes to send, before
		// the purchase is applied.
		if (result == 0) {
			payedTotal += 2;
			/**
			 * 记录购买，买过后修改相关参数
			 */
			sendSuccess();
		} else {
			// On failure the board returns to the menu or is dropped, the game state is restored,
			// an event script resumes anyway, a declined revive loses the battle and a declined
			// level-limit purchase still wins it.
			if (fromState != 6) {
				SceneCanvas.self.game.smsBoard = null;
			} else {
				state = STATE_MENU;
			}

			SceneCanvas.self.game.gameState = fromState;
			if (type == BUY_BuyEvent) {
				SceneCanvas.self.game.eventManager.nextScript(0);
			}else if (type == BUYLIVE) {
				if (SceneCanvas.self.game.battle != null) {
					SceneCanvas.self.game.battle.battleLose();
				}
			}else if(type == BUY_LEVEL_Limit){
				if(SceneCanvas.self.game.battle != null){
					SceneCanvas.self.game.battle.win();
				}
			}
			if (!text.equals("返回"))
				SceneCanvas.self.showAlert("购买失败", true);
		}
		// The payment service is released on both paths.
		SceneCanvas.self.game.smsservice = null;
	}

	/**
	 * Builds the confirmation text for the type. For one-time or capped purchases already used up,
	 * a message is shown and it returns early, leaving the screen state unchanged.
	 */
	public void getBuyInfotext(byte type) {

		if (curBuyInfotext != null) {
			curBuyInfotext.clear();
		} else
			curBuyInfotext = new ColorfulText();

		// The row's note is shown only for purchases chosen from this menu.
		if (fromState == 6) {
			curBuyInfotext.addText(note[menuIndex], width - 10, null, 0);
		}

		StringBuffer bf = new StringBuffer();
		if (external != null && !external.equals("")) {
			bf.append(external);
		}

		// Permanent boosts show only the multiplier and refuse at 5. Counted boosts preview the
		// new use total and multiplier+1 while it is below 5, and with no uses left no preview is
		// given.
		if (type == DB_EXP) {
			if (forever_dbExp) {
				bf.append("当前拥有“永久”的" + dbExp[2] + "倍经验的机会");
				if (dbExp[2] >= 5) {
					setFailInfo("您当前有“永久”的、最高的" + dbExp[2] + "倍经验的机会，不用再买了哦！");
					return;
				} else
					bf.append("#，本次购买将拥有“永久”的" + (dbExp[2] + 1) + "倍经验的机会");
			} else if (dbExp[0] > 0) {
				bf.append("当前拥有" + dbExp[0] + "次" + dbExp[2] + "倍经验的机会");
				if (dbExp[2] < 5)
					bf.append("#，本次购买将拥有" + (dbExp[0] + buyCount[menuIndex]) + "次" + (dbExp[2] + 1) + "倍经验的机会");
			}
		} else if (type == ADD_CIMELIA) {
			if (forever_dbCimelia) {
				bf.append("当前拥有“永久”的" + dbCimelia[2] + "倍掉宝率的机会");
				if (dbCimelia[2] >= 5) {
					setFailInfo("您当前有“永久”的、最高的" + dbCimelia[2] + "倍掉宝率的机会，不用再买了哦！");
					return;
				} else
					bf.append("#，本次购买将拥有“永久”的" + (dbCimelia[2] + 1) + "倍掉宝率的机会");
			} else if (dbCimelia[0] > 0) {
				bf.append("当前拥有" + dbCimelia[0] + "次" + dbCimelia[2] + "倍掉宝率的机会");
				if (dbCimelia[2] < 5)
					bf.append("#，本次购买将拥有" + (dbCimelia[0] + buyCount[menuIndex]) + "次" + (dbCimelia[2] + 1)
							+ "倍掉宝率的机会");
			}
		} else if (type == TRAINING_MODE) {
			if (dbTraining) {
				setFailInfo("您当前已开通此功能，不用再买了哦！");
				return;
			}
		} else if (type == AMERCE) {
			if (isNoAmerce) {
				setFailInfo("您当前已开通此功能，不用再买了哦！");
				return;
			}
		} else if (type == ROLE_INTO_OPEN) {
			if (dbLatent[0] >= 2) {
				setFailInfo("抱歉，此项服务（提升升级属性）最多购买2次");
				return;
			} else
				bf.append(dbLatent[0] > 0 ? "（当前升级可获得" + dbLatent[1] + "点额外领悟点）" : "");
		} else if (type == BUY_MONEY) {
			if (buymoney == null) {
				buymoney = new BuyMoney(3000, 0);
			}
			buymoney.init();
			state = STATE_BUY_MONEY;
			return;
		}else if(type == GOOD_EQUIP){
			// Three purchases already give 60%, so further ones are refused.
			if(buyGTimes>=3){
				setFailInfo("您当前出现“天赐”装备概率已提升了" + buyGTimes * 20 + "%，不能再买了哦！");
				return;
			}else
				bf.append("（本次购买可将出现“天赐”装备概率提升" + (buyGTimes * 20 + 20) + "%）");
		}else if(type == ADD_SKILL_LV){
			if (addSkillLV) {
				setFailInfo("抱歉，此项服务最多购买1次");
				return;
			}
		}else if(type == ADD_SELL_PRICE){
			if(addSellPrice){
				setFailInfo("您当前已开通此功能，不用再买了哦！");
				return;
			}
		}else if(type == FLY){
			if(GameData.bBuyFly){
				setFailInfo("您当前已有坐骑“麒麟”了，不用再买了哦！");
				return;
			}
		}else if(type == BUY_LEVEL_Limit){
			if(isBuyLvLimit){
				setFailInfo("您当前已开通此功能，不用再买了哦！");
				return;
			}
		}else if(type == BUY_SAVE){
			if(buy_save){
				setFailInfo("您当前已开通此功能，不用再买了哦！");
				return;
			}
		}
		 curBuyInfotext.addText(bf.toString(), width - 10, "#", 0xff);
		
		// For SMS rows a note reports that purchases are free once the cap is reached; for money
		// rows, lack of money blocks entry to the confirmation state.
		if (getPayMode() == 0) {
			if (payedTotal >= SmsConfig.maxPayTotal && SmsConfig.maxPayTotal>0) {
				curBuyInfotext.addText("注：您已消费到" + SmsConfig.maxPayTotal + "元，现在所有的计费点都是免费的，谢谢支持！", width - 10, null,
						0xff0000);
			}
		}else {
			 if (GameData.money < getPayMoney()){
				 String note = "抱歉！银两不够，您可以选择“购买银两”来购买哦！";
					showInfo(note , (byte)0);
					return;
				}
			 curBuyInfotext.addText("（花费银两："+getPayMoney()+"）", width - 10, null, 0);

		}
		// The confirmation state is entered only after every check above has passed.
		state = STATE_BUYINFO;
		curNote = 0;
	}

	@Override
	public void saveBuyInfo(String info) {
	}
}
