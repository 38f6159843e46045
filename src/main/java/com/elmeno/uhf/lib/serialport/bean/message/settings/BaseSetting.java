package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.message.BaseMessage;

/**
 * A setting message; get() builds the frame that queries the setting.
 */
public abstract class BaseSetting extends BaseMessage {
    public abstract String get();
}
