/*
 * Plain data holder for one row of a shared list adapter, with seven constructors that each fill a
 * different subset of fields. Fields a constructor does not take keep Java defaults: 0 for the
 * image ids, null for the strings and false for the flags. Every field is public, so callers may
 * also set or change values after construction.
 */
package cn.com.evrevia.model;

/**
 * 简单ListItem类，用于公共list适配器
 */
public class SimpleListItem {
    public int imageRes;        // imageRes 头像
    public String largeVaule;   // largeVaule 大字
    public String smallValue;   // smallValue 小字
    public boolean isSelect;    // isSelect 是否是选择
    public boolean childNotClick; // childNotClick 显示的内容不可以点击

    /**
     * Only the last two constructors set this; rows built by the others keep 0.
     */
    public int imageRes2;       // imageRes2 某些布局的第2个头像
    /**
     * Only the two constructors that take a rightValue argument set this; otherwise it stays null.
     */
    public String rightValue;   // rightValue 右边的值


    /**
     * Minimal row: smallValue and rightValue stay null, and childNotClick stays false.
     */
    public SimpleListItem(int imageRes, String largeVaule, boolean isSelect) {
        this.imageRes = imageRes;
        this.largeVaule = largeVaule;
        this.isSelect = isSelect;
    }

    public SimpleListItem(int imageRes, String largeVaule, String smallValue, boolean isSelect) {
        this.imageRes = imageRes;
        this.largeVaule = largeVaule;
        this.smallValue = smallValue;
        this.isSelect = isSelect;
    }

    public SimpleListItem(int imageRes, String largeVaule, String smallValue, String rightValue,boolean isSelect) {
        this.imageRes = imageRes;
        this.largeVaule = largeVaule;
        this.smallValue = smallValue;
        this.rightValue = rightValue;
        this.isSelect = isSelect;
    }

    /**
     * Same as the four-argument form, plus the childNotClick flag; rightValue stays null.
     */
    public SimpleListItem(int imageRes, String largeVaule, String smallValue,
                          boolean isSelect, boolean childNotClick) {
        this.imageRes = imageRes;
        this.largeVaule = largeVaule;
        this.smallValue = smallValue;
        this.isSelect = isSelect;
        this.childNotClick = childNotClick;
    }

    public SimpleListItem(int imageRes, String largeVaule, String smallValue, String rightValue,
                          boolean isSelect, boolean childNotClick) {
        this.imageRes = imageRes;
        this.largeVaule = largeVaule;
        this.smallValue = smallValue;
        this.rightValue = rightValue;
        this.isSelect = isSelect;
        this.childNotClick = childNotClick;
    }

    /**
     * Two-image row with no small text: smallValue and rightValue stay null.
     */
    public SimpleListItem(int imageRes, int imageRes2, String largeVaule, boolean isSelect, boolean childNotClick) {
        this.imageRes = imageRes;
        this.imageRes2 = imageRes2;
        this.largeVaule = largeVaule;
        this.isSelect = isSelect;
        this.childNotClick = childNotClick;
    }

    public SimpleListItem(int imageRes, int imageRes2, String largeVaule, String smallValue,
                          boolean isSelect, boolean childNotClick) {
        this.imageRes = imageRes;
        this.imageRes2 = imageRes2;
        this.largeVaule = largeVaule;
        this.smallValue = smallValue;
        this.isSelect = isSelect;
        this.childNotClick = childNotClick;
    }

}
