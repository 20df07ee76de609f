/*
 * Shows one web game inside a WebView, chosen by the "gameId" extra, which defaults to 1. The page
 * URL joins Api.GAME_OPEN with a game name and the stored session id. A rotating progress image
 * runs until the page finishes loading, and a ConnectivityReceiver shows it again while the
 * network is lost. The share button posts the game name and session id to Api.GAME_SHARE and opens
 * the share UI with the returned link, title and text. The Back key steps through the WebView's
 * history before it closes the screen.
 */
package com.veltezo.aiyi_android.mine;

import com.veltezo.aiyi_android.Api;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.utils.CommonUtil;
import com.veltezo.aiyi_android.utils.ConnectivityReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePlayActivity extends Activity implements View.OnClickListener {

	private WebView webview;
	private ImageView iv_back_game_play;
	private TextView tv_title;
	private ImageView iv_share;
	private int gameId;
	private String sessionId;
	private ConnectivityReceiver connectivityReceiver;
	private ImageView iv_progress_anim_game_play;
	private ObjectAnimator rotate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_play);
		// A missing extra falls back to 1, so the first game opens.
		gameId = getIntent().getIntExtra("gameId", 1);
		// Read before initView, because getLink builds the page URL from this field.
		sessionId = CommonUtil.getSP(this).getString("sessionId", "");
		initView();
		setOnClickListenner();
	}

	private void initView() {
		iv_back_game_play = (ImageView) findViewById(R.id.iv_back_game_play);
		iv_share = (ImageView) findViewById(R.id.iv_share_game_play);
		tv_title = (TextView) findViewById(R.id.tv_title_game_play);
		// Ids other than 1 and 2 keep the generic default title.
		tv_title.setText(getTitle(gameId));

		iv_progress_anim_game_play = (ImageView) findViewById(R.id.iv_progress_anim_game_play);
		connectivityReceiver = new ConnectivityReceiver(this);
		// Bound here and bound again in every onResume; onPause unbinds it.
		connectivityReceiver.bind(this);
		rotate = CommonUtil.loadProgressAnimation(iv_progress_anim_game_play);
		// The spinner starts before loadUrl so it is visible while the first page loads.
		rotate.start();

		webview = (WebView) findViewById(R.id.webview_game_play);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		// getLink returns null for ids other than 1 and 2.
		webview.loadUrl(getLink(gameId));
		webview.setWebViewClient(new CustomWebViewClient());
	}

	/**
	 * 网页异步
	 * 
	 */
	private class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		// 当页面加载完成做的逻辑处理
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (rotate != null) {
				rotate.end();
			}
			// Runs after each finished page, so the spinner also hides after in-page navigation or
			// after a connectivity callback showed it again.
			iv_progress_anim_game_play.setVisibility(View.GONE);
		}
	}

	/**
	 * 标题
	 * 
	 */
	private String getTitle(int gameId) {
		String title = "爱意游戏";
		if (gameId == 1) {
			title = "虐汪秘籍";
		} else if (gameId == 2) {
			title = "偶像礼理我";
		}
		return title;
	}

	/**
	 * 地址
	 * 
	 */
	private String getLink(int gameId) {
		String link = null;
		if (gameId == 1) { // 虐汪秘籍
			// For example, gameId 2 gives Api.GAME_OPEN + "?gameName=oxlw&type=app&sessionId=" +
			// the stored session id.
			link = Api.GAME_OPEN + "?gameName=nwmj&type=app&sessionId="
					+ sessionId;
		} else if (gameId == 2) { // 偶像礼理我
			link = Api.GAME_OPEN + "?gameName=oxlw&type=app&sessionId="
					+ sessionId;
		}
		return link;
	}

	/**
	 * 设置点击监听
	 * 
	 */
	private void setOnClickListenner() {
		iv_back_game_play.setOnClickListener(this);
		iv_share.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back_game_play: // 返回
			finish();

			break;
		case R.id.iv_share_game_play:
			shareGame(gameId); // 分享
			break;

		default:
			break;
		}
	}

	/**
	 * 分享
	 * 
	 */
	private void shareGame(int gameId) {
		// The default "nwmj" means any id other than 2 shares the first game.
		String gameName = "nwmj";
		if (gameId == 1) {
			gameName = "nwmj";
		} else if (gameId == 2) {
			gameName = "oxlw";
		}
		getGameLink(Api.GAME_SHARE, gameName,
				sessionId);
	}

	// 获取分享的连接
	private void getGameLink(String url, String gameName, String sessionId) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("gameName", gameName);
		params.addBodyParameter("sessionId", sessionId);

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							// A "status" of "error" shows the server's "msg", and any other status
							// does nothing.
							if (obj.getString("status").equals("success")) {
								String gameUrl = obj.getString("link");
								String title = obj.getString("title");
								String text = obj.getString("text");
								int imgResid = R.drawable.ic_launcher; // 默认图片
								// Inside this callback, gameId is the activity's field, because
								// getGameLink takes no gameId parameter; it selects the share
								// icon, with the launcher icon as fallback.
								if (gameId == 1) {
									imgResid = R.drawable.icon_bachelor;
								} else if (gameId == 2) {
									imgResid = R.drawable.icon_idol;
								}

								CommonUtil.showShareUrl(GamePlayActivity.this,
										gameUrl, title, text, imgResid);
							} else if (obj.getString("status").equals("error")) {
								String msg = obj.getString("msg");
								CommonUtil.toast(GamePlayActivity.this, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Only transport failures arrive here; bad JSON in a reply is logged in
						// the catch above.
						CommonUtil.toastConnFailure(GamePlayActivity.this);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
		// A new listener is set on every resume, replacing the previous one.
		connectivityReceiver.bind(this);
		connectivityReceiver
				.setOnNetworkAvailableListener(new ConnectivityReceiver.OnNetworkAvailableListener() {
					// 当网络不可用时，调用的逻辑
					@Override
					public void onNetworkUnavailable() {
						// The animator is created again only when it is missing, and is then
						// reused on later network losses.
						if (rotate == null) {
							rotate = CommonUtil
									.loadProgressAnimation(iv_progress_anim_game_play);
						}
						iv_progress_anim_game_play.setVisibility(View.VISIBLE);
						rotate.start();
					}

					// 当网络连接可用时
					@Override
					public void onNetworkAvailable() {
						if (rotate != null) {
							rotate.end();
						}
						iv_progress_anim_game_play.setVisibility(View.GONE);
					}
				});

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
		// Unbinding while paused stops connectivity callbacks from touching the views when the
		// screen is not in front.
		connectivityReceiver.unbind(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous web page while the WebView has history; otherwise it closes
		// the screen and returns false, and other keys get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack(); // goBack()表示返回webView的上一页面
			return true;
		}
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		finish();
		return false;
	}
}
