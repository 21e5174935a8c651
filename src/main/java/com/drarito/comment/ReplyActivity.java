/*
 * Shows the reply input screen and, half a second after it is built, toggles the soft keyboard so
 * it pops up over the input. Tapping the send text only sets result code 1, which the starting
 * activity receives once this activity finishes.
 */
package com.drarito.comment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarito.R;

import java.util.Timer;
import java.util.TimerTask;

public class ReplyActivity extends Activity implements View.OnClickListener {

	private LinearLayout comment_bottomLL_reply;
	private EditText comment_et_comment_reply;
	private TextView comment_bt_comment_reply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);
		viewInit();
	}

	private void viewInit() {
		comment_bottomLL_reply = (LinearLayout) findViewById(R.id.comment_bottomLL_reply);
		comment_et_comment_reply = (EditText) findViewById(R.id.comment_et_comment_reply);
		comment_bt_comment_reply = (TextView) findViewById(R.id.comment_bt_comment_reply);
		comment_bt_comment_reply.setOnClickListener(this);
		// The 500 ms delay gives the window time to appear before the keyboard is toggled; the
		// task runs on the Timer's own thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.comment_bt_comment_reply) {
			// Result code 1 is what the caller receives once this activity closes.
			setResult(1);
		}
	}
}
