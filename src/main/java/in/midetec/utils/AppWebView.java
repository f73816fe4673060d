/*
 * Opens one of a few web pages inside the app, choosing the address by the "support" extra of the
 * starting intent. The chosen address goes through Constants.server before it is loaded into a
 * WebView with JavaScript on. On API 24 and above, links followed inside the page open in the same
 * view. The up arrow closes the activity.
 */
package in.midetec.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.midetec.Constants;
import in.midetec.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AppWebView extends AppCompatActivity {

    WebView webView;
    /**
     * Starts empty and is replaced by one of the branches in onCreate before anything loads.
     */
    String url = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        getSupportActionBar().setTitle(getString(R.string.app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extra is compared case-insensitively with "support", "settings" and "privacy", and
        // any other value gets the same page as "privacy". The intent must carry this extra, since
        // each comparison calls a method on it.
        if (getIntent().getStringExtra("support").equalsIgnoreCase("support")){
            url = Constants.server("http://www.tracker.example/");
        } else if(getIntent().getStringExtra("support").equalsIgnoreCase("settings")) {
            url = Constants.server("http://203.0.113.10:10/android/Track");
        } else if(getIntent().getStringExtra("support").equalsIgnoreCase("privacy")) {
            url = Constants.server("http://www.tracker.example/terms-conditions-privacy-policy/");
        } else {
            url = Constants.server("http://www.tracker.example/terms-conditions-privacy-policy/");
        }

        webView = (WebView) findViewById(R.id.webview_app);
        // Enabled so pages that build their content with scripts render.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Called only on API 24 and above. The requested page is loaded in this WebView, and
            // returning true stops it being loaded a second time.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });
        webView.loadUrl(url);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the page and returns to whatever screen started it.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


}
