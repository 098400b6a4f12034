/*
 * Launch screen. It first drops a copy that is not the task root, relaunching "obbera"-scheme
 * links if needed, then prepares storage, asks the server for splash settings and records the
 * first start time. A response with code 0 loads its image, sized to the screen, with Glide and
 * starts a visible skip countdown; any failure shows the bundled default image with a hidden,
 * shorter timer. The timer's end, the skip button and a tap on the ad all go to enterMainActivity,
 * which cancels the timer and opens XiaoyouMainActivity, directly or after loading the logged-in
 * user, and passes along the ad target and any scheme link.
 */
package com.obbera.oneschool.base.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.obbera.oneschool.R;
import com.obbera.oneschool.ads.bean.SplashInfoBean;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.bean.XYUser;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.base.net.GsonRequest;
import com.obbera.oneschool.base.net.RequestManager;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.utils.FileUtil;
import com.obbera.oneschool.base.utils.SdcardUtils;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.module.News.activity.XiaoyouMainActivity;
import com.obbera.oneschool.module.User.manager.UserManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: SplashScreenActivity.java <br/>
 * Package com.obbera.oneschool.base.activity <br/>
 * Description: splash界面
 * 
 */

public class SplashScreenActivity extends BaseActivity {
	private TextView skipAdTextView;
	private ImageView iv_splash;
	private boolean isAdsComplete = false;
	/**
	 * Created on the UI thread by whichever splash path runs; enterMainActivity and onDestroy
	 * cancel it.
	 */
	private Timer adsTimer;

	/**
	 * Runs on the Timer's own thread once per second from the first tick. sec is decremented
	 * before it is checked, so new AdsTimerTask(4, true) shows 跳过3, 跳过2 and 跳过1 at 0, 1 and 2 s
	 * and opens the main screen at 3 s, while (2, false) shows nothing and opens it at 1 s.
	 */
	class AdsTimerTask extends TimerTask {

		private int sec;
		private boolean isShowed;

		public AdsTimerTask( int sec , boolean isShowed ) {
			this.sec = sec;
			this.isShowed = isShowed;
		}

		@Override
		public void run() {
			sec--;
			if ( sec <= 0 ) {
				enterMainActivity( null );
				adsTimer.cancel();
				// The final tick returns here, so it never posts a countdown label of 0.
				return;
			}
			// View changes are posted to the UI thread because this method runs on the Timer's
			// thread.
			skipAdTextView.post( new Runnable(){

				@Override
				public void run() {
					if ( isShowed ) {
						skipAdTextView.setVisibility( View.VISIBLE );
						skipAdTextView.setText( "跳过" + sec );
						// The same skip listener is set again on every tick; it skips the rest of
						// the countdown.
						skipAdTextView.setOnClickListener( new View.OnClickListener(){

							@Override
							public void onClick( View v ) {
								enterMainActivity( null );

							}
						} );

					}
				}
			} );

		}
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.splash_view );
		iv_splash = (ImageView) findViewById( R.id.iv_splash );
		skipAdTextView = (TextView) findViewById( R.id.tv_skip_ad );
		// When this instance is not the task root it finishes, and onCreate stops there.
		handleWithJustAd();
		if ( isFinishing() ) return;
		// Storage paths are set up before the user-info path check and the splash request, both of
		// which run later in onCreate.
		SdcardUtils.getInstance().initStoragePath( this );
		FileUtil.checkAndChangeUserinfoPath( this );
		getLaunchImage();

		ToolUtil.setAppFirstStartTime();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer here stops any later tick from calling enterMainActivity after the
		// screen is gone.
		if ( iv_splash != null ) {
			iv_splash.setImageBitmap( null );
		}
		if ( adsTimer != null ) {
			adsTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged( boolean hasFocus ) {

		super.onWindowFocusChanged( hasFocus );

		// The immersive flags are applied again whenever the window regains focus; the check keeps
		// them to API 19 and later, where IMMERSIVE_STICKY exists.
		if ( hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
			getWindow().getDecorView()
					.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );
		}
	}

