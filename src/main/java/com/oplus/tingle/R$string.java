/*
 * Holds one integer resource ID, app_name, in a class that cannot be instantiated.
 */
package com.oplus.tingle;

public final class R$string
{

    private R$string(){ }

    public final static int app_name = 0x7f110024;
}
