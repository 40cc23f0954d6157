// Stand-in for the maker's base library (com.jaldara.libs, not served): the attributes of an install, as InstallListener names it.
package com.jaldara.libs.base.install;

public class InstallManifest {
}
