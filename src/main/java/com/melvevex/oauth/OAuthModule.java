/*
 * Dagger module for the account screens and preferences; it supplies a new ObjectMapper per
 * request and, through complete = false, may leave other dependencies unbound.
 */
package com.melvevex.oauth;

import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.Provides;

@dagger.Module(complete = false,
        injects =
        {
                ChooseAccountActivity.class, AddAccountActivity.class, AccountPreferences.class
        }
)
public class OAuthModule
{
    @Provides
    public ObjectMapper provideObjectMapper()
    {
        return new ObjectMapper();
    }
}
