/**
 * Colour changes on the bytes of an indexed (palette) PNG file: the PLTE chunk is rewritten and
 * its CRC computed again, so the bytes still make an Image. Other PNGs are left as they are.
 * entries names the palette entries to change; null changes them all.
 */
public class ColorTools {
	/**
	 * Built on the first CRC update and reused on every later one.
	 */
	private static int[] crcTable;

	/**
	 * A copy of the PNG whose palette entries all become color (the enemy's hit flash), or null
	 * when the bytes are not an indexed PNG.
	 */
	public static byte[] changePalette(byte[] png, int[] entries, int color) {
		int plte = findPalette(png);
		if (plte < 0) {
			return null;
		}
		// The caller's bytes stay untouched; only the copy is changed.
		byte[] copy = new byte[png.length];
		System.arraycopy(png, 0, copy, 0, png.length);
		// PLTE data holds three bytes per entry, so a 48-byte chunk has 16 entries.
		int n = readInt(copy, plte) / 3;
		for (int i = 0; i < n; i++) {
			// Numbers in entries that are not below n never match any entry.
			if (entries == null || contains(entries, i)) {
				setEntry(copy, plte, i, color);
			}
		}
		updateCrc(copy, plte);
		return copy;
	}

	/**
	 * Adds amount to every colour channel, in place (the bright battle face).
	 */
	public static void changeBright(byte[] png, int amount) {
		int plte = findPalette(png);
		if (plte < 0) {
			return;
		}
		// Skips the 4-byte length and the 4-byte type to reach the RGB bytes.
		int start = plte + 8;
		int end = start + readInt(png, plte);
		for (int i = start; i < end; i++) {
			// Each byte is clamped to 0..255: 250 + 20 gives 255, and 10 - 20 gives 0.
			int c = (png[i] & 0xff) + amount;
			if (c > 255) {
				c = 255;
			} else if (c < 0) {
				c = 0;
			}
			png[i] = (byte) c;
		}
		updateCrc(png, plte);
	}

	/**
	 * Lays the colour of argb over the palette, in place, with the alpha of argb: 255 gives the
	 * plain colour, 0 leaves the palette unchanged.
	 */
	public static void alphaBlend(byte[] png, int[] entries, int argb) {
		int plte = findPalette(png);
		if (plte < 0) {
			return;
		}
		// Only the top byte is the blend weight; the low three bytes are the target colour.
		int a = (argb >>> 24) & 0xff;
		int n = readInt(png, plte) / 3;
		for (int i = 0; i < n; i++) {
			if (entries == null || contains(entries, i)) {
				int p = plte + 8 + i * 3;
				int c = 0;
				for (int k = 0; k < 3; k++) {
					int src = png[p + k] & 0xff;
					// k = 0, 1, 2 picks the red, green and blue byte of argb by shifting 16, 8 and
					// 0.
					int dst = (argb >> (16 - k * 8)) & 0xff;
					// Weighted mean: with a = 128, src 0 and dst 255, the channel becomes
					// 255*128/255 = 128. The three results are packed as 0xRRGGBB for setEntry.
					c = (c << 8) | ((src * (255 - a) + dst * a) / 255);
				}
				setEntry(png, plte, i, c);
			}
		}
		updateCrc(png, plte);
	}

	/**
	 * The offset of the PLTE chunk (its length field), or -1 when the bytes are not a PNG of
	 * colour type 3 or have no palette before the image data.
	 */
	private static int findPalette(byte[] png) {
		// Byte 25 is the colour type in the IHDR data that follows the 8-byte signature; 33 bytes
		// cover the signature and the IHDR chunk.
		if (png == null || png.length < 33 || (png[0] & 0xff) != 0x89 || png[1] != 'P' || png[2] != 'N'
				|| png[3] != 'G' || png[25] != 3) {
			return -1;
		}
		int p = 8;
		// Walks the chunks: each is a length, a type, the data and a 4-byte CRC, hence 12 + len to
		// the next one.
		while (p + 12 <= png.length) {
			int len = readInt(png, p);
			if (png[p + 4] == 'P' && png[p + 5] == 'L' && png[p + 6] == 'T' && png[p + 7] == 'E') {
				return p;
			}
			if (png[p + 4] == 'I' && png[p + 5] == 'D' && png[p + 6] == 'A' && png[p + 7] == 'T') {
				// PLTE must come before IDAT, so meeting IDAT first means there is no palette to
				// change.
				return -1;
			}
			p += 12 + len;
		}
		return -1;
	}

	private static boolean contains(int[] arr, int v) {
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == v) {
				return true;
			}
		}
		return false;
	}

	private static void setEntry(byte[] png, int plte, int index, int color) {
		int p = plte + 8 + index * 3;
		// Only the low 24 bits of color are stored; any alpha byte is dropped.
		png[p] = (byte) (color >> 16);
		png[p + 1] = (byte) (color >> 8);
		png[p + 2] = (byte) color;
	}

	private static int readInt(byte[] b, int p) {
		return ((b[p] & 0xff) << 24) | ((b[p + 1] & 0xff) << 16) | ((b[p + 2] & 0xff) << 8) | (b[p + 3] & 0xff);
	}

	/**
	 * The chunk CRC covers the type and the data (PNG specification, annex D).
	 */
	private static void updateCrc(byte[] png, int chunk) {
		if (crcTable == null) {
			crcTable = new int[256];
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++) {
					if ((c & 1) != 0) {
						c = 0xedb88320 ^ (c >>> 1);
					} else {
						c = c >>> 1;
					}
				}
				crcTable[n] = c;
			}
		}
		// The new CRC is written big-endian into the four bytes right after the data.
		int len = readInt(png, chunk);
		int c = 0xffffffff;
		for (int i = chunk + 4; i < chunk + 8 + len; i++) {
			c = crcTable[(c ^ png[i]) & 0xff] ^ (c >>> 8);
		}
		c = c ^ 0xffffffff;
		int p = chunk + 8 + len;
		png[p] = (byte) (c >>> 24);
		png[p + 1] = (byte) (c >>> 16);
		png[p + 2] = (byte) (c >>> 8);
		png[p + 3] = (byte) c;
	}
}
