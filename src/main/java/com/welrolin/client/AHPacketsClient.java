/*
 * Wires the client side of the auction-house network. registerClient declares each
 * client-to-server payload type with its codec and installs a receiver for each server-to-client
 * payload. The static request methods build a payload from their arguments and send it to the
 * server. Each receiver casts the raw payload to its declared type and hands the work to the
 * client main thread via execute. There it updates the open AuctionHouseScreen or the player's
 * AuctionHouseMenu, and if neither is open the data is dropped.
 */
package com.welrolin.client;

import com.welrolin.inventory.AuctionHouseMenu;
import com.welrolin.network.AHPackets;
import com.rpgwarehouse.storage.platform.Platform;

import net.minecraft.class_1703;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_746;

public class AHPacketsClient {

    /**
     * Registers 20 outbound payload types and 7 inbound receivers; every request helper below
     * sends one of the 20 registered types.
     */
    public static void registerClient() {
        // C2S Payloads
        Platform.get().registerC2SPayload(AHPackets.FulfillBuyOrderPayload.TYPE, AHPackets.FulfillBuyOrderPayload.CODEC);
        Platform.get().registerC2SPayload(AHPackets.CreateListingPayload.TYPE, AHPackets.CreateListingPayload.CODEC);
        Platform.get().registerC2SPayload(AHPackets.CreateBuyOrderPayload.TYPE, AHPackets.CreateBuyOrderPayload.CODEC);
        Platform.get().registerC2SPayload(AHPackets.CancelListingPayload.TYPE, AHPackets.CancelListingPayload.CODEC);
        Platform.get().registerC2SPayload(AHPackets.CancelBuyOrderPayload.TYPE, AHPackets.CancelBuyOrderPayload.CODEC);
        Platform.get().registerC2SPayload(AHPackets.ClaimInboxPayload.TYPE, AHPackets.ClaimInboxPayload.CODEC);
        Platform.get().registerC2SPayload(AHPackets.ClaimAllInboxPayload.TYPE, AHPackets.ClaimAllInboxPayload.CODEC);
        Platform.get().registerC2SPayload(AHPackets.ClearClaimedInboxPayload.TYPE,
                AHPackets.ClearClaimedInboxPayload.CODEC);
        Platform.get().registerC2SPayload(AHPackets.RelistInboxPayload.TYPE, AHPackets.RelistInboxPayload.CODEC);
        Platform.get().registerC2SPayload(AHPackets.CreateAuctionPayload.TYPE, AHPackets.CreateAuctionPayload.CODEC);
        Platform.get().registerC2SPayload(AHPackets.PlaceBidPayload.TYPE, AHPackets.PlaceBidPayload.CODEC);
        Platform.get().registerC2SPayload(AHPackets.BuyoutAuctionPayload.TYPE, AHPackets.BuyoutAuctionPayload.CODEC);
        Platform.get().registerC2SPayload(AHPackets.CancelAuctionPayload.TYPE, AHPackets.CancelAuctionPayload.CODEC);
        Platform.get().registerC2SPayload(AHPackets.RequestBrowsePayload.TYPE, AHPackets.RequestBrowsePayload.CODEC);
        Platform.get().registerC2SPayload(AHPackets.RequestMyListingsPayload.TYPE,
                AHPackets.RequestMyListingsPayload.CODEC);
        Platform.get().registerC2SPayload(AHPackets.RequestInboxPayload.TYPE, AHPackets.RequestInboxPayload.CODEC);
        Platform.get().registerC2SPayload(AHPackets.RequestAuctionsPayload.TYPE,
                AHPackets.RequestAuctionsPayload.CODEC);

        // Admin Payloads
        Platform.get().registerC2SPayload(AHPackets.AdminCreateServerOrderPayload.TYPE,
                AHPackets.AdminCreateServerOrderPayload.CODEC);
        Platform.get().registerC2SPayload(AHPackets.AdminRemoveServerOrderPayload.TYPE,
                AHPackets.AdminRemoveServerOrderPayload.CODEC);
        Platform.get().registerC2SPayload(AHPackets.AdminRequestServerOrdersPayload.TYPE,
                AHPackets.AdminRequestServerOrdersPayload.CODEC);

        // S2C Payloads
        Platform.get().registerClientReceiver(
                AHPackets.SyncBrowsePayload.TYPE, AHPackets.SyncBrowsePayload.CODEC, (rawPayload, player) -> {
                    // The cast assumes the payload matches the type it was registered under; any
                    // other object would throw ClassCastException here.
                    AHPackets.SyncBrowsePayload payload = (AHPackets.SyncBrowsePayload) rawPayload;
                    // Screen and menu state belong to the client main thread, so the lookup and
                    // the update are queued with execute rather than done inside the callback.
                    class_310.method_1551().execute(() -> {
                        class_437 currentScreen = class_310.method_1551().field_1755;
                        // The screen is read inside the queued task, so a reply that arrives after
                        // the player has left the auction screen is ignored.
                        if (currentScreen instanceof AuctionHouseScreen screen) {
                            screen.receiveBrowseListings(payload.listings());
                        }
                    });
                });

        Platform.get().registerClientReceiver(
                AHPackets.SyncMyListingsPayload.TYPE, AHPackets.SyncMyListingsPayload.CODEC, (rawPayload, player) -> {
                    AHPackets.SyncMyListingsPayload payload = (AHPackets.SyncMyListingsPayload) rawPayload;
                    class_310.method_1551().execute(() -> {
                        class_437 currentScreen = class_310.method_1551().field_1755;
                        if (currentScreen instanceof AuctionHouseScreen screen) {
                            // All four collections from one payload are handed over in a single
                            // call, so they update together.
                            screen.receiveMyListings(payload.listings(), payload.buyOrders(), payload.playerAuctions(),
                                    payload.playerBids());
                        }
                    });
                });

        Platform.get().registerClientReceiver(
                AHPackets.SyncInboxPayload.TYPE, AHPackets.SyncInboxPayload.CODEC, (rawPayload, player) -> {
                    AHPackets.SyncInboxPayload payload = (AHPackets.SyncInboxPayload) rawPayload;
                    class_310.method_1551().execute(() -> {
                        class_437 currentScreen = class_310.method_1551().field_1755;
                        if (currentScreen instanceof AuctionHouseScreen screen) {
                            screen.receiveInboxMessages(payload.messages());
                        }
                    });
                });

        Platform.get().registerClientReceiver(
                AHPackets.SyncServerOrdersPayload.TYPE, AHPackets.SyncServerOrdersPayload.CODEC,
                (rawPayload, player) -> {
                    AHPackets.SyncServerOrdersPayload payload = (AHPackets.SyncServerOrdersPayload) rawPayload;
                    class_310.method_1551().execute(() -> {
                        class_437 currentScreen = class_310.method_1551().field_1755;
                        if (currentScreen instanceof AuctionHouseScreen screen) {
                            screen.receiveServerOrders(payload.orders());
                        }
                    });
                });

        Platform.get().registerClientReceiver(
                AHPackets.UpdateAHWarehousePayload.TYPE, AHPackets.UpdateAHWarehousePayload.CODEC,
                (rawPayload, player) -> {
                    AHPackets.UpdateAHWarehousePayload payload = (AHPackets.UpdateAHWarehousePayload) rawPayload;
                    class_310.method_1551().execute(() -> {
                        // The local player can be null, for example before a world is joined; in
                        // that case the menu update is skipped, but the category update below
                        // still runs.
                        class_746 localPlayer = class_310.method_1551().field_1724;
                        if (localPlayer != null) {
                            class_1703 currentMenu = localPlayer.field_7512;
                            // Only an AuctionHouseMenu takes warehouse data, and any other open
                            // menu leaves the payload unapplied.
                            if (currentMenu instanceof AuctionHouseMenu menu) {
                                menu.activeTab = payload.activeTab();
                                menu.unlockedTabs = payload.unlockedTabs();

                                // Sync Tab Names
                                for (int i = 0; i < 64; i++) {
                                    menu.tabNames[i] = payload.tabNames()[i].isEmpty() ? "Tab " + (i + 1)
                                            : payload.tabNames()[i];
                                }

                                // Sync Locked Slots
                                menu.clientLockedSlots.clear();
                                menu.clientLockedSlots.putAll(payload.lockedSlots());

                                // Only the first size slots are written; if the payload carries
                                // fewer items than last time, the higher slots keep their old
                                // contents. Both target containers must have room for size
                                // entries.
                                int size = payload.items().size();
                                for (int i = 0; i < size; i++) {
                                    menu.clientWarehouseItems.set(i, payload.items().get(i));
                                    // Keep warehouse container in sync
                                    menu.warehouseContainer.method_5447(i, payload.items().get(i));
                                }
                            }
                        }
                        // Categories are applied whenever the auction screen is open, even when
                        // the menu update above was skipped.
                        class_437 currentScreen = class_310.method_1551().field_1755;
                        if (currentScreen instanceof AuctionHouseScreen screen) {
                            screen.updateCategories(payload.categories());
                        }
                    });
                });

        Platform.get().registerClientReceiver(
                AHPackets.ShowToastPayload.TYPE, AHPackets.ShowToastPayload.CODEC, (rawPayload, player) -> {
                    AHPackets.ShowToastPayload payload = (AHPackets.ShowToastPayload) rawPayload;
                    class_310.method_1551().execute(() -> {
                        // Adds a new AHToast built from the payload's title, description and icon;
                        // AHToast's render method then decides how long it stays.
                        class_310.method_1551().method_1566()
                                .method_1999(new AHToast(payload.title(), payload.description(), payload.icon()));
                    });
                });

        Platform.get().registerClientReceiver(
                AHPackets.SyncAuctionsPayload.TYPE, AHPackets.SyncAuctionsPayload.CODEC, (rawPayload, player) -> {
                    AHPackets.SyncAuctionsPayload payload = (AHPackets.SyncAuctionsPayload) rawPayload;
                    class_310.method_1551().execute(() -> {
                        class_437 currentScreen = class_310.method_1551().field_1755;
                        if (currentScreen instanceof AuctionHouseScreen screen) {
                            screen.receiveAuctions(payload.auctions());
                        }
                    });
                });
    }

