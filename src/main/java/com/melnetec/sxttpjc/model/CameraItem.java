/*
 * Holds only a name string.
 */
package com.melnetec.sxttpjc.model;

public class CameraItem {
    public String name;
}
