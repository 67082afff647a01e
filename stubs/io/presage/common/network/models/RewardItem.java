// Stand-in for Ogury's io.presage.common.network.models.RewardItem (Ogury/Presage SDK): the reward
// an opt-in video gives, name and value as set for the ad unit.
package io.presage.common.network.models;

public class RewardItem {
    private final String mName;
    private final String mValue;

    public RewardItem(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
