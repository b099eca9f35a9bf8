// Stand-in for Minecraft 1.21.1's client launcher (net.minecraft.client.main.Main) with Fabric Loader's
// entrypoint start: runs the mods, starts the integrated server, lets one player type into chat.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rpgwarehouse.storage.RPGWarehouseMod;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

public class Main {
    public static void main(String[] args) throws Exception {
        startMods();
        MinecraftServer server = MinecraftServer.start(Path.of(args.length > 0 ? args[0] : "run/world"));
        String name = args.length > 1 ? args[1] : "Player";
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_310.method_1551().field_1724 = new class_746(uuid, name);
        class_3222 player = server.joinPlayer(name, uuid, args.length > 2 && args[2].equals("op") ? 4 : 0);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.startsWith("/")) {
                try {
                    server.runCommand(player, line.substring(1));
                } catch (RuntimeException e) {
                    System.out.println("Command failed: " + e);
                }
            } else if (!line.isBlank()) {
                System.out.println("<" + name + "> " + line);
            }
        }
        server.leavePlayer(player);
        server.stop();
    }

    /** The warehouse mod's own start, then the "main" and "client" entrypoints of fabric.mod.json. */
    public static void startMods() throws Exception {
        RPGWarehouseMod.init();
        JsonObject entrypoints;
        // Reads only the first fabric.mod.json the class loader finds; Fabric Loader gathers
        // entrypoints from every mod.
        try (Reader r = new InputStreamReader(Main.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        for (String kind : new String[] {"main", "client"}) {
            if (!entrypoints.has(kind)) continue;
            for (JsonElement e : entrypoints.getAsJsonArray(kind)) {
                // Each entry must be a plain class name. Fabric also accepts Class::member
                // references and objects naming an adapter, and it creates entrypoints through a
                // language adapter.
                Object o = Class.forName(e.getAsString()).getDeclaredConstructor().newInstance();
                if (kind.equals("main")) ((ModInitializer) o).onInitialize();
                else ((ClientModInitializer) o).onInitializeClient();
            }
        }
    }
}
