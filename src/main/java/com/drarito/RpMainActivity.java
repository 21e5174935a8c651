/*
 * Shows a layout with a drawer and leaves only on a second back press within two seconds of the
 * first. createView finds the drawer and sets its shadow. createDrawer puts a new SetUpFragment,
 * with an empty argument Bundle, into the left drawer container.
 */
package com.drarito;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;

import com.drarito.fragment.SetUpFragment;
import com.drarito.weight.ToastView;

public class RpMainActivity extends AppCompatActivity {
    private long cur_millis;
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rp_main);
        viewInit();
    }

    private void viewInit() {

    }

    //view变量的初始化
    private void createView() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);
        mDrawerLayout.setDrawerShadow(R.drawable.ic_launcher, GravityCompat.START);
    }

    //创建侧滑菜单
    private void createDrawer(String tname, String turl) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        SetUpFragment setupfragment = new SetUpFragment();
        Bundle bundle = new Bundle();
        setupfragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.main_left_drawer, setupfragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // cur_millis starts at 0, so the first press always shows the toast. A press at 10,000 ms
        // followed by one at 11,500 ms is within 2,000 ms and exits; a second press at 12,500 ms
        // toasts again.
        if (System.currentTimeMillis() - cur_millis > 2000) {
            ToastView.toast("再按一次退出");
            cur_millis = System.currentTimeMillis();//记录上一次时间
        } else {
            super.onBackPressed();
        }
    }
}
