/*
 * Supplies the API client settings: findSetting returns the same fixed API key for every account
 * name, and findSettingKey returns the same fixed redirect address whatever it is passed.
 */
package com.melvevex.quickview;

import com.melvevex.appconnect.AppConnectConfig;

public class QuickViewAppConnectConfig implements com.melvevex.appconnect.AppConnectConfig
{
      private final static String apiKey = "YOUR_API_KEY";
      private static final String redirectUrl = "http://app-redirect.example/oauth";

      @Override public String findSetting( String assignedAccountName )
      {
            return apiKey;
      }

      @Override public String findSettingKey( String s )
      {
            return redirectUrl;
      }
}
