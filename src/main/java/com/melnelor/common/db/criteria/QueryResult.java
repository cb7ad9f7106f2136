package com.melnelor.common.db.criteria;

import java.util.List;

/**
 * One page of rows and the count of all rows that match.
 */
public class QueryResult<T> {
    private final List<T> rows;
    /**
     * With paging, total can exceed rows.size().
     */
    private final long total;

    public QueryResult(List<T> rows, long total) {
        this.rows = rows;
        this.total = total;
    }

    public List<T> getRows() {
        return rows;
    }

    public long getTotal() {
        return total;
    }
}
