// Stand-in for the sticky-headers RecyclerView library (com.brandongogetap:stickyheaders):
// the source of the list's items, through which the layout manager finds the header items.
package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

/** Gives the items shown by the adapter. */
public interface StickyHeaderHandler {
    List<?> getAdapterData();
}
