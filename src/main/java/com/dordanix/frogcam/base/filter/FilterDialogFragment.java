/*
 * A dialog base that lists filter options through a subclass-made FilterAdapter. It hands the
 * filter object back to a FilterListener when Apply is pressed. newInstance builds a subclass by
 * reflection and passes the filter and title as arguments, which onCreate reads before the dialog
 * and view are made. Row taps go straight to the adapter's onFilterToggled. Cancel only dismisses.
 * Analytics calls in connect and disconnect happen only while analyticsEnabled is true.
 */
package com.dordanix.frogcam.base.filter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.arch.binding.event.AnalyticsTracker;
import app.connection.ConnectionCallbacks;
import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;
import analytics.event.EventBuilder;
import com.google.common.base.Strings;
import com.dordanix.frogcam.base.Button;
import com.dordanix.frogcam.base.dialog.BaseDialogFragment;
import kotlin.Lazy;

public abstract class FilterDialogFragment extends BaseDialogFragment implements ConnectionCallbacks {

    /**
     * Defaults to false, which makes isConnected false, so connect and disconnect report nothing
     * until a subclass sets it.
     */
    protected boolean analyticsEnabled;
    protected FilterAdapter adapter;
    private String screenName;
    private FilterObject filter;
    private FilterListener listener;
    private String title;
    /**
     * Injected lazily, so the tracker is resolved only on the first getValue call in connect or
     * disconnect.
     */
    private Lazy<AnalyticsTracker> analytics = org.koin.java.standalone.KoinJavaComponent.inject(AnalyticsTracker.class);

    /**
     * Instantiates the given subclass through its public no-argument constructor. Any exception
     * from that returns null, so callers must check the result.
     */
    public static FilterDialogFragment newInstance(String title, Class<? extends FilterDialogFragment> clazz, FilterObject filterObject) {

        FilterDialogFragment fragment;
        try {
            fragment = clazz.newInstance();
        } catch (Exception ignore) {
            return null;
        }

        final Bundle bundle = new Bundle();
        bundle.putParcelable("filter", filterObject);
        bundle.putString("title", title);
        fragment.setArguments(bundle);

        return fragment;
    }

    protected abstract FilterAdapter createAdapter(Context context, FilterObject filter);

    public String getScreenName() {
        return screenName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        filter = args.getParcelable("filter");
        title = args.getString("title");
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        dialog.setTitle(title);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppLayoutIds.filter_activity, container);

        Button okBtn = (Button) view.findViewById(ViewIds.filter_ok_button);
        okBtn.setText(StringResources.filter_ok);
        // Apply passes the same filter object received in the arguments to the listener and does
        // not dismiss the dialog itself.
        okBtn.setOnClickListener((View v) -> {
          FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Apply", okBtn.getText().toString()));

          FilterListener listener = FilterDialogFragment.this.listener;
            if (listener != null) {
                listener.onFilterApplied(filter);
            }
        });

        Button cancelBtn = (Button) view.findViewById(ViewIds.filter_cancel_button);
        cancelBtn.setText(StringResources.filter_cancel);
        // Cancel dismisses without calling the listener.
        cancelBtn.setOnClickListener((View v) -> {
          FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Cancel", cancelBtn.getText().toString()));

          FilterDialogFragment.this.dismiss();
        });

        ListView list = (ListView) view.findViewById(ViewIds.filter_list);
        list.setEmptyView(view.findViewById(ViewIds.list_empty));

        // Uses the dialog's context, so getDialog() must already exist, which onCreateDialog
        // ensures before this view is built.
        adapter = createAdapter(getDialog().getContext(), filter);
        list.setAdapter(adapter);
        // The tapped row's item is cast to FilterItem, so the adapter's getItem must return
        // FilterItem objects.
        list.setOnItemClickListener((AdapterView<?> parent, View itemView, int position, long id) -> {
          final FilterItem item = (FilterItem) parent.getAdapter().getItem(position);
          adapter.onFilterToggled(item);
        });

        return view;
    }

    @Override
    public boolean isConnected() {
        return this.analyticsEnabled;
    }

    @Override
    public void connect() {
        String screenName = getScreenName();
        if (!Strings.isNullOrEmpty(screenName) && isConnected()) {
            FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForOpenScreenEvent(screenName));
            analytics.getValue().start();
        }
    }

    @Override
    public void disconnect() {
        if (!Strings.isNullOrEmpty(getScreenName()) && isConnected()) {
            FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForCloseScreenEvent());
            analytics.getValue().track("Screen", getScreenName());
        }
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    public interface FilterListener {
        void onFilterApplied(FilterObject filter);
    }
}