	private void handleWithJustAd() {

		if ( !isTaskRoot() ) // 判断该Activity是不是任务空间的源Activity,
								// “非”也就是说是被系统重新拉起来的
		{
			// A non-root copy opened by an "obbera" link first tries to bring the app's existing
			// task forward; if none is found, it starts its own intent again in a new task. It
			// finishes in every case.
			if ( isFromUrlLaunch( getIntent() ) ) {
				boolean isBring = bringTaskToForegroundForUrlLaunch();

				if ( !isBring ) {
					try {
						Intent intent = getIntent();
						intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
						startActivity( intent );
					}
					catch ( Exception e ) {
						e.printStackTrace();
					}
				}
			}

			finish();
			return;// finish()之后该活动会继续执行后面的代码，所以return
		}
	}

	/**
	 * 获取闪屏信息接口
	 */
	public void getLaunchImage() {

		// The screen's pixel sizes become the w and h parts of the image URL suffix; for example,
		// 720x1280 gives "?imageView2/1/w/720/h/1280".
		final String screenWidth = String.valueOf( UIHelper
				.getScreenWidthPix( null ) );
		final String screenHeight = String.valueOf( UIHelper
				.getScreenHeightPix( null ) );
		String url = "http://app.example/v1/app/config/v1/config/ciyo_ios_startupscreen";
		Uri baseUrl = Uri.parse( url );
		Uri.Builder builder = baseUrl.buildUpon();
		// The URL goes through Uri and back to the same string, which serves as both the request
		// URL and its queue tag.
		final String FLAG_URL = builder.build().toString();

		GsonRequest<JSONObject> mGsonRequest = new GsonRequest<JSONObject>(
				0 , FLAG_URL , null , JSONObject.class ,
				new GsonRequest.LZSuccessListener<JSONObject>(){

					@Override
					public void onResponse( JSONObject response ) {
						try {
							int code = response.getInt("code");
							// Any nonzero code switches to the default splash image and skips the
							// ad setup.
							if ( code != 0 ) {
								getFixMeSplash();
								return;
							}
							String indexData = response.getString( "data" );
							Gson gson = new Gson();
							SplashInfoBean info = gson.fromJson( indexData ,
									SplashInfoBean.class );
							final String imageUrl = info.getImageUrl()
									+ "?imageView2/1/w/" + screenWidth + "/h/"
									+ screenHeight;
							if ( iv_splash != null ) {
								Glide
										.with( SplashScreenActivity.this )
										.load( imageUrl ).centerCrop()
										.into( iv_splash );
							}

							final String targetUrl = info.getTargetUrl();

							SplashScreenActivity.this.runOnUiThread( new Runnable(){

								public void run() {
									adsTimer = new Timer();
									adsTimer.schedule( new AdsTimerTask(4 , true) ,
											0 , 1000 );
								}
							} );

							// A tap opens the main screen with the ad's target only when that
							// target is non-empty; otherwise the tap does nothing and the
							// countdown goes on.
							iv_splash.setOnClickListener( new View.OnClickListener(){

								@Override
								public void onClick( View v ) {
									if ( targetUrl != null
											&& !TextUtils.isEmpty( targetUrl ) ) {
										isAdsComplete = true;
										enterMainActivity( targetUrl );
									}
								}
							} );

						}
						catch ( JSONException e ) {
							// Missing "code" or "data" keys also end in the default splash.
							getFixMeSplash();
							return;
						}

					}
				} , new GsonRequest.LZErrorListener(){

					@Override
					public void onErrorResponse( ErrorData error ) {
						getFixMeSplash();
					}
				} );
		// 创建重试策略
		DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
				1000 , -1 , DefaultRetryPolicy.DEFAULT_BACKOFF_MULT );

