// Stand-in for L4Digital FastScroll (io.github.l4digital:fastscroll), not served by the registry: only the
// section indexer that the lists' adapters implement.
package com.l4digital.fastscroll;

public class FastScroller {
    private FastScroller() {}

    public interface SectionIndexer {
        CharSequence getSectionText(int position);
    }
}
