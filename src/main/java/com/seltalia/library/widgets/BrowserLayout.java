/*
 * Builds a vertical browser view: a thin horizontal progress bar on top and a WebView filling the
 * rest, all configured once in the constructor. Chrome-client callbacks drive the progress bar and
 * copy page titles into an optional TextView given through setWebTitle. The WebView client records
 * the last finished URL and hands tel: links to the dialer. Callers load pages with loadUrl,
 * navigate with canGoBack and goBack, and call destroyWebView when done, after which the
 * navigation methods do nothing and getWebView returns null.
 */
package com.seltalia.library.widgets;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltalia.smartscan.R;

public class BrowserLayout extends LinearLayout {

    private Context context = null;

    private WebView webView = null;

    /**
     * Optional target for page titles; it is null until setWebTitle is called, and titles that
     * arrive before then are dropped.
     */
    private TextView titleView = null;

    /**
     * Holds the same object as webView; hideContent and showContent toggle its visibility.
     */
    private View contentView = null;

    private ImageButton backButton = null;

    private ImageButton forwardButton = null;

    private ImageButton refreshButton = null;

    private ImageButton closeButton = null;

    /**
     * URL of the last page that finished loading, written in onPageFinished.
     */
    private String currentUrl;

    /**
     * Progress bar height in pixels.
     */
    private int progressHeight = 5;

    private ProgressBar progressBar = null;

    public BrowserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(final Context context) {
        this.context = context;

        this.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so its layout params are supplied when it is added below.
        progressBar = (ProgressBar) inflater.inflate(R.layout.progress_horizontal,null);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // Added first so the bar sits above the WebView; with COMPLEX_UNIT_PX, applyDimension
        // returns the value unchanged, so the height is 5 px on every display.
        this.addView(progressBar,LayoutParams.MATCH_PARENT,(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,progressHeight,getResources().getDisplayMetrics()));

        webView = new WebView(context);
        // 如果访问的页面中有Javascript，则webview必须设置支持Javascript。
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置滚动条样式
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存,已更新到最新的加载方式
        webView.getSettings().setBuiltInZoomControls(true); // 设置显示缩放按钮
        webView.getSettings().setSupportMultipleWindows(true); //多窗口

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // A failure here is only logged, so the remaining setup still runs.
        try {
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.getSettings().setLoadsImagesAutomatically(true);
        int sdk = Build.VERSION.SDK_INT;
        // Mixed-content mode exists only from API 21; compatibility mode lets some insecure
        // subresources load on secure pages.
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // These setters exist from API 16; they stop scripts in file: pages from reading other
        // files or origins, while setAllowFileAccess below still lets the WebView load file: URLs.
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        webView.getSettings().setAllowFileAccess(true);

        // Height 0 with weight 1 makes the WebView take all the vertical space left after the
        // progress bar.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0,1);
        this.addView(webView, params);
        contentView = webView;

        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden; any other value, for example 40, shows it again at 40
                // of its max of 100, so the bar reappears when a new load starts.
                if(newProgress == 100) {
                    progressBar.setVisibility(GONE);
                }else {
                    progressBar.setVisibility(VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (titleView != null) {
                    titleView.setText(title);
                }
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                currentUrl = url;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A tel: link opens the dial screen instead of loading. FLAG_ACTIVITY_NEW_TASK
                // lets the start work from a non-activity context, and failures such as having no
                // dialer app are ignored. Returning true keeps the WebView from loading the link.
                if(url.startsWith("tel:")){
                    try{ //打开拨号界面
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }catch (Exception e){}
                    return true;
                }
                // All other URLs fall through to the default, which returns false, so the WebView
                // loads them itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * Returns false once the WebView has been destroyed.
     */
    public boolean canGoBack() {
        boolean canGoBack = false;

        if (webView != null) {
            canGoBack = webView.canGoBack();
        }
        return canGoBack;
    }

    /**
     * Detaches the WebView from its parent before destroying it, then clears the field so later
     * canGoBack and goBack calls become no-ops.
     */
    public void destroyWebView() {
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            //注销WebView
            webView.destroy();
            webView = null;
        }
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    /**
     * Returns null after destroyWebView.
     */
    public WebView getWebView() {
        return webView;
    }

    /**
     * Hides the page; the content is the WebView.
     */
    public void hideContent() {
        contentView.setVisibility(View.GONE);
    }

    /**
     * Requires that the WebView has not been destroyed.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void showContent() {
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Titles reported after this call are written to the given view.
     */
    public void setWebTitle(TextView textView) {
        titleView = textView;
    }
}
