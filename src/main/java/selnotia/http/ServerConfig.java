/*
 * Resolves API URLs from resource ids and keeps an overriding service path in a PrefStore whose
 * name comes from a resource string. getServicePath returns the stored path, or the built-in shop
 * host when none is stored. saveServicePath writes or removes that override, and when the path
 * changes and reauth is set it schedules a ReloginTask 500 ms later on a NetworkTask handler.
 */
package selnotia.http;

import android.content.Context;

import com.selnotia.NetworkTask;
import com.eltevio.dgc.ImageUrls;

import selnotia.imgtop.R;
import selnotia.util.Logger;
import selnotia.util.PrefStore;

import org.json.JSONObject;

public class ServerConfig {
	
	public interface JsonCallback{
		void onResult(JSONObject json);
	}
	
	public static String TAG = "HttpUtil-TAG";
	
	Context context = null;
	NetworkTask handlerHolder = null;
	
	PrefStore prefStore = null;
	
	HttpAsyncClient httpClient = null;
	
	
	
	public ServerConfig(Context context){
		this.context = context;
		this.prefStore = new PrefStore(this.context,this.context.getString(R.string.remote_host_server_path_sec));
		
	}
	
	
	/**
	 * Returns null for ids of 0 or below or when context is null; otherwise the lookup goes
	 * through ImageUrls.getUrl.
	 */
	public String getUrl(int res_id){
		String url = null;
		
		if(res_id > 0){
			if(this.context != null){
				url = ImageUrls.getUrl(context, res_id);
				Logger.debug(TAG,"url:"+url);
			}
		}
		return url;
	}
	
	public String getServicePath(){
		String path = null;
		
		if(this.context!=null){
			path =  prefStore.getString(context.getString(R.string.remote_service_path));
			if(path == null){
				//表示没有存入，则取内置服务器配置
				path = context.getString(R.string.shop_service_host);
			}
		}
		
		return path;
	}
	
	boolean saveServicePath(String path,boolean reauth){
		
		Logger.debug(TAG,"into  saveServicePath path："+path+" needLogin:"+reauth);
		
		boolean ret = false;
		// With a context set this falls back to the resource host, so it is non-null for the
		// comparison below.
		String old_server_path = getServicePath();
		
		//新地址不等于旧地址，才需要更新
		if(old_server_path.equals(path)==false && path!=null){
			Logger.debug(TAG,"get new-server-url:"+path+" old:"+old_server_path);

			if(reauth){
				// 延迟500ms执行
				handlerHolder = new NetworkTask(context);
				handlerHolder.handler.postDelayed(new ReloginTask(this), 500);
			}
			
		}

		
		if(path != null){
			ret = prefStore.putString(context.getString(R.string.remote_service_path), path);
		}else{
			ret = prefStore.remove(context.getString(R.string.remote_service_path));
		}

		Logger.debug(TAG,"save new-url:"+path+" old-url:"+old_server_path);
		
		return ret;
	}

	NetworkTask.ApiCallback listener = new SessionCallback(this);


}
