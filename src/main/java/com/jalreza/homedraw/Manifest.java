/*
 * Holds the app's JPush message permission name as a constant.
 */
package com.jalreza.homedraw;

public final class Manifest
{
    public static final class permission
    {
        public static final String JPUSH_MESSAGE = "com.jalreza.homedraw.permission.JPUSH_MESSAGE";
    }
}
