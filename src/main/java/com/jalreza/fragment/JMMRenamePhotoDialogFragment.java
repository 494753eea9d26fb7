/*
 * Shows a bottom-anchored sheet with a name field, a cancel button and a confirm button.
 * show(manager, currentName, listener) stores the current name and the listener before showing.
 * onViewCreated looks up the three view ids by resource name, wires one shared click handler and
 * prefills the field. Confirm reads the field, hands the text to the listener if one is set, then
 * dismisses. Cancel only dismisses.
 */
package com.jalreza.fragment;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.jalreza.utils.CommonUtil;

public class JMMRenamePhotoDialogFragment extends DialogFragment {

    /**
     * Receives the field's text exactly as typed, which may be empty; nothing is trimmed or
     * checked before the call.
     */
    public interface PhotoRenameListener {

        void onConfirm(String newName);
    }

    private int ID_CANCEL;

    private int ID_CONFIRM;

    private int ID_EDITNAME;

    private EditText mEditName;

    /**
     * Set by show before the view is built and copied into the field in onViewCreated; it is only
     * held in memory, not written to the saved state.
     */
    private String sName;

    private JMMRenamePhotoDialogFragment pThis;

    private PhotoRenameListener mListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, CommonUtil.getIdByName(getActivity().getApplicationContext(), "style", "mjsdk_ActionSheet"));
        pThis = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(CommonUtil.getIdByName(getActivity().getApplicationContext(), "layout",
                "mjsdk_rename_photo_dialog"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ID_CANCEL = CommonUtil.getIdByName(getActivity().getApplicationContext(), "id", "mjsdk_renamephoto_cancel");
        ID_CONFIRM = CommonUtil.getIdByName(getActivity().getApplicationContext(), "id", "mjsdk_renamephoto_confirm");
        ID_EDITNAME = CommonUtil.getIdByName(getActivity().getApplicationContext(), "id", "mjsdk_renamephoto_photoName");
        view.findViewById(ID_CANCEL).setOnClickListener(mClickListener);
        view.findViewById(ID_CONFIRM).setOnClickListener(mClickListener);
        mEditName = (EditText) view.findViewById(ID_EDITNAME);
        // With a null name the field keeps its laid-out content instead of being set to empty
        // text.
        if (sName != null) {
            mEditName.setText(sName);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog window exists by onActivityCreated; BOTTOM gravity places the sheet at the
        // lower edge of the screen.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    /**
     * Both fields are assigned before super.show so that onViewCreated and the click handler see
     * them.
     */
    public void show(FragmentManager manager, String currentName, PhotoRenameListener listener) {
        mListener = listener;
        sName = currentName;
        super.show(manager, "mjsdk_edit_photo_name");
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();

            if (id == ID_CONFIRM) {
                // The text is read at click time, so edits made after the prefill are what the
                // listener gets.
                String newName = mEditName.getText().toString();
                // Without a listener the confirmed text is dropped, but the sheet still closes.
                if (mListener != null) {
                    mListener.onConfirm(newName);
                }
                // Dismissal comes after the callback, so the listener runs while the dialog is
                // still showing.
                pThis.dismiss();
            } else if (id == ID_CANCEL) {
                pThis.dismiss();
            }

        }
    };
}
