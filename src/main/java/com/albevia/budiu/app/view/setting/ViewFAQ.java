/*
 * Shows the FAQ page in a WebView taken from the layout. The page is loaded once in init, not on
 * every entry, and each link tapped in it loads in the same WebView. onCome and onLeave only apply
 * and remove the bar skin, so the page and its history survive leaving and coming back. The back
 * key and the bar's left button step back through web history first and leave the screen only when
 * no history is left.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.albevia.budiu.R;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.api.ServerUrl;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.MonkeyClick;

public class ViewFAQ extends LVCBase implements View.OnClickListener, CallBackClickHandler
{
    
    private WebView faqWeb;
    private DialogUtils mDialog = DialogUtils.getInstance();
    
    public ViewFAQ(Context context)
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
        findViewById(R.id.screen).setOnClickListener(this);
        // The layout must provide web_faq as a WebView; this cast and every later use depend on
        // it.
        faqWeb = (WebView) findViewById(R.id.web_faq);
        faqWeb.getSettings();
        faqWeb.loadUrl(ServerUrl.of("https://company.example/m/questions"));
        faqWeb.setWebViewClient(new WebViewClient()
        {
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                
                // Each link loads in this same WebView, and returning true stops the WebView from
                // loading it by itself.
                view.loadUrl(url);
                return true;
            }
            
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // 页面加载结束
                super.onPageFinished(view, url);
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }
        });
        // A plain WebChromeClient with its default behaviour.
        faqWeb.setWebChromeClient(new WebChromeClient());
        
    }
    
    @Override
    public void onCome()
    {
        // Only the skin is refreshed on entry; the page loaded in init is not reloaded.
        changeSkin();
        
    }
    
    @Override
    public void onLeave()
    {
        delSkin();
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean rtn = false;
        // The back key first walks back through the WebView's history and goes on to LVCBase only
        // when no history is left.
        if (keyCode == KeyEvent.KEYCODE_BACK && faqWeb.canGoBack())
        {
            faqWeb.goBack();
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
        // Shows the left button with the white back drawable and passes it to SkinTools under
        // "common_top_leftwhite" with true; delSkin repeats the call with false.
        SkinTools.getSkinDrawable(Bar.showLeftView(this,
                1,
                R.drawable.common_top_leftwhite),
                "common_top_leftwhite",
                1,
                true);
        
        Bar.showTitleView(this, R.string.faq);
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
        // Passes the click to MonkeyClick with this view as the CallBackClickHandler, and
        // onClickMonkey does the handling.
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
                    // Goes back in web history if there is any; otherwise asks activity_main to
                    // update with view_action_type 3.
                    if (faqWeb.canGoBack())
                    {
                        faqWeb.goBack();
                    }
                    else
                    {
                        rqt.putExtra("view_action_type", 3);
                        updateView(R.id.activity_main, rqt);
                    }
                    break;
                
                case R.id.web_faq:
                    if(faqWeb.canGoBack()){
                    }
                      
                    
                    break;

                // Clicks on the screen view registered in init match no case and end here.
                default:
                    break;
            }
        }
    }
    
}
