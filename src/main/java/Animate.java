/*
 * Loads a .av text description into an Av record (sheet image, cell size, anchor, two collision
 * blocks, and acts as lists of cell numbers) and draws the current cell of the current act at the
 * layer position. Until readFile succeeds, av stays null, and every method that reads it returns
 * early, 0 or null. The act and frame indices are shared state: setAct, setFrame, nextFrame and
 * playTo move them, and paint reads them on every call. hMirror flips both the drawn cell and the
 * block rectangles around xPosition.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays a .av animation: cells of one sheet drawn with their anchor at (xPosition, yPosition),
 * the frames of the current act one after another. av is null while nothing is loaded.
 */
public class Animate extends MyLayer {

	/** The data of one .av file. */
	static final class Av {
		Image img;

		short[] frame; // 格子宽高

		/**
		 * anchor[0], anchor[1] is the point inside a cell that lands on (xPosition, yPosition).
		 */
		short[] anchor;

		/**
		 * Each block is {x, y, w, h} relative to the anchor, and getBlockByFrame turns it into map
		 * coordinates.
		 */
		short[][] blocks; // block0 脚下, block1 身体

		short[][] acts; // 每个动作的帧(格子序号)
	}

	public Av av;

	public boolean hMirror; // 水平镜像

	private int act;

	private int frame;

	public void readFile(String path) {
		readFile(path, -1);
	}

	/**
	 * Loads (or reloads) the animation, its sheet from the pool group given; a negative group
	 * means the default group. The act and frame start again at 0.
	 */
	public void readFile(String path, int poolGroup) {
		String s = Tools.readUTFFile(path);
		// A missing file clears av, so the layer stops drawing instead of keeping the previous
		// animation.
		if (s == null) {
			av = null;
			return;
		}
		// The record is filled in a local and assigned only at the end, so av never points at a
		// half-filled record.
		Av a = new Av();
		String img = Tools.getStrProperty(s, "img");
		// Without an img property, a.img stays null.
		if (img != null) {
			if (poolGroup < 0) {
				a.img = Pool.getImageFromPool(img);
			} else {
				a.img = Pool.getImageFromPool(img, poolGroup);
			}
		}
		a.frame = Tools.getShortArrProperty(s, "frame");
		a.anchor = Tools.getShortArrProperty(s, "anchor");
		a.blocks = new short[][] { Tools.getShortArrProperty(s, "block0"),
				Tools.getShortArrProperty(s, "block1") };
		a.acts = Tools.getShortLineArrEx2(s, "acts:", "end", null);
		av = a;
		// Both indices are reset because the old ones may be out of range for the new acts.
		act = 0;
		frame = 0;
	}

	public void paint(Graphics g) {
		if (av == null || !visible) {
			return;
		}
		// Unmirrored, the cell's left edge sits anchor[0] left of xPosition. Mirrored, the anchor
		// is measured from the right edge: with a 40-wide cell and anchor 10, the left edge is
		// xPosition - 30 instead of xPosition - 10.
		int x = xPosition - av.anchor[0];
		int trans = TRANS_NONE;
		if (hMirror) {
			x = xPosition - (av.frame[0] - av.anchor[0]);
			trans = TRANS_MIRROR;
		}
		// av.acts[act][frame] is the cell number passed on, so act and frame must be valid for the
		// loaded acts.
		Tools.drawClipImg(g, av.img, av.frame[0], av.frame[1], av.acts[act][frame], x,
				yPosition - av.anchor[1], Graphics.TOP | Graphics.LEFT, trans);
	}

	public void paintBlock(Graphics g) {
		// Draws block 0 and then block 1 for the current position, skipping any block the file
		// does not have.
		for (int t = 0; t < 2; t++) {
			short[] b = getBlockByFrame(frame, t);
			if (b != null) {
				g.drawRect(b[0], b[1], b[2], b[3]);
			}
		}
	}

	/** {x offset, y offset, w, h} of a cell relative to the anchor. */
	public short[] getMaxSize() {
		if (av == null) {
			return null;
		}
		// The offsets are the anchor negated, so position plus offset gives the cell's left or top
		// edge; hMirror is not taken into account.
		return new short[] { (short) -av.anchor[0], (short) -av.anchor[1], av.frame[0], av.frame[1] };
	}

	public short[] getBlock(int index) {
		return getBlockByFrame(frame, index);
	}

	/**
	 * Block type 0 (feet) or 1 (body) in map coordinates, a new array on every call; null when
	 * the file has none. The blocks are the same in every frame.
	 */
	public short[] getBlockByFrame(int frame, int type) {
		// type must be 0 or 1, the only entries of blocks; the frame argument is never read.
		if (av == null || av.blocks[type] == null) {
			return null;
		}
		short[] b = av.blocks[type];
		int x = xPosition + b[0];
		if (hMirror) {
			// Mirroring reflects the rectangle around xPosition: a block at offset 5 with width 20
			// spans xPosition+5..+25 unmirrored and xPosition-25..-5 mirrored.
			x = xPosition - b[0] - b[2];
		}
		// The values are cast to short, so map coordinates outside the short range wrap.
		return new short[] { (short) x, (short) (yPosition + b[1]), b[2], b[3] };
	}

	/** On the last frame it starts again when cyclic, else it stays there. */
	public void nextFrame(boolean cyclic) {
		if (av == null) {
			return;
		}
		// Advances while frames remain; on the last index it wraps to 0 only when cyclic is set.
		if (frame < av.acts[act].length - 1) {
			frame++;
		} else if (cyclic) {
			frame = 0;
		}
	}

	public void setFrame(int index) {
		// There is no range check, so index must be below the current act's frame count before
		// paint runs.
		frame = index;
	}

	/** A new act starts at frame 0; the same act again keeps the frame. */
	public void setAct(int id) {
		// Because a repeated act keeps its frame, callers can set the act on every tick without
		// restarting it.
		if (id != act) {
			act = id;
			frame = 0;
		}
	}

	public int getFrame() {
		return frame;
	}

	public int getFrameLength() {
		return getFrameLength(act);
	}

	public int getFrameLength(int id) {
		if (av == null) {
			return 0;
		}
		return av.acts[id].length;
	}

	public int getActID() {
		return act;
	}

	public int getActLength() {
		if (av == null) {
			return 0;
		}
		return av.acts.length;
	}

	/** One frame toward target in direction dir (1 or -1), round the act. */
	public void playTo(int target, int dir) {
		// With dir 1 or -1 the step passes every index in turn, so any target inside the act is
		// reached eventually.
		if (av == null || frame == target) {
			return;
		}
		int n = av.acts[act].length;
		// Adding n before the modulo keeps the result non-negative for dir -1: at frame 0 of a
		// 6-frame act, (0 - 1 + 6) % 6 = 5.
		frame = (frame + dir + n) % n;
	}
}
