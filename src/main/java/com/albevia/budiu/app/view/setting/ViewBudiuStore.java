/*
 * Hosts the in-app store page in a WebView that is built once, the first time the view is entered,
 * and reloaded from the store URL on every entry. A shared DialogUtils progress dialog is shown
 * before each load and dismissed when a page finishes. Every link tap is intercepted: tel links
 * ask for confirmation before opening the dialer, mp4 links on Huawei devices go to an outside
 * app, and anything else loads in the same WebView. Leaving the view deletes the web cache
 * databases and directories, so onCome recreates the cache directory on each entry. The back key
 * and the bar's left button both step back through web history before leaving the screen.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.albevia.budiu.R;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.api.ServerUrl;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.utils.MyWebChromeClient;

import java.io.File;

public class ViewBudiuStore extends LVCBase implements View.OnClickListener, CallBackClickHandler
{
    
    /**
     * Stays null until the first onCome and is then reused on later entries; onKeyDown and
     * onClickMonkey use it without a null check, so they rely on onCome having run first.
     */
    private WebView storeWeb;
    private String TAG = ViewBudiuStore.class.getSimpleName();
    /**
     * Singleton dialog helper, shared by the page-load progress indicator and the tel confirmation
     * dialog.
     */
    private DialogUtils mDialog = DialogUtils.getInstance();
    
    public ViewBudiuStore(Context context)
    {
        super(context);
        
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.color_bg);
    }
    
    @Override
    public void init()
    {
        super.init();
        
        ((RelativeLayout) findViewById(R.id.bar_rl_left)).setOnClickListener(this);
    }
    
    /**
     * Suffix appended to the app's files directory; that one path is used both as the WebView
     * database path and as the app cache path, and clearWebViewCache removes it.
     */
    private final static String APP_CACAHE_DIRNAME = "/webcache";
    
    @Override
    public void onCome()
    {
        changeSkin();
        
        String cacheDirPath = getContext().getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
        // The directory is deleted on every onLeave, so it has to be recreated here on each entry,
        // not only when the WebView is first built.
        if (!new File(cacheDirPath).exists())
        {
            new File(cacheDirPath).mkdirs();
        }
        
        if (storeWeb == null)
        {
            // Built with the current activity from AppContext rather than this view's own context;
            // later entries keep this instance and its history.
            storeWeb = new WebView(AppContext.getInstance().getCurAct());
            // 启用DOM存储
            storeWeb.getSettings().setDomStorageEnabled(true);
            // 设置数据库缓存路径
            storeWeb.getSettings().setDatabaseEnabled(true);
            storeWeb.getSettings().setDatabasePath(cacheDirPath);
            // 启用应用缓存
            storeWeb.getSettings().setAppCachePath(cacheDirPath);
            storeWeb.getSettings().setAppCacheEnabled(true);
            // 使用默认缓存模式
            storeWeb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            // WebSettings 对象的各种属性设置
            final WebSettings webSeting = storeWeb.getSettings();
            // 启用JavaScript
            webSeting.setJavaScriptEnabled(true);
            // 设置WebChromeClient类
            storeWeb.setWebChromeClient(new MyWebChromeClient());
            // 设置WebViewClient类
            storeWeb.setWebViewClient(new WebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, final String url)
                {
                    // tel 链接弹框确认后跳转到拨号界面
                    if (url != null && "tel".equals(url.substring(0, 3)))
                    {
                        // Drops the first four characters, the "tel:" prefix, and then rebuilds
                        // the URI, so "tel:4001234567" gives phoneNumber "4001234567" and weburl
                        // "tel:4001234567", which is also the dialog's message text.
                        String phoneNumber = url.substring(4, url.length());
                        final String weburl = "tel:" + phoneNumber;
                        // The dialog is posted through UIHandler instead of being shown directly
                        // inside the WebViewClient callback.
                        UIHandler.getInstance().post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mDialog.showDialogCBB(true,
                                        weburl,
                                        String.format(getResources().getString(R.string.ok)),
                                        String.format(getResources().getString(R.string.cancel)),
                                        // 确认拨号按钮监听
                                        new OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View arg0)
                                            {
                                                mDialog.DisMissDialog();
                                                // ACTION_DIAL opens the dialer with the number
                                                // already filled in; it does not place the call.
                                                Intent intent = new Intent(Intent.ACTION_DIAL,
                                                        Uri.parse(weburl));
                                                // Sets FLAG_ACTIVITY_NEW_TASK so the dialer is
                                                // started in its own task.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                AppContext.getInstance()
                                                        .getCurAct()
                                                        .startActivity(intent);
                                            }
                                        },
                                        // 取消返回按钮监听
                                        new OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View arg0)
                                            {
                                                mDialog.DisMissDialog();
                                            }
                                        });
                            }
                        });
                    }
                    else
                    {
                        Log.d(TAG, url);
                        // On devices whose brand is Huawei, URLs ending in "mp4" are handed to an
                        // outside app through openBrowser; every other URL, including mp4 on other
                        // brands, loads in this WebView.
                        if(Build.BRAND.equalsIgnoreCase("Huawei")&&url.endsWith("mp4"))
                            openBrowser(url);
                        else
                        view.loadUrl(url);
                    }
                    // Returning true for every URL stops the WebView from loading it by itself,
                    // because each branch above has already handled it.
                    return true;
                }
                
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    // 页面加载结束
                    super.onPageFinished(view, url);
                    // Closes the progress dialog opened in onCome; this runs on every finished
                    // page, including pages reached through links.
                    mDialog.DisMissPDnow();
                }
                
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    super.onPageStarted(view, url, favicon);
                }
            });
            
            // The layout must contain the web_budiu_store LinearLayout; the WebView is added to it
            // only once, when it is created.
            LinearLayout ll = (LinearLayout) findViewById(R.id.web_budiu_store);
            ll.addView(storeWeb);
        }
        // Shown on every entry; only onPageFinished dismisses it.
        mDialog.showPDnow("正在提交数据请稍候...");
        storeWeb.loadUrl(ServerUrl.of("https://m-mall.company.example"));
    }
    
    
    /**
     * Passes the URL to whichever app handles ACTION_VIEW, started from the current activity in
     * AppContext.
     */
    private void openBrowser(String url)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        AppContext.getInstance().getCurAct().startActivity(intent);
    }

    @Override
    public void onLeave()
    {
        delSkin();
        // Runs after delSkin and before super.onLeave, and removes the cache that onCome set up.
        clearWebViewCache();
        super.onLeave();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean rtn = false;
        // The back key first walks back through the WebView's history; only when no history is
        // left does the key go on to LVCBase.
        if (keyCode == KeyEvent.KEYCODE_BACK && storeWeb.canGoBack())
        {
            storeWeb.goBack();
            rtn = true;
        }
        else
        {
            rtn = super.onKeyDown(keyCode, event);
        }
        
        return rtn;
    }
    
    @Override
    public void viewHandle(Request data)
    {
        
    }
    
    @Override
    public void netHandle(Request data)
    {
        
    }
    
    @Override
    public void onSkinChange()
    {
        changeSkin();
    }
    
    public void changeSkin()
    {
        // Shows the bar's left button with the white back drawable and passes it to SkinTools
        // under "common_top_leftwhite" with the flag true; delSkin makes the same call with false.
        SkinTools.getSkinDrawable(Bar.showLeftView(this,
                1,
                R.drawable.common_top_leftwhite),
                "common_top_leftwhite",
                1,
                true);
        
        Bar.showTitleView(this, R.string.budiu_store);
    }
    
    public void delSkin()
    {
        SkinTools.getSkinDrawable(Bar.showLeftView(this,
                1,
                R.drawable.common_top_leftwhite),
                "common_top_leftwhite",
                1,
                false);
    }
    
    @Override
    public void onClick(View v)
    {
        // Passes the click to MonkeyClick with this view as the CallBackClickHandler; the actual
        // handling is in onClickMonkey.
        MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
    }
    
    @Override
    public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent,
            View v, int position)
    {
        if (v != null)
        {
            // 申明请求
            Request rqt = new Request();
            switch (v.getId())
            {
            // 左侧按钮
                case R.id.bar_rl_left:
                    // Follows the same rule as the back key: go back in web history if there is
                    // any, otherwise ask activity_main to update with view_action_type 3.
                    if (storeWeb.canGoBack())
                    {
                        storeWeb.goBack();
                    }
                    else
                    {
                        rqt.putExtra("view_action_type", 3);
                        updateView(R.id.activity_main, rqt);
                    }
                    break;
                
                default:
                    break;
            }
        }
    }
    
    /**
     * description:清除缓存数据
     */
    public void clearWebViewCache()
    {
        
        // 清理Webview缓存数据库
        try
        {
            // Deletes the named WebView databases; any exception is only printed, so the file
            // cleanup below still runs.
            getContext().deleteDatabase("webview.db");
            getContext().deleteDatabase("webviewCache.db");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // 清空Webview缓存文件
        File appCacheDir = new File(getContext().getFilesDir().getAbsolutePath()
                + APP_CACAHE_DIRNAME);
        // Two directories are cleared: webcache under the files directory and webviewCache under
        // the cache directory.
        File webviewCacheDir = new File(getContext().getCacheDir().getAbsolutePath()
                + "/webviewCache");
        
        // 删除webview 缓存目录
        if (webviewCacheDir.exists())
        {
            deleteFile(webviewCacheDir);
        }
        
        // 删除应用缓存目录
        if (appCacheDir.exists())
        {
            deleteFile(appCacheDir);
        }
    }
    
    /**
     * Deletes recursively: a directory's children are removed first, and the final delete then
     * removes the emptied directory itself; a path that does not exist is skipped.
     */
    public void deleteFile(File file)
    {
        if (file.exists())
        { // 判断文件是否存在
            if (file.isFile())
            { // 判断是否是文件
                file.delete(); // 删除文件
            }
            else if (file.isDirectory())
            { // 否则如果它是一个目录
                File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++)
                { // 遍历目录下所有的文件
                    deleteFile(files[i]); // 把每个文件用这个方法进行迭代
                }
            }
            file.delete();
        }
    }
}
