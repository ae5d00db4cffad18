/*
 * Holds a screen width and height in public static fields, 720 by 1080 until some code overwrites
 * them.
 */
package com.dortefen.crm.qudao.api;

/**
 * 储存手机屏幕宽高
 *
 */
public class ScreenSize {
    public static int width = 720;
    public static int height = 1080;
}
