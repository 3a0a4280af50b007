/*
 * Shows the logged-in user's camera event list and plays selected events on top of it. On a fresh
 * start, onCreate puts an EventsFragment into the content container, built from the optional
 * device and event UUID extras of the launching intent. playEvents pushes a PlayerFragment2 over
 * that list, and closing the player navigates back to it.
 */
package com.dordanix.frogcam.cameraactivities;

import android.content.Intent;
import android.os.Bundle;

import app.drawable.ViewIds;
import app.menu.NavigationDrawerActivity;

import com.dordanix.frogcam.base.api.data.device.Device;
import com.dordanix.frogcam.player.PlayerElement;
import com.dordanix.frogcam.player.PlayerFragment2;

import java.util.ArrayList;

public class CameraActivitiesActivity extends NavigationDrawerActivity implements EventsFragment.PlaybackListener, PlayerFragment2.PlayerCallbacks
{
    /**
     * Extra keys are prefixed with this class's canonical name so they cannot collide with keys
     * from other components; either extra may be absent, and then null reaches
     * EventsFragment.newInstance.
     */
    public static final String EXTRA_DEVICE_UUID = CameraActivitiesActivity.class.getCanonicalName() + ".device_uuid";
    public static final String EXTRA_EVENT_UUID  = CameraActivitiesActivity.class.getCanonicalName() + ".event_uuid";

    private void showEventsFragment()
    {
        Intent intent = getIntent();
        EventsFragment fragment = EventsFragment.newInstance(intent.getStringExtra(EXTRA_DEVICE_UUID), intent.getStringExtra(EXTRA_EVENT_UUID));
        // replaceFragment rather than pushFragment, so the events list is the base screen.
        replaceFragment(ViewIds.content_container, fragment);
    }

    @Override
    public void onClipSelected(String clipUuid)
    {

    }

    @Override
    public void onSettingsRequested(Device device)
    {

    }

    @Override
    public void onClipDeleted(String clipUuid)
    {

    }

    @Override
    public void playEvents(ArrayList<PlayerElement> playerElements, int index)
    {
        PlayerFragment2 fragment = PlayerFragment2.newInstance(getSupportFragmentManager(), 2, playerElements, index);
        // Pushed rather than replaced, so navigateBack in onPlayerClosed returns to the events
        // list underneath.
        pushFragment(ViewIds.content_container, fragment);
    }

    @Override
    public void onPlayerClosed()
    {
        navigateBack();
    }

    @Override
    public void onPlayerResumed()
    {

    }

    @Override
    public NavigationDrawerActivity.MenuSection getDefaultSection()
    {
        return NavigationDrawerActivity.MenuSection.Events;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When ensureLoggedIn reports false, onCreate stops and no fragment is shown.
        if(!ensureLoggedIn())
        {
            return;
        }

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragments, and adding the list again would stack a duplicate.
        if(savedInstanceState==null)
        {
            showEventsFragment();
        }
    }
}
