/*
 * Shows one recommended post passed in by launch(), with its cover image, counters and a list of
 * comments loaded from NetService. viewInit fills the header from the post, builds the
 * RecyclerView with CommentRecyclerAdapter and requests comment page 1. Each reply from getBlogid
 * is regrouped by selection() into top-level comments that each carry their child replies. Like,
 * dislike, favourite and comment submission go through NetService, but only when UserCenter holds
 * a user id of at least 1; otherwise LoginActivity opens. Tapping the cover plays a video inline
 * or opens another screen, depending on the post type. Rotating to landscape turns the inline
 * video into full screen.
 */
package com.drarito.comment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PtrRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.drarito.R;
import com.drarito.SettingUtil;
import com.drarito.net.NetService;
import com.drarito.net.Result;
import com.drarito.picture.GifPlayActivity;
import com.drarito.recommend.PictureActivity;
import com.drarito.recommend.PictureOneActivity;
import com.drarito.recommend.RecinmmendEitiy;
import com.drarito.recommend.ShareActivity;
import com.drarito.recommend.TuJiEntity;
import com.drarito.user.LoginActivity;
import com.drarito.user.UserCenter;
import com.drarito.util.ImageLoadingUtil;
import com.drarito.video.VideoView;
import com.drarito.web.WebViewActivity;
import com.drarito.weight.DialogTools;
import com.drarito.weight.ToastView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CommentActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener{
	private RelativeLayout headRL;
	private RelativeLayout abl_comment;
	private ImageView img_comment,img_format_comment;
	private TextView titleTv_head,tv_comment_time,tv_comment_type,likeTv,dislikeTv,replayTv,sharedTv_comment,collection_comment,backIv,bt_comment;
	private EditText et_comment;
	private RecinmmendEitiy entity;
	/**
	 * Replaced in viewInit by the post's own blogid whenever an entity arrived in the intent.
	 */
	private int blogid=8011;
	private VideoView videoViewTv_comment;
	/**
	 * Stays -1 when the intent carries no position; a tap on the cover image then shows an error
	 * toast instead of acting on the post.
	 */
	private int position=-1;
	private int playerTop=0;
	private boolean isTopicLoading = false;
	private String uid="";//用户id
	private String nickname="";//昵称
	private PtrRecyclerView recyclerview_comment;
	private CommentRecyclerAdapter adapterRecyclerAdapter;
	private int pager=1;//获取评论页码
	/**
	 * Set true only in landscape, and returned by onTouch, so touches on the coordinator layout
	 * are consumed while the video fills the screen.
	 */
	private boolean isscroll=false;//是否全屏的布尔值
	private LinearLayout l_comment_introduce,comment_bottomLL;
	private  PowerManager.WakeLock mWakeLock = null; 
	public static String repalycontent="";

	private DisplayImageOptions options;
	private static SimpleImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private CoordinatorLayout coordinatorlayout_commment;
	private AppBarLayout appbar_commment;

	/**
	 * The entity travels as a Serializable extra and is read back with getSerializableExtra in
	 * viewInit.
	 */
	public static void launch(Activity activity, RecinmmendEitiy entity, int position) {
		Intent i = new Intent(activity, CommentActivity.class);
		i.putExtra("entity", entity);
		i.putExtra("position", position);
		activity.startActivity(i);
	}
	public  ImageView getImg_comment() {
		return img_comment;
	}

	public void setImg_comment(ImageView img_comment) {
		this.img_comment = img_comment;
	}
	/**
	 * Landscape moves the video view to the origin and hides the header, bottom bar, comment list
	 * and intro so the video fills the window; portrait brings all four back.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE) {//切屏到横屏
			full(true);
			videoViewTv_comment.setY(0);
			videoViewTv_comment.setX(0);
			headRL.setVisibility(View.GONE);
			comment_bottomLL.setVisibility(View.GONE);
			recyclerview_comment.setVisibility(View.GONE);
			l_comment_introduce.setVisibility(View.GONE);
			isscroll=true;
			ToastView.toast("切屏幕了");
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//切屏到竖
			full(false);
			headRL.setVisibility(View.VISIBLE);
			comment_bottomLL.setVisibility(View.VISIBLE);
			recyclerview_comment.setVisibility(View.VISIBLE);
			l_comment_introduce.setVisibility(View.VISIBLE);
			isscroll=false;
		}

	}
	/**
	 * 全屏设置
	 * @param enable
	 */
	private void full(boolean enable) {
		try {
			if (enable) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(lp);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				coordinatorlayout_commment.setOnTouchListener(this);
			} else {
				WindowManager.LayoutParams attr = getWindow().getAttributes();
				attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setAttributes(attr);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				coordinatorlayout_commment.setOnTouchListener(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_activity);
		viewInit();
		options = null;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// mWakeLock is created in viewInit, which runs from onCreate, so it already exists by the
		// time onResume first runs.
		mWakeLock.acquire();
		// Picks up a login completed while this screen was paused, such as one started from
		// SubmitComment or LikeOrCollection; a logout leaves the old uid and nickname in place.
		if(UserCenter.getIns().getUserId()>=1){
			uid=String.valueOf(UserCenter.getIns().getUserId());
			nickname=UserCenter.getIns().getUser().getNickName();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Exceptions from release, such as releasing a lock that is not held, are only printed.
		try {
			mWakeLock.release();  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the post and position from the intent, binds the header views, sets up the comment
	 * list and wake lock, then requests comment page 1 with 15 items.
	 */
	private void viewInit() {
		entity=null;
		entity = (RecinmmendEitiy) getIntent().getSerializableExtra("entity");
		position=getIntent().getIntExtra("position",-1);
		img_comment=(ImageView) findViewById(R.id.img_comment);
		ImageLoadingUtil.loadingImg(img_comment, entity.getImg(),options);
		abl_comment=(RelativeLayout) findViewById(R.id.abl_comment);
		videoViewTv_comment=(VideoView) findViewById(R.id.videoViewTv_comment);
		videoViewTv_comment.setVisibility(View.GONE);//初始化隐藏
		coordinatorlayout_commment=(CoordinatorLayout) findViewById(R.id.coordinatorlayout_commment);
		appbar_commment=(AppBarLayout) findViewById(R.id.appbar_commment);
		img_format_comment=(ImageView) findViewById(R.id.img_format_comment);
		titleTv_head=(TextView) findViewById(R.id.titleTv_head_comment);
		tv_comment_time=(TextView) findViewById(R.id.tv_comment_time);
		tv_comment_type=(TextView) findViewById(R.id.tv_comment_type);
		likeTv=(TextView) findViewById(R.id.likeTv_comment);
		dislikeTv=(TextView) findViewById(R.id.dislikeTv_comment);
		replayTv=(TextView) findViewById(R.id.replayTv_comment);
		sharedTv_comment=(TextView) findViewById(R.id.sharedTv_comment);
		collection_comment=(TextView) findViewById(R.id.collection_comment);
		l_comment_introduce=(LinearLayout) findViewById(R.id.l_comment_introduce);
		comment_bottomLL=(LinearLayout) findViewById(R.id.comment_bottomLL);

		backIv=(TextView) findViewById(R.id.backIv_comment);
		backIv.setOnClickListener(this);
		bt_comment=(TextView) findViewById(R.id.comment_bt_comment);
		bt_comment.setOnClickListener(this);
		et_comment=(EditText) findViewById(R.id.comment_et_comment);

		headRL=(RelativeLayout) findViewById(R.id.headRL_comment);

		img_comment.setOnClickListener(this);
		adapterRecyclerAdapter=new CommentRecyclerAdapter(this);
		// Header counters and click listeners are set only when a post arrived; without one, the
		// like, dislike, reply, share and favourite views stay inactive.
		if(entity!=null){
			if(entity.getType().equals("video")){
				img_format_comment.setImageResource(R.drawable.video_play_icon);
			}else if(entity.getType().equals("pic")){
				img_format_comment.setImageResource(R.drawable.recommend_pic_icon);
			}else if(entity.getType().equals("gif")){
				img_format_comment.setImageResource(R.drawable.recommend_gif_icon);
			}else if(entity.getType().equals("tuji")){
				img_format_comment.setImageResource(R.drawable.recommend_pic_icon);

			}else if(entity.getType().equals("sound")){
				img_format_comment.setVisibility(View.GONE);
			}else if(entity.getType().equals("duanzi")){
				img_format_comment.setVisibility(View.GONE);
			}else if(entity.getType().equals("link")){
				img_format_comment.setVisibility(View.GONE);
			}else{
				img_format_comment.setVisibility(View.GONE);
			}

			titleTv_head.setText(entity.getSubject());
			tv_comment_time.setText(entity.getDateline());
			if(entity.getTags()!=null&&!entity.getTags().isEmpty()){
				tv_comment_type.setText("#"+entity.getTags().get(0).getTag_name());
			}
			// Highlights the like counter in pink with the filled icon when the server marks the
			// post as already liked by this user.
			if(entity.getIs_like()!=null&&!entity.getIs_like().isEmpty()){
				if(entity.getIs_like().equals("1")){//点赞
					likeTv.setTextColor(Color.parseColor("#f68d91"));
					Drawable drawable =ContextCompat.getDrawable(this, R.drawable.new_zan_fen);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					likeTv.setCompoundDrawables(drawable, null, null, null);
				}
			}
			likeTv.setText(entity.getLike()+"");
			if(entity.getIs_unlike()!=null&&!entity.getIs_unlike().isEmpty()){
				if("1".equals(entity.getIs_unlike())){//踩
					dislikeTv.setTextColor(Color.parseColor("#f68d91"));
					Drawable drawable =ContextCompat.getDrawable(this, R.drawable.new_cai_fen);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					dislikeTv.setCompoundDrawables(drawable, null, null, null);
				}
			}
			collection_comment.setText(entity.getFavnum()+"");
			if(entity.getIs_fav()!=null&&!entity.getIs_fav().isEmpty()){
				if("1".equals(entity.getIs_fav())){//收藏
					collection_comment.setTextColor(Color.parseColor("#f68d91"));
					Drawable drawable =ContextCompat.getDrawable(this, R.drawable.new_collection_fen);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					collection_comment.setCompoundDrawables(drawable, null, null, null);
					
				}
			}//判断是否收藏
			dislikeTv.setText(entity.getUnlike()+"");
			replayTv.setText(entity.getReplynum()+"");
			blogid=entity.getBlogid();
			likeTv.setOnClickListener(this);
			dislikeTv.setOnClickListener(this);
			replayTv.setOnClickListener(this);
			sharedTv_comment.setOnClickListener(this);
			collection_comment.setOnClickListener(this);
		}
		//RecyclerView评论显示
		recyclerview_comment=(PtrRecyclerView) findViewById(R.id.recyclerview_comment);
		recyclerview_comment.setLayoutManager(new LinearLayoutManager(this));
		// Paging is driven by this class, not by the pull-to-refresh widget, so pull gestures are
		// off.
		recyclerview_comment.setMode(PullToRefreshBase.Mode.DISABLED);  //不能下拉刷新上啦加载
		//记得一定要给RecyclerView设置Adapter
		recyclerview_comment.setAdapter(adapterRecyclerAdapter);
		recyclerview_comment.setOnScrollListener(listener);
		//判断是否登录来规定提交评论的人
		if(UserCenter.getIns().getUserId()<1){
			uid="";
			nickname="";
		}else{
			uid=String.valueOf(UserCenter.getIns().getUserId());
			nickname=UserCenter.getIns().getUser().getNickName();
		}
		// FLAG_KEEP_SCREEN_ON keeps the window lit, and the dim wake lock created here is acquired
		// in onResume and released in onPause.
		try {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			PowerManager pm=(PowerManager)this.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The first fetch uses whatever uid was set just above; an empty string when nobody is
		// logged in.
		getBlogid("CommentPage", String.valueOf(blogid), 1, "15",uid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIv_comment:
			finish();
			break;
		case R.id.img_comment://相应view的点击

			// Opening the content needs both the post and a valid position, since setonClik passes
			// the position on to the video view.
			if(entity!=null&&position!=-1){
				setonClik(entity,position);
			}else{
				ToastView.toast("出现了一些错误，请重新试试");
			}
			break;
		case R.id.likeTv_comment://点赞
			// The is_like and is_unlike flags block a second vote on this screen; a like sends
			// click "1" and a dislike sends click "0" with type "list".
			if("1".equals(entity.getIs_like())){
				ToastView.toast("您已经操作过了");
			}else{
				LikeOrCollection(likeTv,"list", String.valueOf(UserCenter.getIns().getUserId()), String.valueOf(entity.getBlogid()), "1");
			}
			break;
		case R.id.dislikeTv_comment://踩
			if("1".equals(entity.getIs_unlike())){
				ToastView.toast("您已经操作过了");
			}else{
				LikeOrCollection(dislikeTv,"list", String.valueOf(UserCenter.getIns().getUserId()), String.valueOf(entity.getBlogid()), "0");
			}
			break;
		case R.id.collection_comment://收藏
			// Favourite toggles: when is_fav is "1" the call sends "0" to remove it, otherwise "1"
			// to add it, and LikeOrCollection flips is_fav on success.
			if("1".equals(entity.getIs_fav())){//取消收藏
				LikeOrCollection(collection_comment,"fav", String.valueOf(UserCenter.getIns().getUserId()), String.valueOf(entity.getBlogid()), "0");
			}else{
				LikeOrCollection(collection_comment,"fav", String.valueOf(UserCenter.getIns().getUserId()), String.valueOf(entity.getBlogid()), "1");
			}
			break;
		case R.id.replayTv_comment://悬浮框聚焦
			// Resets the reply target to the post itself and opens the keyboard.
			replyWho(0,"");
			break;
		case R.id.sharedTv_comment:
			ShareActivity.launch(this,entity);
			break;
		case R.id.comment_bt_comment://回复评论
			String content=et_comment.getText().toString();
			if(TextUtils.isEmpty(content)||content.isEmpty()){
				ToastView.toast("请输入评论内容");
			}else{
				//过滤特殊字符
				Pattern p = Pattern.compile("[^a-zA-Z0-9\u4e00-\u9fa5。；，：“”（）、？《》]");
				Matcher m = p.matcher(content);
				if(!m.matches()){
					// replyto is empty for a reply to the post, or the comment id chosen through
					// replyWho.
					SubmitComment(uid,replyto,nickname,blogid,content);
				}else{
					ToastView.toast("请输入正确信息");
				}
			}
			break;
		}
	}
	/**
	 * Fetches one page of comments with the given method name, post id as a string, page number,
	 * page size and user id, then regroups them and appends them to the adapter.
	 */
	public void getBlogid(String method,String first,int page,String number,String uid){
		isTopicLoading = true;      
		NetService.getIns().getMore(method, first, page, number,uid, new AjaxCallBack<String>(){

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Result result = getResult(t);
				if("OK".equals(result.getMessage())){
					Gson gson = new Gson();
					List<CommentEntity> listnew = gson.fromJson(result.getData(), new TypeToken<List<CommentEntity>>() {}.getType());
					// An empty page adds nothing to the adapter.
					if(listnew.size()!=0){
						adapterRecyclerAdapter.AddList(selection(listnew));//解析然后添加
						adapterRecyclerAdapter.notifyDataSetChanged();   
						isTopicLoading = false;
					}
				}else{
					isTopicLoading = false;
					ToastView.toast("请稍后重试");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastView.toast("服务器异常");
				isTopicLoading = false;
			}

		});
	}
	/**
	 * Scratch state for selection(), kept as fields and cleared again in onDestroy.
	 */
	List<CommentEntity> listfirst =null;
	CommentEntity commentEntity=null;
	List<CommentChildEntity> list=null;
	CommentChildEntity bean=null;
	List<CommentChildEntity> list2=null;
	/**
	 * 解析json显示为树形结构
	 * @param listnew
	 * @return
	 */
	public List<CommentEntity> selection(List<CommentEntity> listnew){
		listfirst =new ArrayList<CommentEntity>();
		int Fposition=0;
		int Cposition=0;
		boolean isTopComment;
		for(int i=0;i<listnew.size();i++){
			if(listnew.get(i).getLevel()==0){
				Fposition=i-Cposition;
				isTopComment=true;
				commentEntity=new CommentEntity();
				commentEntity.setCid(listnew.get(i).getCid());//评论id
				commentEntity.setMessage(listnew.get(i).getMessage());//评论内容
				commentEntity.setAuthor(listnew.get(i).getAuthor());//作者昵称
				commentEntity.setDateline(listnew.get(i).getDateline());//时间
				commentEntity.setReplyto(listnew.get(i).getReplyto());//评论所对的id
				commentEntity.setAvatar(listnew.get(i).getAvatar());//头像
				commentEntity.setLike(listnew.get(i).getLike());//喜欢数
				commentEntity.setUnlike(listnew.get(i).getUnlike());//不喜欢数
				commentEntity.setIs_like(listnew.get(i).getIs_like());//是否赞
				commentEntity.setIs_unlike(listnew.get(i).getIs_unlike());//是否踩
				commentEntity.setReplyname(listnew.get(i).getReplyname());//评论所对的作者nicheng
				commentEntity.setLevel(listnew.get(i).getLevel());
				// Each parent gets its own list objects, because the list handed to
				// setReplycontent is cleared and refilled on each child.
				list=new ArrayList<CommentChildEntity>();//注意该坑 因为clear同清除了listfital数据
				list2=new ArrayList<CommentChildEntity>();
			}else{
				Cposition++;
				isTopComment=false;
				bean=new CommentChildEntity();
				bean.setCid(listnew.get(i).getCid());
				bean.setMessage(listnew.get(i).getMessage());
				bean.setAuthor(listnew.get(i).getAuthor());
				bean.setDateline(listnew.get(i).getDateline());
				bean.setReplyto(listnew.get(i).getReplyto());
				bean.setAvatar(listnew.get(i).getAvatar());
				bean.setLike(listnew.get(i).getLike());
				bean.setUnlike(listnew.get(i).getUnlike());
				bean.setReplyname(listnew.get(i).getReplyname());
				list2.add(bean);
			}
			if(isTopComment){
				listfirst.add(commentEntity);
			}else{
				// Rebuilding the parent's reply list from list2 after each child means it ends up
				// holding every reply that follows the parent.
				list.clear();
				list.addAll(list2);
				listfirst.get(Fposition).setReplycontent(list);
			}
		}	
		return listfirst;
	}
	String replyto="";
	/**
	 * 聚焦是回复哪条
	 * @param cid
	 * @param name
	 */
	public void replyWho(int cid,String name){
		if(cid==0){//cid为0是对楼主回复
			replyto="";
			et_comment.setHint("来一发");
		}else{
			replyto=cid+"";
			et_comment.setHint("@"+name);
		}
		showSoftInputView();

	}
	/**
	 * Strips a single leading U+FEFF byte-order mark; null and empty input are returned unchanged.
	 */
	public static final String removeBOM(String data) {  
		if (TextUtils.isEmpty(data)) {  
			return data;  
		}  

		if (data.startsWith("\ufeff")) {  
			return data.substring(1);  
		} else {  
			return data;  
		}  
	}  

	/**
	 * Without a logged-in user, opens LoginActivity and sends nothing; otherwise posts the comment
	 * with the user id, reply target, nickname, post id and text.
	 */
	public void SubmitComment(String suid,String cid,String author,int blogid,String value){
		if(UserCenter.getIns().getUserId()<1){
			LoginActivity.launch(this);
			ToastView.toast("请先登录");
		}else{
			NetService.getIns().SubmitComment(suid,cid,author,blogid,value, new AjaxCallBack<String>(){
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						JSONObject j1 = new JSONObject(t);
						// On code 200, the list is emptied and page 1 is fetched again, so the new
						// comment appears in the server's order; pager is reset to 1 in the same
						// call.
						if(j1.getString("code").equals("200")){
							ToastView.toast("评论成功");
							et_comment.setText("");
							replyWho(0,"");//转成0默认是楼主
							hideSoftInputView();//隐藏掉键盘
							adapterRecyclerAdapter.clearData();
							getBlogid("CommentPage", String.valueOf(blogid), pager=1, "15",uid);
						}else{
							// Any other code still clears the input and reply target before
							// showing the sensitive-word toast.
							et_comment.setText("");
							replyWho(0,"");
							hideSoftInputView();
							ToastView.toast("请勿输入敏感词汇");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastView.toast("请重新尝试");
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					ToastView.toast("请重新尝试");
				}

			});
		}
	}
	RecyclerView.OnScrollListener listener=new RecyclerView.OnScrollListener() {

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			// Starting a drag on the comment list closes the keyboard.
			if(newState==RecyclerView.SCROLL_STATE_DRAGGING){
				hideSoftInputView();//隐藏掉键盘
			}

		}
	};
	/**
	 * 隐藏掉键盘的方法
	 */
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE));
		// Hiding needs the window token of the focused view, so nothing happens when no view has
		// focus.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * 显示键盘
	 */
	public void showSoftInputView(){
		InputMethodManager inputManager = (InputMethodManager) et_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(et_comment, 0);
	}

	/**
	 * 点赞与收藏
	 * @param type
	 */
	public void LikeOrCollection(final TextView view,final String type,String uid,String oid,final String click){
		if(UserCenter.getIns().getUserId()<1){
			LoginActivity.launch(this);
			ToastView.toast("请先登陆");
		}else{

			NetService.getIns().getLikeOrCollection(type, uid, oid, click, new AjaxCallBack<String>(){
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Result	result = getResult(t);

					if ("200".equals(result.getCode())) {
						if(type.equals("list")){
							if(click.equals("1")){
								// The counter text was set from an integer in viewInit, so it
								// parses back; for example, "12" becomes "13".
								view.setText((Integer.parseInt(view.getText().toString())+1)+"");
								view.setTextColor(Color.parseColor("#f68d91"));
								Drawable drawable =ContextCompat.getDrawable(CommentActivity.this, R.drawable.new_zan_fen);
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
								view.setCompoundDrawables(drawable, null, null, null);
							}else{
								// A dislike also increments its own counter; only the icon differs
								// from a like.
								view.setText((Integer.parseInt(view.getText().toString())+1)+"");
								view.setTextColor(Color.parseColor("#f68d91"));
								Drawable drawable =ContextCompat.getDrawable(CommentActivity.this, R.drawable.new_cai_fen);
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
								view.setCompoundDrawables(drawable, null, null, null);
							}
						}else if(type.equals("fav")){
							if(click.equals("1")){
								// Updating is_fav here makes the next tap on the favourite counter
								// send the opposite click.
								entity.setIs_fav("1");
								view.setText((Integer.parseInt(view.getText().toString())+1)+"");
								view.setTextColor(Color.parseColor("#f68d91"));
								Drawable drawable =ContextCompat.getDrawable(CommentActivity.this, R.drawable.new_collection_fen);
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
								view.setCompoundDrawables(drawable, null, null, null);
							}else{
								entity.setIs_fav("0");
								view.setText((Integer.parseInt(view.getText().toString())-1)+"");
								view.setTextColor(Color.parseColor("#a7ada5"));
								Drawable drawable =ContextCompat.getDrawable(CommentActivity.this, R.drawable.new_collection_hui);
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
								view.setCompoundDrawables(drawable, null, null, null);
							}
						}
					}else{
						// Any non-200 code is reported as an action already done.
						ToastView.toast("您已经操作过了");
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					ToastView.toast("请稍候重试");
				}

			});
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen stops every player in the video view and hides it.
		this.onStopVideo();
	}
	public void onStopVideo(){
		videoViewTv_comment.stopAll();
		videoViewTv_comment.setVisibility(View.GONE);
	}
	/**
	 * Copies code, message, token and data from the response JSON. If any key but the token is
	 * missing, the fields read before it stay set, the rest keep their defaults, and the exception
	 * is only printed.
	 */
	public Result getResult(String str) {
		Result result = new Result();
		try {
			JSONObject j1;
			j1 = new JSONObject(str);
			result.setCode(j1.getString("code"));
			result.setMessage(j1.getString("message"));
			result.setToken(j1.optString("token"));
			// getJSONArray also throws when data exists but is not an array, leaving data unset.
			JSONArray jsonObject = j1.getJSONArray("data");
			result.setData(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	@Override
	public void onBackPressed() {//全屏或者半屏的时候
		// In landscape, the back key goes to the player's fullScreenOnclick instead of closing the
		// screen.
		if (this.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE) {
			videoViewTv_comment.getPlayer().fullScreenOnclick();
		} else {
			super.onBackPressed();//按返回键可以结束掉activity
		}

	}
	@SuppressLint("NewApi")
	public void setonClik(RecinmmendEitiy recommend,int position){
		if(recommend!=null){
			if(recommend.getType().equals("video")){//播放视频
				// The video id is read from the entity field, not from the recommend argument.
				if(!TextUtils.isEmpty(entity.getVid())){
					videoViewTv_comment.setVisibility(View.VISIBLE);
					int vid=Integer.parseInt(entity.getVid());
					// Playback is rebound only when isNewStart reports a different id, so tapping
					// the same video again does not restart it.
					if(videoViewTv_comment.isNewStart(vid)){
						videoViewTv_comment.stopAll();
						videoViewTv_comment.setHeightChange(0);//切换状态
						img_comment.setVisibility(View.GONE);
						videoViewTv_comment.bindData(vid,this,position);
					}
				}
			}else if(recommend.getType().equals("pic")){//图片

				PictureOneActivity.launch(this, recommend.getLink(),0);
			}else if(recommend.getType().equals("longpic")){//长图
				PictureOneActivity.launch(this, recommend.getLink(),1);

			}else if(recommend.getType().equals("link")){//链接
				WebViewActivity.launch(this, recommend.getLink());
			}else if(recommend.getType().equals("gif")){//gif
				Log.i("aaaaa", "aaaa"+recommend.getLink());
				Intent it=new Intent(this, GifPlayActivity.class);
				it.putExtra("url", recommend.getLink());
				startActivity(it);
			}else if(recommend.getType().equals("tuji")){//跳转到图集
				gettuji(recommend.getBlogid());

			}
		}
	}

	/**
	 * Shows a waiting dialog that is closed on both success and failure, then reads the response
	 * as a bare JSON array of album entries.
	 */
	public void gettuji(int blogid){
		DialogTools.showWaittingDialog(this);
		NetService.getIns().tuji(blogid, new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				DialogTools.closeWaittingDialog();
				try {
					Gson gson = new Gson();
					List<TuJiEntity> list = gson.fromJson(t, new TypeToken<List<TuJiEntity>>() {}.getType());

					if(list.size()>0){
						// urls and names are filled in the same loop, so each index pairs an image
						// with its caption; the album opens at index 0.
						ArrayList<String> urls=new ArrayList<String>();
						ArrayList<String> names=new ArrayList<String>();
						for(TuJiEntity tuji:list){
							urls.add(tuji.getImg());
							names.add(tuji.getExplain());
						}
						PictureActivity.launch(CommentActivity.this, urls,names,0);
					}
				} catch (Exception e) {
					ToastView.toast("服务器异常");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastView.toast("网络加载失败");
				DialogTools.closeWaittingDialog();
			}
		});
	}
	/**
	 * 图片首次显示时淡入，并按屏幕宽度调整视图尺寸
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}else{
					imageView.setImageBitmap(loadedImage);
				}

				// A view tagged "video" under this key gets a fixed height of 200dp; any other
				// view's height follows the image's aspect ratio.
				String string= (String) view.getTag(R.dimen.activity_horizontal_margin);//如果是视频进行对高度进行处理

				float w=loadedImage.getWidth();
				float h=loadedImage.getHeight();
				// Width is the screen width minus 10dp, and height scales with it: on a 1080px
				// screen at density 3, nw = 1080 - 30 = 1050, so a 500x250 image gets nh =
				// 1050*250/500 = 525.
				int nw=SettingUtil.getDisplaywidthPixels()-SettingUtil.dip2px(10);
				Float f=nw*h/w;

				try {
					int nh = f.intValue();
					RelativeLayout.LayoutParams params=null;
					if(TextUtils.equals(string, "video")){
						params=new RelativeLayout.LayoutParams(nw, SettingUtil.dip2px(200));
					}else{
						params=new RelativeLayout.LayoutParams(nw, nh);
					}
					view.setLayoutParams(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return isscroll;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the scratch lists left by selection() before requesting garbage collection.
		listfirst=null;
		commentEntity=null;
		list=null;
		bean=null;
		list2=null;
		System.gc();
	}
	
}
