/*
 * Draws a map object from one cell of its sheet, picked by direction and state, with the cell's
 * bottom centre on (xPosition, yPosition). The image constructor sizes a cell as half the sheet
 * width and a quarter of its height. The block is always the whole cell area above that point.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A treasure box on the map, standing on its bottom centre. Its sheet has two columns (closed,
 * opened) and four rows (facing down, up, left, right).
 */
public class Box extends MyLayer {
	public byte smsType; // 0 普通, 1 短信宝箱

	public byte state; // 0 未打开, 1 已打开

	public short money;

	public byte[] items;

	public byte[] equips;

	private byte direction;

	public Box(Image img) {
		super(img.getWidth() / 2, img.getHeight() / 4);
		type = TYPE_IMG;
		roleImg = img;
	}

	/** A box without a picture; it keeps its block so it can still be touched. */
	public Box(int width, int height) {
		super(width, height);
	}

	public void setDirection(int dir) {
		direction = (byte) dir;
	}

	public void setState(int state) {
		this.state = (byte) state;
	}

	public void paint(Graphics g) {
		if (visible && roleImg != null) {
			// The cell number walks the sheet row by row: direction 2 (left) with state 1 (opened)
			// is cell 5.
			Tools.drawClipImg(g, roleImg, width, height, direction * 2 + state, xPosition, yPosition,
					Graphics.BOTTOM | Graphics.HCENTER, 0);
		}
	}

	public void paintBlock(Graphics g) {
		short[] b = getBlock(1);
		g.drawRect(b[0], b[1], b[2], b[3]);
	}

	public short[] getMaxSize() {
		return new short[] { (short) (-width / 2), (short) -height, width, height };
	}

	/** The whole box in map coordinates, a new array on every call. */
	public short[] getBlock(int index) {
		// index is ignored, because every block type is the full box.
		return new short[] { (short) (xPosition - width / 2), (short) (yPosition - height), width, height };
	}
}
