/*
 * Two status bar styles, both transparent, with white or black icons.
 */
package cn.com.evrevia.rom;

public enum StatusBarMode {
    /**透明+白色图标*/
    TRANSPARENT,
    /**透明+黑色图标*/
    TRANSPARENT_AND_FORE_BLACK
}
