/*
 * Full-screen Activity that loads a web page or a stored HTML string into a WebView and returns
 * result code WebResult_ok to its caller on every close. The Intent extras weburl, quiturl and
 * webhtml choose the content. The returnurl parameter inside weburl marks the address that closes
 * the screen when the page navigates to it. The Back key closes the screen directly. The floating
 * button either closes it or, when quiturl is non-empty, shows a loading dialog and sends a
 * request through CommonUtil.sendRequest. BackFuncDo receives the reply and posts it to
 * quitReplyHandler, which decides whether the screen closes.
 */
package com.oblebex.vivo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own CallBack, so the reply from sendRequest arrives in BackFuncDo.
 */
public class WebViewActivity2  extends Activity implements CallBack  {
    private WebView wb;
    private FloatButtonLayout floatBt;
    private Dialog loadingDialog;
    public CallBack mCallBack=null;
    public Context mContext=null;
    /**
     * The caller sees 46254312 as resultCode on every close path.
     */
    private final int WebResult_ok = 46254312;
    /**
     * This value is never null, so SendQuitGame can test it with isEmpty() alone.
     */
    private String QuitGameUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mCallBack = this;
        // Hides the status and navigation bars in sticky immersive mode; an edge swipe shows them
        // only for a moment.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.activity_web_view);

        Bundle myParm = getIntent().getExtras();
        QuitGameUrl = (String)myParm.get("quiturl");
        // A missing quiturl extra becomes "", which makes the floating button close the screen
        // directly.
        if(QuitGameUrl==null)
        {
            QuitGameUrl = "";
        }
        String weburl=(String)myParm.get("weburl");
        String logoutUrl="";
        if(weburl!=null&&weburl.length()>0)
        {
            // Example: for weburl "...?x=1&returnurl=R&y=2", start points past "returnurl=", end
            // is the next '&', and logoutUrl is "R". If no '&' follows, the value runs to the end
            // of the string. start is used only when the parameter is present.
            int start=weburl.indexOf("&returnurl=")+"&returnurl=".length();
            if(weburl.contains("&returnurl="))
            {
                int end=weburl.indexOf("&",start);
                logoutUrl=weburl.substring(start,end==-1?weburl.length():end);
            }

            Log.i("unity",weburl);
        }
        // webhtml defaults to 0 when the extra is missing.
        int webHtml=myParm.getInt("webhtml");
        Log.i("unity","logoutUrl: "+logoutUrl);

        wb=this.findViewById(R.id.wb);
        wb.setKeepScreenOn(true);
        WebSettings settings = wb.getSettings();

        // 设置 WebView 属性，能够执行Javascript脚本
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Every load bypasses the cache and goes to the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);

        // 支持通过JS打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持自动加载图片
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");

        // Held in a final local so the anonymous WebViewClient can read it.
        final String returnUrl = logoutUrl;
        wb.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 如果待打开的URL等于不需载入的URL地址
                Log.i("unity","url: "+url);
                // A URL that starts with the return address finishes the screen with WebResult_ok.
                // When returnUrl is empty, no URL triggers this.
                if (returnUrl.length() > 0 && url.startsWith(returnUrl))
                {
                    // 通知该 Activity 不再加载该URL对应的页面
                    Intent mIntent=new Intent();
                    WebViewActivity2.this.setResult(WebResult_ok, mIntent);
                    WebViewActivity2.this.finish();
                    return false;
                }
                // 让WebView正常打开除上面之外的其他URL
                view.loadUrl(url);
                // Returning true marks the navigation as handled, since loadUrl has already been
                // called.
                return true;
            }
        });

        wb.setWebChromeClient(new WebChromeClient());

        if(weburl!=null&&weburl.length()>0)
        {
            wb.loadUrl(weburl);
        }
        else if(webHtml==1)
        {
            Log.i("unity"," 打开web html");
            // Used only when no weburl is given and webhtml is 1. The HTML comes from the static
            // MainActivity.WebHtmlStr and is loaded with a null base URL.
            wb.loadDataWithBaseURL(null, MainActivity.WebHtmlStr, "text/html", "utf-8", null);
        }

        setfloatBt();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back finishes the screen at once, with no history navigation and no quit request, and
        // the event is consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent mIntent=new Intent();
            WebViewActivity2.this.setResult(WebResult_ok, mIntent);
            WebViewActivity2.this.finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void setfloatBt() {
        floatBt = findViewById(R.id.float_button);
        View.OnClickListener mOnCloseBtClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendQuitGame();
            }
        };
        floatBt.SetOnClickListener(mOnCloseBtClickListener);
    }

    private void SendQuitGame() {
        if(QuitGameUrl.isEmpty()) {
            Intent mIntent = new Intent();
            WebViewActivity2.this.setResult(WebResult_ok, mIntent);
            WebViewActivity2.this.finish();
        }
        else
        {
            // The loading dialog remains visible until quitReplyHandler receives the reply.
            LoadingDialog.getInstance(mContext).show();
            CommonUtil.sendRequest(QuitGameUrl, mCallBack);
        }

    }

    @Override
    public void BackFuncDo(String json)
    {
        Log.i("unity", "BackFuncDo: " + json);
        // Stays -1 for an empty reply, malformed JSON, a missing "code" key, or any code other
        // than -70004; all of these lead to closing.
        int msgid=-1;
        try {
            Log.i("unity","BackFuncDo: "+json);
            if(!json.isEmpty()){
                JSONObject jsonData = new JSONObject(json);
                // the game round has not been settled yet
                if(jsonData.getInt("code") == -70004){
                    msgid =1;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Moves the result onto the Looper of the thread that created the Activity, so the dialog,
        // toast and finish run there whichever thread calls BackFuncDo.
        quitReplyHandler.sendEmptyMessage(msgid);
    }

    private Handler quitReplyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i("unity","Message: "+msg.what);

            // Hidden first, for every reply.
            LoadingDialog.getInstance(mContext).hide();

            switch(msg.what)
            {
                // Code -70004 arrives here as 1; the screen stays open and only a short toast
                // appears.
                case 1:
                {
                    Toast.makeText(mContext,"The game has not been settled, please do not exit the game", Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                {
                    // Clears the LoadingDialog singleton before finishing, so a later getInstance
                    // call builds a new dialog.
                    LoadingDialog.setInstance(null);
                    Intent mIntent = new Intent();
                    WebViewActivity2.this.setResult(WebResult_ok, mIntent);
                    WebViewActivity2.this.finish();
                    break;
                }
            }
        }
    };

}
