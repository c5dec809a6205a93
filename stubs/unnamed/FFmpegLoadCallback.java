// Stand-in for the load callback of the Android ffmpeg library's runner (replaced by FFmpegWrapper):
// the callbacks of FFmpegAndroid's LoadBinaryResponseHandler (onStart, onSuccess, onFailure, onFinish).
package unnamed;

import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;

public class FFmpegLoadCallback extends LoadBinaryResponseHandler {
}
