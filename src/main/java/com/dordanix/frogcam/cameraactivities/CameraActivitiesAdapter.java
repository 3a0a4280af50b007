/*
 * Builds the paged, date-grouped list of camera events behind a ListView. loadNextPage fetches
 * pages of ten events from EventService, filtered by the CameraActivitiesFilter. updateItems turns
 * them into a flat items list of date SectionHeader rows, EventItem rows and a trailing
 * MessageHolder loading row. Binding that loading row, or binding an event row marked selected,
 * starts the next fetch, so scrolling drives paging. Preview images are prefetched with Picasso
 * when rows are built and loaded again when they are bound. Results and errors reach an
 * AdapterListener.
 */
package com.dordanix.frogcam.cameraactivities;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.drawable.AnimIds;
import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;
import app.stream.StreamUrls;

import analytics.event.EventBuilder;

import com.dordanix.frogcam.base.MessageHolder;
import com.dordanix.frogcam.base.SectionHeader;
import com.dordanix.frogcam.base.TextView;
import com.dordanix.frogcam.base.TimeFormat;
import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.api.data.Artifact;
import com.dordanix.frogcam.base.api.data.Event;
import com.dordanix.frogcam.base.api.data.Events;
import com.dordanix.frogcam.base.api.data.PageResult;
import com.dordanix.frogcam.base.api.data.device.Device;
import com.dordanix.frogcam.base.service.EventService;
import com.dordanix.frogcam.base.network.ApiFactory;
import com.dordanix.frogcam.base.network.TokenType;
import com.dordanix.frogcam.base.ui.ViewHolderBase;
import com.dordanix.frogcam.base.utilities.ScreenSizeUtils;
import com.dordanix.frogcam.base.utilities.image.ImageElement;
import com.dordanix.frogcam.cameraactivities.filter.CameraActivitiesFilter;
import com.dordanix.frogcam.shop.model.BillingInterface;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraActivitiesAdapter extends BaseAdapter
{
    public static final String TAG = CameraActivitiesAdapter.class.getCanonicalName();

    private Context       context;
    private CameraActivitiesFilter filter;
    private EventService  api;
    /**
     * Raw events from every page loaded since the last first-page fetch; updateItems(null)
     * rebuilds the whole list from this array.
     */
    private Event[]             events;
    /**
     * Display rows in order: SectionHeader, EventItem and at most one MessageHolder, which when
     * present is always the last entry.
     */
    private List<Object>        items;
    private AdapterListener     listener;
    /**
     * Most recently received page; null means the next load requests the first page and replaces
     * everything loaded so far.
     */
    private PageResult<Events>  lastPage;
    /**
     * True while a request is in flight, so rebinding the loading row does not start a second
     * fetch.
     */
    private boolean             loading;

    public CameraActivitiesAdapter(Context context,CameraActivitiesFilter filter)
    {
        api = new ApiFactory(TokenType.USER_TOKEN).createApi(EventService.class);

        this.context = context;
        this.filter = filter;
        items  = new ArrayList<Object>();
        events = new Event[0];
    }

    public void setFilter(CameraActivitiesFilter filter)
    {
        this.filter=filter;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public long getItemId(int position)
    {
        return position;  //returns its own position.
    }

    @Override
    public int getItemViewType(int position)
    {
        // Codes 0 (header), 1 (event) and 2 (loading) must stay below getViewTypeCount, because
        // ListView recycles views per type code.
        Object item = getItem(position);
        if(item instanceof SectionHeader)
        {
            return 0;
        }
        else if(item instanceof MessageHolder)
        {
            return 2;
        }
        else
        {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount()
    {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View result;

        int viewType = getItemViewType(position);
        switch(viewType)
        {
            case 0: result=bindSectionHeader(position,convertView,parent,viewType);
                break;
            // The default branch handles type 1, the EventItem rows.
            default: result=bindEventView(position,convertView,parent,viewType);
                break;
            case 2: result=bindLoadingView(position,convertView,parent,viewType);
                break;
        }

        return result;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Only event rows that carry a clip artifact are clickable; the type check runs first, so
        // the EventItem cast is reached only for event rows.
        return getItemViewType(position)==1 && ((EventItem)getItem(position)).getEvent().getClipArtifact()!=null;
    }

    public List<Object> getItems()
    {
        return items;
    }

    private View bindSectionHeader(int position, View convertView, ViewGroup parent, int viewType)
    {
        SectionHeader sectionHeaderItem = (SectionHeader)items.get(position);

        SectionViewHolder holder;

        // A recycled view is reused only when its stored holder matches this view type; otherwise
        // a fresh row is inflated.
        if(convertView!=null && ViewHolderBase.matches(convertView,viewType))
        {
            holder = (SectionViewHolder)convertView.getTag();
        }
        else
        {
            convertView = LayoutInflater.from(context).inflate(AppLayoutIds.list_section_header_item, parent, false);

            holder = new SectionViewHolder();

            // The view type is stored on the holder so that later recycling can be checked with
            // ViewHolderBase.matches.
            holder.viewType=viewType;
            holder.title = (TextView)convertView.findViewById(ViewIds.list_item_title);

            convertView.setTag(holder);
        }

        holder.title.setText(sectionHeaderItem.getValue());

        return convertView;
    }

    public View bindEventView(int position, View convertView, ViewGroup parent, int viewType)
    {
        final EventItem item = (EventItem) items.get(position);
        ImageElement image = item.getImage();

        final EventViewHolder holder;

        if(convertView != null && ViewHolderBase.matches(convertView, viewType))
        {
            holder = (EventViewHolder) convertView.getTag();
        }
        else
        {
            convertView = LayoutInflater.from(context).inflate(AppLayoutIds.camera_activities_list_item, parent, false);

            holder = new EventViewHolder();

            holder.viewType        = viewType;
            holder.title           = (TextView) convertView.findViewById(ViewIds.event_cell_title);
            holder.duration        = (TextView) convertView.findViewById(ViewIds.event_cell_duration);
            holder.time            = (TextView) convertView.findViewById(ViewIds.event_cell_time);
            holder.previewImage    = (ImageView) convertView.findViewById(ViewIds.event_cell_preview_image);
            holder.noiseIcon = (ImageView) convertView.findViewById(ViewIds.event_cell_icon_noise);
            holder.motionIcon = (ImageView) convertView.findViewById(ViewIds.event_cell_icon_motion);
            holder.playButtonContainer = (FrameLayout) convertView.findViewById(ViewIds.event_cell_play_button_container);
            ImageView playButton = (ImageView) convertView.findViewById(ViewIds.event_cell_play_button);
            holder.motionNoiseLabel = (TextView) convertView.findViewById(ViewIds.motion_noise_info_label);


            convertView.setTag(holder);
        }

        // Each event type shows its own mix of icons, and any other type hides both, so a recycled
        // row never keeps the icons of its previous event.
        switch (item.getEvent().getEventType()) {

            case MOTION_NOISE:     //both motion and noise
                holder.noiseIcon.setVisibility(View.VISIBLE);
                holder.motionIcon.setVisibility(View.VISIBLE);
                break;

            case NOISE:
                holder.noiseIcon.setVisibility(View.VISIBLE);
                holder.motionIcon.setVisibility(View.GONE);
                break;

            case MOTION:
                holder.noiseIcon.setVisibility(View.GONE);
                holder.motionIcon.setVisibility(View.VISIBLE);
                break;

            default: holder.noiseIcon.setVisibility(View.GONE);
                holder.motionIcon.setVisibility(View.GONE);
        }

        // The trailing comma separates the device name from the duration shown next to it.
        holder.title.setText(item.getTitle() + ",");
        holder.duration.setText(item.getCategory());
        holder.time.setText(item.getDescription());
        // Clear the image first, so a recycled row does not show the previous event's preview
        // while Picasso loads, or when this event has no preview at all.
        holder.previewImage.setImageDrawable(null);

        if (image.getSizedUrl() != null)
        {
            RequestCreator creator = Picasso.with(context.getApplicationContext()).load(Uri.parse(image.getSizedUrl()));

            // The display URL is used as the stable key so this load shares a cache entry with the
            // prefetch in updateItems, even though the sized URL is requested.
            creator.stableKey(image.getDisplayUrl());
            creator.noFade();
            creator.priority(Picasso.Priority.NORMAL);
            creator.tag(TAG);
            creator.into(holder.previewImage);
        }

        if (item.getEvent().getClipArtifact()==null)
        {
            // INVISIBLE keeps the button's space in the layout, and removing the listener stops a
            // recycled row from playing the event it showed before.
            holder.playButtonContainer.setVisibility(View.INVISIBLE);
            holder.playButtonContainer.setOnClickListener(null);
        }
        else
        {
            holder.playButtonContainer.setVisibility(View.VISIBLE);
            holder.playButtonContainer.setOnClickListener(v -> {
                if (listener != null)
                {
                    listener.onPlayClicked(item, position);
                }
            });
        }
        // Both hint icons write into this one label, so a tap replaces whatever hint text is
        // showing.
        TextView textView = holder.motionNoiseLabel;

        holder.noiseIcon.setOnClickListener(v -> {
            FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Hint Noise", null));
            showHint(textView, context.getString(StringResources.noise_detected));});

        holder.motionIcon.setOnClickListener(v -> {
            FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Hint Motion", null));
            showHint(textView, context.getString(StringResources.motion_detected));});

        if (item.isSelected())
        {
            // The selected flag is a one-shot paging trigger; clearing it first stops a later
            // rebind of this row from requesting the same page again.
            item.setSelected(false);
            loadNextPage();
        }

        return convertView;
    }

    private View bindLoadingView(int position, View convertView, ViewGroup parent, int viewType)
    {
        MessageHolder messageHolder = (MessageHolder)items.get(position);

        LoadingViewHolder holder;

        if(convertView!=null && ViewHolderBase.matches(convertView,viewType))
        {
            holder = (LoadingViewHolder)convertView.getTag();
        }
        else
        {
            convertView = LayoutInflater.from(context).inflate(AppLayoutIds.list_loading_item, parent, false);

            holder = new LoadingViewHolder();

            holder.viewType=viewType;

            convertView.setTag(holder);
        }

        // The loading row appears only when more pages exist, so binding it means the user has
        // scrolled to the end and the next page is needed.
        if(!loading)
        {
            loadNextPage();
        }

        return convertView;
    }

    private boolean loadNextPage()
    {

        // With no previous page, lastKey is null and the first page is requested with the empty
        // key "". A previous page whose next key is "" marks the end, and nothing is requested.
        String lastKey = lastPage != null ? lastPage.getNextLastKey() : null;
        String pageKey = lastKey != null ? lastKey : "";

        if(pageKey.isEmpty() && lastKey!=null)
        {
            return false;
        }

        loading = true;

        // Captured before the request, so the callback can tell a first-page load (null) from a
        // continuation.
        final PageResult<Events> previousPage = lastPage;
        Long sinceLastSync = null;

        BillingInterface billingClient = FrogCamApplication.getInstance().getBilling();

        if (billingClient != null && billingClient.getLastSyncTime() > 0){ // never synced (no store): no start
            // milliseconds elapsed since the last sync
            long lastSync = billingClient.getLastSyncTime();
            // For example, lastSync 4,000 ms and a current time of 10,000 ms give sinceLastSync
            // 6,000; with no positive sync time it stays null.
            sinceLastSync = System.currentTimeMillis() - lastSync;
        }

        // Ten events per page, filtered by the current event types and devices. Results are
        // observed on the main thread, so the callbacks below change items and call
        // notifyDataSetChanged on the UI thread.
        api.getEvents(pageKey, 10, filter.getEventTypeNames(), filter.getDeviceUuids(), sinceLastSync)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<PageResult<Events>>(){public void accept(PageResult<Events> events)
                {
                    loading = false;
                    boolean requestNext = previousPage!=null;
                    lastPage = events;

                    if(!requestNext)
                    {
                        // A first-page response starts the accumulated events over, which is how
                        // refresh drops old results.
                        CameraActivitiesAdapter.this.events =  new Event[0];
                    }
                    // Every received event is appended to the accumulated array in its page order.
                    for(Event event:events.getItems())
                    {
                        List<Event> eventsList = new ArrayList<Event>(Arrays.asList(CameraActivitiesAdapter.this.events));
                        eventsList.add(event);
                        CameraActivitiesAdapter.this.events = eventsList.toArray(CameraActivitiesAdapter.this.events);
                    }
                    if(requestNext)
                    {
                        int size = events.getItems().size();
                        Event[] eventsArray = new Event[size];
                        events.getItems().toArray(eventsArray);
                        //display
                        updateItems(eventsArray);
                    }else
                    {
                        // A first page rebuilds all rows from the accumulated array.
                        clearEvents();
                    }
                    if(listener!=null)
                    {
                        listener.onLoaded();
                    }
                }
                },
                    new io.reactivex.functions.Consumer<Throwable>()
                {
                    public void accept(Throwable throwable)
                {
                    loading = false;

                    // Dropping the loading row prevents a rebind of it from immediately retrying
                    // the failed request, since loading is now false.
                    if(items.size()>0 && items.get(items.size()-1) instanceof MessageHolder)
                    {
                        items.remove(items.size()-1);
                        notifyDataSetChanged();
                    }
                    if(listener!=null)
                    {
                        listener.onError((Exception)throwable);
                    }
                }
                });

        return true;
    }

    public void refresh()
    {
        // Forgetting the last page makes loadNextPage fetch the first page, and its callback then
        // replaces all events.
        lastPage = null;
        loadNextPage();
    }

    public void clearEvents()
    {
        // Passing null makes updateItems rebuild the rows from the accumulated events rather than
        // append.
        updateItems(null);
    }

    /**
     * The hint stays visible for 1500 ms, then fades out over 500 ms, and FadeOutListener hides
     * and clears the label when the fade ends.
     */
    private void showHint(TextView tv, String text){
        Runnable showHint = () -> {
            Animation animation = AnimationUtils.loadAnimation(context, AnimIds.fade_out);
            animation.setDuration(500);
            animation.setAnimationListener(new FadeOutListener(CameraActivitiesAdapter.this, tv));
            tv.startAnimation(animation);
        };
        tv.setText(text);
        tv.setVisibility(View.VISIBLE);
        tv.postDelayed(showHint,1500);
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    /**
     * With null, starts a new row list from all accumulated events; with an array, appends those
     * events after removing the trailing loading row. Either way it ends with a loading row when
     * more pages exist.
     */
    private void updateItems(final Event[] events)
    {

        UserSession session = UserSession.getInstance();
        Event[] loadedEvents=null;

        if(events==null)
        {
            items = new ArrayList<>();
            loadedEvents = CameraActivitiesAdapter.this.events;
        }
        else
        {
            loadedEvents = events;
            if (items.size() > 0)
            {
                if (items.get(items.size() - 1) instanceof MessageHolder)
                {
                    items.remove(items.size() - 1);
                }
            }
        }
        EventItem lastEvent = null;
        // The last event row already shown seeds the date grouping, so an appended page continues
        // the current date section instead of repeating its header.
        for(int i = items.size()-1;i>=0;--i)
        {
            if(items.get(i) instanceof EventItem)
            {
                lastEvent=(EventItem)items.get(i);
                break;
            }
        }
        // More pages exist only when the latest page has a non-null, non-empty next key.
        boolean hasMoreEvents = lastPage!=null && lastPage.getNextLastKey()!=null && !lastPage.getNextLastKey().isEmpty();
        for(int i=0;i<loadedEvents.length;i++)
        {
            Event event = loadedEvents[i];
            Device device = session.findDeviceById(event.getDeviceUuid());
            // Events whose device is not in the user session are skipped and get no row.
            if(device!=null)
            {
                String name = device.getDisplayName();
                String time = DateFormat.getTimeInstance().format(event.getCreatedAt());
                String date = DateFormat.getDateInstance().format(event.getCreatedAt());

                String duration = TimeFormat.formatSeconds(context, event.getDuration());
                Artifact clipArtifact = event.getClipArtifact();
                StreamUrls urls = clipArtifact!=null?clipArtifact.getPlayUrls():null;
                String previewUrl = urls!=null ? urls.getPreviewUrl() : null;
                String streamUuid = urls!=null ? urls.getStreamUuid() : null;
                ImageElement image = new ImageElement(previewUrl,streamUuid);
                // The preview is sized to a third of the screen width, for example 360 px on a
                // 1080 px wide screen.
                image.setWidth(ScreenSizeUtils.getScreenSize(context).first/3);

                if (previewUrl != null)
                {
                    // Prefetch at high priority, skipping the memory and network caches, so the
                    // preview is fresh and ready when the row binds.
                    RequestCreator creator = Picasso.with(context.getApplicationContext()).load(Uri.parse(image.getSizedUrl()));

                    creator.stableKey(image.getDisplayUrl());
                    creator.priority(Picasso.Priority.HIGH);
                    creator.memoryPolicy(MemoryPolicy.NO_CACHE);
                    creator.networkPolicy(NetworkPolicy.NO_CACHE);
                    creator.tag(TAG);
                    creator.fetch();
                }

                EventItem item = new EventItem(name, duration, date, time, image, event);

                // binding this item later triggers loading of the next page
                if (hasMoreEvents && i==1)
                {
                    // Index 1 is the second event of this batch, so the next fetch starts as soon
                    // as that row is bound, well before the loading row at the end is reached.
                    item.setSelected(true);
                }

                // A header starts each date change and the very first row. For example, events
                // dated A, A, B give header A, event, event, header B, event.
                if((lastEvent!=null && !lastEvent.getDate().equals(item.getDate())) || items.size()==0)
                {
                    items.add(new SectionHeader(item.getDate()));
                }
                items.add(item);
                lastEvent=item;
            }
        }
        if(hasMoreEvents)
        {
            // This loading row stays last, and updateItems and the error handler remove it from
            // the end.
            items.add(new MessageHolder(context.getString(StringResources.loading)));
        }
        notifyDataSetChanged();
    }

    private static class LoadingViewHolder extends ViewHolderBase
    {
    }

    private static class SectionViewHolder extends ViewHolderBase
    {
        TextView title;
    }

    private static class EventViewHolder extends ViewHolderBase {
        TextView title;
        TextView duration;
        TextView time;
        ImageView previewImage;
        ImageView noiseIcon;
        ImageView motionIcon;
        FrameLayout playButtonContainer;
        TextView motionNoiseLabel;
    }

    /**
     * Callbacks run on the main thread: onLoaded after each successful page, onPlayClicked from a
     * row's play button, and onError when a request fails.
     */
    public interface AdapterListener
    {
        void onLoaded();
        void onPlayClicked(EventItem eventItem, int position);
        void onError(Exception exception);
    }
}
