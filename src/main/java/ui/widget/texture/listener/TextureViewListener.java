package ui.widget.texture.listener;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * The preview TextureView's listener: the app sets it on the view, the camera hands it its own listener later.
 * A surface that became available before that is passed on when the listener is set.
 */
public class TextureViewListener implements TextureView.SurfaceTextureListener {
    private TextureView.SurfaceTextureListener listener;
    private SurfaceTexture texture;
    private int width;
    private int height;

    public void setListener(TextureView.SurfaceTextureListener listener) {
        this.listener = listener;
        if (listener != null && texture != null) {
            listener.onSurfaceTextureAvailable(texture, width, height);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        this.texture = texture;
        this.width = width;
        this.height = height;
        if (listener != null) listener.onSurfaceTextureAvailable(texture, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        this.width = width;
        this.height = height;
        if (listener != null) listener.onSurfaceTextureSizeChanged(texture, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        this.texture = null;
        return listener == null || listener.onSurfaceTextureDestroyed(texture);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        if (listener != null) listener.onSurfaceTextureUpdated(texture);
    }
}
