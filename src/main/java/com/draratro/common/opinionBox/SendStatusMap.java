/*
 * Builds, at class load, an int table indexed by SendStatus ordinal and sized to the constant
 * count, giving each of the six constants its own nonzero number. Each store sits in its own try,
 * so a NoSuchFieldError for one constant leaves its slot 0 while the rest are still filled.
 */
package com.draratro.common.opinionBox;

final class SendStatusMap {
    // Maps each send status ordinal to its case number.
    static final int[] STATUS_CASES = new int[SendStatus.copyValues().length];

    static {
        try {
            STATUS_CASES[SendStatus.SEND.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            STATUS_CASES[SendStatus.NOT_SEND.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            STATUS_CASES[SendStatus.CONNECTION_ERROR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            STATUS_CASES[SendStatus.RESPONSE_FORMAT_ERROR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            STATUS_CASES[SendStatus.INTERNAL_ERROR.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            STATUS_CASES[SendStatus.SERVER_INTERNAL_ERROR.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
    }
}
