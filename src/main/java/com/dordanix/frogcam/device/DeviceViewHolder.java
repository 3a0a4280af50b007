package com.dordanix.frogcam.device;

import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dordanix.frogcam.base.Button;
import com.dordanix.frogcam.base.TextView;
import com.dordanix.frogcam.base.api.data.device.Device;
import com.dordanix.frogcam.base.ui.ViewHolderBase;

/** The views of one camera row of the device list and the device it shows. */
public class DeviceViewHolder extends ViewHolderBase
{
    private TextView primaryText, secondaryText, tertiaryText, statusText, detailText;
    private FrameLayout previewContainer, actionContainer, badgeContainer;
    private ImageButton alertsButton, settingsButton, menuButton;
    private ProgressBar loadingIndicator, refreshIndicator;
    private ImageView thumbnailImage, previewImage;
    private Button actionButton;
    private Device deviceStatus;

    public TextView getPrimaryText() { return primaryText; }
    public void setPrimaryText( TextView view ) { primaryText = view; }
    public TextView getSecondaryText() { return secondaryText; }
    public void setSecondaryText( TextView view ) { secondaryText = view; }
    public TextView getTertiaryText() { return tertiaryText; }
    public void setTertiaryText( TextView view ) { tertiaryText = view; }
    public TextView getStatusText() { return statusText; }
    public void setStatusText( TextView view ) { statusText = view; }
    public TextView getDetailText() { return detailText; }
    public void setDetailText( TextView view ) { detailText = view; }
    public FrameLayout getPreviewContainer() { return previewContainer; }
    public void setPreviewContainer( FrameLayout view ) { previewContainer = view; }
    public FrameLayout getActionContainer() { return actionContainer; }
    public void setActionContainer( FrameLayout view ) { actionContainer = view; }
    public FrameLayout getBadgeContainer() { return badgeContainer; }
    public void setBadgeContainer( FrameLayout view ) { badgeContainer = view; }
    /** The alerts button inside the preview container (the container takes the click). */
    public void onMenuButtonClick( ImageButton view ) { alertsButton = view; }
    /** The settings button inside the action container (the container takes the click). */
    public void onMenuButtonLongClick( ImageButton view ) { settingsButton = view; }
    public ImageButton getMenuButton() { return menuButton; }
    public void setMenuButton( ImageButton view ) { menuButton = view; }
    public ProgressBar getLoadingIndicator() { return loadingIndicator; }
    public void setLoadingIndicator( ProgressBar view ) { loadingIndicator = view; }
    public ProgressBar getRefreshIndicator() { return refreshIndicator; }
    public void setRefreshIndicator( ProgressBar view ) { refreshIndicator = view; }
    public ImageView getThumbnailImage() { return thumbnailImage; }
    public void setThumbnailImage( ImageView view ) { thumbnailImage = view; }
    public ImageView getPreviewImage() { return previewImage; }
    public void setPreviewImage( ImageView view ) { previewImage = view; }
    public Button getActionButton() { return actionButton; }
    public void setActionButton( Button view ) { actionButton = view; }
    public Device getDeviceStatus() { return deviceStatus; }
    public void setDeviceStatus( Device device ) { deviceStatus = device; }
}
