/*
 * Shared date formats, each built once through CommonUtil.createDateFormat, plus the default APN
 * name.
 */
package cn.telvebex.sdk.util;

import java.text.DateFormat;

/**
 * <p>
 * 常量类
 * </p>
 */
public final class Constants {

    /**
     * DateFormat is not synchronized, so threads that share these instances must coordinate.
     */
    public static final DateFormat dateFormat = CommonUtil
            .createDateFormat("yyyy-MM-dd");

    public static final DateFormat shortDateTimeFormat = CommonUtil
            .createDateFormat("yy-MM-dd HH:mm");

    /**
     * M and d are unpadded, so single-digit months and days print as one digit.
     */
    public static final DateFormat chineseDateTimeFormat = CommonUtil
            .createDateFormat("yy年M月d日HH:mm");

    public static final DateFormat dateTimeFormat = CommonUtil
            .createDateFormat("yyyy-MM-dd HH:mm:ss");

    public static final DateFormat timeFormat = CommonUtil
            .createDateFormat("HH:mm");

    /**
     * Unlike the formats, this is not final and can be reassigned.
     */
    public static String defaultApn = "internet";

}
