/* Stand-in for IMUI's OnCameraCallbackListener (cn.jiguang.imui), which no registry serves: the
   camera panel's results. */
package cn.jiguang.imui.chatinput.listener;

public interface OnCameraCallbackListener {
    void onTakePictureCompleted(String photoPath);

    /**
     * This stub never calls the three video methods.
     */
    void onStartVideoRecord();

    void onFinishVideoRecord(String videoPath);

    void onCancelVideoRecord();
}
