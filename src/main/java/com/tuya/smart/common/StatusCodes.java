/*
 * Holds numeric status codes as public constants, each named after its own decimal value, with no
 * value repeated. CODE_0, CODE_2 and CODE_3 are declared as byte while CODE_1, CODE_6 and all
 * later codes are int, although compared with an int they promote to the same numbers.
 */
package com.tuya.smart.common;

public class StatusCodes {

    public static final byte CODE_0 = 0;
    public static final int CODE_1 = 0x0001;
    public static final byte CODE_3 = 3;
    public static final byte CODE_2 = 2;
    public static final int CODE_6 = 0x0006;
    /**
     * Hex and decimal literals are mixed here: 0x8000, 0x8001 and 0x8002 equal 32768, 32769 and
     * 32770, matching their names. From here on every value lies between 32768 and 32846, and some
     * values in that range are not defined.
     */
    public static final int CODE_32768 = 0x8000;
    public static final int CODE_32769 = 0x8001;
    public static final int CODE_32770 = 0x8002;
    /**
     * The order of declaration is not numeric; for example, CODE_32776 comes before CODE_32771,
     * and CODE_32844 comes before CODE_32836.
     */
    public static final int CODE_32776 = 32776;
    public static final int CODE_32771 = 32771;
    public static final int CODE_32777 = 32777;
    public static final int CODE_32778 = 32778;
    public static final int CODE_32783 = 32783;
    public static final int CODE_32780 = 32780;
    public static final int CODE_32779 = 32779;
    public static final int CODE_32781 = 32781;
    public static final int CODE_32782 = 32782;
    public static final int CODE_32785 = 32785;
    public static final int CODE_32784 = 32784;
    public static final int CODE_32786 = 32786;
    public static final int CODE_32787 = 32787;
    public static final int CODE_32789 = 32789;
    public static final int CODE_32788 = 32788;
    public static final int CODE_32790 = 32790;
    public static final int CODE_32791 = 32791;
    public static final int CODE_32794 = 32794;
    public static final int CODE_32795 = 32795;
    public static final int CODE_32796 = 32796;
    public static final int CODE_32799 = 32799;
    public static final int CODE_32798 = 32798;
    public static final int CODE_32800 = 32800;
    public static final int CODE_32801 = 32801;
    public static final int CODE_32804 = 32804;
    public static final int CODE_32802 = 32802;
    public static final int CODE_32803 = 32803;
    public static final int CODE_32805 = 32805;
    public static final int CODE_32807 = 32807;
    public static final int CODE_32806 = 32806;
    public static final int CODE_32808 = 32808;
    public static final int CODE_32809 = 32809;
    public static final int CODE_32811 = 32811;
    public static final int CODE_32810 = 32810;
    public static final int CODE_32812 = 32812;
    public static final int CODE_32813 = 32813;
    public static final int CODE_32825 = 32825;
    public static final int CODE_32814 = 32814;
    public static final int CODE_32826 = 32826;
    public static final int CODE_32827 = 32827;
    public static final int CODE_32829 = 32829;
    public static final int CODE_32828 = 32828;
    public static final int CODE_32830 = 32830;
    public static final int CODE_32831 = 32831;
    public static final int CODE_32844 = 32844;
    public static final int CODE_32836 = 32836;
    public static final int CODE_32833 = 32833;
    public static final int CODE_32832 = 32832;
    public static final int CODE_32834 = 32834;
    public static final int CODE_32835 = 32835;
    public static final int CODE_32838 = 32838;
    public static final int CODE_32837 = 32837;
    public static final int CODE_32839 = 32839;
    public static final int CODE_32840 = 32840;
    public static final int CODE_32842 = 32842;
    public static final int CODE_32841 = 32841;
    public static final int CODE_32843 = 32843;
    public static final int CODE_32846 = 32846;
    public static final int CODE_32845 = 32845;

    /**
     * These four values fall inside the range of the group above, in gaps it leaves, and none of
     * them repeats a value declared there.
     */
    public static final int CODE_32824 = 32824;
    public static final int CODE_32797 = 32797;
    public static final int CODE_32792 = 32792;
    public static final int CODE_32793 = 32793;


}
