/*
 * Builds a Querydsl JPA select step by step and turns its rows into other types. A static select
 * creates the query and keeps the selected expressions; each chainable method adds a clause to
 * that same query and returns this; a terminal call (first, toList, toQueryResult or
 * toQueryResultMap) then runs it. Conversion goes through ParseUtil, which maps a row's bean
 * properties onto the target type. delete only hands back a Querydsl delete clause bound to the
 * given entity manager.
 */
package com.melnelor.common.db.criteria;

import com.melnelor.common.util.ParseUtil;
import com.melnelor.common.util.StringUtil;
import com.querydsl.core.BooleanBuilder;
import com.querydsl.core.QueryResults;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.EntityPath;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Operation;
import com.querydsl.core.types.Ops;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.StringExpression;
import com.querydsl.jpa.impl.JPADeleteClause;
import com.querydsl.jpa.impl.JPAQuery;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

/**
 * Thin fluent wrapper over a Querydsl JPA query whose results are turned into other types.
 */
public class JpaQuery<T> {
    private final JPAQuery<T> query;
    /**
     * Selected expressions in select order; toQueryResultMap reads each tuple value by its index
     * in this array.
     */
    private final Expression<?>[] projection;

    private JpaQuery(JPAQuery<T> query, Expression<?>... projection) {
        this.query = query;
        this.projection = projection;
    }

    /**
     * One expression: each row comes back as that expression's type.
     */
    public static <T> JpaQuery<T> select(EntityManager em, Expression<T> expression) {
        return new JpaQuery<>(new JPAQuery<>(em).select(expression), expression);
    }

    /**
     * Several expressions: each row is a Tuple, which is the form toQueryResultMap requires.
     */
    public static JpaQuery<Tuple> select(EntityManager em, Expression<?>... expressions) {
        return new JpaQuery<>(new JPAQuery<>(em).select(expressions), expressions);
    }

    public static JPADeleteClause delete(EntityManager em, EntityPath<?> path) {
        return new JPADeleteClause(em, path);
    }

    public JpaQuery<T> from(EntityPath<?> source) {
        query.from(source);
        return this;
    }

    public JpaQuery<T> leftJoin(EntityPath<?> target) {
        query.leftJoin(target);
        return this;
    }

    public JpaQuery<T> on(Predicate condition) {
        query.on(condition);
        return this;
    }

    public JpaQuery<T> where(Predicate predicate) {
        query.where(predicate);
        return this;
    }

    /**
     * Keeps the rows where any of the paths is like the filter's keyword; no keyword keeps all.
     */
    public JpaQuery<T> where(QueryFilter filter, StringExpression... paths) {
        if (filter != null && StringUtil.isNotEmpty(filter.getKeyword())) {
            BooleanBuilder anyPath = new BooleanBuilder();
            for (StringExpression path : paths) {
                // ORs one like per path, so a row that matches on any single field is kept; the
                // surrounding % signs let the keyword sit anywhere in the value.
                anyPath.or(path.like("%" + filter.getKeyword() + "%"));
            }
            query.where(anyPath);
        }
        return this;
    }

    public JpaQuery<T> page(QueryFilter filter) {
        if (filter != null && filter.getPageSize() > 0) {
            // Page numbers below 1 count as 1. For example, pageNo 2 and pageSize 2 give offset (2
            // - 1) * 2 = 2 and limit 2. The long cast makes the multiplication run in long.
            query.offset((long) (Math.max(filter.getPageNo(), 1) - 1) * filter.getPageSize())
                    .limit(filter.getPageSize());
        }
        return this;
    }

    public JpaQuery<T> orderBy(OrderSpecifier<?> order) {
        query.orderBy(order);
        return this;
    }

    public T first() {
        // Runs the query limited to one row and gives null when nothing matches.
        return query.fetchFirst();
    }

    public <R> List<R> toList(Class<R> type) {
        return convert(query.fetch(), type);
    }

    public <R> QueryResult<R> toQueryResult(Class<R> type) {
        // fetchResults runs a count query as well as the page query, so total counts every
        // matching row, not just this page.
        QueryResults<T> results = query.fetchResults();
        return new QueryResult<>(convert(results.getResults(), type), results.getTotal());
    }

    /**
     * One map a row: the properties of each selected entity, and each aliased value under its alias.
     */
    @SuppressWarnings("unchecked")
    public QueryResult<Map<String, Object>> toQueryResultMap() {
        QueryResults<T> results = query.fetchResults();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (T row : results.getResults()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (int i = 0; i < projection.length; i++) {
                // Requires a query built with the varargs select, whose rows are Tuples.
                Object value = ((Tuple) row).get(i, Object.class);
                // An aliased expression is an ALIAS operation whose second argument is the alias
                // path, so the value is stored under that alias name.
                if (projection[i] instanceof Operation && ((Operation<?>) projection[i]).getOperator() == Ops.ALIAS) {
                    map.put(((Path<?>) ((Operation<?>) projection[i]).getArg(1)).getMetadata().getName(), value);
                } else if (value != null) {
                    // Any other value, such as a selected entity, is spread into its bean
                    // properties. A null value, as from an unmatched left join, adds no keys.
                    map.putAll(ParseUtil.parseValue(Map.class, value));
                }
            }
            rows.add(map);
        }
        return new QueryResult<>(rows, results.getTotal());
    }

    private static <R> List<R> convert(List<?> rows, Class<R> type) {
        List<R> list = new ArrayList<>();
        for (Object row : rows) {
            // Converts each row property by property; a null row stays null in the list.
            list.add(ParseUtil.parseValue(type, row));
        }
        return list;
    }
}
