package com.baidu.input.pub;

/**
 * The sender of the collected logs that AppState.logSender holds; the code calls none of its members.
 */
public final class LogSender {
}
