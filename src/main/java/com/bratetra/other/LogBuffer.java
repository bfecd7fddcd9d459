/*
 * Holds a static shared StringBuffer and a varargs log method.
 */
package com.bratetra.other;

/**
 * 日志的缓存
 */
public class LogBuffer {
    static StringBuffer buffer = new StringBuffer();


    static void log(String... data) {
    }
}
