/*
 * Runs a search screen. Typing fetches keyword suggestions from NetService, and Enter, a
 * suggestion tap or a hot-word tag tap runs a paged search. The found posts fill the pull-up
 * RecyclerView and the channel tags fill the first tag container. Past queries typed with Enter
 * are stored in the Relation table through DBOpenHelper, read newest first into the history list
 * at start-up, and wiped by the history footer. The field select holds the current query and page
 * holds the last page asked for; pulling up reuses both.
 */
package com.drarito.serach;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PtrRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.drarito.R;
import com.drarito.channel.ChannelActivity;
import com.drarito.net.NetService;
import com.drarito.recommend.RecommendModifyAdapter;
import com.drarito.recommend.TagsBean;
import com.drarito.tagview.TagContainerLayout;
import com.drarito.tagview.TagView;
import com.drarito.weight.DialogTools;
import com.drarito.weight.ToastView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**描述：搜索页面
 */
public class SearchModifyActivity extends Activity implements View.OnClickListener, 
 PullToRefreshBase.OnRefreshListener2<RecyclerView>,TextWatcher,AdapterView.OnItemClickListener{
	private TextView tv_searchmodify_cancle;
	private ImageView img_searchmodify_cancle;
	private EditText ed_searchmodify;
	private PtrRecyclerView recyclerview_search;
	private RecommendModifyAdapter adapter;
	/**
	 * Last result page requested; getData sets it, and pulling up increments it before asking for
	 * the next page.
	 */
	private  int page=1;
	private TagContainerLayout mTagContainerLayout1,mTagContainerLayout2;
	private SQLiteDatabase dbr,dbw;
	/**
	 * Query that a pull-up continues; the key listener and afterTextChanged refresh it from the
	 * box, and a hot-word tag tap sets it too.
	 */
	private String select="";
	private DBOpenHelper oHelper;
	private ListView listview_modify_relation;
	private SearchRelationAdapter searchadapter,historyadapter;
	/**
	 * listsearch is handed to searchadapter itself, so refilling it changes the suggestions shown;
	 * listhistory is filled by selectdata and only grows while the activity lives.
	 */
	private List<String> listsearch=new ArrayList<>(),listhistory=new ArrayList<>();
	private ListView listview_modify_history;
	private TextView tv_hotwords;
	private View historyFooter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_modify);
		// The helper opens HJDDB at version 1 whatever arguments are passed here.
		oHelper=new DBOpenHelper(this, "HJDDB",null, 1);
		viewInit();
	}

	private void viewInit() {
		// Footer holding the delete-history button; it is attached below the history list only
		// when stored history exists.
		historyFooter= LayoutInflater.from(this).inflate(R.layout.searchlistviewfoot,null);
		historyFooter.findViewById(R.id.tv_delete_historyforsearch).setOnClickListener(this);
		recyclerview_search=(PtrRecyclerView)findViewById(R.id.recyclerview_search);
		adapter=new RecommendModifyAdapter(this);
		recyclerview_search.setLayoutManager(new LinearLayoutManager(this));
		recyclerview_search.setAdapter(adapter);
		recyclerview_search.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		recyclerview_search.setOnRefreshListener(this);
		ed_searchmodify=(EditText)findViewById(R.id.ed_searchmodify);
		ed_searchmodify.addTextChangedListener(this);
		// Runs for every key event, so select is refreshed on each one; only an Enter press-down
		// runs a search, and returning false lets the EditText still handle the key.
		ed_searchmodify.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				select=ed_searchmodify.getText().toString();
				if (keyCode==KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_DOWN){
					hideSoftInputView();
					if (select.isEmpty()){
						ToastView.toast("请输入内容");
					}else{
//						矩形栏隐藏
						mTagContainerLayout2.setVisibility(View.GONE);
						tv_hotwords.setVisibility(View.GONE);
//						联想搜索框显示
						listview_modify_relation.setVisibility(View.VISIBLE);
//						历史搜索隐藏
						listview_modify_history.setVisibility(View.GONE);
						getData(ed_searchmodify.getText().toString(),1);
						// A word is stored once: hasData looks for the exact text, so searching
						// the same text twice adds only one row.
						if (!hasData(ed_searchmodify.getText().toString())){
							insertData(ed_searchmodify.getText().toString());
						}
					}
				}
				return false;
			}
		});
		tv_hotwords=(TextView)findViewById(R.id.tv_hotwords);
		//取消
		img_searchmodify_cancle=(ImageView)findViewById(R.id.img_searchmodify_cancle);
		img_searchmodify_cancle.setOnClickListener(this);
		tv_searchmodify_cancle=(TextView)findViewById(R.id.tv_searchmodify_cancle);
		tv_searchmodify_cancle.setOnClickListener(this);
		mTagContainerLayout1 = (TagContainerLayout)findViewById(R.id.tagcontainerLayout1);
		mTagContainerLayout1.setOnTagClickListener(new TagView.OnTagClickListener() {
			@Override
			public void onTagLongClick(int position, String text) {

			}
			@Override
			public void onTagClick(int position, String text) {
				// Channel tags from a search carry ids, so a tap opens that channel instead of
				// searching.
				Intent it =new Intent(SearchModifyActivity.this, ChannelActivity.class);
				it.putExtra("id",mTagContainerLayout1.getList().get(position).getTag_id());
				startActivity(it);
			}
		});
		mTagContainerLayout2 = (TagContainerLayout)findViewById(R.id.tagcontainerLayout2);
		mTagContainerLayout2.setOnTagClickListener(new TagView.OnTagClickListener() {
			@Override
			public void onTagLongClick(int position, String text) {

			}
			@Override
			public void onTagClick(int position, String text) {
				mTagContainerLayout2.setVisibility(View.GONE);
				tv_hotwords.setVisibility(View.GONE);
				// Hot-word tags are built with only a name, so the name becomes the query; setting
				// select lets a pull-up continue this search.
				select=mTagContainerLayout2.getList().get(position).getTag_name();
				listview_modify_history.setVisibility(View.GONE);
				getData(select,1);
			}
		});
