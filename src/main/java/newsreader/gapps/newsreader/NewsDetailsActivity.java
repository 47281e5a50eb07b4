package newsreader.gapps.newsreader;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

/**
 * Shows the article of a selected news item, with its headline as the title.
 */
public class NewsDetailsActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        setTitle(getIntent().getStringExtra("selected_news_title"));
        webView.loadUrl(getIntent().getStringExtra("selected_news_link"));
    }
}
