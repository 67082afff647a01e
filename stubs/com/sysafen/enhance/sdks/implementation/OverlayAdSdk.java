// Stand-in for the Enhance framework's OverlayAdSdk connector base.
package com.sysafen.enhance.sdks.implementation;

public abstract class OverlayAdSdk extends BaseSdk {
}
