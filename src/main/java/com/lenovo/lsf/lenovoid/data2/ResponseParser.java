package com.lenovo.lsf.lenovoid.data2;

/**
 * The same parsers as ResultParser, under the name part of PassportApi calls them by.
 */
public final class ResponseParser extends ResultParser {
}
