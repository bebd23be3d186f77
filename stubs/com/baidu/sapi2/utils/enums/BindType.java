// Stand-in (replacement) for com.baidu.sapi2.utils.enums.BindType of the maker's sign-in SDK, which is
// not available. Written from this project's callers (only the constant they use); not the
// maker's code.
package com.baidu.sapi2.utils.enums;

public enum BindType {
    IMPLICIT
}
