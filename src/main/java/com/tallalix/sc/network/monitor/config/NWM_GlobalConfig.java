package com.tallalix.sc.network.monitor.config;

/**
 * Constants shared by the network monitor: the SIM slot indexes and the phone platforms that
 * NWM_PhoneInfoUtils detects (-1 there means "not detected yet").
 */
public class NWM_GlobalConfig {
	public static final int SIM1_INDEX = 0;
	public static final int SIM2_INDEX = 1;
	public static final int SIM_MAX = 2;

	public static final int PHONE_TYPE_SC = 0;
	public static final int PHONE_TYPE_QCOM = 1;
	public static final int PHONE_TYPE_MTK = 2;
	public static final int PHONE_TYPE_OTHER = 3;
}
