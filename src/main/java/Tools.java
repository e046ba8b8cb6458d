/*
 * Reads resources into bytes or UTF-8 text and parses the game's text tables. getSubString cuts a
 * section between markers, and getStrProperty finds key=value lines. The line-list readers trim a
 * section's non-blank lines, can strip a label, and split values on commas; every number is parsed
 * as an int and then narrowed. Missing input passes through as null at each stage instead of
 * throwing, and an empty number reads as 0. Wrapping measures myFont character by character, and
 * the drawing helpers cut frames from sheets and apply anchors themselves.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers: the reader of the text tables under /bin (sections, key=value properties, line
 * lists), splitting and wrapping text to a pixel width, array helpers and small drawing routines.
 */
public class Tools {

	/**
	 * Wrapping widths and row heights are measured with this font.
	 */
	public static Font myFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	// Height of one text row: the font height and a 2-pixel gap.
	public static int FONT_ROW_SPACE = myFont.getHeight() + 2;

	// ---------------------------------------------------------------- resources

	/**
	 * The whole resource as bytes, null when it is absent.
	 */
	public static byte[] getBytesFromFileEx(String path) {
		// getResourceAsStream returns null for a missing resource rather than throwing, and that
		// null is passed on.
		InputStream in = Tools.class.getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 1024-byte chunks until read returns -1, so the length need not be known in
			// advance.
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream is closed on every path; a failure to close is ignored because the bytes
			// are already copied.
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The whole resource as UTF-8 text, null when it is absent.
	 */
	public static String readUTFFile(String path) {
		byte[] b = getBytesFromFileEx(path);
		if (b == null) {
			return null;
		}
		try {
			// A runtime lacking UTF-8 throws UnsupportedEncodingException, which is an
			// IOException, and the platform default encoding is used instead.
			return new String(b, "UTF-8");
		} catch (IOException e) {
			return new String(b);
		}
	}

	// ---------------------------------------------------------------- sections and properties

	/**
	 * The text after start and before the first end after it, markers excluded. Null for a null
	 * text or when either marker is missing.
	 */
	public static String getSubString(String s, String start, String end) {
		if (s == null) {
			return null;
		}
		int i = s.indexOf(start);
		if (i < 0) {
			return null;
		}
		// The search for end starts after the start marker, so an end marker before it is not
		// matched: for "a:x|b:y|" with start "b:" and end "|", the result is "y".
		i += start.length();
		int j = s.indexOf(end, i);
		if (j < 0) {
			return null;
		}
		return s.substring(i, j);
	}

	/**
	 * The trimmed value of the line "key=value"; the key with its "=" must stand at the start of a
	 * line, so "item" does not find "itemrnd=". Null when absent.
	 */
	public static String getStrProperty(String s, String key) {
		if (s == null) {
			return null;
		}
		String k = key + "=";
		int i = -1;
		if (s.startsWith(k)) {
			i = 0;
		} else {
			// A key indented on its line is not found, since the match needs the newline directly
			// before it.
			i = s.indexOf("\n" + k);
			if (i >= 0) {
				// The index found is at the newline, so step over it to the key.
				i++;
			}
		}
		if (i < 0) {
			return null;
		}
		i += k.length();
		// The value runs to the next newline or to the end of the text; trim also removes a
		// trailing carriage return from CRLF files.
		int j = s.indexOf('\n', i);
		if (j < 0) {
			j = s.length();
		}
		return s.substring(i, j).trim();
	}

	/**
	 * An absent key gives 0; text that is not a number throws NumberFormatException from str2int.
	 */
	public static int getIntProperty(String s, String key) {
		return toInt(getStrProperty(s, key));
	}

	public static short getShortProperty(String s, String key) {
		// The cast keeps only the low 16 bits, so 40000 reads as -25536.
		return (short) toInt(getStrProperty(s, key));
	}

	public static byte getByteProperty(String s, String key) {
		return (byte) toInt(getStrProperty(s, key));
	}

	/**
	 * True for the values "true" and "1", false otherwise and when absent.
	 */
	public static boolean getBooleanProperty(String s, String key) {
		String v = getStrProperty(s, key);
		return v != null && (v.equals("true") || v.equals("1"));
	}

	/**
	 * The value split on ",", each field trimmed. Null when absent or empty.
	 */
	public static String[] getStrArrProperty(String s, String key) {
		String v = getStrProperty(s, key);
		// An empty value also gives null, not an empty array, so callers test only for null.
		if (v == null || v.length() == 0) {
			return null;
		}
		return splitFields(v);
	}

	public static short[] getShortArrProperty(String s, String key) {
		// For example, "pos=10, 20" gives {10, 20}, an absent key gives null, and the empty field
		// in "1,,2" gives 0.
		return toShortArr(toIntArr(getStrArrProperty(s, key)));
	}

	public static byte[] getByteArrProperty(String s, String key) {
		return toByteArr(toIntArr(getStrArrProperty(s, key)));
	}

	/**
	 * Integer.parseInt of the trimmed text.
	 */
	public static int str2int(String s) {
		// Throws NumberFormatException for non-numeric text and NullPointerException for null;
		// toInt screens out null and empty text first.
		return Integer.parseInt(s.trim());
	}

	// ---------------------------------------------------------------- line lists

	/**
	 * The non-blank lines of the section, trimmed. With a separator a line is "label=value" and
	 * only the value counts (a line without the separator is kept whole); a null or empty
	 * separator keeps the whole line. Null for an absent section or one without lines.
	 */
	private static String[] getLines(String s, String start, String end, String sep) {
		// splitStr passes a null section through, so a missing start or end marker ends here with
		// null.
		String[] lines = splitStr(getSubString(s, start, end), "\n");
		if (lines == null) {
			return null;
		}
		Vector v = new Vector();
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (line.length() == 0) {
				continue;
			}
			// Only the first separator counts: with sep "=", the line "a=b=c" keeps "b=c".
			if (sep != null && sep.length() > 0) {
				int k = line.indexOf(sep);
				if (k >= 0) {
					line = line.substring(k + sep.length()).trim();
				}
			}
			v.addElement(line);
		}
		// A section holding only blank lines gives null, the same as a missing one.
		if (v.size() == 0) {
			return null;
		}
		String[] r = new String[v.size()];
		v.copyInto(r);
		return r;
	}

