/*
 * Backs an Android list of cameras. reloadDevices builds one flat list from UserSession data:
 * section headers, the user's own cameras with optional ads, setup placeholders, shared
 * subscriptions and followed cameras. getView then picks one of six row layouts for each entry.
 * Each camera row is a DeviceTask whose state drives a polling loop: startLoading asks the server
 * for the operating status (and on the first round the preview image and unread event count), each
 * reply redraws the row through bindDeviceRow and calls refreshTask, and refreshTask runs a
 * five-second countdown that calls startLoading again. Replacing the list invalidates every old
 * task so its pending callbacks end the loop, and clicks on rows are passed out through the
 * listener interfaces.
 */
package com.dordanix.frogcam.device;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.drawable.AppLayoutIds;
import app.drawable.ColorIds;
import app.drawable.DrawableIds;
import app.drawable.FrogCamApplication;
import app.drawable.ResourceShopConfig;
import app.drawable.ServiceKeys;
import app.drawable.StringResources;
import app.drawable.ViewIds;
import app.prinotor.DeviceSummary;
import analytics.event.EventBuilder;
import analytics.event.EventDispatcher;
import app.device.api.Country;
import app.device.api.DeviceKind;
import app.arch.binding.error.CloudFailureEntity;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.facebook.ads.MediaView;
import com.google.common.base.Strings;
import com.dordanix.frogcam.base.Button;
import com.dordanix.frogcam.base.DeviceId;
import com.dordanix.frogcam.base.SkinStringResolver;
import com.dordanix.frogcam.base.TextView;
import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.api.data.DevicesOverview;
import com.dordanix.frogcam.base.api.data.Order;
import com.dordanix.frogcam.base.api.data.Subscription;
import com.dordanix.frogcam.base.api.data.config.AppConfiguration;
import com.dordanix.frogcam.base.api.data.device.CameraType;
import com.dordanix.frogcam.base.api.data.device.Device;
import com.dordanix.frogcam.base.api.data.device.DeviceStatus;
import com.dordanix.frogcam.base.api.data.device.LicenseStatus;
import com.dordanix.frogcam.base.api.data.device.configuration.CameraState;
import com.dordanix.frogcam.base.api.data.device.configuration.DeviceConfiguration;
import com.dordanix.frogcam.base.service.DeviceService;
import com.dordanix.frogcam.base.service.EventService;
import com.dordanix.frogcam.base.network.ApiFactory;
import com.dordanix.frogcam.base.network.TokenType;
import com.dordanix.frogcam.base.ui.ViewHolderBase;
import com.dordanix.frogcam.base.utilities.BuildConfigUtils;
import com.dordanix.frogcam.base.utilities.ScreenSizeUtils;
import com.dordanix.frogcam.base.utilities.image.ImageElement;
import com.dordanix.frogcam.device.model.DeviceUpdateModel;
import com.dordanix.frogcam.device.ad.DeviceListAdItem;
import com.dordanix.frogcam.device.ad.DeviceListAdItemViewHolder;
import com.dordanix.frogcam.device.camerasetup.CameraSetupStep;
import com.dordanix.frogcam.device.camerasetup.ListItem;
import com.dordanix.frogcam.device.camerasetup.Priority;
import com.dordanix.frogcam.device.poll.DeviceTask;
import com.dordanix.frogcam.device.poll.Scheduler;
import com.dordanix.frogcam.device.poll.TaskFlag;
import com.dordanix.frogcam.device.poll.TaskState;
import com.dordanix.frogcam.shop.model.BillingInterface;
import com.evvoto.businesslogic.api.CloudException;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Holds no row data beyond items, and every view is rebuilt from the entry at its position. Camera
 * rows also hand their view holder to the DeviceTask, so asynchronous replies can redraw the view
 * that task was last bound to.
 */
public class DeviceListAdapter extends BaseAdapter
{

    /**
     * The canonical class name, also used as the Picasso tag on every image request made here, so
     * those requests share one tag.
     */
    public static final String TAG = DeviceListAdapter.class.getCanonicalName();


    /**
     * Five seconds. It is both the refresh bar's maximum and the length of each countdown between
     * status polls, so the bar's progress equals the elapsed milliseconds.
     */
    private static final long PROGRESS_DURATION_MS = TimeUnit.SECONDS.toMillis( 5 );


    /**
     * A thirty-second margin subtracted from both ends of the unread-event query window in
     * loadUnreadEventCount.
     */
    private static final long RECENT_WINDOW_MS = TimeUnit.SECONDS.toMillis( 30 );


    /**
     * Current entries in display order. reloadDevices replaces the list and loadOperatingStatus
     * removes a task in place; any entry that is not a header, placeholder, subscription or ad is
     * cast to DeviceTask.
     */
    private List<DeviceObserver> items = null;



    /**
     * Used for inflating rows and reading strings, drawables and colours; image loads use its
     * application context instead.
     */
    Context context = null;



    /**
     * Told of every successful status poll, and asked for a login when a poll fails with an
     * expired session.
     */
    private StatusListener statusListener = null;



    /**
     * Told when subscribeToAccount succeeds or fails.
     */
    private LoadListener loadListener = null;


    /**
     * Receives clicks from camera rows. The normal camera row's handlers call it without a null
     * check, so it must be set before those rows are tapped.
     */
    private DeviceActionListener actionListener = null;


    /**
     * Receives taps on the action button of setup placeholder rows; read at click time.
     */
    private PlaceholderClickListener placeholderListener = null;


    /**
     * Receives taps on the button of shared subscription rows; read at click time.
     */
    private SubscriptionListener subscriptionListener;


    /**
     * Sends camera configuration changes when recording is toggled from a row.
     */
    private DeviceUpdateModel deviceSettingsUpdater = new DeviceUpdateModel();


    /**
     * Client for device event and operating-status requests, built with the user token.
     */
    private DeviceService eventsApi = new ApiFactory( TokenType.USER_TOKEN ).createApi( DeviceService.class );


    /**
     * Client for preview URL requests, built with the user token.
     */
    private EventService settingsApi = new ApiFactory( TokenType.USER_TOKEN ).createApi( EventService.class );


    /**
     * May be null. When it is non-null, ads are inserted only once isReady() returns true;
     * bindDeviceRow reads a separate billing object from the application.
     */
    private BillingInterface shopModel = null;


    /**
     * Starts with an empty list, so getCount is zero until reloadDevices or subscribeToAccount
     * fills it.
     */
    public DeviceListAdapter( Context context, BillingInterface shopModel )
    {
        this.items = new ArrayList<DeviceObserver>();
        this.context = context;
        this.shopModel = shopModel;
    }


    /**
     * Listeners may be replaced at any time. Every call site checks for null except the click
     * handlers of the normal camera row.
     */
    public void setLoadListener( LoadListener listener ) { loadListener = listener; }


    public void setActionListener( DeviceActionListener listener ) { actionListener = listener; }


    public void setStatusListener( StatusListener listener ) { statusListener = listener; }


    public void setPlaceholderListener( PlaceholderClickListener listener )
    {
        placeholderListener = listener;
    }


    public void setSubscriptionListener( SubscriptionListener listener )
    {
        subscriptionListener = listener;
    }


