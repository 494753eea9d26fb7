/*
 * Wraps the Universal Image Loader singleton to configure it once, build display options and show
 * images in ImageView instances. initImageLoader must run before any display call, because the
 * instance methods all go to the global ImageLoader. Display calls share one options field. Each
 * showImageWithDefault variant overwrites it, while showImage reuses whatever is stored and builds
 * plain defaults only when it is null. Every display passes a listener that fades an image in the
 * first time its URI finishes loading in the process.
 */
package cn.valririo.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoaderUtil {
    private static ImageLoaderUtil instance;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    /**
     * Lazily creates the single instance on the first call and returns the same object afterwards,
     * so the options field is shared by every caller.
     */
    public static ImageLoaderUtil getInstance() {
        if (instance == null) {
            instance = new ImageLoaderUtil();
        }

        return instance;
    }

    public static void initImageLoader(Context context) {
        // Later builder calls replace earlier ones for the same setting, so threads run at
        // NORM_PRIORITY - 2 and tasks are taken LIFO, newest request first. The memory cache cap
        // works out to 10 * 1024 * 1024 = 10485760 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).
                memoryCacheExtraOptions(1920, 1080).  //即每个缓存到内存中的文件最大长和宽
                        memoryCacheSize(10 * 1024 * 1024).       //设置内存最大的缓存大小(物理缓存)
                        threadPoolSize(3).       //线程池的大小[3]
                        threadPriority(Thread.NORM_PRIORITY - 1) //设置当前线程的优先级［4］
                        .tasksProcessingOrder(QueueProcessingType.FIFO)
                        .threadPriority(Thread.NORM_PRIORITY - 2)
                        .denyCacheImageMultipleSizesInMemory()    //当同一个Uri获取不同大小的图片缓存到内存时 只缓存一个
                        .discCacheFileNameGenerator(new Md5FileNameGenerator())  //将保存的时候的URI名称用MD5 加密
                        .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs() // Remove for release app
                .build();

        ImageLoader.getInstance().init(config);

    }

    /**
     * Resetting to null makes the next showImage build fresh default options instead of reusing
     * ones left by an earlier showImageWithDefault call.
     */
    public void cleanOptions() {
        options = null;
    }

    /**
     * RGB_565 stores 2 bytes per pixel instead of 4, which halves bitmap memory. Images are cached
     * in memory only, and no placeholder is set for empty URIs or failures.
     */
    public DisplayImageOptions initOptions() {
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisc(false)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        return options;
    }

    /**
     * Same as the no-argument options, but shows the given drawable when the URI is empty or
     * loading fails.
     */
    public DisplayImageOptions initOptions(int defaultImage) {
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .cacheInMemory(true)
                .cacheOnDisc(false)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        return options;
    }

    /**
     * Adds IN_SAMPLE_INT scaling, which subsamples the decoded image by a whole-number factor, and
     * lets the caller choose memory and disk caching.
     */
    public DisplayImageOptions initOptions(int R_drawable, boolean cacheInMemory, boolean cacheOnDisc) {
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R_drawable)
                .showImageOnFail(R_drawable)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(cacheInMemory)
                .cacheOnDisc(cacheOnDisc)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        return options;
    }

    /**
     * Any exception thrown synchronously by displayImage is printed and swallowed, so a bad call
     * does not crash the caller.
     */
    public void showImage(String uri, ImageView imageView) {
        if (null == options) {
            initOptions();
        }
        try {
            imageLoader.displayImage(uri, imageView, options, animateFirstListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the shared options, so a later showImage call keeps this default drawable until
     * cleanOptions is called.
     */
    public void showImageWithDefault(String uri, ImageView imageView, int R_drawable) {
        initOptions(R_drawable);
        imageLoader.displayImage(uri, imageView, options, animateFirstListener);
    }

    public void showImageWithDefault(String uri, ImageView imageView, int R_drawable, boolean cacheInMemory, boolean chcheOnDisc) {
        initOptions(R_drawable, cacheInMemory, chcheOnDisc);
        imageLoader.displayImage(uri, imageView, options, animateFirstListener);
    }

    public void clearMemory() {
        imageLoader.clearMemoryCache();
    }

    public void clearDiskCache() {
        imageLoader.clearDiscCache();
    }

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    // Fades in each image the first time it is displayed
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so every listener instance and loader thread sees one shared
         * collection of URIs that have already faded in.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap leaves nothing to animate. The view is cast to ImageView, so this
            // listener only fits loads that target image views.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Example: the first completed load of a URI fades in over 500 ms and records the
                // URI, and any later load of the same URI appears without animation.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * load image
     *
     * @param uri
     * @param imageLoadingListener receives the loading callbacks
     */
    public void loadImage(String uri, ImageLoadingListener imageLoadingListener) {
        // Loads without a target view and without the fade listener, so the result reaches only
        // the given listener's callbacks.
        imageLoader.loadImage(uri, imageLoadingListener);
    }
}
