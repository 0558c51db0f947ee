package com.tallalix.sc.common.buried.utils;

/**
 * Where the statistics files go.
 */
public class BS_Utils {

    /** Under external storage; it replaces the old /.security/User_improvement/businessCode. */
    public static String saveFile = "/.security/User_improvement/buried";
}
