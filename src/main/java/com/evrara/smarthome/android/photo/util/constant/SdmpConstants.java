/*
 * Defines the numeric codes of the SDMP protocol: request-type IDs for trap, report, command and
 * response packets, trap and command codes for photo actions, response codes, and data-type tags
 * for fields inside packets. Values are unique only within a group; for example 30 is both
 * SDMP_TRAP_PHOTO_NOTICE and DATA_TYPE_PHOTO_ID, so a code has to be read together with the field
 * it came from.
 */
package com.evrara.smarthome.android.photo.util.constant;

public class SdmpConstants {

    ////////////////////////////响应包////////////////////////////
    public static final int SDMP_RESPONSE_PHOTO_NOTICE = 7;

    /**
     * Response code for an activation reply, whose result is DEVICE_ACTIVE_SUCCESS or
     * DEVICE_ACTIVE_FAILED.
     */
    public static final int SDMP_RESPONSE_ACTIVE = 2;

    //本地服务器告诉照片服务器照片是否收到
    public static final int SDMP_RESPONSE_PHOTO_RECEIVED = 8;

    public static final int SDMP_RESPONSE_PHOTO_RECEIVED_OVER = 9;

    ////////////////////////////陷阱包////////////////////////////
    //陷阱包 命令响应
    public static final int SDMP_TRAP_COMMAND_RESPONSE = 0;
    //陷阱包 服务器通知要传照片
    public static final int SDMP_TRAP_PHOTO_NOTICE = 30;
    //陷阱包 发送照片
    public static final int SDMP_TRAP_PHOTO_UPLOAD = 31;
    //陷阱包 发送所有照片
    public static final int SDMP_TRAP_PHOTO_UPLOAD_OVER = 32;

    ////////////////////////////命令包////////////////////////////
    //命令包 拍照
    public static final int SDMP_COMMAND_TAKE_PHOTO = 22;
    //命令包 设置
    public static final int SDMP_COMMAND_PHOTO_SETTING = 23;

    //交互协议服务器告诉本地服务器云端回应

    //收到照片未完整允许继续上传
    public static final String CLOUD_AGREE_RECEIVE = "1";


    //请求类型 请求ID 陷阱 2 上报 3 命令 4 响应 6

    //陷阱包
    public static final int REQUESTID_TRAP = 2;

    //上报包
    public static final int REQUESTID_REPORT = 3;

    //命令包
    public static final int REQUESTID_COMMAND = 4;

    //响应包
    public static final int REQUESTID_RESPONSE = 6;

    ////////////////////////////RESPONSE////////////////////////////
    //激活回复是否激活成功
    public static final int DEVICE_ACTIVE_SUCCESS = 1;

    /**
     * Zero marks failure, so an int field left at Java's default of 0 reads as a failed
     * activation.
     */
    public static final int DEVICE_ACTIVE_FAILED = 0;

    ////////////////////////////TRAP////////////////////////////

    //数据类型
    public static final int DATA_TYPE_CLOUD_TIME = 8;

    public static final int DATA_TYPE_CLOUD_ACTIVE = 9;

    public static final int DATA_TYPE_DEVICE_STATUS = 7;

    //照片相关TRAP
    public static final int DATA_TYPE_PHOTO_CURRENT_INDEX = 31;

    public static final int DATA_TYPE_PHOTO_ID = 30;

    public static final int DATA_TYPE_PHOTO_INDEX_CONTENT = 20;

    public static final int DATA_TYPE_PHOTO_NOTICE_STATUS = 32;

    public static final int DATA_TYPE_PHOTO_SPLIT_NUM = 23;

    public static final int DATA_TYPE_PHOTO_SIZE = 33;

    //照片相关命令包
    public static final int DATA_TYPE_FLASH_LIGHT = 34;

    /**
     * The photo data-type tags are not contiguous: this list has 20, 23, 30 to 33 and 34 to 42,
     * with gaps at 35 and 38.
     */
    public static final int DATA_TYPE_LIGHT_SWITCH = 36;

    public static final int DATA_TYPE_SUPPORT_PHOTO = 37;

    public static final int DATA_TYPE_UPLOAD_PHOTO_TIME = 39;

    public static final int DATA_TYPE_UPLOAD_THE_PHOTO = 40;

    public static final int DATA_TYPE_UPLOAD_PHOTO_IMMEDIATELY = 41;

    public static final int DATA_TYPE_PHOTO_TIME = 42;


}
