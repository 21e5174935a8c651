/*
 * Shows one post and its comment thread, and lets the user react to the post and reply. onCreate
 * splits the "url" extra into a request method and first/page/number parts, and getDatafirst
 * fetches the post with them. When that succeeds it fills the header and chains getBlogidcomment,
 * which groups the flat comment rows with selection before handing them to the adapter. Taps go
 * through onClick to like, dislike, favourite, share, reply or open the media, and SubmitComment
 * reloads the first comment page after a post is accepted. Rotating to landscape leaves only the
 * video player on screen, and state such as entity, blogid, uid, nickname and replyto is shared
 * across these calls.
 */
package com.drarito;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.drarito.all.ContentBean;
import com.drarito.comment.CommentChildEntity;
import com.drarito.comment.CommentEntity;
import com.drarito.net.NetService;
import com.drarito.net.Result;
import com.drarito.recommend.PictureActivity;
import com.drarito.recommend.PictureOneActivity;
import com.drarito.recommend.RecinmmendEitiy;
import com.drarito.recommend.ShareActivity;
import com.drarito.recommend.TagsBean;
import com.drarito.recommend.TuJiEntity;
import com.drarito.serach.SerachActivity;
import com.drarito.user.LoginActivity;
import com.drarito.user.UserCenter;
import com.drarito.util.ImageLoadingUtil;
import com.drarito.util.ULog;
import com.drarito.video.VideoView;
import com.drarito.web.WebViewActivity;
import com.drarito.weight.DialogTools;
import com.drarito.weight.ToastView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button it wires up, and as the touch listener of the
 * coordinator layout only while in fullscreen.
 */
public class ViewPagerCommentActivity extends AppCompatActivity implements View.OnClickListener,View.OnTouchListener{

	private TextView backIv_viewpager,likeTv_comment_viewpager,dislikeTv_comment_viewpager,replayTv_viewpager,sharedTv_comment_viewpager,collection_comment_viewpager,tv_comment_time,tv_comment_type;
	private ImageView img_comment_viewpager,img_format_comment_viewpager;
	private EditText et_comment_viewpager;
	private CoordinatorLayout coordinatorlayout_commment_viewpager;
	/**
	 * Id of the shown post, sent with new comments; getDatafirst overwrites the starting value
	 * with the loaded post's id.
	 */
	private int blogid = 8011;
	private String url = "";
	/**
	 * The loaded post, null until getDatafirst succeeds with a non-empty content list; the image,
	 * like, dislike and favourite handlers check for null before using it.
	 */
	private RecinmmendEitiy entity;
	/**
	 * Passed on to the video player's bindData; onClick opens the media only while this is not -1.
	 */
	private int position = 2;
	private TextView titleTv_head_viewpager,bt_comment_viewpager;
	private PtrRecyclerView recyclerview_comment_viewpager;
	/**
	 * Both are empty strings while logged out; uid is sent with comment requests and both go with
	 * each submitted comment.
	 */
	private String uid,nickname = "";
	private ViewPagerCommentRecyclerviewAdapter adapterRecyclerAdapter;
	/**
	 * Set back to 1 when a successful comment forces the first page to be reloaded.
	 */
	private int pager = 1;
	private boolean isTopicLoading = false;
	/**
	 * True only in landscape; onTouch returns it, so it decides whether touches reaching the
	 * coordinator layout are consumed.
	 */
	private boolean isscroll = false;
	private RelativeLayout headRL_viewpager;
	private LinearLayout bottomLL_viewpager,l_comment_introduce_viewpager;
	/**
	 * Working state of selection: listfirst collects grouped parents, commentEntity is the parent
	 * being built, list is the reply list attached to it, list2 gathers that parent's replies and
	 * bean is the reply being copied.
	 */
	List<CommentEntity> listfirst = null;
	CommentEntity commentEntity=null;
	List<CommentChildEntity> list =null;
	CommentChildEntity bean =null;
	List<CommentChildEntity> list2 = null;
	private VideoView videoViewTv_comment_viewpager;
	
	public ImageView getImg_comment_viewpager() {
		return img_comment_viewpager;
	}

