// Stand-in for ViewPagerIndicator's PageIndicator (com.viewpagerindicator:library, served only as an apklib):
// an indicator that follows a ViewPager and passes its page changes on.
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator {
    void setViewPager(ViewPager view);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
