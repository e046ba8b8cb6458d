/*
 * Keeps the entries in insertion order and lays them out row by row, columns entries to a row, so
 * entry i sits in row i / columns and column i % columns. selectedIndex is the cursor and topRow
 * is the first visible row. Every move and every paint calls keepInView, which keeps the selection
 * inside the rows shown. Callers set the position, size, rows, columns and columnSpace before
 * painting; columns must not be 0.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A scrolling list or grid of entries (a name, an icon cell of a sheet, or both, with an id, a
 * count and a text colour), as in the battle menus, the shop and the system menu. Entries run
 * left to right, then down; only rows rows show, from the scroll row on.
 */
public class ScrollPan {
	public static int imgWH = 16; // 图标的宽高
	public static int scrollBarBackColor = 0xbd9c91;
	public static int scrollBarFaceColor = 0x6f5b47;

	/**
	 * Icons are drawn only for values above 1, and names for every value except 2.
	 */
	public byte showtype = 1; // 1文字 2图标 3图标和文字
	/**
	 * Any other value draws no count column.
	 */
	public byte type; // 1时显示每项的数量(或等级)
	public short selectedIndex;
	public int rowSpace;
	public int rows = 1;
	public int columns = 1;
	public int columnSpace;
	public int x, y, width, height;

	int backColor = 0xffffe0;
	int borderColor = 0xb6ad72;
	boolean showBackground = true;
	boolean showBorder = true;
	/**
	 * Changed only by keepInView; it counts rows, not entries.
	 */
	int topRow; // 第一行显示的行号
	Vector items = new Vector();

	static class Item {
		String name;
		Image icon;
		int clipW, clipH, clipIndex;
		int id, count, color;
	}

	/**
	 * The default row height is the taller of a text row and an icon, plus 4: with a 14-pixel text
	 * row and 16-pixel icons, that is 20.
	 */
	public ScrollPan() {
		// Callers size the pane from rowSpace before they set it.
		rowSpace = (Tools.FONT_ROW_SPACE > imgWH ? Tools.FONT_ROW_SPACE : imgWH) + 4;
	}

	private void add(String name, Image icon, int clipW, int clipH, int clipIndex, int id, int count,
			int color) {
		Item item = new Item();
		item.name = name;
		item.icon = icon;
		item.clipW = clipW;
		item.clipH = clipH;
		item.clipIndex = clipIndex;
		item.id = id;
		item.count = count;
		item.color = color;
		items.addElement(item);
	}

	public void addItem(String name, int id, int color) {
		add(name, null, 0, 0, 0, id, 0, color);
	}

	public void addItem(String name, int id, int count, int color) {
		add(name, null, 0, 0, 0, id, count, color);
	}

	public void addItem(Image icon, int clipW, int clipH, int clipIndex, int id, int count, int color) {
		add(null, icon, clipW, clipH, clipIndex, id, count, color);
	}

	public void addItem(String name, Image icon, int clipW, int clipH, int clipIndex, int id, int count,
			int color) {
		add(name, icon, clipW, clipH, clipIndex, id, count, color);
	}

	public int getSize() {
		return items.size();
	}

