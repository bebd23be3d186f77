// Stand-in (replacement) for com.baidu.sapi2.utils.enums.LoginShareStrategy of the maker's sign-in SDK, which is
// not available. Written from this project's callers (only the constant they use); not the
// maker's code.
package com.baidu.sapi2.utils.enums;

public enum LoginShareStrategy {
    SILENT
}
