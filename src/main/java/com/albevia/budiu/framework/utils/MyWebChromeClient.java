package com.albevia.budiu.framework.utils;

import android.webkit.WebChromeClient;

/**
 * The store page's WebChromeClient. Setting one on a WebView lets its pages open JavaScript
 * alerts, confirms and prompts (WebView shows its default dialogs for them); the app changes
 * nothing else.
 */
public class MyWebChromeClient extends WebChromeClient {
}