	public void setPosotion(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public void setColumnSpace(int columnSpace) {
		this.columnSpace = columnSpace;
	}

	public void setRowSpace(int rowSpace) {
		this.rowSpace = rowSpace;
	}

	public void setBackColor(int color) {
		backColor = color;
	}

	public void setBorderColor(int color) {
		borderColor = color;
	}

	public void setShowBackground(boolean show) {
		showBackground = show;
	}

	public void setShowBorder(boolean show) {
		showBorder = show;
	}

	private int getTotalRows() {
		// Rounds up: 7 entries in 3 columns make 3 rows.
		return (items.size() + columns - 1) / columns;
	}

	/**
	 * Scrolls so that the selected row is among the rows shown.
	 */
	private void keepInView() {
		int row = selectedIndex / columns;
		if (row < topRow) {
			topRow = row;
		} else if (row >= topRow + rows) {
			topRow = row - rows + 1;
		}
		// This clamp runs last, so a list that has shrunk pulls topRow back; with fewer rows than
		// a page, the next check sets it to 0.
		if (topRow > getTotalRows() - rows) {
			topRow = getTotalRows() - rows;
		}
		if (topRow < 0) {
			topRow = 0;
		}
	}

	/**
	 * Up one row; from the top row it goes round to the bottom of the same column when loop is
	 * set (the last entry when that column is short).
	 */
	public void upItem(boolean loop) {
		int size = items.size();
		if (size == 0) {
			return;
		}
		if (selectedIndex - columns >= 0) {
			selectedIndex -= columns;
		} else if (loop) {
			// This is the same column in the last row: with 7 entries in 3 columns, index 2 gives
			// 8, which is past the end, so the cursor goes to 6.
			int i = (getTotalRows() - 1) * columns + selectedIndex;
			selectedIndex = (short) (i < size ? i : size - 1);
		}
		keepInView();
	}

	/**
	 * Down one row; above a short last row it goes to the last entry, and from the bottom row
	 * round to the top of the same column when loop is set.
	 */
	public void downItem(boolean loop) {
		int size = items.size();
		if (size == 0) {
			return;
		}
		if (selectedIndex + columns < size) {
			selectedIndex += columns;
		} else if (selectedIndex / columns < getTotalRows() - 1) {
			selectedIndex = (short) (size - 1);
		} else if (loop) {
			// On the last row, index % columns is the same column in row 0.
			selectedIndex = (short) (selectedIndex % columns);
		}
		keepInView();
	}

	/**
	 * Back one entry, over the row ends; from the first entry round to the last when loop is set.
	 */
	public void leftItem(boolean loop) {
		int size = items.size();
		if (size == 0) {
			return;
		}
		if (selectedIndex > 0) {
			selectedIndex--;
		} else if (loop) {
			selectedIndex = (short) (size - 1);
		}
		keepInView();
	}

	public void rightItem(boolean loop) {
		int size = items.size();
		if (size == 0) {
			return;
		}
		if (selectedIndex < size - 1) {
			selectedIndex++;
		} else if (loop) {
			selectedIndex = 0;
		}
		keepInView();
	}

	/**
	 * The id given to addItem for the selected entry, -1 when the pane is empty.
	 */
	public int getSelectedItemId() {
		// Covers both an empty pane and a cursor left beyond the entries.
		if (selectedIndex < 0 || selectedIndex >= items.size()) {
			return -1;
		}
		return ((Item) items.elementAt(selectedIndex)).id;
	}

	/**
	 * The name of the selected entry; null for an icon-only entry or an empty pane.
	 */
	public String getSelectedItemName() {
		if (selectedIndex < 0 || selectedIndex >= items.size()) {
			return null;
		}
		return ((Item) items.elementAt(selectedIndex)).name;
	}

	/**
	 * The screen position of the selected cell's top-left corner.
	 */
	public int getCurItemX() {
		return x + (selectedIndex % columns) * columnSpace;
	}

	/**
	 * Uses the same 3-pixel inset and topRow offset as paint, so it gives the painted cell's
	 * corner.
	 */
	public int getCurItemY() {
		return y + 3 + (selectedIndex / columns - topRow) * rowSpace;
	}

	/**
	 * The last 6 pixels of a cell stay free for the scroll bar at the pane's right edge.
	 */
	public void paint(Graphics g) {
		// Run again here so that a pane whose entries or rows changed since the last move still
		// paints a valid page.
		keepInView();
		if (showBackground) {
			g.setColor(backColor);
			g.fillRect(x, y, width, height);
		}
		if (showBorder) {
			g.setColor(borderColor);
			g.drawRect(x, y, width - 1, height - 1);
		}
		// The caller's clip is saved and restored below, so clipping the entries to the pane
		// leaves later drawing unaffected.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.clipRect(x, y, width, height);
		int fontH = Tools.myFont.getHeight();
		// Only rows topRow to topRow + rows - 1 are walked; the end is cut back to the entry count
		// on a short last page.
		int end = (topRow + rows) * columns;
		if (end > items.size()) {
			end = items.size();
		}
		for (int i = topRow * columns; i < end; i++) {
			Item item = (Item) items.elementAt(i);
			int cellX = x + (i % columns) * columnSpace;
			int cellY = y + 3 + (i / columns - topRow) * rowSpace;
			if (i == selectedIndex) {
				g.setColor(0xf5d27a);
				// drawRect covers its width plus one pixel, so the outline at columnSpace - 9
				// matches the fill of columnSpace - 8.
				g.fillRect(cellX + 2, cellY, columnSpace - 8, rowSpace);
				g.setColor(0x6f5b47);
				g.drawRect(cellX + 2, cellY, columnSpace - 9, rowSpace - 1);
			}
			int textX = cellX + 4;
			if (showtype > 1 && item.icon != null) {
				Tools.drawClipImg(g, item.icon, item.clipW, item.clipH, item.clipIndex, textX + imgWH / 2,
						cellY + rowSpace / 2, Graphics.VCENTER | Graphics.HCENTER, 0);
				textX += imgWH + 2;
			}
			g.setColor(item.color);
			if (showtype != 2 && item.name != null) {
				g.drawString(item.name, textX, cellY + (rowSpace - fontH) / 2, Graphics.LEFT | Graphics.TOP);
			}
			if (type == 1) {
				// Counts are right-aligned 9 pixels before the column's end, which keeps them
				// inside the highlight.
				g.drawString(String.valueOf(item.count), cellX + columnSpace - 9, cellY + (rowSpace - fontH) / 2,
						Graphics.RIGHT | Graphics.TOP);
			}
		}
		g.setClip(clipX, clipY, clipW, clipH);
		int totalRows = getTotalRows();
		// The bar shows only when there are more rows than a page, which also keeps totalRows -
		// rows above zero in the division. Thumb size and position are percentages: 3 rows of 10
		// at topRow 7 give 30 and 100.
		if (totalRows > rows && rows > 0) {
			MyTools.drawScrollBar(g, x + width - 6, y + 3, height - 6, scrollBarBackColor, scrollBarFaceColor,
					rows * 100 / totalRows, topRow * 100 / (totalRows - rows), 1);
		}
	}
}
