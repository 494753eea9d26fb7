/* Stand-in for IMUI's ChatInputView (cn.jiguang.imui), which no registry serves: a text field
   with a send button and voice, gallery, camera and emoji panels that report through the app's
   listeners, written from this app's calls. */
package cn.jiguang.imui.chatinput;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import cn.jiguang.imui.chatinput.listener.OnCameraCallbackListener;
import cn.jiguang.imui.chatinput.listener.OnMenuClickListener;
import cn.jiguang.imui.chatinput.listener.RecordVoiceListener;
import cn.jiguang.imui.chatinput.model.FileItem;

public class ChatInputView extends LinearLayout {

    private static final String[] EMOJI = {"😀", "😂", "😊", "😍", "😘", "😎", "😭", "😡",
            "👍", "👎", "👏", "🙏", "💪", "🎉", "❤", "🌹", "😅", "🤔", "😴", "😱", "👌", "✌", "🙂", "😉"};

    private final EditText input;
    private final FrameLayout menuLayout;
    private final RecordVoiceButton recordVoiceButton;
    private final LinearLayout photoPanel;
    private final SelectPhotoView selectPhotoView;
    private final Button selectAlbumBtn;
    private final FrameLayout cameraPanel;
    private final SurfaceView cameraPreview;
    private final TextView cameraMessage;
    private final LinearLayout emojiPanel;
    private OnMenuClickListener menuClickListener;
    private OnCameraCallbackListener cameraCallbackListener;
    private Camera camera;
    private boolean surfaceReady;
    private String captureDir;
    private String captureName;

    public ChatInputView(Context context) {
        this(context, null);
    }

