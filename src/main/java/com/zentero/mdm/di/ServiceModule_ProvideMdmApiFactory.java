package com.zentero.mdm.di;

import com.zentero.mdm.data.api.MdmApi;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Provides MdmApi built over the client from clientProvider; a null result from ServiceModule
 * throws instead of being injected.
 */
public final class ServiceModule_ProvideMdmApiFactory implements Provider<MdmApi> {
  private final Provider<OkHttpClient> clientProvider;

  public ServiceModule_ProvideMdmApiFactory(Provider<OkHttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public MdmApi get() {
    return provideMdmApi(clientProvider.get());
  }

  public static MdmApi provideMdmApi(OkHttpClient client) {
    return Preconditions.checkNotNullFromProvides(ServiceModule.INSTANCE.provideMdmApi(client));
  }
}
