/*
 * Gets voice message files by id from an audio_net storage directory. loadAudio returns the local
 * path at once when the file exists. Otherwise it returns null and downloads on a background
 * thread, handing the callback the saved path, an error string or null. Results come back through
 * a Handler made when the loader is built, so callbacks run on the constructing thread, which must
 * have a Looper. Files in the same directory can also be renamed to carry a duration or copied in
 * under a given name.
 */
package selnotia.audio;

import android.content.Context;
import android.widget.Toast;

import selnotia.http.FileDownloader;
import selnotia.http.ServerConfig;
import selnotia.imgtop.R;
import selnotia.util.AppStorage;
import selnotia.util.Logger;

import java.io.File;

public class AudioLoader {
	public static String logTag = "AudioNetUtil-TAG";
	public static String audioDir = "audio_net";
	
	Context context =null;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this loader.
	 */
	final android.os.Handler handler = new android.os.Handler();
	
	public AudioLoader(Context context)
	{
		this.context =context;
	}
	
	class AudioFetchThread extends Thread
	{
		AudioCallback callback =null;	
		String audioId = null;
		public AudioFetchThread(String audioId,AudioCallback callback)
		{
			this.audioId = audioId;
			this.callback = callback;
		}
		
		public void run()
		{
			Logger.log(logTag, "GetAudioFromNetworkThread start,and load audio_id:" + audioId);
			
			// The blocking download runs on this worker thread, not the caller's.
			String ret  = downloadAudio(audioId);
			
			// Posting the result moves the callback onto the Handler's thread.
			handler.post(new AudioResultRunnable(callback,ret));
			Logger.log(logTag, "GetAudioFromNetworkThread start,and load audio_id:" + audioId +" ret:"+ret);

			
		}
	}
	
	class AudioResultRunnable implements Runnable
	{
		AudioCallback callback = null;
		String path = null;
		
		public AudioResultRunnable(AudioCallback callback,String path)
		{
			this.callback = callback;
			this.path = path;
		}
		public void run()
		{
			// A null callback is allowed; the download still happens and the file is saved.
			if(callback != null) {
				callback.onAudioLoaded(path);
			}
		}
	}
	
	public String downloadAudio(String audioId) {
		// The id is appended as the "id" query parameter to the configured audio URL.
		String url = new ServerConfig(context).getUrl(R.string.sns_get_audio_url) + "?id=" + audioId;
		String ret = null;
		Logger.log(logTag, "url:"+url);
		// 如果SDCARD 根本不存在或者没有被挂上,就直接返回
		if (AppStorage.findDistrictFile(context, audioDir) == null) {
			Logger.log(logTag, "sd card not mount,and not save the img to sd card!");
			// Returns this literal text rather than null, so a loadAudio callback can receive it
			// in place of a path.
			return "SD not MOUNT";
		}
		else
		{
			try {
				String path = AppStorage.findDistrictFile(context, audioDir)+"/" + audioId + AudioRecorder.fileExtension; 
				ret = FileDownloader.download(url, path);
				
				// FileDownloader reports success with the string "success"; any other value is
				// shown in the toast and turned into null.
				if (ret != null && ret.equals("success")) {
					return path;
				}else{
					Toast.makeText(context, "获取语音消息失败！原因:"+ret, Toast.LENGTH_SHORT).show();
					ret = null;
				}
			}catch(Exception e){
				// Exceptions are logged and reported as a null result, never rethrown.
				Logger.log(logTag,""+ ( e!=null? e.getLocalizedMessage():"null"));
				ret = null;
			}
			
		}
		
		return ret;
	}

	/**
	 * 根据是否存在重命名文件
	 * 
	 * @param path
	 * @param duration
	 * @return 重命名成功时返回新路径,否则返回null
	 */
	public String renameWithDuration(String path, long duration) {
		String newPath = null;
		if (path != null && duration >= 0) {
			File audioFile = new File(path);
			if(audioFile.exists()){
				// Only a path with exactly one dot is renamed: "/d/123.bgamr" with duration 5
				// becomes "/d/123.5.bgamr", while a dot in a directory name leaves more than two
				// parts and gives null.
				String[] pairs = path.split("\\.");
				if(pairs!= null&& pairs.length ==2){
					newPath = pairs[0] + "." + duration + AudioRecorder.fileExtension;
					// A failed rename also returns null, leaving the file under its old name.
					if(!audioFile.renameTo(new File(newPath))){
						newPath =null;
					}
				}
			}
		}
		return newPath;
	}

	
	/**
	 * 复制指定 文件到指定的 音频目录下指定的文件名
	 * @param srcPath 源文件
	 * 
	 * @param fileName
	 * @return true if success else false
	 */
	public boolean copyToAudioDir(String srcPath, String fileName) {
		boolean ret = false;
		if(srcPath !=null){
			File srcFile = new File(srcPath);
			
			if(srcFile.exists() && srcFile.canRead() ){
				// fileExtension is appended to fileName, so callers pass a bare name; the result
				// is whatever copyFileByPath reports.
				ret = AppStorage.copyFileByPath(srcPath, AppStorage.findDistrictFile(context, audioDir) + "/" + fileName+ AudioRecorder.fileExtension);
			}else{
				Logger.log(logTag,"file un exist or can not read!");
			}
		}
		return ret;
	}

	public String loadAudio(String audioId,AudioCallback callback)
	{
		String ret =null;
		
		// A null or empty id returns null without starting any download.
		if(audioId ==null || audioId.equals("")) return ret;
		
		// If the directory lookup returns null, the concatenation yields a path starting with
		// "null/". That file doesn't exist, so a download starts, and downloadAudio then reports
		// "SD not MOUNT".
		ret = AppStorage.findDistrictFile(context, audioDir)+"/" + audioId + AudioRecorder.fileExtension; 
		
		if( !new File(ret).exists() ){
			ret = null;
			
			// Each call for a missing file starts its own thread, so two calls for the same id
			// download it twice.
			new AudioFetchThread(audioId,callback).start();
		}
		
		return ret;
	}



}
