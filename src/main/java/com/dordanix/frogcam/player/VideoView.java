package com.dordanix.frogcam.player;

import android.content.Context;
import android.view.TextureView;

/** The surface a player page draws the stream on; it keeps the video's aspect ratio inside its bounds. */
public class VideoView extends TextureView {
  private int videoWidth;
  private int videoHeight;

  public VideoView(Context context) {
    super(context);
  }

  public void setVideoSize(int width, int height) {
    videoWidth = width;
    videoHeight = height;
    requestLayout();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = getDefaultSize(videoWidth, widthMeasureSpec);
    int height = getDefaultSize(videoHeight, heightMeasureSpec);
    if (videoWidth > 0 && videoHeight > 0) {
      if (videoWidth * height > width * videoHeight) {
        height = width * videoHeight / videoWidth;
      } else {
        width = height * videoWidth / videoHeight;
      }
    }
    setMeasuredDimension(width, height);
  }
}
