package com.calnovo.baselibrary.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DateFormatUtil {

    /**
     * Date format of stored birthdays (yyyy-MM-dd).
     */
    public static DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
}
