/*
 * Keeps the scene's layers in one array, which is replaced, not resized, on every add and remove.
 * getBuildingFromTxtFile must run after setCurrentPhase and setFinishedEvent, since it reads both
 * to choose which buildings to create. paint reorders the array in place on each call, so indices
 * change between frames and lookups go by layer type and id. Collision asks each visible layer for
 * its block rectangle of a given kind.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The scene's layer of roles, boxes and buildings, drawn sorted by yPosition so that lower layers
 * cover higher ones. The buildings come from the scene's building file, each shown only in the
 * phases and after the finished events it names.
 */
public class SpriteLayer {
	/**
	 * Starts empty and is never null, so the loops need no null check.
	 */
	public MyLayer[] sprites = new MyLayer[0];

	/**
	 * May be null; intArrContain treats that as no finished events.
	 */
	private int[] finishedEvent;

	private int phase;

	private short viewX;

	private short viewY;

	private short viewWidth;

	private short viewHeight;

	public void setFinishedEvent(int[] finishedEvent) {
		this.finishedEvent = finishedEvent;
	}

	public void setCurrentPhase(int phase) {
		this.phase = phase;
	}

	/**
	 * Adds the buildings of the file that are shown now: images from imgDir + name, animations
	 * from avDir + "/" + name.
	 */
	public void getBuildingFromTxtFile(String file, String imgDir, String avDir) {
		String s = Tools.readUTFFile(file);
		byte amount = Tools.getByteProperty(s, "amount");
		for (int i = 1; i <= amount; i++) {
			String b = Tools.getSubString(s, "building" + i + ":", "building" + i + "End");
			short[] phases = Tools.getShortArrProperty(b, "phase");
			// A building without a phase line shows in every phase.
			if (phases != null && !Tools.intArrContain(phases, phase)) {
				continue;
			}
			short[] events = Tools.getShortArrProperty(b, "event");
			boolean finished = true;
			// Every listed event must be finished; a single missing one hides the building.
			for (int j = 0; events != null && j < events.length; j++) {
				if (!Tools.intArrContain(finishedEvent, events[j])) {
					finished = false;
				}
			}
			if (!finished) {
				continue;
			}
			String img = Tools.getStrProperty(b, "img");
			short[] pos = Tools.getShortArrProperty(b, "pos");
			MyLayer building;
			// The file extension, in any letter case, chooses an animation over a still image.
			if (img.toLowerCase().endsWith(".av")) {
				Animate a = new Animate();
				a.readFile(avDir + "/" + img, 1);
				a.layerType = MyLayer.LAYERTYPE_ANI;
				building = a;
			} else {
				MySprite sp = new MySprite(Pool.getImageFromPool(imgDir + img, 1));
				short[] block = Tools.getShortArrProperty(b, "block");
				if (block != null) {
					sp.block = block;
				}
				sp.layerType = MyLayer.LAYERTYPE_WALL;
				building = sp;
			}
			// The id is the building's 1-based number in the file, so getSprite with its layer
			// type and i finds it.
			building.id = (short) i;
			building.setPosition(pos[0], pos[1]);
			addSprite(building);
		}
	}

	public void addSprite(MyLayer layer) {
		// A new array is made each time, so anyone holding the old one keeps seeing the old set.
		MyLayer[] tmp = new MyLayer[sprites.length + 1];
		System.arraycopy(sprites, 0, tmp, 0, sprites.length);
		tmp[sprites.length] = layer;
		sprites = tmp;
	}

	/** Removes the first entry that is this very layer. */
	public void removeSprite(MyLayer layer) {
		for (int i = 0; i < sprites.length; i++) {
			if (sprites[i] == layer) {
				MyLayer[] tmp = new MyLayer[sprites.length - 1];
				System.arraycopy(sprites, 0, tmp, 0, i);
				System.arraycopy(sprites, i + 1, tmp, i, sprites.length - i - 1);
				sprites = tmp;
				return;
			}
		}
	}

	/** The first layer of that type and id, or null. */
	public MyLayer getSprite(int layerType, int id) {
		for (int i = 0; i < sprites.length; i++) {
			// The scan follows the current sorted order, so which of two matching layers comes
			// first can change after paint.
			if (sprites[i].layerType == layerType && sprites[i].id == id) {
				return sprites[i];
			}
		}
		return null;
	}

	/** Does a rectangle hit the block (type k) of a visible layer other than self? */
	public boolean checkBlock(short[] rects, MySprite self, int k) {
		return checkBlock(rects, new MySprite[] { self }, k);
	}

	/** Does a rectangle hit the block (type k) of a visible layer that is not in skip? */
	public boolean checkBlock(short[] rects, MySprite[] skip, int k) {
		for (int i = 0; i < sprites.length; i++) {
			// Hidden layers never block.
			boolean skipped = !sprites[i].visible;
			for (int j = 0; skip != null && j < skip.length; j++) {
				if (sprites[i] == skip[j]) {
					skipped = true;
				}
			}
			if (skipped) {
				continue;
			}
			short[] b = sprites[i].getBlock(k);
			// rects holds x, y, w, h groups; a layer with no block of kind k is passed over, and
			// touching edges already count as a hit.
			for (int n = 0; b != null && n < rects.length; n += 4) {
				if (Tools.checkBoxInter(rects[n], rects[n + 1], rects[n + 2], rects[n + 3], b[0], b[1],
						b[2], b[3])) {
					return true;
				}
			}
		}
		return false;
	}

	/** Steps the map animations; roles step their own frames. */
	public void playAnimate() {
		for (int i = 0; i < sprites.length; i++) {
			if (sprites[i].layerType == MyLayer.LAYERTYPE_ANI) {
				((Animate) sprites[i]).nextFrame(true);
			}
		}
	}

	/** Sorts by yPosition (equal ones keep their order) and paints in map coordinates. */
	public void paint(Graphics g, int x, int y) {
		// Insertion sort, cheap when the order barely changes between frames. The strict > keeps
		// layers with equal yPosition in their current order, so the later one draws on top.
		for (int i = 1; i < sprites.length; i++) {
			MyLayer l = sprites[i];
			int j = i - 1;
			while (j >= 0 && sprites[j].yPosition > l.yPosition) {
				sprites[j + 1] = sprites[j];
				j--;
			}
			sprites[j + 1] = l;
		}
		// The same view shift as Map, so sprites line up with the tiles.
		g.translate(x - viewX, y - viewY);
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].paint(g);
		}
		g.translate(-(x - viewX), -(y - viewY));
	}

	public void paintBlock(Graphics g) {
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].paintBlock(g);
		}
	}

	public void setViewWindow(int x, int y, int width, int height) {
		this.viewX = (short) x;
		this.viewY = (short) y;
		this.viewWidth = (short) width;
		this.viewHeight = (short) height;
	}
}