    /**
     * Rebuilds the whole list from cached session data, warms the image cache, and swaps the new
     * list in. The final order is: my-cameras header, owned cameras with ads mixed in, setup
     * placeholders, shared subscriptions, and then, only when there are any, the following header
     * and followed cameras.
     */
    public void reloadDevices()
    {
        UserSession userSession = UserSession.getInstance();

        Device[] devices = userSession.getDevices();

        List<DeviceObserver> newItems = new ArrayList<DeviceObserver>();


        AppConfiguration configuration = userSession.getProfile();

        ResourceShopConfig shopSettings = new ResourceShopConfig( context );


        // With an instructional video configured and no devices at all, the list becomes empty,
        // without even the section header or placeholders. The old tasks are still invalidated
        // first so their polling stops.
        if ( configuration.getInstructionalVideoUrl() != null &&
                ( devices == null || devices.length == 0 ) )
        {
            invalidateDevices();

            items = newItems;

            notifyDataSetChanged();

            return;
        }

        AppConfiguration profile = userSession.getProfile();

        Subscription[] shares = userSession.getShares();


        List<DeviceObserver> myCameras = new ArrayList<DeviceObserver>();

        List<DeviceObserver> followingCameras = new ArrayList<DeviceObserver>();

        List<DeviceObserver> placeholders = new ArrayList<DeviceObserver>();

        List<DeviceObserver> subscriptions = new ArrayList<DeviceObserver>();




        if ( devices != null && devices.length > 0 )
        {
            for ( Device device : devices )
            {
                // The preview width is half the screen width, taken from the first element of the
                // pair ScreenSizeUtils returns; a 1080-pixel-wide screen requests 540.
                ImageElement imageElement = device.getPreviewImage();

                imageElement.setWidth(
                        ScreenSizeUtils.getScreenSize( context ).first / 2 );

                if ( imageElement.getSizedUrl() != null )
                {
                    // Prefetches into Picasso's cache with fetch(), using the same noFade, stable
                    // key and tag settings as createDeviceView, so the later load into the row can
                    // be served from cache. The stable key is the display URL, so the cache entry
                    // does not depend on the sized URL.
                    RequestCreator requestCreator = Picasso.with( context.getApplicationContext() )
                            .load( imageElement.getSizedUrl() );

                    requestCreator.noFade();
                    requestCreator.stableKey( imageElement.getDisplayUrl() );
                    requestCreator.tag( TAG );
                    requestCreator.fetch();
                }

                // Owned devices go under my cameras and all others under following cameras. Each
                // becomes a new DeviceTask, so no loading state carries over from the old list.
                if ( device.isOwned() )
                {
                    myCameras.add( new DeviceTask( device ) );
                }

                else
                {
                    followingCameras.add( new DeviceTask( device ) );
                }
            }
        }

        if ( shares != null && shares.length > 0 )
        {
            // Each share becomes a subscription row with the same info text, button text and cloud
            // icon; only the title differs.
            for ( Subscription share : shares )
            {
                String title = share.getName();

                String text = context.getString( StringResources.devices_subscription_info );

                String actionText = context.getString( StringResources.devices_subscription_button );


                Drawable icon = context.getResources().getDrawable(
                        DrawableIds.list_placeholder_cloud );

                subscriptions.add( new DeviceSummary( title, text, actionText, icon, share ) );
            }
        }


        Country country = userSession.getDefaultCountry();

        // Set from hasDeviceOfType for CameraType.IPCAM; it chooses between the buy and
        // buy-another placeholders below.
        boolean hasNonWebCam = userSession.hasDeviceOfType( CameraType.IPCAM, false );

        Order[] packages = userSession.getPackages();

        // Any purchased package adds the connect placeholder in the e-commerce branch.
        boolean hasPackages = packages != null &&
                packages.length > 0;


        // priority and guideUrl are reused by every placeholder below. Each IP camera placeholder
        // ends up SECONDARY with the IP camera guide, while the mobile and web placeholders reset
        // both to PRIMARY and their own guide URL.
        Priority priority = Priority.PRIMARY;

        Drawable drawable = context.getResources().getDrawable(
                DrawableIds.list_placeholder_ipcam );

        String guideUrl = profile.getIpCamGuideUrl();




        // IP camera placeholders depend on the default country's device kind and appear only when
        // the profile allows IP cameras as recorders. For example, a hardware country with
        // e-commerce, an IP camera already present and one package gives two rows, buy-another and
        // connect; without e-commerce and with no IP camera, it gives the single point-of-sale
        // connect row.
        if ( country.getDeviceKind() == DeviceKind.HARDWARE && profile.getIpCamAsRecorder() )
        {
            if ( profile.getEcommerce() )
            {
                if ( !hasNonWebCam )
                {

                    // Titles and descriptions go through resolveStringResource, while this action
                    // text is read directly from the context.
                    String actionText = context.getString( StringResources.devices_ip_cam_placeholder_buy_action );

                    priority = Priority.SECONDARY;

                    placeholders.add( new ListItem(
                            CameraType.IPCAM,
                            resolveStringResource( StringResources.devices_ip_cam_placeholder_buy_title ), resolveStringResource( StringResources.devices_ip_cam_placeholder_buy_description ),
                            actionText,
                            guideUrl,
                            priority,
                            drawable,
                            CameraSetupStep.BUY_CAM ) );
                }


                else
                {

                    String actionText = context.getString( StringResources.devices_ip_cam_placeholder_buy_another_action );

                    priority = Priority.SECONDARY;

                    placeholders.add( new ListItem(
                            CameraType.IPCAM,
                            resolveStringResource( StringResources.devices_ip_cam_placeholder_buy_another_title ),
                            resolveStringResource( StringResources.devices_ip_cam_placeholder_buy_another_description ),
                            actionText,
                            guideUrl,
                            priority,
                            drawable,
                            CameraSetupStep.BUY_ANOTHER_CAM ) );
                }


                // Added on top of the buy row, so this branch can yield two IP camera
                // placeholders.
                if ( hasPackages )
                {
                    String actionText = resolveStringResource( StringResources.devices_ip_cam_placeholder_connect_action );

                    priority = Priority.SECONDARY;

                    placeholders.add( new ListItem(
                            CameraType.IPCAM,
                            resolveStringResource( StringResources.devices_ip_cam_placeholder_connect_title ),
                            resolveStringResource( StringResources.devices_ip_cam_placeholder_connect_description ),
                            actionText,
                            guideUrl,
                            priority,
                            drawable,
                            CameraSetupStep.CONNECT_CAM ) );
                }
            }

            else if ( !hasNonWebCam && !profile.getEcommerce() )
            {
                // Reached only without e-commerce and with no IP camera; with one already present,
                // a hardware country without e-commerce gets no IP camera placeholder.
                String actionText = resolveStringResource( StringResources.devices_ip_cam_placeholder_connect_pos_action );

                priority = Priority.SECONDARY;

                placeholders.add( new ListItem(
                        CameraType.IPCAM,
                        resolveStringResource( StringResources.devices_ip_cam_placeholder_connect_pos_title ),
                        resolveStringResource( StringResources.devices_ip_cam_placeholder_connect_pos_description ),
                        actionText,
                        guideUrl,
                        priority,
                        drawable,
                        CameraSetupStep.CONNECT_CAM_POS ) );
            }
        }

        else if ( country.getDeviceKind() == DeviceKind.NON_HARDWARE && profile.getIpCamAsRecorder() )
        {
            // In non-hardware countries, one generic IP camera placeholder is shown whether or not
            // the user already has an IP camera.
            String actionText = context.getString( StringResources.devices_ip_cam_placeholder_button_title );

            priority = Priority.SECONDARY;

            placeholders.add( new ListItem(
                    CameraType.IPCAM,
                    resolveStringResource( StringResources.devices_ip_cam ),
                    resolveStringResource( StringResources.devices_ip_cam_placeholder_description ),
                    actionText,
                    guideUrl,
                    priority,
                    drawable,
                    CameraSetupStep.DEFAULT ) );
        }




        // A mobile camera placeholder appears only while the user has no MOBILECAM device and the
        // profile allows smartphones as recorders.
        if ( !userSession.hasDeviceOfType( CameraType.MOBILECAM, false ) &&
                profile.getSmartphoneAsRecorder() )
        {
            String title = context.getString( StringResources.devices_mobile_cam );

            String text = context.getString( StringResources.devices_mobile_cam_placeholder_description );

            String actionText = context.getString( StringResources.devices_mobile_cam_placeholder_button_title );


            priority = Priority.PRIMARY;

            // Overwrites the IP camera guide; the ListItems built above already received the
            // earlier value.
            guideUrl = profile.getMobileCamGuideUrl();




            Drawable icon = context.getResources().getDrawable(
                    DrawableIds.list_placeholder_mobilecam );

            placeholders.add( new ListItem( CameraType.MOBILECAM, title,
                    text, actionText, guideUrl, priority, icon, CameraSetupStep.DEFAULT ) );
        }



        // The same rule for webcams: shown only while none exists and the profile allows webcams
        // as recorders.
        if ( !userSession.hasDeviceOfType( CameraType.WEBCAM, false ) &&
                profile.getWebcamAsRecorder() )
        {
            String title = context.getString( StringResources.devices_web_cam );

            String text = context.getString( StringResources.devices_web_cam_placeholder_description );

            String actionText = context.getString( StringResources.devices_web_cam_placeholder_button_title );


            priority = Priority.PRIMARY;

            guideUrl = profile.getWebCamGuideUrl();

            Drawable icon = context.getResources().getDrawable(
                    DrawableIds.list_placeholder_webcam );

            placeholders.add( new ListItem( CameraType.WEBCAM, title,
                    text, actionText, guideUrl, priority, icon, CameraSetupStep.DEFAULT ) );
        }



        // Section headers are DeviceId entries carrying the localized heading, and getItemViewType
        // maps them to type 1.
        DeviceId myCamerasId = new DeviceId(
                context.getResources().getString( StringResources.devices_my_cameras ) );

        DeviceId followingCamerasId = new DeviceId(
                context.getResources().getString( StringResources.devices_following_cameras ) );



        // Ads go only into the owned-camera list, and only when the shop config enables them and
        // the billing model is absent or ready.
        if ( shopSettings.getShowAds() && ( shopModel == null || shopModel.isReady() ) )
        {
            insertAds( myCameras );
        }


        // The my-cameras header always comes first, even when the user owns no camera.
        newItems.add( myCamerasId );


        newItems.addAll( myCameras );

        newItems.addAll( placeholders );


        newItems.addAll( subscriptions );



        // The following section, header included, is left out when no followed camera exists.
        if ( followingCameras.size() > 0 )
        {
            newItems.add( followingCamerasId );

            newItems.addAll( followingCameras );
        }




        // Old tasks are invalidated before the swap, so any status, image or countdown callback
        // still running for them stops at refreshTask or startLoading instead of polling again.
        invalidateDevices();

        items = newItems;

        notifyDataSetChanged();
    }