    // --- Client Sender Helpers ---

    public static void requestFulfillBuyOrder(String orderId, boolean isServerOrder, int tab, int slot,
            boolean isFromInventory, int qty) {
        // Each helper sends its payload and returns at once, with the arguments placed into the
        // payload as given; nothing here waits for or checks a reply.
        Platform.get().sendToServer(new AHPackets.FulfillBuyOrderPayload(orderId, isServerOrder, tab, slot,
                isFromInventory, qty));
    }

    public static void requestCreateListing(int tab, int slot, long price, String currency, int duration,
            boolean anonymous, boolean isFromInventory, boolean autoRefill) {
        Platform.get().sendToServer(new AHPackets.CreateListingPayload(tab, slot, price, currency, duration, anonymous,
                isFromInventory, autoRefill));
    }

    public static void requestCreateBuyOrder(String itemId, int quantity, long price, String currency) {
        Platform.get().sendToServer(new AHPackets.CreateBuyOrderPayload(itemId, quantity, price, currency));
    }

    public static void requestCancelListing(String listingId) {
        Platform.get().sendToServer(new AHPackets.CancelListingPayload(listingId));
    }

    public static void requestCancelBuyOrder(String orderId) {
        Platform.get().sendToServer(new AHPackets.CancelBuyOrderPayload(orderId));
    }

