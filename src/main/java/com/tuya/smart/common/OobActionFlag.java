/*
 * Describes the static OOB availability flag for logs: 0x00 and 0x01 return fixed texts saying
 * static OOB actions are unavailable or available, and any other value returns "Unknown".
 */
package com.tuya.smart.common;

/**
 * OOB（out of band）标识
 * OobActionFlag类功能是用于侦用out-of-band独立带外信道传递数据的方法确定公钥的方法
 */
public class OobActionFlag {

  private static final int OOB_UNAVAILABLE = 0x00;
  private static final int OOB_AVAILABLE = 0x01;

  /**
   * 静态方法，用于返回OOB方法对应的标识描述信息
   * @param oobActionFlag OOB方法对应的标识
   * @return OOB方法标识对应的描述信息
   */
  public static String describeOobActions(int oobActionFlag){
    switch (oobActionFlag){
      case OOB_UNAVAILABLE:
        return "Static OOB Actions unavailable";
      case OOB_AVAILABLE:
        return "Static OOB Actions available";
      default:
        return "Unknown";
    }
  }

}
