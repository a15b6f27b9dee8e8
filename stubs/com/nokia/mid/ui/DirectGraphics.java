/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves. It holds only
 * what GameCanvas calls: ARGB pixel transfer to and from a Graphics.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {

    int TYPE_INT_8888_ARGB = 8888;

    void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength,
                    int x, int y, int width, int height, int manipulation, int format);

    void getPixels(int[] pixels, int offset, int scanlength,
                   int x, int y, int width, int height, int format);
}
