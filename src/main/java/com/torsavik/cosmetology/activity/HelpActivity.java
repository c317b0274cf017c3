/*
 * Loads the URL from the "url" extra into a WebView and mirrors each page title the WebView
 * reports into the header text. initData assigns tv_title before loadUrl, so the title callback
 * can always reach it.
 */
package com.torsavik.cosmetology.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.base.BaseActivity;
import com.torsavik.cosmetology.mvp.BasePresenter;

/**
 * 帮助界面
 */
public class HelpActivity extends BaseActivity {
    private String url;
    private WebView webView;
    private TextView tv_title;
    /**
     * Created with the activity, but it only runs once setWebChromeClient attaches it in initData,
     * after tv_title is assigned.
     */
    WebChromeClient wcc = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            tv_title.setText(title);
        }

    };

    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, HelpActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    public void initData() {
        tv_title = findViewById(R.id.tv_title);
        webView = findViewById(R.id.webView);
        webView.setWebChromeClient(wcc);
        // Requires the activity to be started with extras, as launch provides.
        url = getIntent().getExtras().getString("url");
        webView.loadUrl(url);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Left empty because initData looks up all of this screen's views itself.
     */
    @Override
    public void initView() {

    }

    @Override
    public BasePresenter loadPresenter() {
        return null;
    }
}
