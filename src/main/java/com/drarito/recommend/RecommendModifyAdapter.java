/*
 * Binds recommended items into rows: an optional picture, an optional round icon from the first
 * tag, the time, the like count, the reply count, the subject followed by a grey bracketed type
 * label, and the first tag's name. The adapter owns its list; setList appends and clearList
 * empties, and the caller must notify the adapter after either. Tapping a row opens a web article
 * for "link" items and the comment screen for every other type. Tapping the tag name opens
 * ChannelActivity with that tag's id and name. Both click handlers look up the item by the
 * holder's current layout position.
 */
package com.drarito.recommend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.drarito.util.ImageLoadingUtil;
import com.drarito.util.LoadImg;
import com.drarito.web.WebViewArticleActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Each bind marks its holder non-recyclable, so asynchronous image callbacks are less likely to
 * land on a view rebound to another item.
 */
@SuppressLint("NewApi")
public class RecommendModifyAdapter extends RecyclerView.Adapter<RecommendModifyAdapter.Myholder> {
    /**
     * setList copies the caller's entries into this list instead of keeping the caller's list, so
     * later changes to that list don't reach the adapter.
     */
    private List<RecinmmendEitiy> list = new ArrayList<RecinmmendEitiy>();
    private LayoutInflater layoutInflater;
    private DisplayImageOptions options;
    private Context context;
    private LoadImg loadImgHeadImg;
    /**
     * The process-wide loader singleton, configured with default settings in the constructor.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public RecommendModifyAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        // These display options, built around R.drawable.icon_jing, are used for every tag-icon
        // load.
        options = ImageLoadingUtil.getImageOptions(R.drawable.icon_jing);
        loadImgHeadImg = new LoadImg(context);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
        imageLoader.init(config);
    }

    public List getList() {
        return list;
    }

    /**
     * Appends and does not notify; RecommendModifyActivity calls notifyDataSetChanged itself after
     * each call.
     */
    public void setList(List<RecinmmendEitiy> list) {
        this.list.addAll(list);
    }

