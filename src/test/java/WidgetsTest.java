/*
 * Checks screen widgets without a running game, after the device set-up of ToolsTest. It covers
 * moving and wrapping in a ScrollPan grid, splitting ColorfulText under a width, which touch
 * buttons each command set has, and rewriting the palette of small PNGs built here byte by byte.
 * It also checks a fade-out that starts the game once. The PNG helpers at the end fix the offsets
 * that paletteEntry and assertCrcValid read.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The screen widgets: ScrollPan, ColorfulText, TouchManager, ColorTools and FadeEffect.
 */
public class WidgetsTest {

	@BeforeClass
	public static void device() throws Exception {
		ToolsTest.device();
	}

	@Test
	public void scrollPanMovesOverRowsAndColumnsAndKeepsTheSelectionInView() {
		// 7 entries in 3 columns, 2 rows shown: 0 1 2 / 3 4 5 / 6
		ScrollPan pan = new ScrollPan();
		for (int i = 0; i < 7; i++) {
			// Ids are 100 plus the index, so id 106 below belongs to entry 6.
			pan.addItem("n" + i, 100 + i, i, 0);
		}
		pan.setPosotion(10, 20);
		pan.setRows(2);
		pan.setColumns(3);
		pan.setColumnSpace(30);
		pan.setSize(90, pan.rowSpace * 2 + 6);
		pan.selectedIndex = 0;

		// Down from 0 goes to 3, then to 6 in the third row.
		pan.downItem(true);
		pan.downItem(true);
		assertEquals(6, pan.selectedIndex);
		assertEquals(106, pan.getSelectedItemId());
		// the third row scrolled up into the second visible row
		assertEquals(20 + 3 + pan.rowSpace, pan.getCurItemY());
		pan.downItem(true);
		// Down from the last row wraps to the top and scrolls back, so the first row is again at y
		// 20 + 3.
		assertEquals(0, pan.selectedIndex);
		assertEquals(23, pan.getCurItemY());

		pan.rightItem(true);
		pan.rightItem(true);
		assertEquals(2, pan.selectedIndex);
		// Column 2 is two column spaces to the right of x 10.
		assertEquals(10 + 60, pan.getCurItemX());
		pan.downItem(true);
		pan.downItem(true); // no entry below 5: the last entry
		assertEquals(6, pan.selectedIndex);
		pan.rightItem(true);
		// Right from the last entry wraps to 0, and left from 0 wraps back to 6.
		assertEquals(0, pan.selectedIndex);
		pan.leftItem(true);
		assertEquals(6, pan.selectedIndex);
		pan.selectedIndex = 1;
		pan.upItem(true); // round to the bottom of column 1, which is short: the last entry
		assertEquals(6, pan.selectedIndex);
		pan.upItem(true);
		pan.upItem(true);
		assertEquals(0, pan.selectedIndex);
		assertEquals(23, pan.getCurItemY());

		ScrollPan empty = new ScrollPan();
		empty.downItem(true);
		empty.leftItem(true);
		assertEquals(0, empty.selectedIndex);
		assertEquals(-1, empty.getSelectedItemId());
	}

	@Test
	public void colorfulTextWrapsToTheWidthAndKeepsEachColour() {
		ColorfulText text = new ColorfulText();
		String para = "天地玄黄宇宙洪荒日月盈昃辰宿列张寒来暑往秋收冬藏";
		// This width is five characters, so the 24 characters cannot fit on one line.
		int width = Tools.myFont.stringWidth("字") * 5;
		text.addText(para, width, null, 0xff);
		int first = text.getTextLines();
		assertTrue(first > 1);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < first; i++) {
			assertTrue(Tools.myFont.stringWidth(text.textSplitArr[i]) <= width);
			assertEquals(0xff, text.textColor[i]);
			// indexData is 0 for every line of the first addText call and 1 for lines of the
			// second.
			assertEquals(0, text.indexData[i]);
			joined.append(text.textSplitArr[i]);
		}
		assertEquals(para, joined.toString());

		// The "|" separator splits this text in two, and each half fits the width.
		text.addText("甲乙|丙丁", width, "|", 0xff0000);
		assertEquals(first + 2, text.getTextLines());
		assertEquals("丙丁", text.textSplitArr[first + 1]);
		assertEquals(0xff0000, text.textColor[first + 1]);
		assertEquals(1, text.indexData[first + 1]);

