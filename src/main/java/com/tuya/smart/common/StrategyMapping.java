/*
 * Maps a strategy code from StrategyCodes to a shared Strategy instance: default and enum get
 * their own strategies, and every algorithm code shares the AlgStrategy singleton.
 */
package com.tuya.smart.common;

public class StrategyMapping {

  private final static String TAG = "Standard-StrategyMapping";

  /**
   * StrategyMapping构造函数
   */
  public StrategyMapping() {

  }

  /**
   * 通过strategyCode，选择属性的处理策略
   * @param strategyCode 属性对应的处理策略
   * @return 属性对应的处理策略实例对象
   */
  public static Strategy resolveStrategy(String strategyCode) {
    Strategy strategy;
    Logger.debug(TAG, "strategyCode: " + strategyCode);
    // A null code makes the string switch throw NullPointerException.
    switch (strategyCode) {
      case StrategyCodes.DEFAULT:
        strategy = BaseStrategy.getDefault();
        break;
      case StrategyCodes.ENUM:
        strategy = EnumStrategy.getInstance();
        break;

      case StrategyCodes.SCENE_V2:
      case StrategyCodes.HSV_V1:
      case StrategyCodes.SCENE_V1:
      case StrategyCodes.CONTR_V2:
      case StrategyCodes.TIMER1:
      case StrategyCodes.TIMER2:
      case StrategyCodes.COLOR_V2:
      case StrategyCodes.MUSIC_V2:
        strategy = AlgStrategy.getInstance();
        break;
      // Unknown codes log a warning and return null, so callers must check before calling convert.
      default:
        Logger.warn(TAG, strategyCode + " have no match strategy !");
        strategy = null;
        break;
    }
    return strategy;
  }

}
