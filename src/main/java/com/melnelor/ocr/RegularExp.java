/*
 * Getter and setter pairs for a regular-expression record's id, name, key, rule, prompt, enable
 * flag and sort number; enable and sort number are boxed Integers, so either may be null.
 */
package com.melnelor.ocr;

public interface RegularExp {
    String getId();
    void setId(String id);

    /**
     * 名称
     * @return
     */
    String getName();
    void setName(String name);

    /**
     * 键
     * @return
     */
    String getKey();
    void setKey(String key);

    /**
     * 规则
     * @return
     */
    String getRule();
    void setRule(String rule);

    /**
     * 提示
     * @return
     */
    String getPrompt();
    void setPrompt(String prompt);

    /**
     * 是否启用
     * @return
     */
    Integer getEnable();
    void setEnable(Integer enable);

    /**
     * 排序号
     * @return
     */
    Integer getSortNo();
    void setSortNo(Integer sortNo);
}
