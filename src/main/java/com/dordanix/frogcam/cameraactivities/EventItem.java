/*
 * Holds one row of the camera activities list: display texts, a thumbnail and the source Event.
 * All values except the selection flag are set once in the constructor and only read back through
 * getters.
 */
package com.dordanix.frogcam.cameraactivities;

import com.dordanix.frogcam.base.api.data.Event;
import com.dordanix.frogcam.base.utilities.image.ImageElement;

public class EventItem {

    private String title = null;
    private String category = null;
    private String date = null;
    private String description = null;
    private ImageElement image;
    /**
     * Kept so playback and scrolling can reach the event's UUID, device and clip data behind the
     * row.
     */
    private Event event;
    /**
     * The only value that can change after construction; the constructor does not set it.
     */
    private boolean selected = false;

    public EventItem(String title, String category, String date, String description,
                     ImageElement image, Event event) {
        this.title = title;
        this.category = category;
        this.date = date;
        this.description = description;
        this.image = image;
        this.event = event;
    }

    public String getDate() {
        return date;
    }

    public String getCategory() {
        return category;
    }

    public Event getEvent() {
        return this.event;
    }

    public ImageElement getImage() {
        return this.image;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
