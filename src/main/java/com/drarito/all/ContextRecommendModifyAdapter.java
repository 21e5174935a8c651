/*
 * Binds RecinmmendEitiy items to list rows: an optional main picture, an optional circle picture
 * from the first tag, time, likes, reply count, a title followed by a small gray type label, and
 * the first tag's name. Pictures come from LoadImg, whose return value is shown at once when
 * non-null and whose callback may deliver a bitmap later. Each image view is tagged with its item,
 * so a late callback only writes to a view still showing that item. The list only grows through
 * setList and empties through clearList, and neither notifies the view, so callers must call
 * notifyDataSetChanged. Row clicks open the comment screen or the article web view depending on
 * where, and the tag label opens the channel screen.
 */
package com.drarito.all;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarito.R;
import com.drarito.channel.ChannelActivity;
import com.drarito.comment.CommentActivity;
import com.drarito.recommend.RecinmmendEitiy;
import com.drarito.recommend.TagsBean;
import com.drarito.util.ImageLoadingUtil;
import com.drarito.util.LoadImg;
import com.drarito.web.WebViewArticleActivity;
import com.drarito.weight.ToastView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class ContextRecommendModifyAdapter extends RecyclerView.Adapter<ContextRecommendModifyAdapter.Myholder> {
    private LayoutInflater layoutInflater;
    private Context context; // 上下文
    private int where = 0; // 用于判断由哪里进入
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private SharedPreferences share;
    /**
     * Owned by the adapter; setList copies elements in, so the caller's list is not kept.
     */
    private List<RecinmmendEitiy> list = new ArrayList<>();
    private LoadImg loadImgHeadImg;

    public ContextRecommendModifyAdapter(Context context, int where) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.options = ImageLoadingUtil.getImageOptions(R.drawable.ic_gray);
        this.where = where;
        loadImgHeadImg=new LoadImg(context);
        // Each new adapter runs init on the shared ImageLoader singleton.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).build();
        imageLoader.init(configuration);
        share = context.getSharedPreferences("perference", Context.MODE_PRIVATE);
    }

    public List<RecinmmendEitiy> getList() {
        return list;
    }

    /**
     * Appends instead of replacing; a null argument throws NullPointerException from addAll.
     */
    public void setList(List<RecinmmendEitiy> list) {
        this.list.addAll(list);
    }

    /**
     * Does not notify the view; AllActivity clears first and notifies only after the next load
     * succeeds.
     */
    public void clearList() {
        this.list.clear();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(final Myholder holder, final int position) {
        // Keeps this holder out of the recycled pool, so the image callbacks below write to a view
        // that is not handed to another row through the pool.
        holder.setIsRecyclable(false);
        // Captured so the image callbacks still have this row's item if the list has changed by
        // the time they run.
        final RecinmmendEitiy item = list.get(position);
        // The picture frame shows only for a non-null, non-empty image URL; otherwise the frame
        // and image are hidden.
        if (list.get(position).getImg() != null && !list.get(position).getImg().isEmpty()) {
            holder.f_recommendmodify_layout.setVisibility(View.VISIBLE);
            holder.img_recommendmodify_pic.setVisibility(View.VISIBLE);
            // The callback compares this tag with equals to decide whether the bitmap still
            // belongs here.
            holder.img_recommendmodify_pic.setTag(list.get(position));
            Bitmap bitmap = loadImgHeadImg.loadImage(holder.img_recommendmodify_pic, list.get(position).getImg(), new LoadImg.ImageDownloadCallBack() {
                @Override
                public void onImageDownload(ImageView imageView, Bitmap bitmap) {
                    // When the list has been cleared or has shrunk since binding, position is past
                    // its end, so the callback compares against the item bound here instead.
                    if (position >= list.size()) {
                        if (holder.img_recommendmodify_pic.getTag().equals(item)) {
                            holder.img_recommendmodify_pic.setImageBitmap(bitmap);
                        }
                    } else {
                        if (holder.img_recommendmodify_pic.getTag().equals(list.get(position))) {
                            holder.img_recommendmodify_pic.setImageBitmap(bitmap);
                        }
                    }
                }

            });

            // A non-null return is shown right away; a null one leaves the view for the callback
            // to fill.
            if (bitmap != null) {
                holder.img_recommendmodify_pic.setImageBitmap(bitmap);
            }

        } else {
            holder.f_recommendmodify_layout.setVisibility(View.GONE);
            holder.img_recommendmodify_pic.setVisibility(View.GONE);
        }

        //如果含有圈子图片
        if (list.get(position).getTags() != null && !list.get(position).getTags().isEmpty() && list.get(position).getTags().get(0).getTag_img() != null && !list.get(position).getTags().get(0).getTag_img().isEmpty()) {
            holder.img_circle_recommendmodifyadapter.setVisibility(View.VISIBLE);
            // Tag with the item so the download callback can match it
            holder.img_circle_recommendmodifyadapter.setTag(list.get(position));
            Bitmap bitmap = loadImgHeadImg.loadImage(holder.img_circle_recommendmodifyadapter, list.get(position).getTags().get(0).getTag_img(), new LoadImg.ImageDownloadCallBack() {
                @Override
                public void onImageDownload(ImageView imageView, Bitmap bitmap) {
                    if (position >= list.size()) {
                        if (holder.img_circle_recommendmodifyadapter.getTag().equals(item)) {
                            holder.img_circle_recommendmodifyadapter.setImageBitmap(bitmap);
                        }
                    } else {
                        if (holder.img_circle_recommendmodifyadapter.getTag().equals(list.get(position))) {
                            holder.img_circle_recommendmodifyadapter.setImageBitmap(bitmap);
                        }
                    }
                }

            });

            if (bitmap != null) {
                holder.img_circle_recommendmodifyadapter.setImageBitmap(bitmap);
            }
        } else {
            holder.img_circle_recommendmodifyadapter.setVisibility(View.GONE);
        }
        //Set the time
        holder.tv_recommendmodify_time.setText(list.get(position).getDateline());
        holder.tv_like_recommend_modify.setText(list.get(position).getLike());

        // parseInt throws NumberFormatException on a null or non-numeric count. The text is set
        // only when the count is above zero, so "3" gives "评论 3" and "0" leaves the text as it
        // was.
        if (Integer.parseInt(list.get(position).getReplynum()) > 0) {
            holder.tv_reply_recommend_modify.setText("评论 " + list.get(position).getReplynum());
        }


        // Maps the item type to a Chinese label, so "gif" gives "(动态图片)". An unlisted type leaves
        // the label empty and the title ends in "()"; a null type throws NullPointerException from
        // the string switch.
        String strtype = "";
        switch (list.get(position).getType()) {
            case "duanzi": //The topic
                strtype = "话题";
                break;
            case "gif":
                strtype = "动态图片";
                break;
            case "pic":
                strtype = "图片";
                break;
            case "link":
                strtype = "链接";
                break;
            case "tuji":
                strtype = "图集";
                break;
            case "sound":
                strtype = "声音";
                break;
            case "video":
                strtype = "视频";
                break;
            case "longpic":
                strtype = "长图片";
                break;
        }


        SpannableString typesp = new SpannableString("(" + strtype + ")");
        // Both spans cover the whole label, parentheses included: a gray colour and 11 dip, since
        // the true flag means the size is in dip.
        typesp.setSpan(new ForegroundColorSpan(Color.parseColor("#b9c1c5")), 0, typesp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        typesp.setSpan(new AbsoluteSizeSpan(11, true), 0, typesp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.tv_recommendmodify_title.setText(list.get(position).getSubject());
        // append keeps the spans, so only the label is small and gray while the subject keeps the
        // view's style.
        holder.tv_recommendmodify_title.append(typesp);
        //Show the first tag's name
        if (list.get(position).getTags() != null && !list.get(position).getTags().isEmpty()) {
            holder.tv_recommendmodify_isvedio.setText(list.get(position).getTags().get(0).getTag_name());
            holder.tv_recommendmodify_isvedio.setVisibility(View.VISIBLE);
            // The cast needs the time view's parent to be a LinearLayout. Both branches set the
            // left margin, 8 pixels beside the tag label or 0 without it, so a rebind of the same
            // holder never keeps the other branch's margin.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.tv_recommendmodify_time.getLayoutParams();
            layoutParams.setMargins(8, 0, 0, 0);
            holder.tv_recommendmodify_time.setLayoutParams(layoutParams);
        } else {
            holder.tv_recommendmodify_isvedio.setText("");
            holder.tv_recommendmodify_isvedio.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.tv_recommendmodify_time.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            holder.tv_recommendmodify_time.setLayoutParams(layoutParams);
        }

    }


    @Override
    public Myholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent without attaching gives the row the parent's layout params and leaves
        // adding it to the RecyclerView.
        View view = layoutInflater.inflate(R.layout.recommendmodify_new_layout, parent, false);
        return new Myholder(view);
    }

    /**
     * Holds one row's views and handles clicks on the row container and the tag label, reading the
     * item through getLayoutPosition.
     */
    class Myholder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView img_recommendmodify_pic;
        private TextView tv_recommendmodify_title;
        private TextView tv_recommendmodify_time;
        private TextView tv_like_recommend_modify;
        private TextView tv_reply_recommend_modify;
        private LinearLayout l_item_recommendmodify;
        private TextView tv_recommendmodify_isvedio;
        private ImageView img_circle_recommendmodifyadapter;
        private FrameLayout f_recommendmodify_layout;

        public Myholder(View view) {

            super(view);
            img_recommendmodify_pic = (ImageView) view.findViewById(R.id.img_recommendmodify_pic);
            f_recommendmodify_layout = (FrameLayout) view.findViewById(R.id.f_recommendmodify_layout);
            tv_recommendmodify_title = (TextView) view.findViewById(R.id.tv_recommendmodify_title);
            tv_recommendmodify_time = (TextView) view.findViewById(R.id.tv_recommendmodify_time);
            tv_like_recommend_modify = (TextView) view.findViewById(R.id.tv_like_recommend_modify);
            tv_reply_recommend_modify = (TextView) view.findViewById(R.id.tv_reply_recommend_modify);
            l_item_recommendmodify = (LinearLayout) view.findViewById(R.id.l_item_recommendmodify);
            l_item_recommendmodify.setOnClickListener(this);
            tv_recommendmodify_isvedio = (TextView) view.findViewById(R.id.tv_recommendmodify_isvedio);
            tv_recommendmodify_isvedio.setOnClickListener(this);
            img_circle_recommendmodifyadapter = (ImageView) view.findViewById(R.id.img_circle_recommendmodifyadapter);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.l_item_recommendmodify:
                    if (where == 0) {// show the comments
                        // The layout position serves both as the list index and as the position
                        // handed to the next screen.
                        CommentActivity.launch((Activity) context, list.get(getLayoutPosition()), getLayoutPosition());
                    } else {// open the article link if there is one

                        if (list.get(getLayoutPosition()).getLink().length() > 8) {
                            WebViewArticleActivity.launch((Activity) context,
                                    list.get(getLayoutPosition()).getLink(),
                                    list.get(getLayoutPosition()), getLayoutPosition());
                        } else {
                            CommentActivity.launch((Activity) context, list.get(getLayoutPosition()), getLayoutPosition());
                            ToastView.toast("此文章暂无链接");
                        }
                    }
                    break;
                case R.id.tv_recommendmodify_isvedio:
                    // The label is only visible when the tag list is non-empty, so the first tag's
                    // id and name are there to pass as "id" and "name".
                    Intent intent = new Intent(context, ChannelActivity.class);
                    intent.putExtra("id", list.get(getLayoutPosition()).getTags().get(0).getTag_id());
                    intent.putExtra("name", list.get(getLayoutPosition()).getTags().get(0).getTag_name());
                    context.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }
}
