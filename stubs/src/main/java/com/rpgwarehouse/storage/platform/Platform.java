// Stand-in for the RPG Warehouse mod's platform access point, written from this mod's calls.
package com.rpgwarehouse.storage.platform;

public class Platform {
    private static final PlatformHelper INSTANCE = new PlatformHelper();

    public static PlatformHelper get() { return INSTANCE; }
}
