/*
 * Pager adapter that builds one full-size ImageView per slide in its constructor and starts each
 * image load there. The pager then receives these same views, because getItem, instantiateItem and
 * destroyItem all index the one fixed list, and getCount is its size.
 */
package com.drarito.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarito.R;
import com.drarito.util.ImageLoadingUtil;
import com.seldanor.view.SuperPagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class SuperAdapter extends SuperPagerAdapter {
	private List<ImageView> imageviews;
	private List<RollpicsBean> listRollpicsBeans =new ArrayList<RollpicsBean>();
	private DisplayImageOptions options;
	
	public  List<RollpicsBean> getListRollpicsBeans() {
		return listRollpicsBeans;
	}

	public  void setListRollpicsBeans(List<RollpicsBean> list) {
		this.listRollpicsBeans = list;
	}

	public SuperAdapter(List<RollpicsBean> list,Context context) {
		// Clears the empty starting list and then keeps the caller's list itself, so later changes
		// to that list are seen through getListRollpicsBeans.
		listRollpicsBeans.clear();
		listRollpicsBeans = list;
		options = ImageLoadingUtil.getImageOptions(R.drawable.ic_gray);
	imageviews = new ArrayList<ImageView>();
	for (int i = 0; i < listRollpicsBeans.size(); i++) {
		ImageView imageView =new ImageView(context);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(layoutParams);
		ImageLoadingUtil.loadingImg(imageView, list.get(i).getPic(), options);
		// FIT_XY stretches each image to fill the whole page, without keeping its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageviews.add(imageView);
	}

	}

	@Override
	public View getItem(int index) {
		return imageviews.get(index);
	}

	@Override
	public int getCount() {
		return imageviews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are the ImageViews themselves, so a page matches only by identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = imageviews.get(position);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is only detached; it stays in imageviews and is added again when the page comes
		// back.
		container.removeView(imageviews.get(position));
	}
}
