// Stand-in for the Enhance framework's CommonSdk connector base.
package com.sysafen.enhance.sdks.implementation;

public abstract class CommonSdk extends BaseSdk {
}
