package com.baidu.input.pub;

/**
 * The request builder that NetLinkHandler keeps for its subclasses; the code calls none of its members.
 */
public final class RequestBuilder {
}