	/**
	 * The values of the lines, each split on "," and all the pieces joined in order.
	 */
	private static int[] getNumbers(String s, String start, String end, String sep) {
		String[] lines = getLines(s, start, end, sep);
		if (lines == null) {
			return null;
		}
		Vector v = new Vector();
		for (int i = 0; i < lines.length; i++) {
			// The lines are flattened: "1,2" and "3" give {1, 2, 3}, so row boundaries are lost;
			// the Ex2 readers keep them.
			String[] f = splitFields(lines[i]);
			for (int j = 0; j < f.length; j++) {
				v.addElement(f[j]);
			}
		}
		String[] r = new String[v.size()];
		v.copyInto(r);
		return toIntArr(r);
	}

	public static String[] getStrLineArr(String s, String start, String end) {
		return getLines(s, start, end, null);
	}

	public static int[] getIntLineArr(String s, String start, String end) {
		return getNumbers(s, start, end, null);
	}

	public static byte[] getByteLineArr(String s, String start, String end) {
		return toByteArr(getNumbers(s, start, end, null));
	}

	public static String[] getStrLineArrEx(String s, String start, String end, String sep) {
		return getLines(s, start, end, sep);
	}

	/**
	 * As the 4-argument form, with each value split on fieldSep and all the pieces joined.
	 */
	public static String[] getStrLineArrEx(String s, String start, String end, String sep,
			String fieldSep) {
		String[] lines = getLines(s, start, end, sep);
		if (lines == null) {
			return null;
		}
		Vector v = new Vector();
		for (int i = 0; i < lines.length; i++) {
			// The pieces are trimmed, and empty pieces are kept as empty strings.
			String[] f = splitStr(lines[i], fieldSep);
			for (int j = 0; j < f.length; j++) {
				v.addElement(f[j].trim());
			}
		}
		String[] r = new String[v.size()];
		v.copyInto(r);
		return r;
	}

