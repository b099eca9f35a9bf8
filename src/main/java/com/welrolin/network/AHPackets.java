/*
 * Defines the auction house network protocol on top of a warehouse storage API. It holds the
 * payload records with their wire codecs, the server handlers for every client request, and the
 * senders that push state back to clients. Each handler that changes state validates the request,
 * moves items or currency through IWarehouseAPI, and writes through AHDatabaseManager. On success
 * it calls refreshAllOpenAHMenus, so every player with an AuctionHouseMenu open receives fresh
 * data. The only state kept here is the query that rememberQuery stores on each open menu, and the
 * refresh reuses it. register must run before any of these payloads is sent or received, because
 * it binds each TYPE to its CODEC.
 */
package com.welrolin.network;

import com.welrolin.db.AHDatabaseManager;
import com.welrolin.inventory.AuctionHouseMenu;
import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.api.IWarehouseAPI;
import com.rpgwarehouse.storage.config.ModConfig;
import com.rpgwarehouse.storage.network.ModPackets;
import com.rpgwarehouse.storage.platform.Platform;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Has no instance state: every member is static, and the nested records are the payload types,
 * each with a TYPE id in the welrolin namespace and a CODEC.
 */
public class AHPackets {

    /**
     * Registers the seven client-bound payload types first, then one server receiver per client
     * request. Each receiver lambda gets the decoded payload and the sending player. Rejections
     * end with player.method_17356 called with field_15057. Successes either refresh every open
     * auction house menu or, for inbox-only actions, resend just the sender's inbox.
     */
    public static void register() {
        // Register all client-bound payload types
        Platform.get().registerS2CPayload(SyncBrowsePayload.TYPE, SyncBrowsePayload.CODEC);
        Platform.get().registerS2CPayload(SyncMyListingsPayload.TYPE, SyncMyListingsPayload.CODEC);
        Platform.get().registerS2CPayload(SyncInboxPayload.TYPE, SyncInboxPayload.CODEC);
        Platform.get().registerS2CPayload(SyncServerOrdersPayload.TYPE, SyncServerOrdersPayload.CODEC);
        Platform.get().registerS2CPayload(UpdateAHWarehousePayload.TYPE, UpdateAHWarehousePayload.CODEC);
        Platform.get().registerS2CPayload(ShowToastPayload.TYPE, ShowToastPayload.CODEC);
        Platform.get().registerS2CPayload(SyncAuctionsPayload.TYPE, SyncAuctionsPayload.CODEC);

        // All checks and transfers for filling a buy order happen inside
        // AHDatabaseManager.fulfillBuyOrder, which receives the player object, the order id, the
        // server-order flag, the source tab and slot, the inventory flag and the quantity. This
        // handler only turns the boolean result into a global refresh or the failure feedback.
        // Unlike the create handlers, it has no isReady gate of its own.
        Platform.get().registerServerReceiver(FulfillBuyOrderPayload.TYPE, FulfillBuyOrderPayload.CODEC, (payload, player) -> {
                boolean success = AHDatabaseManager.fulfillBuyOrder(player, payload.orderId(), payload.isServerOrder(), payload.tab(), payload.slot(), payload.isFromInventory(), payload.qty());
                if (success) {
                    refreshAllOpenAHMenus();
                } else {
                    player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                }
            });

        // Turns one warehouse or inventory stack into a fixed-price listing. The steps run in a
        // strict order: readiness and sign checks, an optional move from inventory into the
        // warehouse, slot checks, the shared listing cap, the fee, locking the slot, and finally
        // the database insert. If the insert fails, the lock is released and the fee refunded.
        Platform.get().registerServerReceiver(CreateListingPayload.TYPE, CreateListingPayload.CODEC, (payload, player) -> {
                // While the database is not ready the request is dropped silently, with no message
                // and no feedback call.
                if (!AHDatabaseManager.isReady()) return;
                // Only negative price or duration is refused. Zero passes both tests, so a zero
                // duration produces a zero fee further down.
                if (payload.price() < 0 || payload.duration() < 0) {
                    player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    return;
                }
                // The player's current name is saved under the id from method_5667() on every
                // attempt, before any check, so it is stored even when a later step rejects the
                // request.
                AHDatabaseManager.savePlayerName(player.method_5667(), player.method_7334().getName());
                IWarehouseAPI api = RPGWarehouseMod.getAPI();
                
                // For a warehouse listing the client's slot is used unchanged. The inventory
                // branch below replaces it with the warehouse slot the item is moved into.
                int targetSlot = payload.slot();

                if (payload.isFromInventory()) {
                    // Find an empty slot in warehouse
                    int maxSlots = ModConfig.get().columns * ModConfig.get().rows;
                    int freeSlot = -1;
                    for (int i = 0; i < maxSlots; i++) {
                        if (api.getItemInSlot(player.method_5667(), payload.tab(), i).method_7960()) {
                            freeSlot = i;
                            break;
                        }
                    }

                    // freeSlot stays -1 only when every scanned slot holds an item. Nothing has
                    // been moved yet at this point, so returning here changes nothing.
                    if (freeSlot == -1) {
                        player.method_43496(net.minecraft.class_2561.method_43471("welrolin.msg.warehouse_full"));
                        player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                        return;
                    }

                    // Get stack from inventory
                    net.minecraft.class_1799 invStack = player.method_31548().method_5438(payload.slot());
                    // In this branch payload.slot() is an index into the player's inventory, not
                    // into the warehouse, so the same field means different things depending on
                    // isFromInventory.
                    if (invStack.method_7960()) {
                        player.method_43496(net.minecraft.class_2561.method_43471("welrolin.msg.inventory_empty"));
                        player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                        return;
                    }

                    // Move to warehouse
                    api.setItemInSlot(player.method_5667(), payload.tab(), freeSlot, invStack.method_7972());
                    // After this call and the one before it, the item sits in freeSlot of the
                    // warehouse and the inventory slot holds class_1799.field_8037. Every later
                    // step works only with the warehouse slot.
                    player.method_31548().method_5447(payload.slot(), net.minecraft.class_1799.field_8037);
                    targetSlot = freeSlot; // We now list from the warehouse slot
                }

                // Reading the stack back from the warehouse serves both branches. For an inventory
                // listing it confirms that the moved stack is now in freeSlot.
                net.minecraft.class_1799 stack = api.getItemInSlot(player.method_5667(), payload.tab(), targetSlot);
                // A locked slot is refused just like an empty one, with one shared message. Locks
                // are taken by lockSlot in this handler and in the auction handler, so one slot
                // cannot back two listings.
                if (stack.method_7960() || api.isSlotLocked(player.method_5667(), payload.tab(), targetSlot)) {
                    player.method_43496(net.minecraft.class_2561.method_43471("welrolin.msg.slot_empty_locked"));
                    player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    return;
                }

                // Enforce active listing cap per player
                int activeListing = AHDatabaseManager.activeListingsCount(player.method_5667());
                int activeAuction = AHDatabaseManager.activeAuctionsCount(player.method_5667());
                int maxAuction = ModConfig.get().maxAuctionHouseListings;
                if (activeListing + activeAuction >= maxAuction) {
                    player.method_43496(net.minecraft.class_2561.method_43471("welrolin.msg.listing_cap"));
                    player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    return;
                }

                // Listing Fee Check
                long fee = (long) Math.ceil(payload.duration() * ModConfig.get().listingFeePerHour);
                long currentBalance = api.countCurrency(player.method_5667(), payload.currency());
                // This balance check yields a message that names the fee and currency.
                // spendCurrency below can still return false and has its own separate message.
                if (currentBalance < fee) {
                    player.method_43496(net.minecraft.class_2561.method_43469("welrolin.msg.insufficient_funds_fee", fee, payload.currency()));
                    player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    return;
                }

                // Currency is spent only after every other check has passed, so the rejections
                // above cost the player nothing. From here on, a failure must return the fee,
                // which the else branch of the insert does.
                if (!api.spendCurrency(player.method_5667(), payload.currency(), fee)) {
                    player.method_43496(net.minecraft.class_2561.method_43471("welrolin.msg.spend_fee_fail"));
                    player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    return;
                }

                // Lock slot under a new id with PS prefix
                String listingId = AHDatabaseManager.generateUniqueId("PS");
                // The lock is taken before the insert. The failure branch releases it with
                // unlockSlot on the same tab and targetSlot.
                api.lockSlot(player.method_5667(), payload.tab(), targetSlot, listingId);

                // Respect anonymous configuration server override
                boolean isAnonymous = payload.anonymous() && ModConfig.get().allowAnonymousAuctions;

                // Create listing in database
                boolean success = AHDatabaseManager.createListing(
                        listingId,
                        player.method_5667(),
                        isAnonymous,
                        stack,
                        stack.method_7947(),
                        payload.price(),
                        payload.currency(),
                        payload.duration(),
                        payload.tab(),
                        targetSlot,
                        payload.autoRefill()
                );

                // On success the order is fixed: message to the seller, broadcast, matchListing,
                // then refresh. Because the refresh reads the database afterwards, clients see
                // whatever matchListing changed.
                if (success) {
                    player.method_43496(net.minecraft.class_2561.method_43469("welrolin.msg.list_success", stack.method_7964(), payload.price(), payload.currency()));
                    player.method_17356(net.minecraft.class_3417.field_15015.comp_349(), net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    // An anonymous listing is announced under the literal text "A seller" instead
                    // of the player's display name from method_5476.
                    net.minecraft.class_2561 broadcastName = isAnonymous ? net.minecraft.class_2561.method_43470("A seller") : player.method_5476();
                    broadcastListingAnnouncement(player.method_5682(), broadcastName, stack, payload.price(), payload.currency(), "sell");
                    AHDatabaseManager.matchListing(listingId);
                    refreshAllOpenAHMenus();
                } else {
                    // Refund on DB error
                    api.unlockSlot(player.method_5667(), payload.tab(), targetSlot);
                    api.giveCurrency(player.method_5667(), payload.currency(), fee);
                    player.method_43496(net.minecraft.class_2561.method_43471("welrolin.msg.db_error_listing"));
                    player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                }
            });

        // Escrows the whole price of a buy order up front. Quantity times price is taken from the
        // player and given back only if the database insert fails. No item moves here; the order
        // refers only to an item id string.
        Platform.get().registerServerReceiver(CreateBuyOrderPayload.TYPE, CreateBuyOrderPayload.CODEC, (payload, player) -> {
                // Dropped silently while the database is not ready, before the name is saved or
                // anything is checked.
                if (!AHDatabaseManager.isReady()) return;
                AHDatabaseManager.savePlayerName(player.method_5667(), player.method_7334().getName());
                int activeOrders = AHDatabaseManager.activeBuyOrdersCount(player.method_5667());
                // The cap of 5 active buy orders per player is fixed in the code, unlike the
                // listing cap, which comes from ModConfig.
                if (activeOrders >= 5) {
                    player.method_43496(net.minecraft.class_2561.method_43471("welrolin.msg.buy_order_cap"));
                    player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    return;
                }

                // A quantity of zero or less is refused, but a zero price passes and leads to a
                // total cost of 0. This rejection sends feedback but no message.
                if (payload.quantity() <= 0 || payload.price() < 0) {
                    player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    return;
                }
                long totalCost;
                try {
                    // The int quantity is widened to long before the multiply, and multiplyExact
                    // throws instead of wrapping around. For example, 64 at 100 gives 6400, while
                    // any product past Long.MAX_VALUE is refused with feedback only.
                    totalCost = Math.multiplyExact((long) payload.quantity(), payload.price());
                } catch (ArithmeticException e) {
                    player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    return;
                }
                IWarehouseAPI api = RPGWarehouseMod.getAPI();
                // The balance is counted in the order's currency; the message for a shortfall
                // quotes the full totalCost.
                long balance = api.countCurrency(player.method_5667(), payload.currency());
                if (balance < totalCost) {
                    player.method_43496(net.minecraft.class_2561.method_43469("welrolin.msg.insufficient_funds_buy", totalCost, payload.currency()));
                    player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    return;
                }

                // A false return from spendCurrency is handled separately from the balance check
                // above, with its own message.
                if (!api.spendCurrency(player.method_5667(), payload.currency(), totalCost)) {
                    player.method_43496(net.minecraft.class_2561.method_43471("welrolin.msg.spend_buy_fail"));
                    player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    return;
                }

                // The PO-prefixed id is the key for both createBuyOrder and matchBuyOrder.
                String orderUuid = AHDatabaseManager.generateUniqueId("PO");
                boolean success = AHDatabaseManager.createBuyOrder(orderUuid, player.method_5667(), payload.itemId(), payload.quantity(), payload.price(), payload.currency());
                if (success) {
                    // A stack is built from the item id through the class_7923.field_41178 lookup
                    // only to supply a display name for the message and an item for the broadcast;
                    // it is never stored.
                    net.minecraft.class_1799 dummy = new net.minecraft.class_1799(net.minecraft.class_7923.field_41178.method_10223(net.minecraft.class_2960.method_60654(payload.itemId())));
                    player.method_43496(net.minecraft.class_2561.method_43469("welrolin.msg.buy_order_success", payload.quantity(), dummy.method_7964(), payload.price(), payload.currency()));
                    player.method_17356(net.minecraft.class_3417.field_15015.comp_349(), net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    // Buy orders are always announced under the player's own name; this payload
                    // has no anonymity field.
                    broadcastListingAnnouncement(player.method_5682(), player.method_5476(), dummy, payload.price(), payload.currency(), "buy");
                    // Matching runs only after a successful insert and before the refresh, so the
                    // refreshed menus include its result.
                    AHDatabaseManager.matchBuyOrder(orderUuid);
                    refreshAllOpenAHMenus();
                } else {
                    // Only currency was taken for a buy order, so returning totalCost is the only
                    // undo needed.
                    api.giveCurrency(player.method_5667(), payload.currency(), totalCost);
                    player.method_43496(net.minecraft.class_2561.method_43471("welrolin.msg.db_error_buy"));
                    player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                }
            });

        // Ownership checks and the return of any locked item are left to cancelListing, which gets
        // the listing id first and the requesting player's id second.
        Platform.get().registerServerReceiver(CancelListingPayload.TYPE, CancelListingPayload.CODEC, (payload, player) -> {
                boolean success = AHDatabaseManager.cancelListing(payload.listingId(), player.method_5667());
                if (success) refreshAllOpenAHMenus();
                else player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
            });

        // Same pattern as listing cancellation: cancelBuyOrder receives the order id and the
        // requester's id, and its boolean chooses between refresh and failure feedback.
        Platform.get().registerServerReceiver(CancelBuyOrderPayload.TYPE, CancelBuyOrderPayload.CODEC, (payload, player) -> {
                boolean success = AHDatabaseManager.cancelBuyOrder(payload.orderId(), player.method_5667());
                if (success) refreshAllOpenAHMenus();
                else player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
            });

        // Claiming changes only this player's inbox, so only the sender's inbox is resent, not
        // every open menu. Any result string other than SUCCESS gets just the failure feedback.
        Platform.get().registerServerReceiver(ClaimInboxPayload.TYPE, ClaimInboxPayload.CODEC, (payload, player) -> {
                String result = AHDatabaseManager.claimInboxMessage(payload.messageId(), player);
                if ("SUCCESS".equals(result)) {
                    sendInbox(player);
                } else {
                    player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                }
            });

        // Claims each unclaimed message with the same call a single claim uses, and a failure
        // part-way does not stop the loop. The inbox is resent if at least one claim returned
        // SUCCESS. An empty inbox, a fully claimed one, or all claims failing ends in the failure
        // feedback instead.
        Platform.get().registerServerReceiver(ClaimAllInboxPayload.TYPE, ClaimAllInboxPayload.CODEC, (payload, player) -> {
                java.util.List<AHDatabaseManager.InboxMessage> messages = AHDatabaseManager.getInboxMessages(player.method_5667());
                boolean statusSuccess = false;
                for (AHDatabaseManager.InboxMessage msg : messages) {
                    // Messages already claimed are skipped here and never passed to
                    // claimInboxMessage.
                    if (!msg.isClaimed) {
                        String result = AHDatabaseManager.claimInboxMessage(msg.id, player);
                        if ("SUCCESS".equals(result)) statusSuccess = true;
                    }
                }
                if (statusSuccess) sendInbox(player);
                else player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
            });

        Platform.get().registerServerReceiver(ClearClaimedInboxPayload.TYPE, ClearClaimedInboxPayload.CODEC, (payload, player) -> {
                int cleared = AHDatabaseManager.clearClaimedInboxMessages(player.method_5667());
                // The inbox is resent in every case. The count message and the field_15015 call
                // happen only when at least one message was removed, so clearing nothing produces
                // no feedback at all.
                if (cleared > 0) {
                    player.method_43496(net.minecraft.class_2561.method_43469("welrolin.msg.cleared_claimed", cleared));
                    player.method_17356(net.minecraft.class_3417.field_15015.comp_349(), net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                }
                sendInbox(player);
            });

        // relistFromInbox reports its outcome as a string. SUCCESS refreshes every open menu.
        // WAREHOUSE_FULL, LISTING_CAP and INSUFFICIENT_FEE each add their own message, and any
        // other string gets only the failure feedback. Every failure also resends the sender's
        // inbox.
        Platform.get().registerServerReceiver(RelistInboxPayload.TYPE, RelistInboxPayload.CODEC, (payload, player) -> {
                AHDatabaseManager.savePlayerName(player.method_5667(), player.method_7334().getName());
                String result = AHDatabaseManager.relistFromInbox(payload.messageId(), player);
                if ("SUCCESS".equals(result)) {
                    player.method_43496(net.minecraft.class_2561.method_43471("welrolin.msg.relist_success"));
                    player.method_17356(net.minecraft.class_3417.field_15015.comp_349(), net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    refreshAllOpenAHMenus();
                } else {
                    if ("WAREHOUSE_FULL".equals(result)) {
                        player.method_43496(net.minecraft.class_2561.method_43471("welrolin.msg.warehouse_full"));
                    } else if ("LISTING_CAP".equals(result)) {
                        player.method_43496(net.minecraft.class_2561.method_43471("welrolin.msg.listing_cap"));
                    } else if ("INSUFFICIENT_FEE".equals(result)) {
                        player.method_43496(net.minecraft.class_2561.method_43471("welrolin.msg.relist_no_funds"));
                    }
                    player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    sendInbox(player);
                }
            });

        // Follows the same sequence as the listing handler: a silent drop while not ready, an
        // optional move from inventory, slot checks, the shared cap, the fee, a lock under a
        // PA-prefixed id, and an insert that refunds on failure. It differs by carrying a start
        // price and a buyout price, by having no auto-refill flag, and by running no match step.
        Platform.get().registerServerReceiver(CreateAuctionPayload.TYPE, CreateAuctionPayload.CODEC, (payload, player) -> {
                if (!AHDatabaseManager.isReady()) return;
                // Start price, buyout price and duration may each be zero; only negative values
                // are refused.
                if (payload.startPrice() < 0 || payload.buyoutPrice() < 0 || payload.duration() < 0) {
                    player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    return;
                }
                AHDatabaseManager.savePlayerName(player.method_5667(), player.method_7334().getName());
                IWarehouseAPI api = RPGWarehouseMod.getAPI();

                int targetSlot = payload.slot();

                if (payload.isFromInventory()) {
                    // Find an empty slot in warehouse
                    int maxSlots = ModConfig.get().columns * ModConfig.get().rows;
                    int freeSlot = -1;
                    for (int i = 0; i < maxSlots; i++) {
                        if (api.getItemInSlot(player.method_5667(), payload.tab(), i).method_7960()) {
                            freeSlot = i;
                            break;
                        }
                    }

                    if (freeSlot == -1) {
                        player.method_43496(net.minecraft.class_2561.method_43471("welrolin.msg.warehouse_full"));
                        player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                        return;
                    }

                    // Get stack from inventory
                    net.minecraft.class_1799 invStack = player.method_31548().method_5438(payload.slot());
                    // payload.slot() is an inventory index in this branch, exactly as in the
                    // listing handler.
                    if (invStack.method_7960()) {
                        player.method_43496(net.minecraft.class_2561.method_43471("welrolin.msg.inventory_empty"));
                        player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                        return;
                    }

                    // Move to warehouse
                    api.setItemInSlot(player.method_5667(), payload.tab(), freeSlot, invStack.method_7972());
                    // From here on the auction is built from the warehouse slot the item was just
                    // moved into.
                    player.method_31548().method_5447(payload.slot(), net.minecraft.class_1799.field_8037);
                    targetSlot = freeSlot; // We now list from the warehouse slot
                }

                // The stack is re-read from the warehouse so both branches go through the same
                // empty and locked checks.
                net.minecraft.class_1799 stack = api.getItemInSlot(player.method_5667(), payload.tab(), targetSlot);
                if (stack.method_7960() || api.isSlotLocked(player.method_5667(), payload.tab(), targetSlot)) {
                    player.method_43496(net.minecraft.class_2561.method_43471("welrolin.msg.slot_empty_locked"));
                    player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    return;
                }

                int activeListing = AHDatabaseManager.activeListingsCount(player.method_5667());
                int activeAuction = AHDatabaseManager.activeAuctionsCount(player.method_5667());
                int maxAuction = ModConfig.get().maxAuctionHouseListings;
                // Uses the same combined count as the listing handler, so creating an auction is
                // refused whenever listings plus auctions already reach maxAuctionHouseListings.
                if (activeListing + activeAuction >= maxAuction) {
                    player.method_43496(net.minecraft.class_2561.method_43471("welrolin.msg.listing_cap"));
                    player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    return;
                }

                // Uses the same per-hour rate as fixed-price listings, so an auction and a listing
                // of equal duration cost the same fee.
                long fee = (long) Math.ceil(payload.duration() * ModConfig.get().listingFeePerHour);
                long currentBalance = api.countCurrency(player.method_5667(), payload.currency());
                if (currentBalance < fee) {
                    player.method_43496(net.minecraft.class_2561.method_43469("welrolin.msg.insufficient_funds_fee", fee, payload.currency()));
                    player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    return;
                }

                if (!api.spendCurrency(player.method_5667(), payload.currency(), fee)) {
                    player.method_43496(net.minecraft.class_2561.method_43471("welrolin.msg.spend_fee_fail"));
                    player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    return;
                }

                // The PA-prefixed id locks the slot and keys the auction. PlaceBidPayload,
                // BuyoutAuctionPayload and CancelAuctionPayload carry this id back.
                String auctionId = AHDatabaseManager.generateUniqueId("PA");
                api.lockSlot(player.method_5667(), payload.tab(), targetSlot, auctionId);

                // As with listings, anonymity needs both the client flag and the server config,
                // and it also controls the broadcast name.
                boolean isAnonymous = payload.anonymous() && ModConfig.get().allowAnonymousAuctions;

                // The quantity is the whole stack's method_7947() value, and both prices are
                // stored as sent.
                boolean success = AHDatabaseManager.createAuction(
                        auctionId,
                        player.method_5667(),
                        isAnonymous,
                        stack,
                        stack.method_7947(),
                        payload.startPrice(),
                        payload.buyoutPrice(),
                        payload.currency(),
                        payload.duration(),
                        payload.tab(),
                        targetSlot
                );

                // The broadcast quotes the start price, not the buyout price. No match call
                // happens, so the refresh follows the broadcast directly.
                if (success) {
                    player.method_43496(net.minecraft.class_2561.method_43469("welrolin.msg.auction_started", stack.method_7964(), payload.startPrice(), payload.currency()));
                    player.method_17356(net.minecraft.class_3417.field_15015.comp_349(), net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    net.minecraft.class_2561 broadcastName = isAnonymous ? net.minecraft.class_2561.method_43470("A seller") : player.method_5476();
                    broadcastListingAnnouncement(player.method_5682(), broadcastName, stack, payload.startPrice(), payload.currency(), "auction");
                    refreshAllOpenAHMenus();
                } else {
                    // Same undo as for listings: release the lock, then return the exact fee in
                    // the auction currency.
                    api.unlockSlot(player.method_5667(), payload.tab(), targetSlot);
                    api.giveCurrency(player.method_5667(), payload.currency(), fee);
                    player.method_43496(net.minecraft.class_2561.method_43471("welrolin.msg.db_error_auction"));
                    player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                }
            });

        // Three result strings count as success and refresh every menu. SUCCESS adds no message of
        // its own, SUCCESS_EXTENDED reports ModConfig.antiSnipeExtendSeconds, and BUYOUT_SUCCESS
        // reports the auction id. Every other string gets only the failure feedback.
        Platform.get().registerServerReceiver(PlaceBidPayload.TYPE, PlaceBidPayload.CODEC, (payload, player) -> {
                AHDatabaseManager.savePlayerName(player.method_5667(), player.method_7334().getName());
                // All bid checks and currency movement are delegated to placeBid, which receives
                // the player object itself along with the auction id and the amount.
                String result = AHDatabaseManager.placeBid(player, payload.auctionId(), payload.bidAmount());
                if ("SUCCESS".equals(result) || "SUCCESS_EXTENDED".equals(result) || "BUYOUT_SUCCESS".equals(result)) {
                    if ("SUCCESS_EXTENDED".equals(result)) {
                        player.method_43496(net.minecraft.class_2561.method_43469("welrolin.msg.bid_extended", ModConfig.get().antiSnipeExtendSeconds));
                    } else if ("BUYOUT_SUCCESS".equals(result)) {
                        player.method_43496(net.minecraft.class_2561.method_43469("welrolin.msg.buyout_success", payload.auctionId()));
                    }
                    refreshAllOpenAHMenus();
                } else {
                    player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                }
            });

        // Only BUYOUT_SUCCESS counts as success here. INSUFFICIENT_FUNDS and CANNOT_BID_ON_OWN
        // each get a message, and any other string gets feedback only.
        Platform.get().registerServerReceiver(BuyoutAuctionPayload.TYPE, BuyoutAuctionPayload.CODEC, (payload, player) -> {
                AHDatabaseManager.savePlayerName(player.method_5667(), player.method_7334().getName());
                String result = AHDatabaseManager.buyoutAuction(player, payload.auctionId());
                if ("BUYOUT_SUCCESS".equals(result)) {
                    player.method_43496(net.minecraft.class_2561.method_43469("welrolin.msg.buyout_success", payload.auctionId()));
                    refreshAllOpenAHMenus();
                } else {
                    if ("INSUFFICIENT_FUNDS".equals(result)) {
                        player.method_43496(net.minecraft.class_2561.method_43471("welrolin.msg.insufficient_funds_buyout"));
                    } else if ("CANNOT_BID_ON_OWN".equals(result)) {
                        player.method_43496(net.minecraft.class_2561.method_43471("welrolin.msg.cannot_bid_own"));
                    }
                    player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                }
            });

        Platform.get().registerServerReceiver(CancelAuctionPayload.TYPE, CancelAuctionPayload.CODEC, (payload, player) -> {
                // cancelAuction takes the player's id first and the auction id second, the reverse
                // of the argument order used by cancelListing and cancelBuyOrder.
                boolean success = AHDatabaseManager.cancelAuction(player.method_5667(), payload.auctionId());
                if (success) refreshAllOpenAHMenus();
                else player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
            });

        // Request browse listings
        Platform.get().registerServerReceiver(RequestBrowsePayload.TYPE, RequestBrowsePayload.CODEC, (payload, player) -> {
                // The query is stored on the open menu before the reply. Later refreshes,
                // whichever player triggers them, then resend this same filtered and sorted view.
                rememberQuery(player, payload.search(), payload.category(), payload.sortBy(), payload.ascending());
                sendBrowse(player, payload.search(), payload.category(), payload.sortBy(), payload.ascending());
            });

        // Register handler for request my listings
        Platform.get().registerServerReceiver(RequestMyListingsPayload.TYPE, RequestMyListingsPayload.CODEC, (payload, player) -> {
                // Sends the sender's own listings, buy orders, auctions and bids together in one
                // payload, without touching the stored query.
                sendMyListings(player);
            });

        // Request inbox
        Platform.get().registerServerReceiver(RequestInboxPayload.TYPE, RequestInboxPayload.CODEC, (payload, player) -> {
                // Resends only the sender's inbox; no other player is affected.
                sendInbox(player);
            });
        // Request auctions
        Platform.get().registerServerReceiver(RequestAuctionsPayload.TYPE, RequestAuctionsPayload.CODEC, (payload, player) -> {
                // Auctions and browse share the same four stored fields, so a request from either
                // tab overwrites the query that refreshes use for both.
                rememberQuery(player, payload.search(), payload.category(), payload.sortBy(), payload.ascending());
                sendAuctions(player, payload.search(), payload.category(), payload.sortBy(), payload.ascending());
            });

        // Admin create server order
        Platform.get().registerServerReceiver(AdminCreateServerOrderPayload.TYPE, AdminCreateServerOrderPayload.CODEC, (payload, player) -> {
                // Only players for whom method_5687(2) is true are served; others are ignored
                // without any reply.
                if (!player.method_5687(2)) return;
                // The type string is BUY or SELL depending on the payload flag. The same string is
                // stored, logged and echoed back to the admin.
                String type = payload.isBuyOrder() ? "BUY" : "SELL";
                String admin = player.method_7334().getName();

                boolean success = AHDatabaseManager.addServerOrder(payload.itemId(), type, payload.price(), payload.currency(), admin);
                if (success) {
                    // The audit entry is written only after the database has accepted the order,
                    // so failed attempts leave no log line.
                    AHDatabaseManager.logAudit(admin, "Created Server " + type + " Order for " + payload.itemId() + " at " + payload.price() + " " + payload.currency());
                    player.method_43496(net.minecraft.class_2561.method_43469("welrolin.msg.admin_server_order_created", type, payload.itemId(), payload.price(), payload.currency()));
                    player.method_17356(net.minecraft.class_3417.field_14627, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    refreshAllOpenAHMenus();
                } else {
                    player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                }
            });

        // Admin remove server order or perform moderation action
        Platform.get().registerServerReceiver(AdminRemoveServerOrderPayload.TYPE, AdminRemoveServerOrderPayload.CODEC, (payload, player) -> {
                // The same method_5687(2) gate as order creation. It also guards every ACTION|
                // command, because handleAdminAction is reached only through here.
                if (!player.method_5687(2)) return;
                // The single orderId string carries three kinds of request, checked in order. An
                // ACTION| prefix selects a moderation or utility command, a colon after index 0
                // selects a server order, and anything else is treated as an id to force-cancel.
                String action = payload.orderId();
                
                if (action.startsWith("ACTION|")) {
                    // The full string, prefix included, is passed on; handleAdminAction splits it
                    // itself.
                    handleAdminAction(player, action);
                    return;
                }

                String admin = player.method_7334().getName();
                
                // Server order strings have the form itemId:type
                int lastColon = action.lastIndexOf(':');
                // No colon, or a colon only at index 0, falls through to the force-cancel branch.
                if (lastColon > 0) {
                    String itemId = action.substring(0, lastColon);
                    String type = action.substring(lastColon + 1);
                    boolean success = AHDatabaseManager.removeServerOrder(itemId, type);
                    // When removeServerOrder returns false, this branch sends nothing back to the
                    // admin.
                    if (success) {
                        AHDatabaseManager.logAudit(admin, "Removed Server " + type + " Order for " + itemId);
                        player.method_43496(net.minecraft.class_2561.method_43469("welrolin.msg.admin_server_order_removed", itemId));
                        player.method_17356(net.minecraft.class_3417.field_14627, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                        refreshAllOpenAHMenus();
                    }
                } else {
                    // Try to force cancel listing / buy order by ID
                    boolean success = AHDatabaseManager.forceCancelListingAdmin(action);
                    // This is the same call the MOD_CANCEL action uses, reached here without the
                    // ACTION| wrapper. As in the branch above, only success is acknowledged.
                    if (success) {
                        AHDatabaseManager.logAudit(admin, "Removed Server Order ID " + action);
                        player.method_17356(net.minecraft.class_3417.field_14627, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                        refreshAllOpenAHMenus();
                    }
                }
            });

        // Admin request server orders and logs
        Platform.get().registerServerReceiver(AdminRequestServerOrdersPayload.TYPE, AdminRequestServerOrdersPayload.CODEC, (payload, player) -> {
                // No permission check here. sendServerOrders itself appends audit log lines only
                // for players passing method_5687(2), so everyone else receives just the order
                // list.
                sendServerOrders(player);
            });
    }

    /**
     * Parses an ACTION|type|target|extra|value string and runs one moderation or utility command.
     * It ends with a single success or failure feedback and, on success, refreshes every open
     * menu. Each command that succeeds writes an audit entry under the admin's profile name.
     */
    private static void handleAdminAction(net.minecraft.class_3222 player, String action) {
        // The limit of 5 keeps trailing empty fields and folds any extra pipes into the last part.
        // ACTION|CATEGORY_CREATE|Tools|| yields five parts with extra and value both empty, while
        // ACTION|MOD_PRICE|PS1|x|5|0 leaves the value text as 5|0.
        String[] parts = action.split("\\|", 5);
        // Fewer than five parts returns without any feedback, so clients must send every field
        // even when a command does not use it.
        if (parts.length < 5) return;
        String actionType = parts[1];
        String targetId = parts[2];
        String extra = parts[3];
        long value = 0;
        // An empty or non-numeric value leaves 0. MOD_PRICE then refuses it, and UTIL_MAINTENANCE
        // treats it as a request for its default.
        try { value = Long.parseLong(parts[4]); } catch (NumberFormatException ignored) {}

        String admin = player.method_7334().getName();
        boolean success = false;

        switch (actionType) {
            case "MOD_CANCEL":
                // targetId may name a listing or an order; forceCancelListingAdmin decides which,
                // and only its true result logs and replies.
                success = AHDatabaseManager.forceCancelListingAdmin(targetId);
                if (success) {
                    AHDatabaseManager.logAudit(admin, "Force-cancelled order/listing " + targetId);
                    player.method_43496(net.minecraft.class_2561.method_43469("welrolin.msg.admin_mod_cancelled", targetId));
                }
                break;
            case "MOD_COMPLETE":
                // Same shape as MOD_CANCEL, using forceCompleteListingAdmin on targetId.
                success = AHDatabaseManager.forceCompleteListingAdmin(targetId);
                if (success) {
                    AHDatabaseManager.logAudit(admin, "Force-completed order/listing " + targetId);
                    player.method_43496(net.minecraft.class_2561.method_43469("welrolin.msg.admin_mod_completed", targetId));
                }
                break;
            case "MOD_PRICE":
                // The new price must be strictly positive. Zero, negatives and unparseable text
                // leave success false and end in the failure feedback.
                if (value > 0) {
                    success = AHDatabaseManager.changeListingPriceAdmin(targetId, value);
                    if (success) {
                        AHDatabaseManager.logAudit(admin, "Changed price of " + targetId + " to " + value);
                        player.method_43496(net.minecraft.class_2561.method_43469("welrolin.msg.admin_mod_price_changed", targetId, value));
                    }
                }
                break;
            case "CATEGORY_CREATE":
                // Category names are trimmed before use, and a blank name is refused. The trimmed
                // form is what gets stored, logged and echoed.
                if (!targetId.trim().isEmpty()) {
                    success = AHDatabaseManager.createCategory(targetId.trim());
                    if (success) {
                        AHDatabaseManager.logAudit(admin, "Created custom category '" + targetId.trim() + "'");
                        player.method_43496(net.minecraft.class_2561.method_43469("welrolin.msg.admin_category_created", targetId.trim()));
                    }
                }
                break;
            case "CATEGORY_DELETE":
                if (!targetId.trim().isEmpty()) {
                    // Deletion uses the same trimming and blank check as creation.
                    success = AHDatabaseManager.deleteCategory(targetId.trim());
                    if (success) {
                        AHDatabaseManager.logAudit(admin, "Deleted custom category '" + targetId.trim() + "'");
                        player.method_43496(net.minecraft.class_2561.method_43469("welrolin.msg.admin_category_deleted", targetId.trim()));
                    }
                }
                break;
            case "CATEGORY_ASSIGN":
                // Needs both a target and a category name in extra, for example
                // ACTION|CATEGORY_ASSIGN|minecraft:stick|Tools|0; both are trimmed before
                // assignCategory.
                if (!targetId.trim().isEmpty() && !extra.trim().isEmpty()) {
                    success = AHDatabaseManager.assignCategory(targetId.trim(), extra.trim());
                    if (success) {
                        AHDatabaseManager.logAudit(admin, "Assigned item " + targetId.trim() + " to category '" + extra.trim() + "'");
                        player.method_43496(net.minecraft.class_2561.method_43469("welrolin.msg.admin_category_assigned", targetId.trim(), extra.trim()));
                    }
                }
                break;
            case "UTIL_BACKUP":
                // The timestamp comes from the JVM's default time zone and uses dashes and an
                // underscore with no colons. It names the backup and appears in both the log and
                // the reply.
                String ts = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
                success = AHDatabaseManager.backupCompleteDatabase(ts);
                if (success) {
                    AHDatabaseManager.logAudit(admin, "Created complete AH database backup (" + ts + ")");
                    player.method_43496(net.minecraft.class_2561.method_43469("welrolin.msg.admin_backup_success", ts));
                }
                break;
            case "UTIL_FORCE_EXPIRE":
                // Runs both expiry sweeps immediately and always reports success, whatever the
                // sweeps found.
                AHDatabaseManager.checkExpiredListings();
                AHDatabaseManager.checkExpiredAuctions();
                AHDatabaseManager.logAudit(admin, "Triggered manual expired listings & auctions check");
                player.method_43496(net.minecraft.class_2561.method_43471("welrolin.msg.admin_expire_checked"));
                success = true;
                break;
            case "UTIL_MAINTENANCE":
                // Reads the shared server reference. When it is null the broadcast is skipped and
                // the action counts as failed.
                net.minecraft.server.MinecraftServer server = com.rpgwarehouse.storage.RPGWarehouseMod.currentServer;
                if (server != null) {
                    // value sets the minutes in the warning: 10 gives 10, while 0 or unparseable
                    // text gives the default of 5.
                    int minutes = value > 0 ? (int) value : 5;
                    net.minecraft.class_2561 maintenanceBroadcast = net.minecraft.class_2561.method_43469(
                        "welrolin.msg.admin_maintenance_broadcast", minutes);
                    // Every online player gets the warning and a method_17356 call with
                    // field_14627 at a last argument of 0.8, not only players with the menu open.
                    for (net.minecraft.class_3222 p : server.method_3760().method_14571()) {
                        p.method_43496(maintenanceBroadcast);
                        p.method_17356(net.minecraft.class_3417.field_14627, net.minecraft.class_3419.field_15248, 1.0f, 0.8f);
                    }
                    AHDatabaseManager.logAudit(admin, "Broadcasted " + minutes + "m maintenance warning");
                    success = true;
                }
                break;
        }

        // An action type that matches no case leaves success false and so ends here in the failure
        // feedback.
        if (success) {
            player.method_17356(net.minecraft.class_3417.field_14627, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
            refreshAllOpenAHMenus();
        } else {
            player.method_17356(net.minecraft.class_3417.field_15057, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
        }
    }

    // Keeps the player's search, category and sort in the open menu, so refreshes re-send the same view.
    private static void rememberQuery(net.minecraft.class_3222 player, String search, String category, String sortBy, boolean ascending) {
        // Only an AuctionHouseMenu can hold the query. With any other container open the values
        // are dropped, and refreshes keep whatever was stored before.
        if (player.field_7512 instanceof AuctionHouseMenu menu) {
            menu.searchText = search;
            menu.category = category;
            menu.sortBy = sortBy;
            menu.sortAscending = ascending;
        }
    }

    /**
     * Pushes the full auction house state to every online player whose open container is an
     * AuctionHouseMenu, using the query each menu remembers. Each such player costs several
     * database reads and seven sends, so the work after every change grows with the number of open
     * menus. Players without the menu open receive nothing.
     */
    public static void refreshAllOpenAHMenus() {
        net.minecraft.server.MinecraftServer server = RPGWarehouseMod.currentServer;
        // Nothing is sent while RPGWarehouseMod.currentServer is null.
        if (server == null) return;
        for (net.minecraft.class_3222 p : server.method_3760().method_14571()) {
            if (p.field_7512 instanceof AuctionHouseMenu menu) {
                // The sends follow a fixed order per player: warehouse snapshot, own listings,
                // inbox, browse, auctions, server orders, then ModPackets.sendAveragePrices.
                sendUpdateAHWarehouse(p, menu);
                sendMyListings(p);
                sendInbox(p);
                // Browse and auctions both use the one stored query, so the last search made on
                // either tab filters both views.
                sendBrowse(p, menu.searchText, menu.category, menu.sortBy, menu.sortAscending);
                sendAuctions(p, menu.searchText, menu.category, menu.sortBy, menu.sortAscending);
                sendServerOrders(p);
                ModPackets.sendAveragePrices(p);
            }
        }
    }

    /**
     * Gathers four lists keyed by the player's id and sends them in one SyncMyListingsPayload,
     * whose codec writes the listings without the two sync flags.
     */
    public static void sendMyListings(net.minecraft.class_3222 player) {
        List<AHDatabaseManager.Listing> listings = AHDatabaseManager.getPlayerActiveListings(player.method_5667());
        List<AHDatabaseManager.BuyOrder> buyOrders = AHDatabaseManager.getPlayerActiveBuyOrders(player.method_5667());
        List<AHDatabaseManager.AuctionListing> playerAuctions = AHDatabaseManager.getPlayerAuctions(player.method_5667());
        List<AHDatabaseManager.AuctionListing> playerBids = AHDatabaseManager.getPlayerActiveBids(player.method_5667());
        Platform.get().sendToPlayer(player, new SyncMyListingsPayload(listings, buyOrders, playerAuctions, playerBids));
    }

    /**
     * Sends every inbox message the database returns for this player, claimed or not; the client
     * receives the whole list each time.
     */
    public static void sendInbox(net.minecraft.class_3222 player) {
        List<AHDatabaseManager.InboxMessage> messages = AHDatabaseManager.getInboxMessages(player.method_5667());
        Platform.get().sendToPlayer(player, new SyncInboxPayload(messages));
    }

    public static void sendServerOrders(net.minecraft.class_3222 player) {
        // The database list is copied into a new ArrayList so that appending log lines does not
        // alter the list returned by getServerOrdersList.
        List<String> orders = new java.util.ArrayList<>(AHDatabaseManager.getServerOrdersList());
        // For players passing method_5687(2), the strings from getAuditLogs(1, 50) follow the
        // orders, each prefixed LOG| so the client can separate them.
        if (player.method_5687(2)) {
            List<String> logs = AHDatabaseManager.getAuditLogs(1, 50);
            for (String l : logs) {
                orders.add("LOG|" + l);
            }
        }
        Platform.get().sendToPlayer(player, new SyncServerOrdersPayload(orders));
    }

    /**
     * Builds the warehouse snapshot from the menu's own container, indices 0 up to method_5439().
     * It pairs the items with the locked-slot map from the warehouse DatabaseManager and the
     * category list. The menu supplies activeTab, unlockedTabs and tabNames.
     */
    public static void sendUpdateAHWarehouse(net.minecraft.class_3222 player, AuctionHouseMenu menu) {
        Map<String, String> locked = com.rpgwarehouse.storage.db.DatabaseManager.getLockedSlots(player.method_5667());
        List<net.minecraft.class_1799> items = new java.util.ArrayList<>();
        for (int i = 0; i < menu.warehouseContainer.method_5439(); i++) {
            items.add(menu.warehouseContainer.method_5438(i));
        }
        // Also send the custom categories list
        List<String> cats = AHDatabaseManager.getCategories();
        // menu.tabNames must hold at least 64 entries, because the codec always writes exactly 64.
        Platform.get().sendToPlayer(player, new UpdateAHWarehousePayload(menu.activeTab, menu.unlockedTabs, menu.tabNames, locked, items, cats));
    }

    public static void sendBrowse(net.minecraft.class_3222 player, String search, String category, String sortBy, boolean ascending) {
        // The four query values go unchanged to getActiveListings, and the rows are later encoded
        // with the sync flags on.
        List<AHDatabaseManager.Listing> listings = AHDatabaseManager.getActiveListings(search, category, sortBy, ascending);
        Platform.get().sendToPlayer(player, new SyncBrowsePayload(listings));
    }

    public static void sendAuctions(net.minecraft.class_3222 player, String search, String category, String sortBy, boolean ascending) {
        // Uses the same four query values as browse, passed to getActiveAuctions.
        List<AHDatabaseManager.AuctionListing> auctions = AHDatabaseManager.getActiveAuctions(search, category, sortBy, ascending);
        Platform.get().sendToPlayer(player, new SyncAuctionsPayload(auctions));
    }

    public static void sendToast(net.minecraft.class_3222 player, net.minecraft.class_2561 title, net.minecraft.class_2561 desc, net.minecraft.class_1799 icon) {
        // Wraps the title, description and icon in one ShowToastPayload for a single player.
        Platform.get().sendToPlayer(player, new ShowToastPayload(title, desc, icon));
    }

    public static String resolvePlayerName(net.minecraft.server.MinecraftServer server, java.util.UUID uuid) {
        // Returns AHDatabaseManager.resolvePlayerName for the given UUID.
        return AHDatabaseManager.resolvePlayerName(uuid);
    }

    /**
     * Builds one chat line for a new sell listing, buy order or auction, and sends it to every
     * online player who has not disabled listing announcements. The item name is styled with
     * class_124.field_1075 and carries a class_2568 event built from the stack itself.
     */
    public static void broadcastListingAnnouncement(net.minecraft.server.MinecraftServer server, net.minecraft.class_2561 sellerName, net.minecraft.class_1799 stack, long price, String currency, String action) {
        // A null server or an empty stack sends nothing.
        if (server == null || stack.method_7960()) return;
        net.minecraft.class_5250 itemHover = stack.method_7964().method_27661().method_27694(style -> 
            style.method_10977(net.minecraft.class_124.field_1075)
                 .method_10949(new net.minecraft.class_2568(net.minecraft.class_2568.class_5247.field_24343, new net.minecraft.class_2568.class_5249(stack)))
        );

        net.minecraft.class_5250 msg;
        // For sell, price 100 and currency gold, the line reads "[AH] <name> is selling <item> for
        // 100 gold!"; buy differs only in "is buying".
        if ("sell".equals(action)) {
            msg = net.minecraft.class_2561.method_43470("[AH] ").method_10852(sellerName)
                    .method_27693(" is selling ")
                    .method_10852(itemHover)
                    .method_27693(" for " + price + " " + currency + "!");
        } else if ("buy".equals(action)) {
            msg = net.minecraft.class_2561.method_43470("[AH] ").method_10852(sellerName)
                    .method_27693(" is buying ")
                    .method_10852(itemHover)
                    .method_27693(" for " + price + " " + currency + "!");
        } else if ("auction".equals(action)) {
            // An auction quotes its start price in parentheses. Any action string other than sell,
            // buy or auction returns before anything is sent.
            msg = net.minecraft.class_2561.method_43470("[AH] ").method_10852(sellerName)
                    .method_27693(" has started an auction for ")
                    .method_10852(itemHover)
                    .method_27693(" (starting at " + price + " " + currency + ")!");
        } else return;

        for (net.minecraft.class_3222 p : server.method_3760().method_14571()) {
            // The opt-out is checked per recipient by UUID, and it applies to the seller as well.
            if (!AHDatabaseManager.isListingAnnouncementsDisabled(p.method_5667())) {
                p.method_43496(msg);
            }
        }
    }

    /**
     * Writes a Listing field by field in exactly the order decodeListing reads, so any change must
     * be made on both sides. Null strings become empty strings, null times become 0, and a null
     * seller UUID is written as a fresh random UUID. The decoder therefore never meets a missing
     * value.
     */
    public static void encodeListing(net.minecraft.class_9129 buf, AHDatabaseManager.Listing l, boolean sync) {
        buf.method_10814(l.id != null ? l.id : "");
        buf.method_10797(l.sellerUuid != null ? l.sellerUuid : java.util.UUID.randomUUID());
        buf.method_52964(l.anonymous);
        buf.method_10814(l.itemSnbt != null ? l.itemSnbt : "");
        buf.method_53002(l.quantity);
        buf.method_53002(l.soldQuantity);
        buf.method_52974(l.priceEach);
        buf.method_10814(l.currencyGroup != null ? l.currencyGroup : "");
        // Times are sent as epoch milliseconds, with 0 standing for a null time.
        buf.method_52974(l.startTime != null ? l.startTime.getTime() : 0L);
        buf.method_52974(l.endTime != null ? l.endTime.getTime() : 0L);
        buf.method_10814(l.status != null ? l.status : "");
        buf.method_53002(l.tabIndex);
        buf.method_53002(l.slotIndex);
        buf.method_52964(l.autoRefill);
        // The sync flag adds isBuyOrder and isServerOrder just before sellerName. Browse writes
        // with true and my-listings with false, and the decoder for each payload must use the same
        // value.
        if (sync) {
            buf.method_52964(l.isBuyOrder);
            buf.method_52964(l.isServerOrder);
        }
        buf.method_10814(l.sellerName != null ? l.sellerName : "");
    }

    /**
     * Mirrors encodeListing read for read. A time sent as 0 comes back as a Timestamp at epoch
     * zero rather than null, and empty strings stay empty. Without sync, isBuyOrder and
     * isServerOrder keep whatever the Listing constructor sets.
     */
    public static AHDatabaseManager.Listing decodeListing(net.minecraft.class_9129 buf, boolean sync) {
        String id = buf.method_19772();
        java.util.UUID sellerUuid = buf.method_10790();
        boolean anonymous = buf.readBoolean();
        String itemSnbt = buf.method_19772();
        int qty = buf.readInt();
        int soldQty = buf.readInt();
        long priceEach = buf.readLong();
        String currency = buf.method_19772();
        java.sql.Timestamp start = new java.sql.Timestamp(buf.readLong());
        java.sql.Timestamp end = new java.sql.Timestamp(buf.readLong());
        String status = buf.method_19772();
        int tab = buf.readInt();
        int slot = buf.readInt();
        boolean autoRefill = buf.readBoolean();
        // The constructor takes the fourteen values in wire order; the two sync flags and
        // sellerName are not constructor arguments and are set afterwards.
        AHDatabaseManager.Listing l = new AHDatabaseManager.Listing(id, sellerUuid, anonymous, itemSnbt, qty, soldQty, priceEach, currency, start, end, status, tab, slot, autoRefill);
        if (sync) {
            l.isBuyOrder = buf.readBoolean();
            l.isServerOrder = buf.readBoolean();
        }
        // sellerName is always the last field, whether or not the sync flags were read.
        l.sellerName = buf.method_19772();
        return l;
    }

    /**
     * Same null rules as encodeListing. The field order is id, buyer UUID, item id, quantity,
     * filled quantity, price, currency, created time, status.
     */
    public static void encodeBuyOrder(net.minecraft.class_9129 buf, AHDatabaseManager.BuyOrder o) {
        buf.method_10814(o.id != null ? o.id : "");
        buf.method_10797(o.buyerUuid != null ? o.buyerUuid : java.util.UUID.randomUUID());
        buf.method_10814(o.itemId != null ? o.itemId : "");
        buf.method_53002(o.quantity);
        buf.method_53002(o.filledQuantity);
        buf.method_52974(o.priceEach);
        buf.method_10814(o.currencyGroup != null ? o.currencyGroup : "");
        buf.method_52974(o.createdAt != null ? o.createdAt.getTime() : 0L);
        buf.method_10814(o.status != null ? o.status : "");
    }

    /**
     * Java evaluates arguments left to right, so the reads inside this constructor call happen in
     * the order encodeBuyOrder wrote them. Reordering the constructor's parameters would silently
     * misread the buffer.
     */
    public static AHDatabaseManager.BuyOrder decodeBuyOrder(net.minecraft.class_9129 buf) {
        return new AHDatabaseManager.BuyOrder(
            buf.method_19772(), buf.method_10790(), buf.method_19772(), buf.readInt(), buf.readInt(), buf.readLong(), buf.method_19772(), new java.sql.Timestamp(buf.readLong()), buf.method_19772()
        );
    }

    /**
     * The current bidder is written as a presence boolean, followed by the UUID only when it is
     * present. A null bidder therefore comes back as null, unlike the other fields. buyoutPrice
     * follows startPrice on the wire.
     */
    public static void encodeAuctionListing(net.minecraft.class_9129 buf, AHDatabaseManager.AuctionListing a) {
        buf.method_10814(a.id != null ? a.id : "");
        buf.method_10797(a.sellerUuid != null ? a.sellerUuid : java.util.UUID.randomUUID());
        buf.method_52964(a.anonymous);
        buf.method_10814(a.itemSnbt != null ? a.itemSnbt : "");
        buf.method_53002(a.quantity);
        buf.method_52974(a.startPrice);
        buf.method_52974(a.buyoutPrice);
        buf.method_10814(a.currencyGroup != null ? a.currencyGroup : "");
        buf.method_52974(a.currentBid);
        buf.method_52964(a.currentBidderUuid != null);
        if (a.currentBidderUuid != null) {
            buf.method_10797(a.currentBidderUuid);
        }
        buf.method_52974(a.startTime != null ? a.startTime.getTime() : 0L);
        buf.method_52974(a.endTime != null ? a.endTime.getTime() : 0L);
        buf.method_10814(a.status != null ? a.status : "");
        buf.method_53002(a.tabIndex);
        buf.method_53002(a.slotIndex);
        buf.method_10814(a.sellerName != null ? a.sellerName : "");
    }

    /**
     * Reads in encodeAuctionListing's order. buyoutPrice is read in its wire position but is not a
     * constructor argument, so it is assigned after construction, together with sellerName, which
     * comes last.
     */
    public static AHDatabaseManager.AuctionListing decodeAuctionListing(net.minecraft.class_9129 buf) {
        String id = buf.method_19772();
        java.util.UUID seller = buf.method_10790();
        boolean anonymous = buf.readBoolean();
        String itemSnbt = buf.method_19772();
        int qty = buf.readInt();
        long startPrice = buf.readLong();
        long buyoutPrice = buf.readLong();
        String currency = buf.method_19772();
        long currentBid = buf.readLong();
        java.util.UUID bidder = null;
        // The UUID is read only when the presence flag was true; otherwise bidder stays null.
        if (buf.readBoolean()) {
            bidder = buf.method_10790();
        }
        java.sql.Timestamp start = new java.sql.Timestamp(buf.readLong());
        java.sql.Timestamp end = new java.sql.Timestamp(buf.readLong());
        String status = buf.method_19772();
        int tab = buf.readInt();
        int slot = buf.readInt();
        AHDatabaseManager.AuctionListing a = new AHDatabaseManager.AuctionListing(id, seller, anonymous, itemSnbt, qty, startPrice, currency, currentBid, bidder, start, end, status, tab, slot);
        a.buyoutPrice = buyoutPrice;
        a.sellerName = buf.method_19772();
        return a;
    }

    /**
     * The first seven fields match the InboxMessage constructor order used by decodeInboxMessage.
     * The four relist fields follow and are assigned separately on decode.
     */
    public static void encodeInboxMessage(net.minecraft.class_9129 buf, AHDatabaseManager.InboxMessage m) {
        buf.method_53002(m.id);
        buf.method_10814(m.messageText != null ? m.messageText : "");
        buf.method_10814(m.itemSnbt != null ? m.itemSnbt : "");
        buf.method_52974(m.currencyAmount);
        buf.method_10814(m.currencyGroup != null ? m.currencyGroup : "");
        buf.method_52964(m.isClaimed);
        buf.method_52974(m.createdAt != null ? m.createdAt.getTime() : 0L);
        buf.method_52974(m.relistPrice);
        buf.method_10814(m.relistCurrency != null ? m.relistCurrency : "");
        buf.method_53002(m.relistDuration);
        buf.method_52964(m.relistIsAuction);
    }

    public static AHDatabaseManager.InboxMessage decodeInboxMessage(net.minecraft.class_9129 buf) {
        // The seven reads inside the constructor call run left to right, in the order
        // encodeInboxMessage wrote them.
        AHDatabaseManager.InboxMessage m = new AHDatabaseManager.InboxMessage(
            buf.readInt(), buf.method_19772(), buf.method_19772(), buf.readLong(), buf.method_19772(), buf.readBoolean(), new java.sql.Timestamp(buf.readLong())
        );
        // The relist fields are read after construction, in the same order the encoder appended
        // them.
        m.relistPrice = buf.readLong();
        m.relistCurrency = buf.method_19772();
        m.relistDuration = buf.readInt();
        m.relistIsAuction = buf.readBoolean();
        return m;
    }

    /**
     * Six components, each paired with its field codec in declaration order by method_58025, and
     * passed unchanged to fulfillBuyOrder by the handler.
     */
    public record FulfillBuyOrderPayload(String orderId, boolean isServerOrder, int tab, int slot, boolean isFromInventory, int qty) implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<FulfillBuyOrderPayload> TYPE = new net.minecraft.class_8710.class_9154(net.minecraft.class_2960.method_60655("welrolin", "fulfill_buy_order"));
        public static final net.minecraft.class_9139<net.minecraft.class_9129, FulfillBuyOrderPayload> CODEC = net.minecraft.class_9139.method_58025(
            net.minecraft.class_9135.field_48554, FulfillBuyOrderPayload::orderId,
            net.minecraft.class_9135.field_48547, FulfillBuyOrderPayload::isServerOrder,
            net.minecraft.class_9135.field_49675, FulfillBuyOrderPayload::tab,
            net.minecraft.class_9135.field_49675, FulfillBuyOrderPayload::slot,
            net.minecraft.class_9135.field_48547, FulfillBuyOrderPayload::isFromInventory,
            net.minecraft.class_9135.field_49675, FulfillBuyOrderPayload::qty,
            FulfillBuyOrderPayload::new
        );
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return TYPE; }
    }

    /**
     * Hand-written codec for eight values in the order tab, slot, price, currency, duration,
     * anonymous, isFromInventory, autoRefill, and decode reads exactly what encode writes. slot is
     * an inventory index when isFromInventory is set and a warehouse index otherwise.
     */
    public record CreateListingPayload(int tab, int slot, long price, String currency, int duration, boolean anonymous, boolean isFromInventory, boolean autoRefill) implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<CreateListingPayload> TYPE = new net.minecraft.class_8710.class_9154(net.minecraft.class_2960.method_60655("welrolin", "create_listing"));
        public static final net.minecraft.class_9139<net.minecraft.class_9129, CreateListingPayload> CODEC = new net.minecraft.class_9139<net.minecraft.class_9129, CreateListingPayload>() {
            @Override public CreateListingPayload decode(net.minecraft.class_9129 buf) {
                return new CreateListingPayload(buf.readInt(), buf.readInt(), buf.readLong(), buf.method_19772(), buf.readInt(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
            }
            @Override public void encode(net.minecraft.class_9129 buf, CreateListingPayload val) {
                buf.method_53002(val.tab()); buf.method_53002(val.slot()); buf.method_52974(val.price()); buf.method_10814(val.currency()); buf.method_53002(val.duration()); buf.method_52964(val.anonymous()); buf.method_52964(val.isFromInventory()); buf.method_52964(val.autoRefill());
            }
        };
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return TYPE; }
    }

    /**
     * itemId is the string the handler parses with class_2960.method_60654 to build the display
     * stack. quantity and price multiply into the escrowed total.
     */
    public record CreateBuyOrderPayload(String itemId, int quantity, long price, String currency) implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<CreateBuyOrderPayload> TYPE = new net.minecraft.class_8710.class_9154(net.minecraft.class_2960.method_60655("welrolin", "create_buy_order"));
        public static final net.minecraft.class_9139<net.minecraft.class_9129, CreateBuyOrderPayload> CODEC = net.minecraft.class_9139.method_56905(
            net.minecraft.class_9135.field_48554, CreateBuyOrderPayload::itemId,
            net.minecraft.class_9135.field_49675, CreateBuyOrderPayload::quantity,
            net.minecraft.class_9135.field_48551, CreateBuyOrderPayload::price,
            net.minecraft.class_9135.field_48554, CreateBuyOrderPayload::currency,
            CreateBuyOrderPayload::new
        );
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return TYPE; }
    }

    /**
     * Carries one listing id, which the handler passes along with the sender's id to
     * cancelListing.
     */
    public record CancelListingPayload(String listingId) implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<CancelListingPayload> TYPE = new net.minecraft.class_8710.class_9154(net.minecraft.class_2960.method_60655("welrolin", "cancel_listing"));
        public static final net.minecraft.class_9139<net.minecraft.class_9129, CancelListingPayload> CODEC = net.minecraft.class_9139.method_56434(net.minecraft.class_9135.field_48554, CancelListingPayload::listingId, CancelListingPayload::new);
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return TYPE; }
    }

    /**
     * Carries one buy order id for cancelBuyOrder, paired with the sender's id.
     */
    public record CancelBuyOrderPayload(String orderId) implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<CancelBuyOrderPayload> TYPE = new net.minecraft.class_8710.class_9154(net.minecraft.class_2960.method_60655("welrolin", "cancel_buy_order"));
        public static final net.minecraft.class_9139<net.minecraft.class_9129, CancelBuyOrderPayload> CODEC = net.minecraft.class_9139.method_56434(net.minecraft.class_9135.field_48554, CancelBuyOrderPayload::orderId, CancelBuyOrderPayload::new);
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return TYPE; }
    }

    /**
     * messageId is the int id written first by encodeInboxMessage.
     */
    public record ClaimInboxPayload(int messageId) implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<ClaimInboxPayload> TYPE = new net.minecraft.class_8710.class_9154(net.minecraft.class_2960.method_60655("welrolin", "claim_inbox"));
        public static final net.minecraft.class_9139<net.minecraft.class_9129, ClaimInboxPayload> CODEC = net.minecraft.class_9139.method_56434(net.minecraft.class_9135.field_49675, ClaimInboxPayload::messageId, ClaimInboxPayload::new);
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return TYPE; }
    }

