/*
 * init reads /bin/gift.bin into parallel tables: total[i] is the paid amount needed for gift i,
 * and awards[i] holds its rows, taken from the block "i+1{ ... }". A ScrollPan lists the gifts,
 * greyed when already claimed. A ColorfulText below it shows the chosen gift's awards and status;
 * updateText rebuilds it whenever the selection or claim state changes. Claiming grants the
 * awards, adds the total to totalMoneyArr and saves through SmsPan. The static getAwardNote and
 * getAward also serve other award tables.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The gift board of "领取礼品" (/bin/gift.bin): a gift is claimed once, when the paid total
 * (SmsPan.payedTotal) has reached its total. Also reads and grants the award tables of BuyMoney.
 * An award row is {1, money}, {2, item, count}, {3, equipment, rank} or {4, stuff code, count}.
 */
public class Gift {
	/**
	 * Paid totals whose gift has been claimed; saved with the pay data.
	 */
	public static short[] totalMoneyArr;

	/**
	 * total[i] both names gift i and keys the claim record, so two gifts with the same total share
	 * one claim.
	 */
	short[] total;
	short[][][] awards;
	ScrollPan giftPan;
	ColorfulText giftText;
	/**
	 * The first line of giftText shown. LEFT and RIGHT move it, and updateText resets it to 0.
	 */
	short curNote;

	short x = 10;
	/**
	 * Leaves room for the title drawn at y 6.
	 */
	short y = (short) (Tools.FONT_ROW_SPACE + 6 + 2);
	short width = (short) (SceneCanvas.self.width - x * 2);
	/**
	 * The list takes four rows, the text of the chosen gift the rest.
	 */
	short listHeight = (short) (Tools.FONT_ROW_SPACE * 4 + 6);
	short textY = (short) (y + listHeight + 4);
	/**
	 * Rounds the remaining height down to whole rows and adds a 6-pixel margin: with 20-pixel rows
	 * and 150 pixels left, it gives 140 + 6 = 146.
	 */
	short textHeight = (short) ((SceneCanvas.self.height - textY - Tools.FONT_ROW_SPACE - 4) / Tools.FONT_ROW_SPACE
			* Tools.FONT_ROW_SPACE + 6);
	/**
	 * The number of rows that fit: (146 - 4) / 20 = 7 in the example above.
	 */
	short drawCount = (short) ((textHeight - 4) / Tools.FONT_ROW_SPACE);

	public void init() {
		String file = Tools.readUTFFile("/bin/gift.bin");
		// counts decides how many gift blocks are read, so total must hold at least that many
		// entries.
		byte counts = Tools.getByteProperty(file, "counts");
		total = Tools.getShortArrProperty(file, "total");
		String giftStr = Tools.getSubString(file, "gift:", "end");
		awards = new short[counts][][];
		for (int i = 0; i < counts; i++) {
			// Each gift's rows sit between "1{" and "}", "2{" and "}", and so on.
			awards[i] = Tools.getShortLineArrEx2(giftStr, (i + 1) + "{", "}", "");
		}
		giftPan = new ScrollPan();
		giftPan.showtype = 1;
		giftPan.type = 0;
		for (int i = 0; i < counts; i++) {
			// Item id i ties the list row to total and awards. Grey marks a claimed gift, blue an
			// open one.
			giftPan.addItem("累计消费" + total[i] + "元礼品", i, 1, Tools.intArrContain(totalMoneyArr, total[i]) ? 0x808080 : 255);
		}
		giftPan.setPosotion(x, y);
		giftPan.setSize(width, listHeight);
		// The number of rows that fit the list height at the pan's own row spacing.
		giftPan.setRows(listHeight / giftPan.rowSpace);
		giftPan.setColumns(1);
		giftPan.setColumnSpace((width - 6) / giftPan.columns);
		// With no gifts nothing is selected, and updateText shows the empty note.
		if (giftPan.getSize() > 0) {
			giftPan.selectedIndex = 0;
		}
		updateText();
	}

	/**
	 * The awards of the chosen gift and whether it can be claimed.
	 */
	void updateText() {
		// The text object is reused after the first call.
		if (giftText != null) {
			giftText.clear();
		} else {
			giftText = new ColorfulText();
		}
		curNote = 0;
		if (giftPan.getSize() == 0) {
			giftText.addText("暂无礼品", width - 10, null, 0);
			return;
		}
		int i = giftPan.getSelectedItemId();
		String[] note = getAwardNote(awards[i]);
		if (note != null) {
			giftText.addText(note, width - 10, null, 0xff0000);
		}
		// Claimed is checked before reachable, so a claimed gift never offers itself again.
		if (Tools.intArrContain(totalMoneyArr, total[i])) {
			giftText.addText("已领取", width - 10, null, 0);
		} else if (SmsPan.payedTotal >= total[i]) {
			giftText.addText("可以领取", width - 10, null, 0xff);
		} else {
			giftText.addText("您已消费" + SmsPan.payedTotal + "元，累计消费" + total[i] + "元可领取", width - 10, null, 0);
		}
	}

