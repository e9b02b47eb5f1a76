// Stands in for the Ooyala Android SDK's PlayerDomain (com.ooyala.android), which is not served.
// The replacement OoyalaAPIClient makes no use of the domain, so nothing is kept.
package com.ooyala.android;

public class PlayerDomain{

	public PlayerDomain(String domain){
	}
}
