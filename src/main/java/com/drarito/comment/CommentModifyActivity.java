/*
 * Screen showing a header for one recommended item, passed in the Intent as a serialized
 * RecinmmendEitiy. viewInit inflates the header layout, binds its views, loads the item image and
 * picks a format badge from the item's type. It also wires the back and comment buttons to onClick
 * and creates a screen-dim wake lock. That lock is acquired in onResume and released in onPause,
 * so the screen stays on only while this screen is in front.
 */
package com.drarito.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PtrRecyclerView;
import com.drarito.R;
import com.drarito.recommend.RecinmmendEitiy;
import com.drarito.util.ImageLoadingUtil;
import com.drarito.video.VideoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class CommentModifyActivity extends Activity implements View.OnClickListener{
	private PtrRecyclerView recyclerview_comment_header;
	private CommentRecyclerAdapter adapterRecyclerAdapter;
	private ImageView img_comment_header,img_format_comment_header;
	private RelativeLayout abl_comment_header;
	private VideoView videoViewTv_comment_header;
	private TextView
	tv_comment_time_header,
	tv_comment_type_header,
	likeTv,
	dislikeTv,
	replayTv,
	collection_comment,
	sharedTv_comment,
	titleTv_head_comment_header;
	private RecinmmendEitiy entity;
	private LinearLayout comment_bottomLL_modify;
	private LinearLayout l_comment_introduce;
	private AppBarLayout appbar_commment;
	private CoordinatorLayout coordinatorlayout_commment;
	private LinearLayout header;
	private TextView backIv_comment_modify,comment_bt_comment_modify;
	private RelativeLayout headRL_comment_modify;
	private EditText comment_et_comment_modify;
	/**
	 * Static, so one value is shared by every instance and kept after the activity finishes.
	 */
	public static String repalycontent = "";
	/**
	 * Starts CommentActivity, not this class, with the item and its list position as extras.
	 */
	public static void launch(Activity context,RecinmmendEitiy entity,int position){
		Intent it = new Intent(context, CommentActivity.class);
		it.putExtra("entity", entity);
		it.putExtra("position", position);
		context.startActivity(it);
	}
	
	private PowerManager.WakeLock mWakeLock;
	private List<CommentEntity> data = new ArrayList<CommentEntity>();
	private int blogid = 8011;
	private int position = -1;
	private boolean isTopicLoading = false;
	private String uid = "",nickname = "";
	private int pager = 1;
	private boolean isscroll = false;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_modify);
		viewInit();
		options = ImageLoadingUtil.getImageOptions(R.drawable.avatar_defalut_icon);
	}
	
	private void viewInit() {
		header = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.comment_adapter_header, null);
		entity = null;
		entity = (RecinmmendEitiy) getIntent().getSerializableExtra("entity");
		// Defaults to -1 when no "position" extra was given.
		position = getIntent().getIntExtra("position", -1);
		img_comment_header = (ImageView) header.findViewById(R.id.img_comment_header);
        ImageLoadingUtil.loadingImg(img_comment_header, entity.getImg(), options);
        abl_comment_header = (RelativeLayout) header.findViewById(R.id.abl_comment_header);
        videoViewTv_comment_header = (VideoView) header.findViewById(R.id.videoViewTv_comment_header);
        // Only the still image is shown in the header; the video view stays hidden.
        videoViewTv_comment_header.setVisibility(View.GONE);
        img_format_comment_header = (ImageView) header.findViewById(R.id.img_format_comment_header);
        titleTv_head_comment_header = (TextView) header.findViewById(R.id.titleTv_head_comment_header);
        tv_comment_time_header = (TextView) header.findViewById(R.id.tv_comment_time_header);
        tv_comment_type_header = (TextView) header.findViewById(R.id.tv_comment_type_header);
        likeTv = (TextView) header.findViewById(R.id.likeTv_comment_header);
        dislikeTv = (TextView) header.findViewById(R.id.dislikeTv_comment_header);
        replayTv = (TextView) header.findViewById(R.id.replayTv_comment_header);
        sharedTv_comment = (TextView) header.findViewById(R.id.sharedTv_comment_header);
        collection_comment = (TextView) header.findViewById(R.id.collection_comment_header);
        l_comment_introduce = (LinearLayout) header.findViewById(R.id.l_comment_introduce_header);
        comment_bottomLL_modify = (LinearLayout) findViewById(R.id.comment_bottomLL_modify);
        comment_bt_comment_modify = (TextView) findViewById(R.id.comment_bt_comment_modify);
        comment_bt_comment_modify.setOnClickListener(this);
        comment_et_comment_modify = (EditText) findViewById(R.id.comment_et_comment_modify);
        headRL_comment_modify = (RelativeLayout) findViewById(R.id.headRL_comment_modify);
		img_comment_header.setOnClickListener(this);
        // Badge choice: "video" gets the play icon, "pic" and "tuji" share the picture icon, and
        // "gif" gets the gif icon. Every other type, listed or not, hides the badge.
        if (entity != null) {
			if(entity.getType().equals("video")){
				img_format_comment_header.setImageResource(R.drawable.video_play_icon);
			}else if(entity.getType().equals("pic")){
				img_format_comment_header.setImageResource(R.drawable.recommend_pic_icon);
			}else if(entity.getType().equals("gif")){
				img_format_comment_header.setImageResource(R.drawable.recommend_gif_icon);
			}else if(entity.getType().equals("tuji")){
				img_format_comment_header.setImageResource(R.drawable.recommend_pic_icon);
			}else if(entity.getType().equals("sound")){
				img_format_comment_header.setVisibility(View.GONE);
			}else if(entity.getType().equals("duanzi")){
				img_format_comment_header.setVisibility(View.GONE);
			}else if(entity.getType().equals("link")){
				img_format_comment_header.setVisibility(View.GONE);
			}else{
				img_format_comment_header.setVisibility(View.GONE);
			}
		}
        findViewById(R.id.backIv_comment_modify).setOnClickListener(this);
        // A SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while held; the app needs the
        // WAKE_LOCK permission for acquire to work.
        mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");


	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// mWakeLock is created in viewInit, which onCreate runs before the first resume.
		mWakeLock.acquire();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// A wake lock released when it is not held throws a RuntimeException, which this catch
		// absorbs.
		try {
			mWakeLock.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back button has an action here; every other view falls through to default and
		// does nothing.
		case R.id.backIv_comment_modify:
			finish();
			break;

		default:
			break;
		}
		
	}

	}
