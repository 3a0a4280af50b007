/*
 * Dialog fragment for filtering camera activities: it hands the base dialog an EventsFilterAdapter
 * over the given filter and reports a screen view named "Events Filter" every time the fragment
 * resumes.
 */
package com.dordanix.frogcam.cameraactivities.filter;

import android.content.Context;

import app.drawable.FrogCamApplication;

import com.dordanix.frogcam.base.filter.FilterAdapter;
import com.dordanix.frogcam.base.filter.FilterDialogFragment;
import com.dordanix.frogcam.base.filter.FilterObject;

public class EventsFilterFragment extends FilterDialogFragment {
  @Override
  protected FilterAdapter createAdapter(final Context context, final FilterObject filter) {
    final EventsFilterAdapter adapter = new EventsFilterAdapter(context, filter);
    return adapter;
  }

  @Override
  public void onResume() {
    super.onResume();

    FrogCamApplication app = (FrogCamApplication) getActivity().getApplication();
    app.trackScreen(getScreenName(), getActivity(), EventsFilterFragment.class.getName());
  }

  @Override
  public String getScreenName() {
    return "Events Filter";
  }
}
