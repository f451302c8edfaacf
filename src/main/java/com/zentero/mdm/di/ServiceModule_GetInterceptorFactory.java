package com.zentero.mdm.di;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;

/**
 * Has no dependencies; each get asks ServiceModule for an interceptor, which must not be null.
 */
public final class ServiceModule_GetInterceptorFactory implements Provider<Interceptor> {
  @Override
  public Interceptor get() {
    return getInterceptor();
  }

  public static Interceptor getInterceptor() {
    return Preconditions.checkNotNullFromProvides(ServiceModule.INSTANCE.getInterceptor());
  }
}
