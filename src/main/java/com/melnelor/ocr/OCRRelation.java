/*
 * Getter and setter pairs for a relation record holding its own id, an OCR base-info id, a
 * regular-expression id and a boxed, nullable sort number.
 */
package com.melnelor.ocr;

public interface OCRRelation {
    String getId();

    void setId(String id);

    /**
     * OCR基本信息标识
     * @return
     */
    String getOcrInfoId();

    void setOcrInfoId(String ocrInfoId);

    /**
     * 正则表达式标识
     * @return
     */
    String getRegularId();

    void setRegularId(String regularId);

    /**
     * 排序编号
     * @return
     */
    Integer getSortNo();

    void setSortNo(Integer sortNo);

}
