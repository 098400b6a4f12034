/*
 * Shows the web page named by the "url" intent extra in a WebView. When an ad promotion is passed
 * in, it also shows a share bar that posts the promotion to Qzone, QQ, Sina Weibo, a WeChat chat
 * or WeChat Moments. onCreate reads the extras and creates the WeChat API before init builds the
 * views, wires the share buttons, configures the WebView and then loads the page. Qzone, QQ and
 * Weibo shares go through OnekeyShare, and Weibo results come back as toasts through
 * shareTipsHandle. WeChat shares first load the share image through the image cache, then build
 * and send a webpage request.
 */
package com.obbera.oneschool.base.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obbera.onekeyshare.OnekeyShare;
import com.obbera.oneschool.R;
import com.obbera.oneschool.ads.bean.AdPromotion;
import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.utils.ImageUtil;
import com.obbera.oneschool.base.utils.SdcardUtils;
import com.obbera.oneschool.base.utils.StringUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.utils.VersionUtil;
import com.obbera.oneschool.base.view.XYToast;
import com.obbera.oneschool.module.wxapi.BitmapCompressor;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义WebviewActivity
 * @ClassName: CustomWebviewActivity
 *
 */
public class CustomWebviewActivity extends BaseActivity {
	/**
	 * Scene codes passed to shareWechatOrMoment; its checks compare eventType against the literals
	 * 1 and 2, so these values must stay as they are.
	 */
	public static final int SHARE_WECHAT = 1;
	public static final int SHARE_MOMENT = 2;
	/**
	 * Message codes for shareTipsHandle, sent from the Weibo share callback.
	 */
	private static final int SHARE_ERROR = 3;
	private static final int SHARE_COMPLETE = 4;
	private static final int SHARE_CANCLE = 5;
	/** 小友进入帖子 */
	public static final String XIAOYOU_CALLBACK = "erciyuan://?";
	/**
	 * The value of the "action" query parameter that makes a callback link open a post detail
	 * screen.
	 */
	public static final String RUNTO_POST_DETAIL = "2";
	
	/** 显示的webview */
	private WebView webView;
	private String url;
	/**
	 * Set only when the intent carries "promotion"; when null, the share bar is hidden, and every
	 * share listener reads from it.
	 */
	private AdPromotion promotion;
	private LinearLayout shareLinearLayout;
	private LinearLayout shareSinaLinearLayout;
	private LinearLayout shareQQLinearLayout;
	private LinearLayout shareQzoneLinearLayout;
	private LinearLayout shareWechatLinearLayout;
	private LinearLayout shareWechatMomentLinearLayout;
	/**朋友圈占位图片  */
	private ImageView emptyLoadImageView;
	
	/**
	 * Created in onCreate before init runs, and registered with the app id each time a WeChat
	 * share image finishes loading.
	 */
	private IWXAPI api; 
	
