// Stand-in for the sticky-headers RecyclerView library (com.brandongogetap:stickyheaders):
// the marker interface of list items that are section headers.
package com.brandongogetap.stickyheaders.exposed;

/** Marks a list item as a section header. */
public interface StickyHeader {
}
