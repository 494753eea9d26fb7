/* Stand-in for IMUI's photo picker panel (cn.jiguang.imui), which no registry serves: a row of
   the newest pictures and videos on the device to pick for sending, written from this app's
   calls. */
package cn.jiguang.imui.chatinput;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.jiguang.imui.chatinput.model.FileItem;
import cn.jiguang.imui.chatinput.model.VideoItem;

public class SelectPhotoView extends HorizontalScrollView {

    private static final int LIMIT = 30;
    private final LinearLayout strip;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<FileItem> selected = new ArrayList<>();
    private int generation;

    public SelectPhotoView(Context context) {
        this(context, null);
    }

    public SelectPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip);
    }

    List<FileItem> takeSelected() {
        List<FileItem> result = new ArrayList<>(selected);
        selected.clear();
        for (int i = 0; i < strip.getChildCount(); i++) {
            View check = strip.getChildAt(i).findViewWithTag("check");
            if (check != null) {
                check.setVisibility(GONE);
            }
        }
        return result;
    }

    /** Reloads the newest pictures and videos from the media store. */
    public void updateData() {
        final int current = ++generation;
        strip.removeAllViews();
        selected.clear();
        final Context context = getContext().getApplicationContext();
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Object[]> found = new ArrayList<>();
                query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, found);
                query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, found);
                java.util.Collections.sort(found, new java.util.Comparator<Object[]>() {
                    @Override
                    public int compare(Object[] a, Object[] b) {
                        return Long.compare((Long) b[1], (Long) a[1]);
                    }
                });
                for (int i = 0; i < found.size() && i < LIMIT; i++) {
                    final FileItem item = (FileItem) found.get(i)[0];
                    final Bitmap thumb = thumbnail(item);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (current == generation) {
                                addTile(item, thumb);
                            }
                        }
                    });
                }
            }
        }, "SelectPhotoView");
        loader.setDaemon(true);
        loader.start();
    }

    private static void query(Context context, android.net.Uri uri, boolean video, List<Object[]> out) {
        String[] columns = video
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, columns, null, null,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext() && out.size() < LIMIT * 2) {
                String path = cursor.getString(0);
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                String name = new File(path).getName();
                FileItem item = video ? new VideoItem(path, name, cursor.getLong(2) / 1000)
                        : new FileItem(path, name, FileItem.Type.Image);
                out.add(new Object[]{item, cursor.getLong(1)});
            }
        } catch (RuntimeException e) {
            // No permission or no media store: the panel stays empty.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static Bitmap thumbnail(FileItem item) {
        try {
            if (item.getType() == FileItem.Type.Video) {
                return ThumbnailUtils.createVideoThumbnail(item.getFilePath(),
                        MediaStore.Images.Thumbnails.MINI_KIND);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(item.getFilePath(), options);
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 256);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(item.getFilePath(), options);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void addTile(final FileItem item, Bitmap thumb) {
        int size = (int) (100 * getResources().getDisplayMetrics().density);
        FrameLayout tile = new FrameLayout(getContext());
        tile.setPadding(2, 2, 2, 2);
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(Color.LTGRAY);
        image.setImageBitmap(thumb);
        tile.addView(image, new FrameLayout.LayoutParams(size, size));
        if (item instanceof VideoItem) {
            TextView length = new TextView(getContext());
            long s = ((VideoItem) item).getDuration();
            length.setText(String.format(java.util.Locale.US, "▶ %02d:%02d", s / 60, s % 60));
            length.setTextColor(Color.WHITE);
            tile.addView(length, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        }
        final TextView check = new TextView(getContext());
        check.setTag("check");
        check.setText("✔");
        check.setTextSize(18);
        check.setTextColor(Color.WHITE);
        check.setBackgroundColor(Color.parseColor("#3A8EE6"));
        check.setPadding(8, 0, 8, 0);
        check.setVisibility(GONE);
        tile.addView(check, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        tile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.remove(item)) {
                    check.setVisibility(GONE);
                } else {
                    selected.add(item);
                    check.setVisibility(VISIBLE);
                }
            }
        });
        strip.addView(tile);
    }
}
