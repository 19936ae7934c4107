/*
 * Single-method callback that hands implementers a focus flag.
 */
package com.garratia.mytools._interface;

public interface UpdateViewListener {
    void setViewVisibilty(boolean isFocus);
}
