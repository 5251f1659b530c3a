// Stand-in for the camera library's frame callback.
package com.otaliastudios.cameraview;

public interface FrameProcessor {
    void process(Frame frame);
}
