/*
 * Priority levels that can be attached to queued work. DEFAULT is used whenever none is given.
 */
package com.mz.platform.util.download;

public enum Priority {
    UI_TOP,

    UI_NORMAL,

    UI_LOW,

    DEFAULT,

    BG_TOP,

    BG_NORMAL,

    BG_LOW
}
