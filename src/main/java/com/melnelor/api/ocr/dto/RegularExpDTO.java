/*
 * Carries one recognition rule in and out of the API through the RegularExp accessors, with every
 * field kept as given and none checked or defaulted.
 */
package com.melnelor.api.ocr.dto;

import com.melnelor.ocr.RegularExp;

/**
 * Request and response model of a regular expression rule.
 */
public class RegularExpDTO implements RegularExp {
    private String id;
    private String name;
    /**
     * Names the form field under which the rule goes to the OCR endpoint; the file tests expect a
     * rule without a key to be left out of that request.
     */
    private String key;
    private String rule;
    /**
     * Searched along with the name: the search test finds a rule by a keyword that appears only
     * here.
     */
    private String prompt;
    private Integer enable;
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

    @Override
    public Integer getSortNo() {
        return sortNo;
    }

    @Override
    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }
}
