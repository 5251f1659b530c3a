// Stand-in for the camera library's frame size: width (a) and height (b).
package com.otaliastudios.cameraview;

public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int a() {
        return width;
    }

    public int b() {
        return height;
    }
}
