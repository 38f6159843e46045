/*
 * Task priorities; PriorityExecutor runs lower ordinals first, so HIGH before LOW.
 */
package com.sunmi.externalprinterlibrary2.task;

/**
 * 任务优先级
 */
public enum Priority {
    HIGH,
    NORMAL,
    LOW
}
