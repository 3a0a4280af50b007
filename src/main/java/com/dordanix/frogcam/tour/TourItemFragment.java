/*
 * Base class for tour pages; each page supplies a title that TourFragment reports in swipe events.
 */
package com.dordanix.frogcam.tour;

import com.dordanix.frogcam.base.BaseFragment;

public abstract class TourItemFragment extends BaseFragment {
    public abstract String getTitle();
}
