/*
 * Hosts a payment page in a WebView loaded from the "url" intent extra, and finishes with
 * RESULT_OK once a navigation reaches a path containing /success or a URL containing the deep-link
 * marker text.
 */
package vpn.space.ui.screens.payment

import android.app.Activity
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.appbar.MaterialToolbar
import vpn.space.R

class PaymentActivity : AppCompatActivity(R.layout.activity_payment) {

    /**
     * Set again on every intercepted navigation, so it is true only while the latest request path
     * contains /success.
     */
    private var isPaidSuccessful: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        setupUI()
    }

    private fun setupToolbar() {
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun setupUI() {
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Example: the path /pay/success sets it to true; a null request, URL or path
                // gives false through the == true comparison.
                isPaidSuccessful = request?.url?.path?.contains("/success") == true
                if (isPaidSuccessful) {
                    findViewById<WebView>(R.id.webView).destroy()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                // Checks the whole URL string, not only the path, so the marker can match in the
                // host or query.
                val isDeepLink = request?.url?.toString()?.contains("vendor.example") ?: false
                val handled = if (isDeepLink) {
                    setResult(Activity.RESULT_OK)
                    finish()
                    true
                } else {
                    // Any other URL goes to the default WebViewClient handling, which lets the
                    // WebView load it.
                    super.shouldOverrideUrlLoading(view, request)
                }
                return handled
            }
        }
        // JavaScript is switched on before loadUrl, so the page can run its scripts from the first
        // load.
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        val url = intent.getStringExtra("url")
        // Without the extra, nothing is loaded.
        if (url != null) {
            findViewById<WebView>(R.id.webView).loadUrl(url)
        }
    }
}
