/*
 * Helper routines for a MIDP game: growing two-dimensional arrays, parsing delimited strings into
 * int, short or byte tables, drawing image regions, scroll bars, auto-scrolling coloured text and
 * paged string lists, and drawing random integers. Drawing methods save the caller's clip
 * rectangle and put it back once they finish. Text scrolling and paging keep their progress in
 * static fields (scrollYOffset, scrollDelay, curPage, maxPage, lineCount), so all callers share
 * one position. setPage must run before drawStringPage so that lineCount and maxPage match the
 * list being shown.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MyTools {

    /**
     * Appends one row by allocating an array one longer and copying the old row references, so a
     * loop of n appends costs O(n²) copies; a null intArr yields a one-row array, and a null
     * addInt is stored as a null row.
     */
    public static int[][] addToIntArr2(int[][] intArr, int[] addInt) {
        int[][] tmp;
        if (intArr == null) {
            tmp = new int[1][];
            tmp[0] = addInt;
        } else {
            tmp = new int[intArr.length + 1][];
            System.arraycopy(intArr, 0, tmp, 0, intArr.length);
            tmp[tmp.length - 1] = addInt;
        }
        return tmp;
    }

    /**
     * Same growth rule as addToIntArr2 but for String rows; despite the parameter names, the rows
     * hold strings.
     */
    public static String[][] addToStringArr2(String[][] intArr,
                                             String[] addInt) {
        String[][] tmp;
        if (intArr == null) {
            tmp = new String[1][];
            tmp[0] = addInt;
        } else {
            tmp = new String[intArr.length + 1][];
            System.arraycopy(intArr, 0, tmp, 0, intArr.length);
            tmp[tmp.length - 1] = addInt;
        }
        return tmp;
    }

    /**
     * Each piece that Tools.splitStr yields for splitStr1 becomes one row parsed with splitStr2 by
     * Tools.splitStrToIntArr. The result is null when source is null, when splitStr returns null,
     * or when it returns an empty array, because the loop then never runs.
     */
    public static int[][] splitStrToIntArr2(String source, String splitStr1,
                                            String splitStr2) {
        int[][] returnArr = null;
        if (source == null) {
            return null;
        }
        String tempArr[];
        tempArr = Tools.splitStr(source, splitStr1);
        returnArr = null;
        if (tempArr == null) {
            return returnArr;
        }
        for (int i = 0; i < tempArr.length; i++) {
            int[] tempArr2 = Tools.splitStrToIntArr(tempArr[i], splitStr2);
            returnArr = addToIntArr2(returnArr, tempArr2);
        }
        return returnArr;
    }

    /**
     * Short counterpart of splitStrToIntArr2, with the same null rules; rows are appended through
     * Tools.addToShortArr2.
     */
    public static short[][] splitStrToShortArr2(String source, String splitStr1,
                                                String splitStr2) {
        short[][] returnArr = null;
        if (source == null) {
            return null;
        }
        String tempArr[];
        tempArr = Tools.splitStr(source, splitStr1);
        returnArr = null;
        if (tempArr == null) {
            return returnArr;
        }
        for (int i = 0; i < tempArr.length; i++) {
            short[] tempArr2 = Tools.splitStrToShortArr(tempArr[i], splitStr2);
            returnArr = Tools.addToShortArr2(returnArr, tempArr2);
        }
        return returnArr;
    }

    /**
     * Byte counterpart of splitStrToIntArr2, with the same null rules; rows are appended through
     * Tools.addToByteArr2.
     */
    public static byte[][] splitStrToByteArr2(String source, String splitStr1,
                                              String splitStr2) {
        byte[][] returnArr = null;
        if (source == null) {
            return null;
        }
        String tempArr[];
        tempArr = Tools.splitStr(source, splitStr1);
        returnArr = null;
        if (tempArr == null) {
            return returnArr;
        }
        for (int i = 0; i < tempArr.length; i++) {
            byte[] tempArr2 = Tools.splitStrToByteArr(tempArr[i], splitStr2);
            returnArr = Tools.addToByteArr2(returnArr, tempArr2);
        }
        return returnArr;
    }

    /**
     * MIDP10, MIDP20 and NOKIA are the values regionType may hold to choose a branch in
     * drawRegion.
     */
    public static final byte MIDP10 = 0; // 剪切函数

    public static final byte MIDP20 = 1;

    public static final byte NOKIA = 2;

    /**
     * Mutable and shared, so setting it changes how every later drawRegion call draws.
     */
    public static byte regionType = MIDP20;

    /**
     * In the MIDP20 branch every argument is passed straight to Graphics.drawRegion; any exception
     * is printed and swallowed, so a bad region never reaches the caller.
     */
    public static void drawRegion(Graphics g, Image src, int x_src, int y_src,
                                  int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        try {
            switch (regionType) {
                case MIDP10:
                    break;

                case MIDP20:
                    g.drawRegion(src, x_src, y_src, width, height, transform, x_dest, y_dest,
                                 anchor);
                    break;

                case NOKIA:
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the region at (clipX, clipY) of size clipWidth×clipHeight to (x, y) using only
     * setClip and drawImage: each setClip exposes one strip or pixel, and the whole image is
     * offset so that the wanted source pixel lands there. A mode with no case draws nothing, but
     * the clip is still restored.
     */
    public static void drawClipImageForMIDP1(Graphics g, int x, int y,
                                             Image image,
                                             int clipX, int clipY,
                                             int clipWidth, int clipHeight,
                                             int mode) {
        if (image == null) {
            return;
        }
        // The old clip is saved because setClip below replaces it rather than narrowing it.
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldWidth = g.getClipWidth();
        int oldHeight = g.getClipHeight();
        switch (mode) {
            // Offsetting by -clipX, -clipY places the source corner exactly at (x, y).
            case Sprite.TRANS_NONE:
                g.setClip(x, y, clipWidth, clipHeight);
                g.drawImage(image, x - clipX, y - clipY, 0);
                break;

            // One-pixel-high rows: destination row y+i shows source row clipY+clipHeight-1-i, so
            // with clipHeight 4, row 0 shows source row clipY+3 and the image appears flipped
            // vertically.
            case Sprite.TRANS_MIRROR_ROT180:
                for (int i = 0; i < clipHeight; i++) {
                    g.setClip(x, y + i, clipWidth, 1);
                    g.drawImage(image, x - clipX, y + i * 2 - clipY - clipHeight +
                        1, 0);
                }
                break;

            // One-pixel-wide columns: destination column x+i shows source column
            // clipX+clipWidth-1-i, so with clipWidth 4, column 0 shows source column clipX+3.
            case Sprite.TRANS_MIRROR:
                for (int i = 0; i < clipWidth; i++) {
                    g.setClip(x + i, y, 1, clipHeight);
                    g.drawImage(image, x + i * 2 - clipX - clipWidth + 1,
                                y - clipY, 0);
                }
                break;

            // Per pixel: destination (x+i, y+j) shows source (clipX+clipWidth-1-i,
            // clipY+clipHeight-1-j), so both axes are reversed at the cost of one drawImage per
            // pixel.
            case Sprite.TRANS_ROT180:
                for (int i = 0; i < clipWidth; i++) {
                    for (int j = 0; j < clipHeight; j++) {
                        g.setClip(x + i, y + j, 1, 1);
                        g.drawImage(image,
                                    x + i * 2 - clipX - clipWidth + 1,
                                    y + j * 2 - clipY - clipHeight + 1,
                                    0);
                    }
                }
                break;

            // In this case and the three after it, i runs over clipHeight along the destination x
            // axis and j over clipWidth along y, so width and height trade places; here
            // destination (x+i, y+j) shows source (clipX+j, clipY+i).
            case Sprite.TRANS_MIRROR_ROT270:
                for (int i = 0; i < clipHeight; i++) {
                    for (int j = 0; j < clipWidth; j++) {
                        g.setClip(x + i, y + j, 1, 1);
                        g.drawImage(image, x + i - j - clipX,
                                    y + j - i - clipY, 0);
                    }
                }
                break;

            // Destination (x+i, y+j) shows source (clipX+j, clipY+clipHeight-1-i).
            case Sprite.TRANS_ROT90:
                for (int i = 0; i < clipHeight; i++) {
                    for (int j = 0; j < clipWidth; j++) {
                        g.setClip(x + i, y + j, 1, 1);
                        g.drawImage(image, x + i - j - clipX,
                                    y + i + j -
                                    clipHeight - clipY + 1, 0);
                    }
                }
                break;

            // Destination (x+i, y+j) shows source (clipX+clipWidth-1-j, clipY+i).
            case Sprite.TRANS_ROT270:
                for (int i = 0; i < clipHeight; i++) {
                    for (int j = 0; j < clipWidth; j++) {
                        g.setClip(x + i, y + j, 1, 1);
                        g.drawImage(image, x + i - clipX - clipWidth + j + 1,
                                    y + j - i - clipY, 0);
                    }
                }
                break;

            // Destination (x+i, y+j) shows source (clipX+clipWidth-1-j, clipY+clipHeight-1-i).
            case Sprite.TRANS_MIRROR_ROT90:
                for (int i = 0; i < clipHeight; i++) {
                    for (int j = 0; j < clipWidth; j++) {
                        g.setClip(x + i, y + j, 1, 1);
                        g.drawImage(image, x + i - clipX - clipWidth + j + 1,
                                    y + i + j -
                                    clipHeight - clipY + 1, 0);
                    }
                }
                break;
        }
        g.setClip(oldX, oldY, oldWidth, oldHeight);
    }

    //滚动条图象
    static Image scrollBar1, scrollBar2;

    /**
     * 在任意位置画滚动条
     * @param g Graphics
     * @param x int
     * @param y int
     * @param height int
     * @param type int
     */
    public static void drawScrollBar(Graphics g, int x, int y, int height,
                                     int barBackColor, int barFaceColor, int percent, int pos, int type) {
        // Passes wide -1, so type 3 falls back to its default width of 6.
        drawScrollBar(g, x, y, -1, height, barBackColor, barFaceColor,
                percent,
                pos, type);
    }

    /**
     * 在任意位置画滚动条
     * @param g Graphics
     * @param x int
     * @param y int
     * @param wide int
     * @param height int
     * @param barBackColor int
     * @param barFaceColor int
     * @param percent int
     * @param pos int
     * @param type int
     */
    public static void drawScrollBar(Graphics g, int x, int y, int wide,
                                     int height,
                                     int barBackColor, int barFaceColor,
                                     int percent, int pos, int type) {
        // percent is the visible share of the content; anything outside 1..100 draws nothing.
        if (percent <= 0) {
            return;
        }
        if (percent > 100) {
            return;
        }
        // Type 1 is a 5-pixel-wide bar with end marks; the 8 pixels reserved for them leave
        // height-8 of track. With height 40, percent 25 and pos 50: barmaxlen 32, barlen 8, free
        // track 24, yAdd 12, so the thumb is filled from y+16.
        if (type == 1) {
            g.setColor(barBackColor);
            g.fillRect(x, y, 5, height);
            g.setColor(barFaceColor);
            g.drawLine(x + 1, y + 2, x + 3, y + 2);
            g.drawLine(x + 2, y + 1, x + 2, y + 1);
            g.drawLine(x + 1, y + height - 3, x + 3, y + height - 3);
            g.drawLine(x + 2, y + height - 2, x + 2, y + height - 2);
            short barmaxlen = (short) (height - 8);
            short barlen = (short) (barmaxlen * percent / 100);
            // Keeps a tiny percent from rounding the thumb down to nothing.
            if (barlen == 0) {
                barlen = 1;
            }
            short barmaxlen1 = (short) (barmaxlen - barlen);
            short yAdd = (short) (barmaxlen1 * pos / 100);
            g.fillRect(x + 1, y + 4 + yAdd, 3, barlen);
        } else if (type == 3) {
            // 图片未载入时只载入，本次不绘制
            if (scrollBar1 == null || scrollBar2 == null) {
                // The images stay in static fields, so loading happens once; the call that loads
                // them returns without drawing.
                scrollBar1 = Pool.getImageFromPool("/sys/gundongtiao01.gf", 1);
                scrollBar2 = Pool.getImageFromPool("/sys/gundongtiao02.gf", 1);
                return;
            }
            //滚动条的宽
            byte width = 6;
            if (wide > 0) {
                width = (byte) wide;
            }
            g.setColor(0xbd9c91);
            g.drawRoundRect(x, y, width - 1, height - 1, 6, 6);
            g.setColor(0xebd4cd);
            g.drawRoundRect(x + 1, y + 1, width - 2 - 1, height - 2 - 1, 6, 6);
            g.setColor(0x6f5b47);
            g.fillRect(x + 2, y + 2, width - 4, height - 4);
            // The same cap image is drawn at the top and, rotated and mirrored through drawRegion,
            // anchored at the bottom.
            g.drawImage(scrollBar1, x, y, Graphics.LEFT | Graphics.TOP);
            drawRegion(g,
                       scrollBar1, 0, 0, scrollBar1.getWidth(),
                       scrollBar1.getHeight(),
                       Sprite.TRANS_MIRROR_ROT180, x, y + height,
                       Graphics.LEFT | Graphics.BOTTOM);
            short barmaxlen = (short) height;
            short barlen = (short) (barmaxlen * percent / 100);
            // The thumb is at least 24 pixels long so that barlen-14 between its two 7-pixel caps
            // stays positive.
            if (barlen < 24) {
                barlen = 24;
            }
            short barmaxlen1 = (short) (barmaxlen - barlen);
            // pos 0..100 moves the thumb across the free track; with height 100, percent 50 and
            // pos 100, barlen 50 and yAdd 50, so the thumb ends at y+100.
            short yAdd = (short) (barmaxlen1 * pos / 100);
            int curY = y + yAdd;

            g.setColor(0xfbefeb);
            g.fillRect(x, curY + 7, width, barlen - 14);
            g.setColor(0x6f5b47);
            g.drawRect(x, curY + 7, width - 1, barlen - 14 - 1);

            g.drawImage(scrollBar2, x, curY, Graphics.LEFT | Graphics.TOP);
            drawRegion(g,
                       scrollBar2, 0, 0, scrollBar2.getWidth(),
                       scrollBar2.getHeight(),
                       Sprite.TRANS_MIRROR_ROT180, x, curY + barlen,
                       Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    /**
     * 在任意位置画多彩字符串
     * @param g Graphics
     * @param text ColorfulText
     * @param x int
     * @param y int
     * @param w int
     * @param h int
     * @param lineSpace int
     * @param scrollDelayMax int
     */
    public static void drawScrollText(Graphics g, ColorfulText text,
                                      int x, int y,
                                      int w, int h, int lineSpace,
                                      int scrollDelayMax) {
        // Draws every non-empty line offset by the shared scrollYOffset inside a clip of w×h, then
        // advances the scroll state by one frame; the caller's clip is restored at the end.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        g.setClip(x, y, w, h);

        // The byte cast means a line height above 127 would wrap around.
        byte wordH = (byte) Tools.FONT_ROW_SPACE;
        if (lineSpace > 0) {
            wordH = (byte) lineSpace;
        }
        int color = 0x000000;
        short totalLine = (short) text.getTextLines();
        //显示数据到屏幕
        for (int i = 0; i < totalLine; i++) {
            if (text.indexData[i] != -1)
            { //判断当前行是否有数据
                color = text.textColor[i]; //画字符
                g.setColor(color);
                g.drawString(text.textSplitArr[i], x, scrollYOffset + y + i * wordH,
                             Graphics.LEFT | Graphics.TOP);
            }
        }
        //控制滚动
        //画布坐标开始滚动
        if (scrollYOffset + totalLine * wordH > h) {
            if (scrollDelay < scrollDelayMax) { //每次滚动停留时间
                scrollDelay++;
            } else {
                scrollYOffset--;
                //如果所有字符显示完，重新开始计时
                if (scrollYOffset + totalLine * wordH <= h) {
                    scrollDelay = 0;
                }
            }
        } else {
            // Once everything fits, a second wait of scrollDelayMax frames passes before the
            // offset snaps back to 0, so the text pauses at its end before restarting from the
            // top.
            if (scrollDelay < scrollDelayMax) {
                scrollDelay++;
            } else { //画板坐标开始滚动第一行字符的坐标归零
                if (scrollYOffset < 0) {
                    scrollYOffset = 0;
                    scrollDelay = 0;
                }
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Decodes a whole byte array as an image; a null array gives null, and the path argument plays
     * no part in the result.
     */
    public static Image getImageByBytes(byte[] imgBytes, String path) {
        if (imgBytes == null) {
            return null;
        }
        return Image.createImage(imgBytes, 0, imgBytes.length);
    }

    /**
     * 获得一个整形数的位数
     * @param intNum int
     * @return int
     */
    public static int getNumberLength(int intNum) {
        // Counts characters of the decimal form, so the minus sign counts: -45 gives 3 and 0 gives
        // 1.
        return String.valueOf(intNum).length();
    }

    /**
     * Width of one wide character in Tools.myFont, measured once when the class loads.
     */
    static short FONT_W = (short) Tools.myFont.stringWidth("字");

    //文字
    static short curPage, maxPage;

    /**
     * Lines per page; stays 6 until setPage recomputes it.
     */
    static byte lineCount = 6;

    /**
     * Resets to the first page and derives lines per page from the box height; boxHeight must be
     * at least Tools.FONT_ROW_SPACE or lineCount is 0 and the division below throws. With 13
     * lines, box 100 and row space 16: lineCount 6, maxPage 2, the remainder raises it to 3.
     */
    public static void setPage(int arrLen, int boxHeight) {
        maxPage = curPage = 0;
        lineCount = (byte) (boxHeight / Tools.FONT_ROW_SPACE);
        maxPage = (short) (arrLen / lineCount);
        if (arrLen % lineCount != 0) {
            maxPage++;
        }
    }

    public static void drawStringPage(Graphics g, String[] noteArr,
                                      int x, int y, int w, int h, int color, int anchor) {
        if (noteArr == null) {
            return;
        }
        // newX turns x into the anchor point the anchor flags expect: x for LEFT, x+w for RIGHT,
        // x+w/2 for HCENTER.
        int newX = x;
        //居左时不变
        if ( (anchor & Graphics.LEFT) != Graphics.LEFT) {
            //居右
            if ( (anchor & Graphics.RIGHT) == Graphics.RIGHT) {
                newX = x + w;
            }
            //水平靠中
            else if ( (anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                newX = x + w / 2;
            }
        }
        g.setColor(color);
        int i = 0;
        // Draws only the current page: with curPage 1 and lineCount 6, indices 6 to 11, stopping
        // early at the end of the array, with index 6 at y.
        for (i = curPage * lineCount;
             i < noteArr.length && i < curPage * lineCount + lineCount; i++) {
            g.drawString(noteArr[i], newX,
                         y + (i - curPage * lineCount) * Tools.FONT_ROW_SPACE,
                         anchor);
        }
        // A bar is drawn just right of the box only when there is more than one page; with maxPage
        // 4 and curPage 2 it gets percent 25 and pos 66, and maxPage > 1 keeps maxPage-1 from
        // being zero.
        if (maxPage > 1) {
            drawScrollBar(g,
                          x + w, y, h, ScrollPan.scrollBarBackColor,
                          ScrollPan.scrollBarFaceColor,
                          100 / maxPage, curPage * 100 / (maxPage - 1),
                          3);
        }
    }

    /**
     * Returns a value in startInt..endInt inclusive from the shared SceneCanvas.ran: for 3..5, 3
     * plus a non-negative value modulo 3.
     */
    public static int getRandInt(int startInt,
                                 int endInt) {
        return startInt +
            Math.abs(SceneCanvas.ran.nextInt()) % (endInt - startInt + 1);
    }

    /**
     * Frame counter for drawScrollText's pauses, shared by every scrolling text.
     */
    public static short scrollDelay = 0, maxScrollDelay;

    /**
     * drawScrollText adds scrollYOffset to each line's y; it is zero or negative while text
     * scrolls up.
     */
    public static short scrollXOffset = 0, scrollYOffset = 0;

    public static final byte NONE = 0;

    public static final byte OK = 1;

    public static final byte RETURN = 2;

    /**
     * Equals OK | RETURN, so the flags can be tested bitwise.
     */
    public static final byte OK_and_RETURN = 3;

    public static Image imgOkAndReturn; // 确定
}
