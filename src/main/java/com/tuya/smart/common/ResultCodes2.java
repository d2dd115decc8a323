/*
 * Holds integer result codes as public constants, most of them named after their own decimal
 * value. Several pairs share one value: CODE_201_A and CODE_201_B are both 201, and the 202, 204
 * and 205 pairs work the same way, so comparing against either name of a pair gives the same
 * result.
 */
package com.tuya.smart.common;

public class ResultCodes2 {

    /**
     * The order of declaration is not numeric; for example, CODE_33284 comes before CODE_33283.
     */
    public static final int CODE_33281 = 33281;
    public static final int CODE_33282 = 33282;
    public static final int CODE_33284 = 33284;
    public static final int CODE_33283 = 33283;
    public static final int CODE_33285 = 33285;
    public static final int CODE_33286 = 33286;
    public static final int CODE_33287 = 33287;
    public static final int CODE_33288 = 33288;
    public static final int CODE_33356 = 33356;
    public static final int CODE_33355 = 33355;
    public static final int CODE_33357 = 33357;
    public static final int CODE_33358 = 33358;
    public static final int CODE_33380 = 33380;
    public static final int CODE_33374 = 33374;
    public static final int CODE_33373 = 33373;
    public static final int CODE_33375 = 33375;
    public static final int CODE_33376 = 33376;
    public static final int CODE_33382 = 33382;
    public static final int CODE_33381 = 33381;
    public static final int CODE_33389 = 33389;
    public static final int CODE_33398 = 33398;
    public static final int CODE_33400 = 33400;
    public static final int CODE_33399 = 33399;
    /**
     * The _A and _B suffixes tell only the names apart, so a switch statement cannot use both
     * names of a pair as separate cases, because Java rejects duplicate case labels.
     */
    public static final int CODE_201_B = 201;
    public static final int CODE_202_A = 202;
    public static final int CODE_201_A = 201;
    public static final int CODE_202_B = 202;
    public static final int CODE_204_A = 204;
    public static final int CODE_33349 = 33349;
    public static final int CODE_94 = 94;  // 0x005e
    public static final int CODE_33345 = 33345;
    public static final int CODE_33348 = 33348;
    public static final int CODE_33350 = 33350;
    public static final int CODE_33346 = 33346;
    public static final int CODE_33347 = 33347;
    public static final int CODE_33351 = 33351;
    public static final int CODE_33439 = 33439;
    public static final int CODE_33438 = 33438;
    public static final int CODE_205_A = 205;
    public static final int CODE_204_B = 204;
    public static final int CODE_205_B = 205;
}
