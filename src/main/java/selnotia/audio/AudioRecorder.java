/*
 * Records microphone audio as AMR-NB into a file under the audio_record storage directory, using
 * one MediaRecorder. startRecording configures and starts it, and stopRecording stops it, releases
 * it and swaps in a new one so the object can record again. The output path defaults to a
 * timestamped temporary name, or it can be set with setFileName before starting.
 */
package selnotia.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import selnotia.util.AppStorage;

import java.io.File;
import java.util.Calendar;

/**
 * 录音类 封装常用的 录音相关方法 录制出来的文件默认以 当前时间 毫秒为命名规则
 * 
 */
public class AudioRecorder {
	Context context = null;
	public int outputFormat = MediaRecorder.OutputFormat.AMR_NB;
	public String audioDirKey = "audio_record";
	public static String fileExtension = ".bgamr";
	public static String logTag = "AudioRecorder-TAG";
	
	
	MediaRecorder recorder = new MediaRecorder();
	public String outputPath = createTempPath();

	public AudioRecorder(Context context) {
		this.context = context;
	}

	/**
	 * 设置保存的文件名
	 * 
	 * @param fileName
	 * @return 返回完整的路径
	 */
	public String setFileName(String fileName) {
		this.outputPath = buildFilePath(fileName);
		return this.outputPath;
	}
	
	private String buildFilePath(String fileName){
		String path = null;
		
		if(fileName !=null){
			// A name without a dot gets fileExtension, so "abc" becomes "abc.bgamr", while "a.mp3"
			// is kept as is.
			if(! fileName.contains("."))
				fileName+= fileExtension;
			
			String audioDir = getAudioDir(); 
			if(audioDir != null){
				// When the directory is unavailable the path stays null, and setFileName stores
				// that null.
				path = audioDir +"/"+fileName;
			}
		}
		
		return path;
	}

	public String createTempPath(){
		String name = null;
		String audioDir = getAudioDir();
		if(audioDir == null)
			name =null;
		else{
			// Produces names such as tmp_<current millis>.bgamr in the audio directory.
			name = audioDir + "/tmp_"+ Calendar.getInstance().getTimeInMillis() + fileExtension;
		}
		
		return name;
	}
	
	public String getAudioDir() {
		return AppStorage.findDistrictFile(context, audioDirKey);
	}

	/**
	 * 开始录音
	 * 
	 * @return
	 */
	public String startRecording() {
		// 返回消息
		String result = "";

		// 状态
		String state = android.os.Environment.getExternalStorageState();
		// 判断SD卡状态
		if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			// Recording is refused unless external storage is mounted.
			result = "SD卡不存在，或已经被拨出";
		} else {
			// outputPath must be non-null here, since new File(null) throws NullPointerException.
			File sampleDir = new File(outputPath).getParentFile();
			// 不存在就创建一个
			if (!sampleDir.exists() && !sampleDir.mkdirs()) {
				result = "存储路径不存在且无法创建";
			} else {
				// 设置音频源,麦克风
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				// 录制的音频格式为 AMR格式
				recorder.setOutputFormat(outputFormat);
				// 使用amr编码格式
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				// 录音文件保存路径
				recorder.setOutputFile(outputPath);
				// prepare must follow the source, format, encoder and output settings and come
				// before start; a failure in either returns an error message instead of throwing.
				try {
					recorder.prepare();
					recorder.start();
					// Callers compare the result to "success"; every other return is a Chinese
					// error message.
					result = "success";
				} catch (Exception e) {
					e.printStackTrace();
					result = "启动录音程序出错";
				}
			}
		}
		return result;
	}

	public void stopRecording() {
		try {
			recorder.stop();
			recorder.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A released recorder can't be used again, so a fresh one is made even when stop threw,
		// letting the next startRecording proceed.
		recorder = new MediaRecorder();
	}
}
