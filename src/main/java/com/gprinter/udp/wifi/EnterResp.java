package com.gprinter.udp.wifi;

import com.gprinter.udp.Response;

/**
 * 进入配置模式的回复
 */
public class EnterResp extends Response {
}
