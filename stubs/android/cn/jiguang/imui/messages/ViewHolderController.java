/* Stand-in for IMUI's ViewHolderController (cn.jiguang.imui), which no registry serves: keeps
   track of the voice message being played so it can be restarted, written from this app's calls. */
package cn.jiguang.imui.messages;

public class ViewHolderController {

    private static final ViewHolderController INSTANCE = new ViewHolderController();
    private MsgListAdapter<?> playingAdapter;
    private String playingPath;

    private ViewHolderController() {
    }

    public static ViewHolderController getInstance() {
        return INSTANCE;
    }

    void setPlaying(MsgListAdapter<?> adapter, String path) {
        playingAdapter = adapter;
        playingPath = path;
    }

    /** Plays the current voice message again from its start, e.g. after the audio route changed. */
    public void replayVoice() {
        if (playingAdapter != null && playingPath != null) {
            playingAdapter.playVoice(playingPath);
        }
    }
}
