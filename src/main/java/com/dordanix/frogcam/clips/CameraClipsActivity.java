/*
 * Hosts the clips list and the clip player inside the navigation drawer screen. The list fragment
 * is added once under the tag "tag_clips_fragment", and that tag is how deletion callbacks find it
 * again. Starting playback pushes a player fragment over the list, and closing the player
 * navigates back to it.
 */
package com.dordanix.frogcam.clips;

import android.os.Bundle;

import app.drawable.ViewIds;
import app.menu.NavigationDrawerActivity;

import com.dordanix.frogcam.base.api.data.device.Device;
import com.dordanix.frogcam.player.PlayerElement;
import com.dordanix.frogcam.player.PlayerFragment2;

import java.util.ArrayList;

/**
 * Activity that displays the list of video clips
 */
public class CameraClipsActivity extends NavigationDrawerActivity implements CameraClipsFragment.ClipPlaybackListener, PlayerFragment2.PlayerCallbacks {
  @Override
  public NavigationDrawerActivity.MenuSection getDefaultSection() {
    return MenuSection.Clips;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When the login check fails no fragment is added.
    if (!this.ensureLoggedIn()) {
      return;
    }

    // After recreation the fragment manager restores the existing list fragment, so adding another
    // would duplicate it.
    if (savedInstanceState == null) {
      this.addClipsFragment();
    }
  }

  private void addClipsFragment() {
    CameraClipsFragment fragment = new CameraClipsFragment();
    this.replaceFragment(ViewIds.content_container, fragment, "tag_clips_fragment");
  }

  @Override
  public void onClipSelected(final String clipId) {
  }

  @Override
  public void onPlaybackStarted(ArrayList<PlayerElement> playables, int index) {
    final PlayerFragment2 playerFragment = PlayerFragment2.newInstance(
            getSupportFragmentManager(), 3, playables, index
    );

    pushFragment(ViewIds.content_container, playerFragment);
  }

  @Override
  public void onClipDeleted(String clipName) {
    // Uses the same tag given in addClipsFragment; if the fragment is not found the deletion is
    // ignored here.
    CameraClipsFragment frag = (CameraClipsFragment) getSupportFragmentManager().findFragmentByTag("tag_clips_fragment");

    if (frag != null) {
      frag.applyQuery(clipName);
    }
  }

  @Override
  public void onPlayerClosed() {
    this.navigateBack();
  }

  @Override
  public void onPlayerResumed() {
    // NO-OP
  }

  @Override
  public void onSettingsRequested(Device camera) {
    // NO-OP
  }
}