    /**
     * Marks every DeviceTask in the current list INVALIDATED and leaves headers, placeholders,
     * subscriptions and ads alone. refreshTask and startLoading both refuse to continue for such a
     * task, which ends its polling loop.
     */
    public void invalidateDevices()
    {
        for ( int i = 0; i < items.size(); i ++ )
        {
            if ( items.get( i ) instanceof DeviceTask )
            {
                ( (DeviceTask)items.get( i ) ).setState( TaskState.INVALIDATED );
            }
        }
    }


    @Override
    public int getViewTypeCount()
    {
        // Must cover every value getItemViewType returns, 0 through 5.
        return 6;
    }


    @Override
    public int getCount()
    {
        return items.size();
    }


    @Override
    public Object getItem( int position )
    {
        return items.get( position );
    }


    @Override
    public long getItemId( int i )
    {
        // Uses the position as the id, so ids change when entries move between reloads.
        return i;
    }


    // View types: 0 device, 1 section header, 2 subscription, 3 placeholder, 4 blocked device, 5 ad
    @Override
    public int getItemViewType( int position )
    {
        // The marker types are checked first, and whatever remains is cast to DeviceTask, so any
        // other entry type in items throws ClassCastException here.
        Object item = getItem( position );

        if ( item instanceof DeviceId )
        {
            return 1;
        }

        else if ( item instanceof ListItem )
        {
            return 3;
        }

        else if ( item instanceof DeviceSummary )
        {
            return 2;
        }

        else if ( item instanceof DeviceListAdItem )
        {
            return 5;
        }

        else if ( ( (DeviceTask)item ).getData().getLicenseStatus() ==
                LicenseStatus.BLOCKED )
        {
            // A camera with a BLOCKED license gets its own layout instead of the normal camera
            // row.
            return 4;
        }

        else
        {
            return 0;
        }
    }


    @Override
    public boolean isEnabled( int position )
    {
        // Headers and ads are never selectable, and placeholder, subscription and blocked rows
        // always are.
        int viewType = getItemViewType( position );


        if ( viewType == 1 )
        {
            return false;
        }

        else if ( viewType == 0 )
        {
            // For a normal camera row, the answer depends on its license, its status and whether
            // it is the session's last device.
            Device device = ( (DeviceTask)getItem( position ) ).getData();

            Device lastDevice = UserSession.getInstance().getLastDevice();


            boolean isSame = lastDevice != null &&
                    device.isSameDevice( lastDevice );

            boolean isActivatable = device.getLicenseStatus() ==
                    LicenseStatus.NEEDS_ACTIVATION;

            boolean isBlocked = device.getLicenseStatus() ==
                    LicenseStatus.BLOCKED;

            // Needing activation or being blocked makes the row selectable only for the owner.
            if ( isActivatable || isBlocked )
            {
                return device.isOwned();
            }

            else
            {
                // A publishing camera is selectable unless it is the last device, an online one
                // only if it is owned and not the last device, and an offline one only if it is
                // the last device. A status without a case falls out of the switch to the final
                // return, which yields true for type 0.
                switch ( device.getStatus() )
                {
                    case PUBLISHING: return !isSame;

                    case ONLINE:
                    {
                        return device.isOwned() && !isSame;
                    }

                    case OFFLINE: return isSame;
                }
            }
        }

        return viewType != 5;
    }


    @Override
    public View getView( int position, View view, ViewGroup viewGroup )
    {
        // Dispatches on the same view type the list uses to pick a recycled view; type 0, and any
        // type not listed, gets the normal camera row.
        int viewType = getItemViewType( position );


        switch ( viewType )
        {
            case 1:
            {
                return createSectionView( position, view, viewGroup, viewType );
            }

            case 3:
            {
                return createPlaceholderView( position, view, viewGroup, viewType );
            }

            case 2:
            {
                return createSubscriptionView( position, view, viewGroup, viewType );
            }

            case 4:
            {
                return createBlockedView( position, view, viewGroup, viewType );
            }

            case 5:
            {
                return createAdView( position, view, viewGroup, viewType );
            }


            default: return createDeviceView( position, view, viewGroup, viewType );
        }
    }




    /**
     * A recycled view is reused only when SectionViewHolder.matches accepts it for this view type;
     * otherwise the header layout is inflated and a new holder is stored as the view's tag. The
     * other create methods follow the same pattern.
     */
    public View createSectionView( int position, View view, ViewGroup viewGroup, int viewType )
    {
        SectionViewHolder holder;

        DeviceId item = (DeviceId) getItem( position );


        if ( view == null || !SectionViewHolder.matches( view, viewType ) )
        {
            LayoutInflater inflater = LayoutInflater.from( context );

            view = inflater.inflate( AppLayoutIds.list_section_header_item, viewGroup, false );



            holder = new SectionViewHolder();

            holder.viewType = viewType;

            holder.title = (TextView) view.findViewById( ViewIds.list_item_title );



            view.setTag( holder );
        }

        else
        {
            holder = (SectionViewHolder) view.getTag();
        }

        holder.title.setText( item.getValue() );


        return view;
    }



    /**
     * Binds a ListItem setup placeholder: its title, icon, subtitle as the label, and summary as
     * the button text.
     */
    private View createPlaceholderView( final int position,
                                       View view, ViewGroup viewGroup, int viewType )
    {
        PlaceholderViewHolder holder;

        final ListItem item = (ListItem) getItem( position );

        if ( view == null || !PlaceholderViewHolder.matches( view, viewType ) )
        {
            LayoutInflater inflater = LayoutInflater.from( context );

            view = inflater.inflate( AppLayoutIds.device_list_placeholder_cell, viewGroup, false );


            holder = new PlaceholderViewHolder();

            holder.viewType = viewType;

            holder.title = (TextView) view.findViewById( ViewIds.placeholder_display_name );

            holder.image = (ImageView) view.findViewById( ViewIds.device_cell_content_image );

            holder.label = (TextView) view.findViewById( ViewIds.placeholder_cell_content_label );

            holder.button = (Button) view.findViewById( ViewIds.placeholder_cell_content_button );

            holder.description = (TextView) view.findViewById( ViewIds.placeholder_cell_content_image_description );


            view.setTag( holder );
        }

        else
        {
            holder = (PlaceholderViewHolder) view.getTag();
        }


        holder.title.setText( item.title );

        holder.image.setImageDrawable( item.icon );

        holder.label.setText( item.subtitle );

        holder.button.setText( item.summary );

        // Only the webcam placeholder shows the extra description line. Other items hide it
        // explicitly, because a recycled view may still show it.
        if ( item.source == CameraType.WEBCAM )
        {
            holder.description.setVisibility( View.VISIBLE );

            holder.description.setText(
                    context.getString( StringResources.devices_placeholder_webcam_description) );
        }

        else
        {
            holder.description.setVisibility( View.GONE );
        }


        // The button background follows priority; a priority that is neither PRIMARY nor SECONDARY
        // keeps whatever background the recycled view had.
        if ( item.priority == Priority.PRIMARY )
        {
            holder.button.setBackgroundDrawable(
                    context.getResources().getDrawable(
                            DrawableIds.button_common_primary ) );
        }

        else if ( item.priority == Priority.SECONDARY )
        {
            holder.button.setBackgroundDrawable(
                    context.getResources().getDrawable(
                            DrawableIds.button_common_secondary ) );
        }


        // The click listener is replaced on every bind, so a recycled button reports the item now
        // at its position.
        holder.button.setOnClickListener( v -> {
            if ( placeholderListener != null )
            {
                placeholderListener.onPlaceholderClick( item );
            }
        } );


        return view;
    }