		text.clear();
		assertNull(text.textSplitArr);
		assertEquals(0, text.getTextLines());
	}

	@Test
	public void touchBarFindsOnlyTheButtonsOfTheCurrentSet() {
		int[][] corners = { { 5, 315 }, { 235, 315 } }; // confirm, back
		// Gives the act found at each corner for every command set, where 0 also stands for no
		// button: set 1 has only confirm, set 2 only back, set 3 both.
		int[][] expected = { { 0, 0 }, { 1, 0 }, { 0, 2 }, { 1, 2 } };
		for (int set = 0; set < 4; set++) {
			TouchManager.changeTouchCmd(set);
			for (int k = 0; k < 2; k++) {
				Touch t = TouchManager.checkTouchedCmd(corners[k][0], corners[k][1]);
				assertEquals("set " + set, expected[set][k], t == null ? 0 : t.act);
			}
			assertNull(TouchManager.checkTouchedCmd(120, 160));
		}
	}

	@Test
	public void paletteIsRewrittenWithAValidCrc() throws Exception {
		byte[] png = png(3, new int[] { 0x102030, 0xf0e0d0 });
		byte[] original = (byte[]) png.clone();

		// changePalette returns a new array and leaves its input as it was.
		byte[] flash = ColorTools.changePalette(png, null, 0xff0000);
		assertArrayEquals(original, png);
		assertEquals(0xff0000, paletteEntry(flash, 0));
		assertEquals(0xff0000, paletteEntry(flash, 1));
		assertCrcValid(flash);
		assertEquals(2, Image.createImage(flash, 0, flash.length).getWidth());

		ColorTools.changeBright(png, 60);
		// changeBright works on png in place, adding 60 to each channel. So 0x10 + 60 gives 0x4c,
		// and 0xf0 + 60 = 300 is capped at 0xff.
		assertEquals(0x4c5c6c, paletteEntry(png, 0));
		assertEquals(0xffffff, paletteEntry(png, 1));
		assertCrcValid(png);

		// Blending with 255 << 24, full alpha on black, leaves entry 1 at 0.
		ColorTools.alphaBlend(png, null, 255 << 24);
		assertEquals(0, paletteEntry(png, 1));
		assertCrcValid(png);

		// Colour type 2 has no PLTE chunk, so changePalette gives null and changeBright leaves
		// every byte unchanged.
		byte[] rgb = png(2, null);
		byte[] rgbCopy = (byte[]) rgb.clone();
		assertNull(ColorTools.changePalette(rgb, null, 0xff0000));
		ColorTools.changeBright(rgb, 60);
		assertArrayEquals(rgbCopy, rgb);
	}

	@Test
	public void fadeOutEndsByStartingTheGameOnce() {
		new SceneCanvas();
		final int[] starts = new int[1];
		// The game is replaced by one that only counts its start calls.
		SceneCanvas.self.game = new Game() {
			public void start() {
				starts[0]++;
			}
		};
		Image screen = Image.createImage(240, 320);
		Graphics g = screen.getGraphics();
		FadeEffect fade = new FadeEffect();
		fade.setType(Integer.MIN_VALUE);
		fade.setFadeOut();
		// Each frame repaints white first, so the black found at the end comes from the fade
		// alone.
		for (int i = 0; i < 1000 && fade.inFading(); i++) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, 240, 320);
			fade.paint(g);
		}
		assertFalse(fade.inFading());
		assertEquals(1, starts[0]);
		// covered until the next fade-in, and the game is not started again
		fade.paint(g);
		int[] px = new int[1];
		screen.getRGB(px, 0, 1, 120, 160, 1, 1);
		assertEquals(0, px[0] & 0xffffff);
		assertEquals(1, starts[0]);
	}

	/**
	 * Builds a 2 by 1 PNG with 8-bit depth: signature, IHDR, an optional PLTE of three bytes per
	 * entry, IDAT, then IEND.
	 */
	private static byte[] png(int colourType, int[] palette) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, 2, 0, 0, 0, 1, 8, (byte) colourType, 0, 0, 0 });
		byte[] raw;
		if (palette != null) {
			byte[] plte = new byte[palette.length * 3];
			for (int i = 0; i < palette.length; i++) {
				plte[i * 3] = (byte) (palette[i] >> 16);
				plte[i * 3 + 1] = (byte) (palette[i] >> 8);
				plte[i * 3 + 2] = (byte) palette[i];
			}
			chunk(out, "PLTE", plte);
			// Each scanline starts with filter byte 0, followed by two palette indices, or by two
			// RGB pixels of three bytes each.
			raw = new byte[] { 0, 0, 1 };
		} else {
			raw = new byte[] { 0, 1, 2, 3, 4, 5, 6 };
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(idat);
		z.write(raw);
		z.close();
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	/**
	 * Writes the length, type and data, then a CRC32 over type and data, with numbers big-endian
	 * through int4.
	 */
	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		byte[] t = type.getBytes("ISO-8859-1");
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(int4(data.length));
		out.write(t);
		out.write(data);
		out.write(int4((int) crc.getValue()));
	}

	private static byte[] int4(int v) {
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}

	private static int int4(byte[] b, int p) {
		return ((b[p] & 0xff) << 24) | ((b[p + 1] & 0xff) << 16) | ((b[p + 2] & 0xff) << 8) | (b[p + 3] & 0xff);
	}

	/** The PLTE chunk follows the 8-byte signature and the 25-byte IHDR chunk. */
	private static int paletteEntry(byte[] png, int i) {
		int p = 33 + 8 + i * 3;
		return ((png[p] & 0xff) << 16) | ((png[p + 1] & 0xff) << 8) | (png[p + 2] & 0xff);
	}

	private static void assertCrcValid(byte[] png) {
		int len = int4(png, 33);
		CRC32 crc = new CRC32();
		// The CRC covers type and data, running from offset 37 for 4 + len bytes, and is stored
		// right after the data at 41 + len.
		crc.update(png, 37, 4 + len);
		assertEquals((int) crc.getValue(), int4(png, 41 + len));
	}
}
