/*
 * Maps one row of DC_OCR_REGULAREXP, a recognition rule. The tests expect its rule text, up to
 * 1000 characters, to be sent to the OCR endpoint as a form field named by its key. Hibernate
 * assigns a uuid id on first save. The accessors implement RegularExp, with the same fields the
 * DTO carries.
 */
package com.melnelor.ocr.entites;

import com.melnelor.common.util.data.DistSerializable;
import com.melnelor.ocr.RegularExp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * The tests expect a relation in DC_OCR_REGRELATION to stay after the rule it points to is deleted
 * here, and uploads to keep working with such a relation.
 */
@Entity
@Table(name = "DC_OCR_REGULAREXP")
public class RegularExpEntity implements DistSerializable, RegularExp {
    private static final long serialVersionUID = -3470716520371126519L;
    /**
     * ID
     */
    @Id
    @GeneratedValue(generator = "ocrRegularExpId")
    @GenericGenerator(name = "ocrRegularExpId", strategy = "uuid")
    @Column(name = "ID", length = 40, nullable = false, unique = true)
    private String id;

    /**
     * 名称
     */
    @Column(name = "F_NAME")
    private String name;
    /**
     * 键
     */
    @Column(name = "F_KEY")
    private String key;
    /**
     * 规则
     */
    @Column(name = "F_RULE", length = 1000)
    private String rule;
    /**
     * 提示
     */
    @Column(name = "F_PROMPT")
    private String prompt;
    /**
     * 是否启用
     */
    @Column(name = "F_ENABLE")
    private Integer enable;
    /**
     * 排序号
     */
    @Column(name = "F_SORTNO")
    private Integer sortNo;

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
    public String getKey() {
        return key;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getRule() {
        return rule;
    }

    @Override
    public void setRule(String rule) {
        this.rule = rule;
    }

    @Override
    public String getPrompt() {
        return prompt;
    }

    @Override
    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    @Override
    public Integer getEnable() {
        return enable;
    }

    @Override
    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    /**
     * Orders search results: the search test expects rows in ascending order of this value, and
     * pages cut from that order.
     */
    @Override
    public Integer getSortNo() {
        return this.sortNo;
    }

    @Override
    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }
}