    /**
     * Binds a DeviceSummary using the placeholder holder with the subscription layout; the
     * holder's description field is not looked up for this layout and is never read here.
     */
    public View createSubscriptionView( final int position, View view, ViewGroup viewGroup, int viewType )
    {
        final PlaceholderViewHolder holder;

        final DeviceSummary item = (DeviceSummary) getItem( position );

        if ( view == null || !PlaceholderViewHolder.matches( view, viewType ) )
        {
            LayoutInflater inflater = LayoutInflater.from( context );

            view = inflater.inflate( AppLayoutIds.device_list_subscription_cell, viewGroup, false );



            holder = new PlaceholderViewHolder();

            holder.viewType = viewType;

            holder.button = (Button) view.findViewById( ViewIds.subscription_cell_content_button );

            holder.image = (ImageView) view.findViewById( ViewIds.device_subscription_cell_content_image );

            holder.label = (TextView) view.findViewById( ViewIds.subscription_cell_content_label );

            holder.title = (TextView) view.findViewById( ViewIds.subscription_cell_content_image_description );


            view.setTag( holder );
        }

        else
        {
            holder = (PlaceholderViewHolder) view.getTag();
        }


        // Mapping: name goes to the title text, serial number to the label, and description to the
        // button.
        holder.title.setText( item.name );

        holder.image.setImageDrawable( item.icon );

        holder.label.setText( item.serialNumber );

        holder.button.setText( item.description );

        holder.button.setOnClickListener( v -> {
            if ( subscriptionListener != null )
            {
                subscriptionListener.onSubscriptionClick( item );
            }
        } );


        return view;
    }



    /**
     * Shows a BLOCKED camera in the placeholder layout with its display name, a fixed blocked
     * description and an action button. Its view type (4) differs from placeholders (3), so
     * recycled views are not reused across the two.
     */
    private View createBlockedView( final int position, View view, ViewGroup viewGroup, int viewType )
    {
        PlaceholderViewHolder holder;

        final DeviceTask task = (DeviceTask) items.get( position );


        Device device = task.getData();


        // guideUrl holds the button label read from devices_blocked_action and is used only as
        // button text.
        String guideUrl =
                context.getString( StringResources.devices_blocked_action);

        String title = device.getDisplayName();

        String subtitle = context.getString( StringResources.devices_blocked_description );



        if ( view == null || !PlaceholderViewHolder.matches( view, viewType ) )
        {
            LayoutInflater inflater = LayoutInflater.from( context );

            view = inflater.inflate( AppLayoutIds.device_list_placeholder_cell, viewGroup, false );



            holder = new PlaceholderViewHolder();

            holder.viewType = viewType;

            holder.title = (TextView) view.findViewById( ViewIds.placeholder_display_name );

            holder.image = (ImageView) view.findViewById( ViewIds.device_cell_content_image );

            holder.label = (TextView) view.findViewById( ViewIds.placeholder_cell_content_label );

            holder.button = (Button) view.findViewById( ViewIds.placeholder_cell_content_button );

            holder.description = (TextView) view.findViewById( ViewIds.placeholder_cell_content_image_description );


            view.setTag( holder );
        }

        else
        {
            holder = (PlaceholderViewHolder) view.getTag();
        }


        holder.title.setText( title );

        holder.label.setText( subtitle );

        holder.button.setText( guideUrl );

        // The description line is always hidden here, since a recycled view may still show it.
        holder.description.setVisibility( View.GONE );


        // The icon follows the camera type; any other type leaves the recycled image in place.
        if ( device.getCameraType() == CameraType.WEBCAM )
        {
            holder.image.setImageResource( DrawableIds.list_placeholder_webcam );
        }

        else if ( device.getCameraType() == CameraType.IPCAM )
        {
            holder.image.setImageResource( DrawableIds.list_placeholder_ipcam );
        }

        else if ( device.getCameraType() == CameraType.MOBILECAM )
        {
            holder.image.setImageResource( DrawableIds.list_placeholder_mobilecam );
        }

        holder.button.setBackgroundDrawable(
                context.getResources().getDrawable(
                        DrawableIds.button_common_secondary ) );


        // Unlike the normal camera row, this handler checks for a missing action listener.
        holder.button.setOnClickListener( v -> {
            if ( actionListener != null )
            {
                actionListener.onBlockedActionClick( task );
            }
        } );


        return view;
    }




