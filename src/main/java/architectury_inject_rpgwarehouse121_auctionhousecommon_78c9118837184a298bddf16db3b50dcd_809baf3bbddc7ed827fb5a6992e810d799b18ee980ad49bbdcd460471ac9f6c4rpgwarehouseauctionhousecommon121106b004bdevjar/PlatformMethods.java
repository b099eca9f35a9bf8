/*
 * Returns a fixed loader-target name, the same string on every call.
 */
package architectury_inject_rpgwarehouse121_auctionhousecommon_78c9118837184a298bddf16db3b50dcd_809baf3bbddc7ed827fb5a6992e810d799b18ee980ad49bbdcd460471ac9f6c4rpgwarehouseauctionhousecommon121106b004bdevjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
