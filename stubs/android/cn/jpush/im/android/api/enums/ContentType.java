/* Stand-in for JMessage's ContentType, which no registry serves: the kinds of message content the
   app tells apart. */
package cn.jpush.im.android.api.enums;

public enum ContentType {
    text, image, voice, video, file
}
