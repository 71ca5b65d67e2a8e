package com.gartatra.utils;

import android.content.Context;

import com.gartatra.R;

import java.util.Map;

/**
 * The colours of the three event types.
 */
public class ColorUtil {

    /**
     * Puts keys "1", "2", "3" (types 0 work, 1 trip, 2 life) as decimal ARGB strings.
     */
    public static void setTypeColor(Map map, Context context) {
        map.put("1", String.valueOf(context.getResources().getColor(R.color.type_work)));
        map.put("2", String.valueOf(context.getResources().getColor(R.color.type_trip)));
        map.put("3", String.valueOf(context.getResources().getColor(R.color.type_life)));
    }
}
