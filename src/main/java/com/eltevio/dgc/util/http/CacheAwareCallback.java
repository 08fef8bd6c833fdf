/*
 * A request callback that can answer from cache before the network reply arrives and that stores
 * successful fresh replies. init must run first to give the URL used as cache key and the two
 * flags. onStart tries the static memory cache, then the HttpCacheEntity table. onSuccess parses
 * the reply as JSON, saves replies whose "ret" is true in both caches, and on a "session_error"
 * reply posts a session-id request whose SessionRefreshCallback receives this callback.
 */
package com.eltevio.dgc.util.http;

import android.content.Context;

import com.eltevio.dgc.MainApplication;
import com.eltevio.dgc.entity.HttpCacheEntity;
import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.db.DbManager;
import com.ixmerel.tools.exception.DbException;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.HttpCache;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.client.HttpRequest.HttpMethod;
import com.ixmerel.tools.util.DebugLog;

import selnotia.imgtop.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheAwareCallback<T> extends com.ixmerel.tools.http.callback.RequestCallback<T> {
	/**
	 * Static, so every instance shares one memory cache keyed by URL.
	 */
	private static final HttpCache memoryCache = new HttpCache();

	private Context context;
	private DbManager cacheDb;

	private com.ixmerel.tools.http.HttpHandler request;

	private String url;

	private boolean cacheEnabled = false;
	private boolean saveToCache = false;

	/**
	 * Opens the cache database here; until init runs, url and cacheDb are null and onStart does
	 * nothing.
	 */
	public void init(Context context, String url, boolean isCacheEnabled, boolean saveToCache) {
		this.context = context;
		this.cacheDb = DbManager.create(this.context);
		this.url = url;
		this.cacheEnabled = isCacheEnabled;
		this.saveToCache = saveToCache;
	}

	@Override
	public void onStart() {

		// Caching applies only when init gave cacheEnabled true and a non-null url.
		if (cacheEnabled && (null != url) && (null != this.cacheDb)) {

			String memCacheData = memoryCache.get(this.url);
			if (memCacheData != null) {
				// A memory hit cancels the handler given through setRequest, so the network reply
				// is not delivered as well.
				if (request != null) {
					request.cancel();
				}
				DebugLog.debug("get memory cache ---");
				// fromCache is true, so onSuccess will not save this copy back into the caches.
				onSuccess(new ResponseInfo<T>(null, (T) memCacheData, true));
				return;
			}

			try {
				HttpCacheEntity cacheEntity = cacheDb.findById(HttpCacheEntity.class, this.url);
				if (cacheEntity != null) {
					String cacheStr = cacheEntity.getResult();
					ResponseInfo<T> cached = new ResponseInfo<T>(null, (T) cacheStr, true);
					DebugLog.debug("get cache ---+ |");
					// A database hit does not cancel the request, so onSuccess can run twice:
					// first with this cached copy, then with the network reply.
					onSuccess(cached);
					// Reloads the memory cache so the next onStart for this URL is served without
					// the database.
					memoryCache.put(this.url, (String) cached.result, 15);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onSuccess(ResponseInfo<T> result) {
		JSONObject json = null;
		try {
			// A result that is not a JSON string ends in the JSONException branch with json left
			// null, so nothing is cached and no session check follows.
			json = new JSONObject((String) result.result);
			if (saveToCache && !result.fromCache) {
				// A reply without a "ret" key throws JSONException here and is not cached.
				if ((null != this.url ) && json.getBoolean("ret") && null != this.cacheDb) {
					memoryCache.put(this.url, (String) result.result, 20 * 1000);
					HttpCacheEntity cacheEntity = new HttpCacheEntity();
					cacheEntity.setUrl(this.url);
					cacheEntity.setResult((String) result.result);
					cacheDb.save(cacheEntity);
					DebugLog.debug("|+-  save cache ---+ |");
				}
			}
		} catch (JSONException e) {
			DebugLog.debug("" + e);
		} catch (DbException e) {
			e.printStackTrace();
		}

		// A reply reporting "session_error" triggers a fresh session-id request, even when it came
		// from cache.
		if (!isNotSessionError(json)) {
			requestSessionId();
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {

	}

	/**
	 * Returns false only when "ret" is false and "msg" equals "session_error"; null JSON or
	 * missing keys count as no session error.
	 */
	private boolean isNotSessionError(JSONObject json) {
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
	 * Posts the udid and safe_md5 from AppPrefs to the session URL through a new
	 * ApacheHttpRequest.
	 */
	private void requestSessionId() {
		String udid = AppPrefs.getInstance().getUdid();
		String safe_md5 = AppPrefs.getInstance().getSafeMd5();
		ApacheHttpRequest req = new ApacheHttpRequest();
		String sessionUrl = ImageUrls.getUrl(MainApplication.getContext(), R.string.get_sessionid_url);
		RequestParams param = new RequestParams();
		param.addParams("udid", udid, "safe_md5", safe_md5);
		req.send(HttpMethod.POST, sessionUrl, param, new SessionRefreshCallback(this));
	}


	/**
	 * Must be called before the request starts if a memory hit in onStart is to cancel it.
	 */
	public void setRequest(com.ixmerel.tools.http.HttpHandler request) {
		this.request = request;
	}
}
