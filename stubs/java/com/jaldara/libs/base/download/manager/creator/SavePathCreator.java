// Stand-in for the maker's base library (com.jaldara.libs, not served): where an item is saved.
package com.jaldara.libs.base.download.manager.creator;

public interface SavePathCreator {
	String getDownalodBasePath();

	String getSavePath(Object item);
}
