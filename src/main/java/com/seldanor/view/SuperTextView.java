/*
 * TextView whose compound drawables take their sizes from XML attributes. init reads up to eight
 * widths and heights, then resizes any drawables already set, in left, top, right, bottom order.
 * In init a side is resized only when both its width and its height were given. Each of the four
 * public setters sizes a new drawable with that side's stored values and installs it alone, which
 * clears the other three sides.
 */
package com.seldanor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.seldanor.R;

public class  SuperTextView extends TextView {
    /**
     * Sizes in pixels, filled by init from the matching attributes.
     */
    private  int  top_width=-1;
    private  int  top_height=-1;
    private  int  left_width=-1;
    private  int  left_height=-1;
    private  int  right_width=-1;
    private  int  right_height=-1;
    private  int  bottom_width=-1;
    private  int  bottom_height=-1;


    /**
     * This constructor skips init, so every size stays -1.
     */
    public SuperTextView(Context context) {
        super(context);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    public  void setTopDrawable(Drawable drawable)
    {
      // If top_width or top_height was never set in XML, it is -1 and the drawable gets empty
      // bounds.
      drawable.setBounds(0,0,top_width,top_height);
      // setCompoundDrawables sets all four sides, so any drawable already on the left, right or
      // bottom is removed.
      setCompoundDrawables(null,drawable,null,null);
    }


    public  void setLeftDrawable(Drawable drawable)
    {
        drawable.setBounds(0,0,left_width,left_height);
        setCompoundDrawables(drawable,null,null,null);
    }

    public  void setRightDrawable(Drawable drawable)
    {
        drawable.setBounds(0,0,right_width,right_height);
        setCompoundDrawables(null,null,drawable,null);
    }


    public  void setBottomDrawable(Drawable drawable)
    {
        drawable.setBounds(0,0,bottom_width,bottom_height);
        setCompoundDrawables(null,null,null,drawable);
    }



    private void init(Context context,AttributeSet attributeSet)
    {
        TypedArray array=context.obtainStyledAttributes(attributeSet,R.styleable.spuertextview);
        if(array!=null)
        {
            int count=array.getIndexCount();
            for(int a=0;a<count;a++)
            {
                int attr=array.getIndex(a);
                if(attr==R.styleable.spuertextview_top_width)
                {
                    // The -1 fallback is not reached for an index that getIndex reported as
                    // present. A size that is never given keeps its -1.
                    top_width=array.getDimensionPixelSize(attr,-1);
                }
                if(attr==R.styleable.spuertextview_top_height)
                {
                    top_height=array.getDimensionPixelSize(attr,-1);
                }
                if(attr==R.styleable.spuertextview_left_width)
                {
                    left_width=array.getDimensionPixelSize(attr,-1);
                }
                if(attr==R.styleable.spuertextview_left_height)
                {
                    left_height=array.getDimensionPixelSize(attr,-1);
                }
                if(attr==R.styleable.spuertextview_right_width)
                {
                    right_width=array.getDimensionPixelSize(attr, -1);
                }
                if(attr==R.styleable.spuertextview_right_height)
                {
                    right_height=array.getDimensionPixelSize(attr,-1);
                }
                if(attr==R.styleable.spuertextview_bottom_width)
                {
                    bottom_width=array.getDimensionPixelSize(attr,-1);
                }
                if(attr==R.styleable.spuertextview_bottom_height)
                {
                    bottom_height=array.getDimensionPixelSize(attr, -1);
                }

            }

            // 按 左、上、右、下 的顺序调整已有图标的尺寸
            Drawable[] drawables=getCompoundDrawables();
            // getCompoundDrawables returns four entries in the order left, top, right, bottom,
            // which matches the type numbers 0 to 3 that setSize switches on.
            int type=0;
            for(Drawable drawable:drawables)
            {
                setSize(drawable,type++);
            }

         // Setting the same drawables again makes the TextView use the bounds changed above.
         setCompoundDrawables(drawables[0],drawables[1],drawables[2],drawables[3]);
        }

    }



    private  void setSize(Drawable drawable,int type)
    {
        // A null entry is a side with no drawable and is skipped.
        if(drawable!=null)
        {
            int with=0;
            int height=0;
            switch (type)
            {
                case 0:
                    with=left_width;
                    height=left_height;
                    break;
                case 1:
                    with=top_width;
                    height=top_height;
                    break;
                case 2:
                    with=right_width;
                    height=right_height;
                    break;
                case 3:
                    with=bottom_width;
                    height=bottom_height;
                    break;


            }
            // Both values must have been given; for example, left_width 40 with left_height -1
            // leaves the left drawable at its existing bounds.
            if(with!=-1&&height!=-1)
            {
              drawable.setBounds(0,0,with,height);
            }

        }

    }
}
