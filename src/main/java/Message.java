/*
 * Shows a framed message box in one of three modes and lets the player page through it.
 * showMessage wraps the text, made of pieces separated by "|", to the box width and works out how
 * many lines fit, so setPosotion and setSize must come first. paint then draws the page that
 * starts at infoIndex while visible is set. scrollUp, scrollDown and isEnd move and test that same
 * index, checkTouchedCmd maps a touch onto the OK or Return areas in question mode, and close
 * hides the box and clears the game's inMessage flag.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 对话框
public class Message
{

	public static final byte INFORMATION = 0;

	public static final byte OPRATIONASK = 1;

	public static final byte NOTE = 2;

	public static final byte CMD_OK = 1;

	public static final byte CMD_RETURN = 2;

	public String[] infoArr; // 要显示的数据,每条数据已经进行拆行处理

	public boolean visible;

	public byte showType; // 展示类型

	public byte dispInfoLine; // 显示帮助信息行数，用于上下翻页之用

	short x;

	short y;

	short width;

	short height;

	public byte sideX = 6; // 左右边界距离

	// 滚动条背景色、滑块色
	int scrollBarBackColor = 0x360E0E;

	int scrollBarFaceColor = 0xFFEB6C;

	/**
	 * One image holding two equal-width frames side by side: frame 0 is drawn as OK and frame 1 as
	 * Return, so every button box uses half its width.
	 */
	Image ok_and_return; // 确定和返回按钮

	public byte infoIndex = 0; // 记录当前正在显示的帮助行的索引序号，使可支持翻页

	public void setPosotion(int x, int y)
	{
		this.x = (short) x;
		this.y =(short) y;
	}

	public void setSize(int w, int h)
	{
		this.width =(short) w;
		this.height =(short) h;
	}

	public void showMessage(String note, int messageType)
	{
		showType = (byte) messageType;
		infoIndex = 0;
		if (showType == OPRATIONASK)
		{
			if (ok_and_return == null)
			{
				ok_and_return = Pool.getImageFromPool(Resource.OK_AND_RETURN);
			}
			if (ok_and_return != null)
			{
				// Lines that fit above the buttons, e.g. height 100, a button image 20 high and a
				// 16-pixel row space give (100 - 6 - 20) / 16 = 4; if the image failed to load,
				// dispInfoLine keeps its old value.
				dispInfoLine = (byte) ((height - 6 - ok_and_return.getHeight()) / Tools.FONT_ROW_SPACE);
			}
			// 得到要显示的数据的拆行结果
			infoArr = Tools.splitStr(note, "|", width - sideX * 2);
		}
		else if (showType == INFORMATION)
		{ // 提示
			dispInfoLine = (byte) ((height - 6) / Tools.FONT_ROW_SPACE);
			// The appended piece becomes the last wrapped line, which paint draws apart from the
			// others at the bottom with a shadow.
			infoArr = Tools.splitStr(note + "|确定键继续", "|", width - sideX * 2); // 得到要显示的数据的拆行结果
		}
		else
		{
			// Split on "|" without wrapping; each piece is shown alone and scrollDown steps to the
			// next.
			infoArr = Tools.splitStr(note, "|"); // 不进行拆行
		}
		visible = true;
	}

	public void paint(Graphics g)
	{

		if (!visible || infoArr == null) return;

		if (showType == OPRATIONASK || showType == INFORMATION)
		{
			if (showType == OPRATIONASK)
			{
				drawRect(g, x, y, width, height, 0xDCD27D, 0x59563E, 0xB5AE71);
				g.setColor(0x333333);
				int offY = 0;
				// Text shorter than a page is centred vertically: 3 lines in a 5-line page with
				// 16-pixel rows gives offY = (2 * 16) / 2 = 16.
				if (infoArr.length < dispInfoLine)
				{
					offY = ((dispInfoLine - infoArr.length) * Tools.FONT_ROW_SPACE) / 2;
				}
				// Draws at most dispInfoLine lines from infoIndex on, each row placed relative to
				// the page top.
				for (int i = infoIndex; i < (infoIndex + dispInfoLine) && (i < infoArr.length); i++)
				{
					g.drawString(infoArr[i], x + (width / 2), y + 5 + offY + (i - infoIndex) * Tools.FONT_ROW_SPACE, Graphics.HCENTER | Graphics.TOP);
				}
				// 根据机型的不同，来现实确定和返回图片的位置
				if (Config.model.equals("K1") || Config.model.equals("L6") || Config.model.equals("L7") || Config.model.equals("E398")
						|| Config.model.equals("E2") || Config.model.equals("V8"))
				{
					// 显示返回按钮
					Tools.drawClipImg(g, ok_and_return, ok_and_return.getWidth() / 2, ok_and_return.getHeight(), 1, x + sideX, y + height - 1, Graphics.BOTTOM | Graphics.LEFT, 0);

					// 显示确定按钮
					Tools.drawClipImg(g, ok_and_return, ok_and_return.getWidth() / 2, ok_and_return.getHeight(), 0, x + width - sideX, y + height - 1, Graphics.BOTTOM | Graphics.RIGHT, 0);
				}
				else // 其他机型,普通的先显示确定，然后显示返回
				{
					// 显示确定按钮
					Tools.drawClipImg(g, ok_and_return, ok_and_return.getWidth() / 2, ok_and_return.getHeight(), 0, x + sideX, y + height - 1, Graphics.BOTTOM | Graphics.LEFT, 0);

					// 显示返回按钮
					Tools.drawClipImg(g, ok_and_return, ok_and_return.getWidth() / 2, ok_and_return.getHeight(), 1, x + width - sideX, y + height - 1, Graphics.BOTTOM | Graphics.RIGHT, 0);
				}
			}
			else if (showType == INFORMATION)
			{
				drawRect(g, x, y, width, height, 0xDCD27D, 0x59563E, 0xB5AE71);
				g.setColor(0x333333);
				int offY = 0;
				if (infoArr.length < dispInfoLine)
				{
					offY = ((dispInfoLine - infoArr.length) * Tools.FONT_ROW_SPACE) / 2;
				}
				for (int i = infoIndex; i < (infoIndex + dispInfoLine) && (i < infoArr.length); i++)
				{
					// The last line is pinned to the bottom edge instead of following the rows,
					// and only appears once it falls inside the current page.
					if (i == infoArr.length-1)
					{
						Tools.drawFontWithShadow(g, infoArr[i], x + (width / 2), y + height - 1, 0xA7C4FA, 0x192C41, Graphics.BOTTOM | Graphics.HCENTER);
					}
					else
					{
						g.drawString(infoArr[i], x + sideX, y + 5 + offY + (i - infoIndex) * Tools.FONT_ROW_SPACE, Graphics.LEFT | Graphics.TOP);
					}
				}
			}
			// Page count rounds up: 12 lines at 5 per page is 2 pages plus 2 lines, so 3 and a
			// scroll bar is drawn, with a thumb of 5 * 100 / 12 = 41 percent and a position
			// running from 0 at infoIndex 0 to 100 at infoIndex 7.
			byte totalPage = (byte) (infoArr.length / dispInfoLine);
			byte restLine = (byte) (infoArr.length % dispInfoLine);
			if (restLine > 0) totalPage++;
			if (totalPage > 1)
			{
				MyTools.drawScrollBar(g, x + (width) - 5, y, height, scrollBarBackColor, scrollBarFaceColor, (dispInfoLine * 100) / infoArr.length, // 滑块长度比例
						(infoIndex * 100) / (infoArr.length - dispInfoLine), // 滑块位置比例
						1);
			}
		}
		else if (showType == NOTE)
		{
			GameData.drawMsgBg(g, infoArr[infoIndex], x, y, width, 0xff0000);
		}
	}

	public void scrollUp()
	{
		if (infoIndex > 0)
		{
			infoIndex--;
		}
	}

	public void scrollDown()
	{

		if (showType == NOTE)
		{

			if (infoIndex < (infoArr.length - 1))
			{
				infoIndex++;
			}

		}
		else
		{
			short totalLine = (short)infoArr.length;
			// Advances only while more than dispInfoLine - 1 lines follow the current one, so the
			// last page stays full: with 12 lines and 5 per page infoIndex stops at 7.
			if (((totalLine - (infoIndex + 1)) > (dispInfoLine - 1)) && ((infoIndex + 1) < totalLine))
			{
				infoIndex++;
			}
		}
	}

	public boolean isEnd()
	{
		boolean end = false;
		if (showType == NOTE)
		{
			if (infoIndex >= infoArr.length - 1) end = true;
		}
		else
		{
			short totalLine = (short)infoArr.length;
			// Ends once the page reaches the last line, e.g. 7 + 5 >= 12.
			if ((infoIndex + dispInfoLine) >= totalLine) end = true;
		}
		return end;
	}

	public void close()
	{
		visible = false;
		infoArr = null;
		// Tells the game the message no longer takes input.
		SceneCanvas.self.game.inMessage = false;
	}

	/** 得到确定的位置大小,显示顺序受机型影响 * */
	public short[] getOkButton()
	{
		// Returns {left, top, width, height} of the OK frame, or null outside question mode or
		// without the image; which side it sits on depends on Config.model.
		if (showType == OPRATIONASK && ok_and_return != null)
		{
			if (Config.model.equals("L6") || Config.model.equals("L7") || Config.model.equals("E398") || Config.model.equals("E2")
					|| Config.model.equals("V8"))
			{
				return new short[] { (short) (x + width - ok_and_return.getWidth() / 2 - sideX), (short) (y + height - ok_and_return.getHeight() - 1), (short) (ok_and_return.getWidth() / 2), (short) ok_and_return.getHeight() };
			}
			else
			{
				return new short[] { (short) (x + sideX), (short) (y + height - ok_and_return.getHeight() - 1), (short) (ok_and_return.getWidth() / 2), (short) ok_and_return.getHeight() };
			}
		}
		return null;
	}

	/** 得到返回的位置大小,显示顺序受机型影响 * */
	public short[] getReturnButton()
	{
		if (showType == OPRATIONASK && ok_and_return != null)
		{
			if (Config.model.equals("L6") || Config.model.equals("L7") || Config.model.equals("E398") || Config.model.equals("E2")
					|| Config.model.equals("V8"))
			{
				return new short[] { (short) (x + sideX), (short) (y + height - ok_and_return.getHeight() - 1), (short) (ok_and_return.getWidth() / 2), (short) ok_and_return.getHeight() };
			}
			else
			{
				return new short[] { (short) (x + width - ok_and_return.getWidth() / 2 - sideX), (short) (y + height - ok_and_return.getHeight() - 1), (short) (ok_and_return.getWidth() / 2),
						(short) ok_and_return.getHeight() };
			}
		}
		return null;
	}

	/** 检测点中的按钮 * */
	public byte checkTouchedCmd(int x, int y)
	{
		// OK is tested first, so it wins if the boxes overlap; 0 means neither was hit, including
		// outside question mode.
		short[] box = getOkButton();
		if (box != null)
		{
			if (Tools.checkBoxInter(box[0], box[1], box[2], box[3], x, y, 0, 0))
			{
				return CMD_OK;
			}
		}
		box = getReturnButton();
		if (box != null)
		{
			if (Tools.checkBoxInter(box[0], box[1], box[2], box[3], x, y, 0, 0))
			{
				return CMD_RETURN;
			}
		}
		return 0;
	}

	// 绘制边框
	public static void drawRect(Graphics g, int x, int y, int w, int h, int bgcolor, int sidecolor, // 边框底色及边线色
			int pointcolor // 边框四角点色
	)
	{
		// Fills the area, draws one frame a pixel outside it and one on its edge, a line below the
		// bottom, then small dot patterns in all four corners.
		g.setColor(bgcolor);
		g.fillRect(x, y, w, h);
		g.setColor(sidecolor);
		g.drawRect(x - 1, y - 1, w + 2, h + 2);
		g.setColor(pointcolor);
		g.drawRect(x, y, w, h);
		g.setColor(sidecolor);
		g.drawLine(x, y + h + 2, x + w, y + h + 2);
		g.setColor(pointcolor);
		g.fillRect(x + 2, y + 2, 2, 2);
		g.fillRect(x + 2, y + 5, 1, 1);
		g.fillRect(x + 5, y + 2, 1, 1);
		g.fillRect(x + w - 4, y + 2, 2, 2);
		g.fillRect(x + w - 3, y + 5, 1, 1);
		g.fillRect(x + w - 6, y + 2, 1, 1);
		g.fillRect(x + 2, y + h - 4, 2, 2);
		g.fillRect(x + 2, y + h - 6, 1, 1);
		g.fillRect(x + 5, y + h - 3, 1, 1);
		g.fillRect(x + w - 4, y + h - 4, 2, 2);
		g.fillRect(x + w - 3, y + h - 6, 1, 1);
		g.fillRect(x + w - 6, y + h - 3, 1, 1);
	}

}
