package com.gallano.comsdk.JoinPlatform;

import java.util.Map;

/**
 * Base for a platform payment adapter, loaded by MCGClientIAP.
 */
public abstract class AbIAPPlatform {
	public abstract void payForProduct(Map<String,String> args);
	public abstract String getOrderId(String productId);
	public abstract void resetPayState();
}
