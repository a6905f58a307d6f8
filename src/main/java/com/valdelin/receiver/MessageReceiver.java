/*
 * Receives callbacks from the XG push service: registration, tag set and delete, unregistration,
 * notification shown, notification clicked, and pass-through text messages. Most callbacks build a
 * status text, log it under LogTag and pass it to show. When a notification is clicked, its custom
 * content is handed to the handler. The handler parses it as JSON, reads param.page and opens the
 * matching activity, using the context that the click callback stored in a field. A successful
 * registration stores the device token in the application object.
 */
package com.valdelin.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valdelin.AppContext;
import com.valdelin.ui.ActivityDetailsActivity;
import com.valdelin.ui.MovieDetailActivity;
import com.valdelin.ui.MyMsgActivity;
import com.valdelin.ui.SeatChooseActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "TPushReceiver";
	Context context;
	/**
	 * Broadcast once for each shown notification, so that any component registered for this action
	 * can refresh.
	 */
	private Intent intent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
	/**
	 * Carries a clicked notification's custom-content string to the handler in its obj field.
	 */
	Message m = new Message();

	// 根据通知自定义内容中的 page 跳转到对应页面
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			System.out.println("msg=" + msg.obj.toString());
			try {
				// Expects JSON such as {"param":{"page":"filmDetail","filmId":"12"}}, which opens
				// MovieDetailActivity with filmId "12". A missing "param" object or a missing
				// required field makes a get call throw JSONException, which the catch below
				// handles, so no page opens.
				JSONObject msgobj = new JSONObject((String) msg.obj);
				JSONObject paramobj = msgobj.getJSONObject("param");
				// A null or absent page skips navigation, and an unrecognised page value matches
				// no branch.
				if (paramobj != null && !paramobj.isNull("page")) {

					if (paramobj.getString("page").equals("filmDetail")) {
						// context was set by onNotifactionClickedResult before the message was
						// posted, so it is non-null here.
						Intent it = new Intent(context.getApplicationContext(),
								MovieDetailActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("filmId",
								paramobj.getString("filmId"));
						it.putExtras(mBundle);
						// NEW_TASK is needed because the activity is started from the application
						// context rather than from an activity.
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.getApplicationContext().startActivity(it);
					} else if (paramobj.getString("page").equals("messgae")) {
						Intent it = new Intent(context.getApplicationContext(),
								MyMsgActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.getApplicationContext().startActivity(it);
					} else if (paramobj.getString("page").equals("goUrl")) {
						Intent it = new Intent(context.getApplicationContext(),
								ActivityDetailsActivity.class);
						// The notification's title is passed under the "type" extra, which
						// ActivityDetailsActivity shows as its bar title.
						it.putExtra("url", paramobj.getString("url"));
						it.putExtra("type", paramobj.getString("title"));
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.getApplicationContext().startActivity(it);
					} else if (paramobj.getString("page").equals("seat")) {
						Intent it = new Intent(context.getApplicationContext(),
								SeatChooseActivity.class);
						// featureAppNo is passed as the "id" extra that SeatChooseActivity
						// receives.
						it.putExtra("id", paramobj.getString("featureAppNo"));
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.getApplicationContext().startActivity(it);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			super.handleMessage(msg);
		}
	};

	private void show(final Context context, final String text) {
	}

	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		// Broadcasts before building the text, whatever the contents of the result.
		context.sendBroadcast(intent);
		String text = ("您有1条新消息, " + "通知被展示 ， " + notifiShowedRlt.toString());
		show(context, text);
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		// errorCode 0 counts as success here, and in the tag and register callbacks.
		if (errorCode == 0) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	// 通知点击回调 actionType=2为该消息被清除，actionType=0为该消息被点击
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		// Stored before posting so that handleMessage can start activities from it.
		this.context = context;
		String text = "";
		// Only action types 0 (clicked) and 2 (cleared) set the text; any other value logs an
		// empty string.
		if (message.getActionType() == 0L) {
			// 通知在通知栏被点击
			String cus = message.getCustomContent();
			if (cus != null && cus.length() != 0) {
				m.obj = cus;
				// The message is sent from a new thread, but handleMessage runs on the looper of
				// the thread that created the handler, and the activities are started from there.
				new Thread() {
					public void run() {
						handler.sendMessage(m);
					}
				}.start();
			}
			text = "通知被打开 :" + message;

		} else if (message.getActionType() == 2L) {
			// 通知被清除
			text = "通知被清除 :" + message;
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = message + "注册成功";
			// 在这里拿token
			String token = message.getToken();

			// Assumes the application class is AppContext; the token is saved there through
			// setPushId.
			AppContext c = (AppContext) context.getApplicationContext();
			c.setPushId(token);
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	// 消息透传
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// 获取消息内容
		String text = "收到消息:" + message.toString();
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		// Only the "key" field of the custom JSON is read and logged; invalid JSON prints a stack
		// trace and the message text is still logged.
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					Log.d(LogTag, "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		Log.d(LogTag, text);
		show(context, text);
	}

}
