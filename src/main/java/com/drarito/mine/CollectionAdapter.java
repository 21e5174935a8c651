/*
 * Shows a user's saved posts in a RecyclerView and lets each one be opened or removed from
 * favourites. Items are appended through setList and read by onBindViewHolder. It fills each row's
 * picture, tag icon and tag label, time, like and comment counts, and a grey type suffix on the
 * title. Myholder handles row taps and long presses. A tap opens a web view for link posts and the
 * comment screen for other posts. A long press asks for confirmation and then calls
 * LikeOrCollection. That method sends the request through NetService, parses the reply with
 * getResult and removes the item from the shared list when the code is "200".
 */
package com.drarito.mine;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.drarito.net.NetService;
import com.drarito.net.Result;
import com.drarito.recommend.RecinmmendEitiy;
import com.drarito.recommend.TagsBean;
import com.drarito.user.LoginActivity;
import com.drarito.user.UserCenter;
import com.drarito.util.ImageLoadingUtil;
import com.drarito.util.LoadImg;
import com.drarito.web.WebViewArticleActivity;
import com.drarito.weight.ToastView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.Myholder> {
    private LayoutInflater layoutInflater;
    /**
     * Backing list shared by binding, the click handlers and LikeOrCollection. All of them index
     * into it by position, so it must stay in step with what the RecyclerView was last told.
     */
    private List<RecinmmendEitiy> list = new ArrayList<>();
    /**
     * Loads the main row picture through its own download callback; the tag icon goes through
     * ImageLoadingUtil instead.
     */
    private LoadImg loadImgHeadImg;
    private Context context;
    /**
     * Built with R.drawable.icon_jing and used only for the tag icon load.
     */
    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The context is kept for launching activities and dialogs, and the click handlers cast it to
     * Activity, so those paths need an Activity here.
     */
    public CollectionAdapter(Context con) {
        layoutInflater = LayoutInflater.from(con);
        options = ImageLoadingUtil.getImageOptions(R.drawable.icon_jing);
        this.context = con;
        loadImgHeadImg = new LoadImg(con);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(con).build();
        //初始化
        imageLoader.init(config);

    }


    /**
     * Returns the live list rather than a copy, so changes made through it show up in the adapter
     * without any notification.
     */
    public List getList() {
        return list;
    }


    /**
     * Appends rather than replaces: passing 10 items to an adapter that already holds 10 leaves
     * 20. Neither this method nor clearList notifies the RecyclerView, so the caller has to call
     * notifyDataSetChanged afterwards.
     */
    public void setList(List<RecinmmendEitiy> mlist) {
        list.addAll(mlist);
    }


    public void clearList() {
        list.clear();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(final Myholder holder, final int position) {
        /**
         *内容中是否有图片
         * 没有图片      隐藏标签
         * 有图片加载图片（标记刷新的时候图片错乱）
         */
        if (list.get(position).getImg() != null && !list.get(position).getImg().isEmpty()) {
            holder.f_recommendmodify_layout.setVisibility(View.VISIBLE);
            holder.img_recommendmodify_pic.setVisibility(View.VISIBLE);
            final RecinmmendEitiy item = list.get(position);
            // Tagging the view with the item lets the download callback tell whether this holder
            // has since been rebound to another row, in which case the late bitmap is dropped.
            holder.img_recommendmodify_pic.setTag(item);
            // A non-null bitmap returned here is set at once below; otherwise the picture arrives
            // later through the callback.
            Bitmap bitHead = loadImgHeadImg.loadImage(holder.img_recommendmodify_pic,
                    list.get(position).getImg(), new LoadImg.
                            ImageDownloadCallBack() {
                        @Override
                        public void onImageDownload(ImageView imageView, Bitmap bitmap) {
                            // The list may have changed by the time the download finishes, for
                            // example after rows were removed, so position may no longer be the
                            // item's; the item itself is compared instead.
                            if (holder.img_recommendmodify_pic.getTag().equals(item)) {
                                holder.img_recommendmodify_pic.setImageBitmap(bitmap);
                            }
                        }
                    });
            if (bitHead != null) {
                holder.img_recommendmodify_pic.setImageBitmap(bitHead);
            }
        } else {
            // Both the frame and the image are hidden for rows without a picture, because a reused
            // holder may still show the previous row's picture.
            holder.f_recommendmodify_layout.setVisibility(View.GONE);
            holder.img_recommendmodify_pic.setVisibility(View.GONE);
        }
        // The tag icon is shown only when the first tag exists and has a non-empty image URL;
        // later tags are never looked at.
        if (list.get(position).getTags() != null && !list.get(position).getTags().isEmpty() && list.get(position).
                getTags().get(0).getTag_img() != null && !list.get(position).getTags().get(0).getTag_img().isEmpty()) {
            holder.img_circle_recommendmodifyadapter.setVisibility(View.VISIBLE);
            // The view's tag holds the URI of the last completed load, so rebinding a holder to a
            // row with the same icon URL skips starting another load.
            String imagetag = (String) holder.img_circle_recommendmodifyadapter.getTag();
            if (imagetag == null || !imagetag.equals(list.get(position).getTags().get(0).getTag_img())) {
                ImageLoadingUtil.loadingImg(holder.img_circle_recommendmodifyadapter, list.get(position).getTags().get(0).
                        getTag_img(), options, new ImageLoadingListener() {
                    final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }


                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }


                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        // Recording the URI here feeds the check above on the next bind, and it is
                        // set even when loadedImage is null.
                        holder.img_circle_recommendmodifyadapter.setTag(imageUri);
                        if (loadedImage != null) {
                            ImageView imageView = (ImageView) view;
                            boolean firstDisplay = !displayedImages.contains(imageUri);
                            if (firstDisplay) {
                                displayedImages.add(imageUri);
                            } else {

                                imageView.setImageBitmap(loadedImage);
                            }
                        }

                    }


                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }

        } else {
            holder.img_circle_recommendmodifyadapter.setVisibility(View.GONE);
        }

        holder.tv_recommendmodify_time.setText(list.get(position).getDateline());
        holder.tv_like_recommend_modify.setText(list.get(position).getLike());
        // Throws NumberFormatException if replynum is null or not numeric.
        if (Integer.parseInt(list.get(position).getReplynum()) > 0) {
            // Any count above zero is appended, so "5" shows as 评论 5; zero or a negative count
            // shows the bare label.
            holder.tv_reply_recommend_modify.setText("评论 " + list.get(position).getReplynum());
        } else {
            holder.tv_reply_recommend_modify.setText("评论");
        }

        // A type not listed below leaves strtype empty, so the title ends with "()". A null type
        // makes the String switch throw NullPointerException.
        String strtype = "";
        String typestr = list.get(position).getType();

        switch (typestr) {
            case "video":
                strtype = "视频";
                break;
            case "pic":
                strtype = "图片";
                break;
            case "gif":
                strtype = "动态图片";
                break;
            case "longpic":
                strtype = "长图片";
                break;
            case "duanzi":
                strtype = "话题";
                break;
            case "tuji":
                strtype = "图集";
                break;
            case "link":
                strtype = "链接";
                break;
            case "sound":
                strtype = "声音";
                break;
        }
        // The grey colour and the 11-unit size (the true flag makes it density-independent) span
        // the whole suffix. Because the suffix is appended after the subject, only the suffix
        // carries those spans.
        SpannableString span = new SpannableString("(" + strtype + ")");
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#b9c1c5")), 0, span.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE); //颜色
        span.setSpan(new AbsoluteSizeSpan(11, true), 0, span.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE); //大小

        holder.tv_recommendmodify_title.setText(list.get(position).getSubject());
        holder.tv_recommendmodify_title.append(span);
        // The first tag's name becomes a clickable label. The time view's left margin is set to 8
        // pixels when the label shows and to 0 when it doesn't. Both branches set the margin
        // because holders are reused.
        if (list.get(position).getTags() != null && !list.get(position).getTags().isEmpty()) {
            holder.tv_recommendmodify_isvedio.setText(list.get(position).getTags().get(0).
                    getTag_name());
            holder.tv_recommendmodify_isvedio.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_recommendmodify_time.
                    getLayoutParams();
            params.setMargins(8, 0, 0, 0);
            holder.tv_recommendmodify_time.setLayoutParams(params);
        } else {
            holder.tv_recommendmodify_isvedio.setText("");
            holder.tv_recommendmodify_isvedio.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_recommendmodify_time.
                    getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            holder.tv_recommendmodify_time.setLayoutParams(params);

        }

    }


    @Override
    public CollectionAdapter.Myholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself; the parent is
        // passed only so the layout params resolve.
        View view = layoutInflater.inflate(R.layout.recommendmodify_new_layout, parent, false);
        Myholder vh = new Myholder(view);
        return vh;

    }


    /**
     * Only the row container and the tag label get listeners. Both look up the item by
     * getLayoutPosition at click time rather than by a position captured at bind.
     */
    class Myholder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {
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
            l_item_recommendmodify.setOnLongClickListener(this);
            tv_recommendmodify_isvedio = (TextView) view.findViewById(R.id.tv_recommendmodify_isvedio);
            tv_recommendmodify_isvedio.setOnClickListener(this);
            img_circle_recommendmodifyadapter = (ImageView) view.findViewById(R.id.img_circle_recommendmodifyadapter);
        }


        private TextView tv_recommendmodify_title, tv_recommendmodify_time, tv_like_recommend_modify, tv_reply_recommend_modify;
        private LinearLayout l_item_recommendmodify;
        private ImageView img_recommendmodify_pic;
        private FrameLayout f_recommendmodify_layout;
        private TextView tv_recommendmodify_isvedio;
        private ImageView img_circle_recommendmodifyadapter;


        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.l_item_recommendmodify:
                    // A link post opens in the web view when its link is longer than 8 characters;
                    // a shorter link gets a toast instead. Every other type opens the comment
                    // screen, and the current position is passed along with the item.
                    if (list.get(getLayoutPosition()).getType().equals("link")) {
                        if (list.get(getLayoutPosition()).getLink().length() > 8) {
                            WebViewArticleActivity.launch((Activity) context, list.get(getLayoutPosition()).
                                    getLink(), list.get(getLayoutPosition()), getLayoutPosition());
                        } else {
                            ToastView.toast("此文章暂无链接");
                        }
                    } else {
                        CommentActivity.launch((Activity) context, list.get(getLayoutPosition()), getLayoutPosition());
                    }
                    break;
                case R.id.tv_recommendmodify_isvedio:
                    // The tag label is visible only when the item has at least one tag, which is
                    // what get(0) here relies on. The channel screen receives the tag id under the
                    // "id" extra.
                    Intent intent = new Intent(context, ChannelActivity.class);
                    intent.putExtra("id", list.get(getLayoutPosition()).getTags().get(0).getTag_id());
                    context.startActivity(intent);
                    break;
            }
        }

        /**
         * Returning true consumes the long press, so the row's click handler does not also fire.
         * Confirming passes the current position, the user id, the item's blog id, "fav" and "0"
         * to LikeOrCollection.
         */
        @Override
        public boolean onLongClick(View v) {
            if (v.getId() == R.id.l_item_recommendmodify) {
                AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(
                        "取消收藏吗？").setIcon(R.drawable.ic_launcher).setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                /*
                                    收藏接口
                                 */
                                LikeOrCollection(getLayoutPosition(), "fav",
                                        String.valueOf(UserCenter.getIns().getUserId()), String.
                                                valueOf(list.get(getLayoutPosition()).getBlogid()), "0");
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
                alertDialog.show();
            }
            return true;
        }
    }

    /**
     * i is the list index when the dialog button was pressed; the item there is removed when the
     * response arrives, wherever it is by then. Users with an id below 1 are sent to login instead.
     */
    public void LikeOrCollection(final int i, String val, String userid, String blogid, String which) {
        // The item is read before the login check, so an index out of range throws even for a user
        // who would be sent to login.
        final RecinmmendEitiy item = list.get(i);
        if (UserCenter.getIns().getUserId() < 1) {
            LoginActivity.launch((Activity) context);
            ToastView.toast("请先登陆");
        } else {
            NetService.getIns().getLikeOrCollection(val, userid, blogid, which, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    Result result = getResult(s);
                    // A reply that fails to parse leaves the code null, so it takes the else
                    // branch like any non-200 code. On success, notifyDataSetChanged rebinds every
                    // row, since each position after the removed item shifts down by one.
                    if ("200".equals(result.getCode())) {
                        list.remove(item);
                        notifyDataSetChanged();
                        ToastView.toast("已取消");
                    } else {
                        ToastView.toast("您已经操作过了");
                    }
                }


                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // The list is left untouched on failure, so the row stays and the user can try
                    // again.
                    super.onFailure(t, errorNo, strMsg);
                    ToastView.toast("请稍候重试");
                }
            });
        }
    }

    // post 解析json方法
    public Result getResult(String b) {
        // Keys are read in the order code, message, token, data. The first missing or mistyped key
        // stops parsing, with the earlier fields already set: a reply with code and message but no
        // token yields a Result holding only those two. Input that is not JSON leaves every field
        // unset. The data array is stored re-serialised as a string.
        Result res = new Result();
        try {
            JSONObject jsonObject = new JSONObject(b);
            res.setCode(jsonObject.getString("code"));
            res.setMessage(jsonObject.getString("message"));
            res.setToken(jsonObject.getString("token"));
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            res.setData(jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }
}
