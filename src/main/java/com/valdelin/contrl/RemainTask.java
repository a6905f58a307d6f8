/*
 * Counts a button down once per Timer run, sending each remaining count to a Handler on the Looper
 * of the thread that built the task. At zero or above the button is disabled and shows the
 * seconds; at -1 it is re-enabled, its text and background are reset, and the shared Timer is
 * cancelled.
 */
package com.valdelin.contrl;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.valdelin.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 按钮倒计时任务，每次执行把剩余秒数显示到按钮上，结束后恢复按钮
 */

public class RemainTask extends TimerTask {

	private Handler obtain_handler = new Handler() {
		private int excuteNumber;

		@Override
		public void handleMessage(Message msg) {
			excuteNumber = msg.arg1;
			if (excuteNumber >= 0) {
				obtain_button.setEnabled(false);
				obtain_button.setFocusable(false);
				obtain_button.setText(String.valueOf(excuteNumber) + " 秒");
			} else {

				obtain_button.setEnabled(true);
				obtain_button.setFocusable(true);
				obtain_button.setBackgroundResource(R.drawable.bk_round_blue_all3);
				obtain_button.setText("获取");

				if (timer != null) {
					timer.cancel();
					timer = null;
					System.gc();
				}
			}
		}
	};
	private int excuteNumber;
	private Timer timer;
	private Button obtain_button;

	public RemainTask( Button _obtain_button,int _excuteNumber,Timer timer) {
		obtain_button =_obtain_button;
		excuteNumber = _excuteNumber;
		this.timer = timer;
	}

	@Override
	public void run() {
		excuteNumber--;
		// Starting from 3, runs send 2, 1, 0, then -1; the next run reaches -2 and cancels only
		// this task.
		if (excuteNumber >= -1) {
			Message message = new Message();
			message.arg1 = excuteNumber;
			obtain_handler.sendMessage(message);
		} else {
			this.cancel();
		}
	}
}
