/*
 * Loads sprite sheets in three formats and draws their frames. Format 1 keeps each frame as 16-bit
 * 4444 pixels taken from the shared 256-entry palette; format 2 keeps two 4-bit indices per byte
 * and expands them at draw time through a per-sheet 16-color map into one static buffer; format 4
 * keeps platform Images. Formats 1 and 2 are drawn with DirectGraphics.drawPixels after the anchor
 * adjusts x and y, and format 4 with Graphics.drawImage or, when a transform is given,
 * DirectGraphics.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprites {

    /**
     * Built once: 8 red, 8 green and 4 blue levels scaled to 4 bits with alpha 0xF, at index r *
     * 32 + g * 4 + b, so index 255 is 0xFFFF. Index 192 (r 6, g 0, b 0) is 0, a fully transparent
     * pixel.
     */
    private static final short[] palette = new short[256];
    /**
     * Shared by every format-2 sheet and overwritten on each draw; ensureBuffer only grows it, so
     * it fits the largest frame loaded so far.
     */
    private static short[] pixelBuffer; /// !!! buffer temporeal para convertir imagenes

    private static void ensureBuffer(int size) {
        if (pixelBuffer == null || size > pixelBuffer.length) {
            pixelBuffer = new short[size];
        }
    }

    static {
        int n = 0;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                for (int k = 0; k < 4; k++) {
                    palette[n++] = (i == 6 && j == 0 && k == 0) ? 0 : (short) (0xf000 | i * 15 / 7 << 8 | j * 15 / 7 << 4 | k * 15 / 3);
                }
            }
        }
    }

    private int format;
    private int frameCount;
    private Image[] images;
    private short[][] pixels;
    private byte[][] packedPixels;
    private short[] widths;
    private short[] heights;
    private short[] paletteMap;
    private short[] rawPalette;

    public Sprites(String spr) throws Exception {
        images = null;
        pixels = null;
        packedPixels = null;
        widths = null;
        heights = null;
        paletteMap = null;
        rawPalette = null;
        // Names ending in ".ibs" are read as a packed sheet; any other name loads the resource "/"
        // + name + ".sbi" as a single-frame format-4 Image.
        if (spr.endsWith(".ibs")) { /// !!! VERIFICACIÓN DE EXTENSIÓN DEL RECURSO
            DataInputStream stream = SoundManager.openStream(spr);
            readData(stream);
            stream.close();
            return;
        }
        format = 4;
        frameCount = 1;
        images = new Image[1];
        images[0] = Image.createImage("/" + spr + ".sbi");
        widths = new short[1];
        widths[0] = (short) images[0].getWidth();
        heights = new short[1];
        heights[0] = (short) images[0].getHeight();
    }

    public Sprites(DataInputStream ibStream) throws Exception {
        images = null;
        pixels = null;
        packedPixels = null;
        widths = null;
        heights = null;
        paletteMap = null;
        rawPalette = null;
        readData(ibStream);
    }

    private void readData(DataInputStream stream) throws Exception {
        // Stream layout: format byte, frame count short, then the format's data; any other format
        // value leaves all sizes 0 and no pixel data.
        format = stream.readByte();
        frameCount = stream.readShort();
        widths = new short[frameCount];
        heights = new short[frameCount];
        switch (format) {
            case 1:
                for (int j = 0; j < frameCount; j++) {
                    widths[j] = stream.readShort();
                    heights[j] = stream.readShort();
                }
                pixels = new short[frameCount][];
                for (int k = 0; k < frameCount; k++) {
                    // One palette byte per pixel, row by row: a 16 x 16 frame reads 256 bytes.
                    pixels[k] = new short[widths[k] * heights[k]]; /// !!! CREA EL ESPACIO PARA ALMACENAR SUS PIXELES
                    int m = pixels[k].length;
                    for (int i1 = 0; i1 < m; i1++) {
                        pixels[k][i1] = palette[(stream.readByte() & 0xFF)]; /// !!! (Color a 256)
                    }
                }
                return;
            case 2:
                // Format 2 reads 16 palette indices first, then all frame sizes, then the packed
                // pixels.
                rawPalette = new short[16];
                for (int i = 0; i < 16; i++) {
                    rawPalette[i] = palette[(stream.readByte() & 0xFF)];
                }
                setPalette(rawPalette);
                for (int i = 0; i < frameCount; i++) {
                    widths[i] = stream.readShort();
                    heights[i] = stream.readShort();
                }
                packedPixels = new byte[frameCount][];
                int mayor = 0;

                for (int i = 0; i < frameCount; i++) {
                    int len = widths[i] * heights[i];
                    // Odd pixel counts round up: 15 pixels take 8 bytes, and the buffer needs 16
                    // entries since drawFrame expands whole bytes.
                    int packedLen = len / 2 + (len % 2 == 0 ? 0 : 1);
                    if (packedLen * 2 > mayor) {
                        mayor = packedLen * 2;
                    }
                    packedPixels[i] = new byte[packedLen];
                    for (int y = 0; y < packedLen; y++) {
                        packedPixels[i][y] = stream.readByte();
                    }
                }
                ensureBuffer(mayor); /// VERIFICA Y ENCONTRA EL MAYOR BUFFER PARA CREAR EL pixelbuffer
                return;
            case 4:
                // Format 4 reads every byte size first, then each encoded image in order, decoding
                // it with Image.createImage.
                int[] sizes = new int[frameCount];
                for (int i = 0; i < frameCount; i++) {
                    sizes[i] = stream.readShort();
                }
                images = new Image[frameCount];
                for (int i = 0; i < frameCount; i++) {
                    byte[] imgData = new byte[sizes[i]];
                    for (int y = 0; y < imgData.length; y++) {
                        imgData[y] = stream.readByte();
                    }
                    images[i] = Image.createImage(imgData, 0, imgData.length);
                    widths[i] = (short) images[i].getWidth();
                    heights[i] = (short) images[i].getHeight();
                }
                break;
        }
    }

    private final void setPalette(short[] colors) {
        if (format == 2) {
            // Only format 2 gets a map; the colors are copied into a new 16-entry array.
            paletteMap = new short[16];

            int i = colors.length;
            while (--i >= 0) {
                paletteMap[i] = colors[i];
            }
        }
    }

    public final int getFrameCount() {
        return frameCount;
    }

    public final int getWidth(int i) {
        return widths[i];
    }

    public final int getHeight(int i) {
        return heights[i];
    }

    public final void drawFrame(Graphics g, int frame, int x, int y, int anchor, int transform) {

        int j;
        short[] data;
        DirectGraphics directGraphics;
        if (format == 2) {

            // Expands from the last byte backwards: the high nibble is the earlier pixel, so byte
            // 0x3A at index 0 gives data[0] = map[3] and data[1] = map[10].
            byte[] packed = packedPixels[frame];
            data = pixelBuffer;
            int i;
            j = (i = packed.length) * 2;

            // cada byte guarda dos píxeles de 4 bits
            while (--i >= 0) {

                data[(--j)] = paletteMap[(packed[i] & 0xF)];

                data[(--j)] = paletteMap[(packed[i] >> 4 & 0xF)];
            }
        } else if (format == 1) {

            data = pixels[frame];
        } else {
            // Every format other than 1 and 2 draws its Image; anchor goes straight to the
            // Graphics call.
            if (transform == 0) {
                g.drawImage(images[frame], x, y, anchor);

                return;
            }

            directGraphics = DirectUtils.getDirectGraphics(g);

            directGraphics.drawImage(images[frame], x, y, anchor, transform);

            return;
        }
        // Anchor bits as in Graphics: 8 right, 1 horizontal center, 32 bottom, 2 vertical center;
        // a 20-wide frame centered at x = 50 is drawn from 40.
        if (anchor != 0) {
            if ((anchor & 0x8) == 8) {
                x -= widths[frame];
            } else if ((anchor & 0x1) == 1) {
                x -= widths[frame] / 2;
            }
            if ((anchor & 0x20) == 32) {
                y -= heights[frame];

            } else if ((anchor & 0x2) == 2) {
                y -= heights[frame] / 2;
            }
        }
        directGraphics = DirectUtils.getDirectGraphics(g);

        // The scan length equals the frame width, so only width * height entries are read from
        // data even when the shared buffer is longer.
        directGraphics.drawPixels(data, true, 0, widths[frame], x, y, widths[frame], heights[frame], transform, 4444);
    }
}
