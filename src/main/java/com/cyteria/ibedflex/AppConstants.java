package com.cyteria.ibedflex;

public class AppConstants {
    public static String channelId = "NGMatt";
    /**
     * 3 × dayMs = 259200000 ms, three days.
     */
    public static int sessionExpiryMs = 259200000;
    /**
     * 24 × 60 × 60 × 1000 ms.
     */
    public static int dayMs = 86400000;
}
