/*
 * Builds one Brigadier tree under the literal ah and routes each branch to a static executor. Each
 * executor reads its arguments, calls AHDatabaseManager and answers the command source with a
 * translatable message key. Only announcements acts on the caller. Backup, import, logs and seller
 * sit behind a requires guard calling method_9259 with 2 and act on a named player or listing.
 * Every executor returns 0 after an error message and a positive number otherwise. A successful
 * import is the only path that also pushes a refresh to open auction menus.
 */
package com.welrolin.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.welrolin.db.AHDatabaseManager;
import com.welrolin.network.AHPackets;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The /ah chat commands: the player's own listing-announcement opt-out, and admin (level 2) backup,
 * import, audit log and listing-seller lookups.
 */
public class AHCommands {
    private static final int LOGS_PAGE_SIZE = 10;

    /**
     * Optional trailing nodes supply the defaults: logs without a page runs page 1, and import
     * without the force literal runs with force false. The page argument has a minimum of 1, so 0
     * or less fails parsing before logs runs. The player and listingId arguments use word(), which
     * stops at whitespace, while file uses string(), so a file name containing spaces can be given
     * in quotes.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("ah")
            .then(class_2170.method_9247("announcements")
                .executes(AHCommands::toggleAnnouncements))
            .then(class_2170.method_9247("backup")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9244("player", StringArgumentType.word())
                    .executes(AHCommands::backup)))
            .then(class_2170.method_9247("import")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9244("player", StringArgumentType.word())
                    .then(class_2170.method_9244("file", StringArgumentType.string())
                        .executes(ctx -> importBackup(ctx, false))
                        .then(class_2170.method_9247("force")
                            .executes(ctx -> importBackup(ctx, true))))))
            .then(class_2170.method_9247("logs")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9244("player", StringArgumentType.word())
                    .executes(ctx -> logs(ctx, 1))
                    .then(class_2170.method_9244("page", IntegerArgumentType.integer(1))
                        .executes(ctx -> logs(ctx, IntegerArgumentType.getInteger(ctx, "page"))))))
            .then(class_2170.method_9247("seller")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9244("listingId", StringArgumentType.word())
                    .executes(AHCommands::seller))));
    }

    /**
     * Flips the opt-out stored under the caller's UUID, so a stored false becomes true and the
     * reverse, and always returns 1.
     */
    private static int toggleAnnouncements(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        UUID uuid = player.method_5667();
        AHDatabaseManager.setListingAnnouncementsDisabled(uuid, !AHDatabaseManager.isListingAnnouncementsDisabled(uuid));
        // The state is read back, so the reply tells what is stored even if the write failed.
        boolean disabled = AHDatabaseManager.isListingAnnouncementsDisabled(uuid);
        ctx.getSource().method_9226(() -> class_2561.method_43471(disabled
            ? "welrolin.msg.announcements_disabled" : "welrolin.msg.announcements_enabled"), false);
        return 1;
    }

    private static int backup(CommandContext<class_2168> ctx) {
        class_2168 source = ctx.getSource();
        String name = StringArgumentType.getString(ctx, "player");
        class_3222 target = source.method_9211().method_3760().method_14566(name);
        // The lookup by typed name only finds online players; anyone else ends the command with 0
        // before the database is touched.
        if (target == null) {
            source.method_9213(class_2561.method_43469("welrolin.msg.player_not_online", name));
            return 0;
        }
        String targetName = target.method_7334().getName();
        // Second-resolution stamp in the server's local time on a 24-hour clock, so 3:04:05 in the
        // afternoon ends in 15-04-05. The same string goes to backupPlayerAH and into the success
        // reply, so the admin is told the exact stamp the backup was made under.
        String ts = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        if (!AHDatabaseManager.backupPlayerAH(target.method_5667(), targetName, ts)) {
            source.method_9213(class_2561.method_43469("welrolin.msg.backup_failed", targetName));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43469("welrolin.msg.backup_success", targetName, ts), false);
        return 1;
    }

    private static int importBackup(CommandContext<class_2168> ctx, boolean force) {
        class_2168 source = ctx.getSource();
        String name = StringArgumentType.getString(ctx, "player");
        String fileName = StringArgumentType.getString(ctx, "file");
        class_3222 target = source.method_9211().method_3760().method_14566(name);
        if (target == null) {
            source.method_9213(class_2561.method_43469("welrolin.msg.player_not_online", name));
            return 0;
        }
        String targetName = target.method_7334().getName();
        // The same folder backupPlayerAH writes to.
        File file = new File(new File("RPG Auction House Backups"), fileName);
        // The manager answers with a status string. SUCCESS and UUID_MISMATCH get their own
        // messages, and any other text is shown verbatim inside the generic failure message; force
        // is passed through untouched.
        String result = AHDatabaseManager.importPlayerAH(target.method_5667(), file, force);
        if ("SUCCESS".equals(result)) {
            source.method_9226(() -> class_2561.method_43469("welrolin.msg.import_success", fileName, targetName), false);
            // Every open auction menu, not only the target's, is refreshed so it shows the
            // imported data; failed imports skip this.
            AHPackets.refreshAllOpenAHMenus();
            return 1;
        }
        if ("UUID_MISMATCH".equals(result)) {
            source.method_9213(class_2561.method_43469("welrolin.msg.import_uuid_mismatch", fileName, targetName));
        } else {
            source.method_9213(class_2561.method_43469("welrolin.msg.import_failed", fileName, result));
        }
        return 0;
    }

    /**
     * The player is only a name handed to the manager, so unlike backup and import no online check
     * is made. The result is the number of lines shown, such as 10 for a full page, or 0 when the
     * manager returns nothing for that page.
     */
    private static int logs(CommandContext<class_2168> ctx, int page) {
        class_2168 source = ctx.getSource();
        String name = StringArgumentType.getString(ctx, "player");
        List<String> lines = AHDatabaseManager.getPlayerAuditLogs(name, page, LOGS_PAGE_SIZE);
        if (lines.isEmpty()) {
            source.method_9213(class_2561.method_43469("welrolin.msg.logs_empty", name, page));
            return 0;
        }
        // The header comes first, then one message per line, so a full page sends 11 messages in
        // order.
        source.method_9226(() -> class_2561.method_43469("welrolin.msg.logs_header", name, page), false);
        for (String line : lines) {
            source.method_9226(() -> class_2561.method_43469("welrolin.msg.logs_entry", line), false);
        }
        return lines.size();
    }

    private static int seller(CommandContext<class_2168> ctx) {
        class_2168 source = ctx.getSource();
        String id = StringArgumentType.getString(ctx, "listingId");
        // A null UUID ends the command with 0. The reply prints the UUID next to the resolved
        // name, so the seller is identified whatever name resolution returns.
        UUID sellerUuid = AHDatabaseManager.getListingSellerAdmin(id);
        if (sellerUuid == null) {
            source.method_9213(class_2561.method_43469("welrolin.msg.seller_not_found", id));
            return 0;
        }
        String sellerName = AHDatabaseManager.resolvePlayerName(sellerUuid);
        source.method_9226(() -> class_2561.method_43469("welrolin.msg.seller_found", id, sellerName, sellerUuid.toString()), false);
        return 1;
    }
}
