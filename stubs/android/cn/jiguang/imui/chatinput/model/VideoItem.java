/* Stand-in for IMUI's VideoItem (cn.jiguang.imui), which no registry serves: a picked video with
   its length in seconds. */
package cn.jiguang.imui.chatinput.model;

public class VideoItem extends FileItem {

    private final long duration;

    public VideoItem(String filePath, String fileName, long duration) {
        super(filePath, fileName, Type.Video);
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }
}
