/*
 * Unit tests for the scene layers, reading small files under /scene/ with a display-less device
 * from ToolsTest. They cover Animate's act and frame stepping and its position-relative collision
 * blocks. They also cover Map's tile blocking, and SpriteLayer's paint-time sort, lookup, removal,
 * blocking and phase- or event-gated buildings.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

/** The scene's layers: Animate, Map and SpriteLayer with the small files in /scene/. */
public class SceneTest {

	@BeforeClass
	public static void device() throws Exception {
		// Images and fonts need a device; ToolsTest.device returns at once if one is already set.
		ToolsTest.device();
	}

	private static Animate load() {
		Animate a = new Animate();
		a.readFile("/scene/t.av", 1);
		return a;
	}

	@Test
	public void actsAndFramesStep() {
		Animate a = load();
		assertEquals(2, a.getActLength());
		assertEquals(3, a.getFrameLength());
		// With three frames, three non-looping steps from 0 go 0, 1, 2, 2.
		a.nextFrame(false);
		a.nextFrame(false);
		a.nextFrame(false);
		assertEquals(2, a.getFrame()); // stays on the last frame
		a.nextFrame(true);
		assertEquals(0, a.getFrame()); // wraps
		// Looping from frame 0 gives frame 1, which setAct(0) then keeps.
		a.nextFrame(true);
		a.setAct(0);
		assertEquals(1, a.getFrame()); // the same act keeps the frame
		a.setAct(1);
		assertEquals(0, a.getFrame());
		// Act 1 has two frames; playTo(1, -1) moves from 0 to 1 and then stays there.
		assertEquals(2, a.getFrameLength(a.getActID()));
		a.playTo(1, -1);
		assertEquals(1, a.getFrame()); // round the act
		a.playTo(1, -1);
		assertEquals(1, a.getFrame());
	}

	@Test
	public void blocksMoveWithThePosition() {
		Animate a = load();
		a.setPosition(100, 50);
		// At (100, 50) the block is (96, 46, 12, 4), so the frame's block lies at offset (-4, -4).
		// With x at 10 it moves to 6. Mirrored, it becomes 10 - (-4 + 12) = 2.
		assertArrayEquals(new short[] { 96, 46, 12, 4 }, a.getBlockByFrame(0, 0));
		assertArrayEquals(new short[] { 92, 26, 16, 24 }, a.getBlock(1));
		// Changing the returned array does not affect the next call, so each call builds a new
		// array.
		a.getBlockByFrame(0, 0)[0] = 0; // callers change the result
		a.xPosition = 10;
		assertArrayEquals(new short[] { 6, 46, 12, 4 }, a.getBlockByFrame(0, 0));
		a.hMirror = true;
		assertArrayEquals(new short[] { 2, 46, 12, 4 }, a.getBlockByFrame(0, 0));
	}

	@Test
	public void mapBlockedTiles() {
		Map m = new Map();
		m.readFile("/scene/t.map");
		assertEquals(48, m.getMapWidth());
		assertEquals(32, m.getMapHeight());
		// A 16-by-16 box at the origin is clear. Widening it to 17 pixels reaches into the top
		// row's next column, which is blocked.
		assertFalse(m.checkBlock(new short[] { 0, 0, 16, 16 }));
		assertTrue(m.checkBlock(new short[] { 0, 0, 17, 1 }));
		assertFalse(m.checkBlock(new short[] { 0, 16, 32, 16 }));
		// Eight values are two boxes, and a block under either one is enough.
		assertTrue(m.checkBlock(new short[] { 0, 20, 4, 4, 40, 20, 4, 4 }));
	}

	@Test
	public void layerSortLookupAndBlock() {
		SpriteLayer l = new SpriteLayer();
		assertEquals(0, l.sprites.length);
		Box low = new Box(16, 16);
		low.setPosition(50, 100);
		low.layerType = 12;
		low.id = 5;
		MySprite role = new MySprite(load());
		role.setPosition(20, 40);
		role.layerType = 1;
		role.id = 5;
		Box mid = new Box(16, 16);
		mid.setPosition(80, 70);
		mid.layerType = 12;
		mid.id = 6;
		l.addSprite(low);
		l.addSprite(role);
		l.addSprite(mid);
		// Painting sorts by yPosition ascending: role at 40, mid at 70, low at 100.
		l.paint(new Graphics(), 0, 0);
		assertSame(role, l.sprites[0]);
		assertSame(mid, l.sprites[1]);
		assertSame(low, l.sprites[2]);
		// Lookup needs both layerType and id to match, so the shared id 5 still finds different
		// sprites.
		assertSame(role, l.getSprite(1, 5));
		assertSame(low, l.getSprite(12, 5));
		assertNull(l.getSprite(1, 6));
		l.removeSprite(mid);
		assertEquals(2, l.sprites.length);
		assertNull(l.getSprite(12, 6));

		short[] atRole = { 14, 30, 2, 2 };
		// An empty exclusion list lets the role block. Passing the role excludes it, while a box
		// over low is still blocked.
		assertTrue(l.checkBlock(atRole, new MySprite[0], 1));
		assertFalse(l.checkBlock(atRole, role, 1));
		assertTrue(l.checkBlock(new short[] { 45, 90, 2, 2 }, role, 1));
	}

	@Test
	public void buildingsShownByPhaseAndFinishedEvents() {
		SpriteLayer l = new SpriteLayer();
		// In phase 1 the file yields one building at y 60, and playAnimate moves it to frame 1.
		l.setCurrentPhase(1);
		l.getBuildingFromTxtFile("/scene/b.txt", "/scene/", "/scene");
		assertEquals(1, l.sprites.length);
		assertEquals(60, l.sprites[0].yPosition);
		l.playAnimate();
		assertEquals(1, ((Animate) l.sprites[0]).getFrame());

		l = new SpriteLayer();
		l.setCurrentPhase(2);
		l.getBuildingFromTxtFile("/scene/b.txt", "/scene/", "/scene");
		assertEquals(0, l.sprites.length);

		l = new SpriteLayer();
		l.setCurrentPhase(2);
		// With events 3 and 7 finished, phase 2 shows a different building at y 20.
		l.setFinishedEvent(new int[] { 3, 7 });
		l.getBuildingFromTxtFile("/scene/b.txt", "/scene/", "/scene");
		assertEquals(1, l.sprites.length);
		assertEquals(20, l.sprites[0].yPosition);
	}
}
