/*
 * Translation entries: the first constant labels the feature itself, and the rest are language
 * codes paired with Chinese language names from getValue.
 */
package com.seltalia.smartscan.common;

public enum TransConstant {

    translation("translation"),
    zh("中文"),
    en("英文"),
    jp("日语"),
    kor("韩语"),
    pt("葡萄牙语"),
    fra("法语"),
    de("德语"),
    it("意大利语"),
    spa("西班牙语"),
    ru("俄语"),
    ;
    private final String value;

    TransConstant(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }

}
