package com.baidu;

/**
 * Package-private class with no members and no behavior.
 */
class Placeholder2 {

}
