package com.welrolin.db;
import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.api.IWarehouseAPI;
import com.rpgwarehouse.storage.db.DatabaseManager;
import java.io.File;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_7923;

public class AHDatabaseManager {

    private static Connection connection;
    private static File dbFile;

    private static final SecureRandom random = new SecureRandom();
    private static final char[] ID_CHARS = "ABCDEFGHJKMNPQRSTUVWXYZ23456789".toCharArray();

    /**
     * Per-player preference cache; close() empties it.
     */
    private static final Map<UUID, Boolean> announcementsPreferenceCache = new ConcurrentHashMap<>();

    // Listing POJO
    public static class Listing {
        public final String id;
        public final UUID sellerUuid;
        public final boolean anonymous;
        public final String itemSnbt;
        public final int quantity;
        public final int soldQuantity;
        public final long priceEach;
        public final String currencyGroup;
        public final Timestamp startTime;
        public final Timestamp endTime;
        public final String status;
        public final int tabIndex;
        public final int slotIndex;
        /**
         * These flags are not constructor arguments and stay false unless set after construction.
         */
        public boolean isBuyOrder = false;
        public boolean isServerOrder = false;
        public final boolean autoRefill;

        // Resolved from the seller UUID in the constructor
        public String sellerName = "Player";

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
            // The name is resolved once, when the object is built, and it overwrites the "Player"
            // default above.
            this.sellerName = resolvePlayerName(sellerUuid);
        }

