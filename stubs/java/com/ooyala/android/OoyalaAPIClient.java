// Stands in for the Ooyala Android SDK's OoyalaAPIClient (com.ooyala.android), which is not served:
// a small working replacement that GETs Backlot API paths from the base URL the setting
// nowapps.backlot.base.url gives (default http://api.ooyala.com). Requests are not signed, so the keys are not kept.
package com.ooyala.android;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

public class OoyalaAPIClient{

	public OoyalaAPIClient(String apiKey, String secret, String pcode, PlayerDomain domain){
	}

	// GET <base>/v2<uri>?<params, URL-encoded>; null when the request or the parsing fails.
	public JSONObject objectFromBacklotAPI(String uri, Map<String, String> params){
		try{
			StringBuilder url = new StringBuilder(System.getProperty("nowapps.backlot.base.url", "http://api.ooyala.com")).append("/v2").append(uri);
			char separator = '?';
			for(Map.Entry<String, String> param : params.entrySet()){
				url.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
				separator = '&';
			}
			InputStream in = new URL(url.toString()).openStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for(int n; (n = in.read(buffer)) != -1;){
				data.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(new String(data.toByteArray(), StandardCharsets.UTF_8));
		} catch(Exception e){
			return null;
		}
	}
}