    public ChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#F5F5F5"));
        int pad = dp(6);

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        inputRow.setPadding(pad, pad, pad, pad);
        input = new EditText(context);
        input.setHint("输入消息");
        input.setMaxLines(4);
        inputRow.addView(input, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        inputRow.addView(send, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(inputRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout menuRow = new LinearLayout(context);
        addView(menuRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        menuLayout = new FrameLayout(context);
        menuLayout.setVisibility(GONE);
        addView(menuLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(220)));

        recordVoiceButton = new RecordVoiceButton(context);
        menuLayout.addView(recordVoiceButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        photoPanel = new LinearLayout(context);
        photoPanel.setOrientation(VERTICAL);
        selectPhotoView = new SelectPhotoView(context);
        photoPanel.addView(selectPhotoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        selectAlbumBtn = new Button(context);
        selectAlbumBtn.setText("相册");
        selectAlbumBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhotoView.updateData();
            }
        });
        photoPanel.addView(selectAlbumBtn, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        menuLayout.addView(photoPanel);

        cameraPanel = new FrameLayout(context);
        cameraPreview = new SurfaceView(context);
        cameraPanel.addView(cameraPreview);
        cameraMessage = new TextView(context);
        cameraMessage.setGravity(Gravity.CENTER);
        cameraPanel.addView(cameraMessage, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button shutter = new Button(context);
        shutter.setText("拍照");
        shutter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        cameraPanel.addView(shutter, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        menuLayout.addView(cameraPanel);
        cameraPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                if (cameraPanel.getVisibility() == VISIBLE && menuLayout.getVisibility() == VISIBLE) {
                    openCamera();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                closeCamera();
            }
        });

        emojiPanel = new LinearLayout(context);
        emojiPanel.setOrientation(VERTICAL);
        LinearLayout emojiRow = null;
        for (int i = 0; i < EMOJI.length; i++) {
            if (i % 8 == 0) {
                emojiRow = new LinearLayout(context);
                emojiPanel.addView(emojiRow);
            }
            final TextView emoji = new TextView(context);
            emoji.setText(EMOJI[i]);
            emoji.setTextSize(24);
            emoji.setGravity(Gravity.CENTER);
            emoji.setPadding(pad, pad, pad, pad);
            emoji.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int start = Math.max(input.getSelectionStart(), 0);
                    int end = Math.max(input.getSelectionEnd(), 0);
                    input.getText().replace(Math.min(start, end), Math.max(start, end), emoji.getText());
                }
            });
            emojiRow.addView(emoji, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        menuLayout.addView(emojiPanel);

        menuRow.addView(menuButton("语音", recordVoiceButton, 0));
        menuRow.addView(menuButton("图片", photoPanel, 1));
        menuRow.addView(menuButton("拍照", cameraPanel, 2));
        menuRow.addView(menuButton("表情", emojiPanel, 3));

        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private TextView menuButton(String text, final View panel, final int mode) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(15);
        button.setPadding(0, dp(8), 0, dp(8));
        button.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuLayout.getVisibility() == VISIBLE && panel.getVisibility() == VISIBLE) {
                    dismissMenuLayout();
                    return;
                }
                boolean open = true;
                if (menuClickListener != null) {
                    switch (mode) {
                        case 0:
                            open = menuClickListener.switchToMicrophoneMode();
                            break;
                        case 1:
                            open = menuClickListener.switchToGalleryMode();
                            break;
                        case 2:
                            open = menuClickListener.switchToCameraMode();
                            break;
                        default:
                            open = menuClickListener.switchToEmojiMode();
                    }
                }
                if (open) {
                    showPanel(panel);
                }
            }
        });
        return button;
    }

    private void showPanel(View panel) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
        for (int i = 0; i < menuLayout.getChildCount(); i++) {
            View child = menuLayout.getChildAt(i);
            child.setVisibility(child == panel ? VISIBLE : GONE);
        }
        menuLayout.setVisibility(VISIBLE);
        if (panel == cameraPanel) {
            if (surfaceReady) {
                openCamera();
            }
        } else {
            closeCamera();
        }
    }

    private void send() {
        boolean sent = false;
        CharSequence text = input.getText();
        if (menuClickListener != null) {
            sent = menuClickListener.onSendTextMessage(text);
            if (sent) {
                input.setText("");
            }
        }
        List<FileItem> files = selectPhotoView.takeSelected();
        if (!files.isEmpty() && menuClickListener != null) {
            menuClickListener.onSendFiles(files);
        }
    }

    public void setMenuClickListener(OnMenuClickListener listener) {
        menuClickListener = listener;
    }

    public void setRecordVoiceListener(RecordVoiceListener listener) {
        recordVoiceButton.setRecordVoiceListener(listener);
    }

    public void setOnCameraCallbackListener(OnCameraCallbackListener listener) {
        cameraCallbackListener = listener;
    }

    /** VISIBLE while one of the voice, picture, camera or emoji panels is open, else GONE. */
    public int getMenuState() {
        return menuLayout.getVisibility();
    }

    public void dismissMenuLayout() {
        menuLayout.setVisibility(GONE);
        closeCamera();
    }

    public EditText getInputView() {
        return input;
    }

    public View getSelectAlbumBtn() {
        return selectAlbumBtn;
    }

    public SelectPhotoView getSelectPhotoView() {
        return selectPhotoView;
    }

    public RecordVoiceButton getRecordVoiceButton() {
        return recordVoiceButton;
    }

    /** The next photo goes to path/fileName (".jpg" is added when there is no extension). */
    public void setCameraCaptureFile(String path, String fileName) {
        captureDir = path;
        captureName = fileName.contains(".") ? fileName : fileName + ".jpg";
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("no camera");
            }
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(cameraPreview.getHolder());
            camera.startPreview();
            cameraMessage.setText("");
        } catch (Exception e) {
            closeCamera();
            cameraMessage.setText("无法打开相机");
        }
    }

    private void closeCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {
                // already stopped
            }
            camera.release();
            camera = null;
        }
    }

    /**
     * The shutter only takes still photos, and none of the video callbacks on
     * OnCameraCallbackListener are ever called from this stub. The library's ChatInputView can
     * also record video in camera mode, which this stub cannot do.
     */
    private void takePicture() {
        if (camera == null) {
            return;
        }
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    File dir = new File(captureDir != null ? captureDir : getContext().getCacheDir().getPath());
                    String name = captureName != null ? captureName : "photo_" + System.currentTimeMillis() + ".jpg";
                    File file = new File(dir, name);
                    try {
                        dir.mkdirs();
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            out.write(data);
                        } finally {
                            out.close();
                        }
                        captureName = null;
                        if (cameraCallbackListener != null) {
                            cameraCallbackListener.onTakePictureCompleted(file.getPath());
                        }
                    } catch (java.io.IOException e) {
                        cameraMessage.setText("保存照片失败");
                    }
                    if (camera != null) {
                        camera.startPreview();
                    }
                }
            });
        } catch (RuntimeException e) {
            cameraMessage.setText("拍照失败");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        closeCamera();
        super.onDetachedFromWindow();
    }
}
