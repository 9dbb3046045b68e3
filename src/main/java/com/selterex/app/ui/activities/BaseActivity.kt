package com.selterex.app.ui.activities

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's activities. Views that need their activity (alarm clicks) cast their
 * context to it.
 */
open class BaseActivity : AppCompatActivity()
