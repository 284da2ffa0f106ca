package com.tibco.share.ft;

/**
 * A program's membership in a fault-tolerance group, made by {@link Ft#member}.
 */
public class FtMember {
}
