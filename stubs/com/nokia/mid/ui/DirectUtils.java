/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves. It holds only
 * what GameCanvas calls: a DirectGraphics over a Graphics. Drawing goes through Graphics.drawRGB;
 * reading takes the pixels of the image that MicroEmulator's Graphics draws on.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

import org.microemu.device.DisplayGraphics;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength,
                                   int x, int y, int width, int height, int manipulation, int format) {
                g.drawRGB(pixels, offset, scanlength, x, y, width, height, transparency);
            }

            public void getPixels(int[] pixels, int offset, int scanlength,
                                  int x, int y, int width, int height, int format) {
                ((DisplayGraphics) g).getImage().getRGB(pixels, offset, scanlength, x, y, width, height);
            }
        };
    }
}
