package com.velneLix.android.mastersClassroom.classes;

/**
 * The web page screen, WebLinkNew, under the name its callers start.
 */
public class WebViewClass2 extends WebLinkNew {
}
