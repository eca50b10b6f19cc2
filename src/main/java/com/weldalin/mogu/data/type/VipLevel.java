/*
 * VIP level codes, from 0 for no VIP up to 5.
 */
package com.weldalin.mogu.data.type;

/**
 * VIP等级
 */
public @interface VipLevel {
    int NO_VIP = 0;

    int VIP1 = 1;
    int VIP2 = 2;
    int VIP3 = 3;
    int VIP4 = 4;
    int VIP5 = 5;
}
