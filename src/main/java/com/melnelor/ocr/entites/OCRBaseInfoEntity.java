/*
 * Maps one row of DC_OCR_BASEINFO, an OCR configuration that the tests look up by its name. Its
 * url is the recognition service to call, and its type chooses the kind of answer file, such as
 * excel or word. On first save Hibernate's uuid generator fills the id. The accessors implement
 * OCRBaseInfo, so the record can be handed on through that interface.
 */
package com.melnelor.ocr.entites;

import com.melnelor.common.util.data.DistSerializable;
import com.melnelor.ocr.OCRBaseInfo;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * Each test clears this table. A save that carries an existing id updates that row instead of
 * adding one, and a null id gets a generated one of at most 40 characters.
 */
@Entity
@Table(name = "DC_OCR_BASEINFO")
public class OCRBaseInfoEntity implements DistSerializable, OCRBaseInfo {
    private static final long serialVersionUID = 2153890215770343817L;
    /**
     * ID
     */
    @Id
    @GeneratedValue(generator = "ocrBaseInfoId")
    @GenericGenerator(name = "ocrBaseInfoId", strategy = "uuid")
    @Column(name = "ID", length = 40, nullable = false, unique = true)
    private String id;

    /**
     * 名称
     */
    @Column(name = "F_NAME")
    private String name;
    /**
     * 识别接口地址
     */
    @Column(name = "F_URL", length = 1000)
    private String url;
    /**
     * 数据类型
     */
    @Column(name = "F_TYPE")
    private String type;
    /**
     * 排序号
     */
    @Column(name = "F_SORTNO")
    private Integer sortNo;
    /**
     * 备注
     */
    @Column(name = "F_REMARK", length = 1000)
    private String remark;

    @Override
    public String getId() {
        return this.id;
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

    /**
     * Boxed, so a record saved without a sort number keeps a null column rather than 0.
     */
    @Override
    public Integer getSortNo() {
        return this.sortNo;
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
