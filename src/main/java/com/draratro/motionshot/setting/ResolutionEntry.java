package com.draratro.motionshot.setting;

/**
 * 出力解像度を表す構造体。
 * 解像度の幅・高さに対して、固有名のプロパティを持ちます。
 */
public final class ResolutionEntry {
    
    /** 幅 */
    public int width;
    
    /** 高さ */
    public int height;
    
    /** 固有名 */
    public String name;

    /**
     * コンストラクタ。構造体のメンバを初期化します。
     * 
     * @param table     解像度のテーブル
     * @param name      固有名
     * @param width     幅
     * @param height    高さ
     */
    public ResolutionEntry(ResolutionLabelTable table, String name, int width, int height) {
        super();
        // Public mutable fields compared directly by findName; the table argument is not kept.
        this.width = width;
        this.height = height;
        this.name = name;
    }

}
