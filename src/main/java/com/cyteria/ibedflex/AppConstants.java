package com.cyteria.ibedflex;

public class AppConstants {
    public static String channelId = "NGMatt";
    /**
     * The stored and sent password is Base64("<unix seconds>" + PASSWORD_PREFIX + password): the
     * login encodes it so, and the change of password splits on it and encodes it again.
     */
    public static final String PASSWORD_PREFIX = "EXAMPLECO:";
    /**
     * 3 × dayMs = 259200000 ms, three days.
     */
    public static int sessionExpiryMs = 259200000;
    /**
     * 24 × 60 × 60 × 1000 ms.
     */
    public static int dayMs = 86400000;
}