//		联想搜索
		listview_modify_relation=(ListView)findViewById(R.id.listview_modify_relation);
		searchadapter=new SearchRelationAdapter(this);
		listview_modify_relation.setAdapter(searchadapter);
//		历史搜索
		listview_modify_history=(ListView)findViewById(R.id.listview_modify_history);
		historyadapter=new SearchRelationAdapter(this);
		listview_modify_history.setAdapter(historyadapter);
		//获取历史记录
		if (selectdata()!=null&& !selectdata().isEmpty()&&selectdata().size()!=0){
			historyadapter.setList(selectdata());
			historyadapter.notifyDataSetChanged();
			listview_modify_history.addFooterView(historyFooter);
			listview_modify_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				}
			});
		}
		listview_modify_relation.setOnItemClickListener(this);
		getHotwords();
	}
	public void getData(String search,int page){
		this.page=page;
		// The waiting dialog is closed on the success, empty-list, non-OK, parse-error and failure
		// paths below.
		DialogTools.showWaittingDialog(this);
		NetService.getIns().Search(search,page, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Log.e("","我搜索请求的数据"+t);
				try {
					JSONObject j1=new JSONObject(t);
					// Throws JSONException when data is missing or is not an object, which sends
					// the reply to the catch block before any list changes.
					j1.getJSONObject("data");
					Gson gson=new Gson();
					if ("OK".equals(j1.getString("message"))){
						SearchBean bean=gson.fromJson(j1.getString("data"), SearchBean.class);
						// A first page starts a new search: the earlier search's posts and channel
						// tags go, and the tags are set from the first response that carries them.
						if (page==1){
							adapter.clearList();
							adapter.notifyDataSetChanged();
							mTagContainerLayout1.removeAllTags();
							mTagContainerLayout1.clearList();
						}
						if (bean.getTags()!=null && !bean.getTags().isEmpty() && mTagContainerLayout1.getList().isEmpty()){
							mTagContainerLayout1.setList(bean.getTags());
						}
						// An empty page ends paging here: the toast reports no more results and
						// the pull-up spinner stops; on page 1 the lists were already emptied
						// above.
						if (bean.getList()==null || bean.getList().isEmpty()){
							ToastView.toast("没有更多了");
							DialogTools.closeWaittingDialog();
							DialogTools.closeWaittingDialog();
							recyclerview_search.onRefreshComplete();
							return;
						}
						// setList adds to the adapter contents, so a later page follows the earlier
						// ones; the clear button and a new search empty them.
						adapter.setList(bean.getList());
						adapter.notifyDataSetChanged();
						hideSoftInputView();
					}else{
						ToastView.toast("请稍后重试！");
					}
					DialogTools.closeWaittingDialog();
					recyclerview_search.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					DialogTools.closeWaittingDialog();
					ToastView.toast("请稍后再试"+e);
					recyclerview_search.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				recyclerview_search.onRefreshComplete();
				DialogTools.closeWaittingDialog();
				ToastView.toast("请稍后再试"+strMsg);
			}
		});
	}

	/**
	 * Called on each non-empty text change. A reply with code 200 replaces listsearch with the
	 * keywords field of each data entry; other codes leave the suggestions as they were.
	 */
	public void SearchRelation(String keywords){
		NetService.getIns().SearchRelation(keywords, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject j1=new JSONObject(t);
					if (j1.getString("code").equals("200")){
						// data is read as text and parsed again, so it may be either a JSON array
						// or a string holding one.
						JSONArray jArray=new JSONArray(j1.getString("data"));
						listsearch.clear();
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject j2=jArray.getJSONObject(i);
							listsearch.add(j2.getString("keywords"));
						}
						searchadapter.setList(listsearch);
						searchadapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastView.toast("请稍后再试");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastView.toast("请稍后再试"+strMsg);
			}
		});

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// Clears the query and the result, channel-tag and suggestion lists, then brings back
			// the hot-word tags and the history list.
			case R.id.img_searchmodify_cancle:
				select="";
				ed_searchmodify.setText("");
				mTagContainerLayout2.setVisibility(View.VISIBLE);
				tv_hotwords.setVisibility(View.VISIBLE);
				if (adapter.getList()!=null && adapter.getList().size()!=0){
					adapter.clearList();
					adapter.notifyDataSetChanged();
				}
				if (mTagContainerLayout1.getList()!=null && !mTagContainerLayout1.getList().isEmpty()){
					mTagContainerLayout1.removeAllTags();
					mTagContainerLayout1.clearList();
				}
				if (searchadapter.getList()!=null && !searchadapter.getList().isEmpty()){
					searchadapter.clearList();
					searchadapter.notifyDataSetChanged();
				}
				listview_modify_history.setVisibility(View.VISIBLE);
				break;
			case R.id.tv_searchmodify_cancle:
				// History is deleted here only when the search box holds exactly this text; the
				// screen closes either way.
				if (ed_searchmodify.getText().toString().equals("清除历史记录"))
				deleteData();
				finish();
				break;
				case R.id.tv_delete_historyforsearch:
					// Empties the shown history and the Relation table, then hides the footer so
					// the button is gone while the list is empty.
					historyadapter.clearList();
					historyadapter.notifyDataSetChanged();
					deleteData();
					historyFooter.setVisibility(View.GONE);
		}

	}
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE));
		// Hides the keyboard only when the window is not already set to keep it hidden and some
		// view holds focus, since the window token comes from the focused view.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
		// getData keeps page at the page it asked for, so a new search counts again from 1.
		page++;
		getData(select,page);
	}

	public void getHotwords(){
		// Called once from viewInit; the dialog closes after both parsed and failed replies, even
		// when parsing throws.
		DialogTools.showWaittingDialog(this);
		NetService.getIns().HotWords(new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject j1=new JSONObject(t);
					if (j1.getString("code").equals("200")){
						JSONArray jArray=j1.getJSONArray("data");
						// Each hot word becomes a TagsBean with only its name set; no tag id is
						// filled in.
						List<TagsBean> list=new ArrayList<>(jArray.length());
						for (int i = 0; i < jArray.length(); i++) {
							TagsBean bean=new TagsBean();
							bean.setTag_name(jArray.getJSONObject(i).getString("keywords"));
							list.add(bean);
						}
						mTagContainerLayout2.setList(list);
					}else{
						ToastView.toast("请稍后再试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				DialogTools.closeWaittingDialog();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastView.toast("请稍后再试"+strMsg);
				DialogTools.closeWaittingDialog();
			}
		});

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Empty text, as after the clear button, starts no request and leaves the panels as they
		// are.
		if (s!=null && s.length()!=0){
			if (searchadapter.getList()!=null && !searchadapter.getList().isEmpty()){
				searchadapter.clearList();
			}
			// Each change sends a new suggestion request: typing abc one letter at a time sends
			// three, for a, ab and abc.
			SearchRelation(s.toString());
//			矩形栏隐藏
			mTagContainerLayout2.setVisibility(View.GONE);
			tv_hotwords.setVisibility(View.GONE);
//			联想搜索框显示
			listview_modify_relation.setVisibility(View.VISIBLE);
//			历史搜索隐藏
			listview_modify_history.setVisibility(View.GONE);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Keeps select equal to the box text after any change, including the setText in
		// onItemClick.
		select=ed_searchmodify.getText().toString();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// afterTextChanged overwrites select again once setText below puts the suggestion in the
		// box, so a later pull-up continues the suggestion's search.
		select=ed_searchmodify.getText().toString();
		mTagContainerLayout2.setVisibility(View.GONE);
		tv_hotwords.setVisibility(View.GONE);
		getData(listsearch.get(position),1);
		// setText fires onTextChanged, which requests suggestions and shows the suggestion list,
		// so hiding that list must come after this line.
		ed_searchmodify.setText(listsearch.get(position));
		listview_modify_relation.setVisibility(View.GONE);
	}

	/**
	 * 描述：插入数据，超过5条时删除最早的一条
	 * @param tempName
	 */
	private void insertData(String tempName) {
		// Inserts the word, then, if more than five rows exist, deletes the rows holding the word
		// of the one row the limit-1 subquery picks. Since stored words are unique, a sixth insert
		// makes the count 6 and leaves five rows.
		dbr = oHelper.getReadableDatabase();
		try {
			dbw = oHelper.getWritableDatabase();
			dbw.execSQL("insert into Relation (relationwords) values(?)", new Object[]{tempName});
			Cursor cursor = dbr.rawQuery("select * from Relation", null);
			if (cursor.getCount()>5){
				if (cursor.moveToFirst()){
					dbw.execSQL("delete from Relation where relationwords in(select relationwords from Relation limit 1)");
				}
			}
		} catch (Exception e) {
			// Any database error drops the insert without notice; finally still closes the
			// database and the helper.
			return;
		}finally {
			dbw.close();
			oHelper.close();
		}
	}
	/**
	 * 描述：遍历数据库里所有内容并返回list
	 *
	 * @return
	 */
	private List<String> selectdata() {
		String tempName;
		Cursor cursor = null;
		dbr = oHelper.getReadableDatabase();
		try {
			// Rows come newest first by id; a word already in listhistory is skipped, and the same
			// shared list is returned on success and on error.
			cursor = dbr.rawQuery("select * from Relation order by id desc", null);
			while (cursor.moveToNext()) {
				tempName = cursor.getString(cursor.getColumnIndex("relationwords"));
				cursor.getInt(cursor.getColumnIndex("id"));
				if (!listhistory.contains(tempName)) {
					listhistory.add(tempName);
				}
			}
		} catch (Exception e) {
			return listhistory;
		}finally {
			if (cursor != null) {
				cursor.close();
			}
			dbr.close();
			oHelper.close();
		}
		return listhistory;
	}

	/**
	 * 描述：查询数据库中是否有该数据
	 *
	 * @param tempName
	 * @return
	 */
	private boolean hasData(String tempName) {
		// True when at least one row holds exactly this word; the = comparison means case and
		// spacing must match.
		Cursor cursor = oHelper.getReadableDatabase().rawQuery("select id as _id,relationwords from Relation where relationwords =?", new String[]{tempName});
		//判断是否有下一个
		return cursor.moveToNext();
	}
	/**
	 * 描述：删除数据库里面的所有数据
	 */
	private void deleteData() {
		// Removes every row of Relation; the table itself stays, so later inserts still work.
		dbw = oHelper.getWritableDatabase();
		dbw.delete("Relation", null, null);
		dbw.close();
	}

	private boolean exist() {
		boolean flag = false;
		try {
			dbw = oHelper.getWritableDatabase();
			String path = dbw.getPath();
			if (path != null) {
				flag = true;
			}
		} catch (Exception e) {
			return flag;
		}finally {
			dbw.close();
		}
		return flag;
	}
}
