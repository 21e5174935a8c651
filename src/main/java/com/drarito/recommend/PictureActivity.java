/*
 * Shows a full-screen, swipeable gallery of images given as URL strings, opened through launch
 * with an optional parallel title list and a start index. onCreate reads these intent extras,
 * gives the URLs to a pager adapter that builds one view per URL, and keeps a "n/total  title"
 * caption in step as pages change. URLs ending in "gif" get a GifView and the shared progress bar,
 * which the load listener hides once a bitmap arrives; other URLs get a PhotoView. The close icon
 * finishes the activity.
 */
package com.drarito.recommend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarito.R;
import com.drarito.util.ImageLoadingUtil;
import com.drarito.weight.GifView;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片放大activity
 */
public class PictureActivity extends FinalActivity implements View.OnClickListener{

	/**
	 * Returns without starting anything when listUrl is null; titles are optional, and pos selects
	 * the first page shown.
	 */
	public static void launch(Activity context,ArrayList<String> listUrl,ArrayList<String> listTitle,int pos) {
		if (listUrl == null) {
			return;
		}
		Intent intent = new Intent(context, PictureActivity.class);
		intent.putStringArrayListExtra("urls", listUrl);
		if (listTitle != null) {
			intent.putStringArrayListExtra("titles", listTitle);
		}
		intent.putExtra("pos", pos);
		context.startActivity(intent);
	}

	int pos = 0;
	List<String> listUrl;
	List<String> listTltle;
	@ViewInject(id = R.id.closeIv)
	ImageView closeIv;
	@ViewInject(id = R.id.titleTv)
	TextView titleTv;
	@ViewInject(id = R.id.pb)
	ProgressBar pb;
	
	/**
	 * One listener instance serves every gif page, so its record of already-displayed URIs lasts
	 * for the whole activity.
	 */
	private SimpleImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.picture_activity);
		listUrl = getIntent().getStringArrayListExtra("urls");
		pos = getIntent().getIntExtra("pos", 0);
		listTltle = getIntent().getStringArrayListExtra("titles");
		
		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		mViewPager.setAdapter(new SamplePagerAdapter());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Expects the title list to have an entry for every URL index; a null entry hides
				// the caption for that page only.
				if(listTltle!=null && listTltle.get(position)!=null){
					titleTv.setVisibility(View.VISIBLE);
					
					// For example, position 1 of three URLs with title "b" gives "2/3  b".
					titleTv.setText((position+1)+"/"+listUrl.size()+"  "+listTltle.get(position));
				}else{
					titleTv.setVisibility(View.GONE);
					
				}
			}});
		closeIv.setOnClickListener(this);
		
		// The initial title is built for index 0, e.g. "1/3  first" for three URLs; for another
		// start position, setCurrentItem below replaces it through onPageSelected.
		if(listTltle!=null && listTltle.size()>0){
			titleTv.setVisibility(View.VISIBLE);
			titleTv.setText("1"+"/"+listUrl.size()+"  "+listTltle.get(0));
		}else if(listTltle!=null && listTltle.size()>1){
			titleTv.setText("1"+"/"+listUrl.size());
			titleTv.setVisibility(View.VISIBLE);
		}else{
			titleTv.setVisibility(View.GONE);
		}
		mViewPager.setCurrentItem(pos);
	}
	
	class SamplePagerAdapter extends PagerAdapter {


		@Override
		public int getCount() {
			// One page per URL, so the title list is indexed with the same positions.
			return listUrl.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			ImageView mView;
			// The suffix test is case-sensitive and applies to the whole string, so "x.GIF" or
			// "x.gif?a=1" goes to the PhotoView branch.
			if(listUrl.get(position).endsWith("gif")){
				GifView gifView = new GifView(container.getContext());
				mView = gifView;
				gifView.setUrl(listUrl.get(position));
				gifView.init();
				gifView.start();
				container.addView(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// The bar is shared by all pages, so building any gif page shows it again until a
				// gif bitmap finishes loading.
				pb.setVisibility(View.VISIBLE);
				ImageLoadingUtil.loadingImg(mView, listUrl.get(position), animateFirstListener);
			}else{
				PhotoView photoView = new PhotoView(container.getContext());
				mView = photoView;
				container.addView(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				ImageLoadingUtil.loadingImg(mView, listUrl.get(position));
			}
			
			return mView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object returned by instantiateItem is the view itself, which is why it can be
			// removed directly here.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because the page key and the page view are the same
			// object.
			return view == object;
		}

	}
	private ViewPager mViewPager;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeIv:
			finish();
			break;

		default:
			break;
		}

	}
	
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap changes nothing, so for a gif page the progress bar stays visible.
			if (loadedImage != null) {
				if(view instanceof GifView){
					((GifView)view).setImageBitmap(loadedImage);
					((GifView)view).init();
					((GifView)view).start();
					pb.setVisibility(View.GONE);
				}else{
					
					ImageView imageView = (ImageView) view;
					// The first completed load of a URI fades in over 500 ms and records the URI;
					// later loads of the same URI set the bitmap with no animation.
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}else{
						imageView.setImageBitmap(loadedImage);
					}
				}
			}
		}
		}
}
