package com.tuya.smart.common;

/**
 * 椭圆加密曲线类型
 * EllipticCurveType类的功能是用于根据标识返回椭圆加密曲线类型名称。
 */
public class EllipticCurveType {

  private static final int NONE = 0x00;
  private static final int CURVE_P256 = 0x01;

  /**
   * 静态方法，用于根据标识返回椭圆加密曲线类型名称。
   * @param curveType 标识加密曲线名称
   * @return 加密曲线名称
   */
  public static String getCurveDisplayName(int curveType) {
    switch (curveType) {
      case CURVE_P256:
        return "FIPS P-256 ELLIPTIC CURVE";
      default:
        return "NONE";
    }
  }

  /**
   * 根据当前输入曲线标识，返回其他输入曲线标识。
   * @param curveType 当前输入曲线标识
   * @return 与当前输入曲线标识不同的另一种曲线标识
   */
  public static byte negateFlag(int curveType){
    if(curveType != 0x01){
      return 1;
    }
    return 0;
  }
}
