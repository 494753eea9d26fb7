/*
 * Read-only record of one tutorial video. It holds the name, size, duration, cover image and URL,
 * all as strings that are reachable only through getters.
 */
package cn.valririo.bean;

/**
 * 教程视频。
 */
public class VedioBean {
    private String name;
    private String size;
    private String time;  // 时长
    private String image; // 封面
    private String url;

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getTime() {
        return time;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
