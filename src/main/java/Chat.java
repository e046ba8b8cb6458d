/*
 * Shows scripted conversation lines in a box at the bottom of the screen with a typewriter effect,
 * or a scrolling list of choices. init takes chatArr[msgPoint], splits off an optional role number
 * before a dot to find the speaker's name and portrait, wraps the text into rows and resets the
 * reveal counters. paint is called each frame: it reveals characters through nextWord, then draws
 * the background, the visible rows and the page arrows, or the choice list and its scroll bar.
 * keyPressed scrolls, completes the reveal, moves on through nextMsg or closes the chat through
 * the game. Callers fill chatArr and msgPoint and call init before painting while visible.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** 对话框 */
public final class Chat {
	
	/** 对话 */
	public static byte STATE_CHAT = 0;
	/** 选择 */
	public static byte STATE_CHOOSE = 1;
	
	/**
	 * Starts at 18; setBoardRows replaces it with the font height, never going below 18.
	 */
	byte wordsLineH = 18; //文字行高
	
	/** 状态 */
	public byte state;
	/** 对话数组 */
	public String[] chatArr;
	/** 文字 */
	private String[] msgArr;
	/** 对话框的NPC人像 */
	private Image faceImg;
	/** 姓名 */
	private String name;
	//============对话============//
	/** 显示的行 */
	private byte currentRow;
	/** 字数显示到第几行 */
	private byte drawRow;
	/** 字数显示到第几个 */
	private byte drawIndex;
	/** 可以进行逐字显示操作，它等于false的时候，文字要么全显示出来，要么根本没有文字 */
	private boolean execNextWord;
	/** 最大行 */
	private byte maxRow;
	/** 显示的行数 */
	private byte showRows;
	/** 画向下箭头 */
	private boolean drawDownArrow;
	/** 画向上箭头 */
	private boolean drawUpArrow;
	/** 画结束箭头 */	
	private boolean drawClose;
	/** 对话框显示区域的左边界 */
	private short leftMargin;
	/** 对话框显示区域的上边界 */
	private short topMargin;
	/** 对话框的宽度 */
	private short boardW;
	/** 对话框的高度 */
	private short boardH;
	/** 对话文字区域的宽度 */
	private short chatW;
	/** 显示的行数 */
	private byte boardRows;
	/*============选择============*/
	/** 选择时的字串 */
	public String[] chooseStr; 
	/** 选择时的位置 */
	public byte chooseIndex;
	/**选择时滚动条起始的位置 */
	int firstIndex = 0;
	/** 滚动条底色 */
	int scrollBarBackColor = 0x360E0E;
	/** 滚动条颜色 */
	int scrollBarFaceColor = 0xffeb6c;
	
	private Image arrow;
	
	/** 是否可见 */
	public boolean visible;
	
	public MySprite chatSprite;
	
	boolean isMSG; //是否是系统消息
	
	public byte msgPoint;
	
	//三个部分的图片
	Image dialog1,dialog2,dialog3;
	
	public Chat(){
		// Three text rows; with an 18 pixel line height boardH becomes 3*18+10 = 64.
		setBoardRows(3);
		leftMargin = 5;
		// Loaded into pool group 1, which close releases on most models.
		arrow = Pool.getImageFromPool(Resource.ARROW,1);
		
		/* 加入对话框背景效果 */
		if(!Config.model.equals("S700") && !Config.model.equals("D608") && !Config.model.equals("E398") && !Config.model.equals("L7")
				 && !Config.model.equals("K1") &&!Config.model.equals("L6") && !Config.model.equals("N6230i") && !Config.model.equals("N5500") && SceneCanvas.self.width!=128){
			// The left half of the dialog image is the left cap and the right half is the tiled
			// middle; the mirrored left half serves as the right cap, so a 40 pixel wide image
			// gives three 20 pixel pieces.
			Image dialog = Pool.getImageFromPool(Resource.DIALOG,1);
			int dialogw = dialog.getWidth()/2;
			dialog1 = Image.createImage(dialog,0,0,dialogw,dialog.getHeight(),Sprite.TRANS_NONE);
			dialog2 = Image.createImage(dialog,dialogw,0,dialogw,dialog.getHeight(),Sprite.TRANS_NONE);
			dialog3 = Image.createImage(dialog,0,0,dialogw,dialog.getHeight(),Sprite.TRANS_MIRROR);
		}
	}
	
