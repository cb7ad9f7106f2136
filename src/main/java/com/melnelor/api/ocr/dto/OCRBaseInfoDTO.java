/*
 * Carries an OCR base info record in and out of the API: six private fields, each read and written
 * only through the OCRBaseInfo getters and setters, with no checks, defaults or conversion, so any
 * field may arrive null.
 */
package com.melnelor.api.ocr.dto;

import com.melnelor.ocr.OCRBaseInfo;

/**
 * Request and response model of an OCR base info.
 */
public class OCRBaseInfoDTO implements OCRBaseInfo {
    private String id;
    private String name;
    private String url;
    private String type;
    /**
     * Integer rather than int, so a request that leaves the sort number out keeps null instead of
     * 0.
     */
    private Integer sortNo;
    private String remark;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public Integer getSortNo() {
        return sortNo;
    }

    @Override
    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }

    @Override
    public String getRemark() {
        return remark;
    }

    @Override
    public void setRemark(String remark) {
        this.remark = remark;
    }
}
