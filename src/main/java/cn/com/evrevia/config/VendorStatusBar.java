/*
 * A mutable static switch, false until some code assigns it.
 */
package cn.com.evrevia.config;

public class VendorStatusBar {
    public static boolean enabled = false;
}