    /**
     * Binds a camera row in order: wires up the holder, draws the thumbnail, attaches click
     * handlers, hands the holder to the task, then starts the polling loop. Because the holder is
     * stored on the task, later replies redraw whichever view the task was last bound to.
     */
    public View createDeviceView( final int position, View view, ViewGroup viewGroup, int viewType )
    {
        DeviceViewHolder holder;

        DeviceTask task = (DeviceTask) getItem( position );


        if ( view == null || !DeviceViewHolder.matches( view, viewType ) )
        {
            LayoutInflater inflater = LayoutInflater.from( context );

            view = inflater.inflate( AppLayoutIds.device_list_cell, viewGroup, false );



            holder = new DeviceViewHolder();

            holder.viewType = viewType;

            holder.setPrimaryText(
                    (TextView) view.findViewById( ViewIds.device_display_name ) );

            holder.setTertiaryText(
                    (TextView) view.findViewById( ViewIds.device_cell_alerts_badge ) );

            holder.setStatusText(
                    (TextView) view.findViewById( ViewIds.device_cell_no_connection_label ) );

            holder.setPreviewContainer(
                    (FrameLayout) view.findViewById( ViewIds.device_cell_alerts_button_container ) );

            holder.setActionContainer(
                    (FrameLayout) view.findViewById( ViewIds.device_cell_settings_button_container ) );

            holder.setBadgeContainer(
                    (FrameLayout) view.findViewById( ViewIds.device_cell_record_button_container ) );

            holder.onMenuButtonClick(
                    (ImageButton) view.findViewById( ViewIds.device_cell_alerts_button ) );

            holder.onMenuButtonLongClick(
                    (ImageButton) view.findViewById( ViewIds.device_cell_settings_button ) );

            holder.setMenuButton(
                    (ImageButton) view.findViewById( ViewIds.device_cell_record_button ) );

            holder.setLoadingIndicator(
                    (ProgressBar) view.findViewById( ViewIds.device_cell_record_button_indicator ) );

            holder.setRefreshIndicator(
                    (ProgressBar) view.findViewById( ViewIds.list_progressbar ) );

            holder.setSecondaryText(
                    (TextView) view.findViewById( ViewIds.device_cell_date_text_view ) );

            holder.setThumbnailImage(
                    (ImageView) view.findViewById( ViewIds.stream_preview_image ) );

            holder.setPreviewImage(
                    (ImageView) view.findViewById( ViewIds.device_cell_gradient_image ) );

            holder.setDetailText(
                    (TextView) view.findViewById( ViewIds.status_view ) );

            holder.setActionButton(
                    (Button) view.findViewById( ViewIds.device_memory_upgrade ) );



            view.setTag( holder );
        }

        else
        {
            holder = (DeviceViewHolder) view.getTag();
        }


        // The session's last device gets a suffix on its name here, and different enablement and
        // offline styling elsewhere.
        Device lastDevice = UserSession.getInstance().getLastDevice();


        boolean isSame = lastDevice != null && task.getData().isSameDevice( lastDevice );


        ImageElement imageElement = task.getData().getPreviewImage();


        // The bar's maximum is the five-second countdown, so onTick can pass elapsed milliseconds
        // straight to setProgress. A task already loading shows a full bar, and any other state
        // starts empty.
        holder.getRefreshIndicator().setProgressDrawable(
                context.getResources().getDrawable(
                        DrawableIds.device_list_progress_bar ) );

        holder.getRefreshIndicator().setMax( (int) PROGRESS_DURATION_MS );

        if ( task.getState() == TaskState.IN_PROGRESS )
        {
            holder.getRefreshIndicator().setProgress( (int) PROGRESS_DURATION_MS );
        }

        else
        {
            holder.getRefreshIndicator().setProgress( 0 );
        }



        // Stores the device on the holder; bindDeviceRow and loadOperatingStatus later read it
        // back from there rather than from the task.
        holder.setDeviceStatus( task.getData() );


        // For the last device, the display name is followed by a space and the device_current
        // string.
        String name = isSame ? String.format( "%s %s",
                holder.getDeviceStatus().getDisplayName(),
                context.getString( StringResources.device_current ) )
                : holder.getDeviceStatus().getDisplayName();

        holder.getPrimaryText().setText( name );




        // Clears the recycled thumbnail so another camera's image is not shown while Picasso
        // loads. bindDeviceRow also styles the row by whether a drawable is present.
        holder.getThumbnailImage().setImageBitmap( null );
        holder.getThumbnailImage().setImageDrawable( null );

        // Uses the same request settings as the prefetch in reloadDevices, so the image can come
        // from cache; nothing is loaded when there is no sized URL.
        if ( imageElement.getSizedUrl() != null )
        {
            RequestCreator requestCreator = Picasso.with( context.getApplicationContext() )
                    .load( imageElement.getSizedUrl() );

            requestCreator.noFade();
            requestCreator.stableKey( imageElement.getDisplayUrl() );
            requestCreator.tag( TAG );


            requestCreator.into(
                    holder.getThumbnailImage() );
        }

        // Shows when the preview was taken as a relative time, or nothing when its date is null.
        holder.getSecondaryText().setText( formatLastSeen( imageElement.getDate() ) );



        // Each handler reports a tap event and then calls the action listener. Any throwable,
        // checked ones included, is rethrown unchanged through rethrowUnchecked.
        holder.getPreviewContainer().setOnClickListener( v -> {
            try
            {
                FrogCamApplication
                        .getInstance()
                        .getEventDispatcher()
                        .report( new EventBuilder().eventForButtonTapEvent( "Events", null ) );
                actionListener.onAlertsClick( task );
            }
            catch ( Throwable cause )
            {
                throw rethrowUnchecked( cause );
            }
        } );


        holder.getActionContainer().setOnClickListener( v -> {
            try
            {
                FrogCamApplication
                        .getInstance()
                        .getEventDispatcher()
                        .report( new EventBuilder().eventForButtonTapEvent( "Settings", null ) );
                actionListener.onSettingsClick( task );
            }
            catch ( Throwable cause )
            {
                throw rethrowUnchecked( cause );
            }
        } );


        // Toggles recording optimistically. The task is marked dirty and the row redrawn at once,
        // which swaps the record button for a loading indicator and disables the control; then the
        // opposite camera state is sent.
        holder.getBadgeContainer().setOnClickListener( v -> {
            try
            {
                CameraState state =
                        task.getData().getConfiguration().getCameraState();


                EventDispatcher dispatcher = FrogCamApplication.getInstance().getEventDispatcher();
                EventBuilder builder = new EventBuilder();


                // The analytics label uses the state before the toggle: OFF reports start, and
                // anything else reports stop.
                if ( state == CameraState.OFF )
                {
                    dispatcher.report( builder.eventForButtonTapEvent( "Record - Start", null ) );
                }
                else
                {
                    dispatcher.report( builder.eventForButtonTapEvent( "Record - Stop", null ) );
                }

                task.setDirty( true );

                bindDeviceRow( task );


                DeviceConfiguration configuration = new DeviceConfiguration();

                // Sends OFF only when the state is ON; OFF or null sends ON.
                configuration.setCameraState( state == CameraState.ON ?
                        CameraState.OFF : CameraState.ON );


                // The returned device replaces the task's data only while the task is still dirty.
                // An error clears the dirty flag so the button returns on the next redraw;
                // loadOperatingStatus also clears it once the polled status differs from the
                // stored one.
                deviceSettingsUpdater.updateDeviceConfiguration(
                        task.getData().getUuid(), configuration, false )
                        .observeOn( AndroidSchedulers.mainThread() ).subscribe( device -> {
                            if ( task.isDirty() )
                            {
                                task.setData( device );
                            }
                        }, err -> task.setDirty( false ) );

                // Called right after the request is sent, not after it completes.
                actionListener.onRecordClick( task );
            }
            catch ( Throwable cause )
            {
                throw rethrowUnchecked( cause );
            }
        } );


        // The storage upgrade button; bindDeviceRow decides whether it is visible.
        holder.getActionButton().setText(
                resolveStringResource( StringResources.devices_video_storage ) );

        holder.getActionButton().setOnClickListener( v -> {
            try
            {
                // The clicked button's text goes into the analytics event.
                android.widget.Button button = (Button) v;
                FrogCamApplication
                        .getInstance()
                        .getEventDispatcher()
                        .report( new EventBuilder().eventForButtonTapEvent( "Storage Upgrade", button.getText().toString() ) );
                actionListener.onStorageUpgrade( task );
            }
            catch ( Throwable cause )
            {
                throw rethrowUnchecked( cause );
            }
        } );


        // Attaches the holder to the task before bindDeviceRow and startLoading, which draw
        // through task.getDevice().
        task.setDevice( holder );

        bindDeviceRow( task );


        // Every bind calls startLoading. It acts only for an INITIALIZED, READY or SCHEDULED task,
        // so rebinding during a running round adds no request.
        startLoading( task );


        return view;
    }


    /**
     * Unlike the other rows, the ad's views are looked up again on every bind, not only when
     * inflated, and the ad item then refreshes its ad into the holder.
     */
    private View createAdView( final int position, View view, ViewGroup viewGroup, int viewType )
    {
        DeviceListAdItemViewHolder holder;
        DeviceListAdItem adItem = (DeviceListAdItem) getItem( position );

        if ( view == null || !DeviceListAdItemViewHolder.matches( view, viewType ) )
        {
            LayoutInflater inflater = LayoutInflater.from( context );
            view = inflater.inflate( AppLayoutIds.device_list_ad_cell, viewGroup, false );
            holder = new DeviceListAdItemViewHolder();
            holder.viewType = viewType;
            view.setTag( holder );
        }
        else
        {
            holder = (DeviceListAdItemViewHolder) view.getTag();
        }

        holder.setAdView(
                view.findViewById( ViewIds.native_ad_container ) );
        holder.setMediaView(
                (MediaView) view.findViewById( ViewIds.native_ad_icon_view ) );
        holder.setAdvertiserName(
                (TextView) view.findViewById( ViewIds.native_ad_title_textview ) );
        holder.setSponsoredText(
                (TextView) view.findViewById( ViewIds.native_ad_sponsored_textview ) );
        holder.setAdOptionsContainer(
                (LinearLayout) view.findViewById( ViewIds.native_ad_choices_container ) );
        holder.setCoverMedia(
                (MediaView) view.findViewById( ViewIds.native_ad_media_view ) );
        holder.setSocialContext(
                (TextView) view.findViewById( ViewIds.native_ad_social_context ) );
        holder.setBodyText(
                (TextView) view.findViewById( ViewIds.native_ad_body_textview ) );
        holder.setCallToActionButton(
                (Button) view.findViewById( ViewIds.native_ad_call_to_action_button ) );
        holder.setProgressBar(
                (ProgressBar) view.findViewById( ViewIds.loading_view ) );

        adItem.setViewHolder( holder );
        adItem.refreshAd();

        return view;
    }


