package com.selterex.app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selterex.app.ui.activities.MainActivity

/**
 * A fragment whose view is the layout of [layoutResourceId].
 */
abstract class BaseFragment : Fragment() {

    /**
     * Inflated in onCreateView.
     */
    abstract val layoutResourceId: Int

    /** The host activity when it is a MainActivity, else null. */
    val mainActivity: MainActivity?
        get() = activity as? MainActivity

    /**
     * attachToRoot is false because the fragment manager adds the view to the container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutResourceId, container, false)
}
