/*
 * Declares lookups of a setting by key and of a setting key by provider.
 */
package com.melvevex.appconnect;

public interface AppConnectConfig {
    public String findSetting(String key);
    public String findSettingKey(String provider);
}
