/*
 * Builds and posts requests for a ResultListener and can answer from a memory cache or an
 * HttpCacheEntity table. setLoadingOptions should run before sending, because it sets the context,
 * the database and both cache flags. sendRequest builds params from a key/value vararg list, adds
 * GPS and session fields, records the params per URL in a static map, and sends them with a
 * ManagerRequestCallback. A session refresh posts through a ManagerSessionCallback that is given
 * the original URL.
 */
package com.eltevio.dgc.util.http;

import android.content.Context;

import com.eltevio.dgc.MainApplication;
import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.entity.HttpCacheEntity;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.db.DbManager;
import com.ixmerel.tools.exception.DbException;
import com.ixmerel.tools.http.HttpCache;
import com.ixmerel.tools.http.HttpSender;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.client.HttpRequest.HttpMethod;
import com.ixmerel.tools.task.executor.Priority;
import com.ixmerel.tools.util.DebugLog;

import selnotia.imgtop.R;

import java.util.HashMap;

import org.json.JSONObject;

public class HttpRequestManager {
	
	/**
	 * Static, so it is shared by all managers; a later request to the same URL replaces the params
	 * stored for it.
	 */
	static final HashMap<String,RequestParams> paramCache = new HashMap<String,RequestParams>();
	/**
	 * Shared by all managers and separate from the one in CacheAwareCallback.
	 */
	static final HttpCache memoryCache = new HttpCache();
	
	private Context context;
	private int timeout = 45*1000;
	private boolean dbCacheEnabled = false;
	ResultListener callback;
	DbManager cacheDb;
	/**
	 * Set only when cacheEnabled is true, and not cleared between calls, so it keeps the last key
	 * built.
	 */
	String cacheKey;
	boolean cacheEnabled = false;
	public HttpRequestManager(ResultListener callback) {
		this.callback = callback;
	}
	
	/**
	 * Creates the DbManager; without this call cacheDb stays null and tryLoadFromCache never reads
	 * a cache.
	 */
	public void setLoadingOptions(Context context,boolean dbCacheEnabled,boolean cacheEnabled){
		this.context = context;
		this.cacheDb = DbManager.create(this.context);
		this.dbCacheEnabled = dbCacheEnabled;
		this.cacheEnabled = cacheEnabled;
	}
	
	/**
	 * params alternate keys and values and are passed as they are to RequestParams.addParams.
	 */
	public void postRequest(String url,boolean addGps,Object... params){
		
		sendRequest(HttpMethod.POST, url , null,addGps, params);
	}
	
	/**
	 * The single "" makes params.length 1, so the building branch is skipped and requestParams go
	 * out unchanged, with no session fields.
	 */
	void postWithParams(String url,RequestParams requestParams){
		sendRequest(HttpMethod.POST, url , requestParams,false, "");
	}
	private void sendRequest(HttpMethod method,String url,RequestParams requestParams,boolean addGps,Object... params){
		// A new sender for each call, using the 45-second default timeout.
		HttpSender req  = new HttpSender();
		req.setRequestTimeout(timeout);
		if(cacheEnabled)
			cacheKey = HttpCacheEntity.buildHttpKey(url, params);
		
		RequestParams param = requestParams;
		
		// Builds params only from a vararg list whose length is not 1. For example,
		// postRequest(url, false) has length 0 and sends an empty list plus session fields, while
		// postRequest(url, false, "a") has length 1 and sends null params.
		if(params.length!=1 && requestParams==null){
			param = new RequestParams();
			param.addParams(params);	
			if (addGps) {
				param.addParams("gps_lng", AppPrefs.getInstance().getLongitude(), "gps_lat", AppPrefs.getInstance().getLatitude(), "addr", AppPrefs.getInstance().getAddress());
			}
			String sessionId = AppPrefs.getInstance().getSid();
			String udid = AppPrefs.getInstance().getUdid();
			String ibgKind = AppPrefs.getInstance().getIbgKind();
			String ibgVer = AppPrefs.getInstance().getIbgVer();
			String netStatus = AppPrefs.getInstance().getNetStatus();
			// The cache is checked, and session fields are added, only when a session id or udid
			// is set.
			if (sessionId != null || udid != null) {
				if(cacheKey!=null){
					boolean needRequest = tryLoadFromCache(cacheKey);
					// Only a memory hit stops the request; after a database hit the network
					// request still goes out.
					if(!needRequest) {
						return;
					}
				}
				param.addParams("s_id", sessionId, "s_udid", udid, "s_ibg_kind", ibgKind, "s_ibg_ver", ibgVer,
						"s_net_status", netStatus);
			}
		}
		
		// Recorded before sending, so the params are already stored when the callback runs.
		paramCache.put(url, param);
		
		req.send(method, url, param, new ManagerRequestCallback(this,url));
	}
	
	// Returns false only when the response was already served from the memory cache.
	boolean tryLoadFromCache(String url){
		
		// With database caching off, the caller always sends the request.
		if(!dbCacheEnabled)
			return true;
		
		if (null != cacheDb) {
			String memCacheData = memoryCache.get(url);
			if (memCacheData != null) {
				DebugLog.debug("get memory cache ---");
				// A memory hit goes to the listener marked fromCache, and the caller skips the
				// network.
				callback.onResult(new ResponseInfo(null, memCacheData, true));
				return false;
			}
			
			try {
				HttpCacheEntity cacheEntity = cacheDb.findById(HttpCacheEntity.class, url);
				if (cacheEntity != null) {
					String cacheStr = cacheEntity.getResult();
					ResponseInfo<String> cached = new ResponseInfo<String>(null, cacheStr, true);
					DebugLog.debug("get cache ---+ |");
					callback.onResult(cached);
					// Reloads the memory cache so the next lookup for this key skips the database.
					memoryCache.put(url, cached.result, 15);
					// Returns true, so the listener can get this cached result and then the
					// network result.
					return true;
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	/**
	 * Returns false only when "ret" is false and "msg" equals "session_error"; null JSON or
	 * missing keys count as no session error.
	 */
	boolean isNotSessionError(JSONObject json) {
		if (null != json) {
			try {
				boolean ret = json.getBoolean("ret");
				if (!ret) {
					String msg = json.getString("msg");
					if (msg.equals("session_error")) {
						return false;
					}
				}
			} catch (Exception e) {
				DebugLog.debug("" + e);
			}
		}
		return true;
	}

	
	/**
	 * Posts the udid and safe_md5 with BG_TOP priority and passes the original URL to
	 * ManagerSessionCallback.
	 */
	final void requestSessionId(String url) {
		String udid = AppPrefs.getInstance().getUdid();
		String safe_md5 = AppPrefs.getInstance().getSafeMd5();
		HttpSender req  = new HttpSender();
		String sessionUrl = ImageUrls.getUrl(MainApplication.getContext(), R.string.get_sessionid_url);
		RequestParams param = new RequestParams();
		param.setPriority(Priority.BG_TOP);
		param.addParams("udid", udid, "safe_md5", safe_md5);
		req.send(HttpMethod.POST, sessionUrl, param, new ManagerSessionCallback(this,url));
	}
}
