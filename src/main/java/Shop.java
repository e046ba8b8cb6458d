/*
 * Runs an in-game shop screen in which the player buys or sells items, materials and equipment for
 * the money held in GameData. The caller sets tradeType and shopNum, then readShopData fills
 * shopStore with one int row per entry, and init or initTradePan turns those rows into entries of
 * the ScrollPan that paint draws. Key and touch input go through keyPressed into logicOfTrade, a
 * three-state machine (choose entry, pick quantity, confirm) that ends in buy or sell, which
 * change inventory and money in GameData. A Message dialog (showInfo flag) and a BuyMoney screen
 * (isbuyMoney flag) take over input and drawing while active.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Shop
{
	/**********商店的类型**********/
	//商店出售道具
	static final byte TRADE_BUYITEM=1;
	//商店回收道具
	static final byte TRADE_SELLITEM=2;
	//商店出售装备
	static final byte TRADE_BUYEQUIP=3;
	//商店回收装备
	static final byte TRADE_SELLEQUIP=4;

	/**********交易所处的状态**********/
	//选择要出售的物品
	static final byte TRADESTATE_CHOOSING=0;
	//输入出售的数量
	static final byte TRADESTATE_NUM=1;
	//确认出售
	static final byte TRADESTATE_CONFIRM=2;


	/**
	 * Picks the section of the shop file that readShopData reads for buy shops: with shopNum 2 it
	 * reads the list after "itemShop2:" or "equipShop2:" up to "end".
	 */
	public byte shopNum;
	/**
	 * One of the TRADE_ constants; it decides which data readShopData loads, how rows are laid out
	 * and which branch buy, sell and the drawing code take.
	 */
	byte tradeType;
	/**
	 * One of the TRADESTATE_ constants; it starts at 0 (choosing) and only logicOfTrade moves it.
	 */
	byte tradeState;
	/**
	 * Dialog shown while showInfo is true; closeShowInfo discards it, and showInfo creates a new
	 * one when it is null.
	 */
	Message meg;
	BuyMoney money;
	/**
	 * While true the BuyMoney screen receives every key and paint call; in this class the flag is
	 * set only in logicOfMeg.
	 */
	boolean isbuyMoney;

	/**
	 * List widget filled by initTradePan; its selectedIndex is copied into tradeIndex after each
	 * move.
	 */
	ScrollPan tradePans;
	/**
	 * One row per entry. Buy shops: {id, buy price, 1}. Item sell: {id, sell price, held count,
	 * kind}, where kind 1 is an item and 2 a material whose id/10 indexes the material tables and
	 * id%10 is its quality. Equipment sell: {equip number, sell price, 1, bag equip id}. Null when
	 * a sell list is empty, which blocks choosing and count changes.
	 */
	public int[][] shopStore;

	/**
	 * True while the Message dialog is up; logicOfTrade and pointerPressed then send input to the
	 * dialog only.
	 */
	boolean showInfo;
	/**
	 * Says what answering yes in an ask dialog does; only BUY_MONEY is handled.
	 */
	byte megType;
	/**
	 * 1 when the yes option of the confirm prompt is highlighted, 0 for no; LEFT and RIGHT set it
	 * in the confirm state.
	 */
	byte tradeConfirm;
	/**
	 * Quantity chosen in the count state; bounded by money when buying and by column 2 of the row
	 * when selling, and reset to 0 after a trade or when backing out.
	 */
	public int tradeCount;
	/**
	 * Row of shopStore that drawing and trading act on.
	 */
	short tradeIndex=0;
	/**
	 * Size of one glyph in the white number strip; init replaces these defaults with the image
	 * width over 12 and its height.
	 */
	int numberW=6,numberH=7;

	 //图片
	Image whiteNumber;
	/**
	 * Cursor drawn on both sides of the count and beside the highlighted yes/no option.
	 */
	Image cloudCursorImg;


	/**
	 * Header text drawn at the top left of the trade screen; it is not assigned in this class.
	 */
	String title;
	int baseX=0,baseY=0;
	/**
	 * Colour of ordinary text (pure blue in RGB).
	 */
	int fontCor=0xff;

	//购买银两
	static final byte BUY_MONEY=1;

	/**
	 * Prepares a visit: margins, images, item or equipment tables, then the list. It reads
	 * shopStore through initTradePan, so readShopData must have run first or the list comes out
	 * empty.
	 */
	public void init()
	{
		// Narrow screens (under 240 pixels) get 6-pixel margins; wider ones 10 across and 20 down.
		if(SceneCanvas.self.width<240)
		{
			baseX=6;
			baseY=6;
		}
		else
		{
			baseX=10;
			baseY=20;
		}
		// Images are fetched only once per instance, so calling init again keeps them.
		if(whiteNumber==null)
		{
			whiteNumber=Pool.getImageFromPool(Resource.WHITE_NUMBER,1);
			// The strip holds 12 equal glyphs side by side, e.g. a 72-pixel wide strip gives
			// 6-pixel digits.
			numberW=whiteNumber.getWidth()/12;
			numberH=whiteNumber.getHeight();
		}
		if(cloudCursorImg==null)
		{
			cloudCursorImg=Pool.getImageFromPool(Resource.CLOUD_CURSOR,1);
		}

		// Selection starts at the first row, matching the selectedIndex of 0 that initTradePan
		// sets.
		tradeIndex=0;
		if(tradeType==TRADE_BUYITEM||tradeType==TRADE_SELLITEM)
		{
			GameData.readItemData();
		}
		else if(tradeType==TRADE_BUYEQUIP||tradeType==TRADE_SELLEQUIP)
		{
			Equip.readEquipData();
		}

		initTradePan();
	}

	/**
	 * Builds shopStore for the current tradeType: buy shops take their id list from the shop file
	 * with fixed buy prices, while sell shops list what the team holds, with sell prices adjusted
	 * for quality and the SmsPan bonus.
	 */
	public void readShopData()
	{
		if(tradeType==TRADE_BUYITEM)
		{
			GameData.readItemData();
			String content = Tools.readUTFFile(Resource.FILE_SHOP);
 
			// Ids come from the line between the "itemShop<n>:" marker and "end"; a null result
			// leaves shopStore as it was.
			short[] tmp=Tools.getShortLineArrEx(content,"itemShop"+shopNum+":","end","=");
			if(tmp!=null)
			{
				shopStore=new int[tmp.length][3];
				for(int i=0;i<tmp.length;i++)
				{
					shopStore[i][0]=tmp[i];
					/**买的价格就是定价 无论什么时候都不变**/
					shopStore[i][1]=GameData.itemBuyPrice[shopStore[i][0]-1];
					// Column 2 is the count shown beside the entry in the list; buy entries show
					// 1.
					shopStore[i][2]=1;
				}
			}
			
			tmp=null;
		}
		
		else if(tradeType==TRADE_BUYEQUIP)
		{ 
			String content = Tools.readUTFFile(Resource.FILE_SHOP);
			// Same as the item branch but with the "equipShop<n>:" section and equipment prices;
			// equipment tables are loaded by init, not here.
			short[] tmp=Tools.getShortLineArrEx(content,"equipShop"+shopNum+":","end","=");
			if(tmp!=null)
			{
				shopStore=new int[tmp.length][3];
				for(int i=0;i<tmp.length;i++)
				{
					shopStore[i][0]=tmp[i];
					/**买的价格就是定价 无论什么时候都不变**/
					shopStore[i][1]=Equip.equipBuyPrice[shopStore[i][0]-1];
					shopStore[i][2]=1;
				}
			}
			
			tmp=null;
		}
		
		else if(tradeType==TRADE_SELLITEM)
		{
			GameData.readItemData();
			// Cleared first, so an empty inventory leaves it null rather than showing a stale
			// list.
			shopStore=null;
			Vector vc=new Vector();
			short num,count,price;
			if(GameData.teamItems!=null)
			{
				for(int i=0;i<GameData.teamItems.length;i++)
				{

					num=GameData.teamItems[i][0];
					// Ids beyond the sell price table count as price 0, and any item with price 0
					// is left off the list, so it can't be sold.
					if(GameData.teamItems[i][0]-1<GameData.itemSellPrice.length)
					{
						price=GameData.itemSellPrice[GameData.teamItems[i][0]-1];
					}else{price=0;}
					if(price>0)
					{
						if(SmsPan.addSellPrice)
						{
							// With the bonus on, the price grows by half, rounded down: 40 becomes
							// 20+40 = 60.
							price=(short)(price/2+price);
						} 
						count=GameData.teamItems[i][1];
						// Column 3 marks this row as an item (1); materials below use 2.
						vc.addElement(new int[]{num,price,count,1});
					}
				}
			}
			byte pinzhi;
			for(int i=0;GameData.stuff!=null&&i<GameData.stuff.length;i++)
			{

				for(int j=0;GameData.stuff[i]!=null&&j<GameData.stuff[i].length;j++)
				{
					num=GameData.stuff[i][j][0];
					// Material ids carry the material index in their tens and the quality in the
					// last digit: id 53 is material 5 of quality 3.
					price=GameData.stuffSellPrice[GameData.stuff[i][j][0]/10];
					if(SmsPan.addSellPrice)
					{
						price=(short)(price/2+price);
					}
					pinzhi=(byte)(GameData.stuff[i][j][0]%10);//1=劣质,2=普通,3=优质
					// Quality changes the price after the bonus: quality 1 halves it, 3 adds half.
					// Tracing 40 with the bonus and quality 3: 60, then 30+60 = 90.
					if(pinzhi==1)
					{
						price=(short)(price/2);
					}
					else if(pinzhi==3)
					{
						price=(short)(price/2+price);
					}
					count=GameData.stuff[i][j][1];
					vc.addElement(new int[]{num,price,count,2});
				}
			}
			

			if(vc.size()>0)
			{

				shopStore=new int[vc.size()][4];
				// copyInto puts the collected int[] rows into shopStore, replacing the rows just
				// allocated.
				vc.copyInto(shopStore);

			}
		}
		else if(tradeType==TRADE_SELLEQUIP)
		{
			// Equipment is listed one row per piece, since each piece has its own id.
			shopStore=null;
			Vector vc=new Vector();

			for(int i=0;GameData.realEquipInBag!=null&&i<GameData.realEquipInBag.length;i++)
			{

				for(int j=0;GameData.realEquipInBag[i]!=null&&j<GameData.realEquipInBag[i].length;j++)
				{
					
					// Here quality is applied before the bonus: 40 with quality 1 and the bonus on
					// gives 20, then 10+20 = 30.
					short price=Equip.equipSellPrice[GameData.realEquipInBag[i][j].number-1];
					byte pinzhi=GameData.realEquipInBag[i][j].rank;
					if(pinzhi==1)
					{
						price=(short)(price/2);
					}
					else if(pinzhi==3)
					{
						price=(short)(price/2+price);
					}
					if(SmsPan.addSellPrice)
					{
						price=(short)(price/2+price);
					}
					// Column 2 is 1, so a piece can only be sold singly, and column 3 keeps the
					// piece's id for sell and for looking up its rank.
					vc.addElement(new int[]{GameData.realEquipInBag[i][j].number,price,1,GameData.realEquipInBag[i][j].id});
				}
			}
			if(vc.size()>0)
			{
				shopStore=new int[vc.size()][4];
				vc.copyInto(shopStore);
			}
		}
	}


	/**
	 * Rebuilds the ScrollPan from shopStore, adding one entry per row in row order so that the
	 * pan's index and tradeIndex point at the same row.
	 */
	public void initTradePan()
	{
		try
		{
			tradePans=new ScrollPan();
			// showtype picks the entry form: 1 name only, 2 icon only, 3 name and icon, matching
			// the addItem overload used in each branch.
			tradePans.showtype=Config.pansShowType;
			// Pan type 1 is used only for the item sell list; every other shop uses 0.
			if(tradeType==TRADE_BUYITEM||tradeType==TRADE_BUYEQUIP||tradeType==TRADE_SELLEQUIP)
			{
				tradePans.type=0;
			}
			else if(tradeType==TRADE_SELLITEM)
			{
				tradePans.type=1;
			}
			Image icon=null;
			int clipw=0,cliph=0,clipIndex=0;

			// With shopStore null the loop is skipped and the pan stays empty.
			for(int i=0;shopStore!=null&&i<shopStore.length;i++)
			{
				if(tradeType==TRADE_BUYITEM)
				{
					if(tradePans.showtype>1)
					{
						// Icons come from a sheet: itemIcon[id-1][0] picks a row of itemIconStr
						// holding the image name, clip width and clip height, and
						// itemIcon[id-1][1] the frame within it, both stored 1-based.
						icon=Pool.getImageFromPool(GameData.itemIconStr[GameData.itemIcon[shopStore[i][0]-1][0]-1][0],1);
						clipw=Integer.parseInt(GameData.itemIconStr[GameData.itemIcon[shopStore[i][0]-1][0]-1][1]);
						cliph=Integer.parseInt(GameData.itemIconStr[GameData.itemIcon[shopStore[i][0]-1][0]-1][2]);
						clipIndex=GameData.itemIcon[shopStore[i][0]-1][1]-1;
					}
					if(tradePans.showtype==1)
					{
						tradePans.addItem(GameData.itemLib[shopStore[i][0]-1],shopStore[i][0],shopStore[i][2],0xff);
					}
					else if (tradePans.showtype==2)
					{
						tradePans.addItem(icon,clipw,cliph,clipIndex,shopStore[i][0],shopStore[i][2],0xff);
					}
					else if(tradePans.showtype==3)
					{
						tradePans.addItem(GameData.itemLib[shopStore[i][0]-1],icon,clipw,cliph,clipIndex,shopStore[i][0],shopStore[i][2],0xff);
					}
				}
				
				else if(tradeType==TRADE_SELLITEM)
				{
					if(tradePans.showtype>1)
					{
						if(shopStore[i][3]==1)
						{
							icon=Pool.getImageFromPool(GameData.itemIconStr[GameData.itemIcon[shopStore[i][0]-1][0]-1][0],1);
							clipw=Integer.parseInt(GameData.itemIconStr[GameData.itemIcon[shopStore[i][0]-1][0]-1][1]);
							cliph=Integer.parseInt(GameData.itemIconStr[GameData.itemIcon[shopStore[i][0]-1][0]-1][2]);
							clipIndex=GameData.itemIcon[shopStore[i][0]-1][1]-1;
						}
						else if(shopStore[i][3]==2)
						{
							// Materials index the icon tables by id/10, the same way their names
							// and prices do.
							icon=Pool.getImageFromPool(GameData.stuffIconStr[GameData.stuffIcon[shopStore[i][0]/10][0]-1][0],1);
							clipw=Integer.parseInt(GameData.stuffIconStr[GameData.stuffIcon[shopStore[i][0]/10][0]-1][1]);
							cliph=Integer.parseInt(GameData.stuffIconStr[GameData.stuffIcon[shopStore[i][0]/10][0]-1][2]);
							clipIndex=GameData.stuffIcon[shopStore[i][0]/10][1]-1;
						}
					}

					// Quality stays 0 for items; only material rows read it, and their colour
					// comes from wordsColor[quality-1].
					byte pinzhi=0;
					String pinzhistr="";
					if(shopStore[i][3]==2)
					{
						pinzhi=(byte)(shopStore[i][0]%10);
						if(pinzhi==1)
						{
							pinzhistr="(劣质)";
						}
						else if(pinzhi==2)
						{
							pinzhistr="(普通)";
						}
						else if(pinzhi==3)
						{
							pinzhistr="(优质)";
						} 

					}
					if(tradePans.showtype==1)
					{
						if(shopStore[i][3]==1)
						{
							tradePans.addItem(GameData.itemLib[shopStore[i][0]-1],shopStore[i][0],shopStore[i][2],0xff);
						}
						else if(shopStore[i][3]==2)
						{
							tradePans.addItem(GameData.stuffLib[shopStore[i][0]/10]+pinzhistr,shopStore[i][0],shopStore[i][2],Equip.wordsColor[pinzhi-1]);
						}
					} 
					else if (tradePans.showtype==2)
					{
						if(shopStore[i][3]==1)
						{
							tradePans.addItem(icon,clipw,cliph,clipIndex,shopStore[i][0],shopStore[i][2],0xff);
						}
						else if(shopStore[i][3]==2)
						{
							tradePans.addItem(icon,clipw,cliph,clipIndex,shopStore[i][0],shopStore[i][2],Equip.wordsColor[pinzhi-1]);
						}
					}
					else if(tradePans.showtype==3)
					{
						if(shopStore[i][3]==1)
						{
							tradePans.addItem(GameData.itemLib[shopStore[i][0]-1],icon,clipw,cliph,clipIndex,shopStore[i][0],shopStore[i][2],0xff);
						}
						
						else if(shopStore[i][3]==2)
						{
							tradePans.addItem(GameData.stuffLib[shopStore[i][0]/10]+pinzhistr,icon,clipw,cliph,clipIndex,shopStore[i][0],shopStore[i][2],Equip.wordsColor[pinzhi-1]);
						}
					}
					
				}
				
				else if(tradeType==TRADE_BUYEQUIP||tradeType==TRADE_SELLEQUIP)
				{
					if(tradePans.showtype>1)
					{
						icon=Pool.getImageFromPool(Equip.equipIconStr[Equip.equipIcon[shopStore[i][0]-1][0]-1][0],1);
						clipw=Integer.parseInt(Equip.equipIconStr[Equip.equipIcon[shopStore[i][0]-1][0]-1][1]);
						cliph=Integer.parseInt(Equip.equipIconStr[Equip.equipIcon[shopStore[i][0]-1][0]-1][2]);
						clipIndex=Equip.equipIcon[shopStore[i][0]-1][1]-1;
					}
					// Buy lists draw in plain blue; sold equipment takes the colour of its rank,
					// found through its bag id in column 3.
					int color=0xff;
					if(tradeType==TRADE_SELLEQUIP)
					{
						Equip eq=GameData.getEquip(shopStore[i][3]);
						color=Equip.wordsColor[eq.rank-1];
					}
					if(tradePans.showtype==1)
					{
						tradePans.addItem(Equip.equipLib[shopStore[i][0]-1],shopStore[i][0],shopStore[i][2],color);
					}
					else if (tradePans.showtype==2)
					{
						tradePans.addItem(icon,clipw,cliph,clipIndex,shopStore[i][0],shopStore[i][2],color);
					}
					else if(tradePans.showtype==3)
					{
						tradePans.addItem(Equip.equipLib[shopStore[i][0]-1],icon,clipw,cliph,clipIndex,shopStore[i][0],shopStore[i][2],color);
					}
				}
				
			}
			// The first entry is selected only when there is one.
			if(tradePans.getSize()>0)
			{
				tradePans.selectedIndex=0;
			}
		}
		catch(Exception e)
		{
			// A failure while building is printed and swallowed, leaving the entries added so far.
			e.printStackTrace();
		}
	}

	/**
	 * Draws the background, then either the money purchase screen or the trade screen with the
	 * dialog on top; the trade branch also sets the touch commands to OK and RETURN each frame.
	 */
	public void paint(Graphics g)
	{
		SystemPan.drawBackGround(g,0,0,SceneCanvas.self.width,SceneCanvas.self.height);
		
		if(isbuyMoney)
		{
			if(money!=null)
			{
				money.paint(g);
			}
		}
		else
		{
			TouchManager.changeTouchCmd(MyTools.OK_and_RETURN);
			drawTrade(g,baseX,baseY);
			// Drawn last so the dialog covers the list; its switch of the touch commands overrides
			// the one above while a dialog is open.
			paintMeg(g);
		}
	}

	//绘制交易状态
	private void drawTrade(Graphics g,int basex,int basey)
	{
		try
		{
			int x,y;
	 
			// Header bar: title at left, money at right as digit images, with the label placed
			// left of the digits by their count times numberW.
			SystemPan.drawRect(g,basex,basey,SceneCanvas.self.width-basex*2,Tools.FONT_ROW_SPACE+2,0xF2EBBD,0xB6AD72);
			g.setColor(0xff);
			g.drawString(title,x=basex+1,y=basey+1,Graphics.LEFT|Graphics.TOP);
			g.drawString("银两:",SceneCanvas.self.width-basex-1-SystemPan.getDecimalNumLength(GameData.money)*numberW,y=basey+1,Graphics.RIGHT|Graphics.TOP);
			 
			Tools.drawNumberImage(g,GameData.money,SceneCanvas.self.width-basex-1,y=basey+4,whiteNumber,numberW,numberH,Graphics.RIGHT|Graphics.TOP);
			
			int top=basey+Tools.FONT_ROW_SPACE+2+2;
			// Rows fill what is left under the header after room for the name, price and note
			// boxes and padding: height 320, top 40, FONT_ROW_SPACE 16 and rowSpace 20 give
			// (320-40-64-6-14)/20 = 9 rows.
			short rows=(short)((SceneCanvas.self.height-top-Tools.FONT_ROW_SPACE*4-6-14)/tradePans.rowSpace);
			tradePans.setRows(rows);
			tradePans.setPosotion(basex,y=top);
			tradePans.setSize(SceneCanvas.self.width-basex-basex,tradePans.rowSpace*rows+6);

			// Column width depends on entry form (6, 4 or 7 character widths); columns is how many
			// fit, and the spacing spreads them over the full width.
			int columnW=GameData.FONT_W*6;
			if (tradePans.showtype==2)
	 			columnW=GameData.FONT_W*4;
	 		else if (tradePans.showtype==3)
	 			columnW=GameData.FONT_W*7;
			tradePans.setColumns((SceneCanvas.self.width-basex-basex)/columnW);
			tradePans.setColumnSpace((SceneCanvas.self.width-basex-basex)/tradePans.columns);//列间隔
			tradePans.paint(g); 
			// y moves below the list to the two-line box for the selected entry's name, price and
			// count.
			y=tradePans.height+y+2;
			SystemPan.drawRect(g,basex,y,SceneCanvas.self.width-basex-basex,Tools.FONT_ROW_SPACE*2,0xF2EBBD,0xB6AD72);
			
			g.setColor(0xff0000);


			// shuliangX is where the count widget starts: 4 pixels after the drawn name.
			int shuliangX=0;
			if(shopStore!=null)
			{
				if(tradeType==TRADE_BUYITEM)
				{
					g.drawString(GameData.itemLib[shopStore[tradeIndex][0]-1],x=basex,y,Graphics.LEFT|Graphics.TOP);
					shuliangX=Tools.myFont.stringWidth(GameData.itemLib[shopStore[tradeIndex][0]-1])+x+4;
		 
				}
				else if(tradeType==TRADE_SELLITEM)
				{
					if(shopStore[tradeIndex][3]==1)
					{
						 g.drawString(GameData.itemLib[shopStore[tradeIndex][0]-1],x=basex,y,Graphics.LEFT|Graphics.TOP);
						 shuliangX=Tools.myFont.stringWidth(GameData.itemLib[shopStore[tradeIndex][0]-1])+x+4;
					}
					else if(shopStore[tradeIndex][3]==2)
					{
						g.drawString(GameData.stuffLib[shopStore[tradeIndex][0]/10],x=basex,y,Graphics.LEFT|Graphics.TOP);
						 shuliangX=Tools.myFont.stringWidth(GameData.stuffLib[shopStore[tradeIndex][0]/10])+x+4;
		 
					} 
				}
				else if(tradeType==TRADE_BUYEQUIP||tradeType==TRADE_SELLEQUIP)
				{
					g.drawString(Equip.equipLib[shopStore[tradeIndex][0]-1],x=basex,y,Graphics.LEFT|Graphics.TOP);
					shuliangX=Tools.myFont.stringWidth(Equip.equipLib[shopStore[tradeIndex][0]-1])+x+4;
		 
				}
			}
			
			
			

			// The count between two cursors shows only once a quantity is being chosen or
			// confirmed; shock shifts the two cursors in opposite directions.
			if(tradeState==TRADESTATE_NUM||tradeState==TRADESTATE_CONFIRM)
			{

				Tools.drawClipImg(g,cloudCursorImg,cloudCursorImg.getWidth(),cloudCursorImg.getHeight(),0,x=shuliangX-SceneCanvas.self.shock,y,Graphics.LEFT|Graphics.TOP, 3);
				Tools.drawNumberImage(g,tradeCount,x=shuliangX+11,y+1,whiteNumber,numberW,numberH,Graphics.LEFT|Graphics.TOP);
				g.drawImage(cloudCursorImg,x=(shuliangX+11)+SystemPan.getDecimalNumLength(tradeCount)*numberW+2+SceneCanvas.self.shock,y,Graphics.LEFT|Graphics.TOP);

			}

			g.setColor(fontCor);
			// Unit price and total, e.g. price 30 with count 3 shows 30 and 90.
			if(shopStore!=null)
			g.drawString("单价:"+shopStore[tradeIndex][1]+",总价:"+shopStore[tradeIndex][1]*tradeCount,x=basex,Tools.FONT_ROW_SPACE+y,Graphics.LEFT|Graphics.TOP);
			int goodsWidth=SceneCanvas.self.width-basex-basex;
			int goodsNoteY=Tools.FONT_ROW_SPACE*2+y+2;
			SystemPan.drawRect(g,basex,goodsNoteY,SceneCanvas.self.width-basex-basex,Tools.FONT_ROW_SPACE*2,0xF2EBBD,0xB6AD72);

			g.setColor(0x000000);//物品描述

			StringBuffer noteStrBuf=new StringBuffer();

			int color= 0;
				// The description box holds text only while choosing or setting a count; in the
				// confirm state it stays empty and the confirm question is drawn there instead.
				if(shopStore!=null&&(tradeState==TRADESTATE_CHOOSING||tradeState==TRADESTATE_NUM))
				{
					if(tradeType==TRADE_BUYITEM)
					{
						// Items whose row price is 0 get a not-for-sale tag appended to the
						// description.
						if(shopStore[tradeIndex][0]-1<GameData.itemNote.length)
						{
							if(shopStore[tradeIndex][1]>0)
							{
								noteStrBuf.append(GameData.itemNote[shopStore[tradeIndex][0]-1]);
							}
							else{
								noteStrBuf.append(GameData.itemNote[shopStore[tradeIndex][0]-1]+"(非卖品)");	 
							}
							
						}
						
					}
					else if(tradeType==TRADE_SELLITEM)
					{
						if(shopStore[tradeIndex][3]==1)
						{
							if(shopStore[tradeIndex][0]-1<GameData.itemNote.length)
							{
								if(shopStore[tradeIndex][1]>0)
								{
									noteStrBuf.append(GameData.itemNote[shopStore[tradeIndex][0]-1]);
								}
								else{
									noteStrBuf.append(GameData.itemNote[shopStore[tradeIndex][0]-1]+"(非卖品)");	 
								}
								
								
							}
						}
						else if(shopStore[tradeIndex][3]==2)
						{
							byte pinzhi=(byte)(shopStore[tradeIndex][0]%10);
							color=Equip.wordsColor[pinzhi-1];
							
							noteStrBuf.append(GameData.stuffNote[shopStore[tradeIndex][0]/10]);
						}

					}
					else if(tradeType==TRADE_BUYEQUIP)
					{
						noteStrBuf.append(Equip.equipNote[shopStore[tradeIndex][0]-1]);
					}
					else if(tradeType==TRADE_SELLEQUIP)
					{
						Equip eq=GameData.getEquip(shopStore[tradeIndex][3]);
						color=Equip.wordsColor[eq.rank-1];
						
						noteStrBuf.append(eq.getEquipInfo());

					}

				}

			// The note is wrapped to the box width and scrolled by SystemPan; noteArr is cleared
			// afterwards so it is rebuilt from the current selection each frame.
			SystemPan.noteArr=Tools.splitStringByWidth(noteStrBuf.toString(),goodsWidth-2);
			SystemPan.scrollNote_UpAndDown(g,SystemPan.noteArr,basex+1,goodsNoteY,goodsWidth-2,SystemPan.stopTime,2,color);

			SystemPan.noteArr=null;



			// Confirm prompt: total first, then yes and no at the right; the highlighted option is
			// drawn with a shadow and the cursor sits to its left.
			if(tradeState==TRADESTATE_CONFIRM)
			{
				g.setColor(fontCor);
				if(shopStore!=null)
				{
					if(tradeType==TRADE_BUYITEM)
					{
						g.drawString("一共"+shopStore[tradeIndex][1]*tradeCount+",是否买?",basex+1,goodsNoteY,Graphics.LEFT|Graphics.TOP);
					}
					else if(tradeType==TRADE_BUYEQUIP)
					{
						g.drawString("一共"+shopStore[tradeIndex][1]*tradeCount+",是否买?",basex+1,goodsNoteY,Graphics.LEFT|Graphics.TOP);
					}
					else if(tradeType==TRADE_SELLITEM)
					{
						g.drawString("一共"+shopStore[tradeIndex][1]*tradeCount+",是否卖?",basex+1,goodsNoteY,Graphics.LEFT|Graphics.TOP);
					}
					else if(tradeType==TRADE_SELLEQUIP)
					{
						g.drawString("一共"+shopStore[tradeIndex][1]*tradeCount+",是否卖?",basex+1,goodsNoteY,Graphics.LEFT|Graphics.TOP);
					}
				}
				
				if(tradeConfirm==1)
				{
					Tools.drawFontWithShadow(g,"是",SceneCanvas.self.width-basex-5-GameData.FONT_W*2,goodsNoteY+Tools.FONT_ROW_SPACE,14902310,0xffffff,Graphics.RIGHT|Graphics.TOP);
					g.setColor(fontCor);
					g.drawString("否",x=SceneCanvas.self.width-basex-5,y=Tools.FONT_ROW_SPACE+goodsNoteY,Graphics.RIGHT|Graphics.TOP);
					g.drawImage(cloudCursorImg,x=SceneCanvas.self.width-basex-5-GameData.FONT_W*3-SceneCanvas.self.shock,y=Tools.FONT_ROW_SPACE+goodsNoteY,Graphics.RIGHT|Graphics.TOP);
				}
				else
				{
					 g.setColor(fontCor);
					g.drawString("是",x=SceneCanvas.self.width-basex-5-GameData.FONT_W*2,y=Tools.FONT_ROW_SPACE+goodsNoteY,Graphics.RIGHT|Graphics.TOP);
					Tools.drawFontWithShadow(g,"否",SceneCanvas.self.width-basex-5,goodsNoteY+Tools.FONT_ROW_SPACE,14902310,0xffffff,Graphics.RIGHT|Graphics.TOP);
					g.drawImage(cloudCursorImg,x=SceneCanvas.self.width-basex-5-GameData.FONT_W-SceneCanvas.self.shock,y=Tools.FONT_ROW_SPACE+goodsNoteY,Graphics.RIGHT|Graphics.TOP);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

 
	/**
	 * Entry point for keys: while the money screen is active it gets every key, otherwise the
	 * trade logic does; exceptions are printed and dropped.
	 */
	public void keyPressed(int gameAction)
	{
		try
		{
				if(isbuyMoney)
				{
					if(money!=null)
					{
						money.keyPressed(gameAction);
					}
				}
				else
				{
					logicOfTrade(gameAction); 
				}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Touches count only while the game is in its shop state; they become the same soft keys
	 * keyPressed takes, RETURN as RIGHT_SOFT and OK as LEFT_SOFT, so touch and keys share one
	 * path.
	 */
	public void pointerPressed(int x,int y)
	{
		if(SceneCanvas.self.game.state==Game.STATE_GAMEING&&SceneCanvas.self.game.gameState==Game.GAME_SHOP)
		{
			// With a dialog open, only the dialog's own buttons are checked.
			if(showInfo)
			{
				byte act=0;
				if(meg!=null)
				{
					act=meg.checkTouchedCmd(x,y);
				}
				if(act==Message.CMD_RETURN)
				{
					keyPressed(Key.RIGHT_SOFT);
				}
				else if(act==Message.CMD_OK)
				{
					keyPressed(Key.LEFT_SOFT);
				}
			}
			else
			{
				Touch touchCmd=TouchManager.checkTouchedCmd(x,y);
				if(touchCmd!=null)
				{
					if(touchCmd.act==MyTools.RETURN)
					{
						keyPressed(Key.RIGHT_SOFT);
					}
					else if(touchCmd.act==MyTools.OK)
					{
						keyPressed(Key.LEFT_SOFT);
					}
				}

			} 
			
		}
	}

	//贸易的逻辑
	public void logicOfTrade(int gameAction)
	{
		// An open dialog gets every key until it is closed.
		if(showInfo)
		{
			//显示对话框
			logicOfMeg(gameAction);
		}
		else
		{
			// Each key restarts the note scroll, so a newly selected entry's text starts at the
			// top.
			SystemPan.scrollNote_UpAndDown_renew();
			/**********商店的逻辑**********/
			//选择要购买的物品的ID
			if(tradeState==TRADESTATE_CHOOSING)
			{
				// OK moves to count entry only when the list has rows.
				if(gameAction==Key.LEFT_SOFT||gameAction==Canvas.FIRE)
				{
					if(shopStore!=null)
					{
						tradeState=TRADESTATE_NUM;
					}
				}
				else if(gameAction==Key.RIGHT_SOFT)
				{
					// close always returns true; the event script then continues from its next
					// step.
					if(close())
					{

						SceneCanvas.self.game.eventManager.nextScript(0);
					}
				}
				else if(gameAction==Canvas.UP)
				{
					if(shopStore!=null)
					{
						 tradePans.upItem(true);
						 // tradeIndex follows the pan's selection so drawing and trading use the
						 // same row.
						 tradeIndex= tradePans.selectedIndex;

					}
				}
				else if(gameAction==Canvas.DOWN)
				{
					if(shopStore!=null)
					{
						 tradePans.downItem(true);
						 tradeIndex= tradePans.selectedIndex;

					}
				}
				else if(gameAction==Canvas.LEFT)
				{
					if(shopStore!=null)
					{
						 tradePans.leftItem(true);
						 tradeIndex= tradePans.selectedIndex;

					}
				}
				else if(gameAction==Canvas.RIGHT)
				{
					if(shopStore!=null)
					{
						 tradePans.rightItem(true);
						 tradeIndex= tradePans.selectedIndex;

					}
				}
				 
			}
			//输入要购买的数量
			else if(tradeState==TRADESTATE_NUM)
			{
				if(gameAction==Key.LEFT_SOFT||gameAction==Canvas.FIRE)
				{
					// Needs a non-zero total, so a count of 0 or a free entry can't be confirmed.
					if(shopStore!=null&&tradeCount*shopStore[tradeIndex][1]>0)
					{
						tradeState=TRADESTATE_CONFIRM;
					}
				}
				else if(gameAction==Key.RIGHT_SOFT)
				{
					// Backing out also resets the count.
					tradeState=TRADESTATE_CHOOSING;
					tradeCount=0;
				}
				else if(gameAction==Canvas.LEFT)
				{
					if(shopStore!=null&&tradeCount>0)
					{
						tradeCount--;
					}
				}
				else if(gameAction==Canvas.RIGHT)
				{
					if(shopStore!=null)
					{
						if(tradeType==TRADE_BUYITEM)
						{
							// Adds one only if the next unit is affordable: with price 30 and
							// money 100 the count reaches 3 (90), and the next press (120) opens
							// the offer to buy money instead.
							if(shopStore[tradeIndex][1]*(tradeCount+1)<=GameData.money)
							{
								tradeCount++;
							}
							else
							{
								String note="银两不够，是否便捷购买银两？";
								showInfo(note,(byte)1);
								megType=BUY_MONEY;
							}
							 
						}
						else if(tradeType==TRADE_BUYEQUIP)
						{
							if(shopStore[tradeIndex][1]*(tradeCount+1)<=GameData.money)
							{
								tradeCount++;
							}
							else
							{
								String note="银两不够，是否便捷购买银两？";
								showInfo(note,(byte)1);
								megType=BUY_MONEY;
							}
								 
						}
						else if(tradeType==TRADE_SELLITEM||tradeType==TRADE_SELLEQUIP)
						{
							// Selling is limited by the held count: a stack of 5 stops at 5,
							// equipment stops at 1.
							if(tradeCount<shopStore[tradeIndex][2])
							{
								tradeCount++;
							} 
						}
						
					}
				}
			}
			//确认交易
			else if(tradeState==TRADESTATE_CONFIRM)
			{
				if(shopStore!=null)
				{
					if(gameAction==Key.LEFT_SOFT||gameAction==Canvas.FIRE)
					{
						// Acts only when yes is highlighted.
						if(tradeConfirm==1)
						{
							if(tradeType==TRADE_BUYITEM||tradeType==TRADE_BUYEQUIP)
							{
								if(tradeType==TRADE_BUYITEM)
								{
									// Items need one free bag slot whatever the count; equipment
									// below needs a free slot per piece.
									if(GameData.getItemSum()<GameData.itemBoxSum)
									{
										buy();
									}
									else
									{
										String note="包裹中物品格子已满，无法购买，请及时清理";
										showInfo(note,(byte)0);
										// Returning here keeps the confirm state, so after the
										// message the player can back out or retry.
										return ;
									} 
								}
								else if(tradeType==TRADE_BUYEQUIP)
								{
									if(GameData.getEquipSum()+tradeCount<=GameData.equipBoxSum)
									{
										buy();
									}
									else
									{
										String note="包裹中装备格子剩"+(GameData.equipBoxSum-GameData.getEquipSum())+"格，无法购买"+tradeCount+"件装备，请及时清理";
										showInfo(note,(byte)0);
										return ;
									} 
								}

							}
							else if(tradeType==TRADE_SELLITEM||tradeType==TRADE_SELLEQUIP)
							{
								sell();
								// The sale rebuilt the list, which may have lost rows, so
								// selection goes back to the first row.
								tradeIndex=0;
							}
							
							tradeState=TRADESTATE_CHOOSING;
							tradeConfirm=0;
							
						}
						else
						{
							tradeState=TRADESTATE_NUM;
							tradeConfirm=0;
						}
					}
					else if(gameAction==Key.RIGHT_SOFT)
					{
						// Backing out of the prompt leaves tradeConfirm as it was.
						tradeState=TRADESTATE_NUM;
					}
					else if(gameAction==Canvas.LEFT)
					{
						tradeConfirm=1;
					}
					else if(gameAction==Canvas.RIGHT)
					{
						tradeConfirm=0;
					}
				}
			}
		}
	}

	/**
	 * Charges price times count only if money covers it, then adds the goods and clears the count;
	 * the list isn't rebuilt since buy rows don't change.
	 */
	public void buy()//购买
	{
		if(shopStore!=null)
		{
			if(tradeType==TRADE_BUYITEM)
			{
				int useMoney=shopStore[tradeIndex][1]*tradeCount;
				int itemNum;
				if(GameData.money>=useMoney)
				{
					itemNum=shopStore[tradeIndex][0];

					GameData.addItem(itemNum,tradeCount);
					GameData.money-=useMoney;
					tradeCount=0;
				}
			}
			else if(tradeType==TRADE_BUYEQUIP)
			{
				int useMoney=shopStore[tradeIndex][1]*tradeCount;
				int equipNum;
				if(GameData.money>=useMoney)
				{
					equipNum=shopStore[tradeIndex][0];
					for(int i=0;i<tradeCount;i++)
					{
						// Each piece is added separately, with the rank the game holds for shop
						// equipment.
						GameData.addEquipToBag(equipNum,SceneCanvas.self.game.shopEquipRank);
					}
					GameData.money-=useMoney;
					tradeCount=0;
				}
			}
			
		}
	}

	/**
	 * Removes the chosen amount from the inventory, credits price times count, then rebuilds
	 * shopStore and the list from what is left.
	 */
	public void sell()//售卖
	{
		if(shopStore!=null)
		{
			if(tradeType==TRADE_SELLITEM)
			{
				int sellMoney=shopStore[tradeIndex][1]*tradeCount;
				if(shopStore[tradeIndex][3]==1)//道具
				{
					int itemNum=shopStore[tradeIndex][0];
					GameData.removeItem(itemNum,tradeCount);
				}
				else if(shopStore[tradeIndex][3]==2)//材料
				{
					int itemNum=shopStore[tradeIndex][0];
					GameData.removeStuff(itemNum,tradeCount);
				} 
				GameData.money+=sellMoney;
				tradeCount=0;
				readShopData(); 
			}
			else if(tradeType==TRADE_SELLEQUIP)
			{
				int sellMoney=shopStore[tradeIndex][1]*tradeCount;
				int equipNum;
				equipNum=shopStore[tradeIndex][0];
				int removeIndex=-1;
				 
				// Bag equipment is grouped by slot: equipPosition[number-1]-1 picks the group, and
				// the piece is found in it by the id kept in column 3.
				for(int i=0;GameData.realEquipInBag!=null&&GameData.realEquipInBag[Equip.equipPosition[equipNum-1]-1]!=null&&i<GameData.realEquipInBag[Equip.equipPosition[equipNum-1]-1].length;i++)
				{
					if(GameData.realEquipInBag[Equip.equipPosition[equipNum-1]-1][i].id==shopStore[tradeIndex][3])
					{
						removeIndex=i;
						break;
					}
				}
				 GameData.realEquipInBag[Equip.equipPosition[equipNum-1]-1]=GameData.removeOneFromEquipArr(GameData.realEquipInBag[Equip.equipPosition[equipNum-1]-1],removeIndex);
				GameData.money+=sellMoney;
				tradeCount=0;
				readShopData(); 
			}
		}
		// Runs for both sell types, so the list matches the rebuilt shopStore.
		initTradePan();
	}

	//关闭贸易
	private boolean close()
	{
		// Dropping the game's reference ends this shop; NPC walking resumes and the previous scene
		// returns.
		SceneCanvas.self.game.shop=null;
		SceneCanvas.self.game.startAllNpcAutoWalk();
		SceneCanvas.self.game.returnScene();
		return true;
	}

	//显示信息
	public void showInfo(String note,byte showType)
	{
		showInfo=true;
		if(meg==null)
		{
			meg=new Message();
		}
		
		// The dialog is centred vertically: it starts two rows above the middle, is four rows plus
		// 10 pixels tall and keeps baseX margins on both sides.
		meg.setPosotion(baseX,(SceneCanvas.self.height/2-Tools.FONT_ROW_SPACE*2));
		meg.setSize(SceneCanvas.self.width-meg.x*2,Tools.FONT_ROW_SPACE*4+10 );
		meg.showMessage(note,showType);
	}

	public void paintMeg(Graphics g)
	{
		if(showInfo)
		{
			// While a dialog shows, the screen touch commands are turned off so only the dialog's
			// buttons respond.
			TouchManager.changeTouchCmd(MyTools.NONE);
			if(meg!=null)
			{
				meg.paint(g);
			}
			
		}
	}

	public void logicOfMeg(int gameAction)
	{
		// Keys are ignored unless the dialog is visible.
		if(meg!=null&&meg.visible)
		{
			if(gameAction==Canvas.UP)
			{
				meg.scrollUp();
			}
			else if(gameAction==Canvas.DOWN)
			{
				meg.scrollDown();
			} 
			else if(gameAction==Key.LEFT_SOFT||gameAction==Canvas.FIRE)
			{
				// An information dialog scrolls on OK until its end, then closes.
				if(meg.showType==Message.INFORMATION)
				{
					if(meg.isEnd())
					{
						closeShowInfo();
					}
					else
					{
						meg.scrollDown();
					}

				}
				else if(meg.showType==Message.OPRATIONASK)
				{
					// For the money offer, yes opens the BuyMoney screen, created once with 3000
					// and 0 and reset by init on each use.
					if(megType==BUY_MONEY)
					{
						if(money==null)
						{
							money=new BuyMoney(3000,0);

						  }
						  money.init();
						  isbuyMoney=true;
					}
					closeShowInfo(); 
				}
				

			}
			else if(gameAction==Key.RIGHT_SOFT)
			{

				// RIGHT_SOFT closes any dialog without acting on it.
				closeShowInfo();

			}

		}
	}

	public void closeShowInfo()
	{
		// meg is dropped so the next showInfo builds a fresh one.
		showInfo=false;
		meg=null;
	}
}
