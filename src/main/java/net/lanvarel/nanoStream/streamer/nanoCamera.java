/*
 * Runs an Android device camera as a raw video source and hands each preview frame to registered
 * frame listeners. start() launches a FrameWorker thread and then calls startInternal(), which
 * registers surface listeners, opens and configures the camera, and begins preview with a pool of
 * callback buffers. PreviewCallback passes each filled buffer to the worker through a one-frame
 * slot; the worker delivers it to every FrameListener and returns it to the camera with
 * addCallbackBuffer. Surface events reopen or close the camera, while zoom and display orientation
 * are kept in fields so they survive reopening. The resolution lists and cameraFacing are static,
 * so all instances share them.
 */
package net.lanvarel.nanoStream.streamer;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.TextureView;

import net.lanvarel.nanoStream.streamer.NanoStreamer.SourceType;
import net.lanvarel.nanoStream.streamer.Logger.LogLevel;
import net.lanvarel.nanoStream.streamer.VideoEncoder.VideoFormat;
import net.lanvarel.nanoStream.streamer.VideoEncoder.FrameListener;
import net.lanvarel.nanoStream.streamer.VideoEncoder.VideoEncoding;

import ui.widget.texture.listener.TextureViewListener;

import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Implements Camera.AutoFocusCallback so autofocus results arrive in onAutoFocus, which restores
 * the focus mode and notifies the registered FocusCallbacks.
 */
public class nanoCamera extends PlayerAdapter implements Camera.AutoFocusCallback {
    private Camera.CameraInfo cameraInfo;

    /**
     * Filled once per process by the constructor from getSupportedResolutions; set back to null
     * when probing fails, which makes the next constructor probe again.
     */
    private static List<Resolution> backResolutions;
    private static List<Resolution> frontResolutions;

    private TextureView textureView;
    private SurfaceHolder surfaceHolder;

    /**
     * Camera id passed to Camera.open and getCameraInfo: 0 for back, 1 for front. Being static,
     * the most recently constructed instance decides which camera every instance opens.
     */
    private static int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int frameRate = 15;

    /**
     * The size the caller asked for; setupCamera matches against it on every reopen, while
     * videoWidth and videoHeight hold the size actually in use.
     */
    private int requestedWidth = 320;
    private int requestedHeight = 240;

    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Kept so setupCamera can reapply the orientation through onIntEvent after the camera is
     * reopened.
     */
    private int displayDegrees = 0;

    private VideoFormat videoInfo = null;

    private boolean continuousFocus = false;
    /**
     * Passed to the focus callbacks; when true, onAutoFocus leaves the focus mode unchanged. It is
     * reset to false after every autofocus result.
     */
    private Boolean focusPending;
    private Rect focusArea = null;

    /**
     * Decides whether startPreview installs callback buffers and the frame callback. Only start()
     * sets it; stop() and resume() clear it.
     */
    private Boolean started = false;

    private Camera camera;
    private boolean zoomSupported = false;
    /**
     * Zoom level read back in closeCamera and written again by setupCamera, so zoom survives the
     * camera being closed and reopened.
     */
    private int zoom = 0;
    private List<Integer> zoomRatios = null;

    /**
     * Paused while the frame worker runs and unpaused when it stops.
     */
    private TimestampTracker cameraListener = null;
    private PreviewCallback previewCallback;
    private ErrorCallback errorCallback;

    private final FrameWorker frameWorker;
    private List<FocusCallback> autoFocusCallbacks;
    private List<FrameListener> videoFrameCallbacks;

    private SurfaceTexture surfaceTexture;
    private SurfaceCallback surfaceCallback;
    private TextureListener textureListener;

    /**
     * Buffer pool handed to the camera; startPreview reuses it as long as the computed frame size
     * still equals bufferSize.
     */
    private byte[][] callbackBuffers;
    private int bufferSize;
    /**
     * Set to 17 by setPreviewFormat; startPreview maps 17 to NV21 and 842094169 to YV12 when it
     * updates videoInfo.
     */
    private int previewFormat;

    /**
     * Drives the camera from SurfaceHolder events: creation opens it, destruction closes it, and a
     * size change fully reopens, reconfigures and restarts the preview.
     */
    final class SurfaceCallback implements SurfaceHolder.Callback {
        private nanoCamera camera;

        private SurfaceCallback() {
            camera = nanoCamera.this;
        }

        @Override
        public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Logger.log(LogLevel.INFO, "InternalCamera", "surfaceChanged");
            // Acts only if a camera is already open, so a change after a failed open does nothing.
            if (this.camera.camera != null) {
                try {
                    // createCamera closes the open camera and adds this callback back to the
                    // holder, because closeCamera removes it.
                    this.camera.createCamera();
                    this.camera.setupCamera();
                    this.camera.startPreview(this.camera.previewCallback, this.camera.errorCallback);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public final void surfaceCreated(SurfaceHolder holder) {
            Logger.log(LogLevel.INFO, "InternalCamera", "surfaceCreated");
            this.camera.createCamera();
        }

        @Override
        public final void surfaceDestroyed(SurfaceHolder holder) {
            Logger.log(LogLevel.INFO, "InternalCamera", "surfaceDestroyed");
            this.camera.closeCamera();
        }
    }

    /**
     * Same lifecycle as SurfaceCallback for a TextureView target; startInternal attaches it
     * through a TextureViewListener wrapper.
     */
    final class TextureListener implements TextureView.SurfaceTextureListener {
        private nanoCamera camera;

        private TextureListener() {
            camera = nanoCamera.this;
        }

        @Override
        public final void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            Logger.log(LogLevel.INFO, "InternalCamera", "surfaceCreated");
            this.camera.createCamera();
        }

        @Override
        public final boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            Logger.log(LogLevel.INFO, "InternalCamera", "surfaceDestroyed");
            this.camera.closeCamera();
            // Returning true tells the TextureView it may release the SurfaceTexture itself.
            return true;
        }

