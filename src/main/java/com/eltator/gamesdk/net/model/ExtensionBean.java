package com.eltator.gamesdk.net.model;

/**
 * Extra data the platform may hand the game through TwSDKCallBack.onExtension.
 */
public class ExtensionBean extends BaseData {
}
