/*
 * String codes matched by StrategyMapping.resolveStrategy: default and enum select their own
 * strategies, and each remaining code selects the shared AlgStrategy instance. They are compared
 * with String equality in a switch, so case matters.
 */
package com.tuya.smart.common;

/**
 * 策略编码
 */
public class StrategyCodes {
  public static final String DEFAULT = "default";
  public static final String ENUM = "enum";
  public static final String HSV_V1 = "dj_v1_hsv_alg";
  public static final String SCENE_V1 = "dj_v1_scene_alg";
  public static final String TIMER1 = "cz_timer1_alg";
  public static final String TIMER2 = "cz_timer2_alg";
  public static final String COLOR_V2 = "dj_v2_color_alg";
  public static final String CONTR_V2 = "dj_v2_contr_alg";
  public static final String SCENE_V2 = "dj_v2_scene_alg";
  public static final String MUSIC_V2 = "dj_v2_music_alg";
}
