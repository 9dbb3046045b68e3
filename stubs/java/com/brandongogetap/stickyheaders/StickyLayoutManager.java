// Stand-in for the sticky-headers RecyclerView library (com.brandongogetap:stickyheaders), which
// is not available to this build. Written from the app's calls only: a plain vertical list whose
// section headers scroll with the rows; pinning the current header to the top is not rebuilt, so
// the header handler (which gives the items, headers among them) is accepted but not needed.
package com.brandongogetap.stickyheaders;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

/** A vertical LinearLayoutManager; headers are laid out as ordinary rows. */
public class StickyLayoutManager extends LinearLayoutManager {

    public StickyLayoutManager(Context context, StickyHeaderHandler headerHandler) {
        super(context);
    }
}
