package com.sunmi.externalprinterlibrary2.style;

/**
 * 云打印机硬件状态码
 * RUNNING ：正常
 * OFFLINE :断开连接
 * NEAR_OUT_PAPER ：缺纸预警（面单异常UNKNOWN）
 * OUT_PAPER：出纸报警（面单停留本张）
 * JAM_PAPER：卡纸报警
 * PICK_PAPER：拾纸报警
 * COVER：开盖报警
 * OVER_HOT：打印头过热报警
 * MOTOR_HOT：电机过热报警
 * UNKNOWN：未知状况（面单停留上张）
 * 状态页状态码
 * 0x00：自检初始状态 //正常
 * 0x02：Label打印正常，面单停留在下一张等待位置 //面单停留在下一张等待位置
 * 0x04：Label打印正常，面单停留在出纸位置，缺纸预警 //缺纸预警
 * 0x05：Label打印正常，面单停留在出纸位置，且面单异常 //面单异常
 */
public enum CloudPrinterStatus {
    /**
     * StatusTask reports OFFLINE only when the port is disconnected. A failed query while
     * connected gives UNKNOWN.
     */
    OFFLINE,// 断开连接
    UNKNOWN,// 未知
    RUNNING,// 正常
    NEAR_OUT_PAPER,//缺纸
    OUT_PAPER,  // 出纸口纸(停第一张)
    JAM_PAPER,//夹纸
    PICK_PAPER,//取纸(面单停留第二张)
    COVER,//开盖
    OVER_HOT,//打印头温度报警
    MOTOR_HOT; //电机过热
}
