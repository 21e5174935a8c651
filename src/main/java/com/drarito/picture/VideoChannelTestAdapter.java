/*
 * Binds a list of RecinmmendEitiy entries to list rows, and video rows can play inline. getView
 * inflates or reuses a row, caches its child views in a viewHolder, and fills the title,
 * thumbnail, tag, date and the like, dislike, favourite and reply counts from the entry at that
 * position. Tapping a thumbnail makes a VideoViewTest, stores it in map under the row's position,
 * tags the row's container with that position and stops the player at itemposition. getView later
 * tears down a player whose row has been recycled to another position. Like, dislike and favourite
 * taps post to NetService through zan, and on a "200" code they update both the row and the list
 * entry.
 */
package com.drarito.picture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarito.R;
import com.drarito.comment.CommentActivity;
import com.drarito.net.NetService;
import com.drarito.net.Result;
import com.drarito.recommend.PictureActivity;
import com.drarito.recommend.RecinmmendEitiy;
import com.drarito.recommend.ShareActivity;
import com.drarito.recommend.TuJiEntity;
import com.drarito.user.LoginActivity;
import com.drarito.user.UserCenter;
import com.drarito.util.ImageLoadingUtil;
import com.drarito.video.VideoViewTest;
import com.drarito.weight.DialogTools;
import com.drarito.weight.ToastView;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述:视频通道适配器
 * item可以播放视频使用
 */


public class VideoChannelTestAdapter extends BaseAdapter {

    /**
     * A single view held for callers through the no-argument getView and setView; it is separate
     * from the row views built by getView(int, View, ViewGroup).
     */
    private View view;
    /**
     * Backing data, public and returned by getList as the same instance, so changes made through
     * either reach the rows; getView and every click handler read it by index.
     */
    public List<RecinmmendEitiy> list = null;
    private LayoutInflater layout = null;
    /**
     * Stored as the activity type because the constructor casts the given Context; it is also used
     * to load drawables and launch other screens.
     */
    private VideoChannelTestActivity context;
    /**
     * Position of the row whose player was started last; setonClik reads it to stop that player
     * before starting another. It starts at 0, so the first tap looks up map entry 0, which is
     * null unless row 0 already played.
     */
    public int itemposition = 0;
    /**
     * Static, so every adapter instance shares one listener and its record of images already
     * shown.
     */
    private static SimpleImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Players keyed by row position; onClick adds or replaces entries and nothing here removes
     * them, so a player stays in the map after its view is taken out of a row.
     */
    private Map<Integer, View> map = new HashMap<>();

