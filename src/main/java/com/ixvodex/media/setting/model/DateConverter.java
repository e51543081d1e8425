/*
 * Room calls these two converters to turn Date fields, such as Favorite.date, into a nullable long
 * column and back.
 */
package com.ixvodex.media.setting.model;

import android.arch.persistence.room.TypeConverter;

import java.util.Date;

/**
 * Stores a Date as its milliseconds since the epoch; null stays null.
 */
public class DateConverter {

    @TypeConverter
    public static Date toDate(Long time) {
        // 0 maps to the start of the epoch, not to null.
        return time == null ? null : new Date(time);
    }

    @TypeConverter
    public static Long toTime(Date date) {
        return date == null ? null : date.getTime();
    }
}
