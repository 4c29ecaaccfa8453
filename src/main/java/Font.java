/*
 * Draws text with bitmap fonts and holds a table of strings read from a resource. loadFont fills
 * one of five parallel slots (glyph chars, sprite sheet, per-code width and frame tables, spacing,
 * fill color). drawText, measureHeight, getLineHeight and wrapText all read the slot chosen by
 * selectFont, which is slot 0 until it is first called. Lines are split on '~' or '^', and
 * wrapText turns spaces into '^' so that drawText breaks there. drawText fills the static
 * textChars buffer that drawChars then reads, and both clip against the rectangle kept by setClip.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Font {

    /**
     * Filled by loadStrings; getString indexes it directly, so ids run from 0 to the count minus
     * one.
     */
    private static String[] strings;

    public static final String getString(int id) {
        return strings[id];
    }

    public static final void loadStrings(String fileName) throws Exception {
        // The stream holds a short count followed by that many UTF strings; i counts down while j
        // counts up, so the strings keep file order.
        DataInputStream stream = SoundManager.openStream(fileName);
        strings = new String[stream.readShort()];
        int i = strings.length;
        int j = 0;
        while (--i >= 0) {
            strings[(j++)] = stream.readUTF();
        }
        stream.close();
    }

    /**
     * Index into the five-slot arrays below, read by every draw, measure and wrap call.
     */
    private static int currentFont = 0;

    private static String[] fontNames = new String[5];

    private static Sprites[] fontSprites = new Sprites[5];

    private static char[][] fontChars = new char[5][];

    private static byte[][] charWidths = new byte[5][];

    private static short[][] charIndex = new short[5][];

    private static int[] charSpacing = new int[5];

    private static int[] lineSpacing = new int[5];

    private static int[] fontColors = new int[5];

    /**
     * Until setClip or resetClip runs, drawText sets the clip to the full canvas on its first
     * call.
     */
    private static boolean clipSet = false;

    /**
     * The clip is kept as edges: right and bottom are x + width and y + height.
     */
    private static int clipLeft;

    private static int clipTop;

    private static int clipRight;

    private static int clipBottom;

    /**
     * Shared scratch filled by drawText and read by drawChars, so drawChars only works inside a
     * drawText call.
     */
    private static int textLength;

    private static char[] textChars;

    private static int lineHeight;

    /**
     * The font takes the slot already holding its name, so loading it again after each game
     * replaces it, or else the first free slot of five. If all five are in use, i stays -1 and the
     * array writes below fail.
     */
    public static final void loadFont(String fontName)
            throws Exception {
        int i = -1;
        for (int k = 0; k < 5; k++) {
            if (fontNames[k] == null || fontNames[k].equals(fontName)) {
                i = k;
                break;
            }
        }
        DataInputStream stream = SoundManager.openStream(new StringBuffer().append(fontName).append(".fnt").toString());
        // Font file layout: glyph count, char spacing byte, line spacing byte, the glyph chars,
        // then a sprite sheet with one frame per glyph in the same order.
        fontChars[i] = new char[stream.readShort()];
        charSpacing[i] = stream.readByte();
        lineSpacing[i] = stream.readByte();
        int j = 0;
        while (j < fontChars[i].length) {
            fontChars[i][j] = stream.readChar();
            j++;
        }
        fontSprites[i] = new Sprites(stream);
        stream.close();
        // Both tables are indexed by char code, so lookups cover codes 0 to 255.
        charWidths[i] = new byte[256]; /// !!! SE CREAN
        charIndex[i] = new short[256]; /// !!! SE CREAN
        for (j = 0; j < 256; j++) {
            charIndex[i][j] = -1; /// !!! ARRAY LLENO DE FFFF (-1)
        }
        // Maps each glyph's char code to its frame width and frame index; codes with no glyph keep
        // width 0.
        for (j = fontChars[i].length; --j >= 0;) {
            charWidths[i][fontChars[i][j]] = (byte) fontSprites[i].getWidth(j);
            charIndex[i][fontChars[i][j]] = (short) j;
        }
        // -1 means no fill color: drawText leaves the Graphics color alone and drawChars draws no
        // background.
        fontColors[i] = -1;
        fontNames[i] = fontName;
    }

    public static final void unloadFont(String fontName) {
        for (int i = 0; i < 5; i++) {
            if ((fontNames[i] != null) && (fontNames[i].equals(fontName))) {
                fontSprites[i] = null;
                fontChars[i] = null;
                charWidths[i] = null;
                charIndex[i] = null;
                fontNames[i] = null;
                return;
            }
        }
    }

    public static final void selectFont(String fontName) {
        for (int i = 0; i < 5; i++) {
            if ((fontNames[i] != null) && (fontNames[i].equals(fontName))) {
                currentFont = i;
                return;
            }
        }
    }

    public static final void setClip(int x, int y, int width, int height) {
        clipLeft = x;
        clipTop = y;

        clipRight = (x + width);

        clipBottom = (y + height);

        clipSet = true;
    }

    public static final void resetClip() {
        setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }

    public static final void drawStringById(Graphics g, int x, int y, int anchor, int id) {
        drawText(g, x, y, anchor, getString(id));
    }

    public static final void drawText(Graphics g, int x, int y, int anchor, String text) {
        // Null or empty text, or an empty current slot, draws nothing.
        if ((text == null) || (text.length() == 0) || (fontNames[currentFont] == null)) {
            return;
        }
        if (!clipSet) {
            resetClip();
        }
        textChars = text.toCharArray();
        textLength = textChars.length;
        lineHeight = getLineHeight();
        int i = y;
        int j = lineSpacing[currentFont];
        int k;
        int m;
        // Anchor bits follow the Graphics constants: 0x2 centers the block vertically and 0x20
        // puts its bottom at y. Lines are counted as separators plus one for a final plain char;
        // for "A~B" k is 2, so with line height 8 and spacing 2, vertical centering moves y up by
        // 2 * 10 / 2 = 10.
        if (((anchor & 0x2) == 2) || ((anchor & 0x20) == 32)) {
            k = 0;
            for (m = 0; m < textLength; m = m + 1) {
                if ((textChars[m] == '~') || (textChars[m] == '^')) {
                    k++;
                } else if (m == textLength - 1) {
                    k++;
                }
            }
            if ((anchor & 0x2) == 2) {
                i -= k * (lineHeight + j) / 2;
            } else {
                i -= k * (lineHeight + j);
            }
        }
        if (fontColors[currentFont] >= 0) {
            g.setColor(fontColors[currentFont]);
        }
        g.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);

        k = 0;
        boolean bool = false;
        // Line widths are only summed for horizontal centering (0x1) or right alignment (0x8);
        // otherwise i2 stays 0 and x is used as given.
        m = ((anchor & 0x1) == 1) || ((anchor & 0x8) == 8) ? 1 : 0;
        int n = charSpacing[currentFont];
        // The loop stops once a line starts below clipBottom; lines wholly above clipTop are
        // scanned but not drawn.
        while (i <= clipBottom) {
            int i1 = 0;
            int i2 = 0;

            // '~' y '^' separan las líneas
            do {
                // Scans one line: i1 counts its chars up to a separator, and bool is set when the
                // last char of the text is reached.
                char c = textChars[(k + i1)];

                if (k + i1 == textLength - 1) {
                    bool = true;
                }
                if ((c == '~') || (c == '^')) {
                    break;
                }
                if (m != 0) {
                    i2 += charWidths[currentFont][c] + n;
                }
                i1++;
            } while (!bool);
            if ((i1 > 0) && (i + lineHeight >= clipTop)) {
                int i3 = x;
                // Drops the spacing after the last glyph: three glyphs of width 5 with spacing 1
                // give i2 = 18 and i4 = 17, so centering moves x left by 8.
                int i4 = i2 - n;
                if ((anchor & 0x1) == 1) {
                    i3 -= i4 / 2;
                } else if ((anchor & 0x8) == 8) {
                    i3 -= i4;
                }
                drawChars(g, i3, i, k, i1);
            }
            // The + 1 steps over the separator.
            k += i1 + 1;

            i += lineHeight + j;

            if (bool) {
                break;
            }
        }
        // Restores a full-canvas clip on the Graphics whatever setClip held.
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }

    private static final void drawChars(Graphics g, int x, int y, int start, int count) {
        Sprites sprites = fontSprites[currentFont];
        int i = charSpacing[currentFont];
        int j = fontColors[currentFont];
        int k = getLineHeight();
        // Glyphs starting left of clipLeft are skipped but still advance x; the first glyph that
        // would pass clipRight ends the line.
        for (int m = start; m < start + count; m++) {
            char c = textChars[m];
            int n = charWidths[currentFont][c];
            if (x >= clipLeft) {
                if (x + n > clipRight) {
                    return;
                }
                int i1;
                if ((i1 = charIndex[currentFont][c]) >= 0) {
                    if (j >= 0) {
                        // The fill uses the color drawText set and is one line height tall behind
                        // the glyph.
                        g.fillRect(x, y, n, k);
                    }
                    sprites.drawFrame(g, i1, x, y, 0, 0);
                }
            }
            x += n + i;
        }
    }

    /**
     * The text height: the line count times (line height + spacing).
     */
    public static final int measureHeight(String text) {
        // Lines are counted as in drawText: each '~' or '^' adds one, and a final plain char adds
        // one; an empty string gives 0.
        int i = 0;
        int j = text.length();
        for (int k = 0; k < j; k++) {
            char c;
            if ((c = text.charAt(k)) == '~') {
                i++;
            } else if (c == '^') {
                i++;
            } else if (k == j - 1) {
                i++;
            }
        }
        return i * (getLineHeight() + lineSpacing[currentFont]);
    }

    public static final int getLineHeight() {
        // Frame 0's height stands for the height of every line of the current font.
        return fontSprites[currentFont].getHeight(0);
    }

    /**
     * Greedy wrap on a copy of the text. Every char, spaces included, adds its glyph width plus
     * spacing. When the width passes maxWidth and a space was seen on this line, that space
     * becomes '^', i is set back to it and the loop's increment resumes just after it with width
     * 0. A line with no space stays wider than maxWidth.
     */
    public static final String wrapText(String text, int maxWidth) {
        char[] chars = text.toCharArray();
        int lastSpace = -1;
        int actualWidth = 0;
        int spacing = charSpacing[currentFont];
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c == '~' || c == '^') {
                actualWidth = 0;
                lastSpace = -1;
            } else if (c == ' ') {
                lastSpace = i;
            }
            actualWidth += charWidths[currentFont][c] + spacing;
            if (actualWidth > maxWidth && lastSpace != -1) {
                chars[lastSpace] = '^';
                i = lastSpace;
                lastSpace = -1;
                actualWidth = 0;
            }
        }
        return new String(chars);
    }

}
