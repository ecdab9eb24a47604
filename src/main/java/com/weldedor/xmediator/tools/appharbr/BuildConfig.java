package com.weldedor.xmediator.tools.appharbr;

/**
 * This is the build configuration class for the XMediator AppHarbr adapter.
 * It contains constants related to the library, SDK versions, mediator name, and other
 * build configuration settings.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.weldedor.xmediator.tools.appharbr";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.32.0.1";

  // Field from default config.
  public static final String APPHARBR_SDK_VERSION = "2.32.0";
  public static final String MEDIATOR_NAME = "XMediator";

  // Version of the adapter.
  public static final String APPHARBR_ADAPTER_VERSION = "2.32.0.1";
}
