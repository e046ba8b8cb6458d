/*
 * Shows a screen for buying silver through an SMS payment, with a bonus reward for paying a chosen
 * number of times in a row. init loads the per-tier reward table from /bin/buymoney.bin and builds
 * the scrollable text for the selected tier (curIndex). LEFT and RIGHT cycle the tier, UP and DOWN
 * scroll, and the OK key starts a payment with this object as the listener. chargeResult then
 * credits silver through getMoney, which counts successful payments in curTime toward the tier's
 * reward. While state is STATE_WAIT, painting and keys go to the game's smsservice instead.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BuyMoney implements PayListener {
    ColorfulText buyMoneyText;
    String buyMoneyTitle;
    /**
     * Default tier count only; init replaces it with the "counts" value from the file.
     */
    byte times = 10;
    
    /**
     * Indexed by zero-based tier; entry i comes from the file block opened by "(i+1){".
     */
    short[][][] allMoneyAward;
    /**
     * Successful payments made since the tier was last changed; LEFT and RIGHT reset it to 0.
     */
    byte curTime;
    /**
     * Zero-based selected tier: the reward needs curIndex + 1 payments.
     */
    byte curIndex;
    /**
     * Index of the first text line shown in the box, changed by UP and DOWN.
     */
    short curNote;
    byte fromState;

    short x = 10;
    /**
     * Places the text box under the title row: one font row plus an 8 px margin.
     */
    short y = (short) (Tools.FONT_ROW_SPACE + 6 + 2);
    short width = (short) (SceneCanvas.self.width - x * 2);
    //根据可显示行数调整长度
    short height = (short) ((SceneCanvas.self.height - y - Tools.FONT_ROW_SPACE - 4) / Tools.FONT_ROW_SPACE * Tools.FONT_ROW_SPACE + 6);
    /**
     * Rows that fit in the box; for example, with a 320 px screen and 20 px rows, y = 28, height =
     * (320-28-20-4)/20*20+6 = 266 and drawCount = (266-4)/20 = 13.
     */
    short drawCount = (short) ((height - 4) / Tools.FONT_ROW_SPACE);
    
    Image right;
    int buymoney;//每次购买获得的银两
    int addmoney;//每次额外获得的钱币值
    
    public byte state;
    final static byte STATE_BUY_MONEY = 1;
    final static byte STATE_WAIT = 3;
    
    public BuyMoney(int money1, int money2) {
    	buymoney = money1;
    	addmoney = money2;
    }
    
    /**
     * Must run before paint or keyPressed, because it builds allMoneyAward, which they index by
     * curIndex.
     */
    public void init() {
    	String file = Tools.readUTFFile("/bin/buymoney.bin");
    	times = Tools.getByteProperty(file, "counts");
    	String buyMoneyAwardStr = Tools.getSubString(file, "buyMoney:", "end");
    	allMoneyAward = new short[times][][];
    	for (int i = 0; i < times; i++) {
    		allMoneyAward[i] = Tools.getShortLineArrEx2(buyMoneyAwardStr, (i + 1) + "{", "}", "");
        }	            	

        // Reuses the text object across rebuilds, so old lines are cleared first.
        if (buyMoneyText != null) {
            buyMoneyText.clear();
        } else {
        	buyMoneyText = new ColorfulText();
        }
        buyMoneyTitle = "连续购买 " + (this.curIndex + 1) + " 次";
        buyMoneyText.addText("每次可获得银两 " + buymoney, width - 10, null, 0xff);
        if (addmoney > 0) {
        	buyMoneyText.addText("另外每次额外奖励银两" + addmoney, width - 10, null, 0xff0000);
        }
        // A null note means this tier has no bonus reward, so the reward lines are left out.
        String[] note = Gift.getAwardNote(allMoneyAward[this.curIndex]);
        if (note != null) {
        	buyMoneyText.addText("连续购买 " + (curIndex + 1) + " 次成功再次获得以下奖励：", width - 10, null, 0xff0000);
        	buyMoneyText.addText(note, width - 10, null, 0xff0000);
        }
        //显示付费上限提示
        if (SmsPan.payedTotal >= SmsConfig.maxPayTotal) {
            if(SmsConfig.maxPayTotal > 0){
                buyMoneyText.addText("注：您已消费到" + SmsConfig.maxPayTotal + "元，" +
                        "现在所有的计费点都是免费的，谢谢支持！", width - 10, null, 0);
            }
            
        }
        // New text always starts scrolled to its first line.
        this.curNote = 0;
        right = Pool.getImageFromPool(Resource.CLOUD_CURSOR, 1);
        state = STATE_BUY_MONEY;
    }
    
    /**
     * Only stores the amounts; the shown text changes at the next rebuild in init, on LEFT/RIGHT,
     * or in getMoney.
     */
    public void setMoney(int moneybuy, int addbuy) {
    	buymoney = moneybuy;
    	addmoney = addbuy; 
    }
    
    public void paint(Graphics g) {
        //画背景
    	SystemPan.drawBackGround(g, 0, 0, 
        		SceneCanvas.self.width, SceneCanvas.self.height);
        if (state == STATE_BUY_MONEY) {
            TouchManager.changeTouchCmd(MyTools.OK_and_RETURN);
            //绘制标题
            if (right != null) {
                // Puts a cursor image 10 px outside each end of the centred title; shock moves the
                // two images in opposite directions.
                int leftX = SceneCanvas.self.width / 2 - Tools.myFont.stringWidth(buyMoneyTitle) / 2 - 10;
                Tools.drawClipImg(g, right, right.getWidth(), right.getHeight(),
			            0,
			            leftX - SceneCanvas.self.shock,
			            7, 24, Graphics.VCENTER | Graphics.HCENTER);
                int rightX = SceneCanvas.self.width / 2 + Tools.myFont.stringWidth(buyMoneyTitle) / 2 + 10;
                g.drawImage(right, SceneCanvas.self.shock + rightX, 7, Graphics.TOP | Graphics.LEFT);
            }
	        g.setColor(0xFF);
	        g.drawString(buyMoneyTitle, SceneCanvas.self.width / 2, 7, Graphics.TOP | Graphics.HCENTER);

            // Draws drawCount lines of the text, starting at line curNote.
            SmsPan.drawColorText(g, buyMoneyText, x, y, width, height, curNote, drawCount);
         }else if (state == STATE_WAIT) {
            if(SceneCanvas.self.game.smsservice != null){
            	SceneCanvas.self.game.smsservice.paint(g);
            }
        }
        
    }

    protected void keyPressed(int key) {
    	if (state == STATE_BUY_MONEY) {
	        if (key == Key.RIGHT_SOFT) {
	            this.close();
            } else if (key == 8 || key == Key.LEFT_SOFT) {
	            SmsPan.send((byte) 8, "购买银两 " + buymoney + 
	            		"，并获得丰富奖励", 1, this, 2);            
	        } else if (key == Canvas.UP) {
	            if (buyMoneyText != null && buyMoneyText.textSplitArr != null) {
	                if (curNote > 0) {
	                    curNote--;
	                }
	            }
	        } else if (key == Canvas.LEFT) {
	            // Changing tier restarts the count of payments toward its reward.
	            curTime = 0;
	        	if (curIndex > 0) {
                    curIndex--;
                } else {
                    // Wraps around from the first tier to the last.
                    curIndex = (byte) (times - 1);
                }
	        	 // Same text rebuild as in init, for the new tier.
	        	 if (buyMoneyText != null) {
	                 buyMoneyText.clear();
	             } else {
	            	 buyMoneyText = new ColorfulText();
	             }
	             buyMoneyTitle = "连续购买 " + (this.curIndex + 1) + " 次";
	             buyMoneyText.addText("每次可获得银两 " + buymoney, width - 10, null, 0xff);
	             if (addmoney > 0) {
	             	buyMoneyText.addText("另外每次额外奖励银两" + addmoney, width - 10, null, 0xff0000);
	             }
	             String[] note = Gift.getAwardNote(allMoneyAward[this.curIndex]);
	             if (note != null) {
	             	buyMoneyText.addText("连续购买 " + (curIndex + 1) + " 次成功再次获得以下奖励：", width - 10, null, 0xff0000);
	             	buyMoneyText.addText(note, width - 10, null, 0xff0000);
	             }
	             //显示付费上限提示
	             if (SmsPan.payedTotal >= SmsConfig.maxPayTotal) {
	                 if(SmsConfig.maxPayTotal > 0){
	                     buyMoneyText.addText("注：您已消费到" + SmsConfig.maxPayTotal + "元，" +
	                             "现在所有的计费点都是免费的，谢谢支持！", width - 10, null, 0);
	                 }
	                 
	             }
	             this.curNote = 0;
	        } else if (key == Canvas.RIGHT) {
	            curTime = 0;
	        	if (curIndex < times - 1) {
                    curIndex++;
                } else {
                    // Wraps around from the last tier to the first.
                    curIndex = 0;
                }
	        	 if (buyMoneyText != null) {
	                 buyMoneyText.clear();
	             } else {
	            	 buyMoneyText = new ColorfulText();
	             }
	             buyMoneyTitle = "连续购买 " + (this.curIndex + 1) + " 次";
	             buyMoneyText.addText("每次可获得银两 " + buymoney, width - 10, null, 0xff);
	             if (addmoney > 0) {
	             	buyMoneyText.addText("另外每次额外奖励银两" + addmoney, width - 10, null, 0xff0000);
	             }
	             String[] note = Gift.getAwardNote(allMoneyAward[this.curIndex]);
	             if (note != null) {
	             	buyMoneyText.addText("连续购买 " + (curIndex + 1) + " 次成功再次获得以下奖励：", width - 10, null, 0xff0000);
	             	buyMoneyText.addText(note, width - 10, null, 0xff0000);
	             }
	             //显示付费上限提示
	             if (SmsPan.payedTotal >= SmsConfig.maxPayTotal) {
	                 if(SmsConfig.maxPayTotal > 0){
	                     buyMoneyText.addText("注：您已消费到" + SmsConfig.maxPayTotal + "元，" +
	                             "现在所有的计费点都是免费的，谢谢支持！", width - 10, null, 0);
	                 }
	                 
	             }
	             this.curNote = 0;
	        } else if (key == Canvas.DOWN) {
	            if (buyMoneyText != null && buyMoneyText.textSplitArr != null) {
	                short totalLine = (short) (buyMoneyText.textSplitArr.length);
	                if (totalLine - (curNote + 1) > drawCount - 1 && 
	                        	curNote + 1 < totalLine) {
	                    curNote++;
	                }
	            }
	        }
    	} else if (state == STATE_WAIT) {
            if(SceneCanvas.self.game.smsservice != null){
            	SceneCanvas.self.game.smsservice.keyPressed(key);
            }
    	}
    }
    //获得钱币
    public void getMoney() {
    	// Every successful payment credits both the base amount and the extra amount.
    	int money = buymoney + addmoney;
    	GameData.money += money;
    	 if (buyMoneyText != null) {
	        buyMoneyText.clear();
	     } else {
	    	 buyMoneyText = new ColorfulText();
	     }
	     this.curTime ++ ;
		 buyMoneyText.addText("已获得银两 " + money, width - 10, null, 0xff);
		 // The count is still short of the tier: for example, at curIndex 2 after one payment, the
		 // text says 2 more are needed.
		 if (curTime < curIndex + 1) {
		 	String[] note = Gift.getAwardNote(allMoneyAward[this.curIndex]);
		 	if (note != null) {  	
		 		buyMoneyText.addText("已成功发送 " + curTime + "条", width - 10, null, 0xff);
		 		buyMoneyText.addText("还需发送 " + (curIndex + 1 - curTime) + "条将获得以下奖励：", width - 10, null, 0xff0000);
		 		buyMoneyText.addText(note, width - 10, null, 0xff0000);
		 	}
		 } else {
		 	// curTime is not reset here, so each later payment at this tier also takes this branch
		 	// and grants the reward again.
		 	String[] note = Gift.getAwardNote(allMoneyAward[this.curIndex]);
		 	if (note != null) {
		 		Gift.getAward(allMoneyAward[this.curIndex]);
		 		buyMoneyText.addText("另外获得以下奖励：", width - 10, null, 0xff0000);
		 		buyMoneyText.addText(note, width - 10, null, 0xff0000);
		 		buyMoneyText.addText("只需再发送 1 条将获得以下奖励：", width - 10, null, 0xff);
		 		buyMoneyText.addText("银两 " + money, width - 10, null, 0xff);
		 		buyMoneyText.addText(note, width - 10, null,0xff);
		 	}
		 }
		 // Stores the payment data after the silver has been added.
		 SmsPan.savePayData();
		 buyMoneyText.addText("是否继续购买？", width - 10, null, 0);
	     //显示付费上限提示
	     if (SmsPan.payedTotal >= SmsConfig.maxPayTotal) {
	          if(SmsConfig.maxPayTotal > 0){
	              buyMoneyText.addText("注：您已消费到" + SmsConfig.maxPayTotal + "元，" +
	                 "现在所有的计费点都是免费的，谢谢支持！", width - 10, null, 0);
	          }
	               
	      }
	      this.curNote = 0;        
    }
    
    @Override
    public void saveBuyInfo(String orderInfo) {
    }
        
    /**
     * Hands control back to whichever screen opened this one and clears that screen's reference to
     * it.
     */
    public void close(){
        //返回关闭界面
        if(SceneCanvas.self.game.gameState == Game.GAME_SMSBOARD){
            //返回信息版
            SceneCanvas.self.game.smsBoard.state = SmsPan.STATE_MENU;
            SceneCanvas.self.game.smsBoard.buymoney = null;
        }else if(SceneCanvas.self.game.gameState == Game.GAME_SHOP){
            //返回商店界面
            SceneCanvas.self.game.shop.money = null;
            SceneCanvas.self.game.shop.isbuyMoney = false;
        }
    }
    
    /**
     * Turns touches on the on-screen commands into the matching soft-key presses.
     */
    public void pointerPressed(int x, int y){
        Touch touchCmd = TouchManager.checkTouchedCmd(x, y);
        if (touchCmd != null) {
            if (touchCmd.act == MyTools.RETURN) {
                keyPressed(Key.RIGHT_SOFT);
            } else if (touchCmd.act == MyTools.OK) {
                keyPressed(Key.LEFT_SOFT);
            }
        }
    }

    @Override
    public void chargeResult(int result, String info) {
    	// A result of 0 means success; payedTotal is raised before getMoney so that its limit
    	// notice counts this payment.
    	if (result == 0) {
            SmsPan.payedTotal += 2;	            
            getMoney();
        } else {
        	 SceneCanvas.self.showAlert("购买失败", true);	
        }
       	// Clearing the service, together with returning to STATE_BUY_MONEY, makes paint and
       	// keyPressed stop forwarding to it.
       	SceneCanvas.self.game.smsservice = null;	//清空指向
        state = STATE_BUY_MONEY;
    }
}
