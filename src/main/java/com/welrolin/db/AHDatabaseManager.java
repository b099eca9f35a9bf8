/*
 * Persists a per-world auction house in SQLite: fixed-price listings, player buy orders, admin
 * server orders, timed auctions with their bid history, per-player inbox messages, categories,
 * display preferences, known player names and an audit log. Listings and auctions are backed by
 * items in the seller's warehouse slot, and the paths that end one (sale, cancel, expiry, buyout,
 * admin action) take the items out of that slot and unlock it through the warehouse API. Goods and
 * money usually reach players as inbox rows, which claimInboxMessage later turns into warehouse
 * items and currency, while bids, buyouts and relist fees are spent at once. init must run first.
 * All methods share one static connection, and apart from importPlayerAH they change rows one
 * statement at a time in auto-commit mode.
 */
package com.welrolin.db;
import com.mojang.authlib.GameProfile;
import com.welrolin.WelroLinMod;
import com.welrolin.network.AHPackets;
import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.api.IWarehouseAPI;
import com.rpgwarehouse.storage.config.ModConfig;
import com.rpgwarehouse.storage.db.DatabaseManager;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_124;
import net.minecraft.class_1738;
import net.minecraft.class_1747;
import net.minecraft.class_1766;
import net.minecraft.class_1770;
import net.minecraft.class_1787;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1811;
import net.minecraft.class_1820;
import net.minecraft.class_1829;
import net.minecraft.class_1835;
import net.minecraft.class_2487;
import net.minecraft.class_2522;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5250;
import net.minecraft.class_5455;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Matches auction listings against buy orders, and expires listings. Server orders are tried
 * first, then player orders. Money and items reach players only as inbox messages, and the
 * seller's warehouse slot is reduced by each quantity that leaves it.
 *
 * Static holder for the shared database connection and file. Public methods check isReady() before
 * querying, while the private helpers assume the caller already did.
 *
 * Admin helpers over one shared static connection. Every lookup goes by the string id, and each
 * public method returns false or null when isReady() fails.
 *
 * Static access layer over one shared JDBC connection. Most reads return an empty list or map when
 * isReady() fails, and SQL errors are printed and swallowed rather than thrown.
 *
 * Static helpers over one shared JDBC connection. Public methods return short status codes such as
 * "BUYOUT_SUCCESS" or "DATABASE_ERROR" rather than throwing, and SQL errors are printed and turned
 * into a failure result.
 *
 * Static store over one shared connection. Each public method first checks isReady and falls back
 * to a neutral result (nothing done, 0, false or "Player") when it is not ready. SQL errors are
 * printed and swallowed, never rethrown.
 */
public class AHDatabaseManager {

    /**
     * Set only by init and read by every query here. isReady treats a null or closed connection as
     * not ready, so an init that fails before the connection opens leaves every public call
     * returning its neutral result.
     */
    private static Connection connection;
    /**
     * Kept so backupCompleteDatabase can copy the database file directly. It stays null until init
     * reaches that step, and the backup returns false while it is null or the file is absent.
     */
    private static File dbFile;

    /**
     * Source of the six random characters in each id that generateUniqueId builds.
     */
    private static final SecureRandom random = new SecureRandom();
    /**
     * 31 symbols: 23 letters without I, L and O, plus the digits 2 to 9. Six picks give 31^6 =
     * 887,503,681 possible ids for each prefix.
     */
    private static final char[] ID_CHARS = "ABCDEFGHJKMNPQRSTUVWXYZ23456789".toCharArray();

    /**
     * Remembers each player's result from isListingAnnouncementsDisabled, so an outbid broadcast
     * does not query player_preferences for every online player on every bid.
     * setListingAnnouncementsDisabled keeps it up to date, and close and clearCache drop entries.
     */
    private static final Map<UUID, Boolean> announcementsPreferenceCache = new ConcurrentHashMap<>();

    // Listing POJO
    public static class Listing {
        /**
         * Eight-character id from generateUniqueId for a sell listing. It holds the buy order or
         * server order id when getActiveListings wraps those rows.
         */
        public final String id;
        public final UUID sellerUuid;
        public final boolean anonymous;
        public final String itemSnbt;
        /**
         * Total listed. With soldQuantity it gives the unsold remainder: 64 listed with 10 sold
         * leaves 54.
         */
        public final int quantity;
        /**
         * Holds filled_quantity for a wrapped buy order. On auto-refill listings, tryRefillListing
         * can lower the stored value again after a sale.
         */
        public final int soldQuantity;
        /**
         * Unit price in currencyGroup. Sorting by "price" in getActiveListings compares this value
         * across listings, buy orders and server orders alike.
         */
        public final long priceEach;
        public final String currencyGroup;
        public final Timestamp startTime;
        public final Timestamp endTime;
        public final String status;
        /**
         * Warehouse tab and slot that hold the listed items. Wrapped buy and server orders have no
         * backing slot, so they carry 0 and 0 here.
         */
        public final int tabIndex;
        public final int slotIndex;
        /**
         * Mutable so getActiveListings can tag rows after construction. It is false for sell
         * listings and true for buy orders and for server orders of type BUY.
         */
        public boolean isBuyOrder = false;
        /**
         * Set only for rows built from server_orders, which have no seller and no warehouse slot.
         */
        public boolean isServerOrder = false;
        /**
         * Read from the migrated auto_refill column. updateListingProgress calls tryRefillListing,
         * which returns without changes unless this flag is set on the row.
         */
        public final boolean autoRefill;

        // Resolved from the seller UUID in the constructor
        public String sellerName = "Player";

        /**
         * Each construction calls resolvePlayerName, which may check the online player list, the
         * server's profile cache or the player_names table. Building a long list therefore costs
         * one such lookup per row whose name is not yet in the memory cache.
         */
        public Listing(String id, UUID sellerUuid, boolean anonymous, String itemSnbt, int quantity, int soldQuantity, long priceEach, String currencyGroup, Timestamp startTime, Timestamp endTime, String status, int tabIndex, int slotIndex, boolean autoRefill) {
            this.id = id;
            this.sellerUuid = sellerUuid;
            this.anonymous = anonymous;
            this.itemSnbt = itemSnbt;
            this.quantity = quantity;
            this.soldQuantity = soldQuantity;
            this.priceEach = priceEach;
            this.currencyGroup = currencyGroup;
            this.startTime = startTime;
            this.endTime = endTime;
            this.status = status;
            this.tabIndex = tabIndex;
            this.slotIndex = slotIndex;
            this.autoRefill = autoRefill;
            this.sellerName = resolvePlayerName(sellerUuid);
        }

        /**
         * Parses a fresh stack from the stored SNBT on each call and applies quantity -
         * soldQuantity to it, so the result stands for the unsold part. snbtToItem gives the empty
         * stack when no server is running or the text does not parse.
         */
        public class_1799 getItemStack() {
            class_1799 stack = snbtToItem(itemSnbt);
            stack.method_7939(quantity - soldQuantity);
            return stack;
        }
    }

    /**
     * Row of buy_orders as read by getPlayerActiveBuyOrders. itemId is a registry id string rather
     * than SNBT, and quantity - filledQuantity is what the buyer still wants.
     */
    public static class BuyOrder {
        public final String id;
        public final UUID buyerUuid;
        public final String itemId;
        public final int quantity;
        public final int filledQuantity;
        /**
         * Unit price the buyer offered. Matching in matchListing and matchBuyOrder may trade lower
         * and send the difference back as an inbox refund.
         */
        public final long priceEach;
        public final String currencyGroup;
        public final Timestamp createdAt;
        public final String status;

        public BuyOrder(String id, UUID buyerUuid, String itemId, int quantity, int filledQuantity, long priceEach, String currencyGroup, Timestamp createdAt, String status) {
            this.id = id;
            this.buyerUuid = buyerUuid;
            this.itemId = itemId;
            this.quantity = quantity;
            this.filledQuantity = filledQuantity;
            this.priceEach = priceEach;
            this.currencyGroup = currencyGroup;
            this.createdAt = createdAt;
            this.status = status;
        }
    }

    // AuctionListing POJO
    public static class AuctionListing {
        /**
         * Shares the id space with listings: generateUniqueId checks the auctions table too, and
         * relistFromInbox gives relisted auctions a PS id.
         */
        public final String id;
        public final UUID sellerUuid;
        public final boolean anonymous;
        public final String itemSnbt;
        /**
         * The whole quantity is sold as one lot, so bids and the buyout price cover the lot rather
         * than each unit.
         */
        public final int quantity;
        public final long startPrice;
        public final String currencyGroup;
        /**
         * Stays 0, with a null currentBidderUuid, until placeBid succeeds, since createAuction
         * inserts 0 and NULL. After that it is the leader's full bid, already taken from their
         * currency.
         */
        public final long currentBid;
        /**
         * Leader at the time of reading. checkExpiredAuctions does not rely on it and picks the
         * winner from auction_bids through determineAuctionWinner.
         */
        public final UUID currentBidderUuid;
        public final Timestamp startTime;
        public final Timestamp endTime;
        public final String status;
        public final int tabIndex;
        public final int slotIndex;

        public String sellerName = "Player";
        /**
         * Not a constructor argument: each reader sets it from buyout_price after construction. 0
         * means no buyout, and buyoutAuction answers NO_BUYOUT for it.
         */
        public long buyoutPrice = 0;

        public AuctionListing(String id, UUID sellerUuid, boolean anonymous, String itemSnbt, int quantity, long startPrice, String currencyGroup, long currentBid, UUID currentBidderUuid, Timestamp startTime, Timestamp endTime, String status, int tabIndex, int slotIndex) {
            this.id = id;
            this.sellerUuid = sellerUuid;
            this.anonymous = anonymous;
            this.itemSnbt = itemSnbt;
            this.quantity = quantity;
            this.startPrice = startPrice;
            this.currencyGroup = currencyGroup;
            this.currentBid = currentBid;
            this.currentBidderUuid = currentBidderUuid;
            this.startTime = startTime;
            this.endTime = endTime;
            this.status = status;
            this.tabIndex = tabIndex;
            this.slotIndex = slotIndex;
            this.sellerName = resolvePlayerName(sellerUuid);
        }

        /**
         * Unlike Listing.getItemStack this does not resize the parsed stack, so the size is
         * whatever the stored SNBT holds.
         */
        public class_1799 getItemStack() {
            return snbtToItem(itemSnbt);
        }

        /**
         * Whole seconds left, truncated and never negative. 90,500 ms left gives 90, and a past
         * end time gives 0 even while the row is still ACTIVE and not yet settled.
         */
        public long getSecondsRemaining() {
            long diff = endTime.getTime() - System.currentTimeMillis();
            return diff <= 0 ? 0 : diff / 1000;
        }
    }

    /**
     * Row of inbox_messages. itemSnbt is null for money-only messages because addInboxMessage
     * stores NULL for an empty stack, and a currencyAmount of 0 means the message carries no
     * money.
     */
    public static class InboxMessage {
        public final int id;
        public final String messageText;
        public final String itemSnbt;
        public final long currencyAmount;
        public final String currencyGroup;
        /**
         * Set once a claim or relist has taken the message. Claimed rows stay in the table until
         * clearClaimedInboxMessages deletes them.
         */
        public final boolean isClaimed;
        public final Timestamp createdAt;
        /**
         * The relist fields are filled after construction by getInboxMessages. A relistPrice of 0,
         * or a null or empty relistCurrency, makes relistFromInbox answer NOT_RELISTABLE.
         */
        public long relistPrice = 0;
        public String relistCurrency = "";
        /**
         * Hours for the new listing or auction. relistFromInbox raises anything below 1 to 1 hour.
         */
        public int relistDuration = 24;
        public boolean relistIsAuction = false;

        public InboxMessage(int id, String messageText, String itemSnbt, long currencyAmount, String currencyGroup, boolean isClaimed, Timestamp createdAt) {
            this.id = id;
            this.messageText = messageText;
            this.itemSnbt = itemSnbt;
            this.currencyAmount = currencyAmount;
            this.currencyGroup = currencyGroup;
            this.isClaimed = isClaimed;
            this.createdAt = createdAt;
        }
    }

    public static void init(Path worldPath) {
        try {
            DatabaseManager.ensureDriverLoaded(worldPath);
            // The directory sits inside the world folder, so each world has its own auction
            // database.
            File dbDir = new File(worldPath.toFile(), "rpg_auction_house");
            if (!dbDir.exists()) {
                dbDir.mkdirs();
            }
            dbFile = new File(dbDir, "auction_db.db");
            // An absolute path makes the JDBC URL independent of the process's working directory.
            String url = "jdbc:sqlite:" + dbFile.getAbsolutePath();
            connection = DatabaseManager.getSQLiteConnection(url);

            // The order matters: tables must exist before categories are seeded, and seeding must
            // finish before the cache is loaded from the category_assignments join.
            createTables();
            seedCategories();
            reloadCategoryCache();

            // WAL mode writes commits to a side file first, which is why backupCompleteDatabase
            // checkpoints before copying. synchronous=NORMAL syncs less often in that mode, and
            // busy_timeout=5000 makes a statement on a locked database wait up to 5 seconds before
            // failing.
            try (Statement walStmt = connection.createStatement()) {
                walStmt.execute("PRAGMA journal_mode=WAL");
                walStmt.execute("PRAGMA synchronous=NORMAL");
                walStmt.execute("PRAGMA busy_timeout=5000");
            }

            System.out.println("[RPG Auction House] SQLite Database initialized successfully.");
        } catch (Exception e) {
            System.err.println("[RPG Auction House] Failed to initialize database:");
            e.printStackTrace();
        }
    }

