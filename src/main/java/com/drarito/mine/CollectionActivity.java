/*
 * Hosts the user's favourites screen: a back button and four tabs above one container,
 * l_collection_fragment. onCreate shows an AllFragment in the container. Each tab click replaces
 * whatever fragment the container holds with a new AllFragment, VideoFragment, PicFragment or
 * ArticleFragment, so a tab switch always starts from a fresh fragment instance. getResult parses
 * a JSON reply envelope into a Result much as the fragments do, but reads data last.
 */
package com.drarito.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarito.R;
import com.drarito.net.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView tv_collection_1,tv_collection_2,tv_collection_3,tv_collection_4;
    private LinearLayout l_collection_fragment;
    /**
     * Each tab click begins a new transaction, since a FragmentTransaction can be committed only
     * once.
     */
    private FragmentTransaction ftFragmentTransaction;
    private FragmentManager manager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        // Must follow setContentView, because every findViewById call inside looks up views in
        // that layout.
        viewInit();
    }

    private void viewInit() {
        findViewById(R.id.tv_collectionback).setOnClickListener(this);
        tv_collection_1= (TextView) findViewById(R.id.tv_collection_1);
        tv_collection_1.setOnClickListener(this);
        tv_collection_2= (TextView) findViewById(R.id.tv_collection_2);
        tv_collection_2.setOnClickListener(this);
        tv_collection_3= (TextView) findViewById(R.id.tv_collection_3);
        tv_collection_3.setOnClickListener(this);
        tv_collection_4= (TextView) findViewById(R.id.tv_collection_4);
        tv_collection_4.setOnClickListener(this);
        manager = getSupportFragmentManager();
        l_collection_fragment= (LinearLayout) findViewById(R.id.l_collection_fragment);
        // Runs on every onCreate, so after the activity is recreated the container again gets a
        // new AllFragment.
        AllFragment fragment=new AllFragment();
        ftFragmentTransaction= manager.beginTransaction();
        // Not added to the back stack, so the Back key closes the activity instead of returning to
        // an earlier tab.
        ftFragmentTransaction.replace(R.id.l_collection_fragment, fragment);
        ftFragmentTransaction.commit();
    }
    /**
     * Missing keys stop filling the Result but never produce null; code and message are read
     * before the data, and a missing token is read as "".
     */
    public Result getResult(String str) {
        Result result = new Result();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(str);
            // optJSONObject returns null instead of throwing, so a missing data object does not
            // keep code, message and token from being stored.
            jsonObject.optJSONObject("data");
            result.setCode(jsonObject.getString("code"));
            result.setMessage(jsonObject.getString("message"));
            result.setToken(jsonObject.optString("token"));
            // A missing or non-object data throws here, leaving only data unset.
            JSONObject json = jsonObject.getJSONObject("data");
            result.setData(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_collectionback:
                // Closes the screen; the fragment in the container goes with the activity.
                finish();
                break;
            case R.id.tv_collection_1:
                ftFragmentTransaction= manager.beginTransaction();
                AllFragment fragment=new AllFragment();
                ftFragmentTransaction.replace(R.id.l_collection_fragment, fragment);
                ftFragmentTransaction.commit();
                break;
            case R.id.tv_collection_2:
                ftFragmentTransaction= manager.beginTransaction();
                VideoFragment vfragment=new VideoFragment();
                ftFragmentTransaction.replace(R.id.l_collection_fragment, vfragment);
                ftFragmentTransaction.commit();
                break;
            case R.id.tv_collection_3:
                ftFragmentTransaction= manager.beginTransaction();
                PicFragment pfragment=new PicFragment();
                ftFragmentTransaction.replace(R.id.l_collection_fragment, pfragment);
                ftFragmentTransaction.commit();
                break;
            case R.id.tv_collection_4:
                ftFragmentTransaction= manager.beginTransaction();
                ArticleFragment afragment=new ArticleFragment();
                ftFragmentTransaction.replace(R.id.l_collection_fragment,afragment );
                ftFragmentTransaction.commit();
                break;
        }
    }
}
