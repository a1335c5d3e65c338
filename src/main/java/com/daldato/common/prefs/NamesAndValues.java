package com.daldato.common.prefs;

/**
 * The provider's calls and their arguments: methods "get", "put", "contains", "remove" and
 * "clear"; keys "filename", "filemode", "key", "type" (1 int, 2 long, 3 boolean, 4 float,
 * 5 string) and "value".
 */
public interface NamesAndValues {
}
