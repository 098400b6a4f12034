/*
 * Turns throwables into printable text for the crash log, and passes stored strings through
 * escape.
 */
package com.obbera.oneschool.base.exceptionHandler;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * the exception util function
 */
public class ExceptionUtil {

    /**
     * print the crash info
     * @param exception the exception
     * @return return info
     */
    public static String getCrashInfo(Throwable exception) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        exception.printStackTrace(printWriter);
        // After the top-level trace, every cause in the chain is printed again in full into the
        // same buffer, from the nearest cause outward.
        Throwable cause = exception.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String info = stringWriter.toString();
        printWriter.close();

        return info;
    }

    /**
     * Returns the value unchanged, so null stays null.
     */
    public static String escape(String value) {
        if (value == null) {
            return null;
        }

        return value;
    }
}
