package com.tuya.smart.common;

import java.util.Map;

/**
 * 算法选择类
 */
public class AlgStrategy extends BaseStrategy {
  private static volatile AlgStrategy INSTANCE = null;

  /**
   * 获取算法选择类的单例
   * @return 算法选择类的单例
   */
  public static Strategy getInstance() {
    if (INSTANCE == null) {
      // Locks BaseStrategy.class, shared with any other singleton doing the same; volatile makes
      // the double check valid.
      synchronized (BaseStrategy.class) {
        if (INSTANCE == null) {
          INSTANCE = new AlgStrategy();
        }
      }
    }
    return INSTANCE;
  }

  /**
   * 非标转换器
   * @param key 属性的dpcode
   * @param value 属性对应的值
   * @param strategyValue 属性对应的策略值，默认为空
   * @return 转换后的数据
   */
  @Override
  public Map<String, Object> convert(String key, Object value, String strategyValue) {
    return super.convert(key, value, strategyValue);
  }
}
