/*
 * Send outcome constants; copyValues returns a cloned array of every constant in declaration
 * order.
 */
package com.draratro.common.opinionBox;

public enum SendStatus {
    NOT_SEND(),
    SEND(),
    CONNECTION_ERROR(),
    SERVER_INTERNAL_ERROR(),
    RESPONSE_FORMAT_ERROR(),
    INTERNAL_ERROR();
    
    private SendStatus() {
    }

    public static SendStatus[] copyValues() {
        return values().clone();
    }

}
