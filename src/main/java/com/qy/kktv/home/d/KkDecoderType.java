/*
 * Maps between the stored decoder setting and the player type the player view takes. valueOf goes
 * from setting to constant, and toInt goes from constant to player type.
 */
package com.qy.kktv.home.d;

/**
 * Decoder choice of the channel player.
 */
public enum KkDecoderType {
    HARDWARE(0), SYS_DECODER(1), SOFTWARE(2);

    /**
     * Player type handed to the player view (same mapping as ChannelPlayer.toggleDecoderType).
     */
    private final int playerType;

    KkDecoderType(int playerType) {
        this.playerType = playerType;
    }

    public int toInt() {
        return playerType;
    }

    /**
     * From the stored decoder setting ("USER_DECODE_mk"), whose rows are 0 系统, 1 硬解, 2 软解.
     * Any other value gives HARDWARE, the default setting.
     */
    public static KkDecoderType valueOf(int setting) {
        // Setting rows and player types are numbered differently: setting 0 gives SYS_DECODER,
        // whose player type is 1, and setting 1 gives HARDWARE, whose player type is 0.
        switch (setting) {
            case 0:
                return SYS_DECODER;
            case 2:
                return SOFTWARE;
            case 1:
            default:
                return HARDWARE;
        }
    }
}
