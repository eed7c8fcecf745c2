// Stands in for the maker's in-house privacy SDK's policy page, not served here: a plain web page under a title.
package com.prisario.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.Locale;

import policy.PolicyConfig;

/** Shows the page a PolicyConfig names in a WebView; it needs an entry in the manifest. */
public class PrivacyPolicyActivity extends Activity {
    private static final String EXTRA_CONFIG = "policy_config";

    public static void start(Context context, PolicyConfig config) {
        Intent intent = new Intent(context, PrivacyPolicyActivity.class).putExtra(EXTRA_CONFIG, config);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PolicyConfig config = (PolicyConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        if (config == null) {
            finish();
            return;
        }
        setTitle(config.title);
        WebView webView = new WebView(this);
        setContentView(webView);
        String address = config.pageAddress(Locale.getDefault().getLanguage().equals("zh"));
        if (address != null) {
            webView.loadUrl(address);
        }
    }
}