        /**
         * The stack's amount is what is still for sale, quantity - soldQuantity. For example, 64
         * listed with 16 sold gives 48. The stored SNBT amount is not used for this.
         */
        public class_1799 getItemStack() {
            class_1799 stack = snbtToItem(itemSnbt);
            stack.method_7939(quantity - soldQuantity);
            return stack;
        }
    }

    // BuyOrder POJO
    public static class BuyOrder {
        public final String id;
        public final UUID buyerUuid;
        public final String itemId;
        public final int quantity;
        public final int filledQuantity;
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
        public final String id;
        public final UUID sellerUuid;
        public final boolean anonymous;
        public final String itemSnbt;
        public final int quantity;
        public final long startPrice;
        public final String currencyGroup;
        public final long currentBid;
        public final UUID currentBidderUuid;
        public final Timestamp startTime;
        public final Timestamp endTime;
        public final String status;
        public final int tabIndex;
        public final int slotIndex;

        public String sellerName = "Player";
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
         * Unlike Listing, the amount is whatever snbtToItem reads from itemSnbt; quantity is not
         * applied.
         */
        public class_1799 getItemStack() {
            return snbtToItem(itemSnbt);
        }

        /**
         * Clamped to 0 once endTime has passed. Integer division drops partial seconds, so 1,999
         * ms left reads as 1.
         */
        public long getSecondsRemaining() {
            long diff = endTime.getTime() - System.currentTimeMillis();
            return diff <= 0 ? 0 : diff / 1000;
        }
    }

    // InboxMessage POJO
    public static class InboxMessage {
        public final int id;
        public final String messageText;
        public final String itemSnbt;
        public final long currencyAmount;
        public final String currencyGroup;
        public final boolean isClaimed;
        public final Timestamp createdAt;

        // Relisting support
        public long relistPrice = 0;
        public String relistCurrency = "";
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

    /**
     * Any failure is only logged. The connection may then be null, so isReady stays false and
     * every method below returns its empty result.
     */
    public static void init(Path worldPath) {
        try {
            DatabaseManager.ensureDriverLoaded(worldPath);
            File dbDir = new File(worldPath.toFile(), "rpg_auction_house");
            if (!dbDir.exists()) {
                dbDir.mkdirs();
            }
            dbFile = new File(dbDir, "auction_db.db");
            String url = "jdbc:sqlite:" + dbFile.getAbsolutePath();
            connection = DatabaseManager.getSQLiteConnection(url);

            // Tables must exist before seedCategories and reloadCategoryCache run against them.
            createTables();
            seedCategories();
            reloadCategoryCache();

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
     * A SQLException while checking is treated as not ready.
     */
    public static boolean isReady() {
        try {
            return connection != null && !connection.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * The preference cache is cleared even when there is no open connection, so a later init
     * starts without preferences from the previous world.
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

    private static void createTables() throws SQLException {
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
            // Adds columns that were introduced after the table existed. On a database that
            // already has the column, SQLite raises an error, which is ignored. Each ALTER must
            // come after its CREATE TABLE.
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
            // The relist columns follow the same add-and-ignore pattern. Their defaults (0, 24,
            // FALSE) match the field defaults in InboxMessage.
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
     * Builds an 8-character id to fit the VARCHAR(8) id columns: a two-letter prefix (only PS or
     * AS; anything else, including null, becomes PS) plus six characters from ID_CHARS. The
     * alphabet has 31 characters and leaves out I, L, O, 0 and 1, which gives 31^6 = 887,503,681
     * suffixes per prefix.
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
            // Up to 50 random candidates are checked against idExists. On the 51st pass the first
            // 6 hex digits of the current time are used instead, which keeps the 8-character
            // length. This fallback id is returned without an idExists check.
            if (attempts > 50) {
                return prefix + Long.toHexString(System.currentTimeMillis()).toUpperCase().substring(0, 6);
            }

            if (!idExists(candidate)) {
                return candidate;
            }
        }
    }

    /**
     * One id space spans listings, buy_orders, server_orders and auctions, so an id is unique
     * across all four tables. It returns false when the database is not ready or the query fails,
     * and the caller then accepts the candidate.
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
     * Inserts a fixed-price listing with sold_quantity 0 and status ACTIVE, then writes an audit
     * entry. Returns false when the database is not ready or the insert fails; in that case no
     * audit entry is written.
     */
    public static boolean createListing(String id, UUID sellerUuid, boolean anonymous, class_1799 stack, int quantity, long priceEach, String currencyGroup, int durationHours, int tabIndex, int slotIndex, boolean autoRefill) {
        if (!isReady()) return false;
        Timestamp startTime = new Timestamp(System.currentTimeMillis());
        // The 3600L literal makes the product long before it can overflow int. For example, 24
        // hours gives 24 * 3,600,000 = 86,400,000 ms. A large durationHours done in int arithmetic
        // would wrap.
        Timestamp endTime = new Timestamp(System.currentTimeMillis() + durationHours * 3600L * 1000L);

        String query = "INSERT INTO listings (id, seller_uuid, anonymous, item_snbt, quantity, sold_quantity, price_each, currency_group, start_time, end_time, status, tab_index, slot_index, auto_refill) " +
                "VALUES (?, ?, ?, ?, ?, 0, ?, ?, ?, ?, 'ACTIVE', ?, ?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, id);
            ps.setString(2, sellerUuid.toString());
            ps.setBoolean(3, anonymous);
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
     * created_at comes from the database's CURRENT_TIMESTAMP, while createListing stamps its times
     * from the JVM clock.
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
     * Returns 0 both when the database is not ready and when the query fails, as well as for a
     * seller with no active listings.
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
     * Same 0 result for not ready, query failure or no active buy orders.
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
     * Only the seller can cancel, and only while the status is ACTIVE. An unknown id, another
     * player's id or a non-active listing all return false with nothing changed.
     */
    public static boolean cancelListing(String id, UUID playerUuid) {
        if (!isReady()) return false;
        String query = "SELECT seller_uuid, item_snbt, quantity, sold_quantity, tab_index, slot_index, status FROM listings WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    UUID seller = UUID.fromString(rs.getString("seller_uuid"));
                    if (!seller.equals(playerUuid)) return false;

                    String status = rs.getString("status");
                    if (!status.equals("ACTIVE")) return false;

                    int qty = rs.getInt("quantity");
                    int sold = rs.getInt("sold_quantity");
                    int remaining = qty - sold;

                    int tab = rs.getInt("tab_index");
                    int slot = rs.getInt("slot_index");
                    String snbt = rs.getString("item_snbt");

                    // Update status
                    updateListingStatus(id, "CANCELLED");

                    IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                    whApi.unlockSlot(playerUuid, tab, slot);

                    // Return unsold amount to inbox
                    if (remaining > 0) {
                        class_1799 stack = snbtToItem(snbt);
                        stack.method_7939(remaining);

                        addInboxMessage(playerUuid, "Cancelled listing " + id + ". Returned " + stack.method_7964().getString() + " x" + remaining + " to inbox.", stack, 0L, null);

                        // Deduct from warehouse to prevent duplicate item
                        class_1799 currentWHItem = whApi.getItemInSlot(playerUuid, tab, slot);
                        // The same remaining amount leaves the warehouse slot, so the items end up
                        // in the inbox only. When the slot is empty no deduction is made, but the
                        // inbox copy has already been sent.
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(remaining);
                            whApi.setItemInSlot(playerUuid, tab, slot, currentWHItem);
                        }
                    }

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
     * Only the buyer can cancel, and only while the status is ACTIVE. Unlike cancelListing, this
     * touches no warehouse slot and writes no audit entry.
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
                        // int times long is computed as long. For example, 10 unfilled at 250 each
                        // refunds 2,500. A fully filled order refunds nothing and sends no
                        // message.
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
     * Builds a one-item SNBT from an item id alone, with Count stored as a byte of 1.
     */
    public static String makeSimpleItemSnbt(String itemId) {
        class_2487 tag = new class_2487();
        tag.method_10582("id", itemId);
        tag.method_10567("Count", (byte) 1);
        return tag.toString();
    }

}
