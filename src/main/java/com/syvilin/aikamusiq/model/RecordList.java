/*
 * Pairs a name with a path string; both start null.
 */
package com.syvilin.aikamusiq.model;

public class RecordList {
    public String name;
    public String path;
}
