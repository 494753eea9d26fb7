/* Stand-in for IMUI's ImageLoader (cn.jiguang.imui), which no registry serves: the app supplies
   it to load avatars, pictures and video covers into the message list. */
package cn.jiguang.imui.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadAvatarImage(ImageView avatarImageView, String string);

    void loadImage(ImageView imageView, String string);

    void loadVideo(ImageView imageCover, String uri);
}
