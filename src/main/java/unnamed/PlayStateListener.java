/*
 * Three callbacks that a playback reports through, one for each way it can go. finishTime is the
 * value handed over when play starts.
 */
package unnamed;

/**
 * State of a VideoPlayerHelper playback: started (with the length of the media in ms), played to
 * its end, or failed.
 */
public interface PlayStateListener {
    void startPlay(long finishTime);

    void playFinish();

    void error();
}