	public void paint(Graphics g) {
		SystemPan.drawBackGround(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		// The touch commands are set on every frame, so pointerPressed sees OK and RETURN.
		TouchManager.changeTouchCmd(MyTools.OK_and_RETURN);
		g.setColor(0x0000ff);
		g.drawString("领取礼品", SceneCanvas.self.width / 2, 6, Graphics.TOP | Graphics.HCENTER);
		giftPan.paint(g);
		SmsPan.drawColorText(g, giftText, x, textY, width, textHeight, curNote, drawCount);
	}

	public void keyPressed(int gameAction) {
		if (gameAction == Key.RIGHT_SOFT) {
			close();
		} else if (gameAction == Canvas.FIRE || gameAction == Key.LEFT_SOFT) {
			if (giftPan.getSize() > 0) {
				int i = giftPan.getSelectedItemId();
				// Already claimed is checked first, then the paid total; only after both pass are
				// the awards granted.
				if (Tools.intArrContain(totalMoneyArr, total[i])) {
					SceneCanvas.self.showAlert("该礼品已经领取");
				} else if (SmsPan.payedTotal < total[i]) {
					SceneCanvas.self.showAlert("累计消费" + total[i] + "元才能领取");
				} else {
					getAward(awards[i]);
					// Recorded right after granting, so the check above refuses a second claim of
					// the same total.
					totalMoneyArr = Tools.addToShortArr(totalMoneyArr, total[i]);
					SmsPan.savePayData();
					SceneCanvas.self.showAlert("领取成功");
					// Rebuilt so the status shows 已领取; the list row keeps its colour until init
					// runs again.
					updateText();
				}
			}
		} else if (gameAction == Canvas.UP) {
			giftPan.upItem(true);
			updateText();
		} else if (gameAction == Canvas.DOWN) {
			giftPan.downItem(true);
			updateText();
		} else if (gameAction == Canvas.LEFT) {
			if (curNote > 0) {
				curNote--;
			}
		} else if (gameAction == Canvas.RIGHT) {
			// Stops once the last line is on screen: 10 lines with drawCount 7 allow curNote up to
			// 3.
			if (giftText.textSplitArr != null && giftText.textSplitArr.length - curNote > drawCount) {
				curNote++;
			}
		}
	}

	public void pointerPressed(int x, int y) {
		Touch touchCmd = TouchManager.checkTouchedCmd(x, y);
		if (touchCmd != null) {
			// Touches map to the same keys, so the same claim checks apply.
			if (touchCmd.act == MyTools.RETURN) {
				keyPressed(Key.RIGHT_SOFT);
			} else if (touchCmd.act == MyTools.OK) {
				keyPressed(Key.LEFT_SOFT);
			}
		}
	}

	/**
	 * Back to the "超级体验" list, as SmsPan.close does.
	 */
	private void close() {
		SceneCanvas.self.game.gift = null;
		SceneCanvas.self.game.gameState = Game.GAME_CHOOSE;
	}

	/**
	 * One line for each award row; null when there is none.
	 */
	public static String[] getAwardNote(short[][] award) {
		String[] note = null;
		for (int i = 0; award != null && i < award.length; i++) {
			short[] a = award[i];
			if (a == null) {
				continue;
			}
			String line = null;
			// Row types 1 to 4 as described for the class; any other type gives no line.
			if (a[0] == 1) {
				line = "银两：" + a[1];
			} else if (a[0] == 2) {
				GameData.readItemData();
				line = "道具：" + GameData.itemLib[a[1] - 1] + a[2] + "个";
			} else if (a[0] == 3) {
				Equip.readEquipData();
				// a[2] is the rank; a rank outside 1..3 gets no label.
				line = "装备：" + Equip.equipLib[a[1] - 1] + (a[2] == 1 ? "(普通)" : a[2] == 2 ? "(精致)" : a[2] == 3 ? "(天赐)" : "") + "1件";
			} else if (a[0] == 4) {
				GameData.readItemData();
				// Stuff codes are kind * 10 + quality: code 32 is kind 3 at quality 2, 普通. Any
				// quality other than 1 or 2 reads as 优质.
				int q = a[1] % 10;
				line = "材料：" + GameData.stuffLib[a[1] / 10] + (q == 1 ? "(劣质)" : q == 2 ? "(普通)" : "(优质)") + a[2] + "个";
			}
			if (line != null) {
				note = Tools.addToStrArr(note, line);
			}
		}
		return note;
	}

	/**
	 * Grants every row of the table to the team.
	 */
	public static void getAward(short[][] award) {
		for (int i = 0; award != null && i < award.length; i++) {
			short[] a = award[i];
			if (a == null) {
				continue;
			}
			if (a[0] == 1) {
				GameData.money += a[1];
			} else if (a[0] == 2) {
				GameData.addItem(a[1], a[2]);
			} else if (a[0] == 3) {
				// Type 3 passes a[2] on as the rank, in the same place where openTreasureBox
				// passes 1.
				GameData.addEquipToBag(a[1], a[2]);
			} else if (a[0] == 4) {
				GameData.addStuff(a[1], a[2]);
			}
		}
	}
}