	/** 根据对话框内有几排字设置行高 */
	public void setBoardRows(int size){
		wordsLineH = (byte)Tools.myFont.getHeight();
		if( wordsLineH<18 )
			wordsLineH = 18;
		this.boardRows = (byte)size;
		// Ten pixels of padding: a font height of 20 and size 3 give 70.
		boardH = (short)(wordsLineH*size+10);
	}
	
	/** 关闭对话框 */
	public void close(){
		visible = false;
		msgPoint =0;
		chooseIndex=0;
		state = STATE_CHAT;
		SceneCanvas.self.game.chatani.visible = false;
		// Hands control back to the event manager so the script continues after the dialog.
		SceneCanvas.self.game.eventManager.nextScript(3);
		if (!Config.model.equals("N7610")) {
			Pool.clear(1);
		}
		// Only the constructor builds these pieces, so later paints of this instance use drawBack.
		dialog1 = null;
		dialog2 = null;
		dialog3 = null;
		
		// On models flagged with moreSleep, memory is collected and the thread pauses briefly.
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Moves back one page and clamps at 0; drawRow is untouched, so rows already revealed stay
	 * fully drawn.
	 */
	public void scrollUp(){
		currentRow-=boardRows;
		if( currentRow<0 )
			currentRow = 0;
	}
	
	public void scrollDown(){
		// A first press on an unfinished page jumps the reveal to the end of its last visible row;
		// otherwise it pages forward. With maxRow 6 and 3 rows per page, currentRow goes 0, 3, 6,
		// and the last page shows only row 6.
		if( (drawRow<currentRow+showRows-1 && drawRow<msgArr.length-1)||drawIndex<msgArr[drawRow].length()-1 ){
			drawRow = (byte)(currentRow+showRows-1);
			if( drawRow>msgArr.length-1 )
				drawRow = (byte)(msgArr.length-1);
			drawIndex = (byte)(msgArr[drawRow].length()-1);
		}
		else{
			if( (currentRow+showRows-1)<maxRow )
				currentRow+=boardRows;
			if( currentRow>maxRow )
				currentRow = maxRow;
		}
	}
	
	public boolean isEnd(){
		// True once the last row is on screen and fully typed.
		return (currentRow+showRows-1>=maxRow && drawRow>=maxRow && drawIndex>=msgArr[drawRow].length()-1);
	}
	
	/**
	 * The board spans the full width at top offset 0; paint translates it to the bottom of the
	 * screen.
	 */
	public void baseInit(){
		topMargin = 0;
		boardW = SceneCanvas.self.width;
		chatW = (short)(SceneCanvas.self.width-leftMargin);
	}
	
	public void init(){
		String str = null;
		if(msgPoint>=0 && chatArr!=null && msgPoint<chatArr.length)
			str = chatArr[msgPoint];
		
		name = null;
		faceImg = null;
		isMSG = false;
		leftMargin = 5;
		
		//判断是否NPC
		int dot = str.indexOf(".");
		if(dot != -1){
			byte trueRole = Byte.parseByte(str.substring(0,dot));
			str = str.substring(dot+1);
			String faceName = GameData.roleFaces[trueRole-1];
			if(trueRole == 1)
				name = GameData.teamRoles[GameData.firstRoleIndex].name;
			else
				name = GameData.roleNames[trueRole-1];
			if(faceName!=null && !faceName.equals("") && !Config.model.equals("E398") && !Config.model.equals("L7") 
					&& !Config.model.equals("K1")&& !Config.model.equals("L6")&& !Config.model.equals("N6230i") && !Config.model.equals("N5500") && SceneCanvas.self.width!=128)
				faceImg = Pool.getImageFromPool(faceName);
			leftMargin = 5;
			// The name goes into the text itself, so it wraps together with the message.
			str = name+"："+str;
			
			try{
				// The speaker's sprite is looked up on the sprite layer, then the fly layer, and
				// chatani is placed at its top edge; any exception is ignored so the dialog still
				// shows.
				MySprite currSp = (MySprite)(SceneCanvas.self.game.spriteLayer.getSprite(MyLayer.LAYERTYPE_ROLE,trueRole));
				if(currSp==null){
					currSp = (MySprite)(SceneCanvas.self.game.flyLayerManager.getSprite(trueRole));
				}
				if(currSp!=null){
					SceneCanvas.self.game.chatani.xPosition = currSp.xPosition;
					SceneCanvas.self.game.chatani.yPosition = (short)(currSp.yPosition-currSp.height);
					SceneCanvas.self.game.chatani.visible=true;
				}
			}catch(Exception e){}
		}else{
			// Lines without a role prefix are system messages and are drawn in red.
			isMSG = true;

			leftMargin = 5;
		}

		//基本属性初始化
		baseInit();

		if( str!=null ){
			// Wraps at chatW-8 pixels: a 176 wide screen with leftMargin 5 gives chatW 171 and 163
			// pixel rows.
			msgArr = Tools.splitStringByWidth(str,chatW-8);
			maxRow = (byte)(msgArr.length-1);
		}
		showRows = boardRows;
		state = STATE_CHAT;
		currentRow = 0;
		drawRow = currentRow;
		drawIndex = 0;
		execNextWord = true;
	}
	
	/**
	 * 屏幕显示
	 */
	public void paint(Graphics g){
		if( visible==true ){
			// Reveals one character every third thread step.
			if( SceneCanvas.self.threadStep%3==0  )
				nextWord();
			
			// -- 新的对话框，有背景图片，根据图片不同位置显示不同部分
			int y = SceneCanvas.self.height-boardH-4;
			g.translate(0,y);
			if(dialog1!=null){
				// The middle piece is tiled across the width first so that the two caps overlay
				// both ends.
				for(int i=0;i<SceneCanvas.self.getWidth();i+=dialog1.getWidth()){
					g.drawImage(dialog2, i, 0, Graphics.TOP|Graphics.LEFT);
				}
				g.drawImage(dialog1, 0, 0, Graphics.TOP|Graphics.LEFT);
				g.drawImage(dialog3, SceneCanvas.self.getWidth(), 0, Graphics.TOP|Graphics.RIGHT);
			}
			else{
				//--旧对话框，直接画矩形
				drawBack(g,0,0,SceneCanvas.self.width,boardH);
			}
			
			if( state==STATE_CHAT ){
				int faceX = 1;
				int faceY = boardH+2;
				if(faceImg!=null){
					// When the board is not at the top of the screen, the portrait stands mirrored
					// on its top edge; otherwise it hangs below the board at the right.
					if(y>0){
						faceY = 0;
						Tools.drawClipImg(g, faceImg, faceImg.getWidth(), faceImg.getHeight(), 0, 
							faceX, faceY, Graphics.BOTTOM|Graphics.LEFT, Sprite.TRANS_MIRROR);
					}
					else{
						g.drawImage(faceImg, SceneCanvas.self.width-faceX, faceY, Graphics.TOP|Graphics.RIGHT);
					}
				}
					g.setColor(0xffffff);
				if(isMSG){
					g.setColor(0xff0000);
				}
				
				// Rows before drawRow are drawn in full, drawRow up to drawIndex+1 characters, and
				// later rows not at all.
				for( int i=currentRow;i<currentRow+showRows;i++ ){
					if( msgArr!=null && i<msgArr.length ){
						if( i<drawRow ){
							if(msgArr!=null)
								g.drawString(msgArr[i],leftMargin+5,topMargin+5+wordsLineH*(i-currentRow),Graphics.TOP|Graphics.LEFT);
						}
						else if( i==drawRow ){
							if(msgArr!=null)
								g.drawString(msgArr[i].substring(0,drawIndex+1),leftMargin+5,topMargin+5+wordsLineH*(i-currentRow),Graphics.TOP|Graphics.LEFT);
						}
					}
				}
				if( currentRow>0 ){
					drawUpArrow = true;
				}
				
				// Once the last row is on the page, the close marker takes the place of the down
				// arrow at the board's bottom edge.
				if( currentRow+showRows-1<maxRow ){
					drawDownArrow = true;
					drawClose = false;
				}

				if( currentRow==0 )
					drawUpArrow = false;
				if( currentRow+showRows-1>=maxRow ){
					drawDownArrow = false;
					drawClose = true;
				}				
				if( drawUpArrow==true ){
					int xx = boardW/2;
					int yy = topMargin+3;
					if( arrow!=null )
						Tools.drawClipImg(g,arrow,11,7,0,xx,yy,Graphics.VCENTER|Graphics.HCENTER,Sprite.TRANS_NONE);
				}
				if( drawDownArrow==true ){
					int xx = boardW/2;
					int yy = topMargin+boardH;
					if( arrow!=null )
						Tools.drawClipImg(g,arrow,11,7,1,xx,yy,Graphics.VCENTER|Graphics.HCENTER,Sprite.TRANS_NONE);
				}
				if( drawClose==true ){
					int xx = boardW/2;
					int yy = topMargin+boardH;
					if( arrow!=null )
						Tools.drawClipImg(g,arrow,11,7,2,xx,yy,Graphics.VCENTER|Graphics.HCENTER,Sprite.TRANS_NONE);
				}
			}
			else if( state==STATE_CHOOSE ){
				// Keeps chooseIndex inside a window of boardRows items: with 3 rows, chooseIndex 4
				// and firstIndex 0, firstIndex becomes 2 and items 2 to 4 are shown.
				int drawCount = boardRows;
				if( chooseIndex<firstIndex && chooseIndex>=0 ){
					firstIndex = chooseIndex;
				}
				if( chooseIndex>firstIndex+drawCount-1 ){
					firstIndex = chooseIndex-drawCount+1;
				}
				for( int i=firstIndex;chooseStr!=null&&i<chooseStr.length&&i<firstIndex+drawCount;i++ ){
					if( i==chooseIndex ){
						if( chooseStr[i]!=null ){
							GameData.scrollNote(g,chooseStr[i],leftMargin+5,topMargin+10+(i-firstIndex)*Tools.myFont.getHeight(),SceneCanvas.self.width-20,0xffffff,1,0xc96d13,1);
						}
					}
					else{
						if( chooseStr[i]!=null ){
							g.setColor(0xffffff);
							g.drawString(chooseStr[i],leftMargin+5,topMargin+10+(i-firstIndex)*Tools.myFont.getHeight(),Graphics.TOP|Graphics.LEFT);
						}
					}
				}
				
				// 画出滚动条
				if(chooseStr.length>drawCount){
					// Thumb size and position are passed as percentages: 5 choices with 3 shown
					// give 60, and firstIndex 2 gives 2*100/2 = 100.
					MyTools.drawScrollBar(
						g, SceneCanvas.self.getWidth()-7, topMargin+2, boardH, 
						scrollBarBackColor, scrollBarFaceColor, 
						drawCount*100/chooseStr.length, 
						firstIndex*100/(chooseStr.length-drawCount), 
						1
					);
				}
			}
			g.translate(0,-y);
			
		}
	}
	
	/**
	 * Acts on the game's chatBoard rather than on this instance, apart from the chooseStr read on
	 * FIRE.
	 */
	public void keyPressed(int gameAction){
		if( gameAction==Canvas.DOWN ){
			if( SceneCanvas.self.game.chatBoard.state==Chat.STATE_CHAT ){
				if( SceneCanvas.self.game.chatBoard!=null )
					SceneCanvas.self.game.chatBoard.scrollDown();
			}
			else if( SceneCanvas.self.game.chatBoard.state==Chat.STATE_CHOOSE ){
				if( SceneCanvas.self.game.chatBoard.chooseIndex<SceneCanvas.self.game.chatBoard.chooseStr.length-1 )
					SceneCanvas.self.game.chatBoard.chooseIndex++;
			}
		}
		else if( gameAction==Canvas.UP ){
			if( SceneCanvas.self.game.chatBoard.state==Chat.STATE_CHAT ){
				if( SceneCanvas.self.game.chatBoard!=null )
					SceneCanvas.self.game.chatBoard.scrollUp();
			}
			else if( SceneCanvas.self.game.chatBoard.state==Chat.STATE_CHOOSE ){
				if( SceneCanvas.self.game.chatBoard.chooseIndex>0 )
					SceneCanvas.self.game.chatBoard.chooseIndex--;
			}
		}
		else if( gameAction==Canvas.FIRE ){
			if( SceneCanvas.self.game.chatBoard.state==Chat.STATE_CHAT ){
				if( SceneCanvas.self.game.chatBoard!=null ){
					if( SceneCanvas.self.game.chatBoard.isEnd()==true ){
						// On the last line, the chat sprite turns back to prevDirect and resumes
						// auto move before the chat closes.
						if (SceneCanvas.self.game.chatBoard.msgPoint >= SceneCanvas.self.game.chatBoard.chatArr.length-1) {//最后一句对话
							if (SceneCanvas.self.game.chatBoard.chatSprite!=null) {
								SceneCanvas.self.game.chatBoard.chatSprite.changeDirect(SceneCanvas.self.game.chatBoard.chatSprite.prevDirect);
								SceneCanvas.self.game.chatBoard.chatSprite.startAutoMove();
							}
							SceneCanvas.self.game.closeChat();
						} else {
							SceneCanvas.self.game.chatBoard.nextMsg();
						}
					}
					else
						SceneCanvas.self.game.chatBoard.scrollDown();
				}
			}
			else if( SceneCanvas.self.game.chatBoard.state==Chat.STATE_CHOOSE ){
				// The chosen string is handed to the event manager before closing.
				SceneCanvas.self.game.eventManager.chatChooseStr = chooseStr[chooseIndex];
				SceneCanvas.self.game.closeChat();
			}
		}
	}

	/**
	 * Draws a one pixel border by filling a slightly smaller inner rectangle.
	 */
	private void drawBack(Graphics g,int x,int y,short width,short height){
		g.setColor( 0x1f2d33 );
		g.fillRect(x,y,width,height);
		g.setColor( 0x1f2d55 );
		g.fillRect(x+1,y+1,width-2,height-2);
	}
	
	/**
	 * At the end of a row it only moves to the next row if that row is on the current page, so
	 * typing pauses until the page scrolls; it stops for good at the last character of the last
	 * row.
	 */
	private void nextWord(){
		if( execNextWord==true ){
			if( drawIndex<msgArr[drawRow].length()-1 ){
				drawIndex++;
			}
			else{
				if( drawRow<currentRow+showRows-1&&drawRow<msgArr.length-1 ){
					drawRow++;
					drawIndex = 0;
				}
			}
			if( drawRow>=msgArr.length-1 && drawIndex>=msgArr[msgArr.length-1].length()-1 ){
				execNextWord = false;
			}
		}
	}
	
	public void nextMsg(){
		// A first call on an unfinished page completes the reveal and stops typing; a later call
		// loads the next line through init.
		if( (drawRow<currentRow+showRows-1 && drawRow<msgArr.length-1)||drawIndex<msgArr[drawRow].length()-1 ){
			drawRow = (byte)(currentRow+showRows-1);
			if( drawRow>msgArr.length-1 )
				drawRow = (byte)(msgArr.length-1);
			drawIndex = (byte)(msgArr[drawRow].length()-1);
			execNextWord = false;
		}else if(msgPoint < chatArr.length-1){
			msgPoint++;
			if( msgPoint>chatArr.length-1 )
				msgPoint = (byte)(chatArr.length-1);
			currentRow=0;
			init();
		}
	}
}