	public void setImg_comment_viewpager(ImageView img_comment_viewpager) {
		this.img_comment_viewpager = img_comment_viewpager;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			full(true);
			// Moving the player to 0,0 and hiding the header, bottom bar, list and intro leaves
			// the player alone in the full window.
			videoViewTv_comment_viewpager.setY(0);
			videoViewTv_comment_viewpager.setX(0);
			headRL_viewpager.setVisibility(View.GONE);
			bottomLL_viewpager.setVisibility(View.GONE);
			isscroll = true;
			recyclerview_comment_viewpager.setVisibility(View.GONE);
			l_comment_introduce_viewpager.setVisibility(View.GONE);
			ToastView.toast( "切屏幕了");
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			full(false);
			isscroll = false;
			headRL_viewpager.setVisibility(View.VISIBLE);
			bottomLL_viewpager.setVisibility(View.VISIBLE);
			recyclerview_comment_viewpager.setVisibility(View.VISIBLE);
			l_comment_introduce_viewpager.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Sets or clears the fullscreen flag and FLAG_LAYOUT_NO_LIMITS together, so the window can
	 * extend behind the system bars in landscape. The touch listener is attached only here, so
	 * onTouch runs only while fullscreen.
	 */
	private void full(boolean enable) {
		try{
			if (enable) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(lp);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				coordinatorlayout_commment_viewpager.setOnTouchListener(this);
			} else {
				WindowManager.LayoutParams attr = getWindow().getAttributes();
				attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setAttributes(attr);

				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				coordinatorlayout_commment_viewpager.setOnTouchListener(null);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	String replyto = "";
	/**
	 * Only scroll state changes are used; onScrolled does nothing beyond the default.
	 */
	RecyclerView.OnScrollListener listener =  new RecyclerView.OnScrollListener() {



		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);


		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

			// hide the keyboard once the user starts dragging the list
			if (newState==RecyclerView.SCROLL_STATE_DRAGGING){
				hideSoftInputView();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager_comment);
		url = getIntent().getStringExtra("url");
		// For example, "a/b/c/List/5_2_10" gives method "List", first "5", page "2" and number
		// "10". The url needs at least five slash parts and the fifth needs at least three
		// underscore parts, or the indexing throws.
		urlSegments = url.split("\\/");  // path segment [3] is the method, [4] holds first_page_number
		num = urlSegments[4].split("_");
		method = urlSegments[3];
		first=num[0];
		page=num[1];
		number=num[2];
		// A user id below 1 is treated as logged out.
		if(UserCenter.getIns().getUserId()<1){
			uid = "";
			nickname = "";
		}else{
			uid = String.valueOf(UserCenter.getIns().getUserId());
			nickname = UserCenter.getIns().getUser().getNickName();
		}
		options = null;

		viewInit();

	}
	private PowerManager.WakeLock mWakeLock;

	@Override
	protected void onResume() {
		super.onResume();

		// Acquiring here and releasing in onPause holds the dim wake lock only while the activity
		// is in the foreground; the lock itself is created in viewInit.
		mWakeLock.acquire();
		// Login state is read again, so a user who logs in from LoginActivity comments as himself.
		if(UserCenter.getIns().getUserId()>=1){
			uid = String.valueOf(UserCenter.getIns().getUserId());
			nickname = UserCenter.getIns().getUser().getNickName();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		try{
			// The try keeps a failing release from crashing the pause.
			mWakeLock.release();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	private void viewInit(){
		videoViewTv_comment_viewpager = (VideoView) findViewById(R.id.videoViewTv_comment_viewpager);
		// The player stays hidden until setonClik starts a video.
		videoViewTv_comment_viewpager.setVisibility(View.GONE);

		img_comment_viewpager = (ImageView) findViewById(R.id.img_comment_viewpager);
		img_format_comment_viewpager = (ImageView) findViewById(R.id.img_format_comment_viewpager);
		backIv_viewpager = (TextView) findViewById(R.id.backIv_comment_viewpager);
		bt_comment_viewpager = (TextView) findViewById(R.id.bt_comment_viewpager);
		backIv_viewpager.setOnClickListener(this);
		bt_comment_viewpager.setOnClickListener(this);
		et_comment_viewpager = (EditText) findViewById(R.id.et_comment_viewpager);
		headRL_viewpager = (RelativeLayout) findViewById(R.id.headRL_comment_viewpager);
		bottomLL_viewpager = (LinearLayout) findViewById(R.id.bottomLL_viewpager);
		l_comment_introduce_viewpager = (LinearLayout) findViewById(R.id.l_comment_introduce_viewpager);
		img_comment_viewpager.setOnClickListener(this);
		coordinatorlayout_commment_viewpager =(CoordinatorLayout) findViewById(R.id.coordinatorlayout_commment_viewpager);
		titleTv_head_viewpager = (TextView) findViewById(R.id.titleTv_head_comment_viewpager);
		tv_comment_time = (TextView) findViewById(R.id.tv_comment_time_viewpager);
		tv_comment_type = (TextView) findViewById(R.id.tv_comment_type_viewpager);
		likeTv_comment_viewpager = (TextView) findViewById(R.id.likeTv_comment_viewpager);
		dislikeTv_comment_viewpager = (TextView) findViewById(R.id.dislikeTv_comment_viewpager);
		replayTv_viewpager = (TextView) findViewById(R.id.replayTv_comment_viewpager);
		sharedTv_comment_viewpager = (TextView) findViewById(R.id.sharedTv_comment_viewpager);
		collection_comment_viewpager = (TextView) findViewById(R.id.collection_comment_viewpager);

		likeTv_comment_viewpager.setOnClickListener(this);
		dislikeTv_comment_viewpager.setOnClickListener(this);
		replayTv_viewpager.setOnClickListener(this);
		sharedTv_comment_viewpager.setOnClickListener(this);
		collection_comment_viewpager.setOnClickListener(this);

		adapterRecyclerAdapter = new ViewPagerCommentRecyclerviewAdapter(ViewPagerCommentActivity.this);
		recyclerview_comment_viewpager= (PtrRecyclerView) findViewById(R.id.recyclerview_comment_viewpager);
		recyclerview_comment_viewpager.setLayoutManager(new LinearLayoutManager(this));
		recyclerview_comment_viewpager.setAdapter(adapterRecyclerAdapter);
		// Pull gestures are disabled, so comments load only through getBlogidcomment.
		recyclerview_comment_viewpager.setMode(PullToRefreshBase.Mode.DISABLED);
		recyclerview_comment_viewpager.setOnScrollListener(listener);
		try{
			// The keep-screen-on flag and the wake lock are set up together.
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mWakeLock = ((PowerManager) this.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		}catch(Exception e){
			e.printStackTrace();
		}
		// Page 1 is requested regardless of the page part parsed from the url; only method, first
		// and number come from it.
		getDatafirst(method, first, 1, number, uid);
		
	}
	/**
	 * Loads the post under a waiting dialog and fills the header from the first content item. On
	 * success it starts the comment load, so the comments depend on this request. The dialog is
	 * closed on both success and failure.
	 */
	public void getDatafirst(String method, String first, int page, String num, String uid){
		DialogTools.showWaittingDialog(ViewPagerCommentActivity.this);
		NetService.getIns().getMore(method, first, page, num, uid, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Result result = getResult(t);
				// getResult leaves message null on any parse failure, so a malformed reply falls
				// to the retry toast.
				if("OK".equals(result.getMessage())){
					Gson gson = new Gson();
					ContentBean bean = gson.fromJson(result.getData(), ContentBean.class);
					// Only the first content item is shown. An empty content list leaves entity
					// null, and the post stays unshown.
					entity = bean.getContent().isEmpty() ? null : bean.getContent().get(0);
					//根据其具体类型进行显示
					if(entity != null){
						blogid = entity.getBlogid();
						ImageLoadingUtil.loadingImg(img_comment_viewpager, entity.getImg(), options);
						// video, pic, gif and tuji get an overlay icon; sound, duanzi, link and
						// every other type hide it.
						if(entity.getType().equals("video")){
							img_format_comment_viewpager.setImageResource(R.drawable.video_play_icon);
						}else if(entity.getType().equals("pic")){
							img_format_comment_viewpager.setImageResource(R.drawable.recommend_pic_icon);
						}else if(entity.getType().equals("gif")){
							img_format_comment_viewpager.setImageResource(R.drawable.recommend_gif_icon);
						}else if(entity.getType().equals("tuji")){
							img_format_comment_viewpager.setImageResource(R.drawable.recommend_pic_icon);
						}else if(entity.getType().equals("sound")){
							img_format_comment_viewpager.setVisibility(View.GONE);
						}else if(entity.getType().equals("duanzi")){
							img_format_comment_viewpager.setVisibility(View.GONE);
						}else if(entity.getType().equals("link")){
							img_format_comment_viewpager.setVisibility(View.GONE);
						}else{
							img_format_comment_viewpager.setVisibility(View.GONE);
						}
						titleTv_head_viewpager.setText(entity.getSubject());
						tv_comment_time.setText(entity.getDateline());
						// Only the first tag is shown, prefixed with '#'; a null or empty tag list
						// clears the label.
						if(entity.getTags()!=null && !entity.getTags().isEmpty()){
							tv_comment_type.setText("#"+entity.getTags().get(0).getTag_name());
						}else{
							tv_comment_type.setText("");
						}
						// The counts are written as bare integers because LikeOrCollection later
						// parses this text to change it.
						likeTv_comment_viewpager.setText(entity.getLike()+"");
						dislikeTv_comment_viewpager.setText(entity.getUnlike()+"");
						replayTv_viewpager.setText(entity.getReplynum()+"");
						blogid =entity.getBlogid();
						// The comment load starts only after the post's blogid is known, asking
						// for page 1 with 15 rows.
						getBlogidcomment("CommentPage", String.valueOf(entity.getBlogid()), 1, "15", uid);



					}

				}else{
					ToastView.toast( "请稍后重试");
				}
				DialogTools.closeWaittingDialog();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				DialogTools.closeWaittingDialog();
				ToastView.toast( "请稍后重试");
			}
		});
	}

	public String method;
	public String[] urlSegments;
	public String[] num;
	public String first,page,number;
	private DisplayImageOptions options;


	@Override
	protected void onStop() {
		super.onStop();
		onStopVideo();
	}
	public void onStopVideo(){
		videoViewTv_comment_viewpager.stopAll();
		videoViewTv_comment_viewpager.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backIv_comment_viewpager:
				finish();
				break;
			case R.id.img_comment_viewpager:
				// Opening the media depends on the post being loaded.
				if(entity!= null&& position != -1){
					setonClik(entity, position);
				}else{
					ToastView.toast( "出现了一些错误，请重新试试");
				}
				break;
			case R.id.likeTv_comment_viewpager:
				// Like and dislike are one-way. Once the server marks them, further taps only show
				// a toast. Before the post has loaded there is nothing to like.
				if(entity == null){
					ToastView.toast( "出现了一些错误，请重新试试");
				}else if("1".equals(entity.getIs_like())){
					ToastView.toast( "您已经操作过了");
				}else{
					LikeOrCollection(likeTv_comment_viewpager, "list", String.valueOf(UserCenter.getIns().getUserId()), String.valueOf(entity.getBlogid()), "1");
				}
				break;
			case R.id.dislikeTv_comment_viewpager:
				if(entity == null){
					ToastView.toast( "出现了一些错误，请重新试试");
				}else if("1".equals(entity.getIs_unlike())){
					ToastView.toast( "您已经操作过了");
				}else{
					// Dislike goes through the same "list" request as like, with click "0" instead
					// of "1".
					LikeOrCollection(dislikeTv_comment_viewpager, "list", String.valueOf(UserCenter.getIns().getUserId()), String.valueOf(entity.getBlogid()), "0");
				}
				break;
			case R.id.replayTv_comment_viewpager:
				// The reply button clears any reply target and opens the keyboard for a top-level
				// comment.
				replyWho(0, "");
				break;
			case R.id.sharedTv_comment_viewpager:
				ShareActivity.launch(ViewPagerCommentActivity.this,entity);
				break;
			case R.id.bt_comment_viewpager:
				// Empty text is rejected before the login check; replyto decides whether the
				// comment is top-level or a reply.
				String content = et_comment_viewpager.getText().toString();
				if(TextUtils.isEmpty(content)){
					ToastView.toast( "请输入评论内容");
					return;
				}
				SubmitComment(uid,replyto,nickname,blogid, content);
				break;
			case R.id.collection_comment_viewpager:
				if(entity == null){
					ToastView.toast( "出现了一些错误，请重新试试");
				}else if("1".equals(entity.getIs_fav())){
					LikeOrCollection(collection_comment_viewpager, "fav", String.valueOf(UserCenter.getIns().getUserId()), String.valueOf(entity.getBlogid()),"0");
				}else{
					LikeOrCollection(collection_comment_viewpager, "fav", String.valueOf(UserCenter.getIns().getUserId()), String.valueOf(entity.getBlogid()),"1");
				}
				break;
			default:
				break;
		}
	}

	
	
	/**
	 * Fetches one page of a post's comments and appends it to the adapter. It reads the envelope
	 * itself because data here is a JSON array, which getJSONObject("data") in getResult would
	 * reject.
	 */
	public void getBlogidcomment(String method,String first,int page,String number, String uid){
		isTopicLoading = true;
		NetService.getIns().getMore(method, first, page, number, uid, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                JSONObject root;
                try {
                    root = new JSONObject(t);
                    if ("OK".equals(root.getString("message"))) {
                        Gson gson = new Gson();
                        List<CommentEntity> content = gson.fromJson(root.getString("data"), new TypeToken<List<CommentEntity>>() {}.getType());
                        // An empty page leaves the adapter as it is and returns at once, skipping
                        // the flag reset and onRefreshComplete below.
                        if(content.size() == 0){
                            return;
                        }

                        // The rows are grouped into top comments with their replies before they
                        // are appended to the adapter.
                        adapterRecyclerAdapter.AddList(selection(content));
                        adapterRecyclerAdapter.notifyDataSetChanged();
                    }else {
                    	ToastView.toast( "请稍后重试");
                    }
                    isTopicLoading = false;
                }catch (JSONException e) {
                    e.printStackTrace();
                    isTopicLoading = false;
                }
                recyclerview_comment_viewpager.onRefreshComplete();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                ToastView.toast( "服务器异常");
                isTopicLoading = false;
                recyclerview_comment_viewpager.onRefreshComplete();
            }
        });
	}
	/**
	 * Turns server rows in thread order into parents with nested replies. A level-0 row starts a
	 * parent, and each other row is a reply to the nearest parent above it. The rows must begin
	 * with a level-0 row, because a reply is attached through listfirst.get(Fposition). Replies
	 * copy fewer fields than parents: no like state and no level.
	 */
	public List<CommentEntity> selection(List<CommentEntity> listnew){
		listfirst = new ArrayList<CommentEntity>();
		int Fposition = 0;
		int Cposition = 0;
		boolean isTopComment = false;
		for (int i = 0; i < listnew.size(); i++) {
			if (listnew.get(i).getLevel()==0) {

				// Cposition counts the reply rows seen so far, so i - Cposition is the parent's
				// index in listfirst. For rows [P, R, R, P, R], the second P is at i=3 with
				// Cposition 2, which gives index 1.
				Fposition=i-Cposition;
				isTopComment = true;
				commentEntity=new CommentEntity();
				commentEntity.setCid(listnew.get(i).getCid());
				commentEntity.setMessage(listnew.get(i).getMessage());
				commentEntity.setAuthor(listnew.get(i).getAuthor());
				commentEntity.setDateline(listnew.get(i).getDateline());
				commentEntity.setReplyto(listnew.get(i).getReplyto());
				commentEntity.setAvatar(listnew.get(i).getAvatar());
				commentEntity.setLike(listnew.get(i).getLike());
				commentEntity.setUnlike(listnew.get(i).getUnlike());
				commentEntity.setIs_like(listnew.get(i).getIs_like());
				commentEntity.setIs_unlike(listnew.get(i).getIs_unlike());
				commentEntity.setReplyname(listnew.get(i).getReplyname());
				commentEntity.setLevel(listnew.get(i).getLevel());
				// Fresh lists for each parent, so the replies already attached to earlier parents
				// are left alone.
				list = new ArrayList<CommentChildEntity>();
				list2 =  new ArrayList<CommentChildEntity>();

			}else {
				Cposition = Cposition+1;
				isTopComment = false;
				bean= new CommentChildEntity();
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


			// isTopComment is true only on the row that created a parent, so each parent is added to
			// listfirst exactly once.
			if(isTopComment){
				listfirst.add(commentEntity);
			}else{
				// list is the object the parent holds, so it is refilled from list2 on every
				// reply. After replies R1 and R2 it holds [R1, R2].
				list.clear();
				list.addAll(list2);
				listfirst.get(Fposition).setReplycontent(list);
			}

		}
		return listfirst;

	}
	/**
	 * 喜欢或者收藏
	 */
	public void LikeOrCollection(final TextView view,final String type,String uid,String oid,final String click){
		// Logged-out users are sent to LoginActivity and no request is made.
		if(UserCenter.getIns().getUserId()<1){
			LoginActivity.launch(ViewPagerCommentActivity.this);
			ToastView.toast("请先登陆");
			return;
		}
		NetService.getIns().getLikeOrCollection(type, uid, oid, click, new AjaxCallBack<String>(){

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Result result = getResult(t);
				// Only code "200" updates the view; any other code or a failed parse shows a retry
				// toast.
				if("200".equals(result.getCode())){
					if(type.equals("list")){
						// Like and dislike both add one to their own counter and turn it pink;
						// only the icon differs.
						if(click.equals("1")){
							view.setText((Integer.parseInt(view.getText().toString())+1) + "");
							view.setTextColor(Color.parseColor("#f68d91"));
							Drawable drawable = ContextCompat.getDrawable(ViewPagerCommentActivity.this, R.drawable.new_zan_fen);
							// setCompoundDrawables needs explicit bounds, so each drawable is
							// sized to its own minimum width and height first.
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							view.setCompoundDrawables(drawable , null, null, null);
						}else{
							view.setText((Integer.parseInt(view.getText().toString())+1) + "");
							view.setTextColor(Color.parseColor("#f68d91"));
							Drawable drawable = ContextCompat.getDrawable(ViewPagerCommentActivity.this, R.drawable.new_cai_fen);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							view.setCompoundDrawables(drawable , null, null, null);
						}
					}else if(type.equals("fav")){
						if(click.equals("1")){
							entity.setIs_fav("1");
							view.setText((Integer.parseInt(view.getText().toString())+1) + "");
							view.setTextColor(Color.parseColor("#f68d91"));
							Drawable drawable = ContextCompat.getDrawable(ViewPagerCommentActivity.this, R.drawable.new_collection_fen);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							view.setCompoundDrawables(drawable , null, null, null);
						}else{
							entity.setIs_fav("0");
							// Removing a favourite takes one off the count and turns it grey. The
							// count lives only in the TextView text, so that text must parse as an
							// integer.
							view.setText((Integer.parseInt(view.getText().toString())-1) + "");
							view.setTextColor(Color.parseColor("#a7ada5"));
							Drawable drawable = ContextCompat.getDrawable(ViewPagerCommentActivity.this, R.drawable.new_collection_hui);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							view.setCompoundDrawables(drawable , null, null, null);
						}
					}
				}else{
					ToastView.toast("请稍候重试");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastView.toast("请稍候重试");
			}

		});
		}
	/**
	 * 提交评论
	 */
	public void SubmitComment(String suid, String cid, String author, final int blogid,
			String value) {
		// The login check comes before submitting. uid and nickname are read again in onResume.
		if (UserCenter.getIns().getUserId() < 1) {
			LoginActivity.launch(ViewPagerCommentActivity.this);
			ToastView.toast("请先登陆");
			return;
		}

		NetService.getIns().SubmitComment(suid, cid, author, blogid, value,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject root = new JSONObject(t);
							if (root.getString("code").equals("200")) {
								ToastView.toast("评论成功");
								et_comment_viewpager.setText("");
								replyWho(0, "");
								hideSoftInputView();
								adapterRecyclerAdapter.clearData();
								// pager = 1 both resets the field and passes 1, so after clearData
								// the list is rebuilt from the first page with 15 rows.
								getBlogidcomment("CommentPage", String.valueOf(blogid), pager = 1, "15", uid);
							} else {
								// Any other code also clears the input and the reply target, but
								// the list is not reloaded.
								et_comment_viewpager.setText("");
								replyWho(0, "");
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
	/**
	 * 判断回复给谁
	 */
	public void replyWho(int cid, String name) {
		if (cid == 0) {
			replyto = "";
			et_comment_viewpager.setHint("来一发");
		} else {
			replyto = cid + "";
			et_comment_viewpager.setHint("@" + name);
		}
		showSoftInputView();
	}
	/**
	 * 弹出软键盘
	 */
	public void showSoftInputView() {
		// The keyboard is asked to open for the comment field itself.
		InputMethodManager inputManager = (InputMethodManager) et_comment_viewpager
				.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(et_comment_viewpager, 0);
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE));

		// Nothing is done when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN. Otherwise
		// the keyboard is hidden through the focused view's window token, which needs a focused
		// view.
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (this.getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	@SuppressLint("NewApi")
	public void setonClik(RecinmmendEitiy recommend, int position) {
		if (recommend != null) {
			if (recommend.getType().equals("video")) {
				// The vid is read from entity, not recommend; onClick passes entity as recommend,
				// so both are the same object. The vid must parse as an int, or parseInt throws.
				if(!TextUtils.isEmpty(entity.getVid())){
					videoViewTv_comment_viewpager.setVisibility(View.VISIBLE);
					int vid = Integer.parseInt(entity.getVid());
					// Only when the player reports isNewStart for this vid is other playback
					// stopped and the new video bound.
					if (videoViewTv_comment_viewpager.isNewStart(vid)) {
						if(null !=SerachActivity.instance ) {
							SerachActivity.instance.onStopVideo();
						}
						videoViewTv_comment_viewpager.stopAll();
						// The player takes the image's height, and INVISIBLE keeps the image's
						// layout space, so the video appears where the image was.
						videoViewTv_comment_viewpager.setHeightChange(img_comment_viewpager.getHeight());
						img_comment_viewpager.setVisibility(View.INVISIBLE);
						videoViewTv_comment_viewpager.bindData(vid, ViewPagerCommentActivity.this, position);
					}
				}
			}else if (recommend.getType().equals("pic")) {
				// pic and gif open PictureOneActivity with mode 0, and longpic with mode 1.
				PictureOneActivity.launch(ViewPagerCommentActivity.this, recommend.getLink(),0);
			} else if (recommend.getType().equals("longpic")) {
				PictureOneActivity.launch(ViewPagerCommentActivity.this, recommend.getLink(),1);
			} else if (recommend.getType().equals("link")) {
				WebViewActivity.launch(ViewPagerCommentActivity.this, recommend.getLink());
			} else if (recommend.getType().equals("gif")) {
				PictureOneActivity.launch(ViewPagerCommentActivity.this, recommend.getLink(),0);
			} else if (recommend.getType().equals("tuji")) {
				gettuji(recommend.getBlogid());
			}
		}
	}
	/**
	 * 得到图集信息
	 */
	public void gettuji(int blogid){
		DialogTools.showWaittingDialog(ViewPagerCommentActivity.this);
		NetService.getIns().tuji(blogid, new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				ULog.d("图集："+t);
				// The dialog is closed before parsing, so it also closes when parsing throws.
				DialogTools.closeWaittingDialog();
				try {
					Gson gson = new Gson();
					// This response is a bare JSON array, not the code/message/data envelope.
					List<TuJiEntity> list = gson.fromJson(t, new TypeToken<List<TuJiEntity>>() {}.getType());
					if(list.size() >0){
						// urls and names are built in step, so index n of each describes the same
						// image; an empty album opens nothing.
						ArrayList<String> urls = new ArrayList<String>();
						ArrayList<String> names = new ArrayList<String>();
						for (TuJiEntity tuji : list) {
							urls.add(tuji.getImg());
							names.add(tuji.getExplain());
						}
						PictureActivity.launch(ViewPagerCommentActivity.this, urls,names,0);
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
	 * Builds a Result from the JSON envelope. Any missing field but the token, or a non-object
	 * "data", stops the parsing early, so later fields stay unset. Callers then see a null message or code and take
	 * their failure branch.
	 */
	public Result getResult(String response) {
		Result result = new Result();
		JSONObject root;
		try {
			root = new JSONObject(response);
			// Because this check runs first, data that is not an object leaves code null as well
			// as message, so LikeOrCollection takes its failure branch too.
			root.getJSONObject("data");
			result.setCode(root.getString("code"));
			result.setMessage(root.getString("message"));
			// optString yields an empty string when there is no token.
			result.setToken(root.optString("token"));
			JSONObject jsonObject1 = root.getJSONObject("data");
			result.setData(jsonObject1.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// In landscape, back goes to the player's full-screen click handler instead of closing the
		// activity.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			videoViewTv_comment_viewpager.player.fullScreenOnclick();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the event, so touches reaching the coordinator layout go no
		// further while in landscape.
		return isscroll;
	}
}
