/*
 * Shows one web page in a full-size WebView inside a white vertical LinearLayout, loading the URL
 * passed to newInstance through the fragment arguments. The action bar shows a loading title until
 * the page finishes and then the page's own title, as the two public flags allow.
 * _isWebViewAvailable is true only while a view exists, between onCreateView and onDestroyView, so
 * getWebView and the page-finished callback ignore a WebView whose view is gone. The WebView
 * object itself is kept until onDestroy.
 */
package au.com.solrotix.nowapps.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import au.com.solrotix.nowapps.App;

public class WebViewFragment extends ViewFragment {

    /**
     * The hosted WebView; kept past onDestroyView and replaced on each onCreateView.
     */
    private WebView _webView;
    private String _url;
    private boolean _isWebViewAvailable;
    /**
     * Read in onCreateView and onPageFinished; newInstance sets both true, while a fragment made
     * any other way starts with both false and so has its title cleared.
     */
    public boolean showTitleInActionBar, useWebPageTitleInActionBar;

    public WebView getWebView() {
        // Null while no view exists, even though the WebView object may still be held.
        return (_isWebViewAvailable) ? _webView : null;
    }

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.showTitleInActionBar = true;
        fragment.useWebPageTitleInActionBar = true;
        Bundle args = new Bundle();
        // Read back under the same "url" key in onCreateView.
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _url = getArguments().getString("url");

        // Shown with the page title gives a placeholder until onPageFinished; shown without it
        // leaves the current title; not shown clears it.
        if (showTitleInActionBar) {
            if (useWebPageTitleInActionBar) {
                setTitle("Loading…");
            }
        } else {
            setTitle(null);
        }

        LinearLayout webViewLayout = new LinearLayout(getActivity());
        webViewLayout.setOrientation(LinearLayout.VERTICAL);
        webViewLayout.setBackgroundColor(0xffffffff);

        // A rebuilt view gets a new WebView, so the old view's one is destroyed first.
        if (_webView != null) {
            _webView.destroy();
        }
        _webView = new WebView(getActivity());
        _webView.setWebViewClient(new WebViewClient());
        _webView.getSettings().setBuiltInZoomControls(true);
        _webView.getSettings().setSupportZoom(true);
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        _webView.getSettings().setAllowFileAccess(true);
        _webView.getSettings().setDomStorageEnabled(true);

        // Appends the app version, revision and league code to the default user agent, as "default
        // NowApps/version.revision (leagueCode)".
        _webView.getSettings().setUserAgentString(String.format("%s NowApps/%s.%s (%s)",
                _webView.getSettings().getUserAgentString(), App.version, App.revision, App.brand.getLeagueCode()));

        LinearLayout.LayoutParams webViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        webViewLayout.addView(_webView, webViewLayoutParams);

        _webView.loadUrl(_url);

        // Set after loading starts; onPageFinished checks it before touching the action bar.
        _isWebViewAvailable = true;
        return webViewLayout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // WebView.onPause and onResume exist from API level 11, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            _webView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            _webView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Cleared first, so a page finishing after this point leaves the title alone and
        // getWebView returns null.
        _isWebViewAvailable = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The last WebView outlives onDestroyView and is detached and destroyed here; nulling it
        // makes a second call a no-op.
        if (_webView != null) {
            ((ViewGroup) _webView.getParent()).removeView(_webView);
            _webView.destroy();
            _webView = null;
        }

        super.onDestroy();
    }

    class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets this WebView load every link itself instead of handing it to
            // another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (_isWebViewAvailable && showTitleInActionBar && useWebPageTitleInActionBar) {
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                // The host activity must be an AppCompatActivity for this cast.
                activity.getSupportActionBar().setTitle(view.getTitle());
            }
        }
    }
}
