// Stand-in for LitePal's org.litepal.crud.ClusterQuery (LitePal is not served): the query that
// DataSupport.where(...) starts, run by find(Class).
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

	private final String[] conditions;

	ClusterQuery(String[] conditions) {
		this.conditions = conditions;
	}

	/**
	 * Rows always come in id order; LitePal's select, order, limit and offset are not offered.
	 */
	public <T> List<T> find(Class<T> modelClass) {
		return DataSupport.query(modelClass, conditions);
	}
}
