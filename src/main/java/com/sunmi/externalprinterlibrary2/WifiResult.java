/*
 * Listener stored by searchPrinterWifiList; receives found routers and the list's completion or
 * failure.
 */
package com.sunmi.externalprinterlibrary2;

import com.sunmi.cloudprinter.bean.Router;

public interface WifiResult {
    void onFinish();

    void onFailed();

    void onRouterFound(Router router);
}
