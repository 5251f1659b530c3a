// Stand-in for the camera library's preview frame: its bytes (c), size and int (e).
package com.otaliastudios.cameraview;

public class Frame {
    private final byte[] data;
    private final Size size;
    private final int format;

    public Frame(byte[] data, Size size, int format) {
        this.data = data;
        this.size = size;
        this.format = format;
    }

    public byte[] c() {
        return data;
    }

    public Size getSize() {
        return size;
    }

    public int e() {
        return format;
    }
}
