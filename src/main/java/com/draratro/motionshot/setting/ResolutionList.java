/*
 * Fixed list of ResolutionEntry values, each pairing a name with a width and a height, filled once
 * in the constructor. The order is the one ResolutionLabelTable.findName scans, and because that
 * lookup returns the first match, order would only matter for identical sizes. Names themselves
 * may repeat. Any size not listed here has no name.
 */
package com.draratro.motionshot.setting;

import java.util.ArrayList;

/**
 * 出力画像の解像度一覧を定義したクラス。
 * 解像度に対して、固有名のプロパティを保持します。
 */
final class ResolutionList extends ArrayList {
    
    private ResolutionLabelTable table;
    
    /**
     * コンストラクタ。
     * 解像度一覧の初期化を行います。
     * 
     * @param table 解像度一覧表
     */
    ResolutionList(ResolutionLabelTable table) {
        super();
        this.table = table;
        
        /*
         * 重複登録時は先頭が優先されます。
         */
        this.add(new ResolutionEntry(table, "QQVGA", 160, 120));
        this.add(new ResolutionEntry(table, "HQVGA", 240, 160));
        this.add(new ResolutionEntry(table, "QVGA", 320, 240));
        this.add(new ResolutionEntry(table, "WQVGA", 400, 240));
        this.add(new ResolutionEntry(table, "HVGA", 480, 320));
        // Entries are given as width then height, so findName(640, 480) matches this sixth entry
        // and returns VGA.
        this.add(new ResolutionEntry(table, "VGA", 640, 480));
        this.add(new ResolutionEntry(table, "VGA+", 690, 480));
        this.add(new ResolutionEntry(table, "WVGA", 800, 480));
        // FWVGA+ at 864 wide comes before FWVGA at 854 wide; their widths differ, so each is still
        // found by its own size.
        this.add(new ResolutionEntry(table, "FWVGA+", 864, 480));
        this.add(new ResolutionEntry(table, "FWVGA", 854, 480));
        this.add(new ResolutionEntry(table, "SVGA", 800, 600));
        this.add(new ResolutionEntry(table, "DVGA", 960, 640));
        // Two entries share the name WSVGA, with heights 576 and 600, so findName returns WSVGA
        // for either size.
        this.add(new ResolutionEntry(table, "WSVGA", 1024, 576));
        this.add(new ResolutionEntry(table, "WSVGA", 1024, 600));
        this.add(new ResolutionEntry(table, "XGA", 1024, 768));
        this.add(new ResolutionEntry(table, "WXGA", 1280, 768));
        this.add(new ResolutionEntry(table, "XGA+", 1152, 864));
        this.add(new ResolutionEntry(table, "WXGA+", 1440, 900));
        this.add(new ResolutionEntry(table, "SXGA", 1280, 1024));
        this.add(new ResolutionEntry(table, "SXGA+", 1400, 1050));
        this.add(new ResolutionEntry(table, "WSXGA+", 1680, 1050));
        this.add(new ResolutionEntry(table, "UXGA", 1600, 1200));
        this.add(new ResolutionEntry(table, "WUXGA", 1920, 1200));
        this.add(new ResolutionEntry(table, "QWXGA", 2048, 1152));
        this.add(new ResolutionEntry(table, "QXGA", 2048, 1536));
        this.add(new ResolutionEntry(table, "WQXGA", 2560, 1600));
        this.add(new ResolutionEntry(table, "QSXGA", 2560, 2048));
        this.add(new ResolutionEntry(table, "WQSXGA", 3200, 2048));
        this.add(new ResolutionEntry(table, "QUXGA", 3200, 2400));
        this.add(new ResolutionEntry(table, "WQUXGA", 3840, 2400));
        this.add(new ResolutionEntry(table, "HXGA", 4096, 3072));
        this.add(new ResolutionEntry(table, "WHXGA", 5120, 3200));
        this.add(new ResolutionEntry(table, "HSXGA", 5120, 4096));
        this.add(new ResolutionEntry(table, "WHSXGA", 6400, 4096));
        this.add(new ResolutionEntry(table, "HUXGA", 6400, 4800));
        this.add(new ResolutionEntry(table, "WHUXGA", 7680, 4800));
        // The entries from here on are sixteen-by-nine sizes. None repeats an earlier width and
        // height pair, so each lookup reaches its own name.
        this.add(new ResolutionEntry(table, "nHD", 640, 360));
        this.add(new ResolutionEntry(table, "qHD", 960, 540));
        this.add(new ResolutionEntry(table, "HD", 1280, 720));
        this.add(new ResolutionEntry(table, "FHD", 1920, 1080));
        this.add(new ResolutionEntry(table, "QHD", 2560, 1440));
        this.add(new ResolutionEntry(table, "QFHD (4K) ", 3840, 2160));
        this.add(new ResolutionEntry(table, "UHD (8K)", 7680, 4320));
    }
}
