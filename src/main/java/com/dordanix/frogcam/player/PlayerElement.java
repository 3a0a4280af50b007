package com.dordanix.frogcam.player;

import app.stream.StreamUrls;

import com.dordanix.frogcam.base.api.data.device.DeviceStatus;
import com.dordanix.frogcam.base.utilities.image.ImageElement;

import java.io.Serializable;
import java.util.Date;

/**
 * One page of the player: a camera's stream or a recording, with the texts the player shows for it and the
 * state the page learns while playing (stream URLs, operating status). It names its camera by id.
 */
public class PlayerElement implements Serializable {
    private final String id;
    private final String deviceId;
    private final String sourceName;
    private final Date startTime;
    private final Date endTime;
    private String title;
    private Date date;
    private StreamUrls streamUrls;
    private ImageElement image;
    private DeviceStatus status;

    public PlayerElement(StreamUrls streamUrls, String title, Date date, String sourceName, String deviceId,
                         Date startTime, Date endTime) {
        this.id = deviceId;
        this.deviceId = deviceId;
        this.streamUrls = streamUrls;
        this.title = title;
        this.date = date;
        this.sourceName = sourceName;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getId() { return id; }

    public String getDeviceId() { return deviceId; }

    public String getSourceName() { return sourceName; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public Date getDate() { return date; }

    public Date getStartTime() { return startTime; }

    public Date getEndTime() { return endTime; }

    /** The length of the recording in milliseconds (0 when its times are unknown). */
    public long getDuration() { return startTime == null || endTime == null ? 0 : endTime.getTime() - startTime.getTime(); }

    public StreamUrls getStreamUrls() { return streamUrls; }

    public void setStreamUrls(StreamUrls streamUrls) { this.streamUrls = streamUrls; }

    /** The recording itself, fetched over HTTPS when it is shared. */
    public ImageElement getMedia() { return new ImageElement(streamUrls == null ? null : streamUrls.getHttpsUrl()); }

    /** The file kind a shared recording is saved as. */
    public String getKind() { return "mp4"; }

    public ImageElement getPreviewImage() { return image; }

    public void setImage(ImageElement image) { this.image = image; }

    public DeviceStatus getStatus() { return status; }

    public void setStatus(DeviceStatus status) { this.status = status; }
}
