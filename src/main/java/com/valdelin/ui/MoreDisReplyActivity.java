/*
 * Shows one movie comment with its replies and lets the user reply to it or toggle a like on it.
 * The comment passed in the intent supplies the id for every request. getData fetches the comment
 * and its replies into mDiscuss, and setHeaderData renders them. After a reply or like post
 * succeeds, the activity broadcasts MOVIEDETAIL and calls getData again, so the screen redraws
 * from the server's data rather than from local changes.
 */
package com.valdelin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.R;
import com.valdelin.URLs;
import com.valdelin.adapter.MoreDisReplyAdapter;
import com.valdelin.bean.MovieDiscuss;
import com.valdelin.bean.MovieTalkInfo;
import com.valdelin.common.BitmapManager;
import com.valdelin.common.JSONTool;
import com.valdelin.common.StringUtils;
import com.valdelin.common.UIHelper;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.widget.RoundImageView;
import com.lidroid.xutils.exception.HttpException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论回复界面
 */
public class MoreDisReplyActivity extends BaseTitleActivity implements
		View.OnClickListener {

	private MoreDisReplyAdapter mdReplyAdapter;
	private RoundImageView moreReplyImgView;

	private TextView movie_dis_time;
	private TextView headContent, tv_comments;
	private TextView headNickName;
	private EditText et_discuss;
	private ListView moreDisReplyListView;
	private Button bt_send;

	private View bottomView;

	private int page = 1;
	private int lastVisibleIndex = 0;
	private int allReplyCount = 0;

	private BitmapManager bManager;

	private String filmId;

	/**
	 * Latest server result: getCur is the comment itself and getList its replies. It stays null
	 * until the first fetch succeeds, which the like handler checks.
	 */
	private MovieTalkInfo mDiscuss;

	/**
	 * Comment handed in by the caller; its id is sent as pid when loading and when replying.
	 */
	private MovieDiscuss movie_discuss;

	private JSONTool jsonTool;

	private LinearLayout ll_line, ll_good;

	private TextView tv_good;

	private ImageView iv_good;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_more_dis_reply);
		bManager = new BitmapManager();
		jsonTool = JSONTool.getInstance();
		initBar();
		initView();
		initListener();
		// getData comes last because it needs movie_discuss, which initView reads from the intent,
		// and jsonTool, which is set above.
		getData();

	}

	private void initListener() {
		bt_send.setOnClickListener(this);
		ll_good.setOnClickListener(this);

	}

	private void initView() {
		tvbarright.setVisibility(View.GONE);
		tvtitle.setText("评论详情");
		moreDisReplyListView = (ListView) findViewById(R.id.movie_more_reply_list);
		Intent getInfoIntent = getIntent();
		filmId = getInfoIntent.getStringExtra("filmId");
		movie_discuss = (MovieDiscuss) getInfoIntent
				.getSerializableExtra("movie_discuss");
		movie_dis_time = (TextView) findViewById(R.id.movie_dis_time);
		ll_line = (LinearLayout) findViewById(R.id.ll_line);
		ll_good = (LinearLayout) findViewById(R.id.ll_good);
		ll_line.setVisibility(View.GONE);
		headContent = (TextView) findViewById(R.id.movie_dis_content);
		headNickName = (TextView) findViewById(R.id.movie_dis_username);
		tv_good = (TextView) findViewById(R.id.tv_good);
		iv_good = (ImageView) findViewById(R.id.iv_good);
		tv_comments = (TextView) findViewById(R.id.tv_comments);

		bt_send = (Button) findViewById(R.id.bt_send);
		bt_send.setText("回复");
		et_discuss = (EditText) findViewById(R.id.et_discuss);
		et_discuss.setHint("回复...");

		moreReplyImgView = (RoundImageView) findViewById(R.id.movie_dis_head_icon);

		// The footer is inflated once here and attached in setHeaderData only when the adapter is
		// first created.
		bottomView = LayoutInflater.from(this).inflate(
				R.layout.loadmore_bottom_listview_layout, null);
		tvbarright.setVisibility(View.GONE);

	}

	private void setHeaderData() {
		movie_dis_time.setText(StringUtils.getTimeStringHM(mDiscuss.getCur()
				.getTime()));
		this.headContent.setText(mDiscuss.getCur().getContent());
		String userName = mDiscuss.getCur().getOtherName();
		headNickName.setText(userName + "");
		bManager.loadBitmap(mDiscuss.getCur().getHeadImage(), moreReplyImgView);
		tv_comments.setText(mDiscuss.getCur().getLookNum());
		tv_good.setText(mDiscuss.getCur().getClickNum());
		// A non-null hasClick marks the comment as already liked and selects the filled icon; the
		// like handler uses the same test to choose its endpoint.
		if (mDiscuss.getCur().getHasClick() != null) {
			iv_good.setImageResource(R.drawable.movie_good1);
		} else {
			iv_good.setImageResource(R.drawable.movie_good);
		}
		// When the reply list is missing or empty, the list view is left as it is.
		if (mDiscuss.getList() != null  &&   mDiscuss.getList().size()>0) {
			if (mdReplyAdapter == null) {
				mdReplyAdapter = new MoreDisReplyAdapter(this,
						mDiscuss.getList(), bManager);
				// The footer is added before setAdapter and only on first creation; later
				// refreshes just pass the new list to updateData.
				moreDisReplyListView.addFooterView(bottomView);
				moreDisReplyListView.setAdapter(mdReplyAdapter);
			} else {
				mdReplyAdapter.updateData(mDiscuss.getList());
			}
		}

	}

	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("pid", movie_discuss.getId());
		XUtilsPost nx = new XUtilsPost();
		nx.issave=true;
		nx.post(map, "https://cinema-api.example/Api/home/backViews", new CallBackListen() {

			@Override
			public void onStatus(int status, String msg) {

			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(String data) {
				try {
					// data must parse as a JSON object. A parse failure or a missing "list" or
					// "cur" key throws JSONException, which is printed, and the screen keeps its
					// previous contents.
					JSONObject json = new JSONObject(data);
					// 没有回复列表时只解析评论本身
					if (json.getString("list") == null
							|| json.getString("list").equals("")) {
						// cur is parsed from its own string and wrapped in a new MovieTalkInfo, so
						// setHeaderData reads getCur the same way in both branches.
						mDiscuss = new MovieTalkInfo();
						mDiscuss.setCur(jsonTool.parseResultJson(
								json.getString("cur"), MovieDiscuss.class));
					} else
						mDiscuss = jsonTool.parseResultJson(
								data, MovieTalkInfo.class);
					setHeaderData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_send:
			String discussContent = et_discuss.getText().toString();
			// Empty input shows a toast and sends nothing.
			if (StringUtils.isEmpty(discussContent)) {
				UIHelper.ToastMessage(this, "评论内容不能为空！");
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("content", discussContent);
				map.put("pid", movie_discuss.getId());
				XUtilsPost nx = new XUtilsPost();
				nx.post(map, "https://cinema-api.example/Api/user/addView", new CallBackListen() {

					@Override
					public void onStatus(int status, String msg) {

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(String data) {
						// After a reply posts, the movie detail screen is notified by broadcast,
						// the input is cleared, and getData reloads so the new reply appears.
						Intent i = new Intent();
						i.setAction(URLs.MOVIEDETAIL);
						sendBroadcast(i);
						et_discuss.setText("");
						getData();
					}
				},this);
			}
			break;
		case R.id.ll_good:
			// Until the first getData succeeds mDiscuss is null, so taps on the like row are
			// ignored.
			if (mDiscuss == null)
				break;
			Map<String, String> map = new HashMap<String, String>();
			map.put("pid", mDiscuss.getCur().getId());
			String url;
			// When hasClick is set, the tap posts to the delete endpoint; otherwise it posts to
			// the add endpoint, so each tap flips the like.
			if (mDiscuss.getCur().getHasClick() != null) {
				url = "https://cinema-api.example/Api/user/delClick";
			} else {
				url = "https://cinema-api.example/Api/user/addClick";
			}
			XUtilsPost nx = new XUtilsPost();
			nx.post(map, url, new CallBackListen() {

				@Override
				public void onStatus(int status, String msg) {

				}

				@Override
				public void onFailure(HttpException error, String msg) {

				}

				@Override
				public void onSuccess(String data) {
					Intent i = new Intent();
					i.setAction(URLs.MOVIEDETAIL);
					sendBroadcast(i);
					// Reloading refreshes hasClick and the like count, so the icon follows the
					// server's state instead of being flipped locally.
					getData();
				}
			},this);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so the statistics service can measure time spent on this screen.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

}
