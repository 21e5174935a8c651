/*
 * Shows the signed-in user's favorite items in a list that loads more as the user scrolls.
 * onCreateView builds the list with pull-to-refresh turned off, attaches a CollectionAdapter and
 * requests page 1 of the "UserFavList" method, 15 items at a time, for UserCenter's user id. The
 * scroll listener asks for the next page near the end of the list. The isTopicLoading flag is set
 * on each request and cleared in either callback, which keeps requests from overlapping. getResult
 * unwraps the raw response before Gson maps its data object into a ContentBean.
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

public class PicFragment extends Fragment {
    private PtrRecyclerView recyclerview_all_fragment;
    private LayoutInflater layoutInflater;
    private View view;
    private CollectionAdapter adapter;
    /**
     * True from the moment a request is sent until its success or failure callback runs. The
     * scroll listener skips loading while it is set.
     */
    private boolean isTopicLoading = false;
    /**
     * Last page requested. It is advanced before each scroll-triggered request and stepped back by
     * one when that request fails.
     */
    private int page = 1;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        view = LayoutInflater.from(getActivity()).inflate(R.layout.all_fragment_layout, null);

        recyclerview_all_fragment = (PtrRecyclerView) view.findViewById(R.id.recyclerview_all_fragment);
        recyclerview_all_fragment.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerview_all_fragment.setMode(PullToRefreshBase.Mode.DISABLED);
        recyclerview_all_fragment.setOnScrollListener(listener);
        adapter = new CollectionAdapter(getActivity());
        recyclerview_all_fragment.setAdapter(adapter);
        page = 1;
        // Page 1 is fetched only while the adapter holds nothing.
        if (adapter.getList().isEmpty()) {
            getData("UserFavList", "1_2", 1, "15", String.valueOf(UserCenter.getIns().user.getUserId()));
        }

        isCreate=true;
        return view;
    }
    protected boolean isCreate=false;
    /**
     * Example: with 15 items loaded, positions run 0 to 14. Once item 11 is the last visible one
     * (11 >= 15 - 4) while scrolling down, page 2 is requested. Upward scrolls (dy <= 0) never
     * load.
     */
    RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, final int dx, final int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            int totalItemCount = ((LinearLayoutManager) recyclerView.getLayoutManager()).getItemCount();
            if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
                if (isTopicLoading) {
                    return;
                }
                // page is raised before the call, so the request carries the new number and a
                // failure can undo it.
                getData("UserFavList", "1_2", ++page, "15", String.valueOf(UserCenter.getIns().user.getUserId()));
            }
        }
    };

    /**
     * 获取收藏图片数据
     */
    private void getData(String method, String first, int page, String num, String uid) {
        isTopicLoading = true;
        NetService.getIns().getMore(method, first, page, num, uid, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Result result = getResult(s);

                // "OK".equals tolerates a null message from a Result that getResult could not
                // fill; such a reply falls to the retry toast.
                if ("OK".equals(result.getMessage())) {
                    Gson gson = new Gson();
                    ContentBean bean = gson.fromJson(result.getData(), ContentBean.class);
                    // Absent or empty content leaves the adapter untouched. Only non-empty content
                    // is handed to setList.
                    if (bean.getContent() != null) {
                        if (!bean.getContent().isEmpty()) {
                            adapter.setList(bean.getContent());
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    ToastView.toast("请重新尝试");
                }
                isTopicLoading = false;
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Here page is the parameter, the number this request asked for. The field goes
                // back to one below it, so the next scroll retries that page.
                PicFragment.this.page = page - 1;
                isTopicLoading = false;
            }
        });
    }

    /**
     * Copies code, message, token and the "data" object of the response into a Result; any missing
     * key but the token stops filling at that point, and a partially filled Result is returned.
     */
    public Result getResult(String str) {
        Result result = new Result();
        try {
            JSONObject json = new JSONObject(str);
            // Read first so that a response without a data object throws before any field is set,
            // leaving an empty Result.
            json.getJSONObject("data");
            result.setCode(json.getString("code"));
            result.setMessage(json.getString("message"));
            result.setToken(json.optString("token"));
            JSONObject contentObj = json.getJSONObject("data");
            result.setData(contentObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

}
