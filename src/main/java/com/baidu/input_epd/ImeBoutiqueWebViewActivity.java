/*
 * Shows a web page with JavaScript enabled, loading the URL passed in the launching intent's
 * "webUrl" extra, and closes when the return button is tapped.
 */
package com.baidu.input_epd;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class ImeBoutiqueWebViewActivity extends Activity implements View.OnClickListener {

	private Button returnButton;
	private WebView webView;

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_bwreturn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boutique_web_view);
		returnButton = (Button) findViewById(R.id.bt_bwreturn);
		returnButton.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.b_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		String url = getIntent().getStringExtra("webUrl");
		webView.loadUrl(url);
		// Page navigation is handed to BoutiqueWebViewClient, which is given this activity.
		webView.setWebViewClient(new BoutiqueWebViewClient(this));
	}
}
