/*
 * Unit tests for the plain helpers. They cover Tools' section and property readers on CRLF text,
 * line-list parsers, text wrapping by font width and array removers. They also cover Pool's group
 * cache and Key's mapping from key codes to game codes. device() builds a MicroEmulator device
 * with no window, which font width and image loading need. SceneTest reuses it too.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The text-table reader, wrapping, the array removers, Pool and the key mapping.
 */
public class ToolsTest {

	/** A MicroEmulator device without a window, for fonts and images. */
	@BeforeClass
	public static void device() throws Exception {
		// Returns early when a device already exists, so calls from this class and from SceneTest
		// set it up only once per JVM.
		if (DeviceFactory.getDevice() != null) {
			return;
		}
		final InputMethod im = new J2SEInputMethod();
		final FontManager fm = new J2SEFontManager();
		// Resources come from the test classpath, the display component has no window, and
		// platform requests are refused.
		EmulatorContext c = new EmulatorContext() {
			DeviceDisplay dd = new J2SEDeviceDisplay(this);
			public DisplayComponent getDisplayComponent() { return new NoUiDisplayComponent(); }
			public InputMethod getDeviceInputMethod() { return im; }
			public DeviceDisplay getDeviceDisplay() { return dd; }
			public FontManager getDeviceFontManager() { return fm; }
			public java.io.InputStream getResourceAsStream(String n) { return ToolsTest.class.getResourceAsStream(n); }
			public boolean platformRequest(String u) { return false; }
		};
		DeviceFactory.setDevice(DeviceImpl.create(c, ToolsTest.class.getClassLoader(),
				DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
	}

	/**
	 * Nested sections, each ended by a marker, in CRLF lines. The role section holds numeric,
	 * list, padded, empty and boolean-like values.
	 */
	private static final String S = "scene2:\r\nphase1:\r\nrole3:\r\nitemrnd=50\r\nitem=4,5\r\n"
			+ "name=  老人 \r\nnote=\r\nauto=1\r\nloop=true\r\nenable=no\r\nrole3End\r\n"
			+ "phase1End\r\nattack:\r\n1\r\nattackEnd\r\nend\r\nscene2End\r\n";

	@Test
	public void sectionsNestAndEndAtTheFirstEndMarkerAfterTheStart() {
		// Each call returns the text strictly between the start marker and the next end marker
		// after it, so the sections can be peeled one inside another.
		String role = Tools.getSubString(Tools.getSubString(Tools.getSubString(S, "scene2:",
				"scene2End"), "phase1:", "phase1End"), "role3:", "role3End");
		assertTrue(role.startsWith("\r\nitemrnd=50"));
		assertTrue(role.endsWith("enable=no\r\n"));
		// The first lowercase "end" after "attack:" is the bare line, not the "End" in attackEnd.
		assertEquals("\r\n1\r\nattackEnd\r\n", Tools.getSubString(S, "attack:", "end"));
		// A missing start, a missing end or a null text each give null.
		assertNull(Tools.getSubString(S, "phase2:", "phase2End"));
		assertNull(Tools.getSubString(S, "scene2:", "scene3End"));
		assertNull(Tools.getSubString(null, "scene2:", "scene2End"));
	}

	@Test
	public void propertiesMatchTheWholeKeyAtALineStart() {
		String role = Tools.getSubString(S, "role3:", "role3End");
		assertArrayEquals(new short[] { 4, 5 }, Tools.getShortArrProperty(role, "item"));
		assertEquals(50, Tools.getByteProperty(role, "itemrnd"));
		// "rnd" does not match "itemrnd", because a key must begin its line and be followed by
		// '='.
		assertNull(Tools.getStrProperty(role, "rnd"));
		// The value is trimmed, and an empty value gives "", not null.
		assertEquals("老人", Tools.getStrProperty(role, "name"));
		assertEquals("", Tools.getStrProperty(role, "note"));
		// Both "1" and "true" read as true, while "no" reads as false.
		assertTrue(Tools.getBooleanProperty(role, "auto"));
		assertTrue(Tools.getBooleanProperty(role, "loop"));
		assertFalse(Tools.getBooleanProperty(role, "enable"));
		// absent keys and a null section
		assertNull(Tools.getStrProperty(role, "face"));
		assertNull(Tools.getByteArrProperty(role, "pos"));
		assertNull(Tools.getStrArrProperty(null, "pos"));
		assertEquals(0, Tools.getShortProperty(null, "count"));
		// Absent numbers give 0 and absent booleans give false.
		assertEquals(0, Tools.getIntProperty(role, "money"));
		assertFalse(Tools.getBooleanProperty(role, "fly"));
	}

	@Test
	public void lineListsSkipBlankLinesAndKeepPositions() {
		String s = "a:\r\n1=金创药\r\n\r\n2=x=y\r\n3=\r\nend\r\nb:\r\n1=4,5\r\n2=6\r\nend\r\n"
				+ "script:\r\n对话,2.你好，年轻人。, 1.好\r\n战斗,1\r\nscriptEnd";
		// Blank lines are skipped and each line splits at its first separator, so "2=x=y" gives
		// "x=y" and "3=" gives "".
		assertArrayEquals(new String[] { "金创药", "x=y", "" },
				Tools.getStrLineArrEx(s, "a:", "end", "="));
		// With a null separator, whole lines are kept.
		assertArrayEquals(new String[] { "1=金创药", "2=x=y", "3=" },
				Tools.getStrLineArrEx(s, "a:", "end", null));
		// Comma lists are flattened across lines: "4,5" and "6" become {4, 5, 6}.
		assertArrayEquals(new short[] { 4, 5, 6 }, Tools.getShortLineArrEx(s, "b:", "end", "="));
		assertArrayEquals(new String[] { "4", "5", "6" },
				Tools.getStrLineArrEx(s, "b:", "end", "=", ","));
		// The Ex2 readers keep one row per line.
		short[][] rows = Tools.getShortLineArrEx2(s, "b:", "end", "=");
		assertArrayEquals(new short[] { 4, 5 }, rows[0]);
		assertArrayEquals(new short[] { 6 }, rows[1]);
		String[][] a = Tools.getStrLineArrEx2(s, "a:", "end", "=");
		assertEquals(3, a.length);
		assertArrayEquals(new String[] { "x=y" }, a[1]);
		// An empty value gives a null row, but the row still takes its place in the array.
		assertNull(a[2]);
		String[][] script = Tools.getStrLineArrEx2(s, "script:", "scriptEnd", null);
		// Script lines split on commas, and the space before "1.好" is trimmed.
		assertArrayEquals(new String[] { "对话", "2.你好，年轻人。", "1.好" }, script[0]);
		assertArrayEquals(new String[] { "战斗", "1" }, script[1]);
		assertNull(Tools.getByteLineArrEx2(s, "c:", "end", "="));
		assertNull(Tools.getIntLineArr(null, "b:", "end"));
	}

	@Test
	public void wrappingKeepsEveryLineWithinTheWidth() {
		String text = "这是一段很长的文字，它要按宽度折成几行。";
		// The width of five wide characters; the 20-character text therefore needs at least four
		// lines.
		int w = Tools.myFont.stringWidth("字字字字字");
		String[] lines = Tools.splitStringByWidth(text, w);
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			assertTrue(Tools.myFont.stringWidth(lines[i]) <= w);
			all.append(lines[i]);
		}
		assertTrue(lines.length >= 4);
		// Wrapping drops nothing; the lines join back to the original text.
		assertEquals(text, all.toString());
		// splitStr first splits at the separator, then wraps each part, giving "短" plus the
		// wrapped lines.
		String[] paged = Tools.splitStr("短\r\n" + text, "\r\n", w);
		assertEquals("短", paged[0]);
		assertEquals(lines.length + 1, paged.length);
		assertArrayEquals(new String[] { "" }, Tools.splitStringByWidth("", w));
		assertNull(Tools.splitStr(null, "\r\n", w));
	}

	@Test
	public void removersReturnNullOnceEmpty() {
		// Every occurrence is removed, so {3, 1, 3} minus 3 leaves {1}.
		short[] a = Tools.removeNumberFromShortArr(new short[] { 3, 1, 3 }, 3);
		assertArrayEquals(new short[] { 1 }, a);
		// Removing the last element gives null, not an empty array.
		assertNull(Tools.removeNumberFromShortArr(a, 1));
		// Removes by index: index 0 of {"a", "b"} leaves {"b"}.
		String[] q = Tools.removeOneFromStrArr(new String[] { "a", "b" }, 0);
		assertArrayEquals(new String[] { "b" }, q);
		assertNull(Tools.removeOneFromStrArr(q, 0));
	}

	@Test
	public void poolCachesByGroupAndFilesAreReadAsUtf8() {
		// The whole file comes back as one string; a missing file gives null.
		assertEquals("info:\r\nname=木剑\r\nend\r\n", Tools.readUTFFile("/tooltest/t.txt"));
		assertNull(Tools.readUTFFile("/tooltest/none.txt"));
		assertNull(Pool.getImageFromPool("/tooltest/none.gf", 1));
		byte[] b = Pool.getFileBytesFromPool("/tooltest/t.txt", 1);
		// A cached file is shared across groups, and the same array comes back.
		assertSame(b, Pool.getFileBytesFromPool("/tooltest/t.txt", 2));
		Pool.clear(2);
		// Clearing group 2 keeps the entry, which group 1 loaded first; clearing group 1 then
		// drops it, and the next read loads a new array.
		assertSame(b, Pool.getFileBytesFromPool("/tooltest/t.txt", 1));
		Pool.clear(1);
		byte[] c = Pool.getFileBytesFromPool("/tooltest/t.txt", 2);
		assertNotSame(b, c);
		Pool.clearAll();
		assertNotSame(c, Pool.getFileBytesFromPool("/tooltest/t.txt", 2));
	}

	@Test
	public void keysMapToTheCodesTheGameCompares() {
		// The soft keys -6 and -7 map to Key's own codes, the digits 2, 4, 6, 8 and 5 map to
		// Canvas game actions, and other keys pass through unchanged.
		assertEquals(Key.LEFT_SOFT, Key.getGameKey(-6));
		assertEquals(Key.RIGHT_SOFT, Key.getGameKey(-7));
		assertEquals(Canvas.UP, Key.getGameKey(Canvas.KEY_NUM2));
		assertEquals(Canvas.LEFT, Key.getGameKey(Canvas.KEY_NUM4));
		assertEquals(Canvas.RIGHT, Key.getGameKey(Canvas.KEY_NUM6));
		assertEquals(Canvas.DOWN, Key.getGameKey(Canvas.KEY_NUM8));
		assertEquals(Canvas.FIRE, Key.getGameKey(Canvas.KEY_NUM5));
		assertEquals(Canvas.KEY_NUM3, Key.getGameKey(Canvas.KEY_NUM3));
		assertEquals(Canvas.KEY_NUM9, Key.getGameKey(Canvas.KEY_NUM9));
		assertEquals(Canvas.KEY_STAR, Key.getGameKey(Canvas.KEY_STAR));
		assertEquals(Canvas.KEY_POUND, Key.getGameKey(Canvas.KEY_POUND));
	}
}