    public static void requestClaimInbox(int messageId) {
        Platform.get().sendToServer(new AHPackets.ClaimInboxPayload(messageId));
    }

    public static void requestClaimAllInbox() {
        Platform.get().sendToServer(new AHPackets.ClaimAllInboxPayload());
    }

    public static void requestClearClaimedInbox() {
        Platform.get().sendToServer(new AHPackets.ClearClaimedInboxPayload());
    }

    public static void requestRelistInbox(int messageId) {
        Platform.get().sendToServer(new AHPackets.RelistInboxPayload(messageId));
    }

    public static void requestCreateAuction(int tab, int slot, long startPrice, String currency, int duration,
            boolean anonymous, boolean isFromInventory) {
        // Delegates with a buyoutPrice of 0L, so auctions created through this overload carry a
        // zero buyout value.
        requestCreateAuction(tab, slot, startPrice, 0L, currency, duration, anonymous, isFromInventory);
    }

    public static void requestCreateAuction(int tab, int slot, long startPrice, long buyoutPrice, String currency,
            int duration, boolean anonymous, boolean isFromInventory) {
        Platform.get().sendToServer(new AHPackets.CreateAuctionPayload(tab, slot, startPrice, buyoutPrice, currency,
                duration, anonymous, isFromInventory));
    }

    public static void requestPlaceBid(String auctionId, long bidAmount) {
        Platform.get().sendToServer(new AHPackets.PlaceBidPayload(auctionId, bidAmount));
    }

    public static void requestBuyoutAuction(String auctionId) {
        Platform.get().sendToServer(new AHPackets.BuyoutAuctionPayload(auctionId));
    }

    public static void requestCancelAuction(String auctionId) {
        Platform.get().sendToServer(new AHPackets.CancelAuctionPayload(auctionId));
    }

    public static void requestBrowse(String search, String category, String sortBy, boolean ascending) {
        // Browse and auction requests carry the same search, category, sort key and direction
        // fields, each in its own payload type.
        Platform.get().sendToServer(new AHPackets.RequestBrowsePayload(search, category, sortBy, ascending));
    }

    public static void requestMyListings() {
        Platform.get().sendToServer(new AHPackets.RequestMyListingsPayload());
    }

    public static void requestInbox() {
        Platform.get().sendToServer(new AHPackets.RequestInboxPayload());
    }

    public static void requestAuctions(String search, String category, String sortBy, boolean ascending) {
        Platform.get().sendToServer(new AHPackets.RequestAuctionsPayload(search, category, sortBy, ascending));
    }

    public static void requestAdminCreateServerOrder(String itemId, int quantity, long price, String currency,
            boolean isBuyOrder) {
        Platform.get().sendToServer(
                new AHPackets.AdminCreateServerOrderPayload(itemId, quantity, price, currency, isBuyOrder));
    }

    public static void requestAdminRemoveServerOrder(String orderId) {
        Platform.get().sendToServer(new AHPackets.AdminRemoveServerOrderPayload(orderId));
    }

    public static void requestAdminRequestServerOrders() {
        // The payload has no fields and serves only as a request.
        Platform.get().sendToServer(new AHPackets.AdminRequestServerOrdersPayload());
    }
}
