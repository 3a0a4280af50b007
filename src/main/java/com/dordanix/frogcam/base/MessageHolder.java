/*
 * Built from a message string; keeps no fields of its own.
 */
package com.dordanix.frogcam.base;

public class MessageHolder {

    public MessageHolder(String message) {

    }

}
