/**
 * Coloured text cut into lines that fit a width: every line keeps the colour it was added with.
 * MyTools.drawScrollText and the SMS screens draw it.
 */
public class ColorfulText {
	public String[] textSplitArr; // null表示没有内容
	public int[] textColor;
	/**
	 * Per line: the number of the addText call it came from, or -1 for an empty line.
	 */
	public int[] indexData;
	/**
	 * Counts addText calls since clear, including calls that produced no lines; indexData stores
	 * this value.
	 */
	int addCount;

	/**
	 * The text is split on separator (none when null), and every piece is wrapped to width.
	 */
	public void addText(String text, int width, String separator, int color) {
		String[] lines;
		if (separator != null) {
			lines = Tools.splitStr(text, separator, width);
		} else {
			lines = Tools.splitStringByWidth(text, width);
		}
		// If the split returns null nothing is added, but addCount still grows.
		for (int i = 0; lines != null && i < lines.length; i++) {
			// Each line grows all three arrays by one through a fresh copy, so they always have
			// the same length.
			int n = getTextLines();
			String[] newText = new String[n + 1];
			int[] newColor = new int[n + 1];
			int[] newIndex = new int[n + 1];
			if (n > 0) {
				System.arraycopy(textSplitArr, 0, newText, 0, n);
				System.arraycopy(textColor, 0, newColor, 0, n);
				System.arraycopy(indexData, 0, newIndex, 0, n);
			}
			newText[n] = lines[i];
			newColor[n] = color;
			// Empty lines get -1 so they belong to no call.
			newIndex[n] = lines[i].length() == 0 ? -1 : addCount;
			textSplitArr = newText;
			textColor = newColor;
			indexData = newIndex;
		}
		addCount++;
	}

	public void addText(String[] texts, int width, String separator, int color) {
		// Each string counts as its own call in indexData.
		for (int i = 0; i < texts.length; i++) {
			addText(texts[i], width, separator, color);
		}
	}

	public void clear() {
		textSplitArr = null;
		textColor = null;
		indexData = null;
		addCount = 0;
	}

	public int getTextLines() {
		if (textSplitArr == null) {
			return 0;
		}
		return textSplitArr.length;
	}
}