    /**
     * Guard used by the public methods. A never-opened connection, a closed one and one whose
     * state cannot be read all count as not ready.
     */
    public static boolean isReady() {
        try {
            return connection != null && !connection.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Clears the announcement preference cache even when the connection is already closed. The
     * player name cache and the category cache keep their contents.
     */
    public static void close() {
        announcementsPreferenceCache.clear();
        try {
            if (connection != null && !connection.isClosed()) {
                connection.close();
                System.out.println("[RPG Auction House] SQLite Database connection closed.");
            }
        } catch (SQLException e) {
            System.err.println("[RPG Auction House] Error closing database:");
            e.printStackTrace();
        }
    }

    /**
     * Each CREATE uses IF NOT EXISTS, so running this on an existing file changes nothing. Columns
     * added later come from ALTER TABLE statements whose duplicate-column error on later runs is
     * caught and ignored, which makes each migration repeatable.
     */
    private static void createTables() throws SQLException {
        // One Statement runs every DDL statement. It is closed by try-with-resources even when a
        // CREATE fails, and that failure propagates to init.
        try (Statement stmt = connection.createStatement()) {
            // listings
            stmt.execute("CREATE TABLE IF NOT EXISTS listings (" +
                    "id VARCHAR(8) PRIMARY KEY, " +
                    "seller_uuid VARCHAR(36), " +
                    "anonymous BOOLEAN, " +
                    "item_snbt TEXT, " +
                    "quantity INT, " +
                    "sold_quantity INT, " +
                    "price_each BIGINT, " +
                    "currency_group VARCHAR(32), " +
                    "start_time TIMESTAMP, " +
                    "end_time TIMESTAMP, " +
                    "status VARCHAR(16), " +
                    "tab_index INT, " +
                    "slot_index INT" +
                    ")");
            // Rows created before this column existed read as FALSE through the default, so older
            // listings never auto-refill.
            try {
                stmt.execute("ALTER TABLE listings ADD COLUMN auto_refill BOOLEAN DEFAULT FALSE");
            } catch (SQLException ignored) {}

            // buy_orders
            stmt.execute("CREATE TABLE IF NOT EXISTS buy_orders (" +
                    "id VARCHAR(8) PRIMARY KEY, " +
                    "buyer_uuid VARCHAR(36), " +
                    "item_id VARCHAR(256), " +
                    "quantity INT, " +
                    "filled_quantity INT, " +
                    "price_each BIGINT, " +
                    "currency_group VARCHAR(32), " +
                    "created_at TIMESTAMP, " +
                    "status VARCHAR(16)" +
                    ")");

            // server_orders
            stmt.execute("CREATE TABLE IF NOT EXISTS server_orders (" +
                    "id VARCHAR(8) PRIMARY KEY, " +
                    "item_id VARCHAR(256), " +
                    "type VARCHAR(4), " +
                    "price BIGINT, " +
                    "currency_group VARCHAR(32), " +
                    "created_by_admin VARCHAR(255), " +
                    "status VARCHAR(16) DEFAULT 'ACTIVE'" +
                    ")");

            // transactions
            stmt.execute("CREATE TABLE IF NOT EXISTS transactions (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "listing_id VARCHAR(8), " +
                    "buyer_uuid VARCHAR(36), " +
                    "seller_uuid VARCHAR(36), " +
                    "item_snbt TEXT, " +
                    "price BIGINT, " +
                    "currency_group VARCHAR(32), " +
                    "quantity_sold INT, " +
                    "sold_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +
                    ")");

            // auctions
            stmt.execute("CREATE TABLE IF NOT EXISTS auctions (" +
                    "id VARCHAR(8) PRIMARY KEY, " +
                    "seller_uuid VARCHAR(36), " +
                    "anonymous BOOLEAN, " +
                    "item_snbt TEXT, " +
                    "quantity INT, " +
                    "start_price BIGINT, " +
                    "currency_group VARCHAR(32), " +
                    "current_bid BIGINT DEFAULT 0, " +
                    "current_bidder_uuid VARCHAR(36), " +
                    "start_time TIMESTAMP, " +
                    "end_time TIMESTAMP, " +
                    "status VARCHAR(16), " +
                    "tab_index INT, " +
                    "slot_index INT" +
                    ")");
            // buyout_price defaults to 0 on older rows, which every reader treats as no buyout.
            try {
                stmt.execute("ALTER TABLE auctions ADD COLUMN buyout_price BIGINT DEFAULT 0");
            } catch (SQLException ignored) {}

            // auction_bids
            stmt.execute("CREATE TABLE IF NOT EXISTS auction_bids (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "auction_id VARCHAR(8), " +
                    "bidder_uuid VARCHAR(36), " +
                    "bid_amount BIGINT, " +
                    "bid_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +
                    ")");

            // inbox_messages
            stmt.execute("CREATE TABLE IF NOT EXISTS inbox_messages (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "player_uuid VARCHAR(36), " +
                    "message_text VARCHAR(255), " +
                    "item_snbt TEXT, " +
                    "currency_amount BIGINT DEFAULT 0, " +
                    "currency_group VARCHAR(32), " +
                    "is_claimed BOOLEAN DEFAULT FALSE, " +
                    "created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +
                    ")");
            // The four relist columns let an expired listing or auction be put back up from the
            // inbox with its old price, currency, duration and kind. The short addInboxMessage
            // overload writes 0, NULL, 24 and FALSE, which relistFromInbox rejects.
            try {
                stmt.execute("ALTER TABLE inbox_messages ADD COLUMN relist_price BIGINT DEFAULT 0");
            } catch (SQLException ignored) {}
            try {
                stmt.execute("ALTER TABLE inbox_messages ADD COLUMN relist_currency VARCHAR(32)");
            } catch (SQLException ignored) {}
            try {
                stmt.execute("ALTER TABLE inbox_messages ADD COLUMN relist_duration INT DEFAULT 24");
            } catch (SQLException ignored) {}
            try {
                stmt.execute("ALTER TABLE inbox_messages ADD COLUMN relist_is_auction BOOLEAN DEFAULT FALSE");
            } catch (SQLException ignored) {}

            // categories
            stmt.execute("CREATE TABLE IF NOT EXISTS categories (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "name VARCHAR(64) UNIQUE" +
                    ")");
            // item_id is the primary key, so an item has at most one category. assignCategory
            // upserts on that key, and reloadCategoryCache joins this table to categories by id.
            stmt.execute("CREATE TABLE IF NOT EXISTS category_assignments (" +
                    "item_id VARCHAR(256) PRIMARY KEY, " +
                    "category_id INT, " +
                    "FOREIGN KEY (category_id) REFERENCES categories(id) ON DELETE CASCADE" +
                    ")");

            // ah_audit_logs
            stmt.execute("CREATE TABLE IF NOT EXISTS ah_audit_logs (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "admin_name VARCHAR(255), " +
                    "action VARCHAR(255), " +
                    "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +
                    ")");

            // player_preferences
            stmt.execute("CREATE TABLE IF NOT EXISTS player_preferences (" +
                    "player_uuid VARCHAR(36) PRIMARY KEY, " +
                    "listing_announcements_disabled BOOLEAN DEFAULT FALSE" +
                    ")");

            // player_names — stores player username by UUID
            stmt.execute("CREATE TABLE IF NOT EXISTS player_names (" +
                    "player_uuid VARCHAR(36) PRIMARY KEY, " +
                    "player_name VARCHAR(64)" +
                    ")");
        }
    }

    /**
     * Builds an 8-character id from a prefix and six random symbols. Only "PS" and "AS" are kept
     * as prefixes, and anything else, null included, becomes "PS". It retries while idExists finds
     * the candidate in listings, buy orders, server orders or auctions. When the database is not
     * ready idExists reports the id as free, so the first candidate is returned.
     */
    public static String generateUniqueId(String prefix) {
        if (prefix == null || (!prefix.equals("PS") && !prefix.equals("AS"))) {
            prefix = "PS";
        }

        int attempts = 0;
        while (true) {
            StringBuilder sb = new StringBuilder(8);
            sb.append(prefix);
            for (int i = 0; i < 6; i++) {
                sb.append(ID_CHARS[random.nextInt(ID_CHARS.length)]);
            }
            String candidate = sb.toString();

            attempts++;
            // After 50 collisions it stops drawing random ids and builds one from the clock. That
            // fallback id is not checked with idExists.
            if (attempts > 50) {
                // Keeps the leading six hex digits of the millisecond clock. While the clock value
                // has eleven hex digits, those six change only once every 16^5 = 1,048,576 ms,
                // about 17.5 minutes.
                return prefix + Long.toHexString(System.currentTimeMillis()).toUpperCase().substring(0, 6);
            }

            if (!idExists(candidate)) {
                return candidate;
            }
        }
    }

    /**
     * Each of the four SELECTs gets the same id, one per table, and any row at all means the id is
     * taken. An SQL error or an unready database returns false, which the caller reads as free.
     */
    private static boolean idExists(String id) {
        if (!isReady()) return false;
        try {
            String query = "SELECT 1 FROM listings WHERE id = ? " +
                    "UNION SELECT 1 FROM buy_orders WHERE id = ? " +
                    "UNION SELECT 1 FROM server_orders WHERE id = ? " +
                    "UNION SELECT 1 FROM auctions WHERE id = ?";
            try (PreparedStatement ps = connection.prepareStatement(query)) {
                ps.setString(1, id);
                ps.setString(2, id);
                ps.setString(3, id);
                ps.setString(4, id);
                try (ResultSet rs = ps.executeQuery()) {
                    return rs.next();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Inserts an ACTIVE row with sold_quantity 0 that runs from now for durationHours, then writes
     * an audit entry. It does not move or lock warehouse items, so the caller must already have
     * placed the stack in (tabIndex, slotIndex) and locked it, as relistFromInbox does.
     */
    public static boolean createListing(String id, UUID sellerUuid, boolean anonymous, class_1799 stack, int quantity, long priceEach, String currencyGroup, int durationHours, int tabIndex, int slotIndex, boolean autoRefill) {
        if (!isReady()) return false;
        Timestamp startTime = new Timestamp(System.currentTimeMillis());
        // 3600L makes the product a long, so 24 hours gives 86,400,000 ms and long durations do
        // not overflow int.
        Timestamp endTime = new Timestamp(System.currentTimeMillis() + durationHours * 3600L * 1000L);

        String query = "INSERT INTO listings (id, seller_uuid, anonymous, item_snbt, quantity, sold_quantity, price_each, currency_group, start_time, end_time, status, tab_index, slot_index, auto_refill) " +
                "VALUES (?, ?, ?, ?, ?, 0, ?, ?, ?, ?, 'ACTIVE', ?, ?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, id);
            ps.setString(2, sellerUuid.toString());
            ps.setBoolean(3, anonymous);
            // itemToSnbt returns "" when no server is running, and such a listing later parses
            // back to the empty stack.
            ps.setString(4, itemToSnbt(stack));
            ps.setInt(5, quantity);
            ps.setLong(6, priceEach);
            ps.setString(7, currencyGroup);
            ps.setTimestamp(8, startTime);
            ps.setTimestamp(9, endTime);
            ps.setInt(10, tabIndex);
            ps.setInt(11, slotIndex);
            ps.setBoolean(12, autoRefill);
            ps.executeUpdate();

            String sellerName = AHDatabaseManager.resolvePlayerName(sellerUuid);
            // The audit line names the item by its registry id rather than its display name.
            String itemName = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            String action = String.format("Listing Created: %s listed %d x %s for %d %s each (ID: %s)", sellerName, quantity, itemName, priceEach, currencyGroup, id);
            logAudit(sellerName, action);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Records an ACTIVE order with nothing filled and a created_at from SQLite's
     * CURRENT_TIMESTAMP. It neither takes money nor runs matching; matchBuyOrder does the matching
     * when called. The cancel paths refund remaining * price_each, so the order's full price is
     * collected outside this method.
     */
    public static boolean createBuyOrder(String id, UUID buyerUuid, String itemId, int quantity, long priceEach, String currencyGroup) {
        if (!isReady()) return false;
        String query = "INSERT INTO buy_orders (id, buyer_uuid, item_id, quantity, filled_quantity, price_each, currency_group, created_at, status) " +
                "VALUES (?, ?, ?, ?, 0, ?, ?, CURRENT_TIMESTAMP, 'ACTIVE')";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, id);
            ps.setString(2, buyerUuid.toString());
            ps.setString(3, itemId);
            ps.setInt(4, quantity);
            ps.setLong(5, priceEach);
            ps.setString(6, currencyGroup);
            ps.executeUpdate();

            String buyerName = AHDatabaseManager.resolvePlayerName(buyerUuid);
            String action = String.format("Buy Order Created: %s requested %d x %s for %d %s each (ID: %s)", buyerName, quantity, itemId, priceEach, currencyGroup, id);
            logAudit(buyerName, action);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Counts only ACTIVE listings. relistFromInbox adds activeAuctionsCount to this count and
     * compares the sum with maxAuctionHouseListings. Returns 0 when not ready or on error.
     */
    public static int activeListingsCount(UUID sellerUuid) {
        if (!isReady()) return 0;
        String query = "SELECT COUNT(*) FROM listings WHERE seller_uuid = ? AND status = 'ACTIVE'";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, sellerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt(1);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same pattern for ACTIVE buy orders. Returns 0 on error or when the database is not ready.
     */
    public static int activeBuyOrdersCount(UUID buyerUuid) {
        if (!isReady()) return 0;
        String query = "SELECT COUNT(*) FROM buy_orders WHERE buyer_uuid = ? AND status = 'ACTIVE'";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, buyerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt(1);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Cancels a player's own ACTIVE listing. The status is written first, and an exception there
     * goes to the catch before anything is unlocked or returned. Then the slot is unlocked, the
     * unsold part goes to the inbox and the same count is taken out of the warehouse slot, so the
     * items exist only once. Example: 20 listed and 5 sold send 15 to the inbox and take 15 off
     * the slot.
     */
    public static boolean cancelListing(String id, UUID playerUuid) {
        if (!isReady()) return false;
        String query = "SELECT seller_uuid, item_snbt, quantity, sold_quantity, tab_index, slot_index, status FROM listings WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    UUID seller = UUID.fromString(rs.getString("seller_uuid"));
                    // Another player's listing id returns false without any change.
                    if (!seller.equals(playerUuid)) return false;

                    String status = rs.getString("status");
                    if (!status.equals("ACTIVE")) return false;

                    int qty = rs.getInt("quantity");
                    int sold = rs.getInt("sold_quantity");
                    // Sold units were already taken out of the slot by the matching code, so the
                    // slot holds about this remainder.
                    int remaining = qty - sold;

                    int tab = rs.getInt("tab_index");
                    int slot = rs.getInt("slot_index");
                    String snbt = rs.getString("item_snbt");

                    // Update status
                    updateListingStatus(id, "CANCELLED");

                    // Unlocking comes before the deduction below and happens even when nothing is
                    // left to return.
                    IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                    whApi.unlockSlot(playerUuid, tab, slot);

                    // Return unsold amount to inbox
                    if (remaining > 0) {
                        class_1799 stack = snbtToItem(snbt);
                        // The parsed stack is given the unsold remainder before it goes into the
                        // inbox message.
                        stack.method_7939(remaining);

                        addInboxMessage(playerUuid, "Cancelled listing " + id + ". Returned " + stack.method_7964().getString() + " x" + remaining + " to inbox.", stack, 0L, null);

                        // Deduct from warehouse to prevent duplicate item
                        class_1799 currentWHItem = whApi.getItemInSlot(playerUuid, tab, slot);
                        // An empty slot is left alone, and the inbox copy above has been written
                        // either way.
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(remaining);
                            whApi.setItemInSlot(playerUuid, tab, slot, currentWHItem);
                        }
                    }

                    // The audit entry is written only once the cancel went through.
                    String playerName = AHDatabaseManager.resolvePlayerName(playerUuid);
                    String action = String.format("Listing Cancelled: %s cancelled listing ID %s", playerName, id);
                    logAudit(playerName, action);
                    return true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Cancels a player's own ACTIVE buy order and refunds the unfilled part as an inbox money
     * message. Nothing is refunded when the order is already fully filled, and no audit entry is
     * made.
     */
    public static boolean cancelBuyOrder(String id, UUID playerUuid) {
        if (!isReady()) return false;
        String query = "SELECT buyer_uuid, item_id, quantity, filled_quantity, price_each, currency_group, status FROM buy_orders WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    UUID buyer = UUID.fromString(rs.getString("buyer_uuid"));
                    if (!buyer.equals(playerUuid)) return false;

                    String status = rs.getString("status");
                    if (!status.equals("ACTIVE")) return false;

                    int qty = rs.getInt("quantity");
                    int filled = rs.getInt("filled_quantity");
                    int remaining = qty - filled;
                    long price = rs.getLong("price_each");
                    String currency = rs.getString("currency_group");

                    String update = "UPDATE buy_orders SET status = 'CANCELLED' WHERE id = ?";
                    try (PreparedStatement psUp = connection.prepareStatement(update)) {
                        psUp.setString(1, id);
                        psUp.executeUpdate();
                    }

                    if (remaining > 0) {
                        // int times long gives a long. An order for 10 at 50 with 4 filled refunds
                        // 6 * 50 = 300.
                        long refund = remaining * price;
                        addInboxMessage(playerUuid, "Cancelled buy order " + id + ". Refunded " + refund + " " + currency + ".", class_1799.field_8037, refund, currency);
                    }
                    return true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Minimal SNBT with only the id and a count of 1, for rows that store a registry id instead of
     * full SNBT (buy orders and server orders). Such rows can then become stacks through
     * snbtToItem like listings. If the codec rejects this shape, snbtToItem returns the empty
     * stack and getItemCategory reports Uncategorized.
     */
    public static String makeSimpleItemSnbt(String itemId) {
        class_2487 tag = new class_2487();
        tag.method_10582("id", itemId);
        tag.method_10567("Count", (byte) 1);
        return tag.toString();
    }

    /**
     * Builds the browse list from up to three sources, in order: ACTIVE sell listings, ACTIVE buy
     * orders wrapped as Listing with isBuyOrder set, and ACTIVE server orders unless
     * restrictServerOrdersFromBrowse is on. Each source has its own try, so a failing query loses
     * only that source. Rows are filtered by category in Java and then sorted.
     */
    public static List<Listing> getActiveListings(String search, String category, String sortBy, boolean ascending) {
        List<Listing> list = new ArrayList<>();
        if (!isReady()) {
            return list;
        }

        // 1. Fetch Active Sell Listings
        StringBuilder listingsQuery = new StringBuilder("SELECT id, seller_uuid, anonymous, item_snbt, quantity, sold_quantity, price_each, currency_group, start_time, end_time, status, tab_index, slot_index, auto_refill FROM listings WHERE status = 'ACTIVE'");
        // Runs with no parameters; the only filter in SQL is the ACTIVE status.
        try (PreparedStatement ps = connection.prepareStatement(listingsQuery.toString());
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // The constructor resolves the seller name for each row it builds.
                Listing l = new Listing(
                        rs.getString("id"),
                        UUID.fromString(rs.getString("seller_uuid")),
                        rs.getBoolean("anonymous"),
                        rs.getString("item_snbt"),
                        rs.getInt("quantity"),
                        rs.getInt("sold_quantity"),
                        rs.getLong("price_each"),
                        rs.getString("currency_group"),
                        rs.getTimestamp("start_time"),
                        rs.getTimestamp("end_time"),
                        rs.getString("status"),
                        rs.getInt("tab_index"),
                        rs.getInt("slot_index"),
                        rs.getBoolean("auto_refill")
                );
                l.isBuyOrder = false;
                
                // The filter is skipped for null, empty or "All" in any case. Otherwise
                // getItemCategory of the row's stack must equal the requested name ignoring case,
                // so "weapons" matches "Weapons".
                if (category != null && !category.isEmpty() && !category.equalsIgnoreCase("All")) {
                    if (!getItemCategory(l.getItemStack()).equalsIgnoreCase(category)) {
                        continue;
                    }
                }
                list.add(l);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // 2. Fetch Active Buy Orders
        StringBuilder buyOrdersQuery = new StringBuilder("SELECT id, buyer_uuid, item_id, quantity, filled_quantity, price_each, currency_group, created_at, status FROM buy_orders WHERE status = 'ACTIVE'");
        try (PreparedStatement ps = connection.prepareStatement(buyOrdersQuery.toString());
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                String itemId = rs.getString("item_id");
                // Buy orders store only the registry id, so a one-item SNBT is built for display
                // and category checks.
                String snbt = makeSimpleItemSnbt(itemId);
                
                // A buy order is shown through Listing: sellerUuid carries the buyer, soldQuantity
                // carries filled_quantity, tab and slot are 0, and auto-refill is off since no
                // warehouse slot backs it.
                Listing l = new Listing(
                        rs.getString("id"),
                        UUID.fromString(rs.getString("buyer_uuid")),
                        false,
                        snbt,
                        rs.getInt("quantity"),
                        rs.getInt("filled_quantity"),
                        rs.getLong("price_each"),
                        rs.getString("currency_group"),
                        rs.getTimestamp("created_at"),
                        new Timestamp(rs.getTimestamp("created_at").getTime() + 24L * 3600 * 1000L), // Default 24h expiration for buy order display
                        rs.getString("status"),
                        0,
                        0,
                        false
                );
                // Marked after construction so the display can tell wanted items from items for
                // sale.
                l.isBuyOrder = true;
                l.sellerName = resolvePlayerName(l.sellerUuid);

                if (category != null && !category.isEmpty() && !category.equalsIgnoreCase("All")) {
                    if (!getItemCategory(l.getItemStack()).equalsIgnoreCase(category)) {
                        continue;
                    }
                }
                list.add(l);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // 3. Fetch Active Server Orders (if not restricted)
        if (!ModConfig.get().restrictServerOrdersFromBrowse) {
            // Server orders appear here only when the config allows it; matchListing and
            // matchBuyOrder use them either way.
            String queryServer = "SELECT id, item_id, type, price, currency_group FROM server_orders WHERE status = 'ACTIVE'";
            try (Statement stmt = connection.createStatement();
                 ResultSet rs = stmt.executeQuery(queryServer)) {
                while (rs.next()) {
                    String type = rs.getString("type");
                    // Only "BUY" in any case marks a buy order. Any other type string is shown as
                    // a sell order.
                    boolean isBuy = type.equalsIgnoreCase("BUY");
                    String itemId = rs.getString("item_id");
                    String snbt = makeSimpleItemSnbt(itemId);
                    
                    // The row is built at read time: start is now, end is one year ahead, quantity
                    // is fixed at 9999, nothing is sold and there is no slot.
                    Listing l = new Listing(
                            rs.getString("id"),
                            new UUID(0, 0), // Server UUID
                            false,
                            snbt,
                            9999,
                            0,
                            rs.getLong("price"),
                            rs.getString("currency_group"),
                            new Timestamp(System.currentTimeMillis()),
                            new Timestamp(System.currentTimeMillis() + 365L * 24 * 3600 * 1000L), // Expires one year from now
                            "ACTIVE",
                            0,
                            0,
                            false
                    );
                    l.isBuyOrder = isBuy;
                    l.isServerOrder = true;
                    // Overrides the name that the constructor resolved.
                    l.sellerName = "Server";

                    if (category != null && !category.isEmpty() && !category.equalsIgnoreCase("All")) {
                        if (!getItemCategory(l.getItemStack()).equalsIgnoreCase(category)) {
                            continue;
                        }
                    }
                    list.add(l);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Sort
        if (sortBy != null && !sortBy.isEmpty()) {
            // Sort keys: "price" uses priceEach, "time" uses endTime, and any other non-empty
            // value uses startTime, each honouring ascending. List.sort is stable, so equal keys
            // keep the source order of listings, then buy orders, then server orders.
            if (sortBy.equalsIgnoreCase("price")) {
                list.sort((a, b) -> ascending ? Long.compare(a.priceEach, b.priceEach) : Long.compare(b.priceEach, a.priceEach));
            } else if (sortBy.equalsIgnoreCase("time")) {
                list.sort((a, b) -> ascending ? a.endTime.compareTo(b.endTime) : b.endTime.compareTo(a.endTime));
            } else {
                list.sort((a, b) -> ascending ? a.startTime.compareTo(b.startTime) : b.startTime.compareTo(a.startTime));
            }
        } else {
            // With no sortBy the newest start comes first whatever ascending says. Server orders
            // carry the read time as their start, so they sort ahead of rows created earlier.
            list.sort((a, b) -> b.startTime.compareTo(a.startTime));
        }

        return list;
    }

    /**
     * Only the player's own ACTIVE sell listings, newest first; buy orders and auctions have their
     * own readers.
     */
    public static List<Listing> getPlayerActiveListings(UUID playerUuid) {
        List<Listing> list = new ArrayList<>();
        if (!isReady()) {
            return list;
        }
        String query = "SELECT id, seller_uuid, anonymous, item_snbt, quantity, sold_quantity, price_each, currency_group, start_time, end_time, status, tab_index, slot_index, auto_refill FROM listings WHERE seller_uuid = ? AND status = 'ACTIVE' ORDER BY start_time DESC";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Listing l = new Listing(
                            rs.getString("id"),
                            UUID.fromString(rs.getString("seller_uuid")),
                            rs.getBoolean("anonymous"),
                            rs.getString("item_snbt"),
                            rs.getInt("quantity"),
                            rs.getInt("sold_quantity"),
                            rs.getLong("price_each"),
                            rs.getString("currency_group"),
                            rs.getTimestamp("start_time"),
                            rs.getTimestamp("end_time"),
                            rs.getString("status"),
                            rs.getInt("tab_index"),
                            rs.getInt("slot_index"),
                            rs.getBoolean("auto_refill")
                    );
                    list.add(l);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The player's ACTIVE buy orders, newest first, as BuyOrder rows rather than Listing wrappers.
     */
    public static List<BuyOrder> getPlayerActiveBuyOrders(UUID playerUuid) {
        List<BuyOrder> list = new ArrayList<>();
        if (!isReady()) {
            return list;
        }
        String query = "SELECT id, buyer_uuid, item_id, quantity, filled_quantity, price_each, currency_group, created_at, status FROM buy_orders WHERE buyer_uuid = ? AND status = 'ACTIVE' ORDER BY created_at DESC";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(new BuyOrder(
                            rs.getString("id"),
                            UUID.fromString(rs.getString("buyer_uuid")),
                            rs.getString("item_id"),
                            rs.getInt("quantity"),
                            rs.getInt("filled_quantity"),
                            rs.getLong("price_each"),
                            rs.getString("currency_group"),
                            rs.getTimestamp("created_at"),
                            rs.getString("status")
                    ));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A plain message that relistFromInbox will refuse: relist price 0, no relist currency, 24
     * hours, not an auction.
     */
    public static void addInboxMessage(UUID playerUuid, String messageText, class_1799 item, long currencyAmount, String currencyGroup) {
        addInboxMessage(playerUuid, messageText, item, currencyAmount, currencyGroup, 0, null, 24, false);
    }

    /**
     * Inserts an unclaimed message. item must not be null because it is tested for emptiness, and
     * an empty stack stores NULL SNBT. Nothing is returned, so a failed insert shows only as a
     * printed stack trace and its goods or money are not written.
     */
    public static void addInboxMessage(UUID playerUuid, String messageText, class_1799 item, long currencyAmount, String currencyGroup, long relistPrice, String relistCurrency, int relistDuration, boolean relistIsAuction) {
        if (!isReady()) {
            return;
        }
        String query = "INSERT INTO inbox_messages (player_uuid, message_text, item_snbt, currency_amount, currency_group, is_claimed, relist_price, relist_currency, relist_duration, relist_is_auction) VALUES (?, ?, ?, ?, ?, FALSE, ?, ?, ?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            ps.setString(2, messageText);
            // itemToSnbt also gives "" when no server is running. Such a message later counts as
            // not relistable and skips the deposit in claimInboxMessage.
            ps.setString(3, item.method_7960() ? null : itemToSnbt(item));
            ps.setLong(4, currencyAmount);
            ps.setString(5, currencyGroup);
            ps.setLong(6, relistPrice);
            ps.setString(7, relistCurrency);
            ps.setInt(8, relistDuration);
            ps.setBoolean(9, relistIsAuction);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * All of the player's messages, claimed ones included, newest first by created_at.
     */
    public static List<InboxMessage> getInboxMessages(UUID playerUuid) {
        List<InboxMessage> list = new ArrayList<>();
        if (!isReady()) {
            return list;
        }
        String query = "SELECT id, message_text, item_snbt, currency_amount, currency_group, is_claimed, created_at, relist_price, relist_currency, relist_duration, relist_is_auction FROM inbox_messages WHERE player_uuid = ? ORDER BY created_at DESC";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    InboxMessage msg = new InboxMessage(
                            rs.getInt("id"),
                            rs.getString("message_text"),
                            rs.getString("item_snbt"),
                            rs.getLong("currency_amount"),
                            rs.getString("currency_group"),
                            rs.getBoolean("is_claimed"),
                            rs.getTimestamp("created_at")
                    );
                    // The relist columns are read after construction, and relist_currency may be
                    // NULL.
                    msg.relistPrice = rs.getLong("relist_price");
                    msg.relistCurrency = rs.getString("relist_currency");
                    msg.relistDuration = rs.getInt("relist_duration");
                    msg.relistIsAuction = rs.getBoolean("relist_is_auction");
                    list.add(msg);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Deletes only this player's claimed rows and returns how many went; 0 on error or when not
     * ready.
     */
    public static int clearClaimedInboxMessages(UUID playerUuid) {
        if (!isReady()) {
            return 0;
        }
        String query = "DELETE FROM inbox_messages WHERE player_uuid = ? AND is_claimed = TRUE";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            return ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Turns an unclaimed, relistable inbox item back into a listing or auction for the same
     * player. The steps are: read and check the message, check the listing cap and the fee
     * balance, find a free warehouse slot, claim the message, spend the fee, place and lock the
     * item, insert the row, then match a fixed-price listing. A failure after the claim undoes the
     * earlier steps so the message can be tried again. Returns SUCCESS or a status code.
     */
    public static String relistFromInbox(int messageId, class_3222 player) {
        if (!isReady()) {
            return "DATABASE_ERROR";
        }
        // Both the id and the owner must match, so another player's message id reads as
        // MESSAGE_NOT_FOUND.
        String query = "SELECT item_snbt, is_claimed, relist_price, relist_currency, relist_duration, relist_is_auction FROM inbox_messages WHERE id = ? AND player_uuid = ?";
        String itemSnbt = null;
        boolean isClaimed = false;
        long relistPrice = 0;
        String relistCurrency = null;
        int relistDuration = 24;
        boolean relistIsAuction = false;
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setInt(1, messageId);
            ps.setString(2, player.method_5667().toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    itemSnbt = rs.getString("item_snbt");
                    isClaimed = rs.getBoolean("is_claimed");
                    relistPrice = rs.getLong("relist_price");
                    relistCurrency = rs.getString("relist_currency");
                    relistDuration = rs.getInt("relist_duration");
                    relistIsAuction = rs.getBoolean("relist_is_auction");
                } else {
                    return "MESSAGE_NOT_FOUND";
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return "DATABASE_ERROR";
        }

        // Early exit only; whether this request gets the message is decided later by
        // markInboxClaimed.
        if (isClaimed) {
            return "ALREADY_CLAIMED";
        }
        // Only messages written with a relist price and currency qualify, which
        // checkExpiredListings and checkExpiredAuctions do for unsold items.
        if (itemSnbt == null || itemSnbt.isEmpty() || relistPrice <= 0 || relistCurrency == null || relistCurrency.isEmpty()) {
            return "NOT_RELISTABLE";
        }

        class_1799 stack = snbtToItem(itemSnbt);
        // An SNBT that no longer parses, or any SNBT while no server is running, is refused here.
        if (stack.method_7960()) {
            return "NOT_RELISTABLE";
        }

        // Re-validate server listing caps
        int activeListings = activeListingsCount(player.method_5667());
        int activeAuctions = activeAuctionsCount(player.method_5667());
        // Listings and auctions share one cap. With a cap of 10, seven listings and three auctions
        // already give LISTING_CAP.
        if (activeListings + activeAuctions >= ModConfig.get().maxAuctionHouseListings) {
            return "LISTING_CAP";
        }

        IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
        // A stored duration of 0 or less becomes 1 hour.
        int duration = Math.max(1, relistDuration);
        // Rounded up: 5 hours at a listingFeePerHour of 0.5 gives ceil(2.5) = 3, charged in the
        // relist currency.
        long listingFee = (long) Math.ceil(duration * ModConfig.get().listingFeePerHour);
        
        // Re-validate fee balance
        long balance = whApi.countCurrency(player.method_5667(), relistCurrency);
        // Pre-check only. spendCurrency below can still refuse, and that path releases the claim.
        if (balance < listingFee) {
            return "INSUFFICIENT_FEE";
        }

        // Find free slot to place item in warehouse
        int unlockedTabs = DatabaseManager.getUnlockedTabs(player.method_5667());
        int totalSlots = ModConfig.get().columns * ModConfig.get().rows;
        int foundTab = -1;
        int foundSlot = -1;

        // Scans tabs 0 to unlockedTabs - 1 and slots 0 to columns*rows - 1 in order and takes the
        // first slot that is both empty and unlocked. The break leaves the slot loop, and the
        // foundTab test stops the tab loop.
        for (int t = 0; t < unlockedTabs && foundTab == -1; t++) {
            for (int s = 0; s < totalSlots; s++) {
                class_1799 item = whApi.getItemInSlot(player.method_5667(), t, s);
                if (item.method_7960() && !whApi.isSlotLocked(player.method_5667(), t, s)) {
                    foundTab = t;
                    foundSlot = s;
                    break;
                }
            }
        }

        // Checked before the claim, so a full warehouse leaves the message untouched for a later
        // try.
        if (foundTab == -1) {
            return "WAREHOUSE_FULL";
        }

        // Mark inbox message as claimed so that it becomes deletable
        int claimed = markInboxClaimed(messageId);
        // -1 means the UPDATE failed. 0 means another request claimed the message after the read
        // above, because the UPDATE changes only rows that are still unclaimed.
        if (claimed < 0) {
            return "DATABASE_ERROR";
        }
        if (claimed == 0) {
            return "ALREADY_CLAIMED";
        }

        // Deduct fee
        if (!whApi.spendCurrency(player.method_5667(), relistCurrency, listingFee)) {
            // The fee was not taken, so only the claim is undone. The item is then written into
            // the slot found above without checking it again.
            releaseInboxClaim(messageId);
            return "SPEND_FAILED";
        }

        // Put item into the free warehouse slot
        whApi.setItemInSlot(player.method_5667(), foundTab, foundSlot, stack.method_7972());

        // Relisted auctions also get a PS id.
        String newId = generateUniqueId("PS");
        boolean created;
        if (relistIsAuction) {
            // Lock slot with auction ID
            whApi.lockSlot(player.method_5667(), foundTab, foundSlot, "AUCTION:" + newId);
            // Auction locks carry "AUCTION:" in front of the id, while listing locks use the bare
            // id. The whole stack is offered at relistPrice as the start price, with no buyout and
            // not anonymous, for the duration the fee paid for.
            created = createAuction(newId, player.method_5667(), false, stack, stack.method_7947(), relistPrice, 0, relistCurrency, duration, foundTab, foundSlot);
        } else {
            // Lock slot normally
            whApi.lockSlot(player.method_5667(), foundTab, foundSlot, newId);
            created = createListing(newId, player.method_5667(), false, stack, stack.method_7947(), relistPrice, relistCurrency, duration, foundTab, foundSlot, false);
        }

        // Undo in reverse order: unlock the slot, empty it, refund the fee, release the claim.
        if (!created) {
            whApi.unlockSlot(player.method_5667(), foundTab, foundSlot);
            whApi.setItemInSlot(player.method_5667(), foundTab, foundSlot, class_1799.field_8037);
            whApi.giveCurrency(player.method_5667(), relistCurrency, listingFee);
            releaseInboxClaim(messageId);
            return "DATABASE_ERROR";
        }

        // Fixed-price relists are matched at once against server and player buy orders; auctions
        // wait for bids.
        if (!relistIsAuction) {
            matchListing(newId);
        }

        whApi.syncOpenMenusForPlayer(player.method_5667());
        
        return "SUCCESS";
    }

    /**
     * Claims the message first, then deposits the item, then pays the currency. If the deposit
     * reports -1, the claim is released and WAREHOUSE_FULL returned before any currency is paid,
     * so a retry delivers both.
     */
    public static String claimInboxMessage(int messageId, class_3222 player) {
        if (!isReady()) {
            return "DATABASE_ERROR";
        }
        // The owner is part of the lookup, as in relistFromInbox.
        String query = "SELECT item_snbt, currency_amount, currency_group, is_claimed FROM inbox_messages WHERE id = ? AND player_uuid = ?";
        String itemSnbt = null;
        long currencyAmount = 0;
        String currencyGroup = null;
        boolean isClaimed = false;
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setInt(1, messageId);
            ps.setString(2, player.method_5667().toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    itemSnbt = rs.getString("item_snbt");
                    currencyAmount = rs.getLong("currency_amount");
                    currencyGroup = rs.getString("currency_group");
                    isClaimed = rs.getBoolean("is_claimed");
                } else {
                    return "MESSAGE_NOT_FOUND";
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return "DATABASE_ERROR";
        }

        if (isClaimed) {
            return "ALREADY_CLAIMED";
        }

        IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
        
        // Mark as claimed
        int claimed = markInboxClaimed(messageId);
        // The UPDATE only flips unclaimed rows, so two concurrent claims cannot both pass: the
        // second gets 0 and ALREADY_CLAIMED.
        if (claimed < 0) {
            return "DATABASE_ERROR";
        }
        if (claimed == 0) {
            return "ALREADY_CLAIMED";
        }

        // Deposit item into warehouse
        if (itemSnbt != null && !itemSnbt.isEmpty()) {
            class_1799 stack = snbtToItem(itemSnbt);
            if (!stack.method_7960()) {
                // The whole stored stack goes into one deposit call.
                int res = whApi.depositItemToWarehouse(player, stack);
                if (res == -1) {
                    releaseInboxClaim(messageId);
                    return "WAREHOUSE_FULL";
                }
            }
        }

        // Give currency
        if (currencyAmount > 0 && currencyGroup != null) {
            whApi.giveCurrency(player.method_5667(), currencyGroup, currencyAmount);
        }

        return "SUCCESS";
    }

    /**
     * Returns 1 when this call claimed the row, 0 when it was already claimed or does not exist,
     * and -1 on SQL error. The is_claimed = FALSE condition is what lets only one of two racing
     * claims win.
     */
    private static int markInboxClaimed(int messageId) {
        String update = "UPDATE inbox_messages SET is_claimed = TRUE WHERE id = ? AND is_claimed = FALSE";
        try (PreparedStatement ps = connection.prepareStatement(update)) {
            ps.setInt(1, messageId);
            return ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Clears the flag without conditions. It is called only to undo a claim made earlier in the
     * same request.
     */
    private static void releaseInboxClaim(int messageId) {
        String update = "UPDATE inbox_messages SET is_claimed = FALSE WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(update)) {
            ps.setInt(1, messageId);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expires each ACTIVE listing whose end_time has passed. It marks the row EXPIRED, unlocks the
     * slot, sends the unsold part to the inbox as a relistable message, takes the same count out
     * of the slot, toasts the seller if online, and refreshes the seller's menus. Afterwards all
     * open auction house menus are refreshed, even if the sweep stopped on an error.
     */
    public static void checkExpiredListings() {
        if (!isReady()) return;
        String query = "SELECT id, seller_uuid, item_snbt, quantity, sold_quantity, price_each, currency_group, start_time, end_time, tab_index, slot_index FROM listings WHERE status = 'ACTIVE' AND end_time <= ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            // One cut-off for the whole sweep, taken when the query runs.
            ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
            try (ResultSet rs = ps.executeQuery()) {
                // The warehouse API handle is fetched once and used for every row.
                IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                while (rs.next()) {
                    String id = rs.getString("id");
                    UUID sellerUuid = UUID.fromString(rs.getString("seller_uuid"));
                    String snbt = rs.getString("item_snbt");
                    int qty = rs.getInt("quantity");
                    int sold = rs.getInt("sold_quantity");
                    int remaining = qty - sold;
                    long priceEach = rs.getLong("price_each");
                    String currencyGroup = rs.getString("currency_group");
                    Timestamp startTime = rs.getTimestamp("start_time");
                    Timestamp endTime = rs.getTimestamp("end_time");
                    // The original duration rounded to whole hours, at least 1, is stored for
                    // relisting. A 23 h 40 min listing gives round(23.67) = 24, and missing times
                    // give 24.
                    int durationHours = startTime != null && endTime != null ? Math.max(1, (int) Math.round((endTime.getTime() - startTime.getTime()) / 3600000.0)) : 24;
                    int tab = rs.getInt("tab_index");
                    int slot = rs.getInt("slot_index");

                    // An exception here leaves the loop and ends the sweep, so this row and later
                    // ones stay ACTIVE until the next call.
                    updateListingStatus(id, "EXPIRED");
                    DatabaseManager.unlockSlot(sellerUuid, tab, slot);

                    if (remaining > 0) {
                        class_1799 returnStack = snbtToItem(snbt);
                        returnStack.method_7939(remaining);
                        // The relist fields carry the listing's price, currency and duration, with
                        // relistIsAuction false, so relistFromInbox can put it back up as a
                        // fixed-price listing.
                        addInboxMessage(sellerUuid, "Your listing " + id + " (" + returnStack.method_7964().getString() + " x" + remaining + ") expired. Claim it here.", returnStack, 0L, null, priceEach, currencyGroup, durationHours, false);
                        // The slot loses the same count that went to the inbox; an empty slot is
                        // left as it is.
                        class_1799 currentWHItem = whApi.getItemInSlot(sellerUuid, tab, slot);
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(remaining);
                            DatabaseManager.setItemInSlot(sellerUuid, tab, slot, currentWHItem);
                        }
                        // No toast without a server handle or when the seller is offline; the
                        // inbox message still holds the items.
                        if (WelroLinMod.currentServer != null) {
                            // Looks the seller up among online players by UUID.
                            class_3222 seller = WelroLinMod.currentServer.method_3760().method_14602(sellerUuid);
                            if (seller != null) {
                                AHPackets.sendToast(seller, class_2561.method_43470("§eListing Expired"), class_2561.method_43469("welrolin.toast.listing_expired_desc", returnStack.method_7964()), returnStack);
                            }
                        }
                    } else {
                        // A fully sold listing still gets a notice, with no item and no money.
                        addInboxMessage(sellerUuid, "Your listing " + id + " expired and was fully sold.", class_1799.field_8037, 0L, null);
                    }
                    // Done per listing, so each seller's open menus show the freed slot.
                    whApi.syncOpenMenusForPlayer(sellerUuid);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Runs once after the loop, outside the try.
        AHPackets.refreshAllOpenAHMenus();
    }

    /**
     * Errors go to the caller, which stops before it returns items for a row whose status did not
     * change.
     */
    private static void updateListingStatus(String id, String status) throws SQLException {
        // Changes only the status; counts, slot lock and items are left to the caller.
        String query = "UPDATE listings SET status = ? WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, status);
            ps.setString(2, id);
            ps.executeUpdate();
        }
    }

    /**
     * Sells a listing's unsold remainder. A server BUY order for the same item priced at or above
     * the ask takes everything at the server price and ends the method. Otherwise player buy
     * orders in the listing's currency priced at or above the ask are filled best price first,
     * then oldest first, until the remainder runs out. Money and goods go out as inbox messages,
     * and the listing's slot loses each matched quantity.
     */
    public static void matchListing(String listingId) {
        if (!isReady()) return;

        try {
            // A missing or non-ACTIVE listing returns without doing anything.
            String queryListing = "SELECT seller_uuid, item_snbt, quantity, sold_quantity, price_each, currency_group, status, tab_index, slot_index FROM listings WHERE id = ? AND status = 'ACTIVE'";
            // Declared outside the try so both matching passes can use the values.
            UUID sellerUuid; class_1799 sellStack; int totalQty, soldQty; long priceEach; String currencyGroup; int tabIndex, slotIndex;
            try (PreparedStatement ps = connection.prepareStatement(queryListing)) {
                ps.setString(1, listingId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) return;
                    sellerUuid = UUID.fromString(rs.getString("seller_uuid"));
                    sellStack = snbtToItem(rs.getString("item_snbt"));
                    totalQty = rs.getInt("quantity"); soldQty = rs.getInt("sold_quantity");
                    priceEach = rs.getLong("price_each"); currencyGroup = rs.getString("currency_group");
                    tabIndex = rs.getInt("tab_index"); slotIndex = rs.getInt("slot_index");
                }
            }

            int remainingSell = totalQty - soldQty;
            // Nothing left to sell, as with a listing that sold out earlier.
            if (remainingSell <= 0) return;

            // 1. Server Buys
            String queryServer = "SELECT id, price, created_by_admin FROM server_orders WHERE item_id = ? AND type = 'BUY' AND price >= ? AND status = 'ACTIVE' ORDER BY price DESC";
            // The server query compares item id and price only; the payout is made in the
            // listing's own currency group.
            try (PreparedStatement psServer = connection.prepareStatement(queryServer)) {
                psServer.setString(1, class_7923.field_41178.method_10221(sellStack.method_7909()).toString());
                psServer.setLong(2, priceEach);
                try (ResultSet rsServer = psServer.executeQuery()) {
                    // Only the best server order is used, and it takes the whole remainder: 30
                    // left at a server price of 12 pay 360.
                    if (rsServer.next()) {
                        long serverPrice = rsServer.getLong("price");
                        String serverId = rsServer.getString("id");
                        int matchQty = remainingSell;
                        long payout = matchQty * serverPrice;

                        // The money goes to the seller's inbox as a money-only message, to be
                        // claimed later.
                        addInboxMessage(sellerUuid, "Sold " + sellStack.method_7964().getString() + " x" + matchQty + " to Server Buy Order " + serverId + " for " + payout + " " + currencyGroup + ".", class_1799.field_8037, payout, currencyGroup);
                        if (WelroLinMod.currentServer != null) {
                            class_3222 seller = WelroLinMod.currentServer.method_3760().method_14602(sellerUuid);
                            if (seller != null) AHPackets.sendToast(seller, class_2561.method_43470("§aListing Sold"), class_2561.method_43469("welrolin.toast.listing_sold_server_desc", sellStack.method_7964(), matchQty), sellStack);
                        }
                        
                        IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                        // The sold units leave the seller's slot before the slot is unlocked.
                        class_1799 currentWHItem = whApi.getItemInSlot(sellerUuid, tabIndex, slotIndex);
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(matchQty);
                            DatabaseManager.setItemInSlot(sellerUuid, tabIndex, slotIndex, currentWHItem);
                        }
                        whApi.unlockSlot(sellerUuid, tabIndex, slotIndex);

                        // Recorded with no buyer, at the server's unit price.
                        recordTransaction(listingId, null, sellerUuid, sellStack, serverPrice, currencyGroup, matchQty);
                        // Passing totalQty sets sold_quantity to the full amount, so
                        // updateListingProgress marks the row SOLD. For an auto-refill listing,
                        // tryRefillListing runs inside that call first; if it finds stock it
                        // lowers the sold count and the row stays ACTIVE.
                        updateListingProgress(listingId, totalQty);
                        // Returns before the player buy-order pass.
                        whApi.syncOpenMenusForPlayer(sellerUuid);
                        return;
                    }
                }
            }

            // 2. Player Buy Orders
            String queryBuy = "SELECT id, buyer_uuid, quantity, filled_quantity, price_each FROM buy_orders WHERE item_id = ? AND currency_group = ? AND price_each >= ? AND status = 'ACTIVE' ORDER BY price_each DESC, created_at ASC";
            // Only orders in the listing's currency qualify, highest bid first and, among equal
            // bids, the oldest.
            try (PreparedStatement psBuy = connection.prepareStatement(queryBuy)) {
                psBuy.setString(1, class_7923.field_41178.method_10221(sellStack.method_7909()).toString());
                psBuy.setString(2, currencyGroup);
                psBuy.setLong(3, priceEach);
                try (ResultSet rsBuy = psBuy.executeQuery()) {
                    IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                    // Stops once the remainder reaches 0 or the matching orders run out.
                    while (rsBuy.next() && remainingSell > 0) {
                        String buyOrderId = rsBuy.getString("id");
                        UUID buyerUuid = UUID.fromString(rsBuy.getString("buyer_uuid"));
                        int buyQty = rsBuy.getInt("quantity");
                        int filledQty = rsBuy.getInt("filled_quantity");
                        long buyPriceEach = rsBuy.getLong("price_each");

                        int remainingBuy = buyQty - filledQty;
                        int matchQty = Math.min(remainingSell, remainingBuy);
                        // Trades at the midpoint of ask and bid, rounded down. An ask of 10 and a
                        // bid of 15 give 12, so 4 units pay the seller 48 and refund the buyer 4 *
                        // (15 - 12) = 12.
                        long transactionPrice = (priceEach + buyPriceEach) / 2;
                        long sellerPayout = matchQty * transactionPrice;
                        long buyerRefund = matchQty * (buyPriceEach - transactionPrice);

                        // The slot is reduced per match, before the messages for that match are
                        // written.
                        class_1799 currentWHItem = whApi.getItemInSlot(sellerUuid, tabIndex, slotIndex);
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(matchQty);
                            DatabaseManager.setItemInSlot(sellerUuid, tabIndex, slotIndex, currentWHItem);
                        }

                        // The seller's share arrives as a money-only message.
                        addInboxMessage(sellerUuid, "Sold " + sellStack.method_7964().getString() + " x" + matchQty + " to player for " + sellerPayout + " " + currencyGroup + ".", class_1799.field_8037, sellerPayout, currencyGroup);
                        
                        // The delivery is a separate stack built from the listed item and sized to
                        // the match.
                        class_1799 deliveryStack = sellStack.method_7972();
                        deliveryStack.method_7939(matchQty);
                        // The buyer gets the goods through the inbox, not straight into the
                        // warehouse.
                        addInboxMessage(buyerUuid, "Buy order " + buyOrderId + " filled: Received " + sellStack.method_7964().getString() + " x" + matchQty + ".", deliveryStack, 0L, null);
                        // Zero only when ask equals bid, since the midpoint rounds down: an ask of
                        // 11 and a bid of 12 trade at 11 and refund 1 per unit.
                        if (buyerRefund > 0) {
                            addInboxMessage(buyerUuid, "Buy order " + buyOrderId + " matched at a lower price. Refunded " + buyerRefund + " " + currencyGroup + ".", class_1799.field_8037, buyerRefund, currencyGroup);
                        }
                        
                        // Without a server handle the sale is recorded as offline. With one, an
                        // online seller gets a toast and an offline seller gets the offline
                        // record.
                        if (WelroLinMod.currentServer != null) {
                            class_3222 sellerPlayer = WelroLinMod.currentServer.method_3760().method_14602(sellerUuid);
                            if (sellerPlayer != null) {
                                AHPackets.sendToast(sellerPlayer, class_2561.method_43470("§aListing Sold"), class_2561.method_43469("welrolin.toast.listing_sold_desc", sellStack.method_7964(), matchQty, sellerPayout, currencyGroup), sellStack);
                            } else {
                                DatabaseManager.recordOfflineSale(sellerUuid, "Auction House", sellStack.method_7964().getString(), matchQty, sellerPayout, currencyGroup);
                            }
                            class_3222 buyerPlayer = WelroLinMod.currentServer.method_3760().method_14602(buyerUuid);
                            if (buyerPlayer != null) {
                                AHPackets.sendToast(buyerPlayer, class_2561.method_43470("§aPurchased Item"), class_2561.method_43469("welrolin.toast.purchased_item_desc", sellStack.method_7964(), matchQty), deliveryStack);
                            }
                        } else {
                            DatabaseManager.recordOfflineSale(sellerUuid, "Auction House", sellStack.method_7964().getString(), matchQty, sellerPayout, currencyGroup);
                        }

                        // Adds this match to the order's filled count; reaching the ordered
                        // quantity marks the order FILLED.
                        updateBuyOrderProgress(buyOrderId, filledQty + matchQty, buyQty);
                        recordTransaction(listingId, buyerUuid, sellerUuid, sellStack, transactionPrice, currencyGroup, matchQty);

                        // Running totals, and soldQty is what the finally block writes.
                        remainingSell -= matchQty;
                        soldQty += matchQty;
                    }
                }
            } finally {
                // Written even when nothing matched, in which case it is the unchanged count read
                // earlier, and when an error stops the loop, so the matches already paid out count.
                updateListingProgress(listingId, soldQty);
            }
            // Reached only when no SQLException was thrown in the passes above.
            RPGWarehouseMod.getAPI().syncOpenMenusForPlayer(sellerUuid);
        } catch (SQLException e) { e.printStackTrace(); }
    }

    /**
     * Fills a buy order. A server SELL order for the item priced at or below the bid fills the
     * whole rest at the server price and refunds the difference. Otherwise ACTIVE listings in the
     * same currency priced at or below the bid are used cheapest first, then oldest first, until
     * the order is filled. Server fills create the items, while player fills take them out of the
     * seller's slot.
     */
    public static void matchBuyOrder(String buyOrderId) {
        if (!isReady()) return;
        try {
            String queryBuy = "SELECT buyer_uuid, item_id, quantity, filled_quantity, price_each, currency_group, status FROM buy_orders WHERE id = ? AND status = 'ACTIVE'";
            UUID buyerUuid; String itemId; int totalQty, filledQty; long priceEach; String currencyGroup;
            try (PreparedStatement ps = connection.prepareStatement(queryBuy)) {
                ps.setString(1, buyOrderId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) return;
                    buyerUuid = UUID.fromString(rs.getString("buyer_uuid"));
                    itemId = rs.getString("item_id");
                    totalQty = rs.getInt("quantity");
                    filledQty = rs.getInt("filled_quantity");
                    priceEach = rs.getLong("price_each");
                    currencyGroup = rs.getString("currency_group");
                }
            }

            int remainingBuy = totalQty - filledQty;
            // Orders that are already filled stop here.
            if (remainingBuy <= 0) return;

            // 1. Server Sells
            String queryServer = "SELECT id, price, created_by_admin FROM server_orders WHERE item_id = ? AND type = 'SELL' AND price <= ? AND status = 'ACTIVE' ORDER BY price ASC";
            // Lowest server price first, and only the first row is used.
            try (PreparedStatement psServer = connection.prepareStatement(queryServer)) {
                psServer.setString(1, itemId);
                psServer.setLong(2, priceEach);
                try (ResultSet rsServer = psServer.executeQuery()) {
                    if (rsServer.next()) {
                        long serverPrice = rsServer.getLong("price");
                        String serverId = rsServer.getString("id");
                        // The server fills everything still wanted in one step.
                        int matchQty = remainingBuy;
                        // 8 wanted at a bid of 20 against a server price of 15 refund 8 * 5 = 40.
                        // The server order has no stock count and stays ACTIVE.
                        long refund = matchQty * (priceEach - serverPrice);

                        // The delivery stack is created from the stored registry id.
                        class_1799 item = class_7923.field_41178.method_10223(class_2960.method_60654(itemId)).method_7854();
                        item.method_7939(matchQty);
                        
                        addInboxMessage(buyerUuid, "Buy order " + buyOrderId + " filled: Bought " + item.method_7964().getString() + " x" + matchQty + " from Server Sell Order " + serverId + ".", item, 0L, null);
                        if (refund > 0) addInboxMessage(buyerUuid, "Buy order " + buyOrderId + " matched at server ceiling. Refunded " + refund + " " + currencyGroup + ".", class_1799.field_8037, refund, currencyGroup);
                        
                        if (WelroLinMod.currentServer != null) {
                            class_3222 buyerPlayer = WelroLinMod.currentServer.method_3760().method_14602(buyerUuid);
                            if (buyerPlayer != null) AHPackets.sendToast(buyerPlayer, class_2561.method_43470("§aBuy Order Filled"), class_2561.method_43469("welrolin.toast.buy_order_filled_server_desc", item.method_7964(), matchQty), item);
                        }

                        // There is no listing and no seller, so listing_id and seller_uuid stay
                        // NULL and the audit line names the seller "Server/NPC".
                        recordTransaction(null, buyerUuid, null, item, serverPrice, currencyGroup, matchQty);
                        // Setting filled to the total marks the order FILLED.
                        updateBuyOrderProgress(buyOrderId, totalQty, totalQty);
                        return;
                    }
                }
            }

            // 2. Player Sell Orders
            String querySellAll = "SELECT id, seller_uuid, item_snbt, quantity, sold_quantity, price_each, tab_index, slot_index FROM listings WHERE status = 'ACTIVE' AND currency_group = ? AND price_each <= ? ORDER BY price_each ASC, start_time ASC";
            // Listings store full SNBT, so the query cannot filter by item. Every cheap enough
            // ACTIVE listing in the currency is read, and rows whose registry id differs are
            // skipped in Java. Only the registry id is compared, so stacks with different extra
            // data still match.
            try (PreparedStatement psSell = connection.prepareStatement(querySellAll)) {
                psSell.setString(1, currencyGroup);
                psSell.setLong(2, priceEach);
                try (ResultSet rsSell = psSell.executeQuery()) {
                    IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                    while (rsSell.next() && remainingBuy > 0) {
                        String listingId = rsSell.getString("id");
                        UUID sellerUuid = UUID.fromString(rsSell.getString("seller_uuid"));
                        String snbt = rsSell.getString("item_snbt");
                        class_1799 sellStack = snbtToItem(snbt);
                        String registryId = class_7923.field_41178.method_10221(sellStack.method_7909()).toString();
                        if (!registryId.equals(itemId)) continue;

                        int sellQty = rsSell.getInt("quantity");
                        int soldQty = rsSell.getInt("sold_quantity");
                        long sellPriceEach = rsSell.getLong("price_each");
                        int tabIndex = rsSell.getInt("tab_index");
                        int slotIndex = rsSell.getInt("slot_index");

                        int remainingSell = sellQty - soldQty;
                        // Never more than the listing has left or the order still wants.
                        int matchQty = Math.min(remainingBuy, remainingSell);
                        // Midpoint rounded down: an ask of 8 and a bid of 11 trade at 9, so 5
                        // units pay the seller 45 and refund the buyer 5 * 2 = 10.
                        long transactionPrice = (sellPriceEach + priceEach) / 2;
                        long sellerPayout = matchQty * transactionPrice;
                        long buyerRefund = matchQty * (priceEach - transactionPrice);

                        class_1799 currentWHItem = whApi.getItemInSlot(sellerUuid, tabIndex, slotIndex);
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(matchQty);
                            DatabaseManager.setItemInSlot(sellerUuid, tabIndex, slotIndex, currentWHItem);
                            // Only this branch syncs the seller's menus right away, and only when
                            // the slot still held items.
                            whApi.syncOpenMenusForPlayer(sellerUuid);
                        }

                        // Each seller gets a separate money-only message per match.
                        addInboxMessage(sellerUuid, "Sold " + sellStack.method_7964().getString() + " x" + matchQty + " to player for " + sellerPayout + " " + currencyGroup + ".", class_1799.field_8037, sellerPayout, currencyGroup);
                        
                        class_1799 deliveryStack = sellStack.method_7972();
                        deliveryStack.method_7939(matchQty);
                        // The buyer's goods for this match arrive as their own inbox message.
                        addInboxMessage(buyerUuid, "Buy order " + buyOrderId + " filled: Received " + sellStack.method_7964().getString() + " x" + matchQty + ".", deliveryStack, 0L, null);
                        if (buyerRefund > 0) addInboxMessage(buyerUuid, "Buy order " + buyOrderId + " matched at a lower price. Refunded " + buyerRefund + " " + currencyGroup + ".", class_1799.field_8037, buyerRefund, currencyGroup);
                        
                        if (WelroLinMod.currentServer != null) {
                            class_3222 sellerPlayer = WelroLinMod.currentServer.method_3760().method_14602(sellerUuid);
                            if (sellerPlayer != null) {
                                AHPackets.sendToast(sellerPlayer, class_2561.method_43470("§aListing Sold"), class_2561.method_43469("welrolin.toast.listing_sold_desc", sellStack.method_7964(), matchQty, sellerPayout, currencyGroup), sellStack);
                            } else {
                                // Offline sellers get an offline sale record instead of a toast.
                                DatabaseManager.recordOfflineSale(sellerUuid, "Auction House", sellStack.method_7964().getString(), matchQty, sellerPayout, currencyGroup);
                            }
                            class_3222 buyerPlayer = WelroLinMod.currentServer.method_3760().method_14602(buyerUuid);
                            if (buyerPlayer != null) {
                                AHPackets.sendToast(buyerPlayer, class_2561.method_43470("§aBuy Order Filled"), class_2561.method_43469("welrolin.toast.purchased_item_desc", sellStack.method_7964(), matchQty), deliveryStack);
                            }
                        } else {
                            DatabaseManager.recordOfflineSale(sellerUuid, "Auction House", sellStack.method_7964().getString(), matchQty, sellerPayout, currencyGroup);
                        }

                        // Marks the listing SOLD once it reaches its quantity, which also unlocks
                        // the slot. For auto-refill listings the refill may run first.
                        updateListingProgress(listingId, soldQty + matchQty);
                        recordTransaction(listingId, buyerUuid, sellerUuid, sellStack, transactionPrice, currencyGroup, matchQty);

                        // filledQty feeds the finally block below.
                        remainingBuy -= matchQty;
                        filledQty += matchQty;
                    }
                }
            } finally {
                // Written even when nothing matched, when the count is unchanged, and when an
                // error stops the loop, so the matches already delivered count.
                updateBuyOrderProgress(buyOrderId, filledQty, totalQty);
            }
        } catch (SQLException e) { e.printStackTrace(); }
    }

    /**
     * Writes the new sold count, then lets tryRefillListing pull matching stock back into the
     * slot, which lowers sold_quantity. It then re-reads the row and sets SOLD when sold reaches
     * quantity, else ACTIVE, unlocking the slot on SOLD. Because the status comes from the
     * re-read, a refill keeps the listing on sale. Errors are printed, not thrown.
     */
    private static void updateListingProgress(String listingId, int soldQty) {
        try {
            String updateQuery = "UPDATE listings SET sold_quantity = ? WHERE id = ?";
            try (PreparedStatement ps = connection.prepareStatement(updateQuery)) {
                ps.setInt(1, soldQty);
                ps.setString(2, listingId);
                ps.executeUpdate();
            }

            // Try to refill the listing after the sale
            tryRefillListing(listingId);

            // Read after the refill so the status reflects any refilled stock.
            String checkQuery = "SELECT quantity, sold_quantity, seller_uuid, tab_index, slot_index FROM listings WHERE id = ?";
            int total = 0;
            int finalSold = 0;
            UUID sellerUuid = null;
            int tabIndex = 0;
            int slotIndex = 0;
            try (PreparedStatement ps = connection.prepareStatement(checkQuery)) {
                ps.setString(1, listingId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        total = rs.getInt("quantity");
                        finalSold = rs.getInt("sold_quantity");
                        sellerUuid = UUID.fromString(rs.getString("seller_uuid"));
                        tabIndex = rs.getInt("tab_index");
                        slotIndex = rs.getInt("slot_index");
                    }
                }
            }

            // 64 listed and 64 sold with no refill gives SOLD. If 20 are refilled, sold drops to
            // 44 and the row stays ACTIVE.
            String status = (finalSold >= total) ? "SOLD" : "ACTIVE";
            String updateStatusQuery = "UPDATE listings SET status = ? WHERE id = ?";
            try (PreparedStatement ps = connection.prepareStatement(updateStatusQuery)) {
                ps.setString(1, status);
                ps.setString(2, listingId);
                ps.executeUpdate();
            }

            if (status.equals("SOLD")) {
                // Unlock the seller's warehouse slot once the listing is sold out
                IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                whApi.unlockSlot(sellerUuid, tabIndex, slotIndex);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes count and status together: 10 of 10 gives FILLED, 9 of 10 stays ACTIVE.
     */
    private static void updateBuyOrderProgress(String buyOrderId, int filledQty, int totalQty) {
        String query = "UPDATE buy_orders SET filled_quantity = ?, status = ? WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setInt(1, filledQty);
            ps.setString(2, (filledQty >= totalQty) ? "FILLED" : "ACTIVE");
            ps.setString(3, buyOrderId);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * price is a unit price, and the audit line shows price * qty: 5 units at 12 log a total of
     * 60. A null buyer or seller is stored as NULL and named "Server/NPC" in the log, which is
     * filed under "AHSystem".
     */
    private static void recordTransaction(String listingId, UUID buyerUuid, UUID sellerUuid, class_1799 stack, long price, String currencyGroup, int qty) {
        String query = "INSERT INTO transactions (listing_id, buyer_uuid, seller_uuid, item_snbt, price, currency_group, quantity_sold) VALUES (?, ?, ?, ?, ?, ?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, listingId);
            ps.setString(2, buyerUuid == null ? null : buyerUuid.toString());
            ps.setString(3, sellerUuid == null ? null : sellerUuid.toString());
            // getAveragePrices later reads only the item id from this SNBT; the count comes from
            // quantity_sold.
            ps.setString(4, itemToSnbt(stack));
            ps.setLong(5, price);
            ps.setString(6, currencyGroup);
            ps.setInt(7, qty);
            ps.executeUpdate();

            // Write the trade to the audit log
            String buyerName = resolvePlayerName(buyerUuid);
            String sellerName = resolvePlayerName(sellerUuid);
            String itemName = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            String logMsg = "Trade: " + buyerName + " bought " + qty + " x " + itemName + " from " + sellerName + " for " + (price * qty) + " " + currencyGroup + " (Listing ID: " + (listingId == null ? "N/A" : listingId) + ")";
            logAudit("AHSystem", logMsg);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates an ACTIVE server order with an AS id. The type is upper-cased so the matching
     * queries, which compare with 'BUY' and 'SELL', find it.
     */
    public static boolean addServerOrder(String itemId, String type, long price, String currencyGroup, String adminName) {
        if (!isReady()) return false;
        String id = generateUniqueId("AS");
        String query = "INSERT INTO server_orders (id, item_id, type, price, currency_group, created_by_admin) VALUES (?, ?, ?, ?, ?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, id);
            ps.setString(2, itemId);
            ps.setString(3, type.toUpperCase());
            ps.setLong(4, price);
            ps.setString(5, currencyGroup);
            ps.setString(6, adminName);
            ps.executeUpdate();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sets every order for that item and type to INACTIVE in one statement. Returns true when at
     * least one row matched, whatever its previous status was.
     */
    public static boolean removeServerOrder(String itemId, String type) {
        if (!isReady()) return false;
        String query = "UPDATE server_orders SET status = 'INACTIVE' WHERE item_id = ? AND type = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, itemId);
            ps.setString(2, type.toUpperCase());
            int affected = ps.executeUpdate();
            return affected > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Encodes with the running server's registries; an empty stack or no server gives "". The
     * server handle here comes from RPGWarehouseMod, not WelroLinMod.
     */
    public static String itemToSnbt(class_1799 stack) {
        if (stack.method_7960()) return "";
        if (RPGWarehouseMod.currentServer == null) return "";
        class_5455.class_6890 registries = RPGWarehouseMod.currentServer.method_30611();
        return stack.method_57358(registries).toString();
    }

    /**
     * Copies the database file into "RPG Auction House Backups" under the working directory, named
     * after serverTime. Files.copy without options throws when the target exists, so a second
     * backup with the same serverTime returns false.
     */
    public static boolean backupCompleteDatabase(String serverTime) {
        try {
            File backupFolder = new File("RPG Auction House Backups");
            if (!backupFolder.exists()) {
                backupFolder.mkdirs();
            }
            File backupFile = new File(backupFolder, "Player-AH-Backup-complete-" + serverTime + ".db");
            // Checked before the checkpoint, so a missing file never touches the connection.
            if (dbFile == null || !dbFile.exists()) {
                return false;
            }
            // Recent commits sit in the WAL file until they are checkpointed into the database file.
            try (Statement st = connection.createStatement()) {
                st.execute("PRAGMA wal_checkpoint(FULL)");
            }
            // Copies while the connection stays open. Commits made after the checkpoint go to the
            // WAL file and are not in the copy.
            Files.copy(dbFile.toPath(), backupFile.toPath());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Parses the text, then decodes a stack with the server's registries. Null or empty text, no
     * server, and any parse or decode failure all give the empty stack, with a message printed for
     * failures. Callers test the result for emptiness, never for null.
     */
    public static class_1799 snbtToItem(String snbt) {
        if (snbt == null || snbt.isEmpty()) return class_1799.field_8037;
        if (RPGWarehouseMod.currentServer == null) return class_1799.field_8037;
        try {
            class_2487 tag = class_2522.method_10718(snbt);
            class_5455.class_6890 registries = RPGWarehouseMod.currentServer.method_30611();
            return class_1799.method_57360(registries, tag).orElse(class_1799.field_8037);
        } catch (Exception e) {
            System.err.println("[RPG Auction House] Failed to parse item SNBT: " + e.getMessage());
            return class_1799.field_8037;
        }
    }

    /**
     * The file line is written first, even when the database is not ready, so the audit file can
     * hold entries the table lacks.
     */
    public static void logAudit(String adminName, String action) {
        writeLogToFile(adminName, action);
        if (!isReady()) return;
        String query = "INSERT INTO ah_audit_logs (admin_name, action) VALUES (?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, adminName);
            ps.setString(2, action);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages start at 1: page 3 with size 10 skips 20 rows. Each line reads "[time] Admin <name>:
     * <action>" with the time in the JVM's default zone, and the "Admin" prefix appears for player
     * and system entries too.
     */
    public static List<String> getAuditLogs(int page, int pageSize) {
        List<String> logs = new ArrayList<>();
        if (!isReady()) return logs;
        int offset = (page - 1) * pageSize;
        String query = "SELECT admin_name, action, timestamp FROM ah_audit_logs ORDER BY timestamp DESC LIMIT ? OFFSET ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setInt(1, pageSize);
            ps.setInt(2, offset);
            try (ResultSet rs = ps.executeQuery()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                while (rs.next()) {
                    String admin = rs.getString("admin_name");
                    String action = rs.getString("action");
                    Timestamp ts = rs.getTimestamp("timestamp");
                    logs.add(String.format("[%s] Admin %s: %s", sdf.format(new Date(ts.getTime())), admin, action));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return logs;
    }

    /**
     * Case-insensitive. It matches entries whose action contains the name anywhere, so "ab" also
     * matches "abc", or whose actor equals it. % and _ in the name act as LIKE wildcards.
     */
    public static List<String> getPlayerAuditLogs(String playerName, int page, int pageSize) {
        List<String> logs = new ArrayList<>();
        if (!isReady()) return logs;
        int offset = (page - 1) * pageSize;
        String query = "SELECT admin_name, action, timestamp FROM ah_audit_logs WHERE LOWER(action) LIKE ? OR LOWER(admin_name) = ? ORDER BY timestamp DESC LIMIT ? OFFSET ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, "%" + playerName.toLowerCase() + "%");
            ps.setString(2, playerName.toLowerCase());
            ps.setInt(3, pageSize);
            ps.setInt(4, offset);
            try (ResultSet rs = ps.executeQuery()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                while (rs.next()) {
                    String admin = rs.getString("admin_name");
                    String action = rs.getString("action");
                    Timestamp ts = rs.getTimestamp("timestamp");
                    logs.add(String.format("[%s] Admin %s: %s", sdf.format(new Date(ts.getTime())), admin, action));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return logs;
    }

    /**
     * Fails when the name already exists because of the UNIQUE column, and that error is not
     * printed. The cache is not reloaded, since it holds only item assignments and a new category
     * has none.
     */
    public static boolean createCategory(String name) {
        if (!isReady()) return false;
        String query = "INSERT INTO categories (name) VALUES (?)";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, name);
            ps.executeUpdate();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Reloads the cache only when a row was actually removed.
     */
    public static boolean deleteCategory(String name) {
        if (!isReady()) return false;
        String query = "DELETE FROM categories WHERE name = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, name);
            int affected = ps.executeUpdate();
            boolean deleted = affected > 0;
            if (deleted) {
                reloadCategoryCache();
            }
            return deleted;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Finds the category id, creating the category and reading the id again when it does not
     * exist. It then upserts the item's assignment, replacing any earlier one, and reloads the
     * whole cache.
     */
    public static boolean assignCategory(String itemId, String categoryName) {
        if (!isReady()) return false;
        try {
            int categoryId = -1;
            String queryCat = "SELECT id FROM categories WHERE name = ?";
            try (PreparedStatement ps = connection.prepareStatement(queryCat)) {
                ps.setString(1, categoryName);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        categoryId = rs.getInt("id");
                    }
                }
            }

            // createCategory's result is not used; the second lookup decides whether an id exists.
            if (categoryId == -1) {
                createCategory(categoryName);
                // Get created id
                try (PreparedStatement ps = connection.prepareStatement(queryCat)) {
                    ps.setString(1, categoryName);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            categoryId = rs.getInt("id");
                        }
                    }
                }
            }

            // Still no id after creating means the category could not be made, and nothing is
            // assigned.
            if (categoryId == -1) return false;

            // ON CONFLICT on the item_id key turns a second assignment into an update, so an item
            // moves between categories rather than getting two.
            String merge = "INSERT INTO category_assignments (item_id, category_id) VALUES (?, ?) ON CONFLICT(item_id) DO UPDATE SET category_id = excluded.category_id";
            try (PreparedStatement ps = connection.prepareStatement(merge)) {
                ps.setString(1, itemId);
                ps.setInt(2, categoryId);
                ps.executeUpdate();
            }

            reloadCategoryCache();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Names in ascending order.
     */
    public static List<String> getCategories() {
        List<String> list = new ArrayList<>();
        if (!isReady()) return list;
        String query = "SELECT name FROM categories ORDER BY name ASC";
        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery(query)) {
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * One formatted line per ACTIVE server order, with the creating admin's name.
     */
    public static List<String> getServerOrdersList() {
        List<String> list = new ArrayList<>();
        if (!isReady()) return list;
        String query = "SELECT id, item_id, type, price, currency_group, created_by_admin FROM server_orders WHERE status = 'ACTIVE'";
        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery(query)) {
            while (rs.next()) {
                list.add(String.format("ID: %s | Item: %s | Type: %s | Price: %d %s | Admin: %s",
                        rs.getString("id"),
                        rs.getString("item_id"),
                        rs.getString("type"),
                        rs.getLong("price"),
                        rs.getString("currency_group"),
                        rs.getString("created_by_admin")));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * DISTINCT lists each item once, even when it has both a BUY and a SELL order.
     */
    public static List<String> getActiveServerOrderItems() {
        List<String> list = new ArrayList<>();
        if (!isReady()) return list;
        String query = "SELECT DISTINCT item_id FROM server_orders WHERE status = 'ACTIVE'";
        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery(query)) {
            while (rs.next()) {
                list.add(rs.getString("item_id"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Sells items from an inventory slot or an unlocked warehouse slot straight into an ACTIVE
     * player buy order or server BUY order with the same registry id. The amount is the smallest
     * of the stack size, requestedQty and, for player orders, what is still wanted. The items
     * leave first, then the seller's payout at the order's full unit price goes to their inbox,
     * and a player buyer gets the items there too. Unlike matchListing there is no midpoint price
     * and no refund.
     */
    public static boolean fulfillBuyOrder(class_3222 player, String orderId, boolean isServerOrder, int tabIndex, int slotIndex, boolean isFromInventory, int requestedQty) {
        if (!isReady()) return false;
        IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
        
        // Negative slots are refused. Inventory slots must be below the container size, and
        // warehouse tabs must not be negative; upper bounds for the warehouse are left to its API.
        if (slotIndex < 0) return false;
        if (isFromInventory) {
            if (slotIndex >= player.method_31548().method_5439()) return false;
        } else if (tabIndex < 0) {
            return false;
        }

        // Retrieve item being sold from inventory or warehouse
        class_1799 stack;
        if (isFromInventory) {
            stack = player.method_31548().method_5438(slotIndex);
        } else {
            stack = whApi.getItemInSlot(player.method_5667(), tabIndex, slotIndex);
        }
        // An empty source slot sells nothing, and a locked warehouse slot, which backs a listing
        // or auction, is refused next.
        if (stack.method_7960()) return false;

        // Prevent fulfilling if the slot is locked in the warehouse
        if (!isFromInventory && whApi.isSlotLocked(player.method_5667(), tabIndex, slotIndex)) {
            return false;
        }

        // Compared against the order's stored item id; only the registry id has to match.
        String registryId = class_7923.field_41178.method_10221(stack.method_7909()).toString();

        // Query order details
        UUID buyerUuid = null;
        long priceEach = 0L;
        String currencyGroup = "";
        int qtyToFulfill = 0;

        if (isServerOrder) {
            String query = "SELECT item_id, price, currency_group FROM server_orders WHERE id = ? AND type = 'BUY' AND status = 'ACTIVE'";
            try (PreparedStatement ps = connection.prepareStatement(query)) {
                ps.setString(1, orderId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        String orderItemId = rs.getString("item_id");
                        if (!orderItemId.equals(registryId)) {
                            player.method_43496(class_2561.method_43471("welrolin.msg.item_mismatch_server"));
                            return false;
                        }
                        priceEach = rs.getLong("price");
                        currencyGroup = rs.getString("currency_group");
                        // Server orders limit nothing beyond the stack and the request. A request
                        // of 0 or less returns false without a message.
                        qtyToFulfill = Math.min(stack.method_7947(), requestedQty);
                        if (qtyToFulfill <= 0) {
                            return false;
                        }
                    } else {
                        player.method_43496(class_2561.method_43471("welrolin.msg.server_order_inactive"));
                        return false;
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String query = "SELECT buyer_uuid, item_id, quantity, filled_quantity, price_each, currency_group FROM buy_orders WHERE id = ? AND status = 'ACTIVE'";
            try (PreparedStatement ps = connection.prepareStatement(query)) {
                ps.setString(1, orderId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        String orderItemId = rs.getString("item_id");
                        if (!orderItemId.equals(registryId)) {
                            player.method_43496(class_2561.method_43471("welrolin.msg.item_mismatch_buy"));
                            return false;
                        }
                        buyerUuid = UUID.fromString(rs.getString("buyer_uuid"));
                        priceEach = rs.getLong("price_each");
                        currencyGroup = rs.getString("currency_group");
                        int quantity = rs.getInt("quantity");
                        int filledQuantity = rs.getInt("filled_quantity");
                        int remaining = quantity - filledQuantity;
                        // A stack of 64 with 10 still wanted and 20 requested sells 10.
                        qtyToFulfill = Math.min(Math.min(stack.method_7947(), remaining), requestedQty);
                        if (qtyToFulfill <= 0) {
                            player.method_43496(class_2561.method_43471("welrolin.msg.buy_order_filled_invalid"));
                            return false;
                        }
                    } else {
                        player.method_43496(class_2561.method_43471("welrolin.msg.buy_order_inactive"));
                        return false;
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            }
        }

        // Compute the seller's payout
        long sellerPayout = qtyToFulfill * priceEach;

        // Remove the sold quantity from the seller's inventory or warehouse slot
        if (isFromInventory) {
            // Works on a copy and writes it back; in the inventory, a copy reduced to nothing is
            // replaced by the empty stack.
            class_1799 copy = stack.method_7972();
            copy.method_7934(qtyToFulfill);
            player.method_31548().method_5447(slotIndex, copy.method_7960() ? class_1799.field_8037 : copy);
            player.field_7512.method_7623();
        } else {
            class_1799 copy = stack.method_7972();
            copy.method_7934(qtyToFulfill);
            // The warehouse copy is written back even when it is now empty.
            whApi.setItemInSlot(player.method_5667(), tabIndex, slotIndex, copy);
        }
        // Send a notification to the Seller's Inbox to collect the payout currency
        addInboxMessage(player.method_5667(),
                "Sold " + stack.method_7964().getString() + " x" + qtyToFulfill + " for " + sellerPayout + " " + currencyGroup + ".",
                class_1799.field_8037,
                sellerPayout,
                currencyGroup);

        // The payout above used the order's unit price: 10 units at 25 pay 250. Server sales then
        // have no buyer and no listing in the transaction row.
        if (isServerOrder) {
            // Automatic trade audit log output
            recordTransaction(null, null, player.method_5667(), stack, priceEach, currencyGroup, qtyToFulfill);
            player.method_43496(class_2561.method_43469("welrolin.msg.sold_server_success", qtyToFulfill, stack.method_7964()));
            AHPackets.sendToast(player, 
                class_2561.method_43471("welrolin.toast.listing_sold_title"),
                class_2561.method_43469("welrolin.toast.listing_sold_server_desc", stack.method_7964(), qtyToFulfill),
                stack);
            player.method_17356(class_3417.field_14627, class_3419.field_15248, 1.0f, 1.0f);
        } else {
            // Buyer receives the delivered items through the inbox
            class_1799 deliveryStack = stack.method_7972();
            // The buyer receives a copy of the sold item sized to the amount sold; the seller's
            // stack was reduced above.
            deliveryStack.method_7939(qtyToFulfill);
            addInboxMessage(buyerUuid,
                    "Buy order " + orderId + " filled: Received " + stack.method_7964().getString() + " x" + qtyToFulfill + ".",
                    deliveryStack,
                    0L,
                    null);

            // Update database fill progress and order status directly
            try {
                // Re-reads the counts instead of reusing those read earlier, adds the sold amount
                // and writes the status inline. An error here is printed, and the sale still
                // completes.
                String selectQuery = "SELECT quantity, filled_quantity FROM buy_orders WHERE id = ?";
                int total = 0;
                int filled = 0;
                try (PreparedStatement ps = connection.prepareStatement(selectQuery)) {
                    ps.setString(1, orderId);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            total = rs.getInt("quantity");
                            filled = rs.getInt("filled_quantity");
                        }
                    }
                }
                int newFilled = filled + qtyToFulfill;
                // 7 filled of 10 plus 3 sold makes 10, which gives FILLED.
                String status = (newFilled >= total) ? "FILLED" : "ACTIVE";
                String updateQuery = "UPDATE buy_orders SET filled_quantity = ?, status = ? WHERE id = ?";
                try (PreparedStatement ps = connection.prepareStatement(updateQuery)) {
                    ps.setInt(1, newFilled);
                    ps.setString(2, status);
                    ps.setString(3, orderId);
                    ps.executeUpdate();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
                // Automatic trade audit log output
                recordTransaction(null, buyerUuid, player.method_5667(), stack, priceEach, currencyGroup, qtyToFulfill);
                // The transaction row has no listing id, since the sale did not go through a
                // listing.
                player.method_43496(class_2561.method_43469("welrolin.msg.sold_player_success", qtyToFulfill, stack.method_7964()));
                AHPackets.sendToast(player, 
                class_2561.method_43471("welrolin.toast.listing_sold_title"),
                class_2561.method_43469("welrolin.toast.listing_sold_player_desc", stack.method_7964(), qtyToFulfill),
                stack);
                player.method_17356(class_3417.field_14627, class_3419.field_15248, 1.0f, 1.0f);

                // Fire real-time notification to Buyer if they are online
                if (WelroLinMod.currentServer != null) {
                    // The buyer gets a toast only when online; the items wait in the inbox either
                    // way.
                    class_3222 buyerPlayer = WelroLinMod.currentServer.method_3760().method_14602(buyerUuid);
                    if (buyerPlayer != null) {
                        AHPackets.sendToast(buyerPlayer,
                                class_2561.method_43471("welrolin.toast.purchased_item_title"),
                                class_2561.method_43469("welrolin.toast.purchased_item_desc", stack.method_7964(), qtyToFulfill),
                                deliveryStack);
                        buyerPlayer.method_17356(class_3417.field_14622.comp_349(), class_3419.field_15248, 1.0f, 1.0f);
                    }
                }
        }

        return true;
    }

    /**
     * Cancels the first row found for the id, checking listings, then auctions, then buy orders,
     * then server orders. A row that exists but is not ACTIVE returns false without trying the
     * later tables, while an SQL error in one table moves on to the next. Unlike cancelListing
     * there is no owner check and no audit entry.
     */
    public static boolean forceCancelListingAdmin(String id) {
        if (!isReady()) return false;

        // Check listings
        String query = "SELECT seller_uuid, item_snbt, quantity, sold_quantity, tab_index, slot_index, status FROM listings WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    UUID seller = UUID.fromString(rs.getString("seller_uuid"));
                    String status = rs.getString("status");
                    // Here equals is called on the status, not on the literal as for the other
                    // tables, so a null status column throws rather than returning false.
                    if (!status.equals("ACTIVE")) return false;
                    
                    int qty = rs.getInt("quantity");
                    int sold = rs.getInt("sold_quantity");
                    int remaining = qty - sold;
                    int tab = rs.getInt("tab_index");
                    int slot = rs.getInt("slot_index");
                    String snbt = rs.getString("item_snbt");

                    // The status changes before any items move, as in cancelListing.
                    updateListingStatus(id, "CANCELLED");

                    com.rpgwarehouse.storage.api.IWarehouseAPI whApi = com.rpgwarehouse.storage.RPGWarehouseMod.getAPI();
                    whApi.unlockSlot(seller, tab, slot);

                    if (remaining > 0) {
                        net.minecraft.class_1799 stack = snbtToItem(snbt);
                        stack.method_7939(remaining);
                        
                        addInboxMessage(seller, "Admin cancelled listing " + id + ". Returned " + stack.method_7964().getString() + " x" + remaining + " to inbox.", stack, 0, null);

                        net.minecraft.class_1799 currentWHItem = whApi.getItemInSlot(seller, tab, slot);
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(remaining); // Remove returned items from warehouse
                            whApi.setItemInSlot(seller, tab, slot, currentWHItem);
                        }
                    }
                    // True once the row is cancelled, even with nothing left to return.
                    return true;
                }
            }
        } catch (SQLException e) { e.printStackTrace(); }

        // Check auctions
        String auctionQuery = "SELECT seller_uuid, item_snbt, quantity, current_bid, current_bidder_uuid, currency_group, tab_index, slot_index, status FROM auctions WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(auctionQuery)) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    // Auctions return the whole lot, since an auction never sells part of it.
                    String status = rs.getString("status");
                    if (!"ACTIVE".equals(status)) return false;

                    UUID seller = UUID.fromString(rs.getString("seller_uuid"));
                    String snbt = rs.getString("item_snbt");
                    int qty = rs.getInt("quantity");
                    long currentBid = rs.getLong("current_bid");
                    String bidderStr = rs.getString("current_bidder_uuid");
                    String currency = rs.getString("currency_group");
                    int tab = rs.getInt("tab_index");
                    int slot = rs.getInt("slot_index");

                    // Mark auction cancelled
                    try (PreparedStatement ups = connection.prepareStatement("UPDATE auctions SET status = 'CANCELLED' WHERE id = ?")) {
                        ups.setString(1, id);
                        ups.executeUpdate();
                    }

                    com.rpgwarehouse.storage.api.IWarehouseAPI whApi = com.rpgwarehouse.storage.RPGWarehouseMod.getAPI();
                    whApi.unlockSlot(seller, tab, slot);
                    
                    net.minecraft.class_1799 stack = snbtToItem(snbt);
                    stack.method_7939(qty);
                    // The full quantity goes to the seller's inbox, then the same count is taken
                    // off the slot.
                    addInboxMessage(seller, "Admin cancelled auction " + id + ". Returned " + stack.method_7964().getString() + " x" + qty + " to inbox.", stack, 0, null);
                    
                    net.minecraft.class_1799 currentWHItem = whApi.getItemInSlot(seller, tab, slot);
                    if (!currentWHItem.method_7960()) {
                        currentWHItem.method_7934(qty); // Remove returned items from warehouse
                        whApi.setItemInSlot(seller, tab, slot, currentWHItem);
                    }

                    // Only the current leader's money is held by the auction; earlier bidders were
                    // refunded through the inbox when placeBid displaced them.
                    if (bidderStr != null && !bidderStr.isEmpty() && currentBid > 0) {
                        UUID bidder = UUID.fromString(bidderStr);
                        addInboxMessage(bidder, "Auction " + id + " was cancelled by an Admin. Refunded bid of " + currentBid + " " + currency + ".", net.minecraft.class_1799.field_8037, currentBid, currency);
                    }
                    return true;
                }
            }
        } catch (SQLException e) { e.printStackTrace(); }

        // Check buy orders
        String buyQuery = "SELECT buyer_uuid, quantity, filled_quantity, price_each, currency_group, status FROM buy_orders WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(buyQuery)) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    String status = rs.getString("status");
                    // Buy orders refund the unfilled part at the order's unit price.
                    if (!"ACTIVE".equals(status)) return false;

                    UUID buyer = UUID.fromString(rs.getString("buyer_uuid"));
                    int qty = rs.getInt("quantity");
                    int filled = rs.getInt("filled_quantity");
                    long priceEach = rs.getLong("price_each");
                    String currency = rs.getString("currency_group");
                    int remaining = qty - filled;

                    // Update to CANCELLED
                    try (PreparedStatement ups = connection.prepareStatement("UPDATE buy_orders SET status = 'CANCELLED' WHERE id = ?")) {
                        ups.setString(1, id);
                        ups.executeUpdate();
                    }

                    if (remaining > 0) {
                        long refund = remaining * priceEach;
                        addInboxMessage(buyer, "Admin cancelled buy order " + id + ". Refunded " + refund + " " + currency + ".", net.minecraft.class_1799.field_8037, refund, currency);
                    }
                    return true;
                }
            }
        } catch (SQLException e) { e.printStackTrace(); }

        // Check server orders
        try (PreparedStatement ps = connection.prepareStatement("UPDATE server_orders SET status = 'INACTIVE' WHERE id = ? AND status = 'ACTIVE'")) {
            ps.setString(1, id);
            if (ps.executeUpdate() > 0) return true;
        } catch (SQLException e) { e.printStackTrace(); }

        return false;
    }

    /**
     * Completes the first ACTIVE row found for the id, in the same table order as
     * forceCancelListingAdmin. A listing sells its remainder at its own price with no buyer. An
     * auction ends with the item going to the current bidder, if any, and the seller paid the
     * standing bid, else the buyout, else the start price. A buy order is filled with newly
     * created items, and no seller is paid.
     */
    public static boolean forceCompleteListingAdmin(String id) {
        if (!isReady()) return false;

        // Check player listings
        String query = "SELECT seller_uuid, item_snbt, quantity, sold_quantity, price_each, currency_group, tab_index, slot_index, status FROM listings WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    UUID seller = UUID.fromString(rs.getString("seller_uuid"));
                    String status = rs.getString("status");
                    if (!status.equals("ACTIVE")) return false;

                    int qty = rs.getInt("quantity");
                    int sold = rs.getInt("sold_quantity");
                    int remaining = qty - sold;
                    int tab = rs.getInt("tab_index");
                    int slot = rs.getInt("slot_index");
                    long priceEach = rs.getLong("price_each");
                    String currencyGroup = rs.getString("currency_group");
                    String snbt = rs.getString("item_snbt");

                    // A listing with nothing left returns true without changes. Otherwise
                    // updateListingProgress is run with the full quantity, which marks the row
                    // SOLD and unlocks the slot; for an auto-refill listing tryRefillListing runs
                    // inside it first and may keep the row ACTIVE.
                    if (remaining > 0) {
                        // Mark entire listing as sold
                        updateListingProgress(id, qty);

                        // Remove from warehouse
                        com.rpgwarehouse.storage.api.IWarehouseAPI whApi = com.rpgwarehouse.storage.RPGWarehouseMod.getAPI();
                        net.minecraft.class_1799 currentWHItem = whApi.getItemInSlot(seller, tab, slot);
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(remaining);
                            whApi.setItemInSlot(seller, tab, slot, currentWHItem);
                        }
                        whApi.unlockSlot(seller, tab, slot);

                        // Payout seller
                        long payout = remaining * priceEach;
                        net.minecraft.class_1799 stack = snbtToItem(snbt);
                        // 12 left at 30 each pay 360 as money only. The message describes the
                        // remainder as sold to the server.
                        addInboxMessage(seller, "Admin force-completed listing " + id + ". Sold remaining " + stack.method_7964().getString() + " x" + remaining + " to Server for " + payout + " " + currencyGroup + ".", net.minecraft.class_1799.field_8037, payout, currencyGroup);
                        
                        // Recorded with no buyer, at the listing's own unit price.
                        recordTransaction(id, null, seller, stack, priceEach, currencyGroup, remaining);
                    }
                    return true;
                }
            }
        } catch (SQLException e) { e.printStackTrace(); }

        // Check player auctions
        String auctionQuery = "SELECT seller_uuid, item_snbt, quantity, start_price, buyout_price, current_bid, current_bidder_uuid, currency_group, tab_index, slot_index, status FROM auctions WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(auctionQuery)) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    String status = rs.getString("status");
                    if (!"ACTIVE".equals(status)) return false;

                    UUID seller = UUID.fromString(rs.getString("seller_uuid"));
                    String snbt = rs.getString("item_snbt");
                    int qty = rs.getInt("quantity");
                    long startPrice = rs.getLong("start_price");
                    long buyoutPrice = rs.getLong("buyout_price");
                    long currentBid = rs.getLong("current_bid");
                    String bidderStr = rs.getString("current_bidder_uuid");
                    String currency = rs.getString("currency_group");
                    int tab = rs.getInt("tab_index");
                    int slot = rs.getInt("slot_index");

                    // Mark auction ended
                    try (PreparedStatement ups = connection.prepareStatement("UPDATE auctions SET status = 'ENDED' WHERE id = ?")) {
                        ups.setString(1, id);
                        ups.executeUpdate();
                    }

                    // Deduct from warehouse
                    com.rpgwarehouse.storage.api.IWarehouseAPI whApi = com.rpgwarehouse.storage.RPGWarehouseMod.getAPI();
                    net.minecraft.class_1799 currentWHItem = whApi.getItemInSlot(seller, tab, slot);
                    if (!currentWHItem.method_7960()) {
                        currentWHItem.method_7934(qty);
                        whApi.setItemInSlot(seller, tab, slot, currentWHItem);
                    }
                    whApi.unlockSlot(seller, tab, slot);

                    // The lot is rebuilt from SNBT for the winner. The price credited next is the
                    // current bid, else the buyout, else the start price: bid 0, buyout 500 and
                    // start 100 give 500.
                    net.minecraft.class_1799 stack = snbtToItem(snbt);
                    stack.method_7939(qty);

                    // If there was a bidder, they get the item in inbox
                    long finalPrice = (currentBid > 0) ? currentBid : (buyoutPrice > 0 ? buyoutPrice : startPrice);
                    UUID buyerUuid = (bidderStr != null && !bidderStr.isEmpty()) ? UUID.fromString(bidderStr) : null;

                    if (buyerUuid != null) {
                        // The bidder, if any, receives a copy of the whole lot.
                        addInboxMessage(buyerUuid, "Auction " + id + " completed! You won " + stack.method_7964().getString() + " x" + qty + ".", stack.method_7972(), 0, null);
                    }

                    // Credit seller
                    addInboxMessage(seller, "Admin force-completed auction " + id + ". Sold " + stack.method_7964().getString() + " x" + qty + " for " + finalPrice + " " + currency + ".", net.minecraft.class_1799.field_8037, finalPrice, currency);

                    // Unit price rounded down and at least 1: 500 for 3 gives 166.
                    recordTransaction(id, buyerUuid, seller, stack, Math.max(1L, finalPrice / Math.max(1, qty)), currency, qty);
                    return true;
                }
            }
        } catch (SQLException e) { e.printStackTrace(); }

        // Check player buy orders
        String buyQuery = "SELECT buyer_uuid, item_id, quantity, filled_quantity, price_each, currency_group, status FROM buy_orders WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(buyQuery)) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    String status = rs.getString("status");
                    if (!"ACTIVE".equals(status)) return false;

                    UUID buyer = UUID.fromString(rs.getString("buyer_uuid"));
                    String itemId = rs.getString("item_id");
                    int qty = rs.getInt("quantity");
                    int filled = rs.getInt("filled_quantity");
                    long priceEach = rs.getLong("price_each");
                    String currency = rs.getString("currency_group");
                    // The order is then set to filled for its whole quantity, marking it FILLED,
                    // before any delivery is attempted.
                    int remaining = qty - filled;

                    // Mark entire order as filled
                    updateBuyOrderProgress(id, qty, qty);

                    // Send fulfilled items to buyer's inbox
                    if (remaining > 0) {
                        // A null result from method_12829 falls back to class_1802.field_8162, and
                        // that value is never delivered; the order stays FILLED either way.
                        net.minecraft.class_2960 rl = net.minecraft.class_2960.method_12829(itemId);
                        net.minecraft.class_1792 item = rl != null ? net.minecraft.class_7923.field_41178.method_10223(rl) : net.minecraft.class_1802.field_8162;
                        if (item != null && item != net.minecraft.class_1802.field_8162) {
                            net.minecraft.class_1799 delivery = new net.minecraft.class_1799(item, remaining);
                            addInboxMessage(buyer, "Admin force-filled buy order " + id + ": Received " + delivery.method_7964().getString() + " x" + remaining + ".", delivery, 0, null);
                            
                            recordTransaction(id, buyer, null, delivery, priceEach, currency, remaining);
                        }
                    }
                    return true;
                }
            }
        } catch (SQLException e) { e.printStackTrace(); }

        return false;
    }

    /**
     * Applies the new price to the first ACTIVE row with the id among listings, auctions, buy
     * orders and server orders. For auctions it sets start_price and also replaces a nonzero
     * current bid with the new value.
     */
    public static boolean changeListingPriceAdmin(String id, long newPriceEach) {
        if (!isReady()) return false;

        try {
            // Listings
            try (PreparedStatement ps = connection.prepareStatement("UPDATE listings SET price_each = ? WHERE id = ? AND status = 'ACTIVE'")) {
                ps.setLong(1, newPriceEach);
                ps.setString(2, id);
                if (ps.executeUpdate() > 0) {
                    return true;
                }
            }
            // Auctions
            try (PreparedStatement ps = connection.prepareStatement("UPDATE auctions SET start_price = ?, current_bid = CASE WHEN current_bid > 0 THEN ? ELSE 0 END WHERE id = ? AND status = 'ACTIVE'")) {
                // A current bid of 300 with a new price of 250 becomes 250, while a current bid of
                // 0 stays 0.
                ps.setLong(1, newPriceEach);
                ps.setLong(2, newPriceEach);
                ps.setString(3, id);
                if (ps.executeUpdate() > 0) {
                    return true;
                }
            }
            // Buy orders
            try (PreparedStatement ps = connection.prepareStatement("UPDATE buy_orders SET price_each = ? WHERE id = ? AND status = 'ACTIVE'")) {
                ps.setLong(1, newPriceEach);
                ps.setString(2, id);
                if (ps.executeUpdate() > 0) {
                    return true;
                }
            }
            // Server orders
            try (PreparedStatement ps = connection.prepareStatement("UPDATE server_orders SET price = ? WHERE id = ? AND status = 'ACTIVE'")) {
                ps.setLong(1, newPriceEach);
                ps.setString(2, id);
                if (ps.executeUpdate() > 0) {
                    return true;
                }
            }

            // Fallback: try parsing server order key
            int lastColon = id.lastIndexOf(':');
            // Fallback for server orders addressed as itemId:TYPE. "minecraft:diamond:BUY" splits
            // at the last colon into "minecraft:diamond" and "BUY", and lastColon > 0 skips ids
            // without a colon or starting with one.
            if (lastColon > 0) {
                String itemId = id.substring(0, lastColon);
                String type = id.substring(lastColon + 1);
                try (PreparedStatement ps = connection.prepareStatement("UPDATE server_orders SET price = ? WHERE item_id = ? AND type = ? AND status = 'ACTIVE'")) {
                    ps.setLong(1, newPriceEach);
                    ps.setString(2, itemId);
                    ps.setString(3, type.toUpperCase());
                    if (ps.executeUpdate() > 0) {
                        return true;
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Looks only in listings. Auctions and orders give null, as do errors and an unready database.
     */
    public static UUID getListingSellerAdmin(String id) {
        if (!isReady()) return null;

        String query = "SELECT seller_uuid FROM listings WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return UUID.fromString(rs.getString("seller_uuid"));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Exports one player's listings, buy orders and inbox messages to pretty-printed JSON in the
     * backups folder, named from playerName, the UUID and serverTime; auctions are not included.
     * Timestamps are written with Timestamp.toString so importPlayerAH can read them back with
     * Timestamp.valueOf. Columns outside the selects, such as auto_refill and the relist fields,
     * are not saved.
     */
    public static boolean backupPlayerAH(UUID playerUuid, String playerName, String serverTime) {
        try {
            java.io.File backupFolder = new java.io.File("RPG Auction House Backups");
            if (!backupFolder.exists()) {
                backupFolder.mkdirs();
            }
            // FileWriter replaces an existing file with the same name.
            java.io.File backupFile = new java.io.File(backupFolder, playerName + "-" + playerUuid.toString() + "-Player-AH-Backup-" + serverTime + ".json");

            com.google.gson.JsonObject backupJson = new com.google.gson.JsonObject();
            backupJson.addProperty("uuid", playerUuid.toString());
            backupJson.addProperty("name", playerName);
            backupJson.addProperty("backup_time", serverTime);

            // Listings
            com.google.gson.JsonArray listingsArray = new com.google.gson.JsonArray();
            String queryListings = "SELECT id, anonymous, item_snbt, quantity, sold_quantity, price_each, currency_group, start_time, end_time, status, tab_index, slot_index FROM listings WHERE seller_uuid = ?";
            try (PreparedStatement ps = connection.prepareStatement(queryListings)) {
                ps.setString(1, playerUuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        com.google.gson.JsonObject obj = new com.google.gson.JsonObject();
                        obj.addProperty("id", rs.getString("id"));
                        obj.addProperty("anonymous", rs.getBoolean("anonymous"));
                        obj.addProperty("item_snbt", rs.getString("item_snbt"));
                        obj.addProperty("quantity", rs.getInt("quantity"));
                        obj.addProperty("sold_quantity", rs.getInt("sold_quantity"));
                        obj.addProperty("price_each", rs.getLong("price_each"));
                        obj.addProperty("currency_group", rs.getString("currency_group"));
                        obj.addProperty("start_time", rs.getTimestamp("start_time").toString());
                        obj.addProperty("end_time", rs.getTimestamp("end_time").toString());
                        obj.addProperty("status", rs.getString("status"));
                        obj.addProperty("tab_index", rs.getInt("tab_index"));
                        obj.addProperty("slot_index", rs.getInt("slot_index"));
                        listingsArray.add(obj);
                    }
                }
            }
            backupJson.add("listings", listingsArray);

            // Buy orders
            com.google.gson.JsonArray buyOrdersArray = new com.google.gson.JsonArray();
            String queryBuy = "SELECT id, item_id, quantity, filled_quantity, price_each, currency_group, created_at, status FROM buy_orders WHERE buyer_uuid = ?";
            try (PreparedStatement ps = connection.prepareStatement(queryBuy)) {
                ps.setString(1, playerUuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        com.google.gson.JsonObject obj = new com.google.gson.JsonObject();
                        obj.addProperty("id", rs.getString("id"));
                        obj.addProperty("item_id", rs.getString("item_id"));
                        obj.addProperty("quantity", rs.getInt("quantity"));
                        obj.addProperty("filled_quantity", rs.getInt("filled_quantity"));
                        obj.addProperty("price_each", rs.getLong("price_each"));
                        obj.addProperty("currency_group", rs.getString("currency_group"));
                        obj.addProperty("created_at", rs.getTimestamp("created_at").toString());
                        obj.addProperty("status", rs.getString("status"));
                        buyOrdersArray.add(obj);
                    }
                }
            }
            backupJson.add("buy_orders", buyOrdersArray);

            // Inbox
            com.google.gson.JsonArray inboxArray = new com.google.gson.JsonArray();
            String queryInbox = "SELECT message_text, item_snbt, currency_amount, currency_group, is_claimed, created_at FROM inbox_messages WHERE player_uuid = ?";
            try (PreparedStatement ps = connection.prepareStatement(queryInbox)) {
                ps.setString(1, playerUuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        com.google.gson.JsonObject obj = new com.google.gson.JsonObject();
                        obj.addProperty("message_text", rs.getString("message_text"));
                        obj.addProperty("item_snbt", rs.getString("item_snbt"));
                        obj.addProperty("currency_amount", rs.getLong("currency_amount"));
                        obj.addProperty("currency_group", rs.getString("currency_group"));
                        obj.addProperty("is_claimed", rs.getBoolean("is_claimed"));
                        obj.addProperty("created_at", rs.getTimestamp("created_at").toString());
                        inboxArray.add(obj);
                    }
                }
            }
            backupJson.add("inbox_messages", inboxArray);

            // The file is opened only after all three queries succeed, so a failed query leaves no
            // partial file behind. Null columns are written as JSON null, as importPlayerAH reads them.
            try (java.io.FileWriter writer = new java.io.FileWriter(backupFile)) {
                new com.google.gson.GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(backupJson, writer);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Replaces a player's listings, buy orders and inbox messages with the file's contents in one
     * transaction: delete all three, insert from the arrays, commit. Any error rolls back and
     * restores auto-commit. Rows are written under expectedUuid rather than the file's UUID, so
     * with force=true one player's backup can be loaded onto another. Returns "SUCCESS" or an
     * error text.
     */
    public static String importPlayerAH(UUID expectedUuid, File backupFile, boolean force) {
        if (!backupFile.exists()) return "File does not exist.";
        try {
            // Read with the platform's default charset.
            String content = new String(java.nio.file.Files.readAllBytes(backupFile.toPath()));
            com.google.gson.JsonObject obj = new com.google.gson.Gson().fromJson(content, com.google.gson.JsonObject.class);
            // A file without a uuid field is refused before anything is deleted.
            if (obj == null || !obj.has("uuid")) return "Invalid backup JSON structure.";

            UUID fileUuid = UUID.fromString(obj.get("uuid").getAsString());
            if (!force && !fileUuid.equals(expectedUuid)) {
                return "UUID_MISMATCH";
            }

            // Auto-commit is turned off so the deletes and inserts below commit or roll back
            // together.
            connection.setAutoCommit(false);
            try {
                try (PreparedStatement ps = connection.prepareStatement("DELETE FROM listings WHERE seller_uuid = ?")) {
                    ps.setString(1, expectedUuid.toString());
                    ps.executeUpdate();
                }
                try (PreparedStatement ps = connection.prepareStatement("DELETE FROM buy_orders WHERE buyer_uuid = ?")) {
                    ps.setString(1, expectedUuid.toString());
                    ps.executeUpdate();
                }
                try (PreparedStatement ps = connection.prepareStatement("DELETE FROM inbox_messages WHERE player_uuid = ?")) {
                    ps.setString(1, expectedUuid.toString());
                    ps.executeUpdate();
                }

                // A missing array leaves that table empty for the player after the delete above.
                if (obj.has("listings")) {
                    com.google.gson.JsonArray arr = obj.getAsJsonArray("listings");
                    // auto_refill and the relist columns take their defaults.
                    String insert = "INSERT INTO listings (id, seller_uuid, anonymous, item_snbt, quantity, sold_quantity, price_each, currency_group, start_time, end_time, status, tab_index, slot_index) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    try (PreparedStatement ps = connection.prepareStatement(insert)) {
                        for (int i = 0; i < arr.size(); i++) {
                            com.google.gson.JsonObject itemObj = arr.get(i).getAsJsonObject();
                            // Ids keep their backup values. An id already used by another row
                            // breaks the primary key, fails the batch and rolls back the whole
                            // import.
                            ps.setString(1, itemObj.get("id").getAsString());
                            ps.setString(2, expectedUuid.toString());
                            ps.setBoolean(3, itemObj.get("anonymous").getAsBoolean());
                            // JSON null becomes SQL NULL only for item_snbt here; the other fields
                            // must be present and non-null.
                            ps.setString(4, itemObj.get("item_snbt").isJsonNull() ? null : itemObj.get("item_snbt").getAsString());
                            ps.setInt(5, itemObj.get("quantity").getAsInt());
                            ps.setInt(6, itemObj.get("sold_quantity").getAsInt());
                            ps.setLong(7, itemObj.get("price_each").getAsLong());
                            ps.setString(8, itemObj.get("currency_group").getAsString());
                            ps.setTimestamp(9, java.sql.Timestamp.valueOf(itemObj.get("start_time").getAsString()));
                            ps.setTimestamp(10, java.sql.Timestamp.valueOf(itemObj.get("end_time").getAsString()));
                            ps.setString(11, itemObj.get("status").getAsString());
                            ps.setInt(12, itemObj.get("tab_index").getAsInt());
                            ps.setInt(13, itemObj.get("slot_index").getAsInt());
                            ps.addBatch();
                        }
                        // Each table's rows go in one batch.
                        ps.executeBatch();
                    }
                }

                if (obj.has("buy_orders")) {
                    com.google.gson.JsonArray arr = obj.getAsJsonArray("buy_orders");
                    String insert = "INSERT INTO buy_orders (id, buyer_uuid, item_id, quantity, filled_quantity, price_each, currency_group, created_at, status) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    try (PreparedStatement ps = connection.prepareStatement(insert)) {
                        for (int i = 0; i < arr.size(); i++) {
                            com.google.gson.JsonObject itemObj = arr.get(i).getAsJsonObject();
                            ps.setString(1, itemObj.get("id").getAsString());
                            ps.setString(2, expectedUuid.toString());
                            ps.setString(3, itemObj.get("item_id").getAsString());
                            ps.setInt(4, itemObj.get("quantity").getAsInt());
                            ps.setInt(5, itemObj.get("filled_quantity").getAsInt());
                            ps.setLong(6, itemObj.get("price_each").getAsLong());
                            ps.setString(7, itemObj.get("currency_group").getAsString());
                            ps.setTimestamp(8, java.sql.Timestamp.valueOf(itemObj.get("created_at").getAsString()));
                            ps.setString(9, itemObj.get("status").getAsString());
                            ps.addBatch();
                        }
                        ps.executeBatch();
                    }
                }

                if (obj.has("inbox_messages")) {
                    com.google.gson.JsonArray arr = obj.getAsJsonArray("inbox_messages");
                    String insert = "INSERT INTO inbox_messages (player_uuid, message_text, item_snbt, currency_amount, currency_group, is_claimed, created_at) VALUES (?, ?, ?, ?, ?, ?, ?)";
                    try (PreparedStatement ps = connection.prepareStatement(insert)) {
                        for (int i = 0; i < arr.size(); i++) {
                            com.google.gson.JsonObject itemObj = arr.get(i).getAsJsonObject();
                            ps.setString(1, expectedUuid.toString());
                            ps.setString(2, itemObj.get("message_text").getAsString());
                            ps.setString(3, itemObj.get("item_snbt").isJsonNull() ? null : itemObj.get("item_snbt").getAsString());
                            ps.setLong(4, itemObj.get("currency_amount").getAsLong());
                            // currency_group may be null for item-only messages, so it gets the
                            // same null handling as item_snbt.
                            ps.setString(5, itemObj.get("currency_group").isJsonNull() ? null : itemObj.get("currency_group").getAsString());
                            ps.setBoolean(6, itemObj.get("is_claimed").getAsBoolean());
                            ps.setTimestamp(7, java.sql.Timestamp.valueOf(itemObj.get("created_at").getAsString()));
                            ps.addBatch();
                        }
                        ps.executeBatch();
                    }
                }
                // Commits only after all three tables are written.
                connection.commit();
            } catch (Exception e) {
                // Rolls back, then rethrows so the outer catch turns the error into the returned
                // message.
                connection.rollback();
                throw e;
            } finally {
                // Restored in finally, so later calls run in auto-commit mode again whether commit
                // or rollback ran.
                connection.setAutoCommit(true);
            }
            return "SUCCESS";
        } catch (Exception e) {
            e.printStackTrace();
            return "Error reading/applying backup: " + e.getMessage();
        }
    }

    /**
     * Quantity-weighted mean unit price per item id and currency, from every transaction plus
     * ACTIVE auctions that have a bidder. Transactions add price * quantity, while auctions add
     * the current bid as the total for their whole quantity. Example: 10 sold at 5 plus an auction
     * of 2 with a bid of 30 give (50 + 30) / 12 ≈ 6.67.
     */
    public static java.util.Map<String, java.util.Map<String, Double>> getAveragePrices() {
        java.util.Map<String, java.util.Map<String, Double>> map = new java.util.HashMap<>();
        if (!isReady()) return map;

        // Running totals per item and currency, used to compute the average unit price
        class PriceStats {
            /**
             * Accumulated as a double, so the final division yields a fractional mean.
             */
            double totalCost = 0;
            long totalQty = 0;
        }

        java.util.Map<String, java.util.Map<String, PriceStats>> statsMap = new java.util.HashMap<>();

        String query = "SELECT item_snbt, price, currency_group, quantity_sold FROM transactions";
        try (java.sql.Statement stmt = connection.createStatement();
             java.sql.ResultSet rs = stmt.executeQuery(query)) {
            while (rs.next()) {
                String snbt = rs.getString("item_snbt");
                // Rows whose SNBT is empty or does not parse are left out; with no server running,
                // every row parses to the empty stack.
                if (snbt == null || snbt.isEmpty()) continue;

                class_1799 stack = snbtToItem(snbt);
                if (stack.method_7960()) continue;

                String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
                long price = rs.getLong("price");
                String currency = rs.getString("currency_group");
                int qty = rs.getInt("quantity_sold");

                // Rows with no quantity are skipped so they add nothing to the weight.
                if (qty <= 0) continue;

                // Creates the nested map entries the first time an item and currency pair appears.
                statsMap.computeIfAbsent(itemId, k -> new java.util.HashMap<>())
                        .computeIfAbsent(currency, k -> new PriceStats());

                PriceStats stats = statsMap.get(itemId).get(currency);
                stats.totalCost += (double) price * qty;
                stats.totalQty += qty;
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

        // Only running auctions with a leader count, valued at their current bid.
        String queryAuctions = "SELECT item_snbt, current_bid, currency_group, quantity FROM auctions WHERE status = 'ACTIVE' AND current_bidder_uuid IS NOT NULL";
        try (java.sql.Statement stmt = connection.createStatement();
             java.sql.ResultSet rs = stmt.executeQuery(queryAuctions)) {
            while (rs.next()) {
                String snbt = rs.getString("item_snbt");
                if (snbt == null || snbt.isEmpty()) continue;

                class_1799 stack = snbtToItem(snbt);
                if (stack.method_7960()) continue;

                String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
                long currentBid = rs.getLong("current_bid");
                String currency = rs.getString("currency_group");
                int qty = rs.getInt("quantity");

                // Auctions without a positive bid or quantity add nothing.
                if (qty <= 0 || currentBid <= 0) continue;

                statsMap.computeIfAbsent(itemId, k -> new java.util.HashMap<>())
                        .computeIfAbsent(currency, k -> new PriceStats());

                PriceStats stats = statsMap.get(itemId).get(currency);
                // The bid is the price of the whole lot, so it is added as a total rather than
                // multiplied.
                stats.totalCost += currentBid;
                stats.totalQty += qty;
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

        for (java.util.Map.Entry<String, java.util.Map<String, PriceStats>> entry : statsMap.entrySet()) {
            String itemId = entry.getKey();
            java.util.Map<String, Double> innerMap = new java.util.HashMap<>();
            for (java.util.Map.Entry<String, PriceStats> innerEntry : entry.getValue().entrySet()) {
                PriceStats stats = innerEntry.getValue();
                if (stats.totalQty > 0) {
                    innerMap.put(innerEntry.getKey(), stats.totalCost / stats.totalQty);
                }
            }
            // Each item maps to one average per currency it traded in.
            map.put(itemId, innerMap);
        }
        return map;
    }

    /**
     * Auction with no buyout price.
     */
    public static boolean createAuction(String id, UUID sellerUuid, boolean anonymous, class_1799 stack, int quantity, long startPrice, String currencyGroup, int durationHours, int tabIndex, int slotIndex) {
        return createAuction(id, sellerUuid, anonymous, stack, quantity, startPrice, 0, currencyGroup, durationHours, tabIndex, slotIndex);
    }

    /**
     * Inserts an ACTIVE auction with no bid and a NULL bidder that runs from now for
     * durationHours, then writes an audit entry. Warehouse placement and locking are left to the
     * caller.
     */
    public static boolean createAuction(String id, UUID sellerUuid, boolean anonymous, class_1799 stack, int quantity, long startPrice, long buyoutPrice, String currencyGroup, int durationHours, int tabIndex, int slotIndex) {
        if (!isReady()) return false;
        // The buyout is clamped to at least 0 and stored as 0 when allowAuctionBuyout is off.
        long effectiveBuyout = com.rpgwarehouse.storage.config.ModConfig.get().allowAuctionBuyout ? Math.max(0, buyoutPrice) : 0;
        java.sql.Timestamp startTime = new java.sql.Timestamp(System.currentTimeMillis());
        // Long arithmetic as in createListing: 48 hours is 172,800,000 ms.
        java.sql.Timestamp endTime = new java.sql.Timestamp(System.currentTimeMillis() + (durationHours * 3600L * 1000L));

        String query = "INSERT INTO auctions (id, seller_uuid, anonymous, item_snbt, quantity, start_price, buyout_price, currency_group, current_bid, current_bidder_uuid, start_time, end_time, status, tab_index, slot_index) VALUES (?, ?, ?, ?, ?, ?, ?, ?, 0, NULL, ?, ?, 'ACTIVE', ?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, id);
            ps.setString(2, sellerUuid.toString());
            ps.setBoolean(3, anonymous);
            ps.setString(4, itemToSnbt(stack));
            ps.setInt(5, quantity);
            ps.setLong(6, startPrice);
            ps.setLong(7, effectiveBuyout);
            ps.setString(8, currencyGroup);
            ps.setTimestamp(9, startTime);
            ps.setTimestamp(10, endTime);
            ps.setInt(11, tabIndex);
            ps.setInt(12, slotIndex);
            ps.executeUpdate();
            String sellerName = resolvePlayerName(sellerUuid);
            String itemName = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            String action = String.format("Auction Created: %s auctioned %d x %s with starting price %d %s (Buyout: %d, ID: %s)",
                    sellerName, quantity, itemName, startPrice, currencyGroup, effectiveBuyout, id);
            logAudit(sellerName, action);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * ACTIVE auctions, including ones past end_time that checkExpiredAuctions has not yet settled.
     * They are filtered by category in Java and sorted like getActiveListings.
     */
    public static List<AuctionListing> getActiveAuctions(String search, String category, String sortBy, boolean ascending) {
        List<AuctionListing> list = new ArrayList<>();
        if (!isReady()) return list;

        StringBuilder sb = new StringBuilder("SELECT id, seller_uuid, anonymous, item_snbt, quantity, start_price, buyout_price, currency_group, current_bid, current_bidder_uuid, start_time, end_time, status, tab_index, slot_index FROM auctions WHERE status = 'ACTIVE'");

        try (PreparedStatement ps = connection.prepareStatement(sb.toString())) {
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String bidderStr = rs.getString("current_bidder_uuid");
                    // A NULL bidder column stays null instead of failing UUID parsing.
                    UUID bidder = bidderStr == null ? null : UUID.fromString(bidderStr);

                    AuctionListing al = new AuctionListing(
                            rs.getString("id"),
                            UUID.fromString(rs.getString("seller_uuid")),
                            rs.getBoolean("anonymous"),
                            rs.getString("item_snbt"),
                            rs.getInt("quantity"),
                            rs.getLong("start_price"),
                            rs.getString("currency_group"),
                            rs.getLong("current_bid"),
                            bidder,
                            rs.getTimestamp("start_time"),
                            rs.getTimestamp("end_time"),
                            rs.getString("status"),
                            rs.getInt("tab_index"),
                            rs.getInt("slot_index")
                    );
                    // The buyout price is set after construction, as in the other auction readers.
                    al.buyoutPrice = rs.getLong("buyout_price");

                    if (category != null && !category.isEmpty() && !category.equalsIgnoreCase("All")) {
                        if (!getItemCategory(al.getItemStack())
                                .equalsIgnoreCase(category)) continue;
                    }
                    list.add(al);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (sortBy != null && !sortBy.isEmpty()) {
            if (sortBy.equalsIgnoreCase("price")) {
                list.sort((a, b) -> {
                    // The price sort uses the current bid when there is one, else the start price.
                    // Start 50 with no bid sorts as 50, and start 10 with a bid of 40 sorts as 40.
                    long priceA = a.currentBid > 0 ? a.currentBid : a.startPrice;
                    long priceB = b.currentBid > 0 ? b.currentBid : b.startPrice;
                    return ascending ? Long.compare(priceA, priceB) : Long.compare(priceB, priceA);
                });
            } else if (sortBy.equalsIgnoreCase("time")) {
                list.sort((a, b) -> ascending ? a.endTime.compareTo(b.endTime) : b.endTime.compareTo(a.endTime));
            } else {
                list.sort((a, b) -> ascending ? a.startTime.compareTo(b.startTime) : b.startTime.compareTo(a.startTime));
            }
        } else {
            // Newest first when no sortBy is given.
            list.sort((a, b) -> b.startTime.compareTo(a.startTime));
        }

        return list;
    }

    /**
     * The seller's own ACTIVE auctions, newest first.
     */
    public static List<AuctionListing> getPlayerAuctions(UUID sellerUuid) {
        List<AuctionListing> list = new ArrayList<>();
        if (!isReady()) return list;
        String query = "SELECT id, seller_uuid, anonymous, item_snbt, quantity, start_price, buyout_price, currency_group, current_bid, current_bidder_uuid, start_time, end_time, status, tab_index, slot_index FROM auctions WHERE seller_uuid = ? AND status = 'ACTIVE' ORDER BY start_time DESC";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, sellerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String bidderStr = rs.getString("current_bidder_uuid");
                    UUID bidder = bidderStr == null ? null : UUID.fromString(bidderStr);
                    AuctionListing al = new AuctionListing(
                            rs.getString("id"), UUID.fromString(rs.getString("seller_uuid")), rs.getBoolean("anonymous"),
                            rs.getString("item_snbt"), rs.getInt("quantity"), rs.getLong("start_price"),
                            rs.getString("currency_group"), rs.getLong("current_bid"),
                            bidder, rs.getTimestamp("start_time"),
                            rs.getTimestamp("end_time"), rs.getString("status"),
                            rs.getInt("tab_index"), rs.getInt("slot_index")
                    );
                    al.buyoutPrice = rs.getLong("buyout_price");
                    list.add(al);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * ACTIVE auctions the player has bid on at any time, whether or not they still lead. DISTINCT
     * folds repeated bids into one row, and the soonest ending comes first.
     */
    public static List<AuctionListing> getPlayerActiveBids(UUID bidderUuid) {
        List<AuctionListing> list = new ArrayList<>();
        if (!isReady()) return list;

        String query = "SELECT DISTINCT a.id, a.seller_uuid, a.anonymous, a.item_snbt, a.quantity, a.start_price, a.buyout_price, a.currency_group, a.current_bid, a.current_bidder_uuid, a.start_time, a.end_time, a.status, a.tab_index, a.slot_index FROM auctions a JOIN auction_bids b ON a.id = b.auction_id WHERE b.bidder_uuid = ? AND a.status = 'ACTIVE' ORDER BY a.end_time ASC";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, bidderUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String bidderStr = rs.getString("current_bidder_uuid");
                    UUID bidder = bidderStr == null ? null : UUID.fromString(bidderStr);
                    AuctionListing al = new AuctionListing(
                            rs.getString("id"), UUID.fromString(rs.getString("seller_uuid")), rs.getBoolean("anonymous"),
                            rs.getString("item_snbt"), rs.getInt("quantity"), rs.getLong("start_price"),
                            rs.getString("currency_group"), rs.getLong("current_bid"),
                            bidder, rs.getTimestamp("start_time"),
                            rs.getTimestamp("end_time"), rs.getString("status"),
                            rs.getInt("tab_index"), rs.getInt("slot_index")
                    );
                    al.buyoutPrice = rs.getLong("buyout_price");
                    list.add(al);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Buys the auction outright at its buyout price. The order of steps is: checks, charge the
     * buyer, mark the row SOLD, refund the displaced bidder, then deliver the item, credit the
     * seller and release the seller's warehouse slot.
     */
    public static String buyoutAuction(net.minecraft.class_3222 buyer, String auctionId) {
        if (!isReady()) return "DATABASE_ERROR";
        // The config is checked before the row is read, so with buyout off even an auction with a
        // stored buyout price answers BUYOUT_DISABLED.
        if (!com.rpgwarehouse.storage.config.ModConfig.get().allowAuctionBuyout) return "BUYOUT_DISABLED";
        UUID buyerUuid = buyer.method_5667();
        String query = "SELECT seller_uuid, currency_group, buyout_price, current_bid, current_bidder_uuid, status, end_time, item_snbt, quantity, tab_index, slot_index FROM auctions WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, auctionId);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return "AUCTION_NOT_FOUND";
                // "ACTIVE".equals tolerates a NULL status.
                if (!"ACTIVE".equals(rs.getString("status"))) return "AUCTION_NOT_ACTIVE";
                Timestamp endTime = rs.getTimestamp("end_time");
                // Judged by the stored end_time, so an auction past its end but not yet swept
                // cannot be bought out.
                if (endTime.getTime() <= System.currentTimeMillis()) return "AUCTION_EXPIRED";
                UUID sellerUuid = UUID.fromString(rs.getString("seller_uuid"));
                // Sellers cannot buy their own auction; the code reuses the bid-on-own status for
                // this.
                if (sellerUuid.equals(buyerUuid)) return "CANNOT_BID_ON_OWN";
                long buyoutPrice = rs.getLong("buyout_price");
                if (buyoutPrice <= 0) return "NO_BUYOUT";
                String currencyGroup = rs.getString("currency_group");
                long currentBid = rs.getLong("current_bid");
                String currentBidderStr = rs.getString("current_bidder_uuid");
                // No bidder yet gives null here.
                UUID currentBidderUuid = currentBidderStr == null ? null : UUID.fromString(currentBidderStr);
                String snbt = rs.getString("item_snbt");
                int qty = rs.getInt("quantity");
                int tab = rs.getInt("tab_index");
                int slot = rs.getInt("slot_index");
                IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                // A buyer who already leads pays only the difference, because their standing bid
                // is kept rather than refunded: a buyout of 500 over their own bid of 320 costs
                // 180. Any other buyer pays the full 500, while the displaced leader is refunded
                // below.
                long costToPay = buyoutPrice;
                if (currentBidderUuid != null && currentBidderUuid.equals(buyerUuid)) {
                    costToPay = Math.max(0L, buyoutPrice - currentBid);
                }
                if (costToPay > 0) {
                    long balance = whApi.countCurrency(buyerUuid, currencyGroup);
                    if (balance < costToPay) return "INSUFFICIENT_FUNDS";
                    // countCurrency is a pre-check; spendCurrency can still refuse, which returns
                    // before any change.
                    if (!whApi.spendCurrency(buyerUuid, currencyGroup, costToPay)) return "SPEND_FAILED";
                }
                // Stores the buyout as the final bid and the buyer as the bidder, so readers of
                // the row see who paid what.
                String update = "UPDATE auctions SET status = 'SOLD', current_bid = ?, current_bidder_uuid = ? WHERE id = ?";
                try (PreparedStatement psUp = connection.prepareStatement(update)) {
                    psUp.setLong(1, buyoutPrice);
                    psUp.setString(2, buyerUuid.toString());
                    psUp.setString(3, auctionId);
                    psUp.executeUpdate();
                } catch (SQLException e) {
                    // The row stays ACTIVE, so the buyer gets back what was just taken.
                    if (costToPay > 0) whApi.giveCurrency(buyerUuid, currencyGroup, costToPay);
                    throw e;
                }
                // The refund goes only to a different earlier leader with a positive bid; the
                // buyer's own bid was counted toward the price above.
                if (currentBidderUuid != null && !currentBidderUuid.equals(buyerUuid) && currentBid > 0) {
                    AHDatabaseManager.addInboxMessage(currentBidderUuid, "Auction " + auctionId + " was bought out! Refunded " + currentBid + " " + currencyGroup + ".", net.minecraft.class_1799.field_8037, currentBid, currencyGroup);
                    if (WelroLinMod.currentServer != null) {
                        net.minecraft.class_3222 prevPlayer = WelroLinMod.currentServer.method_3760().method_14602(currentBidderUuid);
                        if (prevPlayer != null) {
                            prevPlayer.method_43496(net.minecraft.class_2561.method_43469("welrolin.msg.outbid", auctionId, currentBid, currencyGroup));
                            prevPlayer.method_17356(net.minecraft.class_3417.field_15008, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                        }
                    }
                }
                // The delivery is the lot at its stored quantity.
                net.minecraft.class_1799 itemStack = AHDatabaseManager.snbtToItem(snbt);
                itemStack.method_7939(qty);
                AHDatabaseManager.addInboxMessage(buyerUuid, "Bought out auction " + auctionId + "! Received " + itemStack.method_7964().getString() + " x" + qty + ".", itemStack, 0L, null);
                // The seller is credited the full buyout price, even when the buyer paid only the
                // difference over their own bid.
                AHDatabaseManager.addInboxMessage(sellerUuid, "Your auction " + auctionId + " was bought out! Received " + buyoutPrice + " " + currencyGroup + ".", net.minecraft.class_1799.field_8037, buyoutPrice, currencyGroup);
                // Deduct the sold quantity from seller's warehouse slot
                net.minecraft.class_1799 currentWHItem = whApi.getItemInSlot(sellerUuid, tab, slot);
                if (!currentWHItem.method_7960()) {
                    currentWHItem.method_7934(qty);
                    com.rpgwarehouse.storage.db.DatabaseManager.setItemInSlot(sellerUuid, tab, slot, currentWHItem);
                }
                // Unlocked after the deduction.
                com.rpgwarehouse.storage.db.DatabaseManager.unlockSlot(sellerUuid, tab, slot);
                whApi.syncOpenMenusForPlayer(sellerUuid);
                // Unit price rounded down and at least 1: 500 for 3 gives 166.
                long priceEach = Math.max(1L, buyoutPrice / Math.max(1, qty));
                AHDatabaseManager.recordTransaction(auctionId, buyerUuid, sellerUuid, itemStack, priceEach, currencyGroup, qty);
                buyer.method_17356(net.minecraft.class_3417.field_14622.comp_349(), net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                com.welrolin.network.AHPackets.sendToast(buyer,
                    net.minecraft.class_2561.method_43471("welrolin.toast.auction_won_title"), net.minecraft.class_2561.method_43469("welrolin.toast.auction_won_desc", itemStack.method_7964(), qty), itemStack);
                if (WelroLinMod.currentServer != null) {
                    net.minecraft.class_3222 seller = WelroLinMod.currentServer.method_3760().method_14602(sellerUuid);
                    if (seller != null) {
                        com.welrolin.network.AHPackets.sendToast(seller,
                            net.minecraft.class_2561.method_43471("welrolin.toast.auction_sold_title"), net.minecraft.class_2561.method_43469("welrolin.toast.auction_sold_desc", auctionId, buyoutPrice, currencyGroup), itemStack);
                        seller.method_17356(net.minecraft.class_3417.field_14627, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    } else {
                        // Offline sellers get an offline sale record in place of the toast.
                        com.rpgwarehouse.storage.db.DatabaseManager.recordOfflineSale(sellerUuid, "Auction House", itemStack.method_7964().getString(), qty, buyoutPrice, currencyGroup);
                    }
                } else {
                    com.rpgwarehouse.storage.db.DatabaseManager.recordOfflineSale(sellerUuid, "Auction House", itemStack.method_7964().getString(), qty, buyoutPrice, currencyGroup);
                }
                // The name is taken from the live player rather than from resolvePlayerName.
                String buyerName = buyer.method_5820();
                String auditMsg = String.format("Auction Buyout: %s bought out auction ID %s for %d %s", buyerName, auctionId, buyoutPrice, currencyGroup);
                AHDatabaseManager.logAudit(buyerName, auditMsg);
                return "BUYOUT_SUCCESS";
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return "DATABASE_ERROR";
        }
    }

    /**
     * Validates the bid, charges the full amount, writes the new leader and end time, refunds the
     * displaced leader through the inbox, stores the bid in auction_bids, and announces it when
     * someone was outbid. An amount at or above an enabled buyout price is passed to
     * buyoutAuction, so the player pays the buyout price rather than the amount offered. Returns
     * SUCCESS, SUCCESS_EXTENDED or a status code.
     */
    public static String placeBid(net.minecraft.class_3222 bidder, String auctionId, long amount) {
        if (!isReady()) return "DATABASE_ERROR";
        UUID bidderUuid = bidder.method_5667();
        String query = "SELECT seller_uuid, currency_group, start_price, buyout_price, current_bid, current_bidder_uuid, status, end_time, item_snbt FROM auctions WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, auctionId);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return "AUCTION_NOT_FOUND";
                String status = rs.getString("status");
                if (!status.equals("ACTIVE")) return "AUCTION_NOT_ACTIVE";

                Timestamp endTime = rs.getTimestamp("end_time");
                // Same end_time test as buyoutAuction.
                if (endTime.getTime() <= System.currentTimeMillis()) return "AUCTION_EXPIRED";

                UUID sellerUuid = UUID.fromString(rs.getString("seller_uuid"));
                if (sellerUuid.equals(bidderUuid)) return "CANNOT_BID_ON_OWN";

                long buyoutPrice = rs.getLong("buyout_price");
                // Checked before the minimum-bid rules, so any amount that reaches the buyout
                // becomes a buyout.
                if (buyoutPrice > 0 && com.rpgwarehouse.storage.config.ModConfig.get().allowAuctionBuyout && amount >= buyoutPrice) {
                    return AHDatabaseManager.buyoutAuction(bidder, auctionId);
                }

                String currencyGroup = rs.getString("currency_group");
                long startPrice = rs.getLong("start_price");
                long currentBid = rs.getLong("current_bid");
                String currentBidderStr = rs.getString("current_bidder_uuid");
                // No leader yet gives null, which sets the minimum to the start price below.
                UUID currentBidderUuid = currentBidderStr == null ? null : UUID.fromString(currentBidderStr);
                String itemSnbt = rs.getString("item_snbt");

                // The leader cannot bid again until someone outbids them.
                if (currentBidderUuid != null && bidderUuid.equals(currentBidderUuid)) {
                    return "ALREADY_HIGHEST_BIDDER";
                }

                int increment = com.rpgwarehouse.storage.config.ModConfig.get().minBidIncrement;
                // The first bid must reach the start price; later ones need the current bid plus
                // minBidIncrement, so 100 with an increment of 5 requires 105.
                long minRequired = currentBidderUuid == null ? startPrice : currentBid + increment;
                if (amount < minRequired) return "BID_TOO_LOW";

                IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                long balance = whApi.countCurrency(bidderUuid, currencyGroup);
                if (balance < amount) return "INSUFFICIENT_FUNDS";

                // The full bid leaves the bidder's currency now, and the previous leader's money
                // comes back through the inbox below.
                if (!whApi.spendCurrency(bidderUuid, currencyGroup, amount)) return "SPEND_FAILED";

                Timestamp newEndTime = endTime;
                boolean extended = false;
                // Anti-snipe: with a 60 s window and a 30 s extension, a bid with 45 s left moves
                // end_time 30 s later (75 s left), while a bid with 90 s left changes nothing.
                // Repeated late bids extend it again each time.
                if (com.rpgwarehouse.storage.config.ModConfig.get().antiSnipeEnabled) {
                    long windowMs = com.rpgwarehouse.storage.config.ModConfig.get().antiSnipeWindowSeconds * 1000L;
                    long extendMs = com.rpgwarehouse.storage.config.ModConfig.get().antiSnipeExtendSeconds * 1000L;
                    long remainingMs = endTime.getTime() - System.currentTimeMillis();
                    if (remainingMs > 0 && remainingMs <= windowMs) {
                        // Extends from the stored end time, not from the moment of the bid.
                        newEndTime = new Timestamp(endTime.getTime() + extendMs);
                        extended = true;
                    }
                }

                // Bid, leader and end time change in one statement.
                String updateQuery = "UPDATE auctions SET current_bid = ?, current_bidder_uuid = ?, end_time = ? WHERE id = ?";
                try (PreparedStatement psUp = connection.prepareStatement(updateQuery)) {
                    psUp.setLong(1, amount);
                    psUp.setString(2, bidderUuid.toString());
                    psUp.setTimestamp(3, newEndTime);
                    psUp.setString(4, auctionId);
                    psUp.executeUpdate();
                } catch (SQLException e) {
                    // The previous leader keeps the lead, so the bidder gets the amount back.
                    whApi.giveCurrency(bidderUuid, currencyGroup, amount);
                    throw e;
                }

                // The previous leader's whole bid comes back as inbox money, not straight into
                // their currency.
                if (currentBidderUuid != null && currentBid > 0) {
                    AHDatabaseManager.addInboxMessage(currentBidderUuid, "You were outbid on auction " + auctionId + ". Refunded " + currentBid + " " + currencyGroup + ".", net.minecraft.class_1799.field_8037, currentBid, currencyGroup);
                    if (WelroLinMod.currentServer != null) {
                        net.minecraft.class_3222 prevPlayer = WelroLinMod.currentServer.method_3760().method_14602(currentBidderUuid);
                        if (prevPlayer != null) {
                            prevPlayer.method_43496(net.minecraft.class_2561.method_43469("welrolin.msg.outbid", auctionId, currentBid, currencyGroup));
                            prevPlayer.method_17356(net.minecraft.class_3417.field_15008, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                        }
                    }
                }

                // Every bid is kept; determineAuctionWinner, cancelAuction and getPlayerActiveBids
                // read this table.
                String insertBid = "INSERT INTO auction_bids (auction_id, bidder_uuid, bid_amount) VALUES (?, ?, ?)";
                try (PreparedStatement psBid = connection.prepareStatement(insertBid)) {
                    psBid.setString(1, auctionId);
                    psBid.setString(2, bidderUuid.toString());
                    psBid.setLong(3, amount);
                    psBid.executeUpdate();
                }

                bidder.method_17356(net.minecraft.class_3417.field_14627, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);

                // Broadcast only when someone was outbid; any error while announcing is printed
                // and does not affect the bid.
                if (currentBidderUuid != null && currentBid > 0 && WelroLinMod.currentServer != null) {
                    try {
                        // Built from the stored SNBT for the hover in the chat line.
                        net.minecraft.class_1799 outbidStack = AHDatabaseManager.snbtToItem(itemSnbt);
                        String prevBidderName = com.welrolin.network.AHPackets.resolvePlayerName(WelroLinMod.currentServer, currentBidderUuid);
                        // A bid of 120 over 100 announces a margin of 20.
                        long margin = amount - currentBid;
                        AHDatabaseManager.broadcastOutbidAnnouncement(WelroLinMod.currentServer, bidder.method_7334().getName(), prevBidderName, outbidStack, margin, amount, currencyGroup);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                String bidderName = bidder.method_5820();
                String action = String.format("Bid Placed: %s bid %d on auction ID %s", bidderName, amount, auctionId);
                AHDatabaseManager.logAudit(bidderName, action);

                // SUCCESS_EXTENDED tells the caller the end time moved.
                return extended ? "SUCCESS_EXTENDED" : "SUCCESS";
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return "DATABASE_ERROR";
        }
    }

    /**
     * Picks the winner from auction_bids rather than current_bidder_uuid. The highest amount wins;
     * if several players bid that amount, the one with more bids on the auction wins, and on equal
     * counts the one whose first bid at that amount is earliest. Example: A and B both top out at
     * 200, A with 3 bids and B with 2, so A wins. Returns null when no positive bid exists or on
     * error.
     */
    private static UUID determineAuctionWinner(String auctionId) {
        try {
            long maxBid = 0;
            String queryMax = "SELECT MAX(bid_amount) FROM auction_bids WHERE auction_id = ?";
            try (PreparedStatement ps = connection.prepareStatement(queryMax)) {
                ps.setString(1, auctionId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) maxBid = rs.getLong(1);
                }
            }
            // No bids, or only bids of 0, means no winner.
            if (maxBid <= 0) return null;
            java.util.List<UUID> topBidders = new java.util.ArrayList<>();
            String queryTop = "SELECT DISTINCT bidder_uuid FROM auction_bids WHERE auction_id = ? AND bid_amount = ?";
            try (PreparedStatement ps = connection.prepareStatement(queryTop)) {
                ps.setString(1, auctionId);
                ps.setLong(2, maxBid);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        topBidders.add(UUID.fromString(rs.getString("bidder_uuid")));
                    }
                }
            }
            if (topBidders.isEmpty()) return null;
            // A single top bidder wins without the tie-break queries.
            if (topBidders.size() == 1) return topBidders.get(0);
            UUID winner = null;
            int maxBidCount = -1;
            // Holds the pick's first time at the top amount for the equal-count comparison.
            Timestamp earliestBidTime = null;
            for (UUID bidder : topBidders) {
                int bidCount = 0;
                Timestamp firstBidTimeOfMax = null;
                String queryCount = "SELECT COUNT(*) FROM auction_bids WHERE auction_id = ? AND bidder_uuid = ?";
                try (PreparedStatement ps = connection.prepareStatement(queryCount)) {
                    ps.setString(1, auctionId);
                    ps.setString(2, bidder.toString());
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            bidCount = rs.getInt(1);
                        }
                    }
                }
                // Earliest time this bidder reached the top amount, used only to break equal
                // counts.
                String queryTime = "SELECT MIN(bid_time) FROM auction_bids WHERE auction_id = ? AND bidder_uuid = ? AND bid_amount = ?";
                try (PreparedStatement ps = connection.prepareStatement(queryTime)) {
                    ps.setString(1, auctionId);
                    ps.setString(2, bidder.toString());
                    ps.setLong(3, maxBid);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) firstBidTimeOfMax = rs.getTimestamp(1);
                    }
                }
                if (bidCount > maxBidCount) {
                    maxBidCount = bidCount;
                    winner = bidder;
                    earliestBidTime = firstBidTimeOfMax;
                } else if (bidCount == maxBidCount) {
                    // On equal counts a candidate replaces the current pick when the pick has no
                    // time yet or the candidate's time is earlier; a candidate without a time
                    // never replaces a pick that has one.
                    if (earliestBidTime == null || (firstBidTimeOfMax != null && firstBidTimeOfMax.before(earliestBidTime))) {
                        winner = bidder;
                        earliestBidTime = firstBidTimeOfMax;
                    }
                }
            }
            return winner;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only the seller, only while ACTIVE, and only when auction_bids holds no row for the auction.
     * The whole lot returns to the inbox and leaves the slot.
     */
    public static boolean cancelAuction(UUID playerUuid, String auctionId) {
        if (!isReady()) return false;
        String query = "SELECT seller_uuid, item_snbt, quantity, tab_index, slot_index, status FROM auctions WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, auctionId);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    UUID seller = UUID.fromString(rs.getString("seller_uuid"));
                    if (!seller.equals(playerUuid)) return false;
                    String status = rs.getString("status");
                    // Owner and status checks come before the bid count query.
                    if (!status.equals("ACTIVE")) return false;

                    String queryBids = "SELECT COUNT(*) FROM auction_bids WHERE auction_id = ?";
                    try (PreparedStatement psBids = connection.prepareStatement(queryBids)) {
                        psBids.setString(1, auctionId);
                        try (ResultSet rsBids = psBids.executeQuery()) {
                            if (rsBids.next()) {
                                int bidCount = rsBids.getInt(1);
                                // Any bid, past or current, blocks cancelling.
                                if (bidCount > 0) return false;
                            }
                        }
                    }

                    int qty = rs.getInt("quantity");
                    int tab = rs.getInt("tab_index");
                    int slot = rs.getInt("slot_index");
                    String snbt = rs.getString("item_snbt");

                    // Status first, then unlock and return of items.
                    String update = "UPDATE auctions SET status = 'CANCELLED' WHERE id = ?";
                    try (PreparedStatement psUp = connection.prepareStatement(update)) {
                        psUp.setString(1, auctionId);
                        psUp.executeUpdate();
                    }

                    IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                    // Unlocks before the lot is taken off the slot.
                    whApi.unlockSlot(playerUuid, tab, slot);

                    if (qty > 0) {
                        net.minecraft.class_1799 stack = AHDatabaseManager.snbtToItem(snbt);
                        stack.method_7939(qty);
                        AHDatabaseManager.addInboxMessage(playerUuid, "Cancelled auction " + auctionId + ". Returned " + stack.method_7964().getString() + " x" + qty + " to inbox.", stack, 0L, null);
                        net.minecraft.class_1799 currentWHItem = whApi.getItemInSlot(playerUuid, tab, slot);
                        if (!currentWHItem.method_7960()) {
                            // The slot loses the same count that went to the inbox.
                            currentWHItem.method_7934(qty);
                            whApi.setItemInSlot(playerUuid, tab, slot, currentWHItem);
                        }
                    }
                    return true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes only the announcement preference; the cached player name stays.
     */
    public static void clearCache(UUID playerUuid) {
        // Clear announcements preference cache
        announcementsPreferenceCache.remove(playerUuid);
    }

    // ==========================================
    // AUCTION EXPIRATION & SETTLEMENT
    // ==========================================

    public static void checkExpiredAuctions() {
        if (!isReady()) return;
        // Settles each ACTIVE auction past its end_time. With a winner and a positive current bid,
        // it marks the row SOLD, sends the item to the winner and the bid to the seller, reduces
        // and unlocks the slot, records the transaction and sends toasts. Otherwise it marks the
        // row EXPIRED, returns the lot as a relistable auction message, and reduces and unlocks
        // the slot. All open menus are refreshed at the end, even after an error.
        String query = "SELECT id, seller_uuid, item_snbt, quantity, start_price, currency_group, current_bid, current_bidder_uuid, start_time, end_time, tab_index, slot_index FROM auctions WHERE status = 'ACTIVE' AND end_time <= ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
            try (ResultSet rs = ps.executeQuery()) {
                // The warehouse API handle is fetched once and used for every auction.
                IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                while (rs.next()) {
                    String id = rs.getString("id");
                    UUID sellerUuid = UUID.fromString(rs.getString("seller_uuid"));
                    String snbt = rs.getString("item_snbt");
                    int qty = rs.getInt("quantity");
                    long startPrice = rs.getLong("start_price");
                    String currency = rs.getString("currency_group");
                    Timestamp start = rs.getTimestamp("start_time");
                    Timestamp end = rs.getTimestamp("end_time");
                    int durationHours = 24;
                    if (start != null && end != null) {
                        // Whole hours, at least 1: 71 h 50 min gives 72, and missing times keep
                        // 24.
                        durationHours = Math.max(1, (int) Math.round((end.getTime() - start.getTime()) / (1000.0 * 60 * 60)));
                    }
                    int tab = rs.getInt("tab_index");
                    int slot = rs.getInt("slot_index");

                    class_1799 itemStack = snbtToItem(snbt);
                    itemStack.method_7939(qty);

                    // The winner comes from auction_bids, while the amount comes from the row's
                    // current_bid.
                    UUID winnerUuid = determineAuctionWinner(id);
                    long winningBid = rs.getLong("current_bid");

                    if (winnerUuid != null && winningBid > 0) {
                        // Winner Found!
                        
                        // 1. Mark as SOLD
                        String update = "UPDATE auctions SET status = 'SOLD', current_bidder_uuid = ? WHERE id = ?";
                        // current_bidder_uuid is overwritten with the chosen winner.
                        try (PreparedStatement psUp = connection.prepareStatement(update)) {
                            psUp.setString(1, winnerUuid.toString());
                            psUp.setString(2, id);
                            psUp.executeUpdate();
                        }

                        // 2. Send item to winner's inbox
                        addInboxMessage(winnerUuid, "Won auction " + id + "! Received " + itemStack.method_7964().getString() + " x" + qty + ".", itemStack, 0, null);

                        // 3. Send currency earnings to seller's inbox
                        addInboxMessage(sellerUuid, "Your auction " + id + " sold! Received " + winningBid + " " + currency + ".", class_1799.field_8037, winningBid, currency);

                        // 4. Remove the sold quantity from the seller's warehouse slot and unlock it
                        class_1799 currentWHItem = whApi.getItemInSlot(sellerUuid, tab, slot);
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(qty);
                            // The sold lot leaves the seller's slot before the unlock.
                            DatabaseManager.setItemInSlot(sellerUuid, tab, slot, currentWHItem);
                        }
                        // Unlocked through DatabaseManager here, as in the listing sweep.
                        DatabaseManager.unlockSlot(sellerUuid, tab, slot);

                        // Integer unit price for the transaction row: 250 for 3 gives 83.
                        long priceEach = winningBid / qty;
                        recordTransaction(id, winnerUuid, sellerUuid, itemStack, priceEach, currency, qty);

                        // 5. Toasts
                        if (WelroLinMod.currentServer != null) {
                            class_3222 seller = WelroLinMod.currentServer.method_3760().method_14602(sellerUuid);
                            if (seller != null) {
                                // An online seller gets a toast; an offline one gets an offline
                                // sale record.
                                AHPackets.sendToast(seller, class_2561.method_43471("welrolin.toast.auction_sold_title"), class_2561.method_43469("welrolin.toast.auction_sold_desc", id, winningBid, currency), itemStack);
                                seller.method_17356(class_3417.field_14627, class_3419.field_15248, 1.0f, 1.0f);
                            } else {
                                // Offline sellers get the sale recorded so it can be reported
                                // later.
                                DatabaseManager.recordOfflineSale(sellerUuid, "Auction House", itemStack.method_7964().getString(), qty, winningBid, currency);
                            }

                            class_3222 winner = WelroLinMod.currentServer.method_3760().method_14602(winnerUuid);
                            if (winner != null) {
                                // The winner is toasted only when online; the lot waits in the
                                // inbox either way.
                                AHPackets.sendToast(winner, class_2561.method_43471("welrolin.toast.auction_won_title"), class_2561.method_43469("welrolin.toast.auction_won_desc", itemStack.method_7964(), qty), itemStack);
                                winner.method_17356(class_3417.field_14622.comp_349(), class_3419.field_15248, 1.0f, 1.0f);
                            }
                        } else {
                            DatabaseManager.recordOfflineSale(sellerUuid, "Auction House", itemStack.method_7964().getString(), qty, winningBid, currency);
                        }
                    } else {
                        // Expired with no bids
                        String update = "UPDATE auctions SET status = 'EXPIRED' WHERE id = ?";
                        // Reached when there is no winner or no positive bid.
                        try (PreparedStatement psUp = connection.prepareStatement(update)) {
                            psUp.setString(1, id);
                            psUp.executeUpdate();
                        }

                        // Return item to inbox
                        addInboxMessage(sellerUuid, "Your auction " + id + " expired with no bids. Returned " + itemStack.method_7964().getString() + " x" + qty + ".", itemStack, 0, null, startPrice, currency, durationHours, true);

                        // Remove the listed quantity from the warehouse slot and unlock it
                        class_1799 currentWHItem = whApi.getItemInSlot(sellerUuid, tab, slot);
                        // The lot comes off the slot after its relistable inbox copy was written
                        // with the start price, currency, original hours and the auction flag.
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(qty);
                            DatabaseManager.setItemInSlot(sellerUuid, tab, slot, currentWHItem);
                        }
                        DatabaseManager.unlockSlot(sellerUuid, tab, slot);

                                    // Toast
                                    if (WelroLinMod.currentServer != null) {
                                        // The toast goes only to an online seller.
                                        class_3222 seller = WelroLinMod.currentServer.method_3760().method_14602(sellerUuid);
                                        if (seller != null) {
                                            AHPackets.sendToast(seller, class_2561.method_43471("welrolin.toast.auction_expired_title"), class_2561.method_43469("welrolin.toast.auction_expired_desc", id), itemStack);
                            }
                        }
                    }

                    // Force refresh active inventory mirror for seller
                    whApi.syncOpenMenusForPlayer(sellerUuid);
                }
            }
        } catch (SQLException e) {
            // An error ends the loop; the menu refresh below still runs.
            e.printStackTrace();
        }
        // Refresh all open auction house menus
        AHPackets.refreshAllOpenAHMenus();
    }

    /**
     * Counts ACTIVE auctions for the shared listing cap checked in relistFromInbox.
     */
    public static int activeAuctionsCount(UUID sellerUuid) {
        if (!isReady()) return 0;
        String query = "SELECT COUNT(*) FROM auctions WHERE seller_uuid = ? AND status = 'ACTIVE'";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, sellerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) return rs.getInt(1);
            }
        } catch (SQLException e) { e.printStackTrace(); }
        return 0;
    }

    // ==========================================
    // AUTO-REFILL
    // ==========================================

    public static void tryRefillListing(String listingId) {
        // For an auto-refill ACTIVE listing with sales, moves matching stock from the seller's
        // other unlocked warehouse slots into the listing's slot and lowers sold_quantity by the
        // amount moved, putting it back on sale. Example: 64 listed, 20 sold and 15 matching
        // elsewhere: 15 move, sold becomes 5, and 59 are offered again.
        if (!isReady()) return;
        try {
            // Query listing config
            String query = "SELECT seller_uuid, item_snbt, quantity, sold_quantity, tab_index, slot_index, auto_refill FROM listings WHERE id = ? AND status = 'ACTIVE'";
            try (PreparedStatement ps = connection.prepareStatement(query)) {
                ps.setString(1, listingId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) return;
                    boolean autoRefill = rs.getBoolean("auto_refill");
                    // Listings without the flag are left alone.
                    if (!autoRefill) return;

                    UUID sellerUuid = UUID.fromString(rs.getString("seller_uuid"));
                    String snbt = rs.getString("item_snbt");
                    int soldQuantity = rs.getInt("sold_quantity");
                    int tabIndex = rs.getInt("tab_index");
                    int slotIndex = rs.getInt("slot_index");

                    // No sales means nothing to refill.
                    if (soldQuantity <= 0) return;

                    class_1799 matchItem = snbtToItem(snbt);
                    // A listing whose SNBT no longer parses cannot be matched against other
                    // stacks.
                    if (matchItem.method_7960()) return;

                    IWarehouseAPI whApi = RPGWarehouseMod.getAPI();

                    // Move matching stacks from other unlocked warehouse slots into the listing's slot
                    int needed = soldQuantity;
                    // Only tabs the seller has unlocked are scanned.
                    int unlockedTabs = DatabaseManager.getUnlockedTabs(sellerUuid);
                    int totalSlots = ModConfig.get().columns * ModConfig.get().rows;

                    // Scans tabs and slots in order, skipping the listing's own slot and locked
                    // slots, until enough has moved.
                    for (int t = 0; t < unlockedTabs && needed > 0; t++) {
                        for (int s = 0; s < totalSlots && needed > 0; s++) {
                            if (t == tabIndex && s == slotIndex) continue;
                            if (whApi.isSlotLocked(sellerUuid, t, s)) continue;

                            class_1799 otherStack = whApi.getItemInSlot(sellerUuid, t, s);
                            // Matched with method_31577 against the listed item, so stacks it
                            // reports as different are left alone.
                            if (!otherStack.method_7960() && class_1799.method_31577(otherStack, matchItem)) {
                                int available = otherStack.method_7947();
                                // Takes no more than the slot has or the listing still needs.
                                int take = Math.min(available, needed);

                                // Shrink other stack
                                otherStack.method_7934(take);
                                // A source reduced to nothing is written as the empty stack.
                                DatabaseManager.setItemInSlot(sellerUuid, t, s, otherStack.method_7960() ? class_1799.field_8037 : otherStack);

                                // Grow locked stack
                                class_1799 lockedStack = whApi.getItemInSlot(sellerUuid, tabIndex, slotIndex);
                                // If sales emptied the listing's slot, a new stack built from the
                                // listed item is put there with the amount taken.
                                if (lockedStack.method_7960()) {
                                    lockedStack = matchItem.method_7972();
                                    lockedStack.method_7939(take);
                                } else {
                                    lockedStack.method_7933(take);
                                }
                                // Written after each source slot, so each move is stored as it
                                // happens.
                                DatabaseManager.setItemInSlot(sellerUuid, tabIndex, slotIndex, lockedStack);

                                needed -= take;
                            }
                        }
                    }

                    // refilled is what was actually found, possibly less than the sold count.
                    int refilled = soldQuantity - needed;
                    if (refilled > 0) {
                        // 20 sold with 15 refilled stores 5.
                        int newSoldQuantity = soldQuantity - refilled;
                        String updateQuery = "UPDATE listings SET sold_quantity = ? WHERE id = ?";
                        try (PreparedStatement psUp = connection.prepareStatement(updateQuery)) {
                            psUp.setInt(1, newSoldQuantity);
                            psUp.setString(2, listingId);
                            psUp.executeUpdate();
                        }
                        // Synced only when something moved.
                        whApi.syncOpenMenusForPlayer(sellerUuid);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cached per player after the first read. A player with no row counts as not disabled, and
     * that answer is cached too. Errors return false without caching, and an unready database
     * returns false.
     */
    public static boolean isListingAnnouncementsDisabled(UUID playerUuid) {
        if (!isReady()) return false;
        Boolean cached = announcementsPreferenceCache.get(playerUuid);
        if (cached != null) return cached;

        String query = "SELECT listing_announcements_disabled FROM player_preferences WHERE player_uuid = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                boolean disabled = false;
                if (rs.next()) {
                    disabled = rs.getBoolean("listing_announcements_disabled");
                }
                // Cached even when no row exists, so the next check skips the query.
                announcementsPreferenceCache.put(playerUuid, disabled);
                return disabled;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * REPLACE INTO keeps one row per player; the cache is updated only after the write succeeds.
     */
    public static void setListingAnnouncementsDisabled(UUID playerUuid, boolean disabled) {
        if (!isReady()) return;
        String query = "REPLACE INTO player_preferences (player_uuid, listing_announcements_disabled) VALUES (?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            ps.setBoolean(2, disabled);
            ps.executeUpdate();
            announcementsPreferenceCache.put(playerUuid, disabled);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // ==========================================
    // CHAT ANNOUNCEMENTS
    // ==========================================

    public static void broadcastOutbidAnnouncement(MinecraftServer server, String bidderName, String prevBidderName, class_1799 stack, long margin, long totalBid, String currency) {
        if (server == null) return;

        // Builds one chat line whose item name carries a style built from the stack, then sends it
        // to each online player who has not disabled listing announcements. Each check may query
        // the database once per player until cached.
        class_5250 itemHover = stack.method_7964()
                .method_27661()
                .method_27694(style -> style.method_10977(class_124.field_1075)
                        .method_10949(new class_2568(class_2568.class_5247.field_24343, new class_2568.class_5249(stack))));

        // Reads "[AH] <bidder> has outbid <previous> for <item> by 20 gold, for a total of 120
        // gold!" when 120 beats 100 in a currency named gold.
        class_5250 message = class_2561.method_43470("[AH] ")
                .method_27693(bidderName)
                .method_27693(" has outbid ")
                .method_27693(prevBidderName)
                .method_27693(" for ")
                .method_10852(itemHover)
                .method_27693(" by " + margin + " " + currency + ", for a total of " + totalBid + " " + currency + "!");

        for (class_3222 onlinePlayer : server.method_3760().method_14571()) {
            // Players who turned announcements off are skipped.
            if (!isListingAnnouncementsDisabled(onlinePlayer.method_5667())) {
                onlinePlayer.method_43496(message);
            }
        }
    }

    // ==========================================
    // DYNAMIC CATEGORY ARCHITECTURE
    // ==========================================

    public static final Map<String, String> itemCategoryCache = new ConcurrentHashMap<>();

    /**
     * Clears first, so a failed or unready reload leaves the cache empty and getItemCategory falls
     * back to its type and keyword rules.
     */
    public static void reloadCategoryCache() {
        itemCategoryCache.clear();
        if (!isReady()) return;
        String query = "SELECT ca.item_id, c.name FROM category_assignments ca JOIN categories c ON ca.category_id = c.id";
        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery(query)) {
            while (rs.next()) {
                // One entry per assigned item, keyed by registry id.
                itemCategoryCache.put(rs.getString("item_id"), rs.getString("name"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * INSERT OR IGNORE on the unique name makes seeding repeatable at every init, and a deleted
     * default category comes back at the next init.
     */
    private static void seedCategories() {
        String[] defaultCats = {"Blocks", "Tools", "Armor", "Weapons", "Resources", "Uncategorized"};
        for (String cat : defaultCats) {
            // A failure for one name is printed and the next name is still tried.
            try (PreparedStatement ps = connection.prepareStatement("INSERT OR IGNORE INTO categories (name) VALUES (?)")) {
                ps.setString(1, cat);
                ps.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Order: explicit assignment from the cache, then item class checks, then keywords in the
     * registry id, else Uncategorized. The fallback names equal the seeded defaults, which the
     * browse filter compares against ignoring case.
     */
    public static String getItemCategory(class_1799 stack) {
        if (stack == null || stack.method_7960()) return "Uncategorized";
        String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();

        // Check cached category assignment first
        String cached = itemCategoryCache.get(itemId);
        // An explicit assignment overrides every rule below.
        if (cached != null) return cached;

        // Fallback based on item type checks and registry id keywords
        class_1792 item = stack.method_7909();
        // Items whose class is class_1829, class_1835 or class_1811, or a subclass of them, count
        // as Weapons.
        if (item instanceof class_1829 || item instanceof class_1835 || item instanceof class_1811) {
            return "Weapons";
        }
        if (item instanceof class_1738 || item instanceof class_1770) {
            return "Armor";
        }
        if (item instanceof class_1766 || item instanceof class_1820 || item instanceof class_1787) {
            return "Tools";
        }
        // Any item of class class_1747 not caught above counts as Blocks.
        if (item instanceof class_1747) {
            return "Blocks";
        }
        // Look at the item's registry key path keywords
        String path = itemId.toLowerCase();
        // Substring tests on the whole id: an id containing "charcoal" matches "coal" and counts
        // as Resources.
        if (path.contains("ingot") || path.contains("gem") || path.contains("dust") || path.contains("coal") || path.contains("diamond") || path.contains("emerald") || path.contains("scrap") || path.contains("shard") || path.contains("crystal") || path.contains("nugget")) {
            return "Resources";
        }

        // Also the answer for an empty or null stack.
        return "Uncategorized";
    }

    // ==========================================
    // LOG WRITER & PLAYER NAME LOOKUP
    // ==========================================

    private static final Map<UUID, String> resolvedNameCache = new ConcurrentHashMap<>();

    /**
     * The memory cache is updated before the database, so the name is used even when the write
     * fails or the database is not ready. The upsert keeps one row per UUID with the latest name.
     */
    public static void savePlayerName(UUID uuid, String name) {
        if (uuid == null || name == null || name.isEmpty()) return;
        resolvedNameCache.put(uuid, name);
        if (!isReady()) return;
        String query = "INSERT INTO player_names (player_uuid, player_name) VALUES (?, ?) ON CONFLICT(player_uuid) DO UPDATE SET player_name = excluded.player_name";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, name);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lookup order: null gives "Server/NPC", the server-owner checks give "Server", then the
     * memory cache, the online player list, the server's profile cache and finally the
     * player_names table. Names found online or in the profile cache are also saved to the table.
     * Anything not found is "Player", which is not cached, so it is looked up again next time.
     */
    public static String resolvePlayerName(UUID uuid) {
        if (uuid == null) return "Server/NPC";
        // Server-owned rows, such as the server orders that getActiveListings wraps, resolve to
        // "Server" without any lookup.
        if (uuid.equals(new UUID(0, 0)) || uuid.toString().startsWith("00000000-0000-0000-0000-000000rpgah")) return "Server";
        
        // Cache hits skip every lookup below.
        String cached = resolvedNameCache.get(uuid);
        if (cached != null) return cached;

        MinecraftServer server = WelroLinMod.currentServer;
        if (server != null) {
            // Check online players
            class_3222 onlinePlayer = server.method_3760().method_14602(uuid);
            if (onlinePlayer != null) {
                String name = onlinePlayer.method_7334().getName();
                savePlayerName(uuid, name);
                return name;
            }
            
            // Check user profile cache
            try {
                // Any exception from the profile cache is ignored, and the table is tried next.
                Optional<GameProfile> profile = server.method_3793().method_14512(uuid);
                if (profile.isPresent()) {
                    String name = profile.get().getName();
                    savePlayerName(uuid, name);
                    return name;
                }
            } catch (Exception ignored) {
            }
        }

        // Without a database only the sources above could answer.
        if (!isReady()) return "Player";
        try {
            try (PreparedStatement ps = connection.prepareStatement("SELECT player_name FROM player_names WHERE player_uuid = ?")) {
                ps.setString(1, uuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        String name = rs.getString("player_name");
                        if (name != null && !name.isEmpty()) {
                            // Stored names are cached but not written back, since they came from
                            // the table.
                            resolvedNameCache.put(uuid, name);
                            return name;
                        }
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The default used when no source knows the UUID.
        return "Player";
    }

    // Standalone thread-safe synchronous writer
    private static final Object LOG_LOCK = new Object();
    /**
     * Appends one line to logs/rpg_auction_house_audit.log under the working directory, opening
     * and closing the file for each entry. LOG_LOCK serializes writers in this JVM so lines do not
     * interleave. Write errors are printed and dropped.
     */
    private static void writeLogToFile(String adminName, String action) {
        File logsDir = new File("logs");
        if (!logsDir.exists()) {
            logsDir.mkdirs();
        }
        File logFile = new File(logsDir, "rpg_auction_house_audit.log");
        // The directory is created outside the lock; only the file write is serialized.
        synchronized (LOG_LOCK) {
            try (FileWriter fw = new FileWriter(logFile, true);
                 BufferedWriter bw = new BufferedWriter(fw);
                 PrintWriter out = new PrintWriter(bw)) {
                // Local wall-clock time at writing, not the database's timestamp.
                String timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                out.println("[" + timestamp + "] [AUDIT] [" + adminName + "]: " + action);
            } catch (IOException e) {
                System.err.println("[RPG Auction House] Failed to write audit log to file: " + e.getMessage());
            }
        }
    }
}
