/*
 * Shows the current user's favourites of type "1_1" in a vertical list, loading 15 rows per page
 * through NetService.getMore. onCreateView sets up the list and may request page 1. The scroll
 * listener asks for the next page near the end, and getData's callbacks decode the reply via
 * getResult and Gson into the CollectionAdapter. Unlike AllFragment, an empty page passes silently
 * with no toast.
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

public class ArticleFragment extends Fragment{
    private LayoutInflater layoutInflater;
    private View view;
    private PtrRecyclerView recyclerview_all_fragment;
    private CollectionAdapter adapter;
    /**
     * Blocks a new request from the scroll listener until the current request's callback clears
     * it.
     */
    private boolean isTopicLoading = false;
    private int page=1;
    protected boolean isCreate = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.all_fragment_layout, null);
        recyclerview_all_fragment= (PtrRecyclerView) view.findViewById(R.id.recyclerview_all_fragment);
        recyclerview_all_fragment.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerview_all_fragment.setMode(PullToRefreshBase.Mode.DISABLED);
        recyclerview_all_fragment.setOnScrollListener(listener);
        adapter = new CollectionAdapter(getActivity());
        recyclerview_all_fragment.setAdapter(adapter);
        // Reset to 1 on each view creation, so later scrolls continue from page 2.
        page=1;
        // Page 1 is requested only when the adapter reports an empty list; otherwise no load
        // starts here.
        if(adapter.getList().isEmpty()){
            getData("UserFavList","1_1",1,"15",String.valueOf(UserCenter.getIns().user.getUserId()));
        }
        isCreate=true;
        return view;
    }
    RecyclerView.OnScrollListener listener =new RecyclerView.OnScrollListener(){

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            int totalItemCount = ((LinearLayoutManager) recyclerView.getLayoutManager()).getItemCount();

            // dy>0表示向下滑动
            if (lastVisibleItem >= totalItemCount - 4 && dy > 0 && !isTopicLoading) {
                // The trigger is the last visible position reaching item count minus 4 while
                // scrolling down; page is raised before the call, so the field already names the
                // page being requested.
                getData("UserFavList","1_1",++page,"15",String.valueOf(UserCenter.getIns().user.getUserId()));
            }
        }
    };
    private void getData(String userFavList, String type, int page, String rows, String userId) {
        isTopicLoading = true;
        NetService.getIns().getMore(userFavList, type, page, rows, userId, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Result result = getResult(t);
                if ("OK".equals(result.getMessage())) {

                    Gson gson = new Gson();
                    ContentBean bean = gson.fromJson(result.getData(), ContentBean.class);
                    // Null or empty content leaves the adapter untouched and shows nothing, while
                    // a non-OK message still shows a retry toast.
                    if(bean.getContent()!=null&&!bean.getContent().isEmpty()) {
                        adapter.setList(bean.getContent());
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    ToastView.toast("请重新尝试");
                }
                isTopicLoading = false;
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Steps the field back to one below the failed page (the parameter page shadows
                // it); example: page 3 fails, the field becomes 2, and the next scroll asks for 3
                // again.
                ArticleFragment.this.page = page - 1;
                isTopicLoading = false;
            }
        });
    }
    public Result getResult(String str) {
        Result result = new Result();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(str);
            // A missing data object throws here, so code, message, token and data all stay unset.
            jsonObject.getJSONObject("data");
            result.setCode(jsonObject.getString("code"));
            result.setMessage(jsonObject.getString("message"));
            // optString yields an empty string when token is absent instead of throwing.
            result.setToken(jsonObject.optString("token"));
            JSONObject json = jsonObject.getJSONObject("data");
            result.setData(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
