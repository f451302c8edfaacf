package com.zentero.mdm.di;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Builds a new OkHttpClient from the injected interceptor on every get call; nothing is cached
 * here.
 */
public final class ServiceModule_GetHttpClientFactory implements Provider<OkHttpClient> {
  private final Provider<Interceptor> interceptorProvider;

  public ServiceModule_GetHttpClientFactory(Provider<Interceptor> interceptorProvider) {
    this.interceptorProvider = interceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return getHttpClient(interceptorProvider.get());
  }

  /**
   * A null return from the module method throws here instead of being injected.
   */
  public static OkHttpClient getHttpClient(Interceptor interceptor) {
    return Preconditions.checkNotNullFromProvides(ServiceModule.INSTANCE.getHttpClient(interceptor));
  }
}
