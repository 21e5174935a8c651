/*
 * Hosts a ViewPager and a row of dot indicators inflated from a layout. init reads the indicator
 * sizes and images, the auto-advance interval and the page-turn speed from XML. setAdapter must
 * run after one of the attribute constructors. It builds one indicator per page, marks the first
 * as selected, wires item clicks to the listener and registers this view for page changes, so
 * onPageSelected can swap the images. startLoop and the handler then turn a page every during
 * milliseconds while isRunning is true, wrapping from the last page to the first.
 */
package com.seldanor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldanor.R;

import java.lang.reflect.Field;

public class SuperPager extends FrameLayout implements ViewPager.OnPageChangeListener {
    private ViewPager mViewPager;
    private LinearLayout mLinearLayout;
    private int indicator_width = 20;
    private int indicator_height = 20;
    private int page_num;
    private int during = 1500;
    private int speed = 1000;
    private int normal_indicator=R.drawable.image_indicator;
    private int selectd_indicator=R.drawable.image_indicator_focus;
    private int indicator_spacing=20;
    /**
     * Shared by startLoop, endLoop and the handler. Clearing it does not remove a pending message,
     * but that message then neither turns the page nor posts another.
     */
    private   boolean isRunning;

    /**
     * Each message turns one page and posts the next message during milliseconds later, so the
     * chain continues until isRunning is false.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (isRunning) {
                showNext();
                handler.sendEmptyMessageDelayed(0, during);
            }
        }
    };



    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener=onItemClickListener;
    }

    public void startLoop()
    {
        isRunning=true;
        // Each call posts another message, so a call while the loop is already running starts a
        // second chain of page turns.
        handler.sendEmptyMessageDelayed(0, during);
    }


    public void  endLoop()
    {
        isRunning=false;

    }
    /**
     * Takes effect at the next repost, because the handler reads the field each time it posts.
     */
    public void setDuring(int during) {
        this.during = during;
    }
    public SuperPager(Context context) {
        super(context);
    }

    public SuperPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }



    public SuperPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    private void init(Context context,AttributeSet attributeSet)
    {

        LayoutInflater.from(getContext()).inflate(R.layout.spuerpager_layout,this,true);
        // For an attribute index that getIndex reports as present, the fallback values passed to
        // the getters below are not used.
        TypedArray array=context.obtainStyledAttributes(attributeSet,R.styleable.SuperPager);
       int count= array.getIndexCount();
        for(int a=0;a<count;a++)
        {
            int type=array.getIndex(a);
           if(type==R.styleable.SuperPager_indicator_width)
           {
             indicator_width=array.getDimensionPixelOffset(type, 10);

           }
           if(type==R.styleable.SuperPager_indicator_height)
           {
                indicator_height=array.getDimensionPixelOffset(type,10);
           }
           if(type==R.styleable.SuperPager_during)
           {
               during=array.getInteger(type,1500);
           }
            if(type==R.styleable.SuperPager_normal_indicator)
            {
                normal_indicator=array.getResourceId(type,R.drawable.image_indicator);

            }
            if(type==R.styleable.SuperPager_selectd_indicator)
            {
              selectd_indicator=array.getResourceId(type,R.drawable.image_indicator_focus);
            }
            if(type==R.styleable.SuperPager_speed)
            {
              speed=array.getInteger(type,300);
            }

        }
        array.recycle();
        mViewPager= (ViewPager) findViewById(R.id.super_pager);
        mLinearLayout= (LinearLayout) findViewById(R.id.pager_indicator);
        // 通过反射替换 ViewPager 的 Scroller 以控制翻页速度
        try {
            // If the private field is missing or cannot be set, the exception is printed and the
            // pager keeps its own scroller.
            Field field=ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            MyScroller myScroller=new MyScroller(getContext(),new LinearInterpolator());
            myScroller.setDuring(speed);
            field.set(mViewPager,myScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setAdapter(SuperPagerAdapter adapter)
    {
        mViewPager.setAdapter(adapter);
        // page_num is fixed here from the adapter's count. Later changes to the count are not
        // reflected in the indicators or in the wrap of showNext and showForward.
        page_num=adapter.getCount();
       for(int a=0;a<page_num;a++)
       {
           final  int pos=a;
          ImageView imageView=new ImageView(getContext());
          // Each indicator is indicator_width plus the spacing wide, with the spacing as left
          // padding. With the defaults of 20 and 20 it is 40 px wide, and the image sits in the
          // right 20 px, leaving a gap before each dot.
          ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(indicator_width+indicator_spacing,indicator_height);
           imageView.setLayoutParams(params);
           imageView.setPadding(indicator_spacing,0,0,0);
           imageView.setImageResource(normal_indicator);
           mLinearLayout.addView(imageView);
            // The listener goes on the view that getItem returns for this index. pos is copied
            // into a final local, so each listener reports its own index.
            final View  view=adapter.getItem(pos);
               view.setOnClickListener(new OnClickListener() {
                   @Override
                   public void onClick(View v) {
                     if(onItemClickListener!=null)
                     {
                        onItemClickListener.onItemClick(view,pos);
                     }
                   }
               });
       }
        if(mLinearLayout.getChildCount()>0)
        {
            ImageView indicator= (ImageView) mLinearLayout.getChildAt(0);
            indicator.setImageResource(selectd_indicator);
        }
       mViewPager.addOnPageChangeListener(this);


    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every indicator is reset, so exactly one shows the selected image; for example, position
        // 2 of 4 gives normal, normal, selected, normal.
        for(int a=0;a<page_num;a++)
        {
            ImageView imageView= (ImageView) mLinearLayout.getChildAt(a);
            int res=position==a?selectd_indicator:normal_indicator;
            imageView.setImageResource(res);

        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    public  void showNext()
    {
        int count=page_num;
        int current=mViewPager.getCurrentItem();
        // With 3 pages, current 2 becomes 0 and current 0 becomes 1.
        mViewPager.setCurrentItem(current>=(count-1)?0:current+1);
    }


    public void showForward()
    {
        int count=page_num;
        int current=mViewPager.getCurrentItem();
        // With 3 pages, current 0 becomes 2 and current 2 becomes 1.
        mViewPager.setCurrentItem(current>0?current-1:count-1);
    }


    public interface  OnItemClickListener
    {
        public void  onItemClick(View view,int pos);
    }

    private  OnItemClickListener  onItemClickListener;
}
