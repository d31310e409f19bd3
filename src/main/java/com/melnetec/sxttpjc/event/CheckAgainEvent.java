/*
 * Empty event class with no fields; its type alone carries the message.
 */
package com.melnetec.sxttpjc.event;

public class CheckAgainEvent {
}
