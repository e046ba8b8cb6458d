/*
 * Runs the equipment upgrade screen, where the player picks one piece of equipment of kind eType
 * from the bag and three materials from material row upEuipType, then upgrades. init sets the
 * margins, loads item data and the cursor image, builds both ScrollPan lists and opens the main
 * view. paint draws through drawUpdateEquip, and key and touch input both go through
 * logicOfUpEquip, which moves viewTag between the main view and the two pick lists. A chosen item
 * leaves the shared GameData bag arrays while it sits in UpdateEquip or chooseStuff, and
 * cancelling puts it back. eType and upEuipType pick the bag rows, so they must hold the wanted
 * kinds before init runs.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UpEquip {
	/**
	 * Values of viewTag: the main view with its five rows, the equipment pick list, and the
	 * material pick list.
	 */
	final static byte view_chooseOFupequip = 1;
	final static byte view_choose_upequip_replace = 2;
	final static byte view_stuff_replace = 3;
	/**
	 * Equipment taken out of the bag into the upgrade slot; null while none is chosen.
	 */
	Equip UpdateEquip;
	/**
	 * Material code held in each of the three slots, where 0 means empty. The code divided by 10
	 * indexes the stuff tables and the code modulo 10 is the quality from 1 to 3, so code 42 is
	 * table row 4 with quality 2, labelled "(普通)".
	 */
	public short chooseStuff[] = new short[3];
	public byte chooseIndex;// 0:选择装备,1-3:选择材料,4:升级

	byte eType;// 检查到是什么装备的升级界面

	/**
	 * Row of GameData.stuff listed in the material picker, and compared with the stuff_ constants
	 * to choose the empty-bag alert.
	 */
	byte upEuipType;
	byte viewTag;
	ScrollPan equipPansOfUp;
	ScrollPan stuffPansOfUp;
	Image left;
	/**
	 * Left and top margins, set in init from the screen height.
	 */
	int baseX=0;
	int baseY=0;
	public void init() {
		// Screens at least 320 pixels tall get margins of 10 and 20; smaller ones get 6 and 6.
		if (SceneCanvas.self.height >= 320) {
			baseX = 10;
			baseY = 20;
		} else {
			baseX = 6;
			baseY = 6;
		}
		GameData.readItemData();
		// The cursor image is fetched once and kept across later init calls.
		if (left == null) {
			left = Pool.getImageFromPool(Resource.indexStr, 1);
		}
		initUpEquips();
		viewTag = view_chooseOFupequip;
	}

	public void paint(Graphics g) {
		SystemPan.drawBackGround(g, 0, 0, SceneCanvas.self.width,
				SceneCanvas.self.height);
		TouchManager.changeTouchCmd(MyTools.OK_and_RETURN);
		drawUpdateEquip(g, baseX,baseY);
	}

	public void keyPressed(int gameAction) {
		try {
			logicOfUpEquip(gameAction);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pointerPressed(int x, int y) {
		// Touches count only while the game is playing and in the upgrade sub-state. The RETURN
		// and OK buttons are turned into right- and left-soft key presses, so touch follows the
		// same logic as keys.
		if (SceneCanvas.self.game.state != Game.STATE_GAMEING
				|| SceneCanvas.self.game.gameState != Game.GAME_UP_EQUIP)
			return;
		Touch touchCmd = TouchManager.checkTouchedCmd(x, y);
		if (touchCmd != null) {
			if (touchCmd.act == MyTools.RETURN)
				keyPressed(Key.RIGHT_SOFT);
			else if (touchCmd.act == MyTools.OK)
				keyPressed(Key.LEFT_SOFT);
		}
	}

	/**
	 * Rebuilds both lists from the current bag contents. logicOfUpEquip calls it again before
	 * opening a picker, so the lists show items that were already moved into the slots as gone.
	 */
	public void initUpEquips() {
		equipPansOfUp = new ScrollPan();
		equipPansOfUp.showtype = Config.pansShowType;
		equipPansOfUp.type = 0;
		Image icon = null;
		int clipw = 0;
		int cliph = 0;
		int clipIndex = 0;
		int i;
		for (i = 0; GameData.realEquipInBag != null
				&& GameData.realEquipInBag[eType] != null
				&& i < GameData.realEquipInBag[eType].length; i++) {
			// Icon data is looked up only for show types 2 and 3, because type 1 draws text only.
			// The equipment number is 1-based into equipIcon, whose row holds a 1-based index into
			// equipIconStr and a 1-based frame. An equipIconStr row holds the image name, clip
			// width and clip height as strings.
			if (equipPansOfUp.showtype > 1) {
				icon = Pool
						.getImageFromPool(
								Equip.equipIconStr[Equip.equipIcon[GameData.realEquipInBag[eType][i].number - 1][0] - 1][0],
								1);
				clipw = Integer
						.parseInt(Equip.equipIconStr[Equip.equipIcon[GameData.realEquipInBag[eType][i].number - 1][0] - 1][1]);
				cliph = Integer
						.parseInt(Equip.equipIconStr[Equip.equipIcon[GameData.realEquipInBag[eType][i].number - 1][0] - 1][2]);
				clipIndex = Equip.equipIcon[GameData.realEquipInBag[eType][i].number - 1][1] - 1;
			}
			// Each row stores the equipment id, which later finds the item again in the bag, with
			// a count of 1 and a colour taken from rank minus 1.
			if (equipPansOfUp.showtype == 1) {
				equipPansOfUp
						.addItem(
								Equip.equipLib[GameData.realEquipInBag[eType][i].number - 1],
								GameData.realEquipInBag[eType][i].id,
								1,
								Equip.wordsColor[GameData.realEquipInBag[eType][i].rank - 1]);
			} else if (equipPansOfUp.showtype == 2) {
				equipPansOfUp
						.addItem(
								icon,
								clipw,
								cliph,
								clipIndex,
								GameData.realEquipInBag[eType][i].id,
								1,
								Equip.wordsColor[GameData.realEquipInBag[eType][i].rank - 1]);
			} else if (equipPansOfUp.showtype == 3) {
				equipPansOfUp
						.addItem(
								Equip.equipLib[GameData.realEquipInBag[eType][i].number - 1],
								icon, clipw, cliph, clipIndex,
								GameData.realEquipInBag[eType][i].id, 1,
								Equip.wordsColor[GameData.realEquipInBag[eType][i].rank - 1]);
			}
		}
		// The first row is preselected only when the list has items, so an empty list keeps the
		// ScrollPan default.
		if (equipPansOfUp.getSize() > 0) {
			equipPansOfUp.selectedIndex = 0;
		}

		stuffPansOfUp = new ScrollPan();
		stuffPansOfUp.showtype = Config.pansShowType;
		stuffPansOfUp.type = 1;
		// Each material row holds the material code at [0] and the count held at [1].
		for (i = 0; GameData.stuff != null && GameData.stuff[upEuipType] != null
				&& i < GameData.stuff[upEuipType].length; i++) {
			if (stuffPansOfUp.showtype > 1) {
				icon = Pool
						.getImageFromPool(
								GameData.stuffIconStr[GameData.stuffIcon[GameData.stuff[upEuipType][i][0] / 10][0] - 1][0],
								1);
				clipw = Integer
						.parseInt(GameData.stuffIconStr[GameData.stuffIcon[GameData.stuff[upEuipType][i][0] / 10][0] - 1][1]);
				cliph = Integer
						.parseInt(GameData.stuffIconStr[GameData.stuffIcon[GameData.stuff[upEuipType][i][0] / 10][0] - 1][2]);
				clipIndex = GameData.stuffIcon[GameData.stuff[upEuipType][i][0] / 10][1] - 1;
			}
			// The quality digit adds a label after the name and picks the text colour.
			byte pinzhi = (byte) (GameData.stuff[upEuipType][i][0] % 10);
			String pinzhistr = "";
			if (pinzhi == 1) {
				pinzhistr = "(劣质)";
			} else if (pinzhi == 2) {
				pinzhistr = "(普通)";
			} else if (pinzhi == 3) {
				pinzhistr = "(优质)";
			}
			if (stuffPansOfUp.showtype == 1) {
				// The row id is the material code itself; view_stuff_replace matches on it when it
				// builds the note.
				stuffPansOfUp
						.addItem(
								GameData.stuffLib[GameData.stuff[upEuipType][i][0] / 10] + pinzhistr,
								GameData.stuff[upEuipType][i][0],
								GameData.stuff[upEuipType][i][1],
								Equip.wordsColor[pinzhi - 1]);
			} else if (stuffPansOfUp.showtype == 2) {
				stuffPansOfUp.addItem(icon, clipw, cliph, clipIndex,
						GameData.stuff[upEuipType][i][0],
						GameData.stuff[upEuipType][i][1],
						Equip.wordsColor[pinzhi - 1]);
			} else if (stuffPansOfUp.showtype == 3) {
				stuffPansOfUp
						.addItem(
								GameData.stuffLib[GameData.stuff[upEuipType][i][0] / 10] + pinzhistr, icon,
								clipw, cliph, clipIndex,
								GameData.stuff[upEuipType][i][0],
								GameData.stuff[upEuipType][i][1],
								Equip.wordsColor[pinzhi - 1]);
			}
		}
		if (stuffPansOfUp.getSize() > 0) {
			stuffPansOfUp.selectedIndex = 0;
		}
	}

	/**
	 * Lays the screen out from top to bottom: an equipment header and slot, a material header and
	 * three slots, the upgrade button, the cursor arrow, an optional pick list over the right
	 * half, and a note area at the bottom.
	 */
	private void drawUpdateEquip(Graphics g, int basex, int basey) {
		// Frame height leaves two text rows plus 16 pixels at the bottom. Screens narrower than
		// 240 reserve only one row, since they draw no framed note box.
		int HH = SceneCanvas.self.height - basey - Tools.FONT_ROW_SPACE * 2-16;
		if (SceneCanvas.self.width<240) {
			HH=SceneCanvas.self.height - basey - Tools.FONT_ROW_SPACE -1;
		}
		SystemPan.drawRect(g, basex,
				basey, SceneCanvas.self.width - basex * 2,HH,
				0xffffe0, 0xb6ad72);
		// Row height is the larger of the icon size and the text row, plus 2. For example, an icon
		// of 16 and a text row of 14 give 18, or 16 on a 128-wide screen.
		int boxH=(ScrollPan.imgWH>Tools.FONT_ROW_SPACE?(short)ScrollPan.imgWH:Tools.FONT_ROW_SPACE)+2;
		if (SceneCanvas.self.width==128) {
			boxH-=2;
		}
		// Screens 128 wide skip the section headers. The slots below then move down only 2 pixels
		// instead of boxH+2.
		if (SceneCanvas.self.width!=128) {
			g.setColor(0xdcd17f);
			g.fillRect(5, basey+5, SceneCanvas.self.width-10, boxH);
			Tools.drawFontWithShadow2(g, "选择装备", basex+5, basey+5, 0xffe951, 0x212121, Graphics.TOP|Graphics.LEFT);
		}
		int x2 = basex+10;
		int y2 = basey+5;
		if (SceneCanvas.self.width==128) {
			y2+=2;
		}else {			
			y2+=boxH+2;
		}
		g.setColor(0xeede77);
		// Each slot is a bar with a triangular point of triangleW pixels on both ends.
		int triangleW=10;
		int rectx=x2 + triangleW;
		int rectW=SceneCanvas.self.width - (x2+10)* 2;
		g.fillRect(rectx, y2, rectW, boxH);
		g.fillTriangle(rectx, y2, 
				rectx , y2+boxH, 
				rectx-triangleW, y2+boxH / 2);
		g.fillTriangle(rectx+rectW, y2, 
				rectx+rectW , y2+boxH, 
				rectx+rectW+triangleW, y2+boxH / 2);
				if (UpdateEquip != null) {
			if (Config.pansShowType > 1) {
				Image icon = Pool
						.getImageFromPool(
								Equip.equipIconStr[Equip.equipIcon[UpdateEquip.number - 1][0] - 1][0],
								1);
				Tools.drawClipImg(
						g,
						icon,
						Integer
								.parseInt(Equip.equipIconStr[Equip.equipIcon[UpdateEquip.number - 1][0] - 1][1]),
						Integer
								.parseInt(Equip.equipIconStr[Equip.equipIcon[UpdateEquip.number - 1][0] - 1][2]),
						Equip.equipIcon[UpdateEquip.number - 1][1] - 1,
						rectx + 1, y2 + 1, Graphics.TOP | Graphics.LEFT, 0);
			}
			Tools.drawFontWithShadow(g, Equip.equipLib[UpdateEquip.number - 1],
					ScrollPan.imgWH + rectx + 3, y2 + 1, 0x76b4e8,
					0x212121, Graphics.TOP|Graphics.LEFT);}
		// The material section begins two row heights below the equipment slot on tall screens,
		// and boxH+2 below it on screens shorter than 320.
		int y3 = y2+boxH*2;
		if (SceneCanvas.self.height<320) {
			y3=y2+boxH+2;
		}
		if (SceneCanvas.self.width!=128) {
			g.setColor(0xdcd17f);
			g.fillRect(5, y3, SceneCanvas.self.width-10, boxH);
			Tools.drawFontWithShadow2(g, "选择材料", basex+5, y3, 0xffe951, 0x212121, Graphics.TOP|Graphics.LEFT);
		}
		int y4 = y3;
		if (SceneCanvas.self.width==128) {
			y4+=2;
		}else {			
			y4+=boxH+2;
		}
		// Slots are spaced boxH+2 apart, so with boxH 18, slot i starts at y4+20i.
		for (int i = 0; this.chooseStuff != null && i < this.chooseStuff.length; i++) {
			g.setColor(0xeede77);
			g.fillRect(rectx, y4+(boxH+ 2) * i, rectW, boxH);
			g.fillTriangle(rectx, y4+(boxH+ 2) * i, 
					rectx, y4+(boxH+ 2) * i+boxH, 
					rectx-triangleW, y4+(boxH+ 2) * i+boxH/2);
			g.fillTriangle(rectx+rectW, y4+(boxH+ 2) * i, 
					rectx+rectW, y4+(boxH+ 2) * i+boxH, 
					rectx+rectW+triangleW, y4+(boxH+ 2) * i+boxH/2);
			// Only filled slots show an icon and name.
			if (this.chooseStuff[i] > 0) {
				if (Config.pansShowType > 1) {
					Image icon = Pool
							.getImageFromPool(
									GameData.stuffIconStr[GameData.stuffIcon[this.chooseStuff[i] / 10][0] - 1][0],
									1);
					Tools
							.drawClipImg(
									g,
									icon,
									Integer
											.parseInt(GameData.stuffIconStr[GameData.stuffIcon[this.chooseStuff[i] / 10][0] - 1][1]),
									Integer
											.parseInt(GameData.stuffIconStr[GameData.stuffIcon[this.chooseStuff[i] / 10][0] - 1][2]),
									GameData.stuffIcon[this.chooseStuff[i] / 10][1] - 1,
									rectx + 1, y4+(boxH+ 2) * i, Graphics.TOP
											| Graphics.LEFT, 0);
				}
				Tools.drawFontWithShadow(g, GameData.stuffLib[this.chooseStuff[i] / 10], ScrollPan.imgWH + rectx + 3, y4+(boxH+ 2) * i, 0x76b4e8, 0x212121, Graphics.TOP|Graphics.LEFT);
			}
		}
		// The button sits 2 pixels below the third slot and is five glyph widths wide.
		int y5 = y4+(boxH+ 2) * 3+2;
		int rW=Tools.myFont.stringWidth("字")*5;
		int rH=Tools.FONT_ROW_SPACE * 2;
		if (SceneCanvas.self.width<240) {
			rH=Tools.FONT_ROW_SPACE;
		}
		Message.drawRect(g, x2, y5, rW, rH,
				0xdcd27d, 0x59563e,0xb6ad72);
		Tools.drawFontWithShadow2(g, "升  级", x2+rW/2 , rH/2+y5-Tools.FONT_ROW_SPACE/2, 0xffe951,
				0x212121, Graphics.TOP | Graphics.HCENTER);
		// The cursor Y centres on the row that chooseIndex points to: 0 is the equipment slot, 1
		// to 3 are the material slots and 4 is the button. The arrow is right-aligned at the left
		// margin and shifted by the canvas shock offset.
		int indexY = 0;
		if (chooseIndex == 0)
			indexY = y2+boxH/2 ;
		else if (chooseIndex >= 1 && chooseIndex <= 3)
			indexY = (chooseIndex-1)* (boxH + 2)+y4+boxH/2;
		else if (chooseIndex == 4)
			indexY = y5+rH/2;
		if(left!=null)Tools.drawClipImg(g, left, left.getWidth(), left.getHeight(), 0,
					basex+3+SceneCanvas.self.shock, indexY, Graphics.VCENTER
							| Graphics.RIGHT, 3);
		// The pick lists are drawn over the right half of the screen, in one column, with as many
		// rows as fit in the height minus four text rows.
		if (viewTag == view_choose_upequip_replace) {
			short rows=(short) ((SceneCanvas.self.height -Tools.FONT_ROW_SPACE*4)
						/ equipPansOfUp.rowSpace);
				equipPansOfUp.setRows(rows);
				equipPansOfUp.setPosotion(
						SceneCanvas.self.width / 2 + 1, basey);
				equipPansOfUp.setSize(SceneCanvas.self.width / 2 - basex,
						equipPansOfUp.rowSpace * rows + 6);
				equipPansOfUp.setColumns(1);
				equipPansOfUp.setColumnSpace(equipPansOfUp.width
						/ equipPansOfUp.columns);
				equipPansOfUp.paint(g);
		}
		if (viewTag == view_stuff_replace) {
			short rows=(short) ((SceneCanvas.self.height -Tools.FONT_ROW_SPACE*4)
					/ stuffPansOfUp.rowSpace);
			stuffPansOfUp.setRows(rows);
			stuffPansOfUp.setPosotion(
					SceneCanvas.self.width / 2 + 1, basey);
			stuffPansOfUp
			.setSize(SceneCanvas.self.width / 2 - basex,
					stuffPansOfUp.rowSpace * rows+6);
			stuffPansOfUp.setColumns(1);
			stuffPansOfUp
			.setColumnSpace(stuffPansOfUp.width
					/ stuffPansOfUp.columns);
			stuffPansOfUp.paint(g);
		}
		
		// The note area starts three text rows above the bottom edge. The framed box behind it is
		// drawn only on screens at least 240 wide.
		int noteY=SceneCanvas.self.height-Tools.FONT_ROW_SPACE * 3;
		short noteBackWidth=(short) (SceneCanvas.self.width-basex*2-6);
		if (SceneCanvas.self.width>=240) {			
		SystemPan.drawRect(g, basex, noteY,
				SceneCanvas.self.width - basex * 2, Tools.FONT_ROW_SPACE * 2+6,
				0xf2ebbd, 0xb6ad72);			
		}
		g.setColor(0x0);
		StringBuffer note = new StringBuffer();
		int color=0;
		// The note text and colour depend on the view and, in the main view, on the cursor row.
		switch (viewTag) {
		case view_chooseOFupequip:
			if (chooseIndex == 0) {
				if (UpdateEquip != null) {
					note.append(UpdateEquip.getEquipInfo());
					color=Equip.wordsColor[UpdateEquip.rank - 1];
				} else {
					note.append("请选一件升级装备");
					color=0x0;
				}
			} else if (chooseIndex >= 1 && chooseIndex <= 3) {// 升级所需的材料
				if (chooseStuff != null
						&& chooseStuff[chooseIndex - 1] > 0) {
					byte pinzhi = (byte) (chooseStuff[chooseIndex - 1] % 10);
					color=Equip.wordsColor[pinzhi - 1];
					String pinzhistr = "";
					if (pinzhi == 1) {
						pinzhistr = "(劣质)";
					} else if (pinzhi == 2) {
						pinzhistr = "(普通)";
					} else if (pinzhi == 3) {
						pinzhistr = "(优质)";
					}
					note.append(pinzhistr + "，")
							.append(
									GameData.stuffNote[chooseStuff[chooseIndex - 1] / 10]);
				} else {
					note.append("请选一个升级材料");
					color=0x0;
				}
			} else if (chooseIndex == 4) {
				note.append("请升级装备");
				color=0x0;
			}
			break;
		case view_choose_upequip_replace:
			// The selected list id is matched against the bag row to show that equipment's
			// details.
			if (GameData.realEquipInBag != null
					&& GameData.realEquipInBag[eType] != null) {
				int id = equipPansOfUp.getSelectedItemId();
				int removeIndex = -1;
				for (int i = 0; i < GameData.realEquipInBag[eType].length; i++) {
					if (GameData.realEquipInBag[eType][i].id == id) {
						removeIndex = i;
						break;
					}
				}
				note
						.append(GameData.realEquipInBag[eType][removeIndex]
								.getEquipInfo());
				color=Equip.wordsColor[GameData.realEquipInBag[eType][removeIndex].rank - 1];
			}
			break;
		case view_stuff_replace:
			if (GameData.stuff != null && GameData.stuff[upEuipType] != null
					&& GameData.stuff[upEuipType].length > 0) {
				int id = stuffPansOfUp.getSelectedItemId();
				int removeIndex = -1;
				for (int i = 0; i < GameData.stuff[upEuipType].length; i++) {
					if (GameData.stuff[upEuipType][i][0] == id) {
						removeIndex = i;
						break;
					}
				}
				byte pinzhi = (byte) (GameData.stuff[upEuipType][removeIndex][0] % 10);
				color=Equip.wordsColor[pinzhi-1];
				String pinzhistr = "";
				if (pinzhi == 1) {
					pinzhistr = "(劣质)";
				} else if (pinzhi == 2) {
					pinzhistr = "(普通)";
				} else if (pinzhi == 3) {
					pinzhistr = "(优质)";
				}
				note.append(
						pinzhistr + "，").append(
						GameData.stuffNote[GameData.stuff[upEuipType][removeIndex][0] / 10]);
			}
			break;
		default:
			break;
		}
		// Wide screens wrap the note to the box width and scroll it vertically, then clear the
		// shared noteArr. Narrow screens scroll the whole string in one line above the bottom
		// edge.
		if (SceneCanvas.self.width>=240) {
			SystemPan.noteArr = Tools.splitStringByWidth(note.toString(),
					noteBackWidth-2);
			SystemPan.scrollNote_UpAndDown(g, SystemPan.noteArr, basex+3, noteY+1,
					noteBackWidth-2, SystemPan.stopTime, 2, color);
			SystemPan.noteArr = null;	
		}else {
			GameData
					.scrollNote(g, note.toString(), 16,
							SceneCanvas.self.height - Tools.FONT_ROW_SPACE-1,
							SceneCanvas.self.width - 32,color, 0,
							0, 2);
		}
	}
	
	public void logicOfUpEquip(int gameAction) {
		// Resetting the note scroll on every key makes a changed note start from its beginning.
		SystemPan.scrollNote_UpAndDown_renew();
		if (viewTag == view_chooseOFupequip) {
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				if (chooseIndex == 0) {
					// The equipment picker opens when the bag has a row for eType or a piece is
					// already in the slot. Otherwise an alert names the missing kind.
					if (UpdateEquip != null
							|| (GameData.realEquipInBag != null && GameData.realEquipInBag[eType] != null)) {
						initUpEquips();
						viewTag = view_choose_upequip_replace;
					}else {						
					if (eType == SystemPan.WEAPONS) {
						SceneCanvas.self.showAlert("包中无武器");
					} else if (eType == SystemPan.COAT) {
						SceneCanvas.self.showAlert("包中无衣服");
					} else if (eType == SystemPan.CORONAL) {
						SceneCanvas.self.showAlert("包中无帽子");
					} else if (eType == SystemPan.SHOES) {
						SceneCanvas.self.showAlert("包中无鞋子");
					} else if (eType == SystemPan.NECKLACE) {
						SceneCanvas.self.showAlert("包中无项链");
					} else if (eType == SystemPan.RING) {
						SceneCanvas.self.showAlert("包中无戒指");
					} else if (eType == SystemPan.BANGLE) {
						SceneCanvas.self.showAlert("包中无护手");
					} else if (eType == SystemPan.TROUSER) {
						SceneCanvas.self.showAlert("包中无腰带");
					}
					}
				} else if (chooseIndex >= 1 && chooseIndex <= 3) {
					// The material picker opens under the same rule: the slot is filled or the bag
					// row has items. Otherwise an alert names the missing material.
					if (chooseStuff[chooseIndex - 1] > 0
							|| (GameData.stuff[upEuipType] != null && GameData.stuff[upEuipType].length > 0)) {
						initUpEquips();
						viewTag = view_stuff_replace;
					}else {						
					if (upEuipType == GameData.stuff_KUANGSHI) {
						SceneCanvas.self.showAlert("包中无矿石");
					} else if (upEuipType == GameData.stuff_PIGE) {
						SceneCanvas.self.showAlert("包中无毛皮");
					} else if (upEuipType == GameData.stuff_YUSHI) {
						SceneCanvas.self.showAlert("包中无宝石");
					}
					}
				} else if (chooseIndex == 4) {
					// The upgrade runs only with equipment in the slot, all three slots filled,
					// and updateNum below MaxupdateNum.
					if (UpdateEquip == null) {
						SceneCanvas.self.showAlert("请选一件装备");
					} else if (chooseStuff[0] == 0 || chooseStuff[1] == 0
							|| chooseStuff[2] == 0) {
						SceneCanvas.self.showAlert("材料不足");
					} else {
						if (UpdateEquip.updateNum < Equip.MaxupdateNum) {
							boolean isSuccess = UpdateEquip.update(chooseStuff);
							// The slots are emptied whether the upgrade succeeds or fails, so the
							// materials are used up rather than returned. The early returns leave
							// the main view open.
							for (int i = 0; i < chooseStuff.length; i++) {
								if (chooseStuff[i] > 0) {
									chooseStuff[i] = 0;
								}
							}
							if (isSuccess) {
								SceneCanvas.self.showAlert("升级成功");
								return;
							} else {
								SceneCanvas.self.showAlert("升级失败");
								return;
							}
						} else {
							SceneCanvas.self.showAlert("升级次数已满");
							return;
						}
					}
				}
			} else if (gameAction == Key.RIGHT_SOFT) {
				// Cancel puts every slotted material and the chosen equipment back in the bag
				// before closing. close always returns true, so the event script always advances.
				for (int i = 0; i < chooseStuff.length; i++) {
					if (chooseStuff[i] > 0) {
						GameData.addStuff(chooseStuff[i], 1);
						chooseStuff[i] = 0;
					}
				}
				if (UpdateEquip != null) {
					GameData.realEquipInBag[eType] = GameData.addToEquipArr(
							GameData.realEquipInBag[eType], UpdateEquip);
					UpdateEquip = null;
				}
				if (close()) {
					SceneCanvas.self.game.eventManager.nextScript(0);
				}
			} else if (gameAction == Canvas.UP) {
				// The cursor wraps around the five rows, 0 through 4.
				if (--chooseIndex < 0)
					chooseIndex = 4;
			} else if (gameAction == Canvas.DOWN) {
				if (++chooseIndex > 4)
					chooseIndex = 0;
			}
		} else if (viewTag == view_choose_upequip_replace) {
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				// Confirm swaps the highlighted equipment into the slot and returns to the main
				// view; cancel returns without a change.
				upEquipChoose();
				viewTag = view_chooseOFupequip;
			} else if (gameAction == Key.RIGHT_SOFT) {
				viewTag = view_chooseOFupequip;
			} else if (gameAction == Canvas.UP) {
				equipPansOfUp.upItem(true);
			} else if (gameAction == Canvas.DOWN) {
				equipPansOfUp.downItem(true);
			}
		} else if (viewTag == view_stuff_replace) {
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				// Moves the highlighted material from the bag into slot chooseIndex-1. The code is
				// read with selectedIndex before the bag changes, so it still matches the list
				// order built in initUpEquips. When the slot was already full, the old code is
				// added back after the new one is removed.
				if (chooseStuff[chooseIndex - 1] <= 0) {
					chooseStuff[chooseIndex - 1] = GameData.stuff[upEuipType][stuffPansOfUp.selectedIndex][0];
					GameData
							.removeStuff(chooseStuff[chooseIndex - 1],
									1);
				} else if (GameData.stuff != null
						&& GameData.stuff[upEuipType] != null) {
					short temp = chooseStuff[chooseIndex - 1];
					chooseStuff[chooseIndex - 1] = GameData.stuff[upEuipType][stuffPansOfUp.selectedIndex][0];
					GameData
							.removeStuff(chooseStuff[chooseIndex - 1],
									1);
					GameData.addStuff(temp, 1);
				}
				viewTag = view_chooseOFupequip;
			} else if (gameAction == Key.RIGHT_SOFT) {
				viewTag = view_chooseOFupequip;
			} else if (gameAction == Canvas.UP) {
				stuffPansOfUp.upItem(true);
			} else if (gameAction == Canvas.DOWN) {
				stuffPansOfUp.downItem(true);
			}
		}
	}

	/**
	 * Finds the highlighted equipment in the bag by id, takes it out of the bag into UpdateEquip,
	 * and returns any previously slotted piece to the bag.
	 */
	public void upEquipChoose() {
		int id = equipPansOfUp.getSelectedItemId();
		if (GameData.realEquipInBag == null
				|| GameData.realEquipInBag[eType] == null) {
			return;
		} else {
			int removeIndex = -1;
			for (int i = 0; i < GameData.realEquipInBag[eType].length; i++) {
				if (GameData.realEquipInBag[eType][i].id == id) {
					removeIndex = i;
					break;
				}
			}
			int tmp = 0;
			Equip tempEquip = null;
			if (UpdateEquip != null) {
				tmp = UpdateEquip.number;
				tempEquip = UpdateEquip;
			}
			UpdateEquip = new Equip();
			UpdateEquip = GameData.realEquipInBag[eType][removeIndex];
			GameData.realEquipInBag[eType] = GameData.removeOneFromEquipArr(
					GameData.realEquipInBag[eType], removeIndex);
			// A nonzero number of the previous piece serves as the sign that a piece was in the
			// slot and must go back to the bag.
			if (tmp > 0) {
				GameData.realEquipInBag[eType] = GameData.addToEquipArr(
						GameData.realEquipInBag[eType], tempEquip);
			}
		}
	}

	/**
	 * Drops the game's reference to this screen, resumes NPC auto-walk and returns to the scene.
	 * It always returns true.
	 */
	private boolean close() {
		SceneCanvas.self.game.upequip = null;
		SceneCanvas.self.game.startAllNpcAutoWalk();
		SceneCanvas.self.game.returnScene();
		return true;
	}

}
