package com.selterex.app.model

import androidx.annotation.StringRes

/**
 * A hint shown by InfoView: its text, the horizontal gravity of bubble and pointer, and offsets
 * in dp from the sides and from the top.
 */
class InfoItem(@get:StringRes val textRes: Int, val gravity: Int, val sideOffset: Int, val topOffset: Int)
