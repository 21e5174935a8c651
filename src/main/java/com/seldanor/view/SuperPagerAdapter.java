/*
 * PagerAdapter that also gives each page's view by index, which SuperPager uses for item clicks.
 */
package com.seldanor.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;

public  abstract   class SuperPagerAdapter extends PagerAdapter {



    public abstract  View getItem(int index);
}
