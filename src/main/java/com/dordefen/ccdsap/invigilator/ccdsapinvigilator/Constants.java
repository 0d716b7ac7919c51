/*
 * Root address that the activities' API paths are appended to.
 */
package com.dordefen.ccdsap.invigilator.ccdsapinvigilator;

public class Constants {
    /**
     * Not final, so the value can be reassigned at runtime.
     */
    public static String baseUrl = "https://www.dordefen.com";
}