    /**
     * Refreshes account data through the session. On success it rebuilds the list and then
     * notifies the load listener; on failure it casts the throwable to Exception before passing it
     * on.
     */
    public void subscribeToAccount()
    {
        UserSession.getInstance().refreshUserData(
                new SingleObserver<DevicesOverview>()
                {
                    @Override
                    public void onSubscribe( Disposable d ) { }

                    @Override
                    public void onSuccess( DevicesOverview overview )
                    {
                        // reloadDevices runs before onLoaded, so the listener already sees the new
                        // list.
                        reloadDevices();

                        if ( loadListener != null )
                        {
                            loadListener.onLoaded();
                        }
                    }

                    @Override
                    public void onError( Throwable t )
                    {
                        if ( loadListener != null )
                        {
                            loadListener.onError( (Exception)t );
                        }
                    }
                } );
    }


    /**
     * Asks the server for a fresh preview URL and loads it while skipping Picasso's memory cache
     * and the HTTP cache, so the newest frame is shown.
     */
    private void loadPreviewImage( final DeviceTask task )
    {
        // The PREVIEW_IMAGE flag prevents a second request while one is running.
        if ( task.hasFlag( TaskFlag.PREVIEW_IMAGE ) )
        {
            return;
        }

        task.addFlag( TaskFlag.PREVIEW_IMAGE );



        // The local offset is sent in minutes as a string: an offset of one hour is 3,600,000 ms
        // and is sent as "60". The offset is taken at the current instant, so daylight saving is
        // included.
        TimeZone timeZone = TimeZone.getDefault();

        Date date = new Date();

        long offsetMs = timeZone.getOffset( date.getTime() );

        long offsetMins = TimeUnit.MILLISECONDS.toMinutes( offsetMs );


        settingsApi.getPreviewUrls( task.getData().getUuid(), offsetMins + "" )

        .observeOn( AndroidSchedulers.mainThread() ).subscribe( imagePack -> {

            // The reply maps device ids to URLs, and only this device's entry is used.
            String url = imagePack.get( task.getData().getUuid() );

            // A usable URL with the task still ready updates the element and starts the load. An
            // empty URL, or a task that is not ready, clears the flag and schedules the next poll
            // instead.
            if ( !Strings.isNullOrEmpty( url ) && task.isReady() )
            {
                ImageElement imgElement = task.getData().getPreviewImage();

                imgElement.setUrl( url );

                // Clearing the date makes loadOperatingStatus skip updating the row's last-seen
                // text while it stays null.
                imgElement.setDate( null );



                // The target is also stored as the thumbnail's tag, so something holds a strong
                // reference to it during the load, because Picasso keeps targets only weakly. The
                // flag is not cleared in this method on this path.
                PreviewImageTarget target = new PreviewImageTarget( this, task );

                task.getDevice().getThumbnailImage().setTag( target );


                RequestCreator requestCreator = Picasso.with( context.getApplicationContext() )
                        .load( imgElement.getSizedUrl() );

                requestCreator.noFade();
                requestCreator.stableKey( imgElement.getDisplayUrl() );
                requestCreator.tag( TAG );

                // The empty arrays fill the varargs for additional policies.
                requestCreator.memoryPolicy(
                        MemoryPolicy.NO_CACHE, new MemoryPolicy[] { } );

                requestCreator.networkPolicy(
                        NetworkPolicy.NO_CACHE, new NetworkPolicy[] { } );

                requestCreator.into( target );
            }

            else
            {
                task.removeFlag( TaskFlag.PREVIEW_IMAGE );

                refreshTask( task );
            }
        }, err -> {
            // An error clears the flag and moves on to the next countdown.
            task.removeFlag( TaskFlag.PREVIEW_IMAGE );

            refreshTask( task );
        } );
    }


    /**
     * Counts the events since the last sync, adds them to the stored unread count, and saves the
     * new sync time.
     */
    private void loadUnreadEventCount( final DeviceTask task )
    {
        if ( task.hasFlag( TaskFlag.UNREAD_EVENT_COUNT ) )
        {
            return;
        }

        task.addFlag( TaskFlag.UNREAD_EVENT_COUNT );



        Device device = task.getData();


        Date lastSyncedEvent = device.getLastEventDate( context );


        Date currentDate = new Date();


        // If the last sync was at time T and it is now T+600000 ms, the window is T−30000 to
        // T+570000. With no prior sync, the window starts two hours back. The stored sync time is
        // currentDate, so the next window starts at currentDate minus 30 s, this window's end, as
        // long as getLastEventDate returns what setLastEventDate stored.
        long from, until;

        if ( lastSyncedEvent != null )
        {
            from = lastSyncedEvent.getTime();

            from -= RECENT_WINDOW_MS;
        }

        else
        {
            Date now = new Date();

            from = now.getTime() - TimeUnit.HOURS.toMillis( 2 );
        }

        until = currentDate.getTime() - RECENT_WINDOW_MS;


        // Read before the request; the reply's total is added to this value.
        final int oldCount = device.getUnreadEventCount( context );




        eventsApi.getDeviceEvents( device.getUuid(), from, until, 0 )

        .observeOn( AndroidSchedulers.mainThread() ).subscribe( events -> {

            int newCount = oldCount + events.getTotalCount();

            device.setUnreadEventCount( newCount, context );

            device.setLastEventDate( currentDate, context );


            // Redraws so the unread badge appears as soon as the count is positive.
            bindDeviceRow( task );


            task.removeFlag( TaskFlag.UNREAD_EVENT_COUNT );

            refreshTask( task );
        }, err -> {
            task.removeFlag( TaskFlag.UNREAD_EVENT_COUNT );

            refreshTask( task );
        } );
    }


    /**
     * Schedules the next poll. It stops for a settled or invalidated task; otherwise it marks the
     * task READY and, if task.isReady() holds, starts a countdown whose end calls startLoading,
     * closing the loop begun there.
     */
    final void refreshTask( final DeviceTask task )
    {
        if ( task.isSettled() )
        {
            return;
        }

        else if ( task.getState() == TaskState.INVALIDATED )
        {
            return;
        }


        // READY is set before the isReady check, so a task that cannot start a countdown is still
        // left in a state startLoading accepts when its row is bound again.
        task.setState( TaskState.READY );


        if ( !task.isReady() ) return;



        // counts down the progress bar, ticking every 40 ms, then reloads the task
        Scheduler scheduler = new Scheduler(
                PROGRESS_DURATION_MS, 40L, task, new Scheduler.Callback()
                {
                    @Override
                    public void onTick( long elapsedMs, DeviceTask task )
                    {
                        // Each tick and the final callback check isReady() again, so a task that
                        // stopped being ready while waiting neither draws nor reloads.
                        if ( !task.isReady() )
                        {
                            return;
                        }

                        task.getDevice().getRefreshIndicator().setProgress(
                                (int)elapsedMs );
                    }

                    @Override
                    public void onReady( DeviceTask task )
                    {
                        if ( !task.isReady() )
                        {
                            return;
                        }

                        startLoading( task );
                    }
                } );

        scheduler.start();
    }