		// 设置重试策略
		mGsonRequest.setRetryPolicy( retryPolicy );
		// 添加tag
		RequestManager.addToRequestQueue( mGsonRequest , FLAG_URL );

	}

	/**
	 * Returns true only when the intent has data whose scheme is exactly "obbera"; a null intent,
	 * missing data or an empty scheme all give false.
	 */
	private boolean isFromUrlLaunch( Intent intent ) {

		if ( intent == null ) {
			return false;
		}
		if ( intent.getData() == null ) {
			return false;
		}
		if ( TextUtils.isEmpty( intent.getData().getScheme() ) ) {
			return false;
		}

		if ( "obbera".equals( intent.getData()
				.getScheme() ) ) {
			return true;
		}
		return false;
	}

	/**
	 * Goes through the running tasks in order and moves the first one whose top activity belongs
	 * to com.obbera.oneschool to the front. It hands the launch link, or "" when there is none, to
	 * XiaoYouApp.handleSchemeUrl. Returns false when the list is empty or nothing matches.
	 */
	private boolean bringTaskToForegroundForUrlLaunch() {
		ActivityManager am = (ActivityManager) this
				.getSystemService( Context.ACTIVITY_SERVICE );
		List<ActivityManager.RunningTaskInfo> appsInRuneing = am.getRunningTasks(
				Integer.MAX_VALUE );
		if ( appsInRuneing.size() > 0 ) {
			for ( int i = 0 ; i < appsInRuneing.size() ; i++ ) {
				if ( null != appsInRuneing.get( i ).topActivity
						&& "com.obbera.oneschool".equals(
								appsInRuneing.get( i ).topActivity
										.getPackageName() ) ) {
					am.moveTaskToFront( appsInRuneing.get( i ).id ,
							ActivityManager.MOVE_TASK_WITH_HOME );

					boolean isFromUrlLaunch = isFromUrlLaunch( getIntent() );
					XiaoYouApp.getInstance()
							.handleSchemeUrl( isFromUrlLaunch ? getIntent()
									.getData().toString() : "" );
					return true;
				}
			}

		}
		else {
			return false;
		}

		return false;
	}

	private void getFixMeSplash() {
		// Used after any splash-settings failure: it shows the bundled image and starts the short
		// timer with no skip button.
		isAdsComplete = true;
		iv_splash.setImageResource( R.drawable.default_720_1280 );
		SplashScreenActivity.this.runOnUiThread( new Runnable(){

			public void run() {
				adsTimer = new Timer();
				adsTimer.schedule( new AdsTimerTask(2 , false) , 0 , 1000 );
			}
		} );
	}

	/**
	 * Synchronized because it is called from both the Timer thread and click handlers; cancelling
	 * the timer first stops further ticks from calling it again.
	 */
	private synchronized void enterMainActivity( final String url ) {

		adsTimer.cancel();

		// With no login, the main screen opens at once with an operationType extra and, when
		// present, the ad target.
		if ( !ToolUtil.isAlreadyLogin() ) {
			Intent intent = new Intent(this,XiaoyouMainActivity.class);
			intent.putExtra("operationType", 10001);
			if(url!=null && !TextUtils.isEmpty(url)){
				intent.putExtra("splashUrl", url);
			}
			addXiaoyouUrlIfExist(intent);
			startActivity(intent);
			finish();

		} else {
			UserManager.getInstance().getLoginUserAsync(new UserManager.UserCallback(){
				@Override
				public void onErrorResponse(ErrorData error) {
					// If loading the user fails, the splash screen just closes and no main screen
					// is started.
					finish();							
				}

				@Override
				public void onResponse(XYUser response) {
				
					// An empty nickname just closes the splash screen without opening the main
					// screen; a missing stored user still opens it.
					if(response!=null && TextUtils.isEmpty(response.getNickName())){
						finish();
						return;
					}
					Intent mainIntent = new Intent(SplashScreenActivity.this,XiaoyouMainActivity.class);
					if(url!=null && !TextUtils.isEmpty(url)){
						mainIntent.putExtra("splashUrl", url);
					}
				
					addXiaoyouUrlIfExist(mainIntent);
					startActivity(mainIntent);
					finish();
				}
			});

			// Starts right after the async user load begins, without waiting for its callback.
			updateLoginUserInfo();
		}
	}
	

	private void addXiaoyouUrlIfExist( Intent intent ) {
		if ( intent==null ) {
			return;
		}

		// A "obbera" scheme link from the launch intent is passed to the main screen as
		// "xiaoyou_url".
		boolean isFromUrlLaunch = isFromUrlLaunch( getIntent() );
		if(isFromUrlLaunch){
			intent.putExtra("xiaoyou_url", getIntent().getData().toString());
		}
	
	}

	private void updateLoginUserInfo() {
		// A stored "uid" of -1, the default, means there is no user to refresh; otherwise the user
		// is fetched with the flag set to true and no callback.
		long uid = AppSettings.loadLongPreferenceByKey("uid", -1);
		if(uid==-1){
			return;
		}
		UserManager.getInstance().fetchUserById(uid, true, null);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {

	}
}
