/*
 * Provides null-tolerant helpers for wiring listeners and setting text, images and visibility on
 * Android views, through a lazily created single instance. Most setters return quietly when the
 * view is null, so callers can pass views that were never found. The image helpers forward to
 * ImageLoaderUtil and so share its stored display options. The injection helpers hand a target
 * object and a root view to ViewInjectorByReflect.
 */
package cn.valririo.common;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreza.utils.StringUtils;

public class ViewUtils {
    private static ViewUtils instance;

    public static ViewUtils getInstance() {
        if (instance == null) {
            instance = new ViewUtils();
        }
        return instance;
    }

    //	引入View
    public void viewInject(Activity activity, UnMixable viewInject) {
        if (viewInject == null)
            return;

        // The decor view is the window's top-level view, so injection can reach every view in the
        // activity's layout.
        ViewInjectorByReflect.injectView(viewInject, activity.getWindow().getDecorView());
    }

    //	引入View
    public void viewInject(View view, UnMixable viewInject) {
        if (viewInject == null || view == null) {
            return;
        }

        ViewInjectorByReflect.injectView(viewInject, view);
    }

    /**
     * Only a null array is ignored; each element must be non-null, or setOnClickListener throws a
     * NullPointerException.
     */
    public void setOnClickListeners(View.OnClickListener l, View... views) {
        if (views == null)
            return;

        for (View view : views) {
            view.setOnClickListener(l);
        }
    }

    public void setOnClickListeners(View view, View.OnClickListener l) {
        if (view == null)
            return;

        view.setOnClickListener(l);
    }

    public void setOnTouchListeners(View.OnTouchListener l, View... views) {
        if (views == null)
            return;

        for (View view : views) {
            view.setOnTouchListener(l);
        }
    }

    /**
     * Follows the same rule as the click helper: a null array returns early, and a null element
     * throws.
     */
    public void setOnFocusChangeListeners(View.OnFocusChangeListener l, EditText... editTexts) {
        if (editTexts == null)
            return;
        for (EditText editText : editTexts) {
            editText.setOnFocusChangeListener(l);
        }
    }

    public void setContent(TextView view, String content) {
        if (view == null)
            return;

        view.setText(StringUtils.getString(content));
    }

    public void setContent(TextView view, int id) {
        if (view == null)
            return;

        view.setText(id);
    }

    /**
     * The string is resolved and formatted by ResourceUtils, so formatArgs must match the
     * placeholders in resource id.
     */
    public void setContent(TextView view, int id, Object... formatArgs) {
        if (view == null)
            return;

        view.setText(ResourceUtils.getInstance().getString(id, formatArgs));
    }

    /**
     * Goes through the String overload, which supplies the null check on the view.
     */
    public void setContent(TextView view, double number) {
        setContent(view, StringUtils.getString(number));
    }

    public void setContentFormat(TextView view, double number, String format) {
        setContent(view, FormatUtils.DoubleFormatUtils.getFormatString(number, format));
    }

    /**
     * Has no null check, so the view goes straight to ImageLoaderUtil, and this call replaces the
     * shared display options with ones using drawable id.
     */
    public void setContent(ImageView view, String uri, int id) {
        ImageLoaderUtil.getInstance().showImageWithDefault(uri, view, id);
    }

    public void setContent(ImageView view, String uri, int id, boolean cacheInMemory, boolean cacheOnDisc) {
        ImageLoaderUtil.getInstance().showImageWithDefault(uri, view, id, cacheInMemory, cacheOnDisc);
    }

    /**
     * Uses whatever display options ImageLoaderUtil last stored, so a default drawable set by an
     * earlier call may still apply.
     */
    public void setContent(ImageView view, String uri) {
        ImageLoaderUtil.getInstance().showImage(uri, view);
    }


    /**
     * Has no null check, unlike the other setters; resId is a color resource, resolved to a color
     * value before it is applied.
     */
    public void setBackgroundColor(View view, int resId) {
        view.setBackgroundColor(ResourceUtils.getInstance().getColor(resId));
    }

    public void setImageResource(ImageView view, int id) {
        if (view == null)
            return;

        view.setImageResource(id);
    }

    /**
     * Delegates to the URI-based setContent after the null check, so the image loads
     * asynchronously rather than being set immediately.
     */
    public void setImageResource(ImageView view, String uri) {
        if (view == null)
            return;

        setContent(view, uri);
    }

    public void setVisible(View view) {
        if (view != null)
            view.setVisibility(View.VISIBLE);
    }

    public void setVisibility(View view, int visibility) {
        if (view != null)
            view.setVisibility(visibility);
    }

    public void setInvisible(View view) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public void setGone(View view) {
        if (view != null)
            view.setVisibility(View.GONE);
    }

    public void setOnItemClickListener(ListView listView, AdapterView.OnItemClickListener t) {
        if (listView == null)
            return;

        listView.setOnItemClickListener(t);
    }

    public void setOnLongItemClickListener(ListView listView, AdapterView.OnItemLongClickListener t) {
        if (listView == null)
            return;

        listView.setOnItemLongClickListener(t);
    }

}
