/*
 * Accepts a record only when both wrapped filters accept it; the second filter is not asked once
 * the first rejects.
 */
package voss.configurator.document.filter;

import voss.configurator.document.table.Filter;
import voss.configurator.document.table.Record;

public class AndFilter <T extends Record> implements Filter<T> {

	private Filter<T> f1, f2;
	
	public AndFilter(Filter<T> f1, Filter<T> f2) {
		this.f1 = f1;
		this.f2 = f2;
	}
	
	public boolean isMatch(T e) {
		if(f1.isMatch(e) && f2.isMatch(e)) {
			return true;
		}
		return false;
	}

}
