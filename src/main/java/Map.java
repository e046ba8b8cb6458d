/*
 * Loads a tile map from a text table and keeps its tile sheet through Pool in group 1. It paints
 * the back and front layers, limited to a view window in map pixels. Calls must come as readFile,
 * then loadImages, then setViewWindow, before painting. clearImages drops only the sheet so that
 * loadImages() can fetch it again, while clear forgets the whole map.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A scene's tile map (.map): a back layer under the sprites, a front layer over them and the
 * blocked tiles. Only the tiles in the view window are drawn.
 */
public class Map {
	private String tileName; // 图块图片名

	private String dir; // 图块所在目录

	private Image tiles;

	private short tileW;

	private short tileH;

	private short cols;

	private short rows;

	private short[][] back;

	private short[][] front;

	private byte[][] block;

	private short viewX;

	private short viewY;

	private short viewWidth;

	private short viewHeight;

	public void readFile(String path) {
		String s = Tools.readUTFFile(path);
		tileName = Tools.getStrProperty(s, "tiles");
		short[] tile = Tools.getShortArrProperty(s, "tile");
		short[] size = Tools.getShortArrProperty(s, "size");
		// tile gives the cell size in pixels; size gives the grid in columns and rows.
		tileW = tile[0];
		tileH = tile[1];
		cols = size[0];
		rows = size[1];
		// Each layer is one line per map row, holding comma-separated tile numbers between its
		// marker and "end".
		back = Tools.getShortLineArrEx2(s, "back:", "end", null);
		front = Tools.getShortLineArrEx2(s, "front:", "end", null);
		block = Tools.getByteLineArrEx2(s, "block:", "end", null);
	}

	/** Loads the tiles from dir and remembers dir for loadImages(). */
	public void loadImages(String dir) {
		this.dir = dir;
		tiles = Pool.getImageFromPool(dir + tileName, 1);
	}

	public void loadImages() {
		loadImages(dir);
	}

	public void clearImages() {
		tiles = null;
	}

	public void clear() {
		tiles = null;
		tileName = null;
		back = null;
		front = null;
		block = null;
		cols = 0;
		rows = 0;
	}

	public short getMapWidth() {
		return (short) (cols * tileW);
	}

	public short getMapHeight() {
		return (short) (rows * tileH);
	}

	public void setViewWindow(int x, int y, int width, int height) {
		this.viewX = (short) x;
		this.viewY = (short) y;
		this.viewWidth = (short) width;
		this.viewHeight = (short) height;
	}

	public void paintBackLayers(Graphics g, int x, int y) {
		paintLayer(g, back, x, y);
	}

	public void paintFrontLayers(Graphics g, int x, int y) {
		paintLayer(g, front, x, y);
	}

	/** Draws the tiles of a layer that lie in the view window; -1 is no tile. */
	private void paintLayer(Graphics g, short[][] layer, int x, int y) {
		if (layer == null || tiles == null) {
			return;
		}
		// Shifts so that map pixel (viewX, viewY) lands on screen point (x, y); the same shift is
		// undone after the loop.
		g.translate(x - viewX, y - viewY);
		int c0 = viewX / tileW;
		int r0 = viewY / tileH;
		// Only the tiles under the window are visited: with 16-pixel tiles and a window at x 40
		// and 100 wide, columns 2 to 8 are drawn, clamped to the last column.
		int c1 = Math.min(cols - 1, (viewX + viewWidth - 1) / tileW);
		int r1 = Math.min(rows - 1, (viewY + viewHeight - 1) / tileH);
		for (int r = r0; r <= r1; r++) {
			// A null row is skipped whole.
			for (int c = c0; layer[r] != null && c <= c1; c++) {
				if (layer[r][c] >= 0) {
					Tools.drawClipImg(g, tiles, tileW, tileH, layer[r][c], c * tileW, r * tileH,
							Graphics.TOP | Graphics.LEFT, 0);
				}
			}
		}
		g.translate(-(x - viewX), -(y - viewY));
	}

	/** Outlines the blocked tiles, in map coordinates. */
	public void paintBlock(Graphics g) {
		for (int r = 0; block != null && r < block.length; r++) {
			for (int c = 0; block[r] != null && c < block[r].length; c++) {
				if (block[r][c] == 1) {
					g.drawRect(c * tileW, r * tileH, tileW, tileH);
				}
			}
		}
	}

	/**
	 * True when one of the rectangles (x, y, w, h each, map coordinates) covers a pixel of a
	 * blocked tile.
	 */
	public boolean checkBlock(short[] rects) {
		// rects holds groups of four (x, y, w, h); each rectangle's last covered pixel decides the
		// far column and row.
		for (int k = 0; block != null && k < rects.length; k += 4) {
			// A rectangle at x 30 and 4 wide, on 16-pixel tiles, covers pixels 30 to 33, so
			// columns 1 and 2 are tested.
			int c1 = (rects[k] + rects[k + 2] - 1) / tileW;
			int r1 = (rects[k + 1] + rects[k + 3] - 1) / tileH;
			for (int r = rects[k + 1] / tileH; r <= r1 && r < block.length; r++) {
				for (int c = rects[k] / tileW; block[r] != null && c <= c1 && c < block[r].length; c++) {
					if (block[r][c] == 1) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