	public static int[] getIntLineArrEx(String s, String start, String end, String sep) {
		return getNumbers(s, start, end, sep);
	}

	public static short[] getShortLineArrEx(String s, String start, String end, String sep) {
		return toShortArr(getNumbers(s, start, end, sep));
	}

	public static byte[] getByteLineArrEx(String s, String start, String end, String sep) {
		return toByteArr(getNumbers(s, start, end, sep));
	}

	/**
	 * One row a line, its value split on "," and the fields trimmed; an empty value gives a null
	 * row.
	 */
	public static String[][] getStrLineArrEx2(String s, String start, String end, String sep) {
		String[] lines = getLines(s, start, end, sep);
		if (lines == null) {
			return null;
		}
		String[][] r = new String[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			// getLines drops blank lines, but a line such as "r1=" with sep "=" leaves an empty
			// value, and so a null row.
			if (lines[i].length() > 0) {
				r[i] = splitFields(lines[i]);
			}
		}
		return r;
	}

	public static short[][] getShortLineArrEx2(String s, String start, String end, String sep) {
		String[][] rows = getStrLineArrEx2(s, start, end, sep);
		if (rows == null) {
			return null;
		}
		short[][] r = new short[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			// A null row stays null through toIntArr and toShortArr.
			r[i] = toShortArr(toIntArr(rows[i]));
		}
		return r;
	}

	public static byte[][] getByteLineArrEx2(String s, String start, String end, String sep) {
		String[][] rows = getStrLineArrEx2(s, start, end, sep);
		if (rows == null) {
			return null;
		}
		byte[][] r = new byte[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			r[i] = toByteArr(toIntArr(rows[i]));
		}
		return r;
	}

	private static String[] splitFields(String s) {
		// Splitting keeps empty fields, so "1, ,3" gives "1", "" and "3" after trimming.
		String[] f = splitStr(s, ",");
		for (int i = 0; i < f.length; i++) {
			f[i] = f[i].trim();
		}
		return f;
	}

	// A null or empty number counts as 0.
	private static int toInt(String s) {
		// Empty counts as 0, so blank fields in a number list do not throw.
		if (s == null || s.length() == 0) {
			return 0;
		}
		return str2int(s);
	}

	private static int[] toIntArr(String[] s) {
		if (s == null) {
			return null;
		}
		int[] r = new int[s.length];
		for (int i = 0; i < s.length; i++) {
			r[i] = toInt(s[i]);
		}
		return r;
	}

	private static short[] toShortArr(int[] a) {
		if (a == null) {
			return null;
		}
		short[] r = new short[a.length];
		for (int i = 0; i < a.length; i++) {
			// Narrowing keeps the low bits, so out-of-range values wrap instead of failing.
			r[i] = (short) a[i];
		}
		return r;
	}

	private static byte[] toByteArr(int[] a) {
		if (a == null) {
			return null;
		}
		byte[] r = new byte[a.length];
		for (int i = 0; i < a.length; i++) {
			r[i] = (byte) a[i];
		}
		return r;
	}

	// ---------------------------------------------------------------- splitting and wrapping

	/**
	 * Splits on the literal separator, keeping empty pieces. Null for a null text.
	 */
	public static String[] splitStr(String s, String sep) {
		if (s == null) {
			return null;
		}
		Vector v = new Vector();
		int i = 0;
		int j;
		// sep must not be empty: indexOf would then find it at i every time, and i would never
		// advance.
		while ((j = s.indexOf(sep, i)) >= 0) {
			v.addElement(s.substring(i, j));
			i = j + sep.length();
		}
		// The tail after the last separator is always added, so "a,b," gives "a", "b" and "", and
		// text with no separator gives one piece.
		v.addElement(s.substring(i));
		String[] r = new String[v.size()];
		v.copyInto(r);
		return r;
	}

