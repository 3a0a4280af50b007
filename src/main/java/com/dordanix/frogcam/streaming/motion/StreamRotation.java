package com.dordanix.frogcam.streaming.motion;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import net.lanvarel.nanoStream.streamer.VideoEncoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An external video source for the recorder: opens the phone camera with the chosen id, shows its preview
 * on the given surface and hands every NV21 preview frame to the encoder's frame listeners.
 */
public class StreamRotation extends VideoEncoder implements Camera.PreviewCallback {
    private final VideoFormat format;
    private final SurfaceHolder holder;
    private final List<FrameListener> listeners = new CopyOnWriteArrayList<>();
    private int cameraId = 0;
    private Camera camera;

    public StreamRotation(int width, int height, int framerate, SurfaceHolder holder) {
        this.format = new VideoFormat(VideoEncoding.VIDEO_ENCODING_RAW_NV21, width, height, framerate);
        this.holder = holder;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    @Override
    public void setFrameListener(FrameListener frameListener) {
        listeners.add(frameListener);
    }

    @Override
    public void removeFrameListener(FrameListener frameListener) {
        listeners.remove(frameListener);
    }

    @Override
    public void start() {
        if (camera == null) {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(format.getWidth(), format.getHeight());
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            try {
                if (holder != null) camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    @Override
    public void release() {
        stop();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public VideoFormat getFormat() {
        return format;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        for (FrameListener listener : listeners) {
            listener.onFrame(ByteBuffer.wrap(data), data.length, System.currentTimeMillis());
        }
    }
}
