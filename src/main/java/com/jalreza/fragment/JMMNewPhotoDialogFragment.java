/*
 * Shows a bottom-anchored sheet with camera and album entries and reports the chosen one to a
 * caller-supplied listener. The style, layout and view ids are all looked up by resource name
 * through CommonUtil.getIdByName instead of compile-time R constants. show(manager, listener)
 * stores the listener and then shows the sheet. onViewCreated resolves the two ids and attaches
 * one shared click handler. That handler passes the dialog and index 0 (camera) or 1 (album) to
 * the listener.
 */
package com.jalreza.fragment;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jalreza.utils.CommonUtil;

public class JMMNewPhotoDialogFragment extends DialogFragment {
    /**
     * Resolved by name in onViewCreated and stay 0 until then, so the click handler can only match
     * them once the view exists.
     */
    private int ID_CAMERA;
    private int ID_ALBUM;
    private String[] items;
    private String title;

    private DialogInterface.OnClickListener mDialogClickListener;
    private JMMNewPhotoDialogFragment pThis;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied in onCreate, before any dialog or view is built; 0 is the
        // STYLE_NORMAL constant.
        setStyle(0, CommonUtil.getIdByName(getActivity().getApplicationContext(), "style", "mjsdk_ActionSheet"));
        // The anonymous click handler reaches the dialog through this reference.
        pThis = this;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(CommonUtil.getIdByName(getActivity().getApplicationContext(), "layout",
                "mjsdk_select_new_photo_dialog"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ID_CAMERA=CommonUtil.getIdByName(getActivity().getApplicationContext(), "id", "mjsdk_select_new_photo_from_camera");
        ID_ALBUM=CommonUtil.getIdByName(getActivity().getApplicationContext(), "id", "mjsdk_select_new_photo_from_album");
        // Both entries share one handler, which tells them apart by comparing the clicked view's
        // id with the resolved ids.
        view.findViewById(ID_CAMERA).setOnClickListener(mClickListener);
        view.findViewById(ID_ALBUM).setOnClickListener(mClickListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog and its window exist by onActivityCreated, so getDialog() can be used here;
        // BOTTOM gravity pins the sheet to the lower edge of the screen.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

    }

    /**
     * The listener is stored before super.show so it is already in place when the user can first
     * tap an entry.
     */
    public void show(FragmentManager manager, DialogInterface.OnClickListener listener) {
        mDialogClickListener = listener;
        super.show(manager, "mjsdk_select_photo");
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();

            // A sheet that the system restored has lost the listener given to show(), so it only
            // closes.
            if (mDialogClickListener == null) {
                dismiss();
            } else if (id == ID_CAMERA) {
                // The fragment does not dismiss itself on a choice; the listener receives the
                // dialog and decides whether to close it.
                mDialogClickListener.onClick(pThis.getDialog(), 0);

            } else if (id == ID_ALBUM) {
                mDialogClickListener.onClick(pThis.getDialog(), 1);

            }
        }
    };
}
