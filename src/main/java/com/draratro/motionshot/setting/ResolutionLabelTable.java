/*
 * Looks up the display name for a width and height pair among the fixed entries built by
 * ResolutionList.
 */
package com.draratro.motionshot.setting;

import java.util.Iterator;
import java.util.List;

/**
 * 出力画像の解像度情報を保持するクラス。
 * 出力画像の固有名リストとして参照されます。
 */
public final class ResolutionLabelTable {
    
    /** 解像度エントリのリスト。 */
    private List entries = null;
    
    /**
     * コンストラクタ。
     */
    public ResolutionLabelTable() {
        entries = new ResolutionList(this);
    }
    
    /**
     * テーブル要素から指定の幅・高さの固有名を抽出します。
     * @param w 幅
     * @param h 高さ
     * @return 固有名
     */
    public final String findName(int w, int h) {
        // A linear scan that stops at the first exact width and height match. It returns null when
        // no entry matches, for example for findName(641, 480).
        String name = null;
        for (Iterator i = entries.iterator(); i.hasNext();) {
            ResolutionEntry entry = (ResolutionEntry)i.next();
            if (entry.width == w && entry.height == h) {
                name = entry.name;
                break;
            }
        }
        return name;
    }
}
