/*
 * Shows a web page inside the app: onCreate reads the "title" and "url" extras into the header and
 * the WebView. The activity registers itself with ConstantsUtils on create and removes itself on
 * destroy, so the two calls stay paired.
 */
package com.ixleria.kaoyan.more;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.utils.ConstantsUtils;

/**
 * 协议网页: 在 WebView 里打开 extra "url", 标题为 extra "title"。
 */
public class ProtocolWebActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol_web);
		ConstantsUtils.addActivity(this);
		TextView tv_web_title = (TextView) findViewById(R.id.tv_web_title);
		tv_web_title.setText(getIntent().getStringExtra("title"));
		findViewById(R.id.btn_back).setOnClickListener(this);
		WebView webview = (WebView) findViewById(R.id.webview);
		// With a plain WebViewClient, pages and the links in them load inside this WebView instead
		// of being handed to an outside browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addActivity call in onCreate.
		ConstantsUtils.removeActivity(this);
	}

	@Override
	public void onClick(View v) {
		// One listener serves all clicks, so any other clickable view must be told apart here by
		// id.
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