	private View customWebviewView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customWebviewView = LayoutInflater.from(this).inflate(
				R.layout.custom_webview, null);
		this.setContentView(customWebviewView);
		url = getIntent().getStringExtra("url");
		// Must run before init, because initViews decides from promotion whether to hide the share
		// bar.
		if(getIntent().hasExtra("promotion")) { // 传入了广告信息
			promotion = (AdPromotion) getIntent().getSerializableExtra("promotion");
		}
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		init();
	}
	
	@Override
	protected void clearMemory() {
	}
	@Override
	protected void reLoadAfterMemory() {
	}
	
	private void init() {
		initViews();
		loadUrl();
	}
	
	/**
	 * 置入网址
	 */
	private void loadUrl() {
		webView.loadUrl(url);
	}
	
	
	private void initViews() {
		shareLinearLayout = (LinearLayout) this.findViewById(R.id.ll_share);
		webView = (WebView) this.findViewById(R.id.wv_web);
		shareSinaLinearLayout = (LinearLayout) this.findViewById(R.id.ll_share_sina);
		shareQQLinearLayout = (LinearLayout) this.findViewById(R.id.ll_share_qq);
		shareWechatLinearLayout = (LinearLayout) this.findViewById(R.id.ll_share_wechat);
		shareWechatMomentLinearLayout = (LinearLayout) this.findViewById(R.id.ll_share_wechat_moment);
		shareQzoneLinearLayout = (LinearLayout) this.findViewById(R.id.ll_qzone);
		emptyLoadImageView = (ImageView) this.findViewById(R.id.iv_empty_load_image);
		setTitleMode(1);
		// Without a promotion the whole share bar is gone, so none of the share buttons wired
		// below can be tapped.
		if(promotion == null) {
			shareLinearLayout.setVisibility(View.GONE);
		}
		else {
			setTitle(promotion.getTitle());
		}
		
		shareQzoneLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				OnekeyShare oks = new OnekeyShare();
				oks.setTitle(promotion.getTitle());
				oks.setTitleUrl(promotion.getUrl());
				oks.setUrl(promotion.getUrl());
				String path = SdcardUtils.getInstance().getPicPath() + "tempShare.jpg";
				oks.setImageUrl(promotion.getShareImageUrl());
				String text = promotion.getShareText();
				// The text budget is 140 characters minus the url length plus 3. With a
				// 40-character url and 120-character text, 160 > 140, so the text keeps 97
				// characters plus "...". With a url of 137 or more characters the budget drops to
				// 0 and the text becomes just "...".
				int count = 0;
				count += promotion.getUrl().length() + 3;
				if(text.length() + count > 140) {
					int preSubLength = (140 - count);
					if(preSubLength < 0) {
						preSubLength = 0;
					}
					text = text.substring(0, preSubLength) + "...";
					if(preSubLength == 0) {
						text = text.substring(0, Math.min(text.length(), 140));
					}
				}
				// If the shortened text is empty, the site label is sent in its place.
				oks.setText(TextUtils.isEmpty(text)?"次元":text);
				oks.setSite("次元");
				oks.setSiteUrl("http://app.example");
				oks.setSilent(true);
				oks.setPlatform(QZone.NAME);
				oks.setDialogMode();
				oks.disableSSOWhenAuthorize();
				oks.show(CustomWebviewActivity.this);
			}
		});
		
		shareSinaLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String sinaImageUrl = promotion.getShareSinaImageUrl();
				// The SDK is initialized and the Weibo developer info from ToolUtil is set on
				// every tap, before the share is built.
				ShareSDK.initSDK(CustomWebviewActivity.this, "YOUR_SHARESDK_APP_KEY");
				HashMap<String, Object> params = ToolUtil.getSinaShareParams();
				ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, params);
				OnekeyShare oneKeyShareSinaSingle = new OnekeyShare();
		 		oneKeyShareSinaSingle.setPlatform(SinaWeibo.NAME);
		 		String url = promotion.getUrl();
		 		// The Weibo text carries the url at its end and is not shortened the way the QQ
		 		// and Qzone texts are.
		 		String text = promotion.getShareText() + " @示例APP " + url;
		 		oneKeyShareSinaSingle.setTitle(promotion.getTitle());
		 		oneKeyShareSinaSingle.setText(text);
		 		oneKeyShareSinaSingle.setSilent(false);
		 	    oneKeyShareSinaSingle.setDialogMode();
		 	    // The callbacks only post a code to shareTipsHandle, which then shows the matching
		 	    // toast.
		 	    oneKeyShareSinaSingle.setCallback(new PlatformActionListener() {
					
					@Override
					public void onError(Platform platform, int action, Throwable arg2) {
						shareTipsHandle.sendEmptyMessage(SHARE_ERROR);
						
					}
					
					@Override
					public void onComplete(Platform platform, int action, HashMap<String, Object> arg3) {
						shareTipsHandle.sendEmptyMessage(SHARE_COMPLETE);
					}
					
					@Override
					public void onCancel(Platform platform, int action) {
						shareTipsHandle.sendEmptyMessage(SHARE_CANCLE);
					}
				});
		 	   // An image is attached only when the promotion has a Weibo-specific image url.
		 	   if(!TextUtils.isEmpty(sinaImageUrl)) {
		 		  oneKeyShareSinaSingle.setImageUrl(sinaImageUrl);
		 	   }
			   oneKeyShareSinaSingle.show(CustomWebviewActivity.this);
					
			}
		});
		
		shareQQLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OnekeyShare oks = new OnekeyShare();
				oks.setTitle(promotion.getTitle());
				oks.setTitleUrl(promotion.getUrl());
				oks.setUrl(promotion.getUrl());
				String path = SdcardUtils.getInstance().getPicPath() + "tempShare.jpg";
				oks.setImageUrl(promotion.getShareImageUrl());
				String text = promotion.getShareText();
				int count = 0;
				count += promotion.getUrl().length() + 3;
				// Uses the same 140-character budget as the Qzone share, but an empty result is
				// passed on as it is.
				if(text.length() + count > 140) {
					int preSubLength = (140 - count);
					if(preSubLength < 0) {
						preSubLength = 0;
					}
					text = text.substring(0, preSubLength) + "...";
					if(preSubLength == 0) {
						text = text.substring(0, Math.min(text.length(), 140));
					}
				}
				oks.setText(text);
				oks.setSite(getResources().getString(R.string.app_name));
				oks.setSiteUrl("http://app.example");
				oks.setSilent(true);
				oks.setPlatform(QQ.NAME);
				oks.setDialogMode();
				oks.disableSSOWhenAuthorize();
				oks.show(CustomWebviewActivity.this);
			}
		});
		
		shareWechatLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareWechatOrMoment(SHARE_WECHAT);
			}
		});
		
		shareWechatMomentLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareWechatOrMoment(SHARE_MOMENT);
			}
		});
		
		setWebview();
	}

	/**
	 * 根据不同事件切换
	 * @param eventType
	 */
	public void shareWechatOrMoment(final int eventType) {
		// Loads the share image into the placeholder ImageView. The WeChat request is built only
		// in onResourceReady, so nothing is sent when the image fails to load.
		String url = promotion.getShareImageUrl();
		ImageCacheManager.getInstance().getImage(url, emptyLoadImageView, R.drawable.hui, R.drawable.hui, R.drawable.hui, new RequestListener<String, Bitmap>() {

			@Override
			public boolean onException(Exception arg0, String arg1, Target<Bitmap> arg2, boolean arg3) {
				UIHelper.ToastBadMessage(R.string.toast_get_image_failed);
				return false;
			}

			@Override
			public boolean onResourceReady(Bitmap bitmap, String arg1, Target<Bitmap> arg2, boolean arg3, boolean arg4) {
				api.registerApp("YOUR_WECHAT_APP_ID");
				// A Moments share stops only when WeChat is both not installed and too old for
				// Moments. A chat share stops whenever WeChat is not installed.
				if(!isWechatIns() && !isWechatSupport() && eventType == 2) {
					UIHelper.ToastBadMessage(R.string.wechat_fail);
					return false;
				}
				if(!isWechatIns() && eventType == 1) {
					UIHelper.ToastBadMessage(R.string.wechat_fail);
					return false;
				}
					
				
				int mTargetScene = eventType == 1? SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
				WXWebpageObject wap = new WXWebpageObject();
				wap.webpageUrl = promotion.getUrl();
				WXMediaMessage msg = new WXMediaMessage(wap);
				String text = promotion.getShareText();
				// A 200-character text becomes its first 137 characters plus "...", which is 140
				// in all. A null text is passed on unchanged.
				if(text != null && text.length() > 140) {
					text = text.substring(0,137) + "...";
				}
				msg.title = promotion.getTitle();
				msg.description = text;
				
			    // The bitmap is written to a fixed cache file and read back for the thumbnail. If
			    // saving or reading fails, a bundled drawable is used, which is then shrunk in
			    // memory and converted to bytes for thumbData.
			    String savePath = SdcardUtils.getInstance().getPicPath() + "share_cache.jpg";
			    boolean isSaved = ImageUtil.saveBitmap(savePath, bitmap);
			    // 缩略图只用保存后重新读取的图片，读取失败时用默认图
			    Bitmap thumbBitmap = null;
			    if(isSaved) {
			    	thumbBitmap = ImageUtil.loadBitmap(CustomWebviewActivity.this, savePath);
			    }
				if(thumbBitmap == null) {
					thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yx_share_to_friend);
				}
				thumbBitmap = ImageUtil.compressBitmapMemorySizeFromByteArray(thumbBitmap);
				msg.thumbData = BitmapCompressor.compressToBytes(thumbBitmap, true);
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = mTargetScene;
				api.sendReq(req);
				
				// Returning false lets Glide still put the bitmap into emptyLoadImageView as
				// usual.
				return false;
			}
			
		});
	}
	
	private String buildTransaction(final String type) {
		// Builds the type followed by the current milliseconds, so each tap sends a request with
		// its own transaction id.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	private boolean isWechatIns() {
		return api.isWXAppInstalled();
	}
	
	private boolean isWechatSupport() {
		// Moments sharing needs WeChat to report an API level of at least the timeline-supported
		// level.
		return api.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT;
	}
	
	/**
	 * 分享提示
	 */
	@SuppressLint("HandlerLeak")
	private Handler shareTipsHandle = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case SHARE_ERROR:
				// Removes the stored Sina Weibo account before showing the retry message.
				ShareSDK.getPlatform("SinaWeibo").removeAccount();
				XYToast.makeText(CustomWebviewActivity.this, "分享失败请重试", 1).show();
				break;
			case SHARE_COMPLETE:
				XYToast.makeText(CustomWebviewActivity.this, "分享成功", 1).show();
				break;
			case SHARE_CANCLE:
				XYToast.makeText(CustomWebviewActivity.this, "分享取消", 1).show();
				break;
			default:
				break;
			}
		}
	};
	
	
	
	
	
	/**
	 * 设置webview
	 */
	private void setWebview() {
		// Turns on JavaScript, wide viewport, the database and plugins. It then appends "
		// ciyocon/" and the app version name to the default user agent, so every page request
		// identifies the app and its version.
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		String ua = webSettings.getUserAgentString() + " ciyocon/" + VersionUtil.getAppVersionName();
		webSettings.setUserAgentString(ua);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links starting with the callback prefix are parsed as a query string and never
				// loaded. For example, action=2 with a numeric pid opens that post, while a
				// missing or non-numeric pid, or any other action, is consumed silently.
				if(url.startsWith(XIAOYOU_CALLBACK)) {
					Map<String, String> hashMap = StringUtil.URLRequest(url.substring(XIAOYOU_CALLBACK.length(), url.length()));
					if(hashMap != null && RUNTO_POST_DETAIL.equals(hashMap.get("action"))) {
						String id = hashMap.get("pid");
						if(id != null) {
							long postId;
							try {
								postId = Long.parseLong(id.trim());
							} catch (NumberFormatException e) {
								return true;
							}
							ActivityLauncher.startToNewsDetailActivity(CustomWebviewActivity.this, postId, false);
						}
					}
					return true;
				}
				// Any other link loads in this same WebView, and returning true keeps the
				// navigation inside the activity.
				webView.loadUrl(url);
				return true;
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		if (webView != null) {
			// Hides the WebView before destroying it, then lets the base activity finish its own
			// teardown.
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setVisibility(View.GONE);
			webView.destroy();
		}
		super.onDestroy();
	}
}
