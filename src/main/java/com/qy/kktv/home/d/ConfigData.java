package com.qy.kktv.home.d;

/**
 * The app config: notice text and how long it scrolls, pictures and contact text.
 */
public class ConfigData {
    private String nt_content;
    /**
     * How long the notice scrolls, in seconds.
     */
    private int nt_show_time;
    /**
     * 0 or less shows the hot channels in the exit dialog.
     */
    private int show_exit_hot;
    private String feedback_pic;
    private String codeDesc;
    private String ok_pic_right;
    private String qq_contact_info;
    private String offline_pic;

    public String getNt_content() {
        return nt_content;
    }

    public int getNt_show_time() {
        return nt_show_time;
    }

    public int getShow_exit_hot() {
        return show_exit_hot;
    }

    public String getFeedback_pic() {
        return feedback_pic;
    }

    public String getCodeDesc() {
        return codeDesc;
    }

    public String getOk_pic_right() {
        return ok_pic_right;
    }

    public String getQq_contact_info() {
        return qq_contact_info;
    }

    public String getOffline_pic() {
        return offline_pic;
    }
}
