/* Stand-in for the guopan channel SDK (sign-in and billing), which is not rebuilt here. */
package com.flamingo.sdk.access;

public class GPSDKPlayerInfo {
    public int mType;
    public String mGameLevel;
    public String mPlayerId;
    public String mPlayerNickName;
    public String mServerId;
    public String mServerName;
    public double mBalance;
    public String mGameVipLevel;
    public String mPartyName;
}
