/*
 * Holds a single static flag that any class can read or write, with no synchronization or
 * persistence.
 */
package com.MB.Macrobase;

/**
 * Valores compartidos por toda la aplicación.
 */
public class Global {
    public static boolean starDrawer;
}
