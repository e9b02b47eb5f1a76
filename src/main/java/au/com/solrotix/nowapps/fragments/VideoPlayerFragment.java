/*
 * Plays one video by loading a small HTML page whose iframe holds the Ooyala player for the
 * video's embed code and the brand's player code. The web view is paused, resumed and destroyed
 * with the fragment, and each time the screen comes into view it is tracked as a screen in the
 * given section.
 */
package au.com.solrotix.nowapps.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.solrotix.nowapps.AnalyticsManager;
import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.models.Video;
import au.com.solrotix.nowapps.views.VideoWebView;

/**
 * Plays one video in the Ooyala web player. The page is loaded with the brand's player domain as
 * its base URL, the domain the player is authorised for.
 */
public class VideoPlayerFragment extends ViewFragment {

	private Video _video;
	private String _section;
	private VideoWebView _webView;

	/**
	 * Video and section travel in the arguments Bundle, so the video must be Serializable;
	 * onCreateView reads them back.
	 */
	public static VideoPlayerFragment newInstance(Video video, String section) {
		VideoPlayerFragment fragment = new VideoPlayerFragment();
		Bundle args = new Bundle();
		args.putSerializable("video", video);
		args.putString("section", section);
		fragment.setArguments(args);
		fragment.setTitle(video.getTitle());
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_video = (Video) getArguments().getSerializable("video");
		_section = getArguments().getString("section");

		_webView = new VideoWebView(getActivity());
		_webView.setBackgroundColor(Color.BLACK);
		// The player page inside the iframe needs JavaScript.
		_webView.getSettings().setJavaScriptEnabled(true);

		// The embed code and player code go in the fragment part of the player URL.
		String playerURL = String.format("https://player.ooyala.com/iframe.html#ec=%s&pcode=%s", _video.getEmbedCode(), App.brand.getOoyalaPCode());
		// In String.format "%%" writes one "%", so the iframe gets width and height of 100%.
		String html = String.format("<html><body style=\"margin:0;background:#000\"><iframe src=\"%s\" width=\"100%%\" height=\"100%%\" frameborder=\"0\" allowfullscreen></iframe></body></html>", playerURL);
		// The brand's player domain becomes the page's base URL, so the iframe is loaded from that
		// domain.
		_webView.loadDataWithBaseURL(App.brand.getOoyalaPlayerDomain(), html, "text/html", "UTF-8", null);

		return _webView;
	}

	@Override
	public void onResume() {
		super.onResume();
		_webView.onResume();
	}

	@Override
	public void onPause() {
		// The web view is paused before the fragment itself pauses.
		_webView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Destroying the web view here frees it along with the fragment's view.
		_webView.destroy();
		super.onDestroyView();
	}

	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		// Runs on every appearance, with the screen name "Video / " plus the title and "Video" as
		// the subsection.
		AnalyticsManager.getInstance().trackScreen("Video / " + _video.getTitle(), _section, "Video");
	}
}
