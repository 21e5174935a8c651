package com.drarito;

import net.tsz.afinal.FinalActivity;

/**
 * The app's screens that bind their views with @ViewInject; FinalActivity fills those fields in
 * setContentView.
 */
public class BaseActivity extends FinalActivity {
}