	/**
	 * Splits on the separator, then wraps every piece to the pixel width with myFont.
	 */
	public static String[] splitStr(String s, String sep, int width) {
		String[] pieces = splitStr(s, sep);
		if (pieces == null) {
			return null;
		}
		Vector v = new Vector();
		for (int i = 0; i < pieces.length; i++) {
			// A piece is never joined to the next one, so a separator always forces a line break.
			String[] lines = splitStringByWidth(pieces[i], width);
			for (int j = 0; j < lines.length; j++) {
				v.addElement(lines[j]);
			}
		}
		String[] r = new String[v.size()];
		v.copyInto(r);
		return r;
	}

	/**
	 * Wraps the text by characters into lines no wider than width pixels in myFont (a single
	 * wider character keeps a line of its own). An empty text gives one empty line.
	 */
	public static String[] splitStringByWidth(String s, int width) {
		if (s == null) {
			return null;
		}
		Vector v = new Vector();
		int start = 0;
		int lineW = 0;
		for (int i = 0; i < s.length(); i++) {
			int w = myFont.charWidth(s.charAt(i));
			// With 12-pixel characters and width 30, "abcdef" gives "ab", "cd" and "ef", since a
			// third character would make 36.
			if (lineW + w > width && i > start) {
				v.addElement(s.substring(start, i));
				start = i;
				lineW = 0;
			}
			lineW += w;
		}
		v.addElement(s.substring(start));
		String[] r = new String[v.size()];
		v.copyInto(r);
		return r;
	}

	/**
	 * Empty pieces become 0, and a null text gives null.
	 */
	public static int[] splitStrToIntArr(String s, String sep) {
		return toIntArr(splitStr(s, sep));
	}

	public static short[] splitStrToShortArr(String s, String sep) {
		return toShortArr(toIntArr(splitStr(s, sep)));
	}

	public static byte[] splitStrToByteArr(String s, String sep) {
		return toByteArr(toIntArr(splitStr(s, sep)));
	}

	// ---------------------------------------------------------------- arrays
	// Every helper returns a new array; a null array counts as empty, and the removers return
	// null once nothing is left.

	public static boolean intArrContain(int[] a, int v) {
		for (int i = 0; a != null && i < a.length; i++) {
			if (a[i] == v) {
				return true;
			}
		}
		return false;
	}

	public static boolean intArrContain(short[] a, int v) {
		for (int i = 0; a != null && i < a.length; i++) {
			// Short elements widen to int before the compare, so a v outside the short range never
			// matches.
			if (a[i] == v) {
				return true;
			}
		}
		return false;
	}

	public static boolean intArrContain(byte[] a, int v) {
		for (int i = 0; a != null && i < a.length; i++) {
			if (a[i] == v) {
				return true;
			}
		}
		return false;
	}

	public static int[] addToIntArr(int[] a, int v) {
		// Each add copies the whole array, so building n values this way makes n copies;
		// addToIntArr(null, 5) gives {5}.
		int len = a == null ? 0 : a.length;
		int[] r = new int[len + 1];
		if (a != null) {
			System.arraycopy(a, 0, r, 0, len);
		}
		r[len] = v;
		return r;
	}

	public static short[] addToShortArr(short[] a, int v) {
		int len = a == null ? 0 : a.length;
		short[] r = new short[len + 1];
		if (a != null) {
			System.arraycopy(a, 0, r, 0, len);
		}
		// v is narrowed to short as it is stored.
		r[len] = (short) v;
		return r;
	}

	public static byte[] addToByteArr(byte[] a, int v) {
		int len = a == null ? 0 : a.length;
		byte[] r = new byte[len + 1];
		if (a != null) {
			System.arraycopy(a, 0, r, 0, len);
		}
		r[len] = (byte) v;
		return r;
	}

	public static String[] addToStrArr(String[] a, String v) {
		int len = a == null ? 0 : a.length;
		String[] r = new String[len + 1];
		if (a != null) {
			System.arraycopy(a, 0, r, 0, len);
		}
		r[len] = v;
		return r;
	}

