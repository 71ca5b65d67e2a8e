package com.gartatra.utils;

import android.net.Uri;

/**
 * The address of the calendar content that FragmentClassifyList's unused provider code names.
 */
public class CalendarProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.gartatra.calendar/events");
}
