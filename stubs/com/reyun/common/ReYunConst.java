// Stand-in for the ReYun tracking SDK (a tracking service that can't be reached here): only the flag the code sets.
package com.reyun.common;

public class ReYunConst {
    public static boolean DebugMode = false;
}