    /**
     * Polls the camera's operating status, brings the stored camera state in line with it, and
     * redraws the row. Every reply then schedules the next poll, except an expired session with a
     * status listener set.
     */
    private void loadOperatingStatus( final DeviceTask task )
    {
        if ( task.hasFlag( TaskFlag.DEVICE_OPERATING_STATUS ) )
        {
            return;
        }


        eventsApi.getOperatingStatus( task.getData().getUuid() )

        .observeOn( AndroidSchedulers.mainThread() ).subscribe( operatingStatus -> {

            // A pending record toggle counts as done once the server reports a status different
            // from the stored one; until then the optimistic state is kept.
            if ( task.isDirty() &&
                    task.getData().getStatus() != operatingStatus )
            {
                task.setDirty( false );
            }

            // With nothing pending, the stored camera state is made to agree with the status:
            // PUBLISHING means ON and every other status means OFF. A null camera state is left
            // alone.
            if ( !task.isDirty() &&
                    task.getData().getConfiguration() != null )
            {
                DeviceConfiguration settings =
                        task.getData().getConfiguration();



                CameraState cameraState = task.getData().getConfiguration() .getCameraState();

                if ( cameraState != null )
                {
                    if ( operatingStatus == DeviceStatus.PUBLISHING && cameraState != CameraState.ON )
                    {
                        settings.setCameraState( CameraState.ON );
                    }

                    else if ( operatingStatus != DeviceStatus.PUBLISHING && cameraState != CameraState.OFF )
                    {
                        settings.setCameraState( CameraState.OFF );
                    }
                }
            }

            // The new status is stored before redrawing, so bindDeviceRow draws it.
            task.getData().setStatus( operatingStatus );

            if ( task.isReady() )
            {
                bindDeviceRow( task );

                // While the camera is publishing, each poll also refreshes the preview image and
                // unread count, and their flags keep those requests from overlapping.
                if ( operatingStatus == DeviceStatus.PUBLISHING )
                {
                    loadPreviewImage( task );

                    loadUnreadEventCount( task );
                }

                DeviceViewHolder holder = task.getDevice();

                // Reads the date from the holder's device, set when the row was bound, which can
                // be a different object from the task's data after a record toggle replaced it.
                if ( holder.getDeviceStatus().getPreviewImage().getDate() != null )
                {
                    holder.getSecondaryText().setText( formatLastSeen( holder.getDeviceStatus().getPreviewImage().getDate() ) );
                }
            }

            if ( statusListener != null )
            {
                statusListener.onStatusChanged( task, operatingStatus );
            }

            task.removeFlag( TaskFlag.DEVICE_OPERATING_STATUS );

            refreshTask( task );
        }, err -> {

            CloudException ex;

            CloudFailureEntity cloudFailure = null;

            if ( err instanceof CloudException )
            {
                ex = (CloudException) err;

                cloudFailure = ex.getFailure();

                // An expired session hands control to the listener and returns without clearing
                // the flag or scheduling another poll. Without a listener, it falls through to the
                // normal error handling.
                if ( ex.isSessionExpired() )
                {
                    if ( statusListener != null ) {

                        statusListener.onAuthRequired();

                        return;
                    }
                }
            }

            if ( cloudFailure != null )
            {
                String code = cloudFailure.getCode();


                if ( code != null )
                {
                    // The server says the device no longer belongs to the user, so it is dropped
                    // from the session and the list, invalidated, and the list refreshed. The
                    // refreshTask call below then returns at once.
                    if ( code.equals( "consumer.DeviceNotAssignedToUser" ) )
                    {
                        UserSession.getInstance().removeDevice( task.getData() );

                        items.remove( task );


                        task.setState( TaskState.INVALIDATED );

                        notifyDataSetChanged();
                    }
                }
            }



            task.removeFlag( TaskFlag.DEVICE_OPERATING_STATUS );

            refreshTask( task );
        } );
    }


    /**
     * Redraws a camera row from the holder's device, the task's status and dirty flag, and the
     * session. It is called after every state change. The activation block at the end runs after
     * the status switch, so its settings win.
     */
    final void bindDeviceRow( DeviceTask task )
    {
        if ( !task.isReady() ) { return; }



        DeviceViewHolder holder = task.getDevice();


        UserSession session = UserSession.getInstance();

        AppConfiguration profile = session.getProfile();

        Device lastDevice = session.getLastDevice();



        Device device = holder.getDeviceStatus();



        boolean isSame = lastDevice != null && device.isSameDevice( lastDevice );
        boolean isActivatable = holder.getDeviceStatus().getLicenseStatus() ==
                LicenseStatus.NEEDS_ACTIVATION;

        boolean hasThumbnail = holder.getThumbnailImage().getDrawable() != null;


        boolean isOwner = device.isOwned();
        boolean isManageable;
        // This local billing object hides the field of the same name. When it is present, the
        // upgrade button depends on there being no active subscription; otherwise the device's own
        // manageable flag decides.
        BillingInterface shopModel = FrogCamApplication.getInstance().getBilling();


        DeviceStatus deviceStatus = task.getData().getStatus();
        // A missing status is treated as OFFLINE and written back, so later reads see OFFLINE too.
        if ( deviceStatus == null )
        {
            deviceStatus = DeviceStatus.OFFLINE;
            task.getData().setStatus( deviceStatus );
        }

        if ( shopModel != null )
            isManageable = !shopModel.hasActiveSubscription();
        else
            isManageable = device.isManageable();

        int color;

        Drawable detailTextBg = holder.getDetailText().getBackground();


        // An owned, manageable, already activated camera in an e-commerce profile shows the
        // storage upgrade button; a followed camera never does.
        if ( isManageable && isOwner && !isActivatable && profile.getEcommerce() )
        {
            holder.getActionButton().setVisibility( View.VISIBLE );
        }

        else
        {
            holder.getActionButton().setVisibility( View.GONE );
        }

        holder.getPreviewContainer().setVisibility( View.VISIBLE );

        holder.getPreviewContainer().setEnabled( true );


        // Settings are shown only to the owner, and INVISIBLE keeps the layout space.
        holder.getActionContainer().setVisibility( isOwner ?
                View.VISIBLE : View.INVISIBLE );

        holder.getActionContainer().setEnabled( isOwner );




        if ( isActivatable )
        {
            color = Color.BLACK;
        }

        else
        {
            color = Color.TRANSPARENT;
        }
        // A camera needing activation gets a black backdrop, and all others a transparent one.
        holder.getThumbnailImage().setBackgroundColor( color );


        // The gradient image is hidden only when a real thumbnail is shown and no activation is
        // needed.
        boolean active = hasThumbnail && !isActivatable;

        holder.getPreviewImage().setVisibility( active ?
                View.INVISIBLE : View.VISIBLE );


        int sColor = hasThumbnail || isActivatable ?
                ColorIds.devices_description_shadowed_shadow : android.R.color.transparent;

        holder.getStatusText().setShadowLayer( 1.0f, 1.0f, 1.0f,
                sColor );


        // Shadowed text colours are used when a thumbnail or the black activation backdrop sits
        // behind the status text.
        int tColor = hasThumbnail || isActivatable ?
                ColorIds.devices_description_shadowed_text : ColorIds.devices_description_text;

        holder.getStatusText().setTextColor( context.getResources().getColor( tColor ) );




        // The badge is only shown or hidden here; its number is not set in this method.
        int unread = task.getData().getUnreadEventCount( context );

        if ( unread > 0 )
        {
            holder.getTertiaryText().setVisibility( View.VISIBLE );
        }

        else
        {
            holder.getTertiaryText().setVisibility( View.INVISIBLE );
        }



        // While a record toggle is pending, the record button is swapped for the loading
        // indicator; otherwise only owners see the record button.
        if ( task.isDirty() )
        {
            holder.getMenuButton().setVisibility( View.INVISIBLE );

            holder.getLoadingIndicator().setVisibility( View.VISIBLE );
        }

        else
        {
            holder.getMenuButton().setVisibility( isOwner ?
                    View.VISIBLE : View.INVISIBLE );

            holder.getLoadingIndicator().setVisibility( View.INVISIBLE );
        }



        // Each status sets the detail label and its colours, the refresh bar, the record button
        // and the status text. A status without a case leaves those as the recycled view had them.
        switch ( deviceStatus )
        {
            case ONLINE:
            {
                //noinspection deprecation

                int background = context.getResources().getColor(
                        ColorIds.base_device_status_ready_background );

                // Tints the label's existing background drawable instead of replacing it; the same
                // drawable is set back after the switch.
                detailTextBg.setColorFilter( background, PorterDuff.Mode.SRC_ATOP );

                holder.getThumbnailImage().setAlpha( 255 );

                holder.getDetailText().setText( StringResources.device_operating_status_online );


                int text_color = context.getResources().getColor(
                        ColorIds.base_device_status_ready_text );

                holder.getDetailText().setTextColor( text_color );



                // Only publishing cameras show the countdown bar.
                holder.getRefreshIndicator().setVisibility( View.INVISIBLE );



                holder.getMenuButton().setBackgroundDrawable(
                        context.getResources().getDrawable(
                                DrawableIds.button_list_record_start ) );


                holder.getBadgeContainer().setVisibility( View.VISIBLE );

                // The record control is disabled while a toggle is pending.
                holder.getBadgeContainer().setEnabled( !task.isDirty() );


                int resId = StringResources.device_operating_state_online_description;

                holder.getStatusText().setText( resId );

                break;
            }

            case PUBLISHING:
            {
                //noinspection deprecation

                int background = context.getResources().getColor(
                        ColorIds.base_device_status_recording_background );

                detailTextBg.setColorFilter( background, PorterDuff.Mode.SRC_ATOP );

                holder.getThumbnailImage().setAlpha( 255 );

                holder.getDetailText().setText( StringResources.device_operating_status_publishing );



                int text_color = context.getResources().getColor(
                        ColorIds.base_device_status_recording_text );

                holder.getDetailText().setTextColor( text_color );


                holder.getRefreshIndicator().setVisibility( View.VISIBLE );



                holder.getMenuButton().setBackgroundDrawable(
                        context.getResources().getDrawable(
                                DrawableIds.button_list_record_stop ) );



                holder.getBadgeContainer().setVisibility( View.VISIBLE );

                holder.getBadgeContainer().setEnabled( !task.isDirty() );



                // Publishing reuses the online description text.
                int resId = StringResources.device_operating_state_online_description;

                holder.getStatusText().setText( resId );

                break;
            }

            case OFFLINE:
            {
                //noinspection deprecation

                int background = context.getResources().getColor(
                        ColorIds.base_device_status_offline_background );

                detailTextBg.setColorFilter( background, PorterDuff.Mode.SRC_ATOP );

                int alpha = 255;

                // The offline thumbnail is dimmed to alpha 180 of 255 unless it is the last
                // device.
                if ( !isSame ) alpha = 180;

                holder.getThumbnailImage().setAlpha( alpha );


                holder.getDetailText().setText( StringResources.device_operating_status_offline );



                int text_color = context.getResources().getColor(
                        ColorIds.base_device_status_offline_text );

                holder.getDetailText().setTextColor( text_color );




                holder.getRefreshIndicator().setVisibility( View.INVISIBLE );



                holder.getMenuButton().setBackgroundDrawable(
                        context.getResources().getDrawable(
                                DrawableIds.button_list_record_start ) );



                // Offline cameras cannot be toggled, so the record control is hidden and disabled.
                holder.getBadgeContainer().setVisibility( View.INVISIBLE );

                holder.getBadgeContainer().setEnabled( false );


                // The last device keeps the online description even when offline; others show no
                // connection.
                int resId = isSame ? StringResources.device_operating_state_online_description : StringResources.devices_no_connection;

                holder.getStatusText().setText( resId );

                break;
            }
        }


        holder.getDetailText().setBackgroundDrawable( detailTextBg );




        // Needing activation overrides everything above. The thumbnail is cleared and dimmed; the
        // countdown bar, unread badge, alerts, settings and record controls are hidden and
        // disabled; and the status text explains activation, worded for an owner or a non-owner.
        if ( isActivatable )
        {
            holder.getThumbnailImage().setAlpha( 180 );

            holder.getThumbnailImage().setImageBitmap( null );
            holder.getThumbnailImage().setImageDrawable( null );



            holder.getRefreshIndicator().setVisibility( View.INVISIBLE );



            holder.getStatusText().setVisibility( View.VISIBLE );


            holder.getPreviewContainer().setVisibility( View.INVISIBLE );

            holder.getPreviewContainer().setEnabled( false );



            holder.getTertiaryText().setVisibility( View.INVISIBLE );



            holder.getActionContainer().setVisibility( View.INVISIBLE );

            holder.getActionContainer().setEnabled( false );


            holder.getBadgeContainer().setVisibility( View.INVISIBLE );

            holder.getBadgeContainer().setEnabled( false );


            int strId = isOwner ? StringResources.devices_device_status_description_needs_activation :
                    StringResources.devices_device_status_description_needs_activation_not_owned;

            holder.getStatusText().setText( strId );
        }
    }




