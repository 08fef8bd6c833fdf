/*
 * Sends form-encoded and multipart POST requests on background threads and hands the parsed JSON
 * reply, or a locally built failure object, to an HttpCallback. The constructor reads session
 * values from LocalDb and resolves URLs through ServerConfig. Each postJson or postJsonById call
 * reloads the session, refreshes the network status, appends the session fields and starts a
 * PostThread. All threads write the shared httpClient, sessionId and loginError fields. When a
 * reply reports session_error, the thread asks sessionUrl for a new id, stores it and reports ret
 * false with session_failed, leaving the retry to the caller.
 */
package selnotia.http;

import android.content.Context;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.api.ResultApi;

import selnotia.db.LocalDb;
import selnotia.imgtop.MenuState;
import selnotia.imgtop.R;
import selnotia.util.Logger;
import selnotia.util.NetworkUtil;

import com.ixmerel.tools.util.DebugLog;

import java.io.File;
import java.net.UnknownHostException;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpAsyncClient {
	
	/**
	 * Both timeouts are read inside each thread's run, so a change applies to any request whose
	 * thread has not yet built its client.
	 */
	public int connectTimeout = 60 * 1000; // 60s
	/**
	 * Passed to setSoTimeout, so it limits the wait between received data rather than the total
	 * length of a transfer.
	 */
	public int readTimeout = 10 * 60 * 1000; // 10mins
	
	private final boolean initialized = true;
	
	/**
	 * When prefs is null the constructor skips all setup, leaving urlProvider and every URL null,
	 * so postJsonById and session renewal need a non-null prefs.
	 */
	protected LocalDb prefs = null;
	
	/**
	 * These three are reloaded from prefs by loadSession; udid and safeMd5 are also the
	 * credentials sent when a new session id is requested.
	 */
	protected String sessionId = null;
	protected String udid = null;
	protected String safeMd5 = null;

	protected String serverHost = null;
	/**
	 * Holds "no", "2G/3G" or "wifi" as set by updateNetworkStatus, and stays null while prefs or
	 * its context is null.
	 */
	protected String networkStatus;
	protected String sessionUrl = null;
	protected String udidUrl = null;

	protected String kind;
	protected String version;

	/**
	 * Set to "udid-err" by handleSessionResponse when renewal is refused, and cleared by
	 * loadSession and at the start of each PostThread run.
	 */
	public String loginError = null;

	/**
	 * Each thread's run replaces this with a new client, so closeConnections shuts down only the
	 * most recently created one.
	 */
	protected DefaultHttpClient httpClient = null;

	protected ServerConfig urlProvider = null;

	public HttpAsyncClient(LocalDb prefs) {
		this.prefs = prefs;
		if(this.prefs!=null){
			loadSession();
			this.urlProvider = new ServerConfig(prefs.getContext());
			this.serverHost = prefs.getContext().getString(R.string.shop_service_host);
			this.kind = prefs.getContext().getString(R.string.ibg_kind);
			this.version = prefs.getContext().getResources().getString(R.string.version);
			
			this.sessionUrl = urlProvider.getUrl(R.string.get_sessionid_url);
			this.udidUrl = urlProvider.getUrl(R.string.phone_user_udid_url);
		}
	}
	
	public LocalDb getPrefs(){
		return prefs;
	}

	public Context getContext(){
		return prefs != null ? prefs.getContext() : null;
	}



	/**
	 * Requires prefs to be non-null; any key missing from prefs leaves the matching field with
	 * whatever getValue returns.
	 */
	protected void loadSession() {
		loginError = null;
		sessionId = prefs.getValue("session_id");
		udid = prefs.getValue("ibg_udid");
		safeMd5 = prefs.getValue("safe_md5");
	}

	protected void updateNetworkStatus() {
		// A cache TTL of 0 stops the JVM from caching successful DNS lookups, so every request
		// resolves the host again.
		Security.setProperty("networkaddress.cache.ttl", "0");
		if(prefs!=null && prefs.getContext()!=null){
			int networkType = NetworkUtil.getNetworkType(prefs.getContext());
			String status = "no";
			// A type of -1 means no network; 1 maps to "2G/3G" and any other value maps to "wifi",
			// so a type of 2 reports "wifi".
			if (networkType != -1) {
				if (networkType == 1) {
					status = "2G/3G";
				} else {
					status = "wifi";
				}
			}
			networkStatus = status;
		}
	}

	/**
	 * Every id except user_status_all_url triggers a notification refresh; postJson passes 0,
	 * which matches no resource id, so it always refreshes.
	 */
	protected void prepareRequest(int url_id) {
		switch (url_id) {
		case R.string.user_status_all_url:
			break;
		default:
			MenuState.refreshNotifications();
			break;
		}
	}

	protected void applyHeaders(HttpRequestBase httpPost) {
		// Only PostThread applies this header and later unwraps gzip with decodeGzipResponse;
		// UploadThread does neither.
		httpPost.setHeader("Accept-Encoding", "gzip, deflate");
	}

	/**
	 * Returns true only after it has already called back with a connect_failed result, and the
	 * caller sends its own fallback just when this returns false. Because it also checks the
	 * current network type, any exception raised while offline is reported as a connection
	 * failure. It requires prefs to be non-null.
	 */
	protected boolean handleRequestError(Exception e, HttpCallback callback) {
		boolean handled = false;

		if (e instanceof HttpHostConnectException || e instanceof UnknownHostException || NetworkUtil.getNetworkType(prefs.getContext()) == -1) {
			e.printStackTrace();
			JSONObject rst = new JSONObject();
			try {
				rst.put("ret", false);
				rst.put("connect_failed", true);
				rst.put("msg", "无法联网");
			} catch (Exception ee) {
			}
			callback.onResult(rst);
			handled = true;
		} else if (e instanceof ConnectTimeoutException) {
			e.printStackTrace();
			JSONObject rst = new JSONObject();
			try {
				rst.put("ret", false);
				rst.put("connect_failed", true);
				rst.put("msg", "网络繁忙");
			} catch (Exception ee) {
			}
			callback.onResult(rst);
			handled = true;
		}

		return handled;
	}

	/**
	 * Wraps the entity in GzipDecompressingEntity when Content-Encoding lists gzip; other
	 * encodings such as deflate are passed through unchanged. It must run before the body is read
	 * as text.
	 */
	protected void decodeGzipResponse(HttpResponse response) {
		HttpEntity responseEntity = response.getEntity();
		Header contentEncoding = responseEntity.getContentEncoding();
		if (contentEncoding != null) {
			HeaderElement[] headerElements = contentEncoding.getElements();
			for (HeaderElement element : headerElements) {
				if (element.getName().equalsIgnoreCase("gzip")) {
					response.setEntity(new org.apache.http.client.entity.GzipDecompressingEntity(responseEntity));
					Logger.debug("HttpAsyn-TAG", "decode rsp from gzip!");
				}
			}
		}
	}

	/**
	 * Returns false only when ret is false and msg equals "session_error". A missing ret or msg
	 * key throws, which is logged and leaves the result true, so {"msg":"x"} counts as valid.
	 */
	public boolean isSessionValid(JSONObject json) {
		boolean sessionValid = true;
		try {
			if (json != null) {
				// session 失效时的格式:
				// {"ret":false,"msg":"session_error"}
				if (json != null) {
					if (json.getBoolean("ret") == false && json.getString("msg").equals("session_error")) {
						sessionValid = false;
					}
				}
			}
		} catch (Exception e) {
			Logger.debug("HttpAsyn-TAG", "" + (e != null ? e.getLocalizedMessage() : "null"));
		}
		return sessionValid;
	}

	// 处理获取新session的结果
	boolean handleSessionResponse(JSONObject json) {
		// Returns true only when ret is true and a session_id is present. When ret is false it
		// clears the stored phone, udid and session id and sets loginError. A missing key throws
		// and returns false without clearing anything.
		boolean ret_val = true;
		try {
			if (json != null) {
				Logger.debug("HttpAsyn-TAG","session-id-json ret:"+json.optBoolean("ret"));
				if (json != null && json.getBoolean("ret") == true) {
					sessionId = json.getString("session_id");
					// Persisted so that later loadSession calls pick up the new id; the request
					// that failed had already been sent with the old one.
					prefs.setValue("session_id", sessionId,"");
				} else {
					ret_val = false;
				}
				if (json != null && json.getBoolean("ret") == false) {
					if (prefs.getValue("login_phone") != null) {
						prefs.remove("login_phone");
					}
					prefs.remove("ibg_udid");
					prefs.remove("session_id");
					loginError = "udid-err";
				}
			} else {
				ret_val = false;
			}

		} catch (Exception e) {
			ret_val = false;
			Logger.error("HttpAsyn-TAG",
					"" + (e != null ? e.getLocalizedMessage() : "null"));
		}

		return ret_val;
	}

	/**
	 * Arguments alternate key and value, and an odd count throws on the caller's thread. Each item
	 * is turned into text by concatenation, so postJson(url, cb, "page", 2) sends page=2, followed
	 * by the testcode field and the session fields.
	 */
	public void postJson(String url,HttpCallback callback, Object... nameValuePairs) {
		loadSession();
		updateNetworkStatus();
		prepareRequest(0);

		List<NameValuePair> values = new ArrayList<NameValuePair>();
		for (int i = 0; i < nameValuePairs.length; i += 2) {
			values.add(new BasicNameValuePair("" + nameValuePairs[i], ""
					+ nameValuePairs[i + 1]));
		}
		values.add(new BasicNameValuePair("testcode", "测试内容编码"));
		values.add(new BasicNameValuePair("s_id", this.sessionId));
		values.add(new BasicNameValuePair("s_udid", this.udid));
		values.add(new BasicNameValuePair("s_ibg_kind", this.kind));
		values.add(new BasicNameValuePair("s_ibg_ver", this.version));
		values.add(new BasicNameValuePair("s_net_status", this.networkStatus));

		PostThread thread = new PostThread(url, values,callback);
		thread.start();
	}

	public void uploadFileCopy(String url,String fileParamname,File file,HttpCallback callback,String... strParams){
		new UploadThread(url,fileParamname,file,callback,strParams).start();
	}
	
	/**
	 * Unlike the post methods, this neither reloads the session nor adds session fields, so
	 * callers must pass any they need in strParams.
	 */
	public void uploadFile(String url,String fileParamname,File file,HttpCallback callback,String... strParams){
		new UploadThread(url,fileParamname,file,callback,strParams).start();
	}
	
	/**
	 * The multipart body is built in the constructor on the caller's thread, and only the send
	 * happens in run.
	 */
	class UploadThread extends Thread{
		org.apache.http.entity.mime.MultipartEntity multipart = null;
		HttpPost post = null;
		HttpResponse response = null;
		HttpCallback callback = null;
		
		public UploadThread(String url, String fileParamKey, File file, HttpCallback callback,String... strParams){
			// BROWSER_COMPATIBLE mode writes only the content-disposition header for each part, in
			// the form a browser posts.
			this.multipart =  new org.apache.http.entity.mime.MultipartEntity(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);
			this.callback = callback;
			post = new HttpPost(url);
			response = null;
			int i=0;
			try{
				// Pairs are consumed two at a time. An odd count throws here, the exception is
				// logged below and the post goes out without a body.
				while(i<strParams.length){
					multipart.addPart(strParams[i], new org.apache.http.entity.mime.content.StringBody(strParams[i+1]));
					i++;
					i++;
				}

				multipart.addPart("testcode", new org.apache.http.entity.mime.content.StringBody("测试内容编码"));
				org.apache.http.entity.mime.content.FileBody cbFile = new org.apache.http.entity.mime.content.FileBody(file);
				multipart.addPart(fileParamKey, cbFile);
				post.setEntity(multipart);
			}catch(Exception e){
				e.printStackTrace();
				Logger.error("HttpAsyn-TAG","failed:"+(response!=null ? response.getStatusLine().toString() : "null"));
			}
		}
		
		@Override
		public void run() {
			try{

				BasicHttpParams connect_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(connect_params, connectTimeout);
				HttpConnectionParams.setSoTimeout(connect_params, readTimeout);
				httpClient = new DefaultHttpClient(connect_params);

				// No Accept-Encoding header is set and no gzip decoding is done on this path, so
				// the body is read as sent.
				response = httpClient.execute(post);

				// Any status other than 200 calls back with null, whereas PostThread sends a ret
				// false object.
				if (response.getStatusLine().getStatusCode() == 200) {
					String ret = EntityUtils.toString(response.getEntity());
					Logger.debug("HttpAsyn-TAG", ret);

					JSONObject json = new JSONObject(ret);
					// Renewal runs synchronously on this thread. Both outcomes report ret false
					// with session_failed, and only the message differs: session_timeout when
					// renewal failed and prefs were cleared, session_refresh when a new id was
					// stored. The original upload is not resent.
					if (isSessionValid(json)) {
						callback.onResult(json);
					} else {
						// session 过期
						// 获取新的session-id试试吧

						JSONObject rst_json = HttpUtil.postForJson(sessionUrl, "udid", udid,"safe_md5",safeMd5);
						if (!handleSessionResponse(rst_json)) {
							String msg = prefs.getContext().getString(R.string.session_timeout);
							JSONObject rst = new JSONObject();
							try {
								rst.put("ret", false);
								rst.put("session_failed", true);
								rst.put("msg", msg);
							} catch (Exception ee) {
							}
							callback.onResult(rst);
						} else {
							String msg = prefs.getContext().getString(R.string.session_refresh);
							JSONObject rst = new JSONObject();
							try {
								rst.put("ret", false);
								rst.put("session_failed", true);
								rst.put("msg", msg);
							} catch (Exception ee) {
							}
							callback.onResult(rst);
						}

					}
				} else {
					Logger.debug("HttpAsyn-TAG",
							"HttpPostJsonThread-http-status:"
									+ response.getStatusLine().getStatusCode());
					callback.onResult(null);
				}

			}catch (Exception e) {
				//需要处理断线的情况
				if(! handleRequestError(e,callback)){
					// Reached for errors that are not connection failures, such as an invalid JSON
					// body, and the callback receives null.
					e.printStackTrace();
					Logger.error("HttpAsyn-TAG","failed:"+(response!=null ? response.getStatusLine().toString() : "null"));
					callback.onResult(null);
				}
			}
		}
		
	}
	
	/**
	 * Works like postJson, but the URL is resolved from a resource id through ServerConfig and no
	 * testcode field is added. prepareRequest skips the notification refresh only for
	 * user_status_all_url.
	 */
	public void postJsonById(int url_id, HttpCallback callback,Object... nameValuePairs) {
		
		loadSession();
		updateNetworkStatus();
		prepareRequest(url_id);

		List<NameValuePair> values = new ArrayList<NameValuePair>();
		for (int i = 0; i < nameValuePairs.length; i += 2) {
			values.add(new BasicNameValuePair("" + nameValuePairs[i], ""
					+ nameValuePairs[i + 1]));
		}
		values.add(new BasicNameValuePair("s_id", this.sessionId));
		values.add(new BasicNameValuePair("s_udid", this.udid));
		values.add(new BasicNameValuePair("s_ibg_kind", this.kind));
		values.add(new BasicNameValuePair("s_ibg_ver", this.version));
		values.add(new BasicNameValuePair("s_net_status", this.networkStatus));

		// getUrl returns null for ids of 0 or below.
		String url = urlProvider.getUrl(url_id);
		PostThread thread = new PostThread(url, values, callback);
		thread.start();
	}

	class PostThread extends Thread {
		HttpCallback callback = null;
		String url = null;
		List<NameValuePair> params = null;

		public PostThread(String url, List<NameValuePair> params,HttpCallback callback) {
			this.url = url;
			this.params = params;
			this.callback = callback;
		}

		@Override
		public void run() {
			// Cleared first so that loginError reflects only this request's session renewal.
			loginError = null;

			Logger.debug("HttpAsyn-TAG", "into HttpPostJsonThread run");
			
			HttpPost post = new HttpPost(url);
			HttpResponse response = null;
			try {
				// The form is encoded as UTF-8, so non-ASCII values are sent percent-encoded as
				// UTF-8 bytes.
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		
				BasicHttpParams connect_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(connect_params, connectTimeout);
				HttpConnectionParams.setSoTimeout(connect_params, readTimeout);
				httpClient = new DefaultHttpClient(connect_params);

				applyHeaders(post);
				
				response = httpClient.execute(post);

				if (response.getStatusLine().getStatusCode() == 200) {
					decodeGzipResponse(response);
					String ret = EntityUtils.toString(response.getEntity());
					Logger.debug("HttpAsyn-TAG","ret-len:"+ret.length());
					Logger.debug("HttpAsyn-TAG","ret-json:"+ret);
					
					// A 200 body that is not JSON throws here and ends in the catch below, which
					// reports ret false with the exception text.
					JSONObject json = new JSONObject(ret);
					// Renewal works the same as in UploadThread: the caller always gets ret false
					// with session_failed and must resend the request itself.
					if(isSessionValid(json)){
						callback.onResult(json);
					}else {
						// session 过期
						// 获取新的session-id试试吧

						JSONObject rst_json = HttpUtil.postForJson(sessionUrl, "udid", udid,"safe_md5",safeMd5);
						if (!handleSessionResponse(rst_json)) {
							String msg = prefs.getContext().getString(R.string.session_timeout);
							JSONObject rst = new JSONObject();
							try {
								rst.put("ret", false);
								rst.put("session_failed", true);
								rst.put("msg", msg);
							} catch (Exception ee) {
							}
							callback.onResult(rst);
						} else {
							String msg = prefs.getContext().getString(R.string.session_refresh);
							JSONObject rst = new JSONObject();
							try {
								rst.put("ret", false);
								rst.put("session_failed", true);
								rst.put("msg", msg);
							} catch (Exception ee) {
							}
							callback.onResult(rst);
						}
					}
				} else {
					Logger.debug("HttpAsyn-TAG",
							"HttpPostJsonThread-http-status:"
									+ response.getStatusLine().getStatusCode());

					// For example, a 500 reply gives ret false with the status 500 at the end of
					// msg.
					JSONObject rst = new JSONObject();
					rst.put("ret", false);
					rst.put("msg", "请求出了问题:"
							+ response.getStatusLine().getStatusCode());

					// 本地提示信息
					callback.onResult(rst);
				}
			} catch (Exception e) {
				//需要处理断线的情况
				if(! handleRequestError(e,callback)){
					// The fallback serializes a ResultApi with ret false and the exception's text,
					// then parses it back, so the callback gets the same shape as a server reply.
					// If that fails, the error is only logged and the callback is not called.
					Logger.debug("HttpAsyn-TAG","failed:"+(response!=null ? response.getStatusLine().toString() : "null"));

					try{
						Gson gson = new Gson();
						ResultApi res = new ResultApi();
						res.setRet(false);
						res.setMsg(""+e);
						
						String json = gson.toJson(res);
						callback.onResult(new JSONObject(json));
					}catch(Exception ep){
						DebugLog.error(e.getMessage(), e);
					}
					
				}
			}
		}
	}

	/**
	 * Has no effect if no thread has run yet.
	 */
	public void closeConnections() {
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
			Logger.debug("HttpAsyn-TAG", "connect shutdown!");
		}
	}

	

}
