/* Stand-in for IMUI's MsgListAdapter (cn.jiguang.imui), which no registry serves: lists IMessage
   items (text, image, voice and video rows built in code) newest first, plays voice messages and
   reports clicks, written from this app's calls. */
package cn.jiguang.imui.messages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.commons.models.IUser;

public class MsgListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This holds nothing here, and the constructor ignores the config passed to it; in IMUI it is
     * where the app sets the view holder classes and layouts used for each message type.
     */
    public static class HoldersConfig {
    }

    public interface OnMsgClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    public interface OnMsgLongClickListener<MESSAGE extends IMessage> {
        void onMessageLongClick(View view, MESSAGE message);
    }

    public interface OnAvatarClickListener<MESSAGE extends IMessage> {
        void onAvatarClick(MESSAGE message);
    }

    public interface OnMsgStatusViewClickListener<MESSAGE extends IMessage> {
        void onStatusViewClick(MESSAGE message);
    }

    public interface OnLoadMoreListener {
        /** Called when the oldest loaded message scrolls into view; page counts from 1. */
        void onLoadMore(int page, int totalCount);
    }

    private static final int TEXT = 0;
    private static final int IMAGE = 1;
    private static final int VOICE = 2;
    private static final int VIDEO = 3;

    private final String senderId;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RecyclerView.LayoutManager layoutManager;
    private Context context;
    private OnMsgClickListener<MESSAGE> msgClickListener;
    private OnMsgLongClickListener<MESSAGE> msgLongClickListener;
    private OnAvatarClickListener<MESSAGE> avatarClickListener;
    private OnMsgStatusViewClickListener<MESSAGE> statusClickListener;
    private OnLoadMoreListener loadMoreListener;
    private int loadedPage;
    private int lastLoadTotal;
    private int earPhoneState;
    private String playingPath;

    public MsgListAdapter(String senderId, HoldersConfig holdersConfig, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playingPath = null;
                ViewHolderController.getInstance().setPlaying(null, null);
            }
        });
    }

    public void setOnMsgClickListener(OnMsgClickListener<MESSAGE> listener) {
        msgClickListener = listener;
    }

    public void setMsgLongClickListener(OnMsgLongClickListener<MESSAGE> listener) {
        msgLongClickListener = listener;
    }

    public void setOnAvatarClickListener(OnAvatarClickListener<MESSAGE> listener) {
        avatarClickListener = listener;
    }

    public void setMsgStatusViewClickListener(OnMsgStatusViewClickListener<MESSAGE> listener) {
        statusClickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** Puts a message at position 0 (the bottom, newest end); scroll brings it into view. */
    public void addToStart(final MESSAGE message, final boolean scroll) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    addToStart(message, scroll);
                }
            });
            return;
        }
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
    }

    /** Adds older messages, given oldest first, after the ones already shown. */
    public void addToEndChronologically(List<MESSAGE> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        int start = items.size();
        for (int i = messages.size() - 1; i >= 0; i--) {
            items.add(messages.get(i));
        }
        notifyItemRangeInserted(start, messages.size());
    }

    /**
     * 0: loudspeaker, 1: wired headset, 2: earpiece (the phone is held to the ear). Applies to the
     * current playback at once and to the next one.
     */
    public void setAudioPlayByEarPhone(int state) {
        earPhoneState = state;
        if (context == null) {
            return;
        }
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio == null) {
            return;
        }
        if (state == 2) {
            audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audio.setSpeakerphoneOn(false);
        } else {
            audio.setMode(AudioManager.MODE_NORMAL);
            audio.setSpeakerphoneOn(state == 0);
        }
    }

    void playVoice(String path) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(earPhoneState == 2
                    ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            playingPath = path;
            ViewHolderController.getInstance().setPlaying(this, path);
        } catch (Exception e) {
            playingPath = null;
            ViewHolderController.getInstance().setPlaying(null, null);
        }
    }

    private void toggleVoice(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (path.equals(playingPath) && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            playingPath = null;
            ViewHolderController.getInstance().setPlaying(null, null);
        } else {
            playVoice(path);
        }
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
        if (layoutManager == null) {
            layoutManager = recyclerView.getLayoutManager();
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy == 0 || loadMoreListener == null || !(rv.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                int last = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
                int total = getItemCount();
                if (total > 0 && last >= total - 1 && total > lastLoadTotal) {
                    lastLoadTotal = total;
                    loadMoreListener.onLoadMore(++loadedPage, total);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private static IMessage.MessageType typeOf(IMessage message) {
        IMessage.MessageType[] types = IMessage.MessageType.values();
        int type = message.getType();
        return type >= 0 && type < types.length ? types[type] : IMessage.MessageType.RECEIVE_TEXT;
    }

    private boolean isSend(IMessage message) {
        int type = message.getType();
        if (type >= 0 && type < IMessage.MessageType.values().length) {
            return typeOf(message).name().startsWith("SEND_");
        }
        IUser user = message.getFromUser();
        return user != null && TextUtils.equals(user.getId(), senderId);
    }

    @Override
    public int getItemViewType(int position) {
        IMessage message = items.get(position);
        int kind;
        switch (typeOf(message)) {
            case SEND_IMAGE:
            case RECEIVE_IMAGE:
                kind = IMAGE;
                break;
            case SEND_VOICE:
            case RECEIVE_VOICE:
                kind = VOICE;
                break;
            case SEND_VIDEO:
            case RECEIVE_VIDEO:
                kind = VIDEO;
                break;
            default:
                kind = TEXT;
        }
        return kind * 2 + (isSend(message) ? 1 : 0);
    }

    private int dp(Context context, int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context ctx = parent.getContext();
        int kind = viewType / 2;
        boolean send = viewType % 2 == 1;
        Row row = new Row(new LinearLayout(ctx));
        row.root.setOrientation(LinearLayout.VERTICAL);
        row.root.setPadding(dp(ctx, 8), dp(ctx, 6), dp(ctx, 8), dp(ctx, 6));
        row.root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        row.time = new TextView(ctx);
        row.time.setTextSize(12);
        row.time.setTextColor(Color.GRAY);
        row.time.setGravity(Gravity.CENTER);
        row.root.addView(row.time, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout line = new LinearLayout(ctx);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setGravity(send ? Gravity.END | Gravity.TOP : Gravity.START | Gravity.TOP);
        row.root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        row.avatar = new ImageView(ctx);
        row.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams avatarLp = new LinearLayout.LayoutParams(dp(ctx, 40), dp(ctx, 40));

        LinearLayout column = new LinearLayout(ctx);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(send ? Gravity.END : Gravity.START);
        LinearLayout.LayoutParams columnLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        columnLp.leftMargin = dp(ctx, 8);
        columnLp.rightMargin = dp(ctx, 8);
        row.name = new TextView(ctx);
        row.name.setTextSize(12);
        row.name.setTextColor(Color.GRAY);
        row.name.setVisibility(send ? View.GONE : View.VISIBLE);
        column.addView(row.name);

        GradientDrawable bubble = new GradientDrawable();
        bubble.setCornerRadius(dp(ctx, 6));
        bubble.setColor(send ? Color.parseColor("#9EEA6A") : Color.WHITE);
        int maxWidth = ctx.getResources().getDisplayMetrics().widthPixels * 3 / 5;
        switch (kind) {
            case IMAGE:
                row.image = new ImageView(ctx);
                row.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                row.content = row.image;
                column.addView(row.image, new LinearLayout.LayoutParams(dp(ctx, 120), dp(ctx, 120)));
                break;
            case VIDEO:
                FrameLayout frame = new FrameLayout(ctx);
                frame.setBackgroundColor(Color.BLACK);
                row.image = new ImageView(ctx);
                row.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                frame.addView(row.image, new FrameLayout.LayoutParams(dp(ctx, 120), dp(ctx, 160)));
                TextView play = new TextView(ctx);
                play.setText("▶");
                play.setTextSize(30);
                play.setTextColor(Color.WHITE);
                frame.addView(play, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                row.text = new TextView(ctx);
                row.text.setTextColor(Color.WHITE);
                row.text.setTextSize(12);
                row.text.setPadding(dp(ctx, 4), dp(ctx, 2), dp(ctx, 4), dp(ctx, 2));
                frame.addView(row.text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
                row.content = frame;
                column.addView(frame);
                break;
            default:
                row.text = new TextView(ctx);
                row.text.setTextSize(16);
                row.text.setTextColor(Color.parseColor("#333333"));
                row.text.setMaxWidth(maxWidth);
                row.text.setBackground(bubble);
                row.text.setPadding(dp(ctx, 10), dp(ctx, 8), dp(ctx, 10), dp(ctx, 8));
                if (kind == VOICE) {
                    row.text.setGravity(send ? Gravity.END | Gravity.CENTER_VERTICAL
                            : Gravity.START | Gravity.CENTER_VERTICAL);
                }
                row.content = row.text;
                column.addView(row.text);
        }

        row.progress = new ProgressBar(ctx, null, android.R.attr.progressBarStyleSmall);
        LinearLayout.LayoutParams progressLp = new LinearLayout.LayoutParams(dp(ctx, 20), dp(ctx, 20));
        progressLp.gravity = Gravity.CENTER_VERTICAL;

        if (send) {
            line.addView(row.progress, progressLp);
            line.addView(column, columnLp);
            line.addView(row.avatar, avatarLp);
        } else {
            line.addView(row.avatar, avatarLp);
            line.addView(column, columnLp);
            line.addView(row.progress, progressLp);
        }
        return row;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Row row = (Row) holder;
        final MESSAGE message = items.get(position);
        Context ctx = row.root.getContext();
        String time = message.getTimeString();
        row.time.setText(time);
        row.time.setVisibility(TextUtils.isEmpty(time) ? View.GONE : View.VISIBLE);

        IUser user = message.getFromUser();
        row.name.setText(user == null ? "" : user.getDisplayName());
        row.avatar.setImageDrawable(null);
        if (imageLoader != null && user != null) {
            imageLoader.loadAvatarImage(row.avatar, user.getAvatarFilePath());
        }

        int kind = getItemViewType(position) / 2;
        if (kind == TEXT) {
            row.text.setText(message.getText());
        } else if (kind == VOICE) {
            long seconds = message.getDuration();
            row.text.setText(isSend(message) ? seconds + "\" ◀" : "▶ " + seconds + "\"");
            row.text.setWidth(Math.min(dp(ctx, 70) + dp(ctx, 4) * (int) seconds,
                    ctx.getResources().getDisplayMetrics().widthPixels * 3 / 5));
        } else if (kind == IMAGE) {
            row.image.setImageDrawable(null);
            if (imageLoader != null) {
                imageLoader.loadImage(row.image, message.getMediaFilePath());
            }
        } else {
            long seconds = message.getDuration();
            row.text.setText(String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            row.image.setImageDrawable(null);
            if (imageLoader != null) {
                imageLoader.loadVideo(row.image, message.getMediaFilePath());
            }
        }

        row.progress.setVisibility(message.getMessageStatus() == IMessage.MessageStatus.RECEIVE_GOING
                ? View.VISIBLE : View.GONE);
        row.progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusClickListener != null) {
                    statusClickListener.onStatusViewClick(message);
                }
            }
        });
        row.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avatarClickListener != null) {
                    avatarClickListener.onAvatarClick(message);
                }
            }
        });
        final boolean voice = kind == VOICE;
        row.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voice) {
                    toggleVoice(message.getMediaFilePath());
                }
                if (msgClickListener != null) {
                    msgClickListener.onMessageClick(message);
                }
            }
        });
        row.content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (msgLongClickListener != null) {
                    msgLongClickListener.onMessageLongClick(v, message);
                    return true;
                }
                return false;
            }
        });
    }

    private static class Row extends RecyclerView.ViewHolder {
        final LinearLayout root;
        TextView time;
        TextView name;
        ImageView avatar;
        View content;
        TextView text;
        ImageView image;
        ProgressBar progress;

        Row(LinearLayout root) {
            super(root);
            this.root = root;
        }
    }
}
