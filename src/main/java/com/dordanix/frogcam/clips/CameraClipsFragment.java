package com.dordanix.frogcam.clips;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;

import com.dordanix.frogcam.R;
import com.dordanix.frogcam.base.BaseFragment;
import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.api.data.Artifact;
import com.dordanix.frogcam.base.api.data.device.Device;
import com.dordanix.frogcam.base.dialog.ChooserDialogFragment;
import com.dordanix.frogcam.base.dialog.CloudExceptionDialogBuilder;
import com.dordanix.frogcam.base.network.ApiFactory;
import com.dordanix.frogcam.base.network.TokenType;
import com.dordanix.frogcam.base.service.EventService;
import com.dordanix.frogcam.clips.filter.CameraClipsFilter;
import com.dordanix.frogcam.player.PlayerElement;
import com.evvoto.businesslogic.api.CloudException;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Date;

/**
 * The saved clips of the user's cameras, a page at a time (ClipsAdapter). A row's play button plays the listed
 * clips from that one on; its delete button deletes the clip after the user confirms.
 */
public class CameraClipsFragment extends BaseFragment implements ClipsAdapter.ClipActionListener {

  public interface ClipPlaybackListener {
    void onPlaybackStarted(ArrayList<PlayerElement> playables, int index);
  }

  private ClipPlaybackListener playbackListener;
  private ClipsAdapter adapter;
  private boolean firstLoad = true;
  private final EventService clipsService = new ApiFactory(TokenType.USER_TOKEN).createApi(EventService.class);

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    playbackListener = (ClipPlaybackListener) context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.camera_clips_fragment, container, false);
    ListView listView = (ListView) view.findViewById(ViewIds.clips_list);
    listView.setEmptyView(view.findViewById(ViewIds.list_empty_text));

    if (adapter == null) {
      adapter = new ClipsAdapter(getBaseActivity().getBaseContext(), new CameraClipsFilter());
      adapter.setListener(this);
    }
    listView.setAdapter(adapter);
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    if (firstLoad) {
      firstLoad = false;
      showProgress();
      adapter.resetPaging();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    getBaseActivity().setTitle(StringResources.saved_clips);
    ((FrogCamApplication) getBaseActivity().getApplication())
            .trackScreen(getScreenName(), getBaseActivity(), CameraClipsFragment.class.getName());
  }

  @Override
  public String getScreenName() {
    return "Clips";
  }

  /** Takes a clip deleted elsewhere (in the player) off the list. */
  public void applyQuery(String clipId) {
    adapter.removeItemByName(clipId);
  }

  @Override
  public void onPlayClicked(ClipItem clip) {
    ArrayList<PlayerElement> playables = new ArrayList<>();
    int index = 0;
    for (Object item : adapter.getItems()) {
      if (!(item instanceof ClipItem)) continue;
      ClipItem row = (ClipItem) item;
      Artifact record = row.getRecord();
      Device device = UserSession.getInstance().findDeviceById(record.getDeviceUuid());
      Date start = record.getStartTime();
      Date end = start == null ? null : new Date(start.getTime() + record.getDuration());
      // the player names a clip by its id (deletion, applyQuery)
      PlayerElement element = new PlayerElement(record.getPlayUrls(), row.getTitle(), start,
              device != null ? device.getDisplayName() : row.getTitle(), record.getUuid(), start, end);
      element.setImage(row.getThumbnail());
      if (row == clip) index = playables.size();
      playables.add(element);
    }
    if (playbackListener != null) playbackListener.onPlaybackStarted(playables, index);
  }

  @Override
  public void onDeleteClicked(ClipItem clip) {
    final ChooserDialogFragment dialog = ChooserDialogFragment.Companion.newInstance(
            getString(StringResources.clips_confirm_deletion_title),
            getString(StringResources.clips_confirm_deletion_message),
            getString(StringResources.continuestring),
            getString(StringResources.cancel));
    dialog.setListener(new ChooserDialogFragment.Listener() {
      @Override
      public void onPositive() {
        dialog.dismiss();
        deleteClip(clip);
      }

      @Override
      public void onNegative() {
        dialog.dismiss();
      }
    });
    dialog.show(getFragmentManager(), null);
  }

  private void deleteClip(ClipItem clip) {
    showProgress();
    clipsService.deleteUserClip(clip.getRecord().getUuid())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(() -> {
              if (!isAdded()) return;
              hideProgress();
              adapter.removeItem(clip);
            }, error -> {
              if (!isAdded()) return;
              hideProgress();
              new CloudExceptionDialogBuilder(error, getContext())
                      .setTitle(getString(StringResources.player_delete_clip_fail_title))
                      .setMessage(getString(StringResources.player_delete_clip_fail_message))
                      .build().show(getBaseActivity().getSupportFragmentManager(), null);
            });
  }

  @Override
  public void onClipsLoaded() {
    if (isAdded()) hideProgress();
  }

  @Override
  public void onLoadFailed(Exception e) {
    if (!isAdded()) return;
    if (!isResumed()) {
      firstLoad = true;
      return;
    }
    hideProgress();
    if (e instanceof CloudException && ((CloudException) e).isSessionExpired()) {
      getBaseActivity().restartSession();
      return;
    }
    new CloudExceptionDialogBuilder(e, getContext())
            .setTitle(getString(StringResources.clips_loading_failed_alert_title))
            .setMessage(getString(StringResources.clips_loading_failed_alert_message))
            .build().show(getBaseActivity().getSupportFragmentManager(), null);
  }
}
