// Stand-in for XBanner (com.stx.xhb.xbanner): the page transition styles the app picks from.
package com.stx.xhb.xbanner.transformers;

/**
 * Page transition of an XBanner; Default slides the pages with no extra effect.
 */
public enum Transformer {
    /**
     * XBanner's enum offers more styles; this stub has only Default.
     */
    Default
}
