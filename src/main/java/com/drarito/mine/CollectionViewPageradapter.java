/*
 * Supplies four fixed collection pages to a ViewPager: all, video, picture and article fragments.
 * They are created once in the constructor and returned by index. Titles sit in a parallel list,
 * so getPageTitle(i) labels getItem(i).
 */
package com.drarito.mine;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CollectionViewPageradapter extends FragmentPagerAdapter {

    /**
     * The fragment and title lists must keep the same length and order. A new page has to be added
     * to both, or getPageTitle will index out of range.
     */
    private List<Fragment> fragments =new ArrayList();
    private List<String> titles = new ArrayList(4);
    public CollectionViewPageradapter(FragmentManager fm) {
        super(fm);
        AllFragment allFragment =new AllFragment();
        VideoFragment videoFragment=new VideoFragment();
        PicFragment picFragment=new PicFragment();
        ArticleFragment articleFragment =new ArticleFragment();
        fragments.add(allFragment);
        fragments.add(videoFragment);
        fragments.add(picFragment);
        fragments.add(articleFragment);
        titles.add("全部");
        titles.add("视频");
        titles.add("图片");
        titles.add("文章");
    }

    /**
     * 得到对应的Fragment
     */
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * 获取Fragment的总数
     */
    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}
