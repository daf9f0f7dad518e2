package com.gallano.comsdk.JoinPlatform;

/**
 * Marker for a platform's data-reporting settings.
 */
public interface IDataManager {
}
