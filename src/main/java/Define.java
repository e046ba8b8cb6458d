/*
 * Runs the screen where the player may name the main character before a new game starts. The
 * constructor resets the shared state to WRITTING. paint draws the current name or a prompt, plus
 * the soft-key labels. keyPressed, which pointerPressed also calls, either opens an LCDUI Form
 * with a text field or starts the game. commandAction is registered on that Form; it stores the
 * typed name in Main.RoleName, sets hadDefine and returns to SceneCanvas.self, so the next left
 * soft key moves to COMMIT, where any key calls Main.self.newGame.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public class Define implements CommandListener {
	/**
	 * Values of dnState: WRITTING while the name is shown or edited, COMMIT after a custom name is
	 * confirmed and until a key starts the game.
	 */
	public static final byte WRITTING = 0;
	public static final byte COMMIT = 1;
	/**
	 * Static, so it is shared by every Define instance; the constructor puts it back to WRITTING.
	 */
	public static byte dnState;
	String[] noteStr;
	/**
	 * Built on the first right soft key press and then reused, so reopening the form keeps the
	 * text typed before.
	 */
	TextField text = null;
	Form textForm = null;
	/**
	 * Set only by commandAction after a non-empty name is accepted; it decides whether the left
	 * soft key starts the game at once or shows COMMIT first.
	 */
	public boolean hadDefine;
	/**
	 * Loaded only when Config.useStart is set; while null, drawBackGround paints framed rectangles
	 * instead.
	 */
	Image menuBack;
    public Define() {
		TouchManager.changeTouchCmd(MyTools.NONE);
		if (Config.useStart) {
			menuBack = Pool.getImageFromPool("/movie/menuBack.png",
					1);
		}
		dnState = WRITTING;
	}

    /**
     * Tools.splitStr turns the text into lines for the given width, kept in noteStr, and each line
     * is drawn FONT_ROW_SPACE lower than the one before with the same anchor.
     */
    public void drawStrInSpecialWidth(Graphics g, String str, int x, int y, int width, int anchor){
    	noteStr = Tools.splitStr(str, " ", width);
	    for(int i = 0; i < noteStr.length; i++){
		   Tools.drawFontWithShadow2(g, noteStr[i], x,
                   y + Tools.FONT_ROW_SPACE * i, 0x000000, 0xffffff, anchor);
	   }
	}
    
    public void paint(Graphics g) {
    	// Holds the canvas lock while drawing, so painting does not interleave with other code
    	// synchronized on SceneCanvas.self.
    	synchronized (SceneCanvas.self) {
			g.setColor(0x000000);
			g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			drawBackGround(g);
			// Leaves an 8-pixel margin on each side, e.g. a 240-pixel-wide screen wraps text at
			// 224.
			int strLineWidth = SceneCanvas.self.width - 16;
			switch (dnState) {
			case WRITTING:
				g.setColor(0x000000);
                // With a name already set, a label is drawn above the centre line and the name
                // below it; otherwise a question asks whether to customise the name.
                if(Main.RoleName != null && !Main.RoleName.equals("")){
                	int centerX = SceneCanvas.self.width >> 1;
                	int centerY = (SceneCanvas.self.height / 2) - Tools.FONT_ROW_SPACE * 2;
                	int color = 0xffffff;
                	Tools.drawFontWithShadow2(g, "主角名字:", centerX, centerY, 0x000000, color, Graphics.HCENTER | Graphics.BOTTOM);
                	Tools.drawFontWithShadow2(g, Main.RoleName, SceneCanvas.self.width >> 1, (SceneCanvas.self.height / 2) - Tools.FONT_ROW_SPACE, 0xffe951, 0x212121, Graphics.HCENTER | Graphics.TOP);
                }else{
                	StringBuffer noteStrBuf = new StringBuffer();
                	noteStrBuf.append("是否要自定义主角的名字？");
                    drawStrInSpecialWidth(g, noteStrBuf.toString(), SceneCanvas.self.width >> 1, (SceneCanvas.self.height / 2) - Tools.FONT_ROW_SPACE * 2, strLineWidth, Graphics.HCENTER | Graphics.TOP);
                }
                
                // These models have their soft key labels on swapped sides
                if(Config.model.equals("E2") || Config.model.equals("E398") || Config.model.equals("L6") || Config.model.equals("L7") || Config.model.equals("K1") || Config.model.equals("V8")){
    				// For these models the key that opens the form sits on the left, so the left
    				// label reads 修改 or 自定义 and the accept label moves right.
    				if(Main.RoleName != null && !Main.RoleName.equals("")){
    					Tools.drawFontWithShadow2(g, "修改", 3, SceneCanvas.self.height-3, 0x000000, 0xffffff, Graphics.BOTTOM | Graphics.LEFT);
    				}else{
    					Tools.drawFontWithShadow2(g, "自定义", 3, SceneCanvas.self.height-3, 0x000000, 0xffffff, Graphics.BOTTOM | Graphics.LEFT);
    				}
	    			if(Main.RoleName != null && !Main.RoleName.equals("")){
		    			Tools.drawFontWithShadow2(g, "确定", SceneCanvas.self.width - 3, SceneCanvas.self.height - 3, 0x000000, 0xffffff, Graphics.BOTTOM | Graphics.RIGHT);
	    			}else{
		    			Tools.drawFontWithShadow2(g, "默认", SceneCanvas.self.width - 3, SceneCanvas.self.height - 3, 0x000000, 0xffffff, Graphics.BOTTOM | Graphics.RIGHT);
	    			}
    			}else{
    				// Normal layout: the left key accepts (确定 with a name, 默认 without), the right
    				// key opens the editor.
    				if(Main.RoleName != null && !Main.RoleName.equals("")){
    					Tools.drawFontWithShadow2(g, "确定", 3, SceneCanvas.self.height - 3, 0x000000, 0xffffff, Graphics.BOTTOM | Graphics.LEFT);
    				}else{
    					Tools.drawFontWithShadow2(g, "默认", 3, SceneCanvas.self.height - 3, 0x000000, 0xffffff, Graphics.BOTTOM | Graphics.LEFT);
    				}
	    			if(Main.RoleName != null && !Main.RoleName.equals("")){
		    			Tools.drawFontWithShadow2(g, "修改", SceneCanvas.self.width - 3, SceneCanvas.self.height - 3, 0x000000, 0xffffff, Graphics.BOTTOM | Graphics.RIGHT);
	    			}else{
		    			Tools.drawFontWithShadow2(g, "自定义", SceneCanvas.self.width - 3, SceneCanvas.self.height - 3, 0x000000, 0xffffff, Graphics.BOTTOM | Graphics.RIGHT);
	    			}
    			}
				break;

			// Shown only after hadDefine was set and the left soft key pressed; the message with
			// the chosen name is wrapped to strLineWidth and centred.
			case COMMIT:
				g.setColor(0x0000ff);
				StringBuffer noteStrBuf = new StringBuffer();
				noteStrBuf.append("自定义主角名成功!");
				noteStrBuf.append(" 您的名字： " + Main.RoleName);
				noteStrBuf.append(" 按任意键进入游戏");
				drawStrInSpecialWidth(g,noteStrBuf.toString(), SceneCanvas.self.width >> 1, (SceneCanvas.self.height / 2)
						- Tools.FONT_ROW_SPACE * 2, strLineWidth, Graphics.HCENTER | Graphics.TOP);
				break;
			}
		}
	}

	/**
	 * With no image, nested rectangles inset by 0, 1, 2, 3 and 5 pixels form a border around a
	 * light inner panel.
	 */
	private void drawBackGround(Graphics g) {
		if (menuBack != null) {
			g.drawImage(menuBack, SceneCanvas.self.width >> 1,
					SceneCanvas.self.height >> 1, Graphics.VCENTER
							| Graphics.HCENTER);
		} else {
			g.setColor(0x4b4603);
			g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			g.setColor(0x000000);
			g.drawRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			g.setColor(0x252917);
			g.fillRect(1, 1, SceneCanvas.self.width - 2,
					SceneCanvas.self.height - 2);
			g.setColor(0x88936d);
			g.fillRect(2, 2, SceneCanvas.self.width - 4,
					SceneCanvas.self.height - 4);
			g.setColor(0x3e3a17);
			g.fillRect(3, 3, SceneCanvas.self.width - 6,
					SceneCanvas.self.height - 6);
			g.setColor(0xdcd17f);
			g.fillRect(5, 5, SceneCanvas.self.width - 10,
					SceneCanvas.self.height - 10);
		}
	}

    /**
     * In WRITTING only the two soft keys act; in COMMIT any value starts the game.
     */
    public void keyPressed(int gameAction) {
        switch(dnState) {
	        case WRITTING:
				if (gameAction == Key.RIGHT_SOFT) {
					if(textForm == null){
						textForm = new Form("输入主角名称");
			        	text = new TextField("可输入3位中文昵称:", "", 3, TextField.ANY);
			        	textForm.append(text);
			        	textForm.addCommand(new Command("确定",Command.OK,1));
			        	textForm.addCommand(new Command("返回",Command.BACK,1));
			        	textForm.setCommandListener(this);
					}
		        	// Control returns to this class through commandAction once a form command is
		        	// chosen.
		        	Main.disp.setCurrent(textForm);
				} else if (gameAction == Key.LEFT_SOFT) {
					// Without a confirmed custom name the game starts at once; with one, the
					// confirmation screen appears and the next key press starts it.
					if(!hadDefine){
					    Main.self.newGame();
					} else {
						dnState = COMMIT;
					}
				}
			break;
	        case COMMIT:
				Main.self.newGame();
			break;
        }
    }

    /**
     * Taps in the 32-by-32 pixel bottom corners act as soft keys, with sides swapped for the
     * listed models; e.g. on a 240x320 screen a tap at (220, 300) is the right corner. Taps
     * elsewhere do nothing.
     */
    public void pointerPressed(int x, int y) {
    	// These models have their soft keys on swapped sides
    	if(Config.model != null && (Config.model.equals("L6") || Config.model.equals("L7") || Config.model.equals("E398") || Config.model.equals("E2") || Config.model.equals("V8"))){
            if(x > SceneCanvas.self.getWidth() - 32 && y > SceneCanvas.self.getHeight() - 32){
	    		keyPressed(Key.LEFT_SOFT);
	        }else if(x < 32 && y > SceneCanvas.self.getHeight() - 32){
	    		keyPressed(Key.RIGHT_SOFT);
	        }
    	}else{
            if(x > SceneCanvas.self.getWidth() - 32 && y > SceneCanvas.self.getHeight() - 32){
	    		keyPressed(Key.RIGHT_SOFT);
	        }else if(x < 32 && y > SceneCanvas.self.getHeight() - 32){
	    		keyPressed(Key.LEFT_SOFT);
	        }
    	}
    }
	
    /**
     * Dispatches on label text, so these strings must match the Commands added in keyPressed. An
     * empty entry under 确定 leaves the form on screen and changes nothing.
     */
    public void commandAction(Command c, Displayable d) {
    	String cmd = c.getLabel();
        if(cmd.equals("确定")){
           if(text.getString() != null && !text.getString().equals("")){
              Main.RoleName = text.getString();
              Main.disp.setCurrent(SceneCanvas.self);
              // Only this path sets hadDefine, so leaving with 返回 keeps the earlier state.
              hadDefine = true;
           }
        }else if(cmd.equals("返回")){
           Main.disp.setCurrent(SceneCanvas.self);
        }
    }
}
