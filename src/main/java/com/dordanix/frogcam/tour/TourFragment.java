/*
 * Hosts the tour pager. It builds a TourPagerAdapter from the shop's tour type, the default
 * country and the profile, and binds it to the ViewPager and the page indicator. A swipe analytics
 * event is sent for the page shown first and for each page selected afterwards.
 */
package com.dordanix.frogcam.tour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.dordanix.frogcam.base.BaseFragment;
import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.api.data.config.AppConfiguration;
import com.viewpagerindicator.PageIndicator;

import analytics.event.EventBuilder;
import app.device.api.Country;
import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.ViewIds;

import lombok.SneakyThrows;

public class TourFragment extends BaseFragment {
    /**
     * Assigned in onCreateView, so trackCurrentPage can only run after that point.
     */
    private ViewPager viewPager = null;

    /**
     * Lets checked exceptions from report propagate without being declared.
     */
    @SneakyThrows
    private void trackCurrentPage() {
        int index = viewPager.getCurrentItem();
        TourPagerAdapter adapter = (TourPagerAdapter)viewPager.getAdapter();

        // Example: with 8 pages, swipeDepth is 9, and on the third page the event carries position
        // 3 (index + 1), that page's title and 9.
        int swipeDepth = adapter.getCount() + 1;
        // getItem returns the instance stored in the adapter's list, so the title comes from the
        // page actually shown.
        TourItemFragment item = (TourItemFragment)adapter.getItem(index);

        FrogCamApplication.getInstance().getEventDispatcher().report(
                new EventBuilder()
                .eventForHowToSwipeEvent(index + 1, item.getTitle(), swipeDepth)
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppLayoutIds.tour, container, false);

        UserSession session = UserSession.getInstance();

        Country country = session.getDefaultCountry();
        AppConfiguration profile = session.getProfile();
        HardwareType rotation = FrogCamApplication.getInstance().getShopConfig().getTourType();

        TourPagerAdapter adapter =
                new TourPagerAdapter(getChildFragmentManager(), rotation, country, profile);

        PageIndicator pageIndicator = (PageIndicator)view.findViewById(ViewIds.page_indicator);
        viewPager = (ViewPager)view.findViewById(ViewIds.pager);
        viewPager.setAdapter(adapter);

        // Reports the page shown first, before any selection change has happened.
        trackCurrentPage();

        // Page changes are observed through the indicator's listener, and only a selection
        // triggers tracking.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                trackCurrentPage();
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });

        pageIndicator.setViewPager(viewPager);

        return view;
    }
}
