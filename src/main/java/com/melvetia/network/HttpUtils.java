/*
 * Sends HTTP requests through Apache HttpClient and returns each response body as a string,
 * wrapping every failure in NetAccessException. request is the general entry point: URLs starting
 * with "https" go to postHttps, which reuses the pooled client in sharedHttpClient, while other
 * URLs go to postForm or httpGet, which build a client for one call and shut its connection
 * manager down afterwards. uploadFile sends a file as the raw request body and unwraps the
 * server's JSON reply into its result string.
 */
package com.melvetia.network;

import com.google.gson.Gson;
import com.melvetia.bean.RspStringEntity;
import com.melvetia.context.AppLog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public final class HttpUtils {

	/**
	 * Created on the first postHttps call and reused for every HTTPS request; the other methods
	 * build a fresh client per request and shut it down after it.
	 */
	private static HttpClient sharedHttpClient = null;

	/**
	 * Sends imgFile as the whole POST body, with type, userid and fileName as query parameters,
	 * and returns the result field of the JSON reply; both timeouts are 60000 ms. A reply whose
	 * code is not "ok" throws NetAccessException inside the try, so the catch wraps it again and
	 * the caller sees the server's msg appended to the generic error text.
	 */
	public static String uploadFile(String path, File imgFile, String type,
			String userid, String fileName) throws NetAccessException {

		// 新建一个HttpClient对象
		HttpClient httpClient = new DefaultHttpClient();
		// 设置请求超时60秒
		httpClient.getParams().setParameter("http.connection.timeout", 60000);
		// 设置等待数据超时60秒
		httpClient.getParams().setParameter("http.socket.timeout", 60000);
		try {
			FileEntity reqEntity = new FileEntity(imgFile,
					"binary/octet-stream");

			// Values are UTF-8 URL-encoded, so type "a b" becomes "type=a+b"; a null argument
			// makes encode throw, which the catch turns into a NetAccessException.
			String requestUrl = path + "?type=" + URLEncoder.encode(type, "UTF-8") + "&userid="
					+ URLEncoder.encode(userid, "UTF-8") + "&fileName=" + URLEncoder.encode(fileName, "UTF-8");
			System.out.println(requestUrl);
			// 新建一个HttpPost对象
			HttpPost httpPost = new HttpPost(requestUrl);

			// 上传文件
			httpPost.setEntity(reqEntity);

			// 发出请求并得到返回信息
			HttpResponse httpResponse;
			httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String responseText = EntityUtils.toString(httpEntity);
			Gson gson = new Gson();
			RspStringEntity body = gson.fromJson(responseText,
					RspStringEntity.class);

			// 如果 code 状态是错误的
			if (!"ok".equals(body.getCode())) {
				throw new NetAccessException(body.getMsg(), null);
			}
			return body.getResult();
		} catch (Exception e) {
			throw new NetAccessException("通过POST方式，从" + path + "获取数据出现错误:"
					+ e.getMessage(), e);
		} finally {
			// 关闭连接
			if (httpClient.getConnectionManager() != null)
				httpClient.getConnectionManager().shutdown();
		}

	}

	/**
	 * Posts params as a UTF-8 form to url and returns the body text as is, without checking the
	 * status code. Unlike postForm it never shuts the client down, so pooled connections carry
	 * over to later calls.
	 */
	private static String postHttps(String url, List<NameValuePair> params) throws NetAccessException {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// Only the https scheme on port 443 is registered, so this client can reach only https
			// URLs; connect and read timeouts are 3000 ms and the pool holds at most 100
			// connections.
			if (sharedHttpClient == null) {
				// sets up parameters
				HttpParams httpParams = new BasicHttpParams();
				HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
				HttpProtocolParams.setUseExpectContinue(httpParams, true);
				ConnManagerParams.setMaxTotalConnections(httpParams, 100);
				HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
				HttpConnectionParams.setSoTimeout(httpParams, 3000);
				// registers the https scheme
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("https", new TlsSocketFactory(), 443));
				ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
						httpParams, schemeRegistry);
				sharedHttpClient = new DefaultHttpClient(manager, httpParams);
			}
			// 发出请求并得到返回信息
			HttpResponse httpResponse = sharedHttpClient.execute(post);
			HttpEntity httpEntity = httpResponse.getEntity();
			String responseText = EntityUtils.toString(httpEntity);
			return responseText;
		} catch (Exception e) {
			throw new NetAccessException("通过HTTPS方式，从" + url + "获取数据出现错误:"
					+ e.getMessage(), e);
		}
	}

	private static String httpGet(String url,
			Map<String, String> params) throws NetAccessException {

		HttpClient httpClient = new DefaultHttpClient();
		try {
			// Appends key=value& for each entry whose value is not null, encoding values but not
			// keys, in the map's iteration order. For {a: "x y"} the URL is url?a=x+y&; a null or
			// empty map leaves url followed by a bare question mark.
			StringBuffer query = new StringBuffer();
			if (params!=null) {
				for (String key : params.keySet()) {
					if (params.get(key)!=null) {
						query.append(key + "=" + URLEncoder.encode(params.get(key), "UTF-8") + "&");
					}
				}
			}
			HttpGet httpGet = new HttpGet(url + "?" + query);

			AppLog.debug("HttpDataConnector", "url==   " + url +"?"+query);
			// 发出请求并得到返回信息
			HttpResponse httpResponse;
			httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			String responseText = EntityUtils.toString(httpEntity);
			return responseText;
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetAccessException("通过GET方式，从" + url + "获取数据出现错误。", e);
		} finally {
			// 关闭连接
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Any URL starting with "https" is posted through postHttps whatever methodType says;
	 * otherwise exactly "POST" (case-sensitive) goes to postForm and any other value to httpGet.
	 * Both POST paths call params.keySet(), so params must not be null there, while httpGet
	 * accepts null.
	 */
	public static String request(String url, Map<String, String> params, String methodType)
			throws NetAccessException {
		if (url.startsWith("https")) {
			List<NameValuePair> newparams = new ArrayList<NameValuePair>();
			for (String key : params.keySet()) {
				newparams.add(new BasicNameValuePair(key, params.get(key)));
			}
			return postHttps(url, newparams);
		} else {
			if (methodType.equals("POST")) {
				List<NameValuePair> newparams = new ArrayList<NameValuePair>();
				for (String key : params.keySet()) {
					newparams.add(new BasicNameValuePair(key, params.get(key)));
				}
				return postForm(url, newparams);
			} else {
				return httpGet(url, params);
			}
		}
	}
	
	/**
	 * Uses a client built for this call alone; the finally block shuts its connection manager down
	 * on success and failure alike.
	 */
	private static String postForm(String url, List<NameValuePair> params) throws NetAccessException {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(url);
             
			// 所设定的编码，必须与客户端保持一致
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			// 发出请求并得到返回信息
			HttpResponse httpResponse = httpClient.execute(post);
			HttpEntity httpEntity = httpResponse.getEntity();
			String responseText = EntityUtils.toString(httpEntity);
			return responseText;
		} catch (Exception e) {
			throw new NetAccessException("通过POST方式，从" + url + "获取数据出现错误:"
					+ e.getMessage(), e);
		} finally {
			// 关闭连接
			httpClient.getConnectionManager().shutdown();
		}
	}
	
}
