// Stand-in for the camera library's CameraView (the camera is a device): a plain view that keeps
// its frame processors and lifecycle owner. No camera runs; a caller hands frames to a processor.
package com.otaliastudios.cameraview;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {
    private final List<FrameProcessor> frameProcessors = new ArrayList<>();
    private LifecycleOwner lifecycleOwner;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFrameProcessor(FrameProcessor processor) {
        frameProcessors.add(processor);
    }

    /**
     * Only stores it, unlike the library, which observes its lifecycle.
     */
    public void setLifecycleOwner(LifecycleOwner owner) {
        lifecycleOwner = owner;
    }
}
