package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Cast framework's CastContext (play-services-cast-framework is not served):
 * the type the app keeps its cast context in; no cast device is reached.
 */
public class CastContext {
}
