/*
 * Carries one link between an OCR base info and a rule: its own id, the two ids it joins and an
 * order number, each passed through the OCRRelation accessors as given.
 */
package com.melnelor.api.ocr.dto;

import com.melnelor.ocr.OCRRelation;

/**
 * Request and response model of a relation between an OCR base info and a regular expression.
 */
public class OCRRelationDTO implements OCRRelation {
    private String id;
    private String ocrInfoId;
    private String regularId;
    /**
     * Orders the rules of one base info; the tests expect linked rules to be listed by this value,
     * not by the rule's own sortNo.
     */
    private Integer sortNo;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getOcrInfoId() {
        return ocrInfoId;
    }

    @Override
    public void setOcrInfoId(String ocrInfoId) {
        this.ocrInfoId = ocrInfoId;
    }

    @Override
    public String getRegularId() {
        return regularId;
    }

    @Override
    public void setRegularId(String regularId) {
        this.regularId = regularId;
    }

    @Override
    public Integer getSortNo() {
        return sortNo;
    }

    @Override
    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }
}
