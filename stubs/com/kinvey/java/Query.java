/*
 * Local stand-in for the Kinvey client library (com.kinvey.java.Query): the filters the app builds,
 * matched against stored entities. Keys may be dotted ("_kmd.lmt", "_acl.creator"). As on the
 * backend, a field holding an array matches when one of its elements does.
 */
package com.kinvey.java;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Filters are only stored in a list and tested in this process by matches, whereas the Kinvey
 * library builds a MongoDB-style query that its backend evaluates. Only equals, notEqual,
 * greaterThan and in are offered here.
 */
public class Query {

	private static final int EQUALS = 0, NOT_EQUAL = 1, GREATER_THAN = 2, IN = 3;

	/** Each filter is {op, key, value}; an entity matches when all filters hold. */
	private final List<Object[]> filters = new ArrayList<Object[]>();

	public Query equals(String key, Object value) {
		return add(EQUALS, key, value);
	}

	public Query notEqual(String key, Object value) {
		return add(NOT_EQUAL, key, value);
	}

	public Query greaterThan(String key, Object value) {
		return add(GREATER_THAN, key, value);
	}

	public Query in(String key, Object[] value) {
		return add(IN, key, value);
	}

	private Query add(int op, String key, Object value) {
		filters.add(new Object[] { op, key, value });
		return this;
	}

	boolean matches(Map<String, Object> entity) {
		for (Object[] f : filters) {
			Object v = value(entity, (String) f[1]);
			boolean ok;
			switch ((Integer) f[0]) {
			case EQUALS:
				ok = holds(v, f[2], false);
				break;
			case NOT_EQUAL:
				ok = !holds(v, f[2], false);
				break;
			case GREATER_THAN:
				ok = holds(v, f[2], true);
				break;
			default:
				ok = false;
				for (Object o : (Object[]) f[2]) {
					ok = ok || holds(v, o, false);
				}
			}
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	/** The value at a dotted key, or null when a part is missing. */
	@SuppressWarnings("unchecked")
	static Object value(Map<String, Object> entity, String key) {
		Object v = entity;
		for (String part : key.split("\\.")) {
			if (!(v instanceof Map)) {
				return null;
			}
			v = ((Map<String, Object>) v).get(part);
		}
		return v;
	}

	/** v equals (or, with greater, is above) q; for an array v, any element. */
	private static boolean holds(Object v, Object q, boolean greater) {
		if (v instanceof List) {
			for (Object e : (List<?>) v) {
				if (holds(e, q, greater)) {
					return true;
				}
			}
		}
		if (v == null || q == null) {
			return !greater && v == q;
		}
		int c;
		if (v instanceof Number && q instanceof Number) {
			c = new BigDecimal(v.toString()).compareTo(new BigDecimal(q.toString()));
		} else if (v instanceof String && q instanceof String) {
			c = ((String) v).compareTo((String) q);
		} else {
			return !greater && v.equals(q);
		}
		return greater ? c > 0 : c == 0;
	}
}
