/*
 * Checks a remote service for a newer client version and, when one is offered, downloads and
 * installs it. checkVersion posts the device type and current version; a non-null reply is parsed
 * into a Version and shown in a web-content dialog. Tapping the update button starts a worker
 * thread that streams the APK to external storage. The worker shares progress and interceptFlag
 * with the UI thread and reports through mHandler, which updates a progress dialog and, at end of
 * stream, installs the file only if its package name and signatures match the running app.
 */
package com.valdelin.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdelin.AppContext;
import com.valdelin.bean.Version;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.widget.RemindDialogWebView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 检查客户端升级类
 */

public class CheckVersionTool {
	private Context context;
	/**
	 * Only affects failure handling: with 1 a failed check still shows the "already latest" toast,
	 * with 0 it stays silent.
	 */
	private int type=0;//0表示点击进入更新  1表示点击更多更新
	private Thread downLoadThread;
	private Dialog noticeDialog;                                  // 提示有软件更新的对话框
	private BaseDialog downloadDialog;                            // 下载对话框
	private RemindDialogWebView rDialog;
	private Version versInfo;
	private ProgressBar mProgress;
	private TextView txtProcess;
	
    private String fileNa = "";
    private String fileEx = "";
    private String strURL = "";
    private String currentFilePath = "";
    private String currentTempFilePath = "";
    private String TAG = "down load";

	private static final int DOWN_UPDATE = 1;                     // 下载中
	private static final int DOWN_OVER = 2;                       // 下载完成
	/**
	 * Built once per instance from the external storage root; the worker creates this directory if
	 * it is missing and overwrites the same APK name on each download.
	 */
	private String savePath = Environment.getExternalStorageDirectory().getPath() +"/valdelinApk/";
	private final String saveFileName = savePath + "valdelin.apk";
	private int progress;                                         // 进度条属性
	/**
	 * Set on the UI thread by the download dialog's cancel button and polled by the worker after
	 * each chunk it writes.
	 */
	private boolean interceptFlag = false;                        // 是否取消下载

	public CheckVersionTool(Context context,int type){
		this.context=context;
		this.type=type;
	}

	public void checkVersion(){
		String version=((AppContext) context.getApplicationContext()).getVersion();
		Map<String,String> map=new HashMap<String,String>();
		map.put("deviceType","android");
		map.put("appVersion",version);
		XUtilsPost post = new XUtilsPost();
		//查询新版本接口
		post.noDialogAndTimeoutPost(map, "https://update.example/Api/service/checkVersion", new CallBackListen() {
			@Override
			public void onSuccess(String result) {
				// A null reply is taken to mean no update is available.
				if(result!=null){
					Gson g=new Gson();
					versInfo=g.fromJson(result,Version.class);
					rDialog=new RemindDialogWebView(context);
					rDialog.setWeb(versInfo.getContent());
					rDialog.setButton1("立即更新", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							strURL = versInfo.getAppUrl();
							Thread downLoadThread = new Thread(mdownApkRunnable);
							downLoadThread.start();
							// Runs after the thread starts, but the worker's messages are handled
							// on the handler's looper only after this click returns, so mProgress
							// and txtProcess exist before the first DOWN_UPDATE is processed.
							showDownloadDialog();

							rDialog.dismiss();
							rDialog.cancel();
						}
					});
					// Mandatory updates get no second button and cannot be cancelled by back or an
					// outside touch, leaving "update now" as the only way out.
					if(versInfo.getIsMandates()!=null&&versInfo.getIsMandates().equals("1")){//是否强制更新 1强制更新 0不是强制更新
						rDialog.setCancelable(false);
						rDialog.setCanceledOnTouchOutside(false);
					}else {
						rDialog.setButton2("下次再说", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								rDialog.dismiss();
								rDialog.cancel();
							}
						});
					}
					rDialog.show();
				}else{
					UIHelper.ToastMessage(context, "已经是最新版本");
				}
			}

			@Override
			public void onStatus(int status, String msg) {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if(type==1){
					UIHelper.ToastMessage(context, "已经是最新版本");
				}
			}
		},context);
	}

	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(versInfo.getAppUrl());
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// Total size used as the progress denominator, e.g. 2048 bytes gives 50 after the
				// first 1024-byte chunk.
				int length = conn.getContentLength();
				is = conn.getInputStream();

				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				File apkFile = new File(saveFileName);
				fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[ 1024 ];
				while (true) {
					int numread = is.read(buf);
					// read returns -1 at end of stream; clamping at 0 keeps that from lowering the
					// byte count.
					count += Math.max(numread, 0);
					progress = (int) (((float) count / length) * 100);
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					// End of stream is the only path that sends DOWN_OVER, so a cancelled or
					// failed download never reaches installApk.
					if (numread <= 0) {
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);

					// Checked after the write, so a cancel keeps the chunk just read and then
					// stops without sending DOWN_OVER.
					if (interceptFlag) {
						break;
					}

				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closes the file and stream and disconnects on every exit path, including cancel
				// and exceptions.
				try {
					if (fos != null)
						fos.close();
					if (is != null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null)
					conn.disconnect();
			}
		}

	};


	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * built this object; its UI updates rely on that being the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DOWN_UPDATE:
					mProgress.setProgress(progress);
					txtProcess.setText(progress + "%");
					break;
				case DOWN_OVER:
					// Dismisses the progress dialog before the installer activity is started.
					downloadDialog.dismiss();
					installApk();
					break;
				default:
					break;
			}
		};
	};

	/**
	 * Returns silently when the file is missing or fails the signature check, so no install screen
	 * appears in those cases.
	 */
	private void installApk() {
		File apkfile = new File(saveFileName);
		if (!apkfile.exists()) {
			return;
		}
		if (!isSignedAsCurrentApp(apkfile)) {
			return;
		}
		// 通过Intent安装APK文件
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * True only when the archive parses, carries at least one signature, declares this app's
	 * package name, and its signature array equals the installed one element by element in the
	 * same order. If the installed package cannot be found, it returns false.
	 */
	private boolean isSignedAsCurrentApp(File apkfile) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void showDownloadDialog() {
		// 下载控件布局
		downloadDialog = new BaseDialog(context);
		downloadDialog.setCancelable(false);
		downloadDialog.setCanceledOnTouchOutside(false);

		RelativeLayout layout = new RelativeLayout(context);

		// 进度条
		mProgress = new ProgressBar(context);
		// Converts 60 dp to pixels for the current screen, e.g. 120 px at a density of 2.0.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
		RelativeLayout.LayoutParams processLp = new RelativeLayout.LayoutParams(px, px);
		processLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mProgress.setLayoutParams(processLp);

		// 进度文本
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Both the spinner and the text are centred in the same layout, so the percentage is drawn
		// over the spinner.
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		txtProcess = new TextView(context);
		txtProcess.setLayoutParams(lp);
		txtProcess.setTextColor(Color.BLACK);
		
		// 添加view
		layout.addView(mProgress);
		layout.addView(txtProcess);
		
		downloadDialog
				.addView(layout)
				.setTitleText("版本更新中")
				.setNegativeButton(new BaseDialog.OnBaseDialogClickListener() {
					
					@Override
					public void onClick(BaseDialog dialog) {
						// Only raises the flag; the download stops after the worker's next write,
						// and the dialog is not dismissed here.
						interceptFlag = true;
					}
				}).show();
	}
}
