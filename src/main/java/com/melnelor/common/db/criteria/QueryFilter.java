package com.melnelor.common.db.criteria;

/**
 * Search request: a keyword matched as a like against the fields a search names, and a page
 * (pageNo from 1; pageSize 0 or less gives every row).
 */
public class QueryFilter {
    private String keyword;
    /**
     * Defaults to 1. page() also treats any value below 1 as 1.
     */
    private int pageNo = 1;
    /**
     * Defaults to 0, so a filter that omits it returns every row.
     */
    private int pageSize;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
