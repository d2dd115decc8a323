/*
 * Describes the public key availability flag for logs: 0x00 means unavailable, 0x01 means
 * available, and any other value returns "Unknown"; the flag is only described, never checked or
 * stored.
 */
package com.tuya.smart.common;

/**
 * 公钥信息标识
 * PublicKeyInfoFlag类的功能是用于标识返回是否有公钥信息。
 */
public class PublicKeyInfoFlag {

  private static final int PUBLIC_KEY_UNAVAILABLE = 0x00;
  private static final int PUBLIC_KEY_AVAILABLE = 0x01;

  /**
   * 静态方法，用于标识是否需要公钥信息。
   * @param publicKeyFlag 当前是否可用公钥信息标识
   * @return 当前是否可用公钥信息标识的描述
   */
  public static String describePublicKeyInfo(int publicKeyFlag){
    switch (publicKeyFlag){
      case PUBLIC_KEY_UNAVAILABLE:
        return "Public key information unavailable";
      case PUBLIC_KEY_AVAILABLE:
        return "Public key information available";
      default:
        return "Unknown";
    }
  }
}
