/*
 * Empty model class with no fields or methods.
 */
package com.melnetec.sxttpjc.model;

public class CheckHistoryData {
}
