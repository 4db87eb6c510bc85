/*
 * Photo-processing feature types; each constant carries a string code, returned by getValue, which
 * can differ from its name, such as TO_YOUNG_STYLE.
 */
package com.seltalia.smartscan.common;

public enum PhotoConstant {

    BODY_SEG("BODY_SEG"),  // 人像分割
    TO_YOUNG_STYLE("CHANGE_AGE"),  // 模拟年轻
    OLD_REPAIR_STYLE("IMAGE_CLARITY"),  // 老照片修复
    IMAGE_COLOR("IMAGE_COLOR"), // 黑白上色
    PHOTO_SCORE("PHOTO_SCORE"); // 照片得分

    private final String value;

    PhotoConstant(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }

}
