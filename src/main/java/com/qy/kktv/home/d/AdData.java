package com.qy.kktv.home.d;

/**
 * The app's own ad config: the splash ad (kaiping), the ad shown once a day during play and the
 * exit dialog's picture.
 */
public class AdData {
    private AdBean kaiping;
    private AdBean play;
    private AdBean exit;

    public AdBean getKaiping() {
        return kaiping;
    }

    public AdBean getPlay() {
        return play;
    }

    public AdBean getExit() {
        return exit;
    }

    /**
     * One ad place: whether it is on, its picture, how long it shows (seconds, as text) and an
     * optional video.
     */
    public static class AdBean {
        private boolean open;
        private String pic;
        private String showTime;
        private String videoUrl;

        public boolean isOpen() {
            return open;
        }

        public String getPic() {
            return pic;
        }

        public String getShowTime() {
            return showTime;
        }

        public String getVideoUrl() {
            return videoUrl;
        }
    }
}
