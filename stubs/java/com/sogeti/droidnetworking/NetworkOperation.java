// Stands in for the droidnetworking library's NetworkOperation (com.sogeti.droidnetworking), which is not served:
// a small working replacement that makes a real GET over HttpURLConnection and calls its listener on the main thread.
package com.sogeti.droidnetworking;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public class NetworkOperation{

	public interface OperationListener{
		public void onCompletion(NetworkOperation operation);
		public void onError(NetworkOperation operation);
	}

	private final String _urlString;
	private final HttpRequest _request;
	private OperationListener _listener;
	private HttpResponse _response;
	private int _httpStatusCode;
	private byte[] _responseData;

	NetworkOperation(String urlString){
		_urlString = urlString;
		_request = new BasicHttpRequest(getHttpMethod().name(), urlString);
	}

	public void setListener(OperationListener listener){
		_listener = listener;
	}

	public String getUrlString(){
		return _urlString;
	}

	// Every operation the app makes is a GET.
	public NetworkEngine.HttpMethod getHttpMethod(){
		return NetworkEngine.HttpMethod.GET;
	}

	public HttpRequest getRequest(){
		return _request;
	}

	// null when no response came (I/O failure)
	public HttpResponse getResponse(){
		return _response;
	}

	// 0 when no response came
	public int getHttpStatusCode(){
		return _httpStatusCode;
	}

	public byte[] getResponseData(){
		return _responseData;
	}

	public String getResponseString(){
		return _responseData != null ? new String(_responseData, StandardCharsets.UTF_8) : null;
	}

	// Runs on a background thread.
	void execute(){
		try{
			HttpURLConnection connection = (HttpURLConnection)new URL(_urlString).openConnection();
			try{
				int statusCode = connection.getResponseCode();
				HttpResponse response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, statusCode, connection.getResponseMessage()));
				for(Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()){
					// the status line comes with a null name
					if(header.getKey() == null) continue;
					for(String value : header.getValue()){
						response.addHeader(header.getKey(), value);
					}
				}
				InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				if(in != null){
					byte[] buffer = new byte[8192];
					for(int n; (n = in.read(buffer)) != -1;){
						data.write(buffer, 0, n);
					}
					in.close();
				}
				_responseData = data.toByteArray();
				_httpStatusCode = statusCode;
				_response = response;
			} finally{
				connection.disconnect();
			}
		} catch(IOException e){
			// no response: status 0, getResponse() null
		}
		new Handler(Looper.getMainLooper()).post(new Runnable(){

			@Override
			public void run(){
				if(_response != null && _httpStatusCode < 400){
					_listener.onCompletion(NetworkOperation.this);
				} else{
					_listener.onError(NetworkOperation.this);
				}
			}
		});
	}
}
