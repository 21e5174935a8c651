/*
 * Shows the current user's favourites of type "1_0" in a vertical list, loading 15 rows per page
 * through NetService.getMore. onCreateView builds the list and requests page 1. The scroll
 * listener asks for the next page once the list nears its end while scrolling down. getData marks
 * a request as in flight and hands the reply to getResult; the data part is then decoded with Gson
 * into a ContentBean whose content goes to the CollectionAdapter.
 */
package com.drarito.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PtrRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.drarito.R;
import com.drarito.all.ContentBean;
import com.drarito.net.NetService;
import com.drarito.net.Result;
import com.drarito.user.UserCenter;
import com.drarito.weight.ToastView;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class AllFragment extends Fragment{
    private LayoutInflater layoutInflater;
    private View view;
    private PtrRecyclerView recyclerview_all_fragment;
    private CollectionAdapter adapter;
    /**
     * True while a page request is in flight; set by getData and cleared in both callbacks, it
     * keeps the scroll listener from starting a second request meanwhile.
     */
    private boolean isTopicLoading = false;
    /**
     * Number of the most recently requested page, starting at 1.
     */
    private int page=1;
    protected boolean isCreate = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the returned view to the
        // container.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.all_fragment_layout, null);
        recyclerview_all_fragment= (PtrRecyclerView) view.findViewById(R.id.recyclerview_all_fragment);
        recyclerview_all_fragment.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Pull gestures are off, so more pages arrive only through the scroll listener below.
        recyclerview_all_fragment.setMode(PullToRefreshBase.Mode.DISABLED);
        recyclerview_all_fragment.setOnScrollListener(listener);
        adapter = new CollectionAdapter(getActivity());
        recyclerview_all_fragment.setAdapter(adapter);
        // The first page is requested on every view creation, without checking whether the adapter
        // already holds items; the new adapter starts over from page 1.
        page=1;
        getData("UserFavList","1_0",1,"15",String.valueOf(UserCenter.getIns().user.getUserId()));
        isCreate=true;
        return view;
    }
    RecyclerView.OnScrollListener listener =new RecyclerView.OnScrollListener(){

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Example: with 15 items loaded (positions 0 to 14) the threshold is 11, so once
            // position 11 or later is visible while scrolling down, the next page is requested.
            int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            int totalItemCount = ((LinearLayoutManager) recyclerView.getLayoutManager()).getItemCount();

            // dy>0表示向下滑动
            if (lastVisibleItem >= totalItemCount - 4 && dy > 0 && !isTopicLoading) {
                // page is pre-incremented here; a request that fails steps it back, so the failed
                // page is asked for again on the next scroll.
                getData("UserFavList","1_0",++page,"15",String.valueOf(UserCenter.getIns().user.getUserId()));
            }
        }
    };
    private void getData(String userFavList, String type, int page, String rows, String userId) {
        isTopicLoading = true;
        NetService.getIns().getMore(userFavList, type, page,  rows, userId, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Result result = getResult(t);
                if ("OK".equals(result.getMessage())) {

                    Gson gson = new Gson();
                    ContentBean bean = gson.fromJson(result.getData(), ContentBean.class);
                    // A null or empty content list is taken as the end of the favourites; a toast
                    // says so and the adapter is left as it was.
                    if(bean.getContent()==null||bean.getContent().isEmpty()) {
                        ToastView.toast("没有更多了");
                    }else{
                        adapter.setList(bean.getContent());
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    ToastView.toast("请重新尝试");
                }
                // Cleared for both OK and non-OK replies, re-enabling the scroll trigger.
                isTopicLoading = false;
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The parameter page shadows the field, hence the qualified name; a failed page 1
                // sets the field to 0, so the next ++page asks for 1 again.
                AllFragment.this.page = page - 1;
                isTopicLoading = false;
            }
        });
    }
    /**
     * Any missing key among data, code or message aborts parsing at that point, leaving later
     * fields unset; a missing token is read as "".
     */
    public Result getResult(String str) {
        Result result = new Result();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(str);
            jsonObject.getJSONObject("data");
            result.setCode(jsonObject.getString("code"));
            result.setMessage(jsonObject.getString("message"));
            result.setToken(jsonObject.optString("token"));
            JSONObject json = jsonObject.getJSONObject("data");
            // Data is kept as JSON text so onSuccess can decode it with Gson into a ContentBean.
            result.setData(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