    /**
     * Throws ClassCastException unless the context is a VideoChannelTestActivity.
     */
    public VideoChannelTestAdapter(Context context) {
        list = new ArrayList<>();
        layout = LayoutInflater.from(context);
        this.context = (VideoChannelTestActivity) context;
    }


    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }


    public List<RecinmmendEitiy> getList() {
        return list;
    }


    /**
     * Appends rather than replaces; call clearList first to swap the data. Neither method calls
     * notifyDataSetChanged, so the caller must do so for the list to redraw.
     */
    public void setList(List<RecinmmendEitiy> list) {
        this.list.addAll(list);

    }

    public void clearList() {
        this.list.clear();
    }

    @Override
    public int getCount() {
        return list.size();
    }


    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is just the position and is not tied to the entry shown there.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder viewHolder = null;
        if (convertView == null) {
            // Inflating with a null parent means the layout root's own layout params are not
            // applied to the row.
            convertView = layout.inflate(R.layout.testchanneladapter_layout, null);
            viewHolder = new viewHolder(convertView, position);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row carries the holder stored in its tag when it was first inflated.
            viewHolder = (VideoChannelTestAdapter.viewHolder) convertView.getTag();
        }

        // Refreshed on every bind, for both new and recycled rows, so the holder's click handlers
        // act on the entry now shown rather than the one the holder was made for.
        viewHolder.positions = position;

        // Concatenating with "" turns a null subject into the text "null".
        viewHolder.tv_videoadapter_layout_title.setText(list.get(position).getSubject() + "");


        if (list.get(position).getType().equals("video")) {
            viewHolder.img_videoadapterlayout_test.setTag("drarito" + list.get(position).getVid() + "o" + position);
        }
        // A row recycled from another position gives up that position's player and shows its
        // thumbnail again.
        Object playing = viewHolder.relativelayout_videochanneltest.getTag();
        if (playing != null && !playing.equals(position)) {
            // The tag is the boxed position set in onClick, so it is the key to the player added
            // to this very container. That player is stopped before removal so a recycled row does
            // not keep playing the earlier video.
            VideoViewTest player = (VideoViewTest) map.get(playing);
            player.stopAll();
            viewHolder.relativelayout_videochanneltest.removeView(player);
            viewHolder.relativelayout_videochanneltest.setTag(null);
        }
        // Only "video" entries get a thumbnail load and a cleared type icon; other types leave
        // both image views as the recycled row had them.
        switch (list.get(position).getType()) {
            case "video":
                // The image URL is kept as the tag and read back as the load URI, replacing any
                // tag set above.
                viewHolder.img_videoadapterlayout_test.setTag(list.get(position).getImg());
                ImageLoadingUtil.loadingImg(viewHolder.img_videoadapterlayout_test, viewHolder.img_videoadapterlayout_test.getTag().toString(), animateFirstListener);
                viewHolder.img_videoadapterlayout_pictype.setImageDrawable(null);
                break;
            default:
                break;
        }

        //图片标签
        if (!list.get(position).getTags().isEmpty()) {
            viewHolder.tv_videoadapter_layout_jing.setVisibility(View.VISIBLE);
            // Only the first tag's name is shown; when the entry has no tags, the label is hidden
            // and the type text is emptied.
            viewHolder.tv_videoadapter_layout_type.setText(list.get(position).getTags().get(0).getTag_name());
        } else {
            viewHolder.tv_videoadapter_layout_jing.setVisibility(View.GONE);
            viewHolder.tv_videoadapter_layout_type.setText("");
        }
        //更新日期
        viewHolder.tv_videoadapterlayout_time.setText(list.get(position).getDateline());
        //赞计数
        viewHolder.tv_videoadapterlayout_like.setText(list.get(position).getLike());
        // Comparing against the literal "1" treats null like any other value, so a missing flag
        // renders the inactive color and the _hui icon. The dislike and favourite blocks below
        // follow the same pattern.
        if ("1".equals(list.get(position).getIs_like())) {

            viewHolder.tv_videoadapterlayout_like.setTextColor(Color.parseColor("#f68d91"));
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.new_zan_fen);
            // setCompoundDrawables draws nothing without bounds.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());

            viewHolder.tv_videoadapterlayout_like.setCompoundDrawables(
                    drawable, null, null, null);

        } else {
            viewHolder.tv_videoadapterlayout_like.setTextColor(Color.parseColor("#a7ada5"));
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.new_zan_hui);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());

            viewHolder.tv_videoadapterlayout_like.setCompoundDrawables(
                    drawable, null, null, null);

        }

        //踩计数
        viewHolder.tv_videoadapterlayout_dislike.setText(list.get(position).getUnlike());
        if ("1".equals(list.get(position).getIs_unlike())) {
            viewHolder.tv_videoadapterlayout_dislike.setTextColor(Color.parseColor("#f68d91"));

            Drawable drawable2 = ContextCompat.getDrawable(context, R.drawable.new_cai_fen);

            drawable2.setBounds(0, 0,
                    drawable2.getMinimumWidth(),
                    drawable2.getMinimumHeight());

            viewHolder.tv_videoadapterlayout_dislike.setCompoundDrawables(
                    drawable2, null, null, null);


        } else {
            viewHolder.tv_videoadapterlayout_dislike.setTextColor(Color.parseColor("#a7ada5"));
            Drawable drawable2 = ContextCompat.getDrawable(context, R.drawable.new_cai_hui);

            drawable2.setBounds(0, 0,
                    drawable2.getMinimumWidth(),
                    drawable2.getMinimumHeight());

            viewHolder.tv_videoadapterlayout_dislike.setCompoundDrawables(
                    drawable2, null, null, null);


        }

        //收藏计数
        viewHolder.tv_videoadapterlayout_collection.setText(list.get(position).getFavnum() + "");
        if ("1".equals(list.get(position).getIs_fav())) {
            viewHolder.tv_videoadapterlayout_collection.setTextColor(Color.parseColor("#f68d91"));
            Drawable drawable3 = ContextCompat.getDrawable(context, R.drawable.new_collection_fen);
            drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
            viewHolder.tv_videoadapterlayout_collection.setCompoundDrawables(
                    drawable3, null, null, null);

        } else {
            viewHolder.tv_videoadapterlayout_collection.setTextColor(Color.parseColor("#a7ada5"));
            Drawable drawable3 = ContextCompat.getDrawable(context, R.drawable.new_collection_hui);
            drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
            viewHolder.tv_videoadapterlayout_collection.setCompoundDrawables(
                    drawable3, null, null, null);
        }

        //评论计数
        viewHolder.tv_videoadapterlayout_comment.setText(list.get(position).getReplynum());


        return convertView;
    }

    /**
     * Caches one row's child views and handles every tap inside that row. The holder moves with a
     * recycled row, so positions ties it to the entry currently bound.
     */
    class viewHolder implements View.OnClickListener {
        private TextView tv_videoadapter_layout_title;
        private ImageView img_videoadapterlayout_test;
        private TextView tv_videoadapter_layout_jing, tv_videoadapter_layout_type;
        private ImageView img_videoadapterlayout_pictype;
        private TextView tv_videoadapterlayout_time;
        private TextView tv_videoadapterlayout_like;
        private TextView tv_videoadapterlayout_dislike;
        private TextView tv_videoadapterlayout_collection;
        private TextView tv_videoadapterlayout_comment;
        private TextView tv_videoadapterlayout_shared;
        private LinearLayout l_videoadapter_all;
        private RelativeLayout relativelayout_videochanneltest;

        /**
         * Row position last bound by getView; every handler indexes list with it.
         */
        private int positions = 0;

        public viewHolder(View convertView, int position) {

            tv_videoadapter_layout_title = (TextView) convertView
                    .findViewById(R.id.tv_videoadapter_layout_title_test);
            img_videoadapterlayout_test = (ImageView) convertView
                    .findViewById(R.id.img_videoadapterlayout_test);
            // The holder is the listener for the thumbnail, the count labels, the share label and
            // the outer layout; onClick dispatches on the view id.
            img_videoadapterlayout_test.setOnClickListener(this);
            tv_videoadapter_layout_jing = (TextView) convertView
                    .findViewById(R.id.tv_videoadapter_layout_jing_test);
            img_videoadapterlayout_pictype = (ImageView) convertView
                    .findViewById(R.id.img_videoadapterlayout_pictype_test);
            tv_videoadapter_layout_type = (TextView) convertView
                    .findViewById(R.id.tv_videoadapter_layout_type_test);
            tv_videoadapterlayout_time = (TextView) convertView
                    .findViewById(R.id.tv_videoadapterlayout_time_test);
            tv_videoadapterlayout_like = (TextView) convertView
                    .findViewById(R.id.tv_videoadapterlayout_like_test);
            tv_videoadapterlayout_like.setOnClickListener(this);
            tv_videoadapterlayout_dislike = (TextView) convertView
                    .findViewById(R.id.tv_videoadapterlayout_dislike_test);
            tv_videoadapterlayout_dislike.setOnClickListener(this);


            tv_videoadapterlayout_collection = (TextView) convertView
                    .findViewById(R.id.tv_videoadapterlayout_collection_test);
            tv_videoadapterlayout_collection.setOnClickListener(this);
            tv_videoadapterlayout_comment = (TextView) convertView
                    .findViewById(R.id.tv_videoadapterlayout_comment_test);
            tv_videoadapterlayout_comment.setOnClickListener(this);
            tv_videoadapterlayout_shared = (TextView) convertView
                    .findViewById(R.id.tv_videoadapterlayout_shared_test);
            tv_videoadapterlayout_shared.setOnClickListener(this);
            l_videoadapter_all = (LinearLayout) convertView.findViewById(R.id.l_videoadapter_all_test);
            l_videoadapter_all.setOnClickListener(this);
            relativelayout_videochanneltest = (RelativeLayout) convertView.findViewById(R.id.relativelayout_videochanneltest);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_videoadapterlayout_test:

                    /*删除复用里视频View*/
                    if (relativelayout_videochanneltest.getTag() != null) {
                        relativelayout_videochanneltest.removeView(map.get(relativelayout_videochanneltest.getTag()));
                        Log.e("", "666666666");
                    }
                    /*复用里设定新Tag*/
                    relativelayout_videochanneltest.setTag(positions);

                    // A new player is made on every tap, and map.put replaces any earlier one kept
                    // for this position.
                    VideoViewTest videoViewTest = new VideoViewTest(context);
                    map.put(positions, videoViewTest);
                    relativelayout_videochanneltest.addView(map.get(positions));

                    // setonClik runs before itemposition is updated on the next line because it
                    // reads itemposition to find the row that was playing before.
                    setonClik(img_videoadapterlayout_test, list.get(positions), positions);
                    VideoChannelTestAdapter.this.itemposition = positions;//设置选中的position


                    break;

                case R.id.tv_videoadapterlayout_like_test:
                    // An entry already liked only gets a toast, so liking goes one way here; the
                    // favourite case below toggles by sending "0" or "1".
                    if ("1".equals(list.get(positions).getIs_like())) {
                        ToastView.toast("您已经操作过了");
                    } else {

                        // Arguments: type "list", the current user id as text, the entry's blogid,
                        // and click "1" for a like; the dislike case sends "0".
                        zan(tv_videoadapterlayout_like, "list",
                                UserCenter.getIns().getUserId() + "",
                                list.get(positions).getBlogid() + "", "1");

                    }

                    break;
                case R.id.tv_videoadapterlayout_dislike_test:
                    if ("1".equals(list.get(positions).getIs_unlike())) {
                        ToastView.toast("您已经操作过了");
                    } else {
                        zan(tv_videoadapterlayout_dislike, "list",UserCenter.getIns().getUserId() + "",
                                list.get(positions).getBlogid() + "", "0");
                    }

                    break;
                case R.id.tv_videoadapterlayout_collection_test:
                    // Favourite toggles: an entry already favourited sends click "0" to remove it,
                    // and any other entry sends "1".
                    if ("1".equals(list.get(positions).getIs_fav())) {
                        zan(tv_videoadapterlayout_collection, "fav",UserCenter.getIns().getUserId() + "",
                                list.get(positions).getBlogid() + "", "0");

                    } else {
                        zan(tv_videoadapterlayout_collection, "fav", UserCenter.getIns().getUserId() + "",
                                list.get(positions).getBlogid() + "", "1");
                    }
                    break;

                case R.id.tv_videoadapterlayout_comment_test:
                    CommentActivity.launch(context, list.get(positions), positions);
                    break;

                case R.id.tv_videoadapterlayout_shared_test:
                    ShareActivity.launch(context, list.get(positions));
                    break;
            }
        }

        @SuppressLint("NewApi")
        public void setonClik(View view, RecinmmendEitiy recinmmendEitiy, int positions) {
            if (recinmmendEitiy != null) {
                if (recinmmendEitiy.getType().equals("video") && !TextUtils.isEmpty(recinmmendEitiy.getVid())) {
                    int videoid = Integer.parseInt(recinmmendEitiy.getVid());

                    // itemposition still names the row that played before this tap, so its video is
                    // stopped; the lookup below returns the view added in onClick.
                    VideoViewTest lastPlayer = (VideoViewTest) map.get(itemposition);
                    if (lastPlayer != null) {
                        lastPlayer.stopAll();
                    }
                    // Uses the field this.positions rather than the parameter; onClick passes the
                    // same value, and map holds the player just added for it.
                    VideoViewTest player = (VideoViewTest) map.get(this.positions);
                    // Playback is set up only when the player reports isNewStart for this id. The
                    // thumbnail is then hidden, the player stopped, its height change set to 0,
                    // and the player bound to the thumbnail, the id, the context and the position.
                    if (player.isNewStart(videoid)) {
                        view.setVisibility(View.GONE);
                        player.stopAll();
                        player.setHeightChange(0);
                        player.bindData(view, videoid, context, positions);
                    }
                }
            }
        }


        /**
         * Shows a waiting dialog, fetches the album for blogid and opens PictureActivity at index
         * 0, passing image URLs and their explanations as parallel lists, so images.get(i) matches
         * miaoshu.get(i). An empty album opens nothing. Any exception while parsing or launching
         * shows a server error toast.
         */
        public void gettuji(int blogid) {
            DialogTools.showWaittingDialog(context);
            NetService.getIns().tuji(blogid, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String o) {
                    super.onSuccess(o);

                    try {
                        Gson gson = new Gson();
                        //将json解析为图集
                        List<TuJiEntity> album = gson.fromJson(o.toString(), new TypeToken<List<TuJiEntity>>() {
                        }.getType());
                        if (album.size() > 0) {
                            ArrayList<String> images = new ArrayList<>();
                            ArrayList<String> miaoshu = new ArrayList<>();
                            for (TuJiEntity tuji : album) {
                                images.add(tuji.getImg());
                                miaoshu.add(tuji.getExplain());
                            }
                            PictureActivity.launch(context, images, miaoshu, 0);
                        }

                    } catch (Exception e) {
                        ToastView.toast("服务器异常");
                    }

                    // Placed after the try block so it runs whether parsing worked or failed;
                    // onFailure closes the dialog too.
                    DialogTools.closeWaittingDialog();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // A network failure only toasts and closes the dialog; no screen is opened.
                    ToastView.toast("网络加载失败");
                    DialogTools.closeWaittingDialog();
                }
            });
        }

        /**
         * Sends a like, dislike or favourite action and mirrors a successful one into the label
         * and the list entry. Type "list" with click "1" is a like and any other click a dislike;
         * type "fav" with click "1" adds a favourite and any other click removes one.
         */
        public void zan(final TextView view, final String type, final String uid, final String oid,
                        final String click) {
            // A user id below 1 opens login and shows a toast instead; no request is sent and the
            // counts stay as they are.
            if (UserCenter.getIns().getUserId() < 1) {
                LoginActivity.launch(context);
                ToastView.toast("请先登陆");
            } else {
                NetService.getIns().getLikeOrCollection(type, uid, oid, click,
                        new AjaxCallBack<String>() {
                            @Override
                            public void onSuccess(String o) {
                                super.onSuccess(o);
                                // Only code "200" changes anything; any other code is reported to
                                // the user as already done.
                                if ("200".equals(getResult(o).getCode())) {
                                    if (type.equals("list")) {
                                        if (click.equals("1")) {

                                            // The new count comes from the label's current text:
                                            // "12" parses to 12 and becomes "13". Non-numeric text
                                            // makes parseInt throw NumberFormatException inside
                                            // the callback.
                                            view.setText(((Integer.parseInt(view.getText().toString())) + 1) + "");
                                            list.get(positions).setIs_like("1");
                                            // Written back from the label so the next getView of
                                            // this position shows the same count and liked state.
                                            list.get(positions).setLike(view.getText().toString());

                                            view.setTextColor(Color.parseColor("#f68d91"));

                                            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.new_zan_fen);
                                            // 这一步必须要做,否则不会显示.
                                            drawable.setBounds(0, 0,
                                                    drawable.getMinimumWidth(),
                                                    drawable.getMinimumHeight());

                                            view.setCompoundDrawables(
                                                    drawable, null, null, null);

                                        } else {

                                            // A dislike also adds one, e.g. "3" becomes "4", and
                                            // the result is stored as unlike.
                                            view.setText(((Integer.parseInt(view.getText().toString())) + 1) + "");
                                            list.get(positions).setIs_unlike("1");
                                            list.get(positions).setUnlike(view.getText().toString());

                                            view.setTextColor(Color.parseColor("#f68d91"));

                                            Drawable drawable2 = ContextCompat.getDrawable(context, R.drawable.new_cai_fen);

                                            drawable2.setBounds(0, 0,
                                                    drawable2.getMinimumWidth(),
                                                    drawable2.getMinimumHeight());

                                            view.setCompoundDrawables(
                                                    drawable2, null, null, null);


                                        }

                                    } else if (type.equals("fav")) {
                                        if (click.equals("1")) {
                                            // The favourite flag and count are written back to the
                                            // list entry so a later getView shows the same state
                                            // as this view.
                                            list.get(positions).setIs_fav("1");

                                            view.setText(((Integer.parseInt(view.getText().toString())) + 1) + "");
                                            list.get(positions).setFavnum(view.getText().toString());
                                            view.setTextColor(Color.parseColor("#f68d91"));
                                            Drawable drawable3 = ContextCompat.getDrawable(context, R.drawable.new_collection_fen);
                                            drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
                                            view.setCompoundDrawables(
                                                    drawable3, null, null, null);
                                        } else {
                                            list.get(positions).setIs_fav("0");

                                            // Removing a favourite subtracts one: "5" becomes "4",
                                            // which is then stored as favnum.
                                            view.setText(((Integer.parseInt(view.getText().toString())) - 1) + "");
                                            list.get(positions).setFavnum(view.getText().toString());
                                            view.setTextColor(Color.parseColor("#a7ada5"));
                                            Drawable drawable3 = ContextCompat.getDrawable(context, R.drawable.new_collection_hui);
                                            drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
                                            view.setCompoundDrawables(
                                                    drawable3, null, null, null);
                                        }

                                    }


                                } else {
                                    // Covers every non-"200" reply, including a body that failed
                                    // to parse in getResult.
                                    ToastView.toast("您已经操作过了");
                                }

                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo,
                                                  String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                                // Failure leaves the label and entry untouched, so the user can
                                // tap again.
                                ToastView.toast("请稍候重试");
                            }
                        });
            }
        }


        /**
         * Parses code, message and token in that order with getString, which throws on a missing
         * key; the JSONException is caught and the partly filled Result is returned. A body with
         * code and message but no token still yields its code, while invalid JSON yields a Result
         * with no field set by this method.
         */
        public Result getResult(String o) {
            Result resultBean = new Result();
            try {
                JSONObject jobj = new JSONObject(o.toString());
                resultBean.setCode(jobj.getString("code"));
                resultBean.setMessage(jobj.getString("message"));
                resultBean.setToken(jobj.getString("token"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return resultBean;
        }


    }

    /**
     * Fades an image in over 500 ms the first time its URI finishes loading, and sets the bitmap
     * directly on later loads.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Wrapped with Collections.synchronizedList so each add and contains call is synchronized.
         * It is static and only grows, by one entry per distinct URI, for the life of the process.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap leaves the view untouched.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // contains scans the linked list, so each check takes time in proportion to the
                // number of URIs seen so far.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                } else {
                    imageView.setImageBitmap(loadedImage);
                }
            }
        }
    }
}
