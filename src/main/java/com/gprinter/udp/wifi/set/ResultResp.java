package com.gprinter.udp.wifi.set;

import com.gprinter.udp.Response;

/**
 * 设置指令的回复
 */
public class ResultResp extends Response {
}
