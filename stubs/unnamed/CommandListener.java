// Stand-in for the command callback of the Android ffmpeg library's runner (replaced by FFmpegWrapper):
// the callbacks of FFmpegAndroid's ExecuteBinaryResponseHandler (onStart, onProgress, onSuccess,
// onFailure, onFinish).
package unnamed;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;

public class CommandListener extends ExecuteBinaryResponseHandler {
}
