/*
 * Feeds RecommendActivity's list with recommend_item rows. Each bind fills in the text, picks
 * overlay icons by item type, loads the picture and wires the taps. Taps on the title, time or
 * picture go to setonClik, which either starts the activity's inline video player over the tapped
 * picture or opens a picture, web or album screen; the album is fetched through gettuji first.
 * Like and dislike taps need a logged-in user, show a wait dialog, call NetService, and on "ok"
 * raise the count locally. A static image listener fades pictures in and sizes them to the screen
 * width.
 */
package com.drarito.recommend;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarito.R;
import com.drarito.SettingUtil;
import com.drarito.comment.CommentActivity;
import com.drarito.net.NetService;
import com.drarito.serach.SerachActivity;
import com.drarito.user.LoginActivity;
import com.drarito.user.UserCenter;
import com.drarito.util.ImageLoadingUtil;
import com.drarito.util.ULog;
import com.drarito.web.WebViewActivity;
import com.drarito.weight.DialogTools;
import com.drarito.weight.ToastView;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ReconmmendAdapter extends BaseAdapter {

    /**
     * Public and replaceable. addlist appends to this list, setlist swaps in the caller's own
     * list, and removeAllData clears whichever list is current, including one passed to setlist.
     */
    public List<RecinmmendEitiy> list = null;
    private RecommendActivity mContext;
    private LayoutInflater inflater = null;

    public ReconmmendAdapter(RecommendActivity mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        list = new ArrayList<RecinmmendEitiy>();
    }

    /**
     * A null argument is ignored, with no change and no notify.
     */
    public void addlist(List<RecinmmendEitiy> list) {
        if (list != null) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Stores the given reference itself. A null here makes getCount throw on the next layout.
     */
    public void setlist(List<RecinmmendEitiy> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public List<RecinmmendEitiy> getList() {
        return list;
    }

    public void removeAllData() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the entity, and getItemId returns 0 for every
        // row. Callers needing the data should use getList().get(position).
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        holder h;
        if (convertView == null) {
            h = new holder();
            convertView = inflater.inflate(R.layout.recommend_item, null);
            h.picIv = (ImageView) convertView.findViewById(R.id.picIv);
            h.startPlay = (ImageView) convertView.findViewById(R.id.startPlay);
            h.lookPic = (ImageView) convertView.findViewById(R.id.lookPic);
            h.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
            h.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
            h.contentTv = (TextView) convertView.findViewById(R.id.contentTv);
            h.likeTv = (TextView) convertView.findViewById(R.id.likeTv);
            h.dislikeTv = (TextView) convertView.findViewById(R.id.dislikeTv);
            h.replayTv = (TextView) convertView.findViewById(R.id.replayTv);
            h.moreIv = (ImageView) convertView.findViewById(R.id.moreIv);
            convertView.setTag(h);
        } else {
            h = (holder) convertView.getTag();
        }
        // Captured as final so the click listeners made below act on this row's item even after
        // the view is recycled for another row.
        final RecinmmendEitiy recommend = list.get(position);
        h.titleTv.setText(recommend.getSubject());
        // Concatenating with "" makes the argument a String whatever the getter returns, so
        // setText never takes the int resource-id overload.
        h.likeTv.setText(recommend.getLike() + "");
        h.dislikeTv.setText(recommend.getUnlike() + "");
        h.replayTv.setText(recommend.getReplynum() + "");
        h.timeTv.setText(recommend.getDateline() + "  " + recommend.getSource());


        if (!TextUtils.isEmpty(recommend.getDescription())) {
            h.contentTv.setVisibility(View.VISIBLE);
            h.contentTv.setText(recommend.getDescription());
        } else {
            h.contentTv.setVisibility(View.GONE);
        }


        // The plain tag is a string such as "drarito12o3" for vid "12" at position 3. The keyed
        // slot is reset to "other" on every bind, then set to "video" for videos. The image
        // listener reads it to choose the picture height, and the reset stops a recycled row from
        // keeping "video".
        h.picIv.setTag("drarito" + recommend.getVid() + "o" + position);
        h.picIv.setTag(R.dimen.activity_horizontal_margin, "other");
        // equals throws NullPointerException if the type is null. Video shows the play icon
        // without lookPic. Pic and tuji show the picture icon with lookPic, and gif the gif icon.
        // Sound, duanzi and link hide the picture. Any other type shows only the picture.
        if (recommend.getType().equals("video")) {
            h.picIv.setTag(R.dimen.activity_horizontal_margin, "video");
            h.startPlay.setVisibility(View.VISIBLE);
            h.lookPic.setVisibility(View.GONE);
            h.startPlay.setImageResource(R.drawable.video_play_icon);
            h.picIv.setVisibility(View.VISIBLE);
        } else if (recommend.getType().equals("pic")) {
            h.startPlay.setVisibility(View.VISIBLE);
            h.lookPic.setVisibility(View.VISIBLE);
            h.startPlay.setImageResource(R.drawable.recommend_pic_icon);
            h.picIv.setVisibility(View.VISIBLE);
        } else if (recommend.getType().equals("sound")) {
            h.startPlay.setVisibility(View.GONE);
            h.lookPic.setVisibility(View.GONE);
            h.picIv.setVisibility(View.GONE);
        } else if (recommend.getType().equals("duanzi")) {
            h.startPlay.setVisibility(View.GONE);
            h.lookPic.setVisibility(View.GONE);
            h.picIv.setVisibility(View.GONE);
        } else if (recommend.getType().equals("link")) {
            h.startPlay.setVisibility(View.GONE);
            h.lookPic.setVisibility(View.GONE);
            h.picIv.setVisibility(View.GONE);
        } else if (recommend.getType().equals("gif")) {
            h.startPlay.setVisibility(View.VISIBLE);
            h.lookPic.setVisibility(View.VISIBLE);
            h.startPlay.setImageResource(R.drawable.recommend_gif_icon);
            h.picIv.setVisibility(View.VISIBLE);
        } else if (recommend.getType().equals("tuji")) {
            h.startPlay.setVisibility(View.VISIBLE);
            h.lookPic.setVisibility(View.VISIBLE);
            h.startPlay.setImageResource(R.drawable.recommend_pic_icon);
            h.picIv.setVisibility(View.VISIBLE);
        } else {
            h.startPlay.setVisibility(View.GONE);
            h.lookPic.setVisibility(View.GONE);
            h.picIv.setVisibility(View.VISIBLE);
        }
        // The load is requested for every type, including rows whose picture was just hidden.
        ImageLoadingUtil.loadingImg(h.picIv, recommend.getImg(), animateFirstListener);
        // All listeners are recreated on each bind so they capture the current recommend and
        // position rather than those of the row the view last showed.
        h.moreIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareActivity.launch(mContext, recommend);
            }
        });
        h.titleTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setonClik(v, recommend, position);
            }
        });
        h.timeTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setonClik(v, recommend, position);
            }
        });
        h.picIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setonClik(v, recommend, position);
            }
        });
        h.replayTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommentActivity.launch(mContext, recommend, position);
            }
        });
        h.likeTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // A user id below 1 is treated as logged out. The login screen opens, a toast
                // shows, and no request is sent.
                if (UserCenter.getIns().getUserId() < 1) {
                    LoginActivity.launch(mContext);
                    ToastView.toast("请先登陆");
                } else {
                    DialogTools.showWaittingDialog(mContext);
                    // The same NetService call serves both votes, and only the action string
                    // ("like" here, "unlike" below) differs.
                    NetService.getIns().onClik(UserCenter.getIns().getUserId(),
                            recommend.getBlogid(), "like",
                            new AjaxCallBack<String>() {
                                @Override
                                public void onSuccess(String t) {
                                    super.onSuccess(t);
                                    ULog.d("点赞：" + t);
                                    // The wait dialog is closed before parsing, so it closes even
                                    // when the reply is malformed. onFailure also closes it.
                                    DialogTools.closeWaittingDialog();
                                    try {
                                        // The reply must be a JSON object with a "msg" field. "ok"
                                        // counts as success, "already" means the vote was already
                                        // cast, and anything else is reported as failure. A
                                        // missing field or bad JSON lands in the JSONException
                                        // branch.
                                        String msg = new JSONObject(t).getString("msg");
                                        if (TextUtils.equals("ok", msg)) {
                                            ToastView.toast("点赞成功");
                                            // On "ok" the item's count is raised by one locally
                                            // instead of refetching, and the rows show it again
                                            // (the tapped view may show another item by now); a
                                            // non-numeric count throws and falls into the generic
                                            // catch, which reports a server error.
                                            recommend.setLike((Integer
                                                    .valueOf(recommend.getLike()) + 1)
                                                    + "");
                                            // The count changed on a model object that the list
                                            // still holds, so notifying redraws every visible row
                                            // with the new number.
                                            notifyDataSetChanged();
                                        } else if (TextUtils.equals("already", msg)) {
                                            ToastView.toast("您已经点过赞了！");
                                        } else {
                                            ToastView.toast("操作失败");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ToastView.toast("操作失败");
                                    } catch (Exception e) {
                                        ToastView.toast("服务器异常");
                                    }
                                }

                                @Override
                                public void onFailure(Throwable t, int errorNo,
                                                      String strMsg) {
                                    super.onFailure(t, errorNo, strMsg);
                                    ToastView.toast("操作失败");
                                    DialogTools.closeWaittingDialog();
                                }
                            });
                }
            }
        });
        h.dislikeTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (UserCenter.getIns().getUserId() < 1) {
                    LoginActivity.launch(mContext);
                    ToastView.toast("请先登陆");
                } else {
                    DialogTools.showWaittingDialog(mContext);
                    NetService.getIns().onClik(UserCenter.getIns().getUserId(),
                            recommend.getBlogid(), "unlike",
                            new AjaxCallBack<String>() {
                                @Override
                                public void onSuccess(String t) {
                                    super.onSuccess(t);
                                    ULog.d("点赞：" + t);
                                    DialogTools.closeWaittingDialog();
                                    try {
                                        String msg = new JSONObject(t).getString("msg");
                                        if (TextUtils.equals("ok", msg)) {
                                            ToastView.toast("点踩成功");
                                            // As with like, for example "4" becomes "5". A
                                            // non-numeric count throws NumberFormatException,
                                            // which the generic catch below reports as a server
                                            // error.
                                            recommend.setUnlike((Integer
                                                    .valueOf(recommend.getUnlike()) + 1)
                                                    + "");
                                            notifyDataSetChanged();
                                        } else if (TextUtils.equals("already", msg)) {
                                            ToastView.toast("您已经点过踩了！");
                                        } else {
                                            ToastView.toast("操作失败");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ToastView.toast("操作失败");
                                    } catch (Exception e) {
                                        ToastView.toast("服务器异常");
                                    }
                                }

                                @Override
                                public void onFailure(Throwable t, int errorNo,
                                                      String strMsg) {
                                    super.onFailure(t, errorNo, strMsg);
                                    ToastView.toast("操作失败");
                                    DialogTools.closeWaittingDialog();
                                }
                            });
                }
            }
        });
        return convertView;
    }

    @SuppressLint("NewApi")
    public void setonClik(View view, RecinmmendEitiy recommend, int position) {
        if (recommend != null) {
            if (recommend.getType().equals("video")) {
                // Only the picture is an ImageView among the three views routed here, so title and
                // time taps on a video do nothing. A non-numeric vid makes parseInt throw
                // NumberFormatException.
                if (view instanceof ImageView && !TextUtils.isEmpty(recommend.getVid())) {
                    int vid = Integer.parseInt(recommend.getVid());
                    // When isNewStart returns false the tap leaves the current player untouched.
                    // Otherwise any search-screen video is stopped through its static instance,
                    // and all players stop before the new one is bound.
                    if (mContext.videoViewTv.isNewStart(vid)) {
                        if (SerachActivity.instance != null) {
                            SerachActivity.instance.onStopVideo();
                        }
                        mContext.videoViewTv.stopAll();
                        mContext.videoViewTv.bindData(vid, mContext, position);
                        // place the player over the tapped picture, relative to the activity layout
                        int[] loack = new int[2];
                        int[] loack2 = new int[2];
                        mContext.abLayout.getLocationOnScreen(loack2);
                        view.getLocationOnScreen(loack);
                        mContext.videoViewTv.setY(loack[1] - loack2[1]);
                    }
                }
            } else if (recommend.getType().equals("pic")) {
                mContext.videoViewTv.stopAll();
                // The last argument is 0 for pic and gif and 1 for longpic, and both open with the
                // item's link.
                PictureOneActivity.launch(mContext, recommend.getLink(), 0);
            } else if (recommend.getType().equals("longpic")) {
                mContext.videoViewTv.stopAll();
                PictureOneActivity.launch(mContext, recommend.getLink(), 1);
            } else if (recommend.getType().equals("link")) {
                mContext.videoViewTv.stopAll();
                WebViewActivity.launch(mContext, recommend.getLink());
            } else if (recommend.getType().equals("gif")) {
                ULog.d("动图:" + recommend.getImg());
                mContext.videoViewTv.stopAll();
                PictureOneActivity.launch(mContext, recommend.getLink(), 0);
            } else if (recommend.getType().equals("tuji")) {
                mContext.videoViewTv.stopAll();
                // Albums are fetched first, and PictureActivity opens only after the reply
                // arrives.
                gettuji(recommend.getBlogid());
            }
        }
    }

    /**
     * Static, so the fade-in record and the sizing logic are shared by every adapter instance.
     */
    private static SimpleImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                } else
                    imageView.setImageBitmap(loadedImage);

                // Reads the keyed slot that getView sets to "video" or "other".
                String tag = (String) view.getTag(R.dimen.activity_horizontal_margin);


                // The width is the display width less 10 dp, and the height keeps the bitmap's
                // aspect ratio in float arithmetic. For example, with a 1080 px display, 10 dp at
                // 30 px and a 600 by 400 image, nw is 1050 and the height is 1050 * 400 / 600 =
                // 700. Videos instead get a fixed 200 dp height.
                float w = loadedImage.getWidth();
                float h = loadedImage.getHeight();
                int nw = SettingUtil.getDisplaywidthPixels() - SettingUtil.dip2px(10);
                float f = (nw * h / w);
                try {
                    int nh = (int) (f);
                    // Fresh params replace the picture's previous ones, so only the width and
                    // height set here apply afterwards.
                    RelativeLayout.LayoutParams params;
                    if (TextUtils.equals(tag, "video")) {
                        params = new RelativeLayout.LayoutParams(nw, SettingUtil.dip2px(200));
                    } else {
                        params = new RelativeLayout.LayoutParams(nw, nh);
                    }
                    view.setLayoutParams(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class holder {
        ImageView picIv;
        ImageView startPlay;
        ImageView lookPic;
        TextView titleTv, timeTv, contentTv, likeTv, dislikeTv, replayTv;
        ImageView moreIv;
    }

    /**
     * Shows the wait dialog and fetches the album for blogid. Gson parses the reply into a list of
     * TuJiEntity, and the image URLs and captions are collected into two lists of the same order.
     * PictureActivity then opens on the first image. An empty list opens nothing. A parse error or
     * null result is caught and shown as a server error. The dialog closes after the try on
     * success and in onFailure.
     */
    public void gettuji(int blogid) {
        DialogTools.showWaittingDialog(mContext);
        NetService.getIns().tuji(blogid, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    Gson gson = new Gson();
                    List<TuJiEntity> list = gson.fromJson(t.toString(),
                            new TypeToken<List<TuJiEntity>>() {
                            }.getType());
                    if (list.size() > 0) {
                        ArrayList<String> urls = new ArrayList<String>();
                        ArrayList<String> names = new ArrayList<String>();
                        for (TuJiEntity tuji : list) {
                            urls.add(tuji.getImg());
                            names.add(tuji.getExplain());
                        }
                        PictureActivity.launch(mContext, urls, names, 0);
                    }
                } catch (Exception e) {
                    ToastView.toast("服务器异常");
                }
                DialogTools.closeWaittingDialog();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                ToastView.toast("网络加载失败");
                DialogTools.closeWaittingDialog();
            }
        });
    }
}
