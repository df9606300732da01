/*
 * GROUP_KEY is built from GROUP_ID when the class loads, giving group_123.
 */
package com.file.explorer.foundation.constant;

public class Constants {
    public static final int GROUP_ID = 123;
    public static final int GROUP_TYPE = 2;
    public static final String GROUP_KEY = "group_" + GROUP_ID;
}
