/*
 * Lists the current user's subscriptions and lets them be opened or removed. viewInit wires the
 * ListView to a MiddleMainItemAdapter and calls lookSubscrip, which fetches the subscribed plates
 * and maps the "data" array into PlateBean objects with Gson. A tap opens ChannelActivity for that
 * plate's tag id and name. A confirmed long press sends a "delete" request through Subscrip. When
 * the server replies "OK", the adapter is cleared and the list is fetched again, so the screen
 * shows the server's current state.
 */
package com.drarito.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarito.R;
import com.drarito.channel.ChannelActivity;
import com.drarito.main.MiddleMainItemAdapter;
import com.drarito.main.PlateBean;
import com.drarito.net.NetService;
import com.drarito.user.UserCenter;
import com.drarito.weight.ToastView;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    private ListView listview_subscribe;
    private MiddleMainItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscibe);
        viewInit();
    }

    private void viewInit() {
        listview_subscribe = (ListView) findViewById(R.id.listview_subscribe);
        adapter = new MiddleMainItemAdapter(this);
        listview_subscribe.setAdapter(adapter);
        listview_subscribe.setOnItemLongClickListener(this);
        listview_subscribe.setOnItemClickListener(this);
        findViewById(R.id.tv_subscribeback).setOnClickListener(this);

        lookSubscrip(String.valueOf(UserCenter.getIns().getUserId()));
    }

    /**
     * 查看订阅
     */
    public void lookSubscrip(String uid) {
        // The data array is read before message is checked. A response without a "data" array
        // therefore ends in the JSONException catch with no rows and no toast. A message other
        // than "OK" also shows nothing.
        NetService.getIns().lookSubscrip(uid, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    JSONObject json = new JSONObject(s);
                    JSONArray jArray = json.getJSONArray("data");
                    Gson gson = new Gson();
                    if (json.getString("message").equals("OK")) {
                        List<PlateBean> content = gson.fromJson(jArray.toString(), new TypeToken<List<PlateBean>>(){}.getType());
                        // An "OK" reply with a null or empty list gets the no-subscriptions toast
                        // instead of rows.
                        if (null != content && !content.isEmpty()) {
                            adapter.AddContent(content);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastView.toast("您目前没有订阅");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                ToastView.toast("请稍后再试");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_subscribeback:
                finish();
                break;
        }
    }

    /**
     * position is final so the dialog's listener can read it later; the row is looked up in the
     * adapter only when confirm is pressed. Returning true consumes the long press, so onItemClick
     * does not also fire.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle("取消收藏吗？")
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Sends the row's tag id with the "delete" op. The list changes only after
                        // the server confirms.
                        Subscrip(String.valueOf(UserCenter.getIns().user.getUserId()), adapter.getList().get(position).getTagid(), UserCenter.getIns().user.getUserName(), "delete");

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dlg.show();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The plate's tag id and name go to ChannelActivity as the "id" and "name" extras.
        Intent it = new Intent(this,ChannelActivity.class);
        it.putExtra("id",adapter.getList().get(position).getTagid());
        it.putExtra("name",adapter.getList().get(position).getTagname());
        startActivity(it);
    }

    /**
     * 订阅操作（op 指定操作类型）
     */
    public void Subscrip(String uid, String id, String username, String op) {
        NetService.getIns().Subscrip(uid, id, username, op, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.getString("message").equals("OK")) {
                        // The adapter is emptied first, so if the reloaded list comes back empty
                        // the removed row is not left behind.
                        adapter.clearContent();
                        lookSubscrip(String.valueOf(UserCenter.getIns().getUserId()));
                        ToastView.toast("操作成功");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                ToastView.toast("请稍后再试");
            }
        });
    }
}
