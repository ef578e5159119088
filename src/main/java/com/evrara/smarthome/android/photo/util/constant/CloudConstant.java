/*
 * Collects fixed settings for cloud messaging: resend intervals and retry counts for heartbeat,
 * activation and photo sends, queue scan periods in milliseconds, the SDMP host, port and message
 * version, and the string keys used for message fields. isActive, sendNumOne and sendNumTwo are
 * mutable statics shared by every caller, starting at false, ACTIVE_RESEND_NUM (1) and
 * HEART_BEAT_RESEND_NUM (2).
 */
package com.evrara.smarthome.android.photo.util.constant;

/**
 * @Description: 发送的配置常量
 */

public class CloudConstant {
    /**
     * 心跳包重发间隔
     */
    public static final int HEART_BEAT_RESEND_INTERVAL = 20000;

    /**
     * 心跳重试次数
     */
    public static final int HEART_BEAT_RESEND_NUM = 2;

    /**
     * 激活重发间隔
     */
    public static final int ACTIVE_RESEND_INTERVAL = 10000;

    /**
     * 激活重发次数
     */
    public static final int ACTIVE_RESEND_NUM = 1;

    /**
     * 照片重发间隔
     */
    public static final int PHOTO_RESEND_INTERVAL = 3000;

    /**
     * 照片发送尝试次数
     */
    public static final int PHOTO_RESEND_NUM = 6;
    /**
     * 是否已经激活
     */
    public static boolean isActive = false;

    /**
     * 激活一次发送尝试次数
     */
    public static int sendNumOne = ACTIVE_RESEND_NUM;

    /**
     * 激活第二次发送尝试次数
     */
    public static int sendNumTwo = HEART_BEAT_RESEND_NUM;

    /**
     * 重发队列扫描周期 ms
     */
    public static final int SCHEDULE_QUEUE_SCAN_PERIOD_RESEND = 1000;
    /**
     * 心跳队列扫描周期 ms
     */
    public static final int SCHEDULE_QUEUE_SCAN_PERIOD_HEART = 60000;


    public static final String SDMP_URL = "sdmp-server.example";

    public static final int SDMP_PORT = 10000;

    public static final int MSG_VERSION = 1;

    public static final int SPLIT_SIZE = 800;

    /**
     * The string constants from here on are field key names, so a field is only found when the
     * writer and the reader use the same constant.
     */
    public static final String DEVICEID = "deviceId";

    public static final String MSGID = "msgId";

    public static final String COMMAND_MSGID = "commandMsgId";

    public static final String DEVICE_KEY = "deviceKey";

    public static final String LIGHT_STATUS = "lightStatus";

    public static final String PLANAR_CODE = "planarCode";

    public static final String PHOTO_SIZE = "photoSize";
}
