// Stand-in for the RPG Warehouse mod's platform helper (registries, networking, menus), written from
// this mod's calls. Client and server share one process: payloads are encoded and decoded through
// their codecs and handed straight to the other side.
package com.rpgwarehouse.storage.platform;

import com.rpgwarehouse.storage.RPGWarehouseMod;
import io.netty.buffer.Unpooled;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_3929;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class PlatformHelper {
    public interface MenuProvider {
        class_3917<?> getMenuType();
        void writeBuffer(class_9129 buf);
        class_2561 getDisplayName();
        class_1703 createMenu(int syncId, class_1661 inventory);
    }

    public interface MenuFactory<T extends class_1703> {
        T create(int syncId, class_1661 inventory, class_9129 buf);
    }

    private final Map<class_3917<?>, MenuFactory<?>> menuFactories = new HashMap<>();
    private final Map<class_8710.class_9154<?>, class_9139<class_9129, ?>> codecs = new HashMap<>();
    private final Map<class_8710.class_9154<?>, BiConsumer<class_8710, class_3222>> serverReceivers = new HashMap<>();
    private final Map<class_8710.class_9154<?>, BiConsumer<class_8710, class_1657>> clientReceivers = new HashMap<>();
    /** Every payload sent to a player, by player UUID (tests read these). */
    public final Map<UUID, List<class_8710>> sentToPlayers = new HashMap<>();
    private int nextSyncId = 0;

    public Supplier<class_2248> registerBlock(String id, Supplier<? extends class_2248> supplier) {
        class_2248 v = supplier.get();
        return () -> v;
    }

    public Supplier<class_1792> registerItem(String id, Supplier<? extends class_1792> supplier) {
        class_1792 v = class_7923.field_41178.register(id, supplier.get());
        return () -> v;
    }

    public <T extends class_2586> Supplier<class_2591<T>> registerBlockEntity(String id, Supplier<class_2591<T>> supplier) {
        class_2591<T> v = supplier.get();
        return () -> v;
    }

    public <T extends class_1703> Supplier<class_3917<T>> registerMenu(String id, MenuFactory<T> factory) {
        class_3917<T> type = new class_3917<>();
        menuFactories.put(type, factory);
        return () -> type;
    }

    public void registerPlayerJoin(Consumer<class_3222> listener) {
        MinecraftServer.JOIN_LISTENERS.add(listener);
    }

    public <T extends class_8710> void registerS2CPayload(class_8710.class_9154<T> type, class_9139<class_9129, T> codec) {
        codecs.putIfAbsent(type, codec);
    }

    public <T extends class_8710> void registerC2SPayload(class_8710.class_9154<T> type, class_9139<class_9129, T> codec) {
        codecs.putIfAbsent(type, codec);
    }

    @SuppressWarnings("unchecked")
    public <T extends class_8710> void registerServerReceiver(class_8710.class_9154<T> type, class_9139<class_9129, T> codec, BiConsumer<T, class_3222> handler) {
        codecs.putIfAbsent(type, codec);
        serverReceivers.put(type, (p, player) -> handler.accept((T) p, player));
    }

    public <T extends class_8710> void registerClientReceiver(class_8710.class_9154<T> type, class_9139<class_9129, T> codec, BiConsumer<class_8710, class_1657> handler) {
        codecs.putIfAbsent(type, codec);
        clientReceivers.put(type, handler);
    }

    /** Sends from the local client to its player on the integrated server. */
    public void sendToServer(class_8710 payload) {
        class_746 local = class_310.method_1551().field_1724;
        MinecraftServer server = RPGWarehouseMod.currentServer;
        if (local == null || server == null) return;
        class_3222 player = server.method_3760().method_14602(local.method_5667());
        BiConsumer<class_8710, class_3222> receiver = serverReceivers.get(payload.method_56479());
        if (player == null || receiver == null) return;
        receiver.accept(copy(payload), player);
    }

    public void sendToPlayer(class_3222 player, class_8710 payload) {
        class_8710 copy = copy(payload);
        sentToPlayers.computeIfAbsent(player.method_5667(), k -> new ArrayList<>()).add(copy);
        class_746 local = localPlayer(player);
        BiConsumer<class_8710, class_1657> receiver = clientReceivers.get(payload.method_56479());
        if (local != null && receiver != null) receiver.accept(copy, local);
    }

    public void openMenu(class_3222 player, MenuProvider provider) {
        int syncId = nextSyncId = nextSyncId % 100 + 1;
        player.method_7346();
        class_1703 menu = provider.createMenu(syncId, player.method_31548());
        player.field_7512 = menu;
        class_746 local = localPlayer(player);
        MenuFactory<?> factory = menuFactories.get(provider.getMenuType());
        if (local != null && factory != null) {
            class_9129 buf = newBuffer();
            provider.writeBuffer(buf);
            class_1703 clientMenu = factory.create(syncId, local.method_31548(), buf);
            local.field_7512 = clientMenu;
            // As the game's container synchroniser does, server-side slot changes reach the client menu.
            menu.setSlotListener((i, stack) -> clientMenu.field_7761.get(i).method_7673(stack));
            class_3929.openScreen(provider.getMenuType(), clientMenu, local.method_31548(), provider.getDisplayName());
        }
        menu.method_7623();
    }

    /** The local client's player when it is this server player, else null. */
    public class_746 localPlayer(class_3222 player) {
        class_746 local = class_310.method_1551().field_1724;
        return local != null && local.method_5667().equals(player.method_5667()) ? local : null;
    }

    private class_9129 newBuffer() {
        MinecraftServer server = RPGWarehouseMod.currentServer;
        return new class_9129(Unpooled.buffer(), server != null ? server.method_30611() : null);
    }

    @SuppressWarnings("unchecked")
    private class_8710 copy(class_8710 payload) {
        class_9139<class_9129, class_8710> codec = (class_9139<class_9129, class_8710>) codecs.get(payload.method_56479());
        if (codec == null) throw new IllegalStateException("Payload type not registered: " + payload.method_56479());
        class_9129 buf = newBuffer();
        codec.encode(buf, payload);
        return codec.decode(buf);
    }
}