	public static short[][] addToShortArr2(short[][] a, short[] row) {
		int len = a == null ? 0 : a.length;
		short[][] r = new short[len + 1][];
		if (a != null) {
			System.arraycopy(a, 0, r, 0, len);
		}
		// The row array itself is stored, not copied.
		r[len] = row;
		return r;
	}

	public static byte[][] addToByteArr2(byte[][] a, byte[] row) {
		int len = a == null ? 0 : a.length;
		byte[][] r = new byte[len + 1][];
		if (a != null) {
			System.arraycopy(a, 0, r, 0, len);
		}
		r[len] = row;
		return r;
	}

	/**
	 * Removes every element equal to v.
	 */
	public static int[] removeNumberFromIntArr(int[] a, int v) {
		if (a == null) {
			return null;
		}
		// With v 3, {3, 1, 3} gives {1} and {3, 3} gives null.
		int n = 0;
		int[] r = new int[a.length];
		for (int i = 0; i < a.length; i++) {
			if (a[i] != v) {
				r[n++] = a[i];
			}
		}
		if (n == 0) {
			return null;
		}
		int[] t = new int[n];
		System.arraycopy(r, 0, t, 0, n);
		return t;
	}

	/**
	 * Removes every element equal to v.
	 */
	public static short[] removeNumberFromShortArr(short[] a, int v) {
		if (a == null) {
			return null;
		}
		int n = 0;
		short[] r = new short[a.length];
		for (int i = 0; i < a.length; i++) {
			// a[i] widens to int, so a v outside the short range removes nothing.
			if (a[i] != v) {
				r[n++] = a[i];
			}
		}
		if (n == 0) {
			return null;
		}
		short[] t = new short[n];
		System.arraycopy(r, 0, t, 0, n);
		return t;
	}

	public static String[] removeOneFromStrArr(String[] a, int index) {
		// A one-element array gives null whatever the index; otherwise a must not be null and
		// index must lie between 0 and length - 1, or arraycopy throws.
		if (a.length <= 1) {
			return null;
		}
		String[] r = new String[a.length - 1];
		System.arraycopy(a, 0, r, 0, index);
		System.arraycopy(a, index + 1, r, index, a.length - index - 1);
		return r;
	}

	public static short[][] removeOneFromShortArr2(short[][] a, int index) {
		if (a.length <= 1) {
			return null;
		}
		short[][] r = new short[a.length - 1][];
		System.arraycopy(a, 0, r, 0, index);
		System.arraycopy(a, index + 1, r, index, a.length - index - 1);
		return r;
	}

	public static byte[] removeOneFromByteArr(byte[] a, int index) {
		if (a.length <= 1) {
			return null;
		}
		byte[] r = new byte[a.length - 1];
		System.arraycopy(a, 0, r, 0, index);
		System.arraycopy(a, index + 1, r, index, a.length - index - 1);
		return r;
	}

	// ---------------------------------------------------------------- drawing

	/**
	 * A .map drawn whole, back and front layers, into an image of the map's size; its tiles
	 * come from the map file's own folder.
	 */
	public static Image getImageByMap(String path) {
		Map map = new Map();
		map.readFile(path);
		// The folder is the path up to and including the last '/', so "/map/a.map" gives "/map/",
		// which Map joins straight onto the tile name.
		map.loadImages(path.substring(0, path.lastIndexOf('/') + 1));
		Image img = Image.createImage(map.getMapWidth(), map.getMapHeight());
		Graphics g = img.getGraphics();
		// A window that covers the whole map makes paintLayer draw every tile.
		map.setViewWindow(0, 0, map.getMapWidth(), map.getMapHeight());
		map.paintBackLayers(g, 0, 0);
		map.paintFrontLayers(g, 0, 0);
		// The tile sheet stays in Pool group 1 after this.
		return img;
	}

