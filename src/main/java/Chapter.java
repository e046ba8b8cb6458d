/*
 * Plays a chapter intro screen: a background that can scroll, an optional animation, a title image
 * that is alpha-blended in, and text that scrolls up. readFromFile loads the section between
 * "chapterN:" and "chapterNEnd" of a text file and starts its music. paint then runs on each tick,
 * and the content appears only after the title blend has finished. Pressing FIRE once the text has
 * scrolled away, or the right soft key at any time, calls gotoNextState. That method removes the
 * chapter from the game, sets the next scene, starts a fade and advances the event script.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Chapter {

	private int titleCor;
	private byte[] titleImgBytes;
	Image titleImg;
	private short titleY;
	private String subTitle;
	private int subtitleCor;
	private short subtitleY;
	String[] contentArr;
	private Image contentImg;
	int bg2X;
	short[] contentXYWH;
	private int color = 0xffff00;
	private int outerCor = 0;
	short contentY ;
	byte contentSpeed = 1;
	Animate av;
	short[] avPos;
	short[] nextScene;
	boolean fadeIn = true;
	short alpha = 0xff;
	/**
	 * Returns false, changing nothing but the stopped music, when the chapter section is missing.
	 */
	public boolean readFromFile(String name, int no) {
		Main.self.stopMusic();
		boolean isFind = true;
		String file = Tools.readUTFFile(name);
		String subStr = Tools.getSubString(file, "chapter" + no + ":", "chapter" + no + "End");
		if (subStr != null) {
			title = Tools.getStrProperty(subStr, "title");
			if (title.endsWith(".png") || title.endsWith(".gf")) {				
				titleImgBytes = Pool.getFileBytesFromPool(title, 1);
			}
			titleY = Tools.getShortProperty(subStr, "titleY");
			subTitle = Tools.getStrProperty(subStr, "subtitle");
			subtitleY = Tools.getShortProperty(subStr, "subtitleY");
			titleCor = Tools.getIntProperty(subStr, "titleCor");
			subtitleCor = Tools.getIntProperty(subStr, "subtitleCor");
			String contentImgFileName = Tools.getStrProperty(subStr, "contentImg");
			Tools.getShortArrProperty(subStr, "contentImgPos");
			move = Tools.getByteProperty(subStr, "move");
			// The background image is loaded only when Config.useStart is set; a ".map" name is
			// built from a tile map.
			if(contentImgFileName != null && !contentImgFileName.equals("") &&  Config.useStart){
				if (contentImgFileName.endsWith(".map")) {
					this.contentImg = Tools.getImageByMap(contentImgFileName);
				} else {
					this.contentImg = Pool.getImageFromPool(contentImgFileName);
				}				
			}
			String avFileName = Tools.getStrProperty(subStr, "av");
			avPos = Tools.getShortArrProperty(subStr, "avPos");
			if (avFileName != null && !avFileName.equals("") && (avFileName.endsWith(".av"))) {
				this.av = new Animate();
				av.readFile(avFileName, 1);
				// An animation entry needs avPos to hold at least two values.
				av.setPosition(avPos[0], avPos[1]);
				av.setAct(3);
				av.visible = true;
			}
			String content = Tools.getSubString(subStr, "content:", "contentEnd");
			short[] contentPos = Tools.getShortArrProperty(subStr, "contentPos");
			nextScene = Tools.getShortArrProperty(subStr, "nextScene");
			String musicFile = Tools.getStrProperty(subStr, "music");
			//显示方式
			contentShowType = Tools.getByteProperty(subStr, "contentShowType");
			// Only a non-zero show type gets a text box and split lines.
			if (contentShowType != 0) {
			//上下移动显示
				if(contentPos != null){
					// With more than two values, contentPos is used as x, y, w, h; otherwise the
					// width keeps equal side margins and the height stops one font row above the
					// bottom, leaving room for the hint. For example, with a 240 px screen and x =
					// 10, the width is 220.
					if (contentPos.length > 2) {
						contentXYWH = contentPos;
					}else{
						contentXYWH = new short[]{
								contentPos[0],
								contentPos[1],
								(short)(SceneCanvas.self.width - contentPos[0] * 2),
								(short)(SceneCanvas.self.height - Tools.FONT_ROW_SPACE - contentPos[1])
						};						
					}
				}else{
					contentXYWH = new short[]{
							10,
							10,
							(short)(SceneCanvas.self.width - 20),
							(short)(SceneCanvas.self.height - Tools.FONT_ROW_SPACE - 10)
					};
				}
				// Text starts just below the box and scrolls up into it.
				contentY = (short)(contentXYWH[1] + contentXYWH[3]);
				contentArr = Tools.splitStr(content, "\r\n", contentXYWH[2]);
			}
			Main.self.playMusic(musicFile, -1, Config.musicVolumn);
		} else {
			isFind = false;
		}
		return isFind;
	}

	private String title;
	byte contentShowType;
	byte move;

	public void paint(Graphics g) {
		g.setColor(0xdcd17f);
		g.setClip(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
		g.fillRect(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
		// With move == 1 the background slides left by 2 px on every second tick.
		if (SceneCanvas.self.threadStep % 2 == 0) {
			if (move == 1) {
				this.bg2X -= 2;
			}
		}
		if (this.contentImg != null) {
			// Draws the pattern twice, each as the image plus its mirror, so the edges match.
			// Java's % keeps the offset between -2w and 0; for example, with w = 100 and bg2X =
			// -250, the offset is -50, plain images go at -50 and 150, and mirrored ones at 50 and
			// 250.
			for (int i = 0; i < 2; i++) {
				g.drawImage(this.contentImg, 
						this.bg2X % (this.contentImg.getWidth() << 1) + (this.contentImg.getWidth() << 1) * i, 
						0, Graphics.TOP | Graphics.LEFT);
				if (move == 1) {
					g.drawRegion(this.contentImg, 0, 0, this.contentImg.getWidth(), this.contentImg.getHeight(), 
							Sprite.TRANS_MIRROR,  
							bg2X % (this.contentImg.getWidth() << 1) + this.contentImg.getWidth() + (this.contentImg.getWidth() << 1) * i, 
							0, Graphics.TOP | Graphics.LEFT);
				}
			}			
		}
		if (av != null) {
			av.paint(g);
			if (SceneCanvas.self.threadStep % 2 == 0) {
				av.nextFrame(true);
			}
		}
		if (titleImgBytes != null) {
			if(SceneCanvas.self.threadStep % 3 == 0){
				if(fadeIn){
					// Blends a copy so the source bytes stay unchanged for the next step.
					byte[] tmp = new byte[titleImgBytes.length];
					System.arraycopy(titleImgBytes, 0, tmp, 0, titleImgBytes.length);
					ColorTools.alphaBlend(tmp, null, alpha << 24);
					// alpha steps 255, 239, … 31, 15 on every third tick, so the image is rebuilt
					// 16 times before fadeIn turns false; the last rebuild uses 15.
					if (alpha > 16) {
						alpha -= 16;
					}else{
						alpha = 0;
						fadeIn = false;
					}
					titleImg = Image.createImage(tmp, 0, tmp.length);
				}
			}
			if(titleImg != null){
				g.drawImage(titleImg, SceneCanvas.self.getWidth() / 2, titleY, 
						Graphics.HCENTER | Graphics.TOP);				
			}

		}
		//绘制内容
		if((titleImgBytes != null && !fadeIn) || titleImgBytes == null){
				if (contentShowType != 0) {
					// Only show type 1 is drawn; other non-zero types set up the box but draw
					// nothing here.
					if (contentShowType == 1 && contentArr != null && contentXYWH != null) {
					input();
					g.setClip(contentXYWH[0], contentXYWH[1], contentXYWH[2], contentXYWH[3]);
					for (int i = 0; contentArr != null && i < contentArr.length; i++) {
						if (Config.useEnemyFlash) {
							Tools.drawFontWithShadow2(g, contentArr[i], contentXYWH[0], 
									(contentY + Tools.FONT_ROW_SPACE * i), color, outerCor, 
									Graphics.LEFT | Graphics.TOP);
						} else {
							g.setColor(0x00);
							g.drawString(contentArr[i], contentXYWH[0], 
									(contentY + Tools.FONT_ROW_SPACE * i),
									Graphics.LEFT | Graphics.TOP);
						}
					}
					g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
					if (SceneCanvas.self.threadStep % 2 == 0) {
						// Moves 1 px every second tick, or 6 px while DOWN or FIRE is held.
						contentY -= contentSpeed + addSpeed;							
					}
					 // True once the last line has scrolled above the box top; from then on the
					 // continue hint is shown instead of the skip hint.
					 if (contentY < (contentXYWH[1] - contentArr.length * Tools.FONT_ROW_SPACE)) {			                  
				            Tools.drawFontWithShadow(
				            		g, 
				            		"按确定键继续", 
				            		SceneCanvas.self.getWidth() / 2,
				                    SceneCanvas.self.getHeight() - 2,			                    
				                    0xff4d00, 
				                    0xffffff,
				                    Graphics.HCENTER | Graphics.BOTTOM
				            ); 
					 } else {
						 // On the listed models the skip hint goes in the bottom-left corner,
						 // matching the swapped soft keys in pointerPressed.
						 if (!Config.model.equals("L6") && 
									!Config.model.equals("L7") && 
									!Config.model.equals("E398")&&
									!Config.model.equals("E2")&&
									!Config.model.equals("V8")) {
				            Tools.drawFontWithShadow(
					                g, 
					                "跳过",
					                SceneCanvas.self.getWidth() - 2,
					                SceneCanvas.self.getHeight() - 2,
					                0xff4d00,
					                0xffffff, 
					                Graphics.RIGHT | Graphics.BOTTOM); 
						 } else {
							  	Tools.drawFontWithShadow(
				                		g, 
				                		"跳过", 
				                		2,
				                		SceneCanvas.self.getHeight() - 2,
				                		0xff4d00,
				                		0xffffff, 
				                		Graphics.LEFT | Graphics.BOTTOM
				           ); 
						 }
						 
					   }
				   }
				}				
		}			    
	}

	byte addSpeed ;
	public void keyPressed(int key){
		if (SceneCanvas.self.game.chapter != null && contentShowType != 0) {
			if (contentShowType == 1) {
				if (contentArr != null && contentXYWH != null) {
					if (key == Canvas.FIRE) {
						 // FIRE is ignored until the scroll has finished, using the same test as
						 // in paint.
						 if(contentY < contentXYWH[1] - contentArr.length * Tools.FONT_ROW_SPACE){
							gotoNextState();
						 }
			                
					}  else if (key == Key.RIGHT_SOFT) {
							gotoNextState();
					}
				}
			}					
		}	
	}

	//按住6或8键时加速滚动
	private void input(){
		 if (Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.DOWN) || 
	        		Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.FIRE)) {
		 	addSpeed = 5;
		 } else {
		 	addSpeed = 0;
		 }
	}

	public void gotoNextState(){

		SceneCanvas.self.game.chapter = null;
		// The scene is changed only outside a new game and only when nextScene holds both a scene
		// and a role position.
		if (!Main.self.isnewGame && nextScene != null && nextScene.length >= 2) {
			SceneCanvas.self.game.sceneNum = (byte) nextScene[0];
			Game.nextRolePos = (byte) nextScene[1];
		} 


		SceneCanvas.self.game.setFadeEffect((byte) 1);
		if (SceneCanvas.self.game.eventManager != null) {
	        // 下一条脚本
	        SceneCanvas.self.game.eventManager.nextScript(0);
	    }
	}
	
	public void pointerPressed(int x, int y) {
		if (Config.model != null && (Config.model.equals("L6") || 
				Config.model.equals("L7") || 
				Config.model.equals("E398")||
				Config.model.equals("E2")||
				Config.model.equals("V8"))) {
			// Their soft keys are swapped: the bottom-right 32-pixel corner is the left soft key,
			// and the bottom-left one, where the skip hint is drawn, the right soft key.
			if (x > SceneCanvas.self.getWidth() - 32 && y > SceneCanvas.self.getHeight() - 32) {
				keyPressed(Key.LEFT_SOFT);
			} else if (x < 32 && y > SceneCanvas.self.getHeight() - 32) {
				keyPressed(Key.RIGHT_SOFT);
			}
		} else {
			// The bottom-right 32 px corner acts as the right soft key, which skips.
			if (x > SceneCanvas.self.getWidth() - 32 && y > SceneCanvas.self.getHeight() - 32) {
				keyPressed(Key.RIGHT_SOFT);
			} else if (x < 32) {
				SceneCanvas.self.getHeight();
			}
		}
		
	}

}
