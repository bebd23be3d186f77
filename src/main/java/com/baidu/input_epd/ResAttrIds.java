/*
 * Empty holder class for attribute resource ids that declares no members.
 */
package com.baidu.input_epd;

public final class ResAttrIds {
}
