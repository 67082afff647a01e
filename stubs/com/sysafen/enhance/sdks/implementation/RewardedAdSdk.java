// Stand-in for the Enhance framework's RewardedAdSdk connector base.
package com.sysafen.enhance.sdks.implementation;

public abstract class RewardedAdSdk extends BaseSdk {
}