    /**
     * Does not notify; a caller that wants the rows gone at once must call notifyDataSetChanged.
     */
    public void clearList() {
        list.clear();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(final Myholder holder, final int position) {
        holder.setIsRecyclable(false);
        final RecinmmendEitiy item = list.get(position);
        //图片
        if (list.get(position).getImg() != null && !list.get(position).getImg().isEmpty()) {
            holder.f_recommendmodify_layout.setVisibility(View.VISIBLE);
            holder.img_recommendmodify_pic.setVisibility(View.VISIBLE);
            // The bound item is stored as the tag so the download callback can check that this
            // view still shows the same item.
            holder.img_recommendmodify_pic.setTag(list.get(position));
            // A non-null return is shown at once below; a picture that arrives later comes through
            // the callback.
            Bitmap bitHead = loadImgHeadImg.loadImage(holder.img_recommendmodify_pic, list.get(position).getImg(), new LoadImg.ImageDownloadCallBack() {
                @Override
                public void onImageDownload(ImageView imageView, Bitmap bitmap) {
                    // position is captured at bind time; if the list has been cleared or has shrunk
                    // since, the callback compares against the item bound here instead.
                    if (position >= list.size()) {
                        if (holder.img_recommendmodify_pic.getTag().equals(item)) {
                            holder.img_recommendmodify_pic.setImageBitmap(bitmap);
                        }
                    } else {
                        // When the position is still in range, the check uses whatever item now
                        // sits there, so a refill with a different item at that position stops the
                        // late bitmap from being shown.
                        if (holder.img_recommendmodify_pic.getTag().equals(list.get(position))) {
                            holder.img_recommendmodify_pic.setImageBitmap(bitmap);
                        }
                    }
                }
            });
            if (bitHead != null) {
                holder.img_recommendmodify_pic.setImageBitmap(bitHead);
            }
        } else {
            holder.f_recommendmodify_layout.setVisibility(View.GONE);
            holder.img_recommendmodify_pic.setVisibility(View.GONE);
        }

        // The icon is shown only when there is at least one tag and the first tag has a non-empty
        // image URL.
        if (list.get(position).getTags() != null && !list.get(position).getTags().isEmpty() && list.get(position).getTags().get(0).getTag_img() != null && !list.get(position).getTags().get(0).getTag_img().isEmpty()) {
            holder.img_circle_recommendmodifyadapter.setVisibility(View.VISIBLE);
            // The view's tag holds the URL of the last icon that finished loading into it; a load
            // is started only when the URL differs.
            String url = (String) holder.img_circle_recommendmodifyadapter.getTag();
            if (url == null || !url.equals(list.get(position).getTags().get(0).getTag_img()))
                ImageLoadingUtil.loadingImg(holder.img_circle_recommendmodifyadapter, list.get(position).getTags().get(0).getTag_img(), options, new ImageLoadingListener() {
                    // A new list is created for each listener, so every load starts with no URLs
                    // recorded.
                    final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // The tag is updated only on completion, so a failed or cancelled load
                        // leaves the old URL, and the next bind tries again.
                        holder.img_circle_recommendmodifyadapter.setTag(s);
                        if (bitmap != null) {
                            ImageView imageView = (ImageView) view;
                            // The first completion for a URL only records it; setImageBitmap runs
                            // only if this same listener completes again for that URL.
                            boolean firstDisplay = !displayedImages.contains(s);
                            if (firstDisplay) {
                                displayedImages.add(s);
                            } else {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
        } else {
            holder.img_circle_recommendmodifyadapter.setVisibility(View.GONE);
        }

        //时间
        holder.tv_recommendmodify_time.setText(list.get(position).getDateline());
        //点赞数
        holder.tv_like_recommend_modify.setText(list.get(position).getLike());
        //评论数
        if (Integer.parseInt(list.get(position).getReplynum()) > 0) {
            holder.tv_reply_recommend_modify.setText("评论 " + list.get(position).getReplynum());
        }

        // type
        //pic图片.sound声音.link连接.video视频.gif..
        String strtype = "";
        // A switch on a null type throws NullPointerException. Any type not listed leaves strtype
        // empty, so the label becomes "()".
        switch (list.get(position).getType()) {
            case "pic":
                strtype = "图片";
                break;
            case "longpic":
                strtype = "图片";
                break;
            case "tuji":
                strtype = "图集";
                break;
            case "duanzi":
                strtype = "话题";
                break;
            case "video":
                strtype = "视频";
                break;
            case "sound":
                strtype = "声音";
                break;
            case "link":
                strtype = "链接";
                break;
            case "gif":
                strtype = "图片";
                break;
        }
        // Example: for type "video" this yields "(视频)", drawn in #b9c1c5 at 12 and appended after
        // the subject.
        SpannableString span = new SpannableString("(" + strtype + ")");
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#b9c1c5")), 0, span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//设置指定位置文字的颜色
        // The true argument makes the size 12 dip rather than 12 pixels.
        span.setSpan(new AbsoluteSizeSpan(12, true), 0, span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        holder.tv_recommendmodify_title.setText(list.get(position).getSubject());

        // Appending after setText keeps the subject as plain text and adds the styled label after
        // it.
        holder.tv_recommendmodify_title.append(span);
        if (list.get(position).getTags() != null && !list.get(position).getTags().isEmpty()) {
            holder.tv_recommendmodify_isvedio.setText(list.get(position).getTags().get(0).getTag_name());
            holder.tv_recommendmodify_isvedio.setVisibility(View.VISIBLE);
            // The time's left margin is 8 pixels when a tag label sits before it and 0 otherwise;
            // both branches set it so the margin always matches the label.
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
    public RecommendModifyAdapter.Myholder onCreateViewHolder(ViewGroup parent, int viewType) {
        Myholder vh = null;

        View itemView = layoutInflater.inflate(R.layout.recommendmodify_new_layout, parent, false);
        // vh is always null at this check, so each call builds a new holder from a freshly
        // inflated row.
        if (vh == null) {
            vh = new Myholder(itemView);
        }
        return vh;
    }

    /**
     * Holds the row's views; clicks are resolved against the adapter's current list using
     * getLayoutPosition at click time.
     */
    class Myholder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView img_recommendmodify_pic;       // 图片
        private FrameLayout f_recommendmodify_layout;    // 图片
        private TextView tv_recommendmodify_time;         // 时间
        private TextView tv_recommendmodify_title;        // 标题
        private TextView tv_recommendmodify_isvedio;        // 标签名
        private LinearLayout l_item_recommendmodify;      // 整个item
        private TextView tv_like_recommend_modify;     // 点赞数
        private TextView tv_reply_recommend_modify;     // 评论数
        private ImageView img_circle_recommendmodifyadapter;     // 圆形标签

        public Myholder(View convertView) {
            super(convertView);
            img_recommendmodify_pic = (ImageView) itemView.findViewById(R.id.img_recommendmodify_pic);
            f_recommendmodify_layout = (FrameLayout) itemView.findViewById(R.id.f_recommendmodify_layout);
            tv_recommendmodify_title = (TextView) itemView.findViewById(R.id.tv_recommendmodify_title);
            tv_recommendmodify_time = (TextView) itemView.findViewById(R.id.tv_recommendmodify_time);
            tv_like_recommend_modify = (TextView) itemView.findViewById(R.id.tv_like_recommend_modify);
            tv_reply_recommend_modify = (TextView) itemView.findViewById(R.id.tv_reply_recommend_modify);
            l_item_recommendmodify = (LinearLayout) itemView.findViewById(R.id.l_item_recommendmodify);
            l_item_recommendmodify.setOnClickListener(this);
            tv_recommendmodify_isvedio = (TextView) itemView.findViewById(R.id.tv_recommendmodify_isvedio);
            tv_recommendmodify_isvedio.setOnClickListener(this);
            img_circle_recommendmodifyadapter = (ImageView) itemView.findViewById(R.id.img_circle_recommendmodifyadapter);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.l_item_recommendmodify:

                    // The cast to Activity requires the adapter to have been built with an
                    // Activity context, as RecommendModifyActivity does by passing itself.
                    if (list.get(getLayoutPosition()).getType().equals("link")) {

                        WebViewArticleActivity.launch((Activity) context, list.get(getLayoutPosition()).getLink(), list.get(getLayoutPosition()), getLayoutPosition());
                    } else {
                        CommentActivity.launch((Activity) context, list.get(getLayoutPosition()), getLayoutPosition());
                    }
                    break;
                // The tag label is only visible when the item has at least one tag, so the first
                // tag exists whenever this label can be clicked.
                case R.id.tv_recommendmodify_isvedio:
                    Intent it = new Intent(context, ChannelActivity.class);
                    it.putExtra("id", list.get(getLayoutPosition()).getTags().get(0).getTag_id());
                    it.putExtra("name", list.get(getLayoutPosition()).getTags().get(0).getTag_name());
                    context.startActivity(it);
                    break;
                default:
                    break;
            }

        }
    }
}
