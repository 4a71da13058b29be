/*
 * Lists the effect kinds; copyValues hands out a fresh array copy that callers can modify.
 */
package com.draratro.motionshot.edit;

/**
 * エフェクトの種類です。
 */
public enum EffectType {
    NORMAL,
    FADEIN,
    FADEOUT,
    STRIPE_V,
    STRIPE_H,
    GRID,
    DISAPPEAR,
    ANIMATION,
    LOOPANIM,
    FADEANIM;

    public static EffectType[] copyValues() {
        return values().clone();
    }
}