    /**
     * Begins one polling round for the task. Only INITIALIZED, READY and SCHEDULED are accepted;
     * IN_PROGRESS, INVALIDATED and any other state return, so a running round is not started
     * twice. A scheduled countdown is cancelled and the row redrawn before loading early.
     */
    private void startLoading( final DeviceTask task )
    {
        if ( !task.isReady() )
        {
            return;
        }


        TaskState state = task.getState();


        if ( state != TaskState.INITIALIZED && state != TaskState.READY &&
                state != TaskState.SCHEDULED )
        {
            return;
        }



        if ( state == TaskState.SCHEDULED )
        {
            task.getScheduler().cancel();

            bindDeviceRow( task );
        }


        // Set before any request, so rebinding the row during the round makes startLoading do
        // nothing.
        task.setState( TaskState.IN_PROGRESS );


        // Only the first round fetches the preview image and unread count; later rounds get them
        // through loadOperatingStatus while the camera is publishing.
        if ( state == TaskState.INITIALIZED )
        {
            loadPreviewImage( task );

            loadUnreadEventCount( task );
        }

        loadOperatingStatus( task );
    }


    /**
     * Inserts up to two ads among the owned cameras. count is read before inserting, and the
     * second index applies to the list after the first insert: five cameras A to E give A, ad, B,
     * C, ad, D, E; one to three cameras give only the ad after the first camera.
     */
    private void insertAds( List<DeviceObserver> devices )
    {
        int count = devices.size();

        FrogCamApplication application = FrogCamApplication.getInstance();
        EventDispatcher dispatcher = application.getEventDispatcher();
        ServiceKeys serviceKeys = application.getServiceKeys();
        BuildConfigUtils utils = BuildConfigUtils.getInstance();

        if ( count >= 1 )
        {
            devices.add( 1, new DeviceListAdItem( context, dispatcher, serviceKeys, utils, null ) );
        }

        if ( count >= 4 )
        {
            devices.add( 4, new DeviceListAdItem( context, dispatcher, serviceKeys, utils, null ) );
        }
    }


    /**
     * Returns a relative time with second resolution from DateUtils, which switches to an absolute
     * date and time past the one-week transition. A null date gives an empty string.
     */
    private String formatLastSeen( Date lastSeen )
    {
        if ( lastSeen == null )
        {
            return "";
        }

        CharSequence chars =
                DateUtils.getRelativeDateTimeString(
                        context, lastSeen.getTime(),
                        DateUtils.SECOND_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0 );

        return chars.toString();
    }

    //region Utils

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable cause) throws T {
        // Throws cause unchanged. The unchecked cast to the type variable is erased, so checked
        // exceptions escape lambdas that cannot declare them. The method never returns; the
        // RuntimeException return type only lets callers write throw rethrowUnchecked(...).
        throw (T) cause;
    }


    private String resolveStringResource( int resId )
    {
        // Looks the string up through SkinStringResolver instead of directly from the context.
        return SkinStringResolver
                .getInstance()
                .resolveResId( context, resId );
    }

    //endregion




    public interface StatusListener
    {

        /**
         * Called on the main thread after each successful status poll, with the status just
         * stored.
         */
        public void onStatusChanged( DeviceTask task, DeviceStatus status );


        /**
         * Called when a poll fails because the session expired; that task's polling stops
         * afterward.
         */
        public void onAuthRequired();
    }




    public interface LoadListener
    {
        /**
         * Called after the list has been rebuilt from refreshed account data.
         */
        void onLoaded();
        /**
         * Receives the failure from the account refresh.
         */
        void onError( Exception exception );
    }


    public interface DeviceActionListener
    {
        /**
         * Alerts area tapped on a camera row, after the tap event has been reported.
         */
        void onAlertsClick( DeviceTask task );
        /**
         * Settings area tapped; owners only, since bindDeviceRow disables it for others.
         */
        void onSettingsClick( DeviceTask task );
        /**
         * Record control tapped; called right after the new camera state is sent.
         */
        void onRecordClick( DeviceTask task );
        /**
         * Action button tapped on a blocked camera row.
         */
        void onBlockedActionClick( DeviceTask task );
        /**
         * Storage upgrade button tapped.
         */
        void onStorageUpgrade( DeviceTask task );
    }


    public interface PlaceholderClickListener
    {
        /**
         * Placeholder action button tapped; the ListItem carries the camera type and setup step it
         * stands for.
         */
        void onPlaceholderClick( ListItem placeholder );
    }

    public interface SubscriptionListener
    {
        /**
         * Subscription row button tapped.
         */
        void onSubscriptionClick( DeviceSummary summary );
    }


    /**
     * Holder for section headers; viewType is inherited and set when the view is inflated.
     */
    private static class SectionViewHolder extends ViewHolderBase
    {
        TextView title;
    }

    /**
     * Shared by placeholder, subscription and blocked rows; their different view types keep
     * recycled views apart.
     */
    private static class PlaceholderViewHolder extends ViewHolderBase
    {
        TextView title, label, description;

        ImageView image;

        Button button;
    }

}
