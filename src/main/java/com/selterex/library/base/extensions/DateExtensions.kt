package com.selterex.library.base.extensions

import android.content.Context
import android.text.format.DateUtils
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate

// Date and time texts in the device's locale, time zone and 12/24-hour setting.

private const val SHORT_DATE =
    DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_ABBREV_ALL or DateUtils.FORMAT_NO_YEAR

/** A list section header for the day, e.g. "Tuesday, April 8". */
fun LocalDate.toHeaderText(context: Context): String =
    DateUtils.formatDateTime(context, toDate().time, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_WEEKDAY)

/** The toolbar title for the day, e.g. "Tue, Apr 8". */
fun LocalDate.toTitleText(context: Context): String =
    DateUtils.formatDateTime(context, toDate().time, SHORT_DATE)

/** The day of this moment, e.g. "Tue, Apr 8". */
fun DateTime.formatDate(context: Context): String =
    DateUtils.formatDateTime(context, millis, SHORT_DATE)

/** The time of day, e.g. "7:20 PM" or "19:20". */
fun DateTime.formatTime(context: Context): String =
    DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_TIME)

/** True when no time of day is known: such starts are kept at local midnight. */
fun DateTime.isTimeUnknown(): Boolean = withZone(DateTimeZone.getDefault()).millisOfDay == 0

/** The start time; a start on another day than today gets its day on a line before. */
fun DateTime.startTimeText(context: Context): String =
    if (toLocalDate() == LocalDate.now()) formatTime(context) else "${formatDate(context)}\n${formatTime(context)}"

/** The start text when the time is not known: only the day. */
fun DateTime.tbdTimeText(context: Context): String = formatDate(context)
