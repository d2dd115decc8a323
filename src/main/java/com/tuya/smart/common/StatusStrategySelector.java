/*
 * Picks the conversion strategy for status data by strategy code through
 * StrategyMapping.resolveStrategy, so it also returns null for unknown codes.
 */
package com.tuya.smart.common;

public class StatusStrategySelector {

  private final static String TAG = "Standard-StatusStrategySelector";

  public StatusStrategySelector() {
  }

  /**
   * 通过strategyCode，选择属性的处理策略
   * @param strategyCode 属性对应的处理策略
   * @return 属性对应的处理策略实例对象
   */
  public static Strategy strategyFor(String strategyCode) {
    return StrategyMapping.resolveStrategy(strategyCode);
  }

}
