/*
 * Screen that shows a partner advert in a WebView and, when the back area of its title bar is
 * tapped, routes the user on to the guide, login or main screen. The advert URL is the first
 * AdInfo cached in Constants under "cooperation_ad", loaded again each time the screen resumes,
 * and the page's title replaces the bar title. On creation it registers with ComponentControler
 * under its layout id, though its request callbacks are empty. Routing reads flags from AppData;
 * when stored user JSON holds babies, it caches the user, fixes the current baby and queues avatar
 * downloads.
 */
package com.albevia.budiu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.app.bean.AdInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.framework.api.ServerUrl;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.ComponentControler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.ui.UIObservable;
import com.albevia.budiu.framework.ui.UIObservableHandler;
import com.albevia.budiu.framework.utils.FileUtil;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

/**
 * 通过WebView展示合作广告页面
 */
public class CooperationActivity extends Activity implements UIObservableHandler, View.OnClickListener {

    private static final String TAG = CooperationActivity.class.getSimpleName();
    /**
     * 组件管家提供的唯一标志
     */
    private int mIdentity = -1;
    /**
     * 获取唯一标志
     */
    public int getIdentity() {
        return mIdentity;
    }
    /**
     * 设置组件的标志
     * @param param
     */
    public void setIdentity(int param) {
        mIdentity = param;
    }
    /**
     * 观察者对象
     */
    private UIObservable mObservable;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent");
    }
    /**
     * 展示广告网页的WebView对象
     */
    private WebView web_cooperation;
    /**
     * Activity标题框
     */
    private RelativeLayout tittlelayout;
    /**
     * 标题内容
     */
    private TextView tittletv;
    /**
     * 标题栏左边的图片
     */
    private ImageView left_img;

    private RelativeLayout leftLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // The activity's resource id serves as its identity. It is the key under which
        // ComponentControler holds this observer and the id sent with the avatar download
        // requests.
        setIdentity(R.id.activity_cooperation);
        mObservable = new UIObservable();
        mObservable.registObserver();
        ComponentControler.getInstance().addUIObservable(getIdentity(), this);
        setContentView(R.layout.activity_cooperation);

        tittlelayout = (RelativeLayout) findViewById(R.id.bar_ll_title);
        leftLayout = (RelativeLayout) findViewById(R.id.bar_rl_left);
        tittletv = (TextView) findViewById(R.id.bar_tv_title);
        left_img = (ImageView) findViewById(R.id.bar_iv_left);
        web_cooperation = (WebView) findViewById(R.id.web_cooperation);
        // 添加监听事件
        leftLayout.setOnClickListener(CooperationActivity.this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // The title bar is reset on every resume, and the title stays empty until onReceivedTitle
        // supplies the page title.
        leftLayout.setVisibility(View.VISIBLE);
        tittlelayout.setVisibility(View.VISIBLE);
        tittletv.setVisibility(View.VISIBLE);
        // 设置默认的标题内容
        tittletv.setText("");
        // 设置左边的返回图片
        left_img.setImageResource(R.drawable.common_top_leftwhite);
        // 根据缓存的广告位信息加载网页
        AdInfo[] adInfo = (AdInfo[]) Constants.getObject("cooperation_ad");

        // enable JavaScript
        web_cooperation.getSettings().setJavaScriptEnabled(true);
        // Only the first cached ad entry is used, and the page is loaded again on every resume,
        // not just once in onCreate.
        web_cooperation.loadUrl(adInfo[0].url);
        // 点击的链接在当前WebView中打开
        web_cooperation.setWebViewClient(
                new WebViewClient() {
                    // 重写点击事件
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Loading the URL here and returning true keeps every clicked link inside
                        // this WebView instead of passing it to another app.
                        view.loadUrl(url);
                        return true;
                    }

                    // Web网页加载完成
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                    }

                    // Web网页开始加载
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }
                }
        );
        // 用网页的标题作为界面标题
        web_cooperation.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The callback replaces the bar text with the page's own title once the page
                // reports it.
                tittletv.setText(title);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // After destruction the content is swapped for the activity_null layout, which detaches
        // the WebView and title views from the window.
        setContentView(R.layout.activity_null);
    }

    /**
     * The UIObservableHandler callbacks are empty, so this screen does nothing with requests,
     * including the avatar downloads it queues itself.
     */
    @Override
    public void updateView(int target, Request data) {
    }

    @Override
    public void viewHandle(Request rqt) {
    }

    @Override
    public void netHandle(Request rqt) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_rl_left:
                // This is the only caller and it always passes true, so the branch that restores
                // the last run scene is never reached from this screen.
                switchScene(true);
                break;
            default:
                break;
        }
    }

    /**
     * 根据本地保存的状态跳转到引导、登录或主界面，并结束当前界面
     *
     * @param first
     */
    private void switchScene(boolean first) {
        Log.v(TAG, "switchScene");
        // 本地获取是否是首次登录的标志
        boolean firstlogin = AppData.getInstance().getBoolean("app_first_login", true);
        if (firstlogin) {
            Log.v(TAG, "switchScene firstlogin");
            Intent intent = new Intent(this, GuideActivity.class);
            this.startActivity(intent);
        } else {
            Intent intent = new Intent();
            if (first) {
                Log.v(TAG, "switchScene first");
                String run_scene = AppData.getInstance().getString("app_run_scene");
                // Because of && short-circuiting, isEntryMainScene and its side effects (caching
                // the user, queueing downloads) run only when the last scene was not login. Main
                // is chosen only if that call finds at least one baby.
                if (!"app_scene_login".equals(run_scene)
                        && isEntryMainScene(AppData.getInstance().getString("user_info_on_local"))) {
                    intent.setClass(this, MainActivity.class);
                } else {
                    intent.setClass(this, LoginActivity.class);
                }
            } else {
                Log.v(TAG, "switchScene resume scene");
                String run_scene = AppData.getInstance().getString("app_run_scene");
                // A missing or unrecognised scene value falls through to MainActivity.
                if ("app_scene_guide".equals(run_scene)) {
                    intent.setClass(this, GuideActivity.class);
                } else if ("app_scene_login".equals(run_scene)) {
                    intent.setClass(this, LoginActivity.class);
                } else {
                    intent.setClass(this, MainActivity.class);
                }
            }
            this.startActivity(intent);
        }
        // The activity finishes on every path, the guide path included.
        this.finish();
    }
    /**
     * 获取sp中是否有用户数据，如果有则保存用户信息并下载头像
     *
     * @param result
     */
    private boolean isEntryMainScene(String result) {
        // Returns true only when the JSON's "data" member maps to a user with a non-empty
        // babylist; a null or empty string returns false right away.
        boolean entered = false;
        if (result != null && !TextUtils.isEmpty(result)) {
            JsonParser parser = new JsonParser();
            JsonObject obj = (JsonObject) parser.parse(result);
            Gson gson = new Gson();
            // The user is cached in Constants even when it has no babies, in which case the method
            // still returns false.
            final UserInfo info = gson.fromJson(obj.get("data"), UserInfo.class);
            if (info != null) {
                Constants.putObject("obj_cur_user_info", info);
                if (info.babylist != null && info.babylist.length > 0) {
                    final String pid = AppData.getInstance().getString("user_phone");
                    String cur_baby_mac = AppData.getInstance().getString("cur_baby_mac");
                    // With no saved current baby, the first entry's mac is used. For example, with
                    // babies of mac "m1" and "m2" and nothing saved, the choice is "m1" and the
                    // loop writes "m1" back. If the first entry's mac is empty, the loop writes
                    // nothing.
                    if (cur_baby_mac == null) {
                        cur_baby_mac = info.babylist[0].mac; // 第一个宝贝
                    }
                    for (int i = 0; i < info.babylist.length; i++) {
                        // 保存当前操作的宝贝
                        if (info.babylist[i] != null && !TextUtils.isEmpty(info.babylist[i].mac) &&
                                info.babylist[i].mac.equals(cur_baby_mac)) {
                            AppData.getInstance().putString("cur_baby_mac", info.babylist[i].mac);
                        }
                    }
                    // Downloads are posted to UIHandler, so they run after this method returns, by
                    // which time switchScene has already called finish; pid and info are captured
                    // as finals for that.
                    UIHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // 在用户目录下下载用户和宝贝的头像
                            if (AppContext.getInstance().getDirectoryManager().getDir(DirType.USER) != null) {
                                String path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER)
                                        + File.separator + MD5Utils.getMD5(pid);
                                FileUtil.mkdirs(path);
                                // Icon paths from the server are appended directly to this base
                                // URL.
                                String yp_http = ServerUrl.of("http://images.example");
                                // 用户有头像时下载用户头像
                                if (!TextUtils.isEmpty(info.hicon)
                                        && !"null".equals(info.hicon)) {
                                    NetAPI.requestDownloadUserImg(getIdentity(),
                                            yp_http + info.hicon,
                                            path + File.separator + MD5Utils.getMD5(pid) + ".jpg");
                                }
                                for (int i = 0; i < info.babylist.length; i++) {
                                    if (info.babylist[i] != null && !TextUtils.isEmpty(info.babylist[i].baby_icon)
                                            && !TextUtils.isEmpty(info.babylist[i].mac)
                                            && !"null".equals(info.babylist[i].baby_icon)) {
                                        // 请求下载宝贝的头像
                                        NetAPI.requestDownloadBabyImg(getIdentity(),
                                                yp_http + info.babylist[i].baby_icon,
                                                path + File.separator + MD5Utils.getMD5(pid + info.babylist[i].mac) + ".jpg");
                                    }
                                }
                            }
                        }
                    });
                    // Returns true as soon as the baby list is non-empty, whether or not any
                    // download was actually queued.
                    entered = true;
                }
            }
        }
        return entered;
    }
}