    /**
     * Has no fields; the codec is built from one shared instance, so every decode yields an equal
     * empty record.
     */
    public record ClaimAllInboxPayload() implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<ClaimAllInboxPayload> TYPE = new net.minecraft.class_8710.class_9154(net.minecraft.class_2960.method_60655("welrolin", "claim_all_inbox"));
        public static final net.minecraft.class_9139<net.minecraft.class_9129, ClaimAllInboxPayload> CODEC = net.minecraft.class_9139.method_56431(new ClaimAllInboxPayload());
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return TYPE; }
    }

    /**
     * A field-less request, handled by clearing the sender's claimed messages and then always
     * resending the inbox.
     */
    public record ClearClaimedInboxPayload() implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<ClearClaimedInboxPayload> TYPE = new net.minecraft.class_8710.class_9154(net.minecraft.class_2960.method_60655("welrolin", "clear_claimed_inbox"));
        public static final net.minecraft.class_9139<net.minecraft.class_9129, ClearClaimedInboxPayload> CODEC = net.minecraft.class_9139.method_56431(new ClearClaimedInboxPayload());
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return TYPE; }
    }

    /**
     * Same int message id as a claim, but it is handed to relistFromInbox.
     */
    public record RelistInboxPayload(int messageId) implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<RelistInboxPayload> TYPE = new net.minecraft.class_8710.class_9154(net.minecraft.class_2960.method_60655("welrolin", "relist_inbox"));
        public static final net.minecraft.class_9139<net.minecraft.class_9129, RelistInboxPayload> CODEC = net.minecraft.class_9139.method_56434(net.minecraft.class_9135.field_49675, RelistInboxPayload::messageId, RelistInboxPayload::new);
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return TYPE; }
    }

    /**
     * Hand-written codec for eight values in the order tab, slot, startPrice, buyoutPrice,
     * currency, duration, anonymous, isFromInventory. Decode must keep the two long prices in that
     * order, because they are indistinguishable on the wire.
     */
    public record CreateAuctionPayload(int tab, int slot, long startPrice, long buyoutPrice, String currency, int duration, boolean anonymous, boolean isFromInventory) implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<CreateAuctionPayload> TYPE = new net.minecraft.class_8710.class_9154(net.minecraft.class_2960.method_60655("welrolin", "create_auction"));
        public static final net.minecraft.class_9139<net.minecraft.class_9129, CreateAuctionPayload> CODEC = new net.minecraft.class_9139<net.minecraft.class_9129, CreateAuctionPayload>() {
            @Override public CreateAuctionPayload decode(net.minecraft.class_9129 buf) {
                return new CreateAuctionPayload(buf.readInt(), buf.readInt(), buf.readLong(), buf.readLong(), buf.method_19772(), buf.readInt(), buf.readBoolean(), buf.readBoolean());
            }
            @Override public void encode(net.minecraft.class_9129 buf, CreateAuctionPayload val) {
                buf.method_53002(val.tab()); buf.method_53002(val.slot()); buf.method_52974(val.startPrice()); buf.method_52974(val.buyoutPrice()); buf.method_10814(val.currency()); buf.method_53002(val.duration()); buf.method_52964(val.anonymous()); buf.method_52964(val.isFromInventory());
            }
        };
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return TYPE; }
    }

    /**
     * An auction id and a long amount, both passed straight to placeBid.
     */
    public record PlaceBidPayload(String auctionId, long bidAmount) implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<PlaceBidPayload> TYPE = new net.minecraft.class_8710.class_9154(net.minecraft.class_2960.method_60655("welrolin", "place_bid"));
        public static final net.minecraft.class_9139<net.minecraft.class_9129, PlaceBidPayload> CODEC = net.minecraft.class_9139.method_56435(
            net.minecraft.class_9135.field_48554, PlaceBidPayload::auctionId,
            net.minecraft.class_9135.field_48551, PlaceBidPayload::bidAmount,
            PlaceBidPayload::new
        );
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return TYPE; }
    }

    /**
     * Only an auction id; buyoutAuction works out the price itself from the stored auction.
     */
    public record BuyoutAuctionPayload(String auctionId) implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<BuyoutAuctionPayload> TYPE = new net.minecraft.class_8710.class_9154(net.minecraft.class_2960.method_60655("welrolin", "buyout_auction"));
        public static final net.minecraft.class_9139<net.minecraft.class_9129, BuyoutAuctionPayload> CODEC = net.minecraft.class_9139.method_56434(net.minecraft.class_9135.field_48554, BuyoutAuctionPayload::auctionId, BuyoutAuctionPayload::new);
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return TYPE; }
    }

    /**
     * Only an auction id; the handler adds the sender's id as the first argument to cancelAuction.
     */
    public record CancelAuctionPayload(String auctionId) implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<CancelAuctionPayload> TYPE = new net.minecraft.class_8710.class_9154(net.minecraft.class_2960.method_60655("welrolin", "cancel_auction"));
        public static final net.minecraft.class_9139<net.minecraft.class_9129, CancelAuctionPayload> CODEC = net.minecraft.class_9139.method_56434(net.minecraft.class_9135.field_48554, CancelAuctionPayload::auctionId, CancelAuctionPayload::new);
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return TYPE; }
    }

    /**
     * These four query values are stored on the open menu by rememberQuery and reused by every
     * later refresh.
     */
    public record RequestBrowsePayload(String search, String category, String sortBy, boolean ascending) implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<RequestBrowsePayload> TYPE = new net.minecraft.class_8710.class_9154(net.minecraft.class_2960.method_60655("welrolin", "request_browse"));
        public static final net.minecraft.class_9139<net.minecraft.class_9129, RequestBrowsePayload> CODEC = net.minecraft.class_9139.method_56905(
            net.minecraft.class_9135.field_48554, RequestBrowsePayload::search,
            net.minecraft.class_9135.field_48554, RequestBrowsePayload::category,
            net.minecraft.class_9135.field_48554, RequestBrowsePayload::sortBy,
            net.minecraft.class_9135.field_48547, RequestBrowsePayload::ascending,
            RequestBrowsePayload::new
        );
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return TYPE; }
    }

    /**
     * Has no fields; the reply is built from the sender's id alone.
     */
    public record RequestMyListingsPayload() implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<RequestMyListingsPayload> TYPE = new net.minecraft.class_8710.class_9154(net.minecraft.class_2960.method_60655("welrolin", "request_my_listings"));
        public static final net.minecraft.class_9139<net.minecraft.class_9129, RequestMyListingsPayload> CODEC = net.minecraft.class_9139.method_56431(new RequestMyListingsPayload());
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return TYPE; }
    }

    /**
     * Has no fields; the handler answers with sendInbox for the sender.
     */
    public record RequestInboxPayload() implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<RequestInboxPayload> TYPE = new net.minecraft.class_8710.class_9154(net.minecraft.class_2960.method_60655("welrolin", "request_inbox"));
        public static final net.minecraft.class_9139<net.minecraft.class_9129, RequestInboxPayload> CODEC = net.minecraft.class_9139.method_56431(new RequestInboxPayload());
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return TYPE; }
    }

    /**
     * Has the same four fields as the browse request and is stored in the same menu fields.
     */
    public record RequestAuctionsPayload(String search, String category, String sortBy, boolean ascending) implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<RequestAuctionsPayload> TYPE = new net.minecraft.class_8710.class_9154(net.minecraft.class_2960.method_60655("welrolin", "request_auctions"));
        public static final net.minecraft.class_9139<net.minecraft.class_9129, RequestAuctionsPayload> CODEC = net.minecraft.class_9139.method_56905(
            net.minecraft.class_9135.field_48554, RequestAuctionsPayload::search,
            net.minecraft.class_9135.field_48554, RequestAuctionsPayload::category,
            net.minecraft.class_9135.field_48554, RequestAuctionsPayload::sortBy,
            net.minecraft.class_9135.field_48547, RequestAuctionsPayload::ascending,
            RequestAuctionsPayload::new
        );
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return TYPE; }
    }

    /**
     * Five components encoded in declaration order; isBuyOrder selects BUY or SELL in the handler.
     */
    public record AdminCreateServerOrderPayload(String itemId, int quantity, long price, String currency, boolean isBuyOrder) implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<AdminCreateServerOrderPayload> TYPE = new net.minecraft.class_8710.class_9154(net.minecraft.class_2960.method_60655("welrolin", "admin_create_server_order"));
        public static final net.minecraft.class_9139<net.minecraft.class_9129, AdminCreateServerOrderPayload> CODEC = net.minecraft.class_9139.method_56906(
            net.minecraft.class_9135.field_48554, AdminCreateServerOrderPayload::itemId,
            net.minecraft.class_9135.field_49675, AdminCreateServerOrderPayload::quantity,
            net.minecraft.class_9135.field_48551, AdminCreateServerOrderPayload::price,
            net.minecraft.class_9135.field_48554, AdminCreateServerOrderPayload::currency,
            net.minecraft.class_9135.field_48547, AdminCreateServerOrderPayload::isBuyOrder,
            AdminCreateServerOrderPayload::new
        );
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return TYPE; }
    }

    /**
     * orderId is overloaded: an ACTION| command, an itemId:type server order key, or a listing or
     * order id. The handler tells them apart in that order.
     */
    public record AdminRemoveServerOrderPayload(String orderId) implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<AdminRemoveServerOrderPayload> TYPE = new net.minecraft.class_8710.class_9154(net.minecraft.class_2960.method_60655("welrolin", "admin_remove_server_order"));
        public static final net.minecraft.class_9139<net.minecraft.class_9129, AdminRemoveServerOrderPayload> CODEC = net.minecraft.class_9139.method_56434(net.minecraft.class_9135.field_48554, AdminRemoveServerOrderPayload::orderId, AdminRemoveServerOrderPayload::new);
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return TYPE; }
    }

    /**
     * Has no fields; the reply's contents depend on the sender's permission level, not on anything
     * in the request.
     */
    public record AdminRequestServerOrdersPayload() implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<AdminRequestServerOrdersPayload> TYPE = new net.minecraft.class_8710.class_9154(net.minecraft.class_2960.method_60655("welrolin", "admin_request_server_orders"));
        public static final net.minecraft.class_9139<net.minecraft.class_9129, AdminRequestServerOrdersPayload> CODEC = net.minecraft.class_9139.method_56431(new AdminRequestServerOrdersPayload());
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return TYPE; }
    }

    /**
     * A length-prefixed list of listings, each written with the sync flags on, so decode also
     * passes true.
     */
    public record SyncBrowsePayload(List<AHDatabaseManager.Listing> listings) implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<SyncBrowsePayload> TYPE = new net.minecraft.class_8710.class_9154(net.minecraft.class_2960.method_60655("welrolin", "sync_browse"));
        public static final net.minecraft.class_9139<net.minecraft.class_9129, SyncBrowsePayload> CODEC = new net.minecraft.class_9139<net.minecraft.class_9129, SyncBrowsePayload>() {
            @Override public SyncBrowsePayload decode(net.minecraft.class_9129 buf) {
                // The count is a plain int read before any element; a negative count simply yields
                // an empty list because the loop never runs.
                int size = buf.readInt();
                List<AHDatabaseManager.Listing> list = new java.util.ArrayList<>();
                for (int i = 0; i < size; i++) list.add(decodeListing(buf, true));
                return new SyncBrowsePayload(list);
            }
            @Override public void encode(net.minecraft.class_9129 buf, SyncBrowsePayload val) {
                buf.method_53002(val.listings.size());
                for (AHDatabaseManager.Listing l : val.listings) encodeListing(buf, l, true);
            }
        };
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return TYPE; }
    }

    /**
     * Four length-prefixed lists in a fixed order: listings without the sync flags, buy orders,
     * the player's auctions, then auctions the player has bid on. Nothing separates them except
     * their counts, so decode must read them in exactly this order.
     */
    public record SyncMyListingsPayload(List<AHDatabaseManager.Listing> listings, List<AHDatabaseManager.BuyOrder> buyOrders, List<AHDatabaseManager.AuctionListing> playerAuctions, List<AHDatabaseManager.AuctionListing> playerBids) implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<SyncMyListingsPayload> TYPE = new net.minecraft.class_8710.class_9154(net.minecraft.class_2960.method_60655("welrolin", "sync_my_listings"));
        public static final net.minecraft.class_9139<net.minecraft.class_9129, SyncMyListingsPayload> CODEC = new net.minecraft.class_9139<net.minecraft.class_9129, SyncMyListingsPayload>() {
            @Override public SyncMyListingsPayload decode(net.minecraft.class_9129 buf) {
                int lSize = buf.readInt();
                List<AHDatabaseManager.Listing> lList = new java.util.ArrayList<>();
                for (int i = 0; i < lSize; i++) lList.add(decodeListing(buf, false));
                
                int bSize = buf.readInt();
                List<AHDatabaseManager.BuyOrder> bList = new java.util.ArrayList<>();
                for (int i = 0; i < bSize; i++) bList.add(decodeBuyOrder(buf));

                int aSize = buf.readInt();
                List<AHDatabaseManager.AuctionListing> aList = new java.util.ArrayList<>();
                for (int i = 0; i < aSize; i++) aList.add(decodeAuctionListing(buf));

                int bdSize = buf.readInt();
                List<AHDatabaseManager.AuctionListing> bdList = new java.util.ArrayList<>();
                for (int i = 0; i < bdSize; i++) bdList.add(decodeAuctionListing(buf));

                return new SyncMyListingsPayload(lList, bList, aList, bdList);
            }
            @Override public void encode(net.minecraft.class_9129 buf, SyncMyListingsPayload val) {
                buf.method_53002(val.listings.size());
                for (AHDatabaseManager.Listing l : val.listings) encodeListing(buf, l, false);
                
                buf.method_53002(val.buyOrders.size());
                for (AHDatabaseManager.BuyOrder b : val.buyOrders) encodeBuyOrder(buf, b);

                buf.method_53002(val.playerAuctions.size());
                for (AHDatabaseManager.AuctionListing a : val.playerAuctions) encodeAuctionListing(buf, a);

                buf.method_53002(val.playerBids.size());
                for (AHDatabaseManager.AuctionListing b : val.playerBids) encodeAuctionListing(buf, b);
            }
        };
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return TYPE; }
    }

    /**
     * A length-prefixed list of inbox messages, written and read by the shared inbox helpers.
     */
    public record SyncInboxPayload(List<AHDatabaseManager.InboxMessage> messages) implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<SyncInboxPayload> TYPE = new net.minecraft.class_8710.class_9154(net.minecraft.class_2960.method_60655("welrolin", "sync_inbox"));
        public static final net.minecraft.class_9139<net.minecraft.class_9129, SyncInboxPayload> CODEC = new net.minecraft.class_9139<net.minecraft.class_9129, SyncInboxPayload>() {
            @Override public SyncInboxPayload decode(net.minecraft.class_9129 buf) {
                int size = buf.readInt();
                List<AHDatabaseManager.InboxMessage> list = new java.util.ArrayList<>();
                for (int i = 0; i < size; i++) list.add(decodeInboxMessage(buf));
                return new SyncInboxPayload(list);
            }
            @Override public void encode(net.minecraft.class_9129 buf, SyncInboxPayload val) {
                buf.method_53002(val.messages.size());
                for (AHDatabaseManager.InboxMessage m : val.messages) encodeInboxMessage(buf, m);
            }
        };
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return TYPE; }
    }

    /**
     * A flat string list. For players who pass the permission check, it includes LOG| lines after
     * the orders.
     */
    public record SyncServerOrdersPayload(List<String> orders) implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<SyncServerOrdersPayload> TYPE = new net.minecraft.class_8710.class_9154(net.minecraft.class_2960.method_60655("welrolin", "sync_server_orders"));
        public static final net.minecraft.class_9139<net.minecraft.class_9129, SyncServerOrdersPayload> CODEC = new net.minecraft.class_9139<net.minecraft.class_9129, SyncServerOrdersPayload>() {
            @Override public SyncServerOrdersPayload decode(net.minecraft.class_9129 buf) {
                int size = buf.readInt();
                List<String> list = new java.util.ArrayList<>();
                for (int i = 0; i < size; i++) list.add(buf.method_19772());
                return new SyncServerOrdersPayload(list);
            }
            @Override public void encode(net.minecraft.class_9129 buf, SyncServerOrdersPayload val) {
                buf.method_53002(val.orders.size());
                for (String s : val.orders) buf.method_10814(s);
            }
        };
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return TYPE; }
    }

    /**
     * A snapshot of the open warehouse: active tab, unlocked tab count, 64 tab names, the
     * locked-slot map as key and value string pairs, every container stack, and the category
     * names.
     */
    public record UpdateAHWarehousePayload(int activeTab, int unlockedTabs, String[] tabNames, Map<String, String> lockedSlots, List<net.minecraft.class_1799> items, List<String> categories) implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<UpdateAHWarehousePayload> TYPE = new net.minecraft.class_8710.class_9154(net.minecraft.class_2960.method_60655("welrolin", "update_ah_warehouse"));
        public static final net.minecraft.class_9139<net.minecraft.class_9129, UpdateAHWarehousePayload> CODEC = new net.minecraft.class_9139<net.minecraft.class_9129, UpdateAHWarehousePayload>() {
            @Override public UpdateAHWarehousePayload decode(net.minecraft.class_9129 buf) {
                int tab = buf.readInt();
                int tabs = buf.readInt();
                // Exactly 64 names are read whatever unlockedTabs says, matching the fixed 64 the
                // encoder writes.
                String[] names = new String[64];
                for (int i = 0; i < 64; i++) names[i] = buf.method_19772();
                
                int lockSize = buf.readInt();
                Map<String, String> locks = new java.util.HashMap<>();
                for (int i = 0; i < lockSize; i++) {
                    // Keys and values are read in pairs. A repeated key would keep only its last
                    // value in the HashMap.
                    locks.put(buf.method_19772(), buf.method_19772());
                }
                
                int size = buf.readInt();
                List<net.minecraft.class_1799> list = new java.util.ArrayList<>();
                // Stacks use class_1799.field_49268 on both sides; the count prefix decides how
                // many are read.
                for (int i = 0; i < size; i++) list.add(net.minecraft.class_1799.field_49268.decode(buf));
                
                List<String> cats = new java.util.ArrayList<>();
                // Categories are read only when bytes remain, so a buffer that ends after the
                // items decodes with an empty category list. The encoder always writes the count,
                // even when it is 0.
                if (buf.isReadable()) {
                    int catSize = buf.readInt();
                    for (int i = 0; i < catSize; i++) cats.add(buf.method_19772());
                }
                return new UpdateAHWarehousePayload(tab, tabs, names, locks, list, cats);
            }
            @Override public void encode(net.minecraft.class_9129 buf, UpdateAHWarehousePayload val) {
                buf.method_53002(val.activeTab);
                buf.method_53002(val.unlockedTabs);
                for (int i = 0; i < 64; i++) {
                    // Null tab names go out as empty strings, so the decoded array never contains
                    // null.
                    buf.method_10814(val.tabNames[i] != null ? val.tabNames[i] : "");
                }
                
                buf.method_53002(val.lockedSlots.size());
                for (Map.Entry<String, String> entry : val.lockedSlots.entrySet()) {
                    buf.method_10814(entry.getKey());
                    buf.method_10814(entry.getValue());
                }
                
                buf.method_53002(val.items.size());
                for (net.minecraft.class_1799 s : val.items) net.minecraft.class_1799.field_49268.encode(buf, s);
                
                buf.method_53002(val.categories.size());
                for (String s : val.categories) buf.method_10814(s);
            }
        };
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return TYPE; }
    }

    /**
     * Title and description use class_8824.field_49666 and the icon uses class_1799.field_49268,
     * encoded in that order.
     */
    public record ShowToastPayload(net.minecraft.class_2561 title, net.minecraft.class_2561 description, net.minecraft.class_1799 icon) implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<ShowToastPayload> TYPE = new net.minecraft.class_8710.class_9154(net.minecraft.class_2960.method_60655("welrolin", "show_toast"));
        public static final net.minecraft.class_9139<net.minecraft.class_9129, ShowToastPayload> CODEC = net.minecraft.class_9139.method_56436(
            net.minecraft.class_8824.field_49666, ShowToastPayload::title,
            net.minecraft.class_8824.field_49666, ShowToastPayload::description,
            net.minecraft.class_1799.field_49268, ShowToastPayload::icon,
            ShowToastPayload::new
        );
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return TYPE; }
    }

    /**
     * A length-prefixed list of auctions, each encoded with the optional-bidder layout of
     * encodeAuctionListing.
     */
    public record SyncAuctionsPayload(List<AHDatabaseManager.AuctionListing> auctions) implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<SyncAuctionsPayload> TYPE = new net.minecraft.class_8710.class_9154(net.minecraft.class_2960.method_60655("welrolin", "sync_auctions"));
        public static final net.minecraft.class_9139<net.minecraft.class_9129, SyncAuctionsPayload> CODEC = new net.minecraft.class_9139<net.minecraft.class_9129, SyncAuctionsPayload>() {
            @Override public SyncAuctionsPayload decode(net.minecraft.class_9129 buf) {
                int size = buf.readInt();
                List<AHDatabaseManager.AuctionListing> list = new java.util.ArrayList<>();
                for (int i = 0; i < size; i++) list.add(decodeAuctionListing(buf));
                return new SyncAuctionsPayload(list);
            }
            @Override public void encode(net.minecraft.class_9129 buf, SyncAuctionsPayload val) {
                buf.method_53002(val.auctions.size());
                for (AHDatabaseManager.AuctionListing a : val.auctions) encodeAuctionListing(buf, a);
            }
        };
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return TYPE; }
    }
}
