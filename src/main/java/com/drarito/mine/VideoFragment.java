/*
 * Lists the signed-in user's favorites in a RecyclerView and loads further pages as the user
 * scrolls. onCreateView builds a fresh adapter and asks for page 1; the scroll listener asks for
 * the next page once the end of the list is near. Each request goes through NetService.getMore
 * with method "UserFavList", "1_3" and a page size of "15". The page and isTopicLoading fields are
 * shared between the listener and the callbacks, so no new request starts while one is in flight.
 */
package com.drarito.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

public class VideoFragment extends Fragment {
    /**
     * Set true once onCreateView has built the view.
     */
    protected boolean isCreate = false;
    private View view;
    private LayoutInflater layout;
    /**
     * Set by the scroll listener before a request and cleared in both callbacks, so a scroll
     * during a load sends nothing.
     */
    private boolean isTopicLoading = false;
    private PtrRecyclerView recyclerview_all_fragment;
    private CollectionAdapter adapter;
    /**
     * Number of the last page requested.
     */
    private int page = 1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.all_fragment_layout, null);
        Log.e("", "!!!!!!!!!!!!!");
        recyclerview_all_fragment = (PtrRecyclerView) view.findViewById(R.id.recyclerview_all_fragment);
        recyclerview_all_fragment.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Pull gestures are off, so new pages come only through the scroll listener.
        recyclerview_all_fragment.setMode(PullToRefreshBase.Mode.DISABLED);
        recyclerview_all_fragment.setOnScrollListener(listener);
        adapter = new CollectionAdapter(getActivity());
        recyclerview_all_fragment.setAdapter(adapter);
        // The adapter was made just above, so this is always empty and the first page always
        // loads; page starts over at 1 for that load.
        page = 1;
        if (adapter.getList().isEmpty()) {
            getData("UserFavList", "1_3", 1, "15", String.valueOf(UserCenter.getIns().user.getUserId()));
        }
        isCreate = true;
        return view;
    }

    RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            int totalItemCount = ((LinearLayoutManager) recyclerView.getLayoutManager()).getItemCount();
            // Loads when the last visible position is within four of the end while scrolling down;
            // with 15 items (positions 0–14), reaching position 11 starts the next page.
            if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
                if (!isTopicLoading) {
                    isTopicLoading = true;
                    // page goes up before the request and is stepped back if the request fails,
                    // so that page is asked for again.
                    page++;
                    getData("UserFavList", "1_3", page, "15", String.valueOf(UserCenter.getIns().user.getUserId()));
                }
            }
        }
    };
    /**
     * The page parameter holds the number this request asked for and shadows the field, which is
     * what lets onFailure roll back to the right value.
     */
    private void getData(String method, String first, int page, String num, String uid) {
        NetService.getIns().getMore(method, first, page, num, uid, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Result result = getResult(t);
                if ("OK".equals(result.getMessage())) {
                    Gson gson = new Gson();
                    ContentBean bean = gson.fromJson(result.getData(), ContentBean.class);
                    // A null or empty content list leaves the adapter as it is.
                    if (bean.getContent() != null && !bean.getContent().isEmpty()) {
                        adapter.setList(bean.getContent());
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ToastView.toast("请重新尝试");
                }
                // Cleared whether or not the message was "OK", so the next scroll can try again.
                isTopicLoading = false;
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Example: the request for page 3 fails, the field goes back to 2, and the next
                // scroll near the end asks for 3 again.
                VideoFragment.this.page = page - 1;
                isTopicLoading = false;
                ToastView.toast("请重新尝试" + strMsg);
            }
        });
    }
    /**
     * The "data" object is checked first, so a body without it sets nothing and getData sees no
     * "OK"; the token uses optString, so a missing token does not abort the parse.
     */
    public Result getResult(String str) {
        Result result = new Result();
        try {
            JSONObject j1 = new JSONObject(str);
            j1.getJSONObject("data");
            result.setCode(j1.getString("code"));
            result.setMessage(j1.getString("message"));
            result.setToken(j1.optString("token"));
            JSONObject jsonObject1 = j1.getJSONObject("data");
            result.setData(jsonObject1.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
