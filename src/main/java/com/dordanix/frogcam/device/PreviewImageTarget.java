package com.dordanix.frogcam.device;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.dordanix.frogcam.device.poll.DeviceTask;
import com.dordanix.frogcam.device.poll.TaskFlag;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/** Receives a camera's fresh preview image, shows it in the camera's row and lets the adapter poll on. */
public class PreviewImageTarget implements Target
{
    private final DeviceListAdapter adapter;
    private final DeviceTask task;

    public PreviewImageTarget( DeviceListAdapter adapter, DeviceTask task )
    {
        this.adapter = adapter;
        this.task = task;
    }

    @Override
    public void onBitmapLoaded( Bitmap bitmap, Picasso.LoadedFrom from )
    {
        if ( task.isReady() && task.getDevice().getThumbnailImage().getTag() == this )
        {
            task.getDevice().getThumbnailImage().setImageBitmap( bitmap );
        }
        done();
    }

    @Override
    public void onBitmapFailed( Drawable errorDrawable ) { done(); }

    @Override
    public void onPrepareLoad( Drawable placeHolderDrawable ) { }

    private void done()
    {
        task.removeFlag( TaskFlag.PREVIEW_IMAGE );
        adapter.refreshTask( task );
    }
}
