/*
 * A CameraView that registers itself as its own frame processor. For every frame it passes the
 * results of frame.c(), size.a(), size.b() and frame.e() to an ICC handler. Exceptions thrown
 * during setup and during per-frame handling go to Core.handleException instead of propagating.
 */
package com.dalvodex.wallet;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.dalvodex.wallet.interfaces.ICC;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Frame;
import com.otaliastudios.cameraview.FrameProcessor;
import com.otaliastudios.cameraview.Size;

public class CameraViewEx extends CameraView implements FrameProcessor {
    public CameraViewEx(@NonNull Context context) {
        super(context);
    }

    public CameraViewEx(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private ICC frameHandler;

    /**
     * The handler is stored before registration, so process can use it as soon as frames arrive.
     */
    public void addCameraHandler(ICC frameHandler) {
        try {
            this.frameHandler = frameHandler;
            addFrameProcessor(this);
        } catch (Exception e) {
            com.dalvodex.core.Core.handleException(e);
        }
    }

    public void addOwner(Activity owner) {
        try {
            // The cast throws ClassCastException if the activity is not a LifecycleOwner; that
            // exception is caught and reported.
            setLifecycleOwner((LifecycleOwner)owner);
        } catch (Exception e) {
            com.dalvodex.core.Core.handleException(e);
        }
    }

    @Override
    public void process(@NonNull Frame frame) {
        // Frames that arrive before a handler is set are skipped.
        if (frameHandler != null) {
            try {
                Size size = frame.getSize();
                frameHandler.onFrame(frame.c(), size.a(), size.b(), frame.e());
            } catch (Exception e) {
                com.dalvodex.core.Core.handleException(e);
            }
        }
    }
}
