/*
 * Dagger module adapter for OAuthModule that lists the members keys the module may inject and
 * registers one binding for ObjectMapper. getBindings hands a ProvideObjectMapperProvidesAdapter
 * the module instance, and each get on that adapter calls provideObjectMapper.
 */
package com.melvevex.oauth;

import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.Binding;
import dagger.internal.ModuleAdapter;

import java.util.Map;

import javax.inject.Provider;

/**
 * A manager of modules and partial bindings provided by modules.
 */
public final class OAuthModule$$ModuleAdapter extends ModuleAdapter<OAuthModule> {
  /**
   * These keys match the injects list on OAuthModule, with the members/ prefix under which
   * member-injection bindings register.
   */
  private static final String[] INJECTS = { "members/com.melvevex.oauth.ChooseAccountActivity", "members/com.melvevex.oauth.AddAccountActivity", "members/com.melvevex.oauth.AccountPreferences", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public OAuthModule$$ModuleAdapter() {
    super(INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, false);
  }

  @Override
  protected OAuthModule newModule() {
    return new OAuthModule();
  }

  @Override
  public void getBindings(Map<String, Binding<?>> map) {
    // The map key is the type's fully qualified name, the same string this binding uses as its
    // provide key.
    map.put("com.fasterxml.jackson.databind.ObjectMapper", new ProvideObjectMapperProvidesAdapter(module));
  }

  /**
   * A {@code Binding<ObjectMapper>} which was generated from
   * {@code com.melvevex.oauth.OAuthModule.provideObjectMapper()}.
   */
  public static final class ProvideObjectMapperProvidesAdapter extends Binding<ObjectMapper> implements Provider<ObjectMapper> {
    private final OAuthModule module;

    public ProvideObjectMapperProvidesAdapter(OAuthModule module) {
      // The null members key means no member injection, and the false flag means no singleton, so
      // every get builds a new ObjectMapper.
      super("com.fasterxml.jackson.databind.ObjectMapper", null, false, "com.melvevex.oauth.OAuthModule.provideObjectMapper()");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public ObjectMapper get() {
      return module.provideObjectMapper();
    }
  }
}
