/*
 * Paged list adapter for the user's video clips. Pages of 10 are requested from EventService,
 * keyed by the previous page's next key and limited to the filter's device; every received
 * artifact is kept in loadedClips and turned into ClipItem rows. When more pages exist a
 * MessageHolder loading row is kept last. Binding that row, or binding the clip marked selected in
 * the newest batch, calls loadNextPage; currentPage and loadingInProgress carry paging state
 * between these calls, and results are handled on the main thread.
 */
package com.dordanix.frogcam.clips;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;
import app.stream.StreamUrls;

import analytics.event.EventBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.dordanix.frogcam.base.MessageHolder;
import com.dordanix.frogcam.base.TextView;
import com.dordanix.frogcam.base.TimeFormat;
import com.dordanix.frogcam.base.api.data.Artifact;
import com.dordanix.frogcam.base.api.data.Artifacts;
import com.dordanix.frogcam.base.api.data.PageResult;
import com.dordanix.frogcam.base.service.EventService;
import com.dordanix.frogcam.base.network.ApiFactory;
import com.dordanix.frogcam.base.network.TokenType;
import com.dordanix.frogcam.base.ui.ViewHolderBase;
import com.dordanix.frogcam.base.utilities.ScreenSizeUtils;
import com.dordanix.frogcam.base.utilities.image.ImageElement;
import com.dordanix.frogcam.clips.filter.CameraClipsFilter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClipsAdapter extends BaseAdapter {
  /**
   * Set as the tag on both the thumbnail prefetches and the thumbnail displays made by this
   * adapter.
   */
  public static final String PICASSO_TAG = ClipsAdapter.class.getCanonicalName();

  /**
   * Carries only the view type, so recycled loading rows can be recognised.
   */
  private static class LoadingViewTag extends ViewHolderBase {
  }

  private static class ClipViewHolder extends ViewHolderBase {
    TextView titleView;
    TextView durationView;
    TextView dateView;
    TextView timeView;
    ImageView previewView;
    FrameLayout deleteContainer;
    FrameLayout playContainer;
  }

  public interface ClipActionListener {
    void onDeleteClicked(ClipItem clip);
    void onPlayClicked(ClipItem clip);
    void onClipsLoaded();
    void onLoadFailed(Exception e);
  }

  private Context context = null;
  /**
   * ClipItem rows, followed by at most one MessageHolder loading row at the end.
   */
  private List<Object> items = null;
  private CameraClipsFilter filter = null;
  private ClipActionListener listener = null;
  /**
   * Last page received; null means the next load is treated as the first page and rebuilds the
   * whole list.
   */
  private PageResult<Artifacts> currentPage = null;
  /**
   * Stops bindLoadingView from starting a second request while one is pending.
   */
  private boolean loadingInProgress = false;
  private EventService clipsService;

  /**
   * All artifacts received since the last first page; refresh rebuilds the rows from this array.
   */
  private Artifact[] loadedClips;

  public ClipsAdapter(final Context context, final CameraClipsFilter filter) {
    super();

    this.context = context;
    this.filter = filter;

    this.items = new ArrayList<Object>();

    this.loadedClips = new Artifact[0];
    this.clipsService = new ApiFactory(TokenType.USER_TOKEN).createApi(EventService.class);
  }

  public void setFilter(final CameraClipsFilter filter) {
    this.filter = filter;
  }

  public void refresh() {
    this.populateItems(null);
  }

  /**
   * Clearing the page makes the next result reset loadedClips and rebuild items from scratch.
   */
  public void resetPaging() {
    this.currentPage = null;
    this.loadNextPage();
  }

  @Override
  public int getCount() {
    return this.items.size();
  }

  @Override
  public Object getItem(final int position) {
    return this.items.get(position);
  }

  @Override
  public long getItemId(final int position) {
    return position;
  }

  @Override
  public int getViewTypeCount() {
    // Type 0 is a clip row and type 1 the loading row.
    return 2;
  }

  @Override
  public int getItemViewType(final int position) {
    if (this.getItem(position) instanceof MessageHolder) {
      return 1;
    }

    return 0;
  }

  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent) {
    final int viewType = this.getItemViewType(position);

    if (viewType == 1) {
      return this.bindLoadingView(position, convertView, parent, viewType);
    }

    return this.bindClipView(position, convertView, parent, viewType);
  }

  @Override
  public boolean isEnabled(final int position) {
    // Only clip rows can be clicked.
    return this.getItemViewType(position) == 0;
  }

  public List<Object> getItems() {
    return items;
  }

  private View bindClipView(final int position, View convertView, final ViewGroup parent, final int viewType) {
    final ClipViewHolder holder;
    final ClipItem clip = (ClipItem) this.items.get(position);
    final ImageElement image = clip.getThumbnail();

    // A recycled view is reused only if its holder was made for the same view type.
    if (convertView != null && ViewHolderBase.matches(convertView, viewType)) {
      holder = (ClipViewHolder) convertView.getTag();
    } else {
      final View itemView = LayoutInflater.from(this.context).inflate(AppLayoutIds.camera_clips_list_item, parent, false);
      holder = new ClipViewHolder();
      holder.viewType = viewType;
      holder.titleView = (TextView) itemView.findViewById(ViewIds.clip_cell_title);
      holder.durationView = (TextView) itemView.findViewById(ViewIds.clip_cell_duration);
      holder.dateView = (TextView) itemView.findViewById(ViewIds.clip_cell_date);
      holder.timeView = (TextView) itemView.findViewById(ViewIds.clip_cell_time);
      holder.previewView = (ImageView) itemView.findViewById(ViewIds.clip_cell_preview_image);

      final FrameLayout deleteButtonLine = (FrameLayout) itemView.findViewById(ViewIds.clip_cell_delete_button_separator);

      holder.deleteContainer = (FrameLayout) itemView.findViewById(ViewIds.clip_cell_delete_button_container);
      final ImageButton deleteButton = (ImageButton) itemView.findViewById(ViewIds.clip_cell_delete_button);

      holder.playContainer = (FrameLayout) itemView.findViewById(ViewIds.clip_cell_play_button_container);
      final ImageButton playButton = (ImageButton) itemView.findViewById(ViewIds.clip_cell_play_button);

      itemView.setTag(holder);
      convertView = itemView;
    }

    holder.titleView.setText(clip.getTitle());
    holder.durationView.setText(clip.getDuration());
    holder.dateView.setText(clip.getDate());
    holder.timeView.setText(clip.getTime());

    // Cleared first so a recycled view does not show the previous clip's thumbnail while the new
    // one loads.
    holder.previewView.setImageDrawable(null);

    if (image.getSizedUrl() != null) {
      final RequestCreator request = Picasso.with(this.context.getApplicationContext())
              .load(Uri.parse(image.getSizedUrl()));
      // The display URL serves as the stable key, the same key the prefetch in populateItems uses.
      request.stableKey(image.getDisplayUrl());
      request.noFade();
      request.priority(Picasso.Priority.NORMAL);
      request.tag(PICASSO_TAG);
      request.into(holder.previewView);
    }

    // Listeners are set on every bind because a recycled row now shows a different clip.
    holder.deleteContainer.setOnClickListener(view -> {
      FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Delete", null));

      if (ClipsAdapter.this.listener != null) {
        ClipsAdapter.this.listener.onDeleteClicked(clip);
      }
    });

    holder.playContainer.setOnClickListener(view -> {
      FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Play", null));

      if (ClipsAdapter.this.listener != null) {
        ClipsAdapter.this.listener.onPlayClicked(clip);
      }
    });

    // The flag is cleared before loading so each marked clip starts at most one request.
    if (clip.isSelected()) {
      clip.setSelected(false);
      loadNextPage();
    }

    return convertView;
  }

  private View bindLoadingView(final int position, View convertView, final ViewGroup parent, final int viewType) {
    final LoadingViewTag holder;
    final MessageHolder loading = (MessageHolder) this.items.get(position);

    if (convertView != null && ViewHolderBase.matches(convertView, viewType)) {
      holder = (LoadingViewTag) convertView.getTag();
    } else {
      final View itemView = LayoutInflater.from(this.context).inflate(AppLayoutIds.list_loading_item, parent, false);
      holder = new LoadingViewTag();
      holder.viewType = viewType;
      itemView.setTag(holder);
      convertView = itemView;
    }

    // Binding the loading row means the list has scrolled to its end.
    if (this.loadingInProgress == false) {
      loadNextPage();
    }

    return convertView;
  }

  /**
   * Loads the next page of clips. If no next page is available, no load is triggered
   *
   * @return true if a load was started, false if not.
   */
  public boolean loadNextPage() {
    // Without a current page the key is null, lastKey stays empty and the first page is requested.
    final String nextKey = this.currentPage != null ? this.currentPage.getNextLastKey() : null;
    String lastKey = "";
    if (nextKey != null) {
      lastKey = nextKey;
    }

    // An empty next key means there is no further page
    if (lastKey.isEmpty() && nextKey != null) {
      return false;
    }

    this.loadingInProgress = true;
    // Captured before the request because the callback overwrites currentPage.
    final boolean hadCurrentPage = this.currentPage != null;

    // Requests 10 clips starting after lastKey for the filter's device uuid; the other arguments
    // are left null.
    clipsService.getUserClips(lastKey, Integer.valueOf(10), null, filter.getDeviceUuid(), null)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                    newPage -> {
                      loadingInProgress = false;
                      currentPage = newPage;

                      // Start a new list of loaded clips when this is the first page
                      if (hadCurrentPage == false) {
                        // Reset the page loaded items list
                        loadedClips = new Artifact[0];
                      }

                      // Add the loaded clips to our list of all loaded artifacts
                      for (Artifact loadedClip : newPage.getItems()) {
                        // Each artifact is appended by copying the array: with 10 loaded and a
                        // page of 10, the array grows to 20 one element at a time.
                        final List<Artifact> list = new ArrayList<Artifact>(Arrays.asList(loadedClips));
                        list.add(loadedClip);
                        loadedClips = list.toArray(loadedClips);
                      }

                      // Append the new page, or rebuild the whole items list for the first page
                      if (hadCurrentPage) {
                        // The API does not send us a list of artifacts, rather a paginated object with it
                        final Artifact[] artifacts = new Artifact[newPage.getItems().size()];
                        newPage.getItems().toArray(artifacts);

                        populateItems(artifacts);
                      } else {
                        refresh();
                      }

                      if (listener != null) {
                        listener.onClipsLoaded();
                      }
                    },
                    error -> {
                      loadingInProgress = false;

                      // Removing the loading row stops bindLoadingView from immediately requesting
                      // the failed page again.
                      if (items.size() > 0 && items.get(items.size() - 1) instanceof MessageHolder) {
                        items.remove(items.size() - 1);
                        notifyDataSetChanged();
                      }

                      if (listener != null) {
                        listener.onLoadFailed((Exception) error);
                      }
                    }
            );

    return true;
  }

  public void setListener(final ClipActionListener listener) {
    this.listener = listener;
  }

  /**
   * Removal uses the list's equality check on the item.
   */
  public void removeItem(final ClipItem clip) {
    this.items.remove(clip);
    this.notifyDataSetChanged();
  }

  public void removeItemByName(final String clipId) {
    for (Object item : this.items) {
      if (item instanceof ClipItem) {
        final ClipItem clip = (ClipItem) item;
        // The clip id is compared with the record's uuid; breaking after the first removal also
        // stops iterating a list that was just changed.
        if (clip.getRecord().getUuid().equals(clipId)) {
          this.removeItem(clip);
          break;
        }
      }
    }
  }

  /**
   * Directly populates this clips list with the provided list of artifacts. If null
   * is provided, the list is filled with all currently loaded clips.
   */
  private void populateItems(final Artifact[] receivedRecords) {
    // Passing null rebuilds items from loadedClips; an array is appended to the existing rows.
    Artifact[] records = receivedRecords;

    if (receivedRecords == null) {
      this.items = new ArrayList<Object>();
      records = this.loadedClips;
    } else {
      // The old loading row is dropped so a new one, if needed, ends up after the appended clips.
      if (this.items.size() > 0 && this.items.get(this.items.size() - 1) instanceof MessageHolder) {
        this.items.remove(this.items.size() - 1);
      }
    }

    // More pages exist only when the current page has a non-null, non-empty next key.
    final boolean hasNextPage = this.currentPage != null && this.currentPage.getNextLastKey() != null && this.currentPage.getNextLastKey().isEmpty() == false;

    for (int i = 0; i < records.length; ++i) {
      final Artifact artifact = records[i];

      final String title = artifact.getUserDescription();
      final String duration = TimeFormat.formatSeconds(this.context, artifact.getDuration());
      final String date = DateFormat.getDateInstance().format(artifact.getStartTime());
      final String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(artifact.getStartTime());

      final StreamUrls playUrls = artifact.getPlayUrls();
      final String thumbnailUrl = playUrls != null ? playUrls.getPreviewUrl() : null;
      final String deviceId = playUrls != null ? playUrls.getStreamUuid() : null;
      final ImageElement image = new ImageElement(thumbnailUrl, deviceId);
      // Thumbnails are sized to a sixth of the screen's first dimension: 1080 gives 180.
      image.setWidth(((Integer) ScreenSizeUtils.getScreenSize(this.context).first).intValue() / 6);

      // Thumbnails are prefetched with in-memory and network caching both turned off for this
      // request.
      if (thumbnailUrl != null) {
        final RequestCreator request = Picasso.with(this.context.getApplicationContext())
                .load(Uri.parse(image.getSizedUrl()));
        request.stableKey(image.getDisplayUrl());
        request.priority(Picasso.Priority.HIGH);
        request.memoryPolicy(MemoryPolicy.NO_CACHE);
        request.networkPolicy(NetworkPolicy.NO_CACHE);
        request.tag(ClipsAdapter.PICASSO_TAG);
        request.fetch();
      }

      final ClipItem clip = new ClipItem(title, duration, date, time, image, artifact);

      // Index 1 of the records being added is marked: after a page of 10 is appended to 10 rows,
      // row 11 triggers the next load when it is bound, before the list end is reached.
      if (hasNextPage && i == 1) {
        // binding this item triggers loading the next page
        clip.setSelected(true);
      }

      this.items.add(clip);
    }

    if (hasNextPage) {
      // The loading row is appended last so that binding it continues paging.
      this.items.add(new MessageHolder(this.context.getString(StringResources.loading)));
    }

    this.notifyDataSetChanged();
  }
}
