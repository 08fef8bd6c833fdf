package selnotia.audio;

/** AudioLoader 取到语音后的回调（主线程）：path 是本地文件，取不到时为 null */
public interface AudioCallback {
    void onAudioLoaded(String path);
}
