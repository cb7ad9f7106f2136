package com.melnelor.ocr;

/**
 * Shared contract for an OCR configuration record; OCRRelation links one of these to regular
 * expressions through its id.
 */
public interface OCRBaseInfo {
	String getId();

	void setId(String id);

	/**
	 * 名称
	 *
	 * @return
	 */
	String getName();

	void setName(String name);

	/**
	 * 识别接口地址
	 *
	 * @return
	 */
	String getUrl();

	void setUrl(String url);

	/**
	 * 数据类型
	 *
	 * @return
	 */
	String getType();

	void setType(String type);

	/**
	 * 排序号
	 *
	 * @return
	 */
	Integer getSortNo();

	void setSortNo(Integer sortNo);

	/**
	 * 备注
	 *
	 * @return
	 */
	String getRemark();

	void setRemark(String remark);
}
