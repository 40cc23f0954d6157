// Stand-in for the maker's base library (com.jaldara.libs, not served): how a request ended.
package com.jaldara.libs.base.datainterface;

public interface IDao {
	enum ResultType {
		SUCCESS
	}
}
