// Plain stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads, legacy DFP API): Google DFP is an ad
// service that can't be had here.
package com.google.android.gms.ads;

public final class AdSize{

	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize LARGE_BANNER = new AdSize(320, 100);

	private final int _width;
	private final int _height;

	public AdSize(int width, int height){
		_width = width;
		_height = height;
	}

	public int getHeight(){
		return _height;
	}

	@Override
	public String toString(){
		return _width + "x" + _height;
	}
}