	/**
	 * Draws cell frameIndex of a sheet of frameW x frameH cells, numbered left to right, then top
	 * to bottom, with a Sprite transform.
	 */
	public static void drawClipImg(Graphics g, Image img, int frameW, int frameH, int frameIndex,
			int x, int y, int anchor, int transform) {
		if (img == null) {
			return;
		}
		// Cells per sheet row come from the sheet width: on a 64-pixel sheet of 16-pixel cells,
		// index 5 is column 1 of row 1, at (16, 16).
		int cols = img.getWidth() / frameW;
		MyTools.drawRegion(g, img, (frameIndex % cols) * frameW, (frameIndex / cols) * frameH,
				frameW, frameH, transform, x, y, anchor);
	}

	/**
	 * Draws a decimal number from a strip of 12 cells: 0-9, then the minus sign (10) and a
	 * second sign (11).
	 */
	public static void drawNumberImage(Graphics g, int number, int x, int y, Image digits,
			int digitW, int digitH, int anchor) {
		String s = String.valueOf(number);
		// The anchor is applied here to the whole number's width, and each digit is drawn
		// top-left, so -12 with 8-pixel digits and HCENTER starts 12 pixels left of x.
		x = anchorX(x, s.length() * digitW, anchor);
		y = anchorY(y, digitH, anchor);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// '-' maps to cell 10; cell 11 is never chosen here.
			drawClipImg(g, digits, digitW, digitH, c == '-' ? 10 : c - '0', x + i * digitW, y,
					Graphics.LEFT | Graphics.TOP, 0);
		}
	}

	/**
	 * Draws a word of glyph cells (cellW x cellH, numbered from 0 in the sheet) in one row, space
	 * pixels apart; the anchor applies to the whole word.
	 */
	public static void drawWord(Graphics g, Image glyphs, int cellW, int cellH, short[] word,
			int x, int y, int space, int anchor) {
		if (word == null) {
			return;
		}
		// Space counts only between cells: 3 cells 10 wide with space 2 span 34.
		x = anchorX(x, word.length * (cellW + space) - space, anchor);
		y = anchorY(y, cellH, anchor);
		for (int i = 0; i < word.length; i++) {
			drawClipImg(g, glyphs, cellW, cellH, word[i], x + i * (cellW + space), y,
					Graphics.LEFT | Graphics.TOP, 0);
		}
	}

	private static int anchorX(int x, int w, int anchor) {
		// RIGHT is tested before HCENTER, and BOTTOM before VCENTER; any other anchor leaves the
		// point as given.
		if ((anchor & Graphics.RIGHT) != 0) {
			return x - w;
		}
		if ((anchor & Graphics.HCENTER) != 0) {
			return x - w / 2;
		}
		return x;
	}

	private static int anchorY(int y, int h, int anchor) {
		if ((anchor & Graphics.BOTTOM) != 0) {
			return y - h;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			return y - h / 2;
		}
		return y;
	}

	/**
	 * Text with a shadow one pixel down and right.
	 */
	public static void drawFontWithShadow(Graphics g, String s, int x, int y, int color,
			int shadowColor, int anchor) {
		g.setColor(shadowColor);
		// The shadow is drawn first, so the main text covers where the two overlap.
		g.drawString(s, x + 1, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/**
	 * Text with a one-pixel outline all round.
	 */
	public static void drawFontWithShadow2(Graphics g, String s, int x, int y, int color,
			int shadowColor, int anchor) {
		g.setColor(shadowColor);
		// Four offset copies, with no diagonals, then the text on top.
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/**
	 * True when the two rectangles {x, y, w, h} overlap or touch; a 0x0 rectangle is a point.
	 */
	public static boolean checkBoxInter(int x1, int y1, int w1, int h1, int x2, int y2, int w2,
			int h2) {
		// Uses <= on both sides, so a shared edge counts: {0, 0, 10, 10} and {10, 0, 5, 5} give
		// true.
		return x1 <= x2 + w2 && x2 <= x1 + w1 && y1 <= y2 + h2 && y2 <= y1 + h1;
	}
}