        @Override
        public final void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            // Reacts only when the texture differs from the one createCamera stored; a size change
            // on the same texture is ignored.
            if (this.camera.surfaceTexture != texture) {
                Logger.log(LogLevel.INFO, "InternalCamera", "surfaceChanged");
                if (this.camera.camera != null) {
                    try {
                        this.camera.createCamera();
                        this.camera.setupCamera();
                        this.camera.startPreview(this.camera.previewCallback, this.camera.errorCallback);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        @Override
        public final void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    }

    /**
     * A single-slot hand-off from the camera callback thread to a delivery thread. pendingFrame
     * holds at most one frame, and offerFrame refuses a new frame while one is waiting. The
     * preview callback then returns the refused buffer to the camera, so frames are dropped rather
     * than queued.
     */
    final class FrameWorker implements Runnable {
        private nanoCamera camera;
        private boolean running = false;
        private byte[] pendingFrame = null;
        private Thread thread = null;

        private FrameWorker(nanoCamera camera) {
            this.camera = camera;
        }

        private void setRunning(Boolean state) {
            this.running = state;
        }

        public final Boolean isRunning() {
            return this.running;
        }

        /**
         * Clears running so the loop exits after its current pass, unpauses the timestamp tracker,
         * then waits for the thread. An idle loop sleeps only 5 ms, so the join returns promptly
         * unless a listener blocks.
         */
        public final void stopThread() {
            Thread tThread = this.thread;
            setRunning(false);
            this.camera.cameraListener.setPaused(false);
            if (tThread != null) {
                try {
                    tThread.join();
                    return;
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    return;
                }
            }
        }

        @Override
        public final void run() {
            try {
                // Exits once running is cleared or the thread is interrupted.
                while (this.running && !Thread.interrupted()) {
                    synchronized (this) {
                        byte[] tmpFrame = this.pendingFrame;
                        // Emptying the slot before delivery lets offerFrame accept the next frame,
                        // so each buffer is delivered once.
                        this.pendingFrame = null;
                        if (tmpFrame != null) {
                            try {
                                try {
                                    for (FrameListener videoFrameCallback : this.camera.videoFrameCallbacks) {
                                        // Each listener gets a fresh ByteBuffer over the same
                                        // array plus wall-clock milliseconds. It must finish with
                                        // the data before returning, because the array goes back
                                        // to the camera right after.
                                        videoFrameCallback.onFrame(ByteBuffer.wrap(tmpFrame), tmpFrame.length, System.currentTimeMillis());
                                    }
                                } catch (Exception ex) {
                                    // An exception from one listener skips the remaining listeners
                                    // for this frame, but the buffer is still returned below.
                                    Logger.logWithThrowable(LogLevel.ERROR, "InternalCamera", "ERROR", ex);
                                }
                            } catch (Throwable th) {
                                // Errors that are not Exceptions still return the buffer before
                                // propagating; the finally block then ends the worker.
                                if (this.camera.camera != null) {
                                    this.camera.camera.addCallbackBuffer(tmpFrame);
                                }
                                throw th;
                            }
                            // hand the buffer back to the camera for reuse
                            if (this.camera.camera != null) {
                                this.camera.camera.addCallbackBuffer(tmpFrame);
                            }
                        } else {
                            try {
                                // Polls for a new frame every 5 ms while the slot is empty.
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            } finally {
                // Clearing running makes offerFrame refuse further frames. A frame still in the
                // slot is handed back so the camera does not run out of buffers.
                this.running = false;
                this.thread = null;
                if (this.pendingFrame != null) {
                    if (this.camera.camera != null) {
                        this.camera.camera.addCallbackBuffer(this.pendingFrame);
                    }
                    this.pendingFrame = null;
                }
            }
        }

        /**
         * Returns true only when the worker runs, the slot is empty and img is non-null. On false
         * the caller still owns the buffer and must return it.
         */
        public final Boolean offerFrame(byte[] img) {
            if (Boolean.valueOf(this.running) && this.pendingFrame == null && img != null) {
                this.pendingFrame = img;
                return true;
            }
            return false;
        }

        /**
         * running is set before the thread starts so the loop does not exit at once. If starting
         * fails, running and thread are reset and no frames are accepted.
         */
        public final void startThread() {
            setRunning(true);
            try {
                this.thread = new Thread(this);
                this.thread.start();
                this.camera.cameraListener.setPaused(true);
            } catch (Exception ex) {
                this.running = false;
                this.thread = null;
            }
        }
    }

    /**
     * Every non-null buffer either goes to the worker or straight back to the camera, so none
     * leaves the rotation.
     */
    final class PreviewCallback implements Camera.PreviewCallback {
        private nanoCamera camera;

        private PreviewCallback() {
            this.camera = nanoCamera.this;
        }

        @Override
        public final void onPreviewFrame(byte[] data, Camera c) {
            if (data == null) {
                // A null buffer has nothing to return, so it is only logged.
                Logger.log(LogLevel.DEBUG, "InternalCamera", "Error - onPreviewFrame received null buffer from camera - returning");
            } else if (this.camera.frameWorker == null || !this.camera.frameWorker.isRunning()) {
                c.addCallbackBuffer(data);
            } else if (!this.camera.frameWorker.offerFrame(data)) {
                c.addCallbackBuffer(data);
            }
        }
    }

    /**
     * Registered with the camera in startPreview; it ignores every error code.
     */
    final class ErrorCallback implements Camera.ErrorCallback {
        private ErrorCallback() {
        }

        @Override
        public final void onError(int error, Camera camera) {
        }
    }

    /**
     * Unchecked; startPreview throws it when reading the camera parameters fails.
     */
    public static class CameraAlreadyInUseException extends RuntimeException {
        public CameraAlreadyInUseException() {
        }

        public CameraAlreadyInUseException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public CameraAlreadyInUseException(String detailMessage) {
            super(detailMessage);
        }

        public CameraAlreadyInUseException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Any cameraFa other than INTERNAL_FRONT selects the back camera. surface must be a
     * TextureView or a SurfaceHolder; any other object leaves both null, and the camera gets no
     * preview target. The static resolution lists are probed only if either is null.
     */
    public nanoCamera(SourceType cameraFa, int width, int height, int fps, Object surface, boolean continuousFocus, boolean btnState, TimestampTracker listener) {
        this.continuousFocus = continuousFocus;
        this.focusPending = false;
        this.requestedWidth = 320;
        this.requestedHeight = 240;
        this.videoWidth = 0;
        this.videoHeight = 0;
        this.displayDegrees = 0;
        this.videoInfo = null;
        this.started = false;
        this.cameraListener = null;
        this.videoFrameCallbacks = null;
        this.zoomSupported = false;
        this.zoom = 0;
        this.zoomRatios = null;
        Logger.log(LogLevel.INFO, "InternalCamera", "constructor");
        this.cameraListener = listener;
        cameraFacing = 0;
        if (cameraFa == SourceType.INTERNAL_FRONT) {
            cameraFacing = 1;
        }
        this.callbackBuffers = null;
        this.bufferSize = 0;
        this.started = false;
        this.frameRate = fps;
        this.videoWidth = width;
        this.requestedWidth = width;
        this.videoHeight = height;
        this.requestedHeight = height;
        this.textureView = null;
        this.surfaceHolder = null;
        if (surface instanceof TextureView) {
            this.textureView = (TextureView) surface;
        } else if (surface instanceof SurfaceHolder) {
            this.surfaceHolder = (SurfaceHolder) surface;
        }
        this.previewCallback = new PreviewCallback();
        this.errorCallback = new ErrorCallback();
        this.previewFormat = 0;
        // The camera is still null here, so this call changes nothing; the torch is applied only
        // by a later onBoolEvent on an open camera.
        onBoolEvent(btnState);
        new Matrix();
        // Later instances skip probing and reuse the shared lists, so their videoWidth and
        // videoHeight stay at the requested size until setupCamera runs.
        if (backResolutions == null || frontResolutions == null) {
            backResolutions = new ArrayList();
            frontResolutions = new ArrayList();
            Camera c = null;
            try {
                // Opens camera 0 only for probing; a camera held elsewhere makes Camera.open throw
                // a RuntimeException, which the catch below handles.
                c = Camera.open(0);
                if (c != null) {
                    Collections.addAll(backResolutions, getSupportedResolutions(c));
                    if (cameraFacing == 0) {
                        // Stores the nearest supported preview size for the selected camera.
                        // videoInfo below still starts from the requested width and height until
                        // startPreview updates it.
                        int[] res = findPreviewSize(c.getParameters(), width, height);
                        this.videoWidth = res[0];
                        this.videoHeight = res[1];
                        this.zoomSupported = c.getParameters().isZoomSupported();
                        c.getParameters().getMaxZoom();
                        this.zoomRatios = c.getParameters().getZoomRatios();
                    }
                }
                c.release();
                // Camera 1 is probed only when the device reports more than one camera.
                if (Camera.getNumberOfCameras() > 1) {
                    c = Camera.open(1);
                    if (c != null) {
                        Collections.addAll(frontResolutions, getSupportedResolutions(c));
                        if (cameraFacing == 1) {
                            int[] res = findPreviewSize(c.getParameters(), width, height);
                            this.videoWidth = res[0];
                            this.videoHeight = res[1];
                            this.zoomSupported = c.getParameters().isZoomSupported();
                            c.getParameters().getMaxZoom();
                            this.zoomRatios = c.getParameters().getZoomRatios();
                        }
                    }
                    c.release();
                } else {
                    // On a single-camera device the front list holds just one 0x0 entry.
                    frontResolutions.add(new Resolution(0, 0));
                }
            } catch (RuntimeException ex) {
                Logger.log(LogLevel.WARN, "InternalCamera", "Constructor: Failed to open camera to check available resolutions");
                Logger.logWithThrowable(LogLevel.WARN, "InternalCamera", "Disable On the fly camera switching", ex);
                // Nulling both lists makes the next constructor try probing again.
                backResolutions = null;
                frontResolutions = null;
                if (c != null) {
                    c.release();
                }
            }
        }
        this.videoFrameCallbacks = new ArrayList();
        this.autoFocusCallbacks = new ArrayList();
        // Starts as NV21 at the requested size; startPreview overwrites the size and encoding once
        // preview is running.
        this.videoInfo = new VideoFormat(VideoEncoding.VIDEO_ENCODING_RAW_NV21, width, height, fps);
        this.frameWorker = new FrameWorker(this);
    }

    /**
     * Reopens from scratch when a camera is already open: closeCamera removes the holder callback
     * and clears surfaceCallback, so it is saved and added back to keep surface events arriving.
     * If Camera.open fails, camera stays null, and setting the preview target throws inside the
     * try below, which is caught.
     */
    private void createCamera() {
        if (this.camera != null) {
            SurfaceCallback keptCallback = this.surfaceCallback;
            closeCamera();
            if (keptCallback != null && this.surfaceHolder != null) {
                this.surfaceCallback = keptCallback;
                this.surfaceHolder.addCallback(keptCallback);
            }
        }
        Logger.log(LogLevel.INFO, "InternalCamera", "createCamera");
        try {
            if (this.camera == null) {
                this.camera = Camera.open(cameraFacing);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Refreshed on every open so getOrientation reports the camera currently selected.
        this.cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraFacing, this.cameraInfo);
        try {
            if (this.textureView != null) {
                // Kept so onSurfaceTextureSizeChanged can tell whether a new texture has replaced
                // it.
                this.surfaceTexture = this.textureView.getSurfaceTexture();
                this.camera.setPreviewTexture(this.surfaceTexture);
            }
            if (this.surfaceHolder != null) {
                this.camera.setPreviewDisplay(this.surfaceHolder);
            }
        } catch (IOException ex2) {
            ex2.printStackTrace();
        } catch (Exception ex3) {
            ex3.printStackTrace();
        }
    }

    /**
     * Builds one Parameters object with NV21 format, preview size, fps range, recording hint,
     * focus mode, video size and zoom, then applies it in one call. On failure it retries once
     * with the device's original video-size. Afterwards it reads zoom support and reapplies the
     * display orientation.
     */
    private void setupCamera() {
        if (this.camera == null) {
            Logger.log(LogLevel.INFO, "InternalCamera", "setupCamera failed!");
            return;
        }
        Logger.log(LogLevel.INFO, "InternalCamera", "setupCamera");
        this.previewFormat = 0;
        Camera.Parameters parameters = this.camera.getParameters();
        setPreviewFormat(parameters);
        // findPreviewSize returns the request itself when the device lists no sizes; non-positive
        // results also fall back to the request.
        int[] r = findPreviewSize(parameters, this.requestedWidth, this.requestedHeight);
        if (r[0] <= 0 || r[1] <= 0) {
            this.videoWidth = this.requestedWidth;
            this.videoHeight = this.requestedHeight;
        } else {
            this.videoWidth = r[0];
            this.videoHeight = r[1];
        }
        parameters.setPreviewSize(this.videoWidth, this.videoHeight);
        // The device's own video-size, read before any change so the retry below can restore it.
        String tmpVideoSize = parameters.get("video-size");
        setFpsRange(parameters, this.frameRate);
        parameters.setRecordingHint(true);
        List<String> focusModes = parameters.getSupportedFocusModes();
        // With continuous focus it prefers continuous-video, then auto; without it, fixed, then
        // infinity, then auto. If none is supported, the focus mode is left unchanged.
        if (this.continuousFocus) {
            if (focusModes.contains("continuous-video")) {
                Logger.log(LogLevel.DEBUG, "InternalCamera", "set Focus Mode to FOCUS_MODE_CONTINUOS_VIDEO");
                parameters.setFocusMode("continuous-video");
            } else if (focusModes.contains("auto")) {
                Logger.log(LogLevel.DEBUG, "InternalCamera", "set Focus Mode to FOCUS_MODE_AUTO");
                parameters.setFocusMode("auto");
            }
        } else if (focusModes.contains("fixed")) {
            Logger.log(LogLevel.DEBUG, "InternalCamera", "set Focus Mode to FOCUS_MODE_FIXED");
            parameters.setFocusMode("fixed");
        } else if (focusModes.contains("infinity")) {
            Logger.log(LogLevel.DEBUG, "InternalCamera", "set Focus Mode to FOCUS_MODE_INFINITY");
            parameters.setFocusMode("infinity");
        } else if (focusModes.contains("auto")) {
            Logger.log(LogLevel.DEBUG, "InternalCamera", "Failed to disable autofocus set FocusMode to FOCUS_MODE_AUTO");
            parameters.setFocusMode("auto");
        }
        // Matches the video size to the chosen preview size. A {0,0} result means no match, and
        // video-size stays as it was; a 640x480 preview with a listed 640x480 video size sets
        // "640x480".
        r = findVideoSize(parameters, this.videoWidth, this.videoHeight);
        if (r[0] > 0 && r[1] > 0) {
            parameters.set("video-size", String.valueOf(r[0]) + "x" + String.valueOf(r[1]));
        }
        parameters.setZoom(this.zoom);
        boolean failed = false;
        try {
            this.camera.setParameters(parameters);
        } catch (Exception ex) {
            failed = true;
            Logger.logWithThrowable(LogLevel.ERROR, "InternalCamera", "Setting camera parameters failed", ex);
        }
        // retry with the camera's original video size
        if (failed && tmpVideoSize != null) {
            parameters.set("video-size", tmpVideoSize);
            try {
                this.camera.setParameters(parameters);
            } catch (Exception ex2) {
                Logger.logWithThrowable(LogLevel.ERROR, "InternalCamera", "Setting camera parameters failed", ex2);
            }
        }
        // Read from the local parameters. A NumberFormatException or a null list of ratios turns
        // zoom support off.
        this.zoomSupported = parameters.isZoomSupported();
        if (this.zoomSupported) {
            parameters.getMaxZoom();
            try {
                this.zoomRatios = parameters.getZoomRatios();
            } catch (NumberFormatException ex3) {
                ex3.printStackTrace();
                this.zoomSupported = false;
            }
            if (this.zoomRatios == null) {
                this.zoomSupported = false;
            }
        }
        parameters.getMaxNumFocusAreas();
        // The camera has just been reopened, so the stored orientation must be applied again.
        onIntEvent(this.displayDegrees);
    }

    /**
     * Unregisters the surface callback, forgets the texture listener and texture, saves the zoom,
     * stops preview, detaches callbacks and the display, then releases the device. With no camera
     * open, only the listener fields are cleared.
     */
    private void closeCamera() {
        Logger.log(LogLevel.INFO, "InternalCamera", "closeCamera");
        if (this.surfaceHolder != null && this.surfaceCallback != null) {
            this.surfaceHolder.removeCallback(this.surfaceCallback);
            this.surfaceCallback = null;
        }
        if (!(this.textureView == null || this.textureListener == null)) {
            this.textureListener = null;
            this.surfaceTexture = null;
        }
        if (this.camera != null) {
            try {
                // Zoom is saved so it can be restored on reopen; it falls back to 0 when reading
                // fails.
                this.zoom = this.camera.getParameters().getZoom();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
                this.zoom = 0;
            }
            this.camera.stopPreview();
            this.camera.setPreviewCallbackWithBuffer(null);
            this.camera.setErrorCallback(null);
            try {
                this.camera.setPreviewDisplay(null);
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
            Logger.log(LogLevel.ERROR, "InternalCamera", "RELEASING CAMERA");
            this.camera.release();
            this.camera = null;
        }
    }

    /**
     * Shared by start() and resume(). It replaces any previous surface listener, opens and
     * configures the camera only if none is open, and starts preview; an already open camera is
     * only restarted.
     */
    private void startInternal() {
        if (this.surfaceHolder != null) {
            if (this.surfaceCallback != null) {
                this.surfaceHolder.removeCallback(this.surfaceCallback);
                this.surfaceCallback = null;
            }
            this.surfaceCallback = new SurfaceCallback();
            this.surfaceHolder.addCallback(this.surfaceCallback);
            this.surfaceHolder.setType(3);
        }
        if (this.textureView != null) {
            if (this.textureListener != null) {
                this.textureListener = null;
            }
            this.textureListener = new TextureListener();
            // An existing listener is used only if it is a TextureViewListener; with any other
            // type, this class's TextureListener never receives events.
            if (this.textureView.getSurfaceTextureListener() != null) {
                if (this.textureView.getSurfaceTextureListener() instanceof TextureViewListener) {
                    ((TextureViewListener) this.textureView.getSurfaceTextureListener()).setListener(this.textureListener);
                }
            } else {
                this.textureView.setSurfaceTextureListener(new TextureViewListener());
                if (this.textureView.getSurfaceTextureListener() instanceof TextureViewListener) {
                    ((TextureViewListener) this.textureView.getSurfaceTextureListener()).setListener(this.textureListener);
                }
            }
        }
        Logger.log(LogLevel.INFO, "InternalCamera", "starting");
        // Open or setup failures are logged, and the camera != null check below then skips
        // startPreview.
        if (this.camera == null) {
            try {
                createCamera();
                setupCamera();
            } catch (Exception e) {
                Logger.logWithThrowable(LogLevel.ERROR, "InternalCamera", "start: Failed to get camera device", e);
            }
        }
        if (this.camera != null) {
            startPreview(this.previewCallback, this.errorCallback);
        }
        Logger.log(LogLevel.INFO, "InternalCamera", "started");
    }

    /**
     * Clears started, joins the worker and detaches the frame and error callbacks. The camera
     * stays open and preview keeps running, but no frames are delivered.
     */
    @Override
    public void stop() {
        Logger.log(LogLevel.INFO, "InternalCamera", "Stopping");
        this.started = false;
        if (this.frameWorker != null) {
            this.frameWorker.stopThread();
        }
        if (this.camera != null) {
            this.camera.setPreviewCallbackWithBuffer(null);
            this.camera.setErrorCallback(null);
        }
        Logger.log(LogLevel.INFO, "InternalCamera", "Stopped");
    }

    /**
     * cameraInfo is set only by createCamera, so this needs the camera to have been opened once.
     */
    public int getOrientation() {
        return this.cameraInfo.orientation;
    }

    /**
     * Restarts preview with started false, so the picture shows on the surface but no buffers or
     * frame callback are installed until start().
     */
    public void resume() {
        this.started = false;
        startInternal();
    }

    /**
     * On failure or with no camera open, it calls onFailure on each callback. On success it clears
     * focus and metering areas and returns to continuous-video or auto, unless a focus request is
     * pending, then reports the result.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (!success || this.camera == null) {
            Logger.log(LogLevel.INFO, "InternalCamera", "Focus: failed!");
            for (FocusCallback focusCallback : this.autoFocusCallbacks) {
                focusCallback.onFailure();
            }
        } else {
            Logger.log(LogLevel.INFO, "InternalCamera", "Focus: success!");
            if (!this.focusPending) {
                Camera.Parameters p = this.camera.getParameters();
                p.setFocusAreas(null);
                p.setMeteringAreas(null);
                List<String> focusModes = p.getSupportedFocusModes();
                if (focusModes.contains("continuous-video")) {
                    Logger.log(LogLevel.DEBUG, "InternalCamera", "set Focus Mode to FOCUS_MODE_CONTINUOS_VIDEO");
                    p.setFocusMode("continuous-video");
                } else if (focusModes.contains("auto")) {
                    Logger.log(LogLevel.DEBUG, "InternalCamera", "set Focus Mode to FOCUS_MODE_AUTO");
                    p.setFocusMode("auto");
                }
                try {
                    this.camera.setParameters(p);
                } catch (RuntimeException ex) {
                    Logger.logWithThrowable(LogLevel.DEBUG, "InternalCamera", "Failed to set Camera Parameters onAutoFocus callback", ex);
                }
            }
            if (this.autoFocusCallbacks != null) {
                for (FocusCallback autoFocusCallback : this.autoFocusCallbacks) {
                    autoFocusCallback.onSuccess();
                    autoFocusCallback.onFocusResult(this.focusArea, this.focusPending);
                    // Cleared inside the loop, so only the first callback receives the real area
                    // and pending flag; later ones get null and false.
                    this.focusArea = null;
                    this.focusPending = false;
                }
            }
        }
        this.focusPending = false;
    }

    /**
     * Closes the camera and drops the focus callbacks. The frame worker is not stopped here;
     * stop() does that.
     */
    @Override
    public void release() {
        Logger.log(LogLevel.INFO, "InternalCamera", "Releasing");

        closeCamera();

        for (FocusCallback autoFocusCallback : this.autoFocusCallbacks) {
            this.autoFocusCallbacks.remove(autoFocusCallback);
        }
        Logger.log(LogLevel.INFO, "InternalCamera", "Released");
    }

    /**
     * Restarts the worker, waiting for any old thread to exit. started is set before startInternal
     * so startPreview installs the buffers and frame callback.
     */
    @Override
    public void start() {
        if (this.frameWorker != null) {
            if (this.frameWorker.isRunning()) {
                this.frameWorker.stopThread();
            }
            this.frameWorker.startThread();
        }
        this.started = true;
        startInternal();
    }

    /**
     * Returns the exact width and height when listed. Otherwise it picks, among sizes at least as
     * wide as requested, the one whose aspect ratio is closest and within 0.2. It returns {0,0}
     * when nothing qualifies, the list is null or the request is not positive. For 640x480 (ratio
     * 1.333), 1280x720 differs by 0.444 and is rejected, while 800x600 differs by 0 and is chosen.
     */
    public int[] findVideoSize(Camera.Parameters params, int width, int height) {
        Logger.log(LogLevel.INFO, "InternalCamera", "Looking for suitable video size");
        int[] retRes = new int[]{0, 0};
        List<Camera.Size> szVideosizes = params.getSupportedVideoSizes();
        if (szVideosizes == null || width <= 0 || height <= 0) {
            return retRes;
        }
        boolean foundSize = false;
        for (int i = 0; i < szVideosizes.size(); i++) {
            Camera.Size szVideosize = (Camera.Size) szVideosizes.get(i);
            if (!(szVideosize == null || szVideosize.width <= 0 || szVideosize.height <= 0)) {
                if (szVideosize.height != height) {
                    continue;
                } else if (szVideosize.width == width) {
                    foundSize = true;
                    retRes[0] = width;
                    retRes[1] = height;
                    break;
                }
            }
        }
        if (foundSize) {
            return retRes;
        }
        // no exact match: take the size at least as wide with the closest aspect ratio
        double ratio = ((double) width) / ((double) ((double) height));
        // Upper bound on the accepted ratio difference; a strict comparison means the first size
        // wins a tie.
        double ratioDiff = 0.2d;
        for (int j = 0; j < szVideosizes.size(); j++) {
            Camera.Size szVideosize2 = (Camera.Size) szVideosizes.get(j);
            if (!(szVideosize2 == null || szVideosize2.width <= 0 || szVideosize2.height <= 0)) {
                if (szVideosize2.width < width) {
                    continue;
                } else {
                    double ratio2 = Math.abs(ratio - (((double) szVideosize2.width) / ((double) ((double) szVideosize2.height))));
                    if (ratio2 < ratioDiff) {
                        ratioDiff = ratio2;
                        retRes[0] = szVideosize2.width;
                        retRes[1] = szVideosize2.height;
                    }
                }
            }
        }
        return retRes;
    }

    /**
     * Keeps preview sizes whose width is a multiple of 16 and height a multiple of 8, up to
     * 1920x1088. The list is reversed when the smallest kept size is not first. For 1920x1080,
     * 1280x720 and 640x480, the smallest is at index 2, so the result is 640x480, 1280x720,
     * 1920x1080.
     */
    public Resolution[] getSupportedResolutions(Camera c) {
        int i = 0;
        if (c == null) {
            return new Resolution[0];
        }
        List<Resolution> previewSizes = new ArrayList();
        List<Camera.Size> sizes = c.getParameters().getSupportedPreviewSizes();
        Camera.Size smallestSize = null;
        int count = 0;
        for (Camera.Size size : sizes) {
            if (size.width % 16 == 0 && size.height % 8 == 0 && size.width <= 1920 && size.height <= 1088) {
                previewSizes.add(new Resolution(size.width, size.height));
                if (smallestSize == null || smallestSize.height > size.height || smallestSize.width > size.width) {
                    i = count;
                    smallestSize = size;
                }
                count++;
            }
        }
        if (i > 0) {
            Collections.reverse(previewSizes);
        }
        return (Resolution[]) previewSizes.toArray(new Resolution[previewSizes.size()]);
    }

    /**
     * Throws CameraAlreadyInUseException if the parameters cannot be read. Callbacks are detached
     * first; when started is true, the buffer pool is sized from the current preview size and
     * queued before the frame callback goes on. After preview starts, videoInfo takes the actual
     * preview size and encoding.
     */
    private void startPreview(PreviewCallback pc, ErrorCallback ec) throws CameraAlreadyInUseException {
        if (this.camera == null) {
            Logger.log(LogLevel.INFO, "InternalCamera", "startCamera failed!");
            return;
        }
        Logger.log(LogLevel.INFO, "InternalCamera", "startCamera");
        Camera.Parameters parameters = null;
        try {
            parameters = this.camera.getParameters();
            parameters.setZoom(this.zoom);
        } catch (RuntimeException e) {
            throw new CameraAlreadyInUseException(e);
        }
        try {
            this.camera.setPreviewCallbackWithBuffer(null);
            this.camera.setErrorCallback(null);
        } catch (Throwable e2) {
            Logger.logWithThrowable(LogLevel.ERROR, "InternalCamera", "Setting camera parameters failed", e2);
        }
        if (this.started) {
            // YUV 4:2:0 frame size with width aligned to 16 and height aligned to 8
            int previewWidth = parameters.getPreviewSize().width;
            int previewHeight = parameters.getPreviewSize().height;
            int stepWidth = previewWidth;
            if (previewWidth % 16 != 0) {
                stepWidth = ((previewWidth / 16) + 1) << 4;
            }
            previewWidth = stepWidth;
            int stepHeight = previewHeight;
            if (previewHeight % 8 != 0) {
                stepHeight = ((previewHeight / 8) + 1) << 3;
            }
            // For 320x240 this gives 320*240*3/2 = 115200. For 360x270 the sizes round up to
            // 368x272, giving 150144.
            int calcBufferSize = (previewWidth * stepHeight) * 3;
            calcBufferSize /= 2;
            Logger.log(LogLevel.ERROR, "InternalCamera", "Calculated Buffer Size: " + String.valueOf(calcBufferSize));
            // Allocates 15 buffers only when there is no pool or the frame size has changed;
            // otherwise the same arrays are queued again.
            if (this.callbackBuffers == null || this.callbackBuffers.length == 0 || calcBufferSize != this.bufferSize) {
                allocateBuffers(15, calcBufferSize);
            }
            byte[][] buffers = this.callbackBuffers;
            int bufferCount = buffers.length;
            for (int index = 0; index < bufferCount; index++) {
                this.camera.addCallbackBuffer(buffers[index]);
            }
            this.camera.setPreviewCallbackWithBuffer(pc);
        } else {
            this.camera.setPreviewCallbackWithBuffer(null);
        }
        this.camera.setErrorCallback(ec);
        this.camera.startPreview();
        // The preview size the device reports replaces the requested size in videoWidth,
        // videoHeight and videoInfo.
        Camera.Size cameraSize = parameters.getPreviewSize();
        if (cameraSize.width > 0 && cameraSize.height > 0) {
            this.videoWidth = cameraSize.width;
            this.videoHeight = cameraSize.height;
        }
        this.videoInfo.setWidth(this.videoWidth);
        this.videoInfo.setHeight(this.videoHeight);
        // setupCamera resets previewFormat to 0 before setPreviewFormat, so if that call fails,
        // neither branch runs and the encoding stays as before.
        if (17 == this.previewFormat) {
            this.videoInfo.setEncoding(VideoEncoding.VIDEO_ENCODING_RAW_NV21);
        } else if (842094169 == this.previewFormat) {
            this.videoInfo.setEncoding(VideoEncoding.VIDEO_ENCODING_RAW_YV12);
        }
        Logger.log(LogLevel.INFO, "InternalCamera", "Camera.Parameters: " + parameters.flatten());
    }

    /**
     * Removes the first equal listener; it does nothing if the listener is absent.
     */
    @Override
    public void removeFrameListener(FrameListener frameCallback) {
        if (this.videoFrameCallbacks.remove(frameCallback)) {
            Logger.log(LogLevel.DEBUG, "InternalCamera", "remove VideoFrameCallback from List");
        }
    }

    private void allocateBuffers(int count, int size) {
        // halve the number of buffers on each out-of-memory until fewer than 5 would remain
        while (true) {
            try {
                // Allocates count arrays of size bytes each in one call.
                this.callbackBuffers = (byte[][]) Array.newInstance(Byte.TYPE, new int[]{count, size});
                if (this.callbackBuffers != null) {
                    this.bufferSize = size;
                    return;
                }
                return;
            } catch (OutOfMemoryError ex) {
                // Attempts run 15, then 8 (round of 7.5), then 4 buffers; an OutOfMemoryError at 4
                // is rethrown to the caller.
                if (count < 5) {
                    throw ex;
                }
                Logger.logWithThrowable(LogLevel.INFO, "InternalCamera", "Out of memory at " + String.valueOf(count) + " with " + size + " byte.", ex);
                count = (int) Math.round(((double) count) / 2.0d);
            }
        }
    }

    /**
     * Android lists fps ranges scaled by 1000, so 15 fps becomes 15000. A containing range sets
     * delta1 to 0, so no non-containing range can replace it later. With ranges [7500,30000] and
     * [15000,15000], both contain 15000 and the narrower [15000,15000] wins. It returns false when
     * no range was chosen or reading the list threw.
     */
    public boolean setFpsRange(Camera.Parameters params, int framerate) {
        boolean ret = false;
        int fps = framerate * 1000;
        int minRange = 0;
        int maxRange = 0;
        int delta1 = Integer.MAX_VALUE;
        int delta2 = Integer.MAX_VALUE;
        try {
            // prefer the narrowest range containing the target rate, otherwise the nearest range
            Iterator iterator = params.getSupportedPreviewFpsRange().iterator();
            while (iterator.hasNext()) {
                int[] r = (int[]) iterator.next();
                if (fps < r[0] || fps > r[1]) {
                    int tdelta1;
                    if (fps > r[1]) {
                        tdelta1 = fps - r[1];
                        if (delta1 > tdelta1) {
                            maxRange = r[1];
                            minRange = r[0];
                            delta1 = tdelta1;
                        }
                    } else {
                        if (fps >= r[0]) {
                            continue;
                        }
                        tdelta1 = r[0] - fps;
                        if (delta1 > tdelta1) {
                            maxRange = r[1];
                            minRange = r[0];
                            delta1 = tdelta1;
                        }
                    }
                } else if (delta2 > Math.abs(r[1] - r[0])) {
                    maxRange = r[1];
                    minRange = r[0];
                    delta2 = Math.abs(r[1] - r[0]);
                    delta1 = 0;
                }
            }
            if (minRange >= 0 && maxRange > 0) {
                params.setPreviewFpsRange(minRange, maxRange);
                ret = true;
            }
        } catch (Exception e) {
            Logger.logWithThrowable(LogLevel.ERROR, "InternalCamera", "Get supported framerates threw exception", e);
        }
        return ret;
    }

    /**
     * Always requests format 17, which startPreview maps to NV21. If the call throws,
     * previewFormat stays 0 and false is returned.
     */
    public boolean setPreviewFormat(Camera.Parameters parameters) {
        boolean ret = false;
        try {
            parameters.setPreviewFormat(17);
            this.previewFormat = 17;
            return true;
        } catch (Exception ex) {
            Logger.logWithThrowable(LogLevel.ERROR, "InternalCamera", "Camera.Parameters.setPreviewFormat threw exception", ex);
            return ret;
        }
    }

    /**
     * Returns the request when it is listed exactly or when no list is available. Otherwise it
     * returns the listed size with the smallest squared distance, the first one winning ties. For
     * 400x300, 320x240 scores 6400+3600 = 10000 and 640x480 scores 57600+32400 = 90000, so 320x240
     * is returned.
     */
    public int[] findPreviewSize(Camera.Parameters params, int width, int height) {
        Logger.log(LogLevel.INFO, "InternalCamera", "Looking for suitable preview size");
        int[] retRes = new int[]{width, height};
        List<Camera.Size> szPreviewSizes = params.getSupportedPreviewSizes();
        if (szPreviewSizes == null) {
            return retRes;
        }
        boolean foundSize = false;
        for (int i = 0; i < szPreviewSizes.size(); i++) {
            Camera.Size szVideosize = (Camera.Size) szPreviewSizes.get(i);
            if (!(szVideosize == null || szVideosize.width <= 0 || szVideosize.height <= 0)) {
                if (szVideosize.width != width || szVideosize.height != height) {
                    continue;
                } else {
                    foundSize = true;
                    break;
                }
            }
        }
        if (foundSize) {
            return retRes;
        }
        // no exact match: take the size with the smallest squared distance
        long delta = -1;
        for (int j = 0; j < szPreviewSizes.size(); j++) {
            Camera.Size szPreviewsize = (Camera.Size) szPreviewSizes.get(j);
            if (!(szPreviewsize == null || szPreviewsize.width <= 0 || szPreviewsize.height <= 0)) {
                // Casting the first factor makes each product long, so large sizes cannot overflow
                // int.
                long tdelta = (long) (szPreviewsize.width - width) * (szPreviewsize.width - width) + (long) (szPreviewsize.height - height) * (szPreviewsize.height - height);
                // delta starts at -1, so the first valid size is always taken.
                if (((long) 0) <= delta && tdelta >= delta) {
                    continue;
                } else {
                    delta = tdelta;
                    retRes[0] = szPreviewsize.width;
                    retRes[1] = szPreviewsize.height;
                }
            }
        }
        return retRes;
    }

    /**
     * Sets the torch on or off; it does nothing while no camera is open, and failures to apply it
     * are only logged.
     */
    @Override
    public void onBoolEvent(boolean btnState) {
        if (this.camera != null) {
            Camera.Parameters parameter = this.camera.getParameters();
            if (btnState) {
                parameter.setFlashMode("torch");
            } else {
                parameter.setFlashMode("off");
            }
            try {
                this.camera.setParameters(parameter);
            } catch (Exception e) {
                Logger.logWithThrowable(LogLevel.DEBUG, "InternalCamera", "Not able to enable torch", e);
            }
        }
    }

    /**
     * Stores the angle even with no camera open so setupCamera can apply it after the next open.
     */
    @Override
    public void onIntEvent(int degrees) {
        Logger.log(LogLevel.INFO, "InternalCamera", "degrees = " + degrees);
        this.displayDegrees = degrees;
        if (this.camera != null) {
            this.camera.setDisplayOrientation(this.displayDegrees);
        }
    }

    /**
     * Returns the same VideoFormat instance that startPreview keeps updating.
     */
    @Override
    public VideoFormat getFormat() {
        return this.videoInfo;
    }

    /**
     * Appends without checking duplicates, so a listener added twice receives each frame twice.
     */
    @Override
    public void setFrameListener(FrameListener frameCallback) {
        Logger.log(LogLevel.DEBUG, "InternalCamera", "add VideoFrameCallback to List");
        try {
            this.videoFrameCallbacks.add(frameCallback);
        } catch (IllegalArgumentException ex) {
            Logger.logWithThrowable(LogLevel.ERROR, "InternalCamera", "Failed to add VideoFrameCallback to List", ex);
        }
    }
}
