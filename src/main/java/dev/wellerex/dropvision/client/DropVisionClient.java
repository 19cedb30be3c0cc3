/*
 * Detects valuable item drops from chat messages, fishing sack hover text, ground item entities
 * near the player, confirmed local pickups and inventory count changes. It merges repeat
 * observations of one drop across those sources, prices each drop asynchronously, and sends the
 * result to an on-screen overlay, a webhook and party chat. Each client tick runs, in order,
 * slayer tracking, the load greeting, session arming, the ground scan, the inventory diff and the
 * flush of chat drops waiting for an inventory match. Before each asynchronous lookup the current
 * level object and a session generation number are captured, and both are compared again when the
 * result arrives, so results from an earlier world or session are dropped. Static hooks let other
 * client code feed pickups, inventory packets, discards and world actions into this state. Delayed
 * price retries share a three-thread daemon pool with the HTTP client.
 */
package dev.wellerex.dropvision.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.wellerex.dropvision.DropVision;
import dev.wellerex.dropvision.chat.ChatMessageHider;
import dev.wellerex.dropvision.chat.DropDetector;
import dev.wellerex.dropvision.chat.DropMessageParser;
import dev.wellerex.dropvision.chat.DropVisionChat;
import dev.wellerex.dropvision.chat.SackPickupParser;
import dev.wellerex.dropvision.chat.TextNormalizer;
import dev.wellerex.dropvision.command.DropVisionCommand;
import dev.wellerex.dropvision.config.ConfigManager;
import dev.wellerex.dropvision.config.DropVisionConfig;
import dev.wellerex.dropvision.config.DropVisionConfigScreen;
import dev.wellerex.dropvision.config.HudPositionEditorScreen;
import dev.wellerex.dropvision.config.MinimumValueMode;
import dev.wellerex.dropvision.config.SlayerHudEditorScreen;
import dev.wellerex.dropvision.drop.AutomaticDropPolicy;
import dev.wellerex.dropvision.drop.CommerceContext;
import dev.wellerex.dropvision.drop.DetectedDrop;
import dev.wellerex.dropvision.drop.DisplayDrop;
import dev.wellerex.dropvision.drop.DropEventDeduplicator;
import dev.wellerex.dropvision.drop.DropRarity;
import dev.wellerex.dropvision.drop.GroundItemOwnership;
import dev.wellerex.dropvision.drop.InventoryAcquisitionReconciler;
import dev.wellerex.dropvision.drop.InventoryUpdateBatcher;
import dev.wellerex.dropvision.drop.PlayerDiscardTracker;
import dev.wellerex.dropvision.drop.RewardInventoryContext;
import dev.wellerex.dropvision.drop.WardrobeSwapFilter;
import dev.wellerex.dropvision.hud.DropOverlay;
import dev.wellerex.dropvision.hud.DropOverlayRenderer;
import dev.wellerex.dropvision.hud.ItemRevealController;
import dev.wellerex.dropvision.item.DropIdentityKey;
import dev.wellerex.dropvision.item.DropItemCatalog;
import dev.wellerex.dropvision.item.GroundItemStackIdentifier;
import dev.wellerex.dropvision.item.ItemResolver;
import dev.wellerex.dropvision.item.SkyBlockItem;
import dev.wellerex.dropvision.item.SkyBlockItemStackFactory;
import dev.wellerex.dropvision.notify.WebhookNotifier;
import dev.wellerex.dropvision.price.DirectPriceService;
import dev.wellerex.dropvision.price.PriceCache;
import dev.wellerex.dropvision.price.PriceEstimate;
import dev.wellerex.dropvision.slayer.SlayerBossDropAttribution;
import dev.wellerex.dropvision.slayer.SlayerCarryRenderer;
import dev.wellerex.dropvision.slayer.SlayerCarryTracker;
import dev.wellerex.dropvision.sound.DropSoundPlayer;

import java.net.http.HttpClient;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;

/**
 * The instance whose onInitializeClient runs stores itself in instance, so the static hooks can
 * reach its per-session maps. Caches, renderers, the HTTP pool and the slayer and discard trackers
 * live in static fields instead.
 */
public final class DropVisionClient implements ClientModInitializer {
    /**
     * Blocks added on every side of the player's bounding box, for both the pre-arming baseline
     * and the periodic ground scan.
     */
    private static final double GROUND_ITEM_SCAN_RADIUS = 10.0;
    /**
     * Ground entities older than 100 ticks (five seconds at 20 ticks per second) are taken to be
     * already lying there and are skipped, unless a local pickup confirms them.
     */
    private static final int GROUND_ITEM_MAX_AGE_TICKS = 100;
    /**
     * The full area scan runs once every 10 ticks. On the ticks between scans only the pending
     * entities are rechecked.
     */
    private static final int GROUND_FALLBACK_SCAN_INTERVAL_TICKS = 10;
    private static final int GROUND_METADATA_RETRY_TICKS = 10;
    /**
     * The three ground tracking maps are pruned at most once per this interval, not on every tick.
     */
    private static final long TRACKING_PRUNE_INTERVAL_MILLIS = 1_000L;
    /**
     * Margin handed to GroundItemOwnership.localPlayerClearlyCloser when the item's squared
     * distance to the local player is compared with its distance to another player.
     */
    private static final double OTHER_PLAYER_CLOSER_MARGIN = 0.5;
    /**
     * Matching window for observations of the same drop identity from different sources. The
     * deduplicator also receives five times this value, 150,000 ms, as its second setting.
     */
    private static final long CROSS_SOURCE_MATCH_MILLIS = 30_000L;
    /**
     * How long a parsed chat drop waits in the buffer for a matching inventory gain before it is
     * flushed on its own.
     */
    private static final long INVENTORY_PRIORITY_WAIT_MILLIS = 1_250L;
    /**
     * Capacity handed to the pending chat buffer.
     */
    private static final int MAX_PENDING_CHAT_DROPS = 128;
    /**
     * A discard recorded by recordLocalInventoryDiscard can only be matched to a thrown ground
     * item within this many milliseconds.
     */
    private static final long LOCAL_DISCARD_MATCH_MILLIS = 2_500L;
    /**
     * When no inventory packet is pending, the inventory is still rescanned every 20 ticks.
     */
    private static final int INVENTORY_FALLBACK_SCAN_TICKS = 20;
    /**
     * Items lost from the inventory and regained within 30 s are matched as returns rather than
     * new acquisitions.
     */
    private static final long INVENTORY_RETURN_MATCH_MILLIS = 30_000L;
    /**
     * After a non-reward container screen is seen, inventory gains are ignored until at least 1.5
     * s later.
     */
    private static final long CONTAINER_ACQUISITION_SUPPRESSION_MILLIS = 1_500L;
    /**
     * A commerce screen or purchase/claim message sets a 3 s window in which inventory gains are
     * only rebaselined. Automatic inventory candidates observed within 3 s of it on either side
     * are also rejected.
     */
    private static final long COMMERCE_ACQUISITION_SUPPRESSION_MILLIS = 3_000L;
    /**
     * Quiet-tick and maximum-delay settings handed to the batcher that groups inventory packets
     * before a scan.
     */
    private static final int INVENTORY_PACKET_QUIET_TICKS = 2;
    private static final int INVENTORY_PACKET_MAX_DELAY_TICKS = 5;
    /**
     * Detection arms only after 40 consecutive eligible ticks in one level. Until then, ground
     * items and the inventory are recorded as the baseline and nothing is reported.
     */
    private static final int SKYBLOCK_ENTRY_WARMUP_TICKS = 40;
    /**
     * Fishing context lasts 60 ticks after the bobber disappears.
     */
    private static final int RECENT_FISHING_GRACE_TICKS = 60;
    /**
     * World-action context lasts 100 ticks after recordWorldAcquisitionActivity.
     */
    private static final int RECENT_WORLD_ACTION_GRACE_TICKS = 100;
    /**
     * Age after which entries in the ground tracking maps are pruned.
     */
    private static final long GROUND_ENTITY_TRACKING_MILLIS = 120_000L;
    /**
     * An automatic price candidate stops retrying and expires once it is this old, measured from
     * its first observation.
     */
    private static final long AUTOMATIC_CANDIDATE_MAX_AGE_MILLIS = 120_000L;
    /**
     * Minimum retry count for automatic candidates when late retries are configured at all.
     */
    private static final int AUTOMATIC_CANDIDATE_MIN_RETRIES = 6;
    /**
     * Upper bound on automatic observations waiting for a price result at the same time.
     */
    private static final int MAX_PENDING_AUTOMATIC_OBSERVATIONS = 256;
    private static final SackPickupParser SACK_PICKUP_PARSER = new SackPickupParser();

    private static final ConfigManager CONFIG_MANAGER = new ConfigManager();

    /**
     * These static components are assigned in onInitializeClient. Static accessors that read them
     * before then see null.
     */
    private static DropOverlay overlay;
    private static DropOverlayRenderer renderer;
    private static PriceCache priceCache;
    private static ItemResolver itemResolver;
    private static WebhookNotifier webhookNotifier;
    private static DropSoundPlayer soundPlayer;
    private static ExecutorService executor;
    /**
     * The live client instance. The static hooks return without effect while it is null.
     */
    private static DropVisionClient instance;
    private static final SlayerCarryTracker SLAYER_TRACKER = new SlayerCarryTracker();
    private static final SlayerBossDropAttribution SLAYER_DROP_ATTRIBUTION = new SlayerBossDropAttribution();
    private static SlayerCarryRenderer slayerRenderer;
    /**
     * The level object the load greeting was last shown for. It is compared by identity, so each
     * new level gets one greeting.
     */
    private static Object greetedLevel;
    /**
     * Level object the ground tracking maps belong to. A different object clears them in
     * prepareGroundLevel.
     */
    private Object scannedGroundItemLevel;
    /**
     * Entity UUIDs already reported, quarantined or baselined, mapped to the time they were
     * marked. Any ground observation of a listed UUID is skipped until the entry is pruned.
     */
    private final Map<UUID, Long> detectedGroundItemEntities = new HashMap<>();
    /**
     * UUIDs of slayer drops seen once from the ground. The first sighting is only recorded here,
     * and a later sighting proceeds.
     */
    private final Map<UUID, Long> deferredSlayerGroundItemEntities = new HashMap<>();
    /**
     * Entities matched to a recent local discard. They never produce a drop and are removed from
     * the pending loop.
     */
    private final Map<UUID, Long> ignoredLocalDiscardEntities = new HashMap<>();
    /**
     * Entities rechecked every tick until their tick budget runs out or they are handled.
     */
    private final Map<UUID, PendingGroundEntity> pendingGroundEntities = new HashMap<>();
    private int groundFallbackScanTicker;
    private long lastGroundTrackingPruneMillis;
    private Object scannedInventoryLevel;
    /**
     * Item counts, armor ids and instance ids from the last processed scan. Every diff compares
     * against this baseline.
     */
    private InventorySnapshot previousInventory = InventorySnapshot.EMPTY;
    private boolean inventoryInitialized;
    /**
     * Whether a container screen was open at the last processed scan. A scan with a container open
     * now or then is only rebaselined, unless a reward screen is involved.
     */
    private boolean inventoryScreenWasOpen;
    private int inventoryFallbackTicker;
    /**
     * Set when an inventory packet arrives while a known reward screen is open. It lets the next
     * diff run even though a container was open.
     */
    private boolean rewardInventoryPacketPending;
    /**
     * Wall-clock millis. Scans at or before this time rebaseline without reporting gains.
     */
    private long suppressInventoryAcquisitionsUntilMillis;
    /**
     * Time of the last commerce screen or message. Automatic inventory candidates are compared
     * against it when their price arrives.
     */
    private long lastCommerceContextMillis;
    private Object detectionWarmupLevel;
    private int detectionWarmupTicks;
    private boolean detectionEnvironmentWasEligible;
    private boolean detectionArmed;
    /**
     * Incremented on every session invalidation. Asynchronous work captures it and does nothing if
     * it has changed by the time a result arrives.
     */
    private long detectionSessionGeneration;
    /**
     * Countdown ticks during which inventory gains count as fishing context.
     */
    private int recentFishingTicks;
    private int recentWorldActionTicks;
    /**
     * Shared by every source. Accepting a key here is what turns an observation into a displayed
     * drop.
     */
    private final DropEventDeduplicator dropEventDeduplicator = new DropEventDeduplicator(
            CROSS_SOURCE_MATCH_MILLIS,
            CROSS_SOURCE_MATCH_MILLIS * 5L);
    private final PendingChatDropBuffer pendingChatDrops = new PendingChatDropBuffer(
            INVENTORY_PRIORITY_WAIT_MILLIS,
            MAX_PENDING_CHAT_DROPS);
    private final InventoryAcquisitionReconciler inventoryReconciler = new InventoryAcquisitionReconciler(
            INVENTORY_RETURN_MATCH_MILLIS);
    private final InventoryUpdateBatcher inventoryUpdateBatcher = new InventoryUpdateBatcher(
            INVENTORY_PACKET_QUIET_TICKS,
            INVENTORY_PACKET_MAX_DELAY_TICKS);
    /**
     * Price lookups shared by concurrent observations of the same item in the same level and
     * session. Each entry is removed when its future completes.
     */
    private final Map<AutomaticPriceKey, AutomaticPriceLookup> automaticPriceLookups = new ConcurrentHashMap<>();
    /**
     * Number of automatic observations still waiting for their price callback. Capped by
     * MAX_PENDING_AUTOMATIC_OBSERVATIONS.
     */
    private final AtomicInteger pendingAutomaticObservations = new AtomicInteger();
    private final DetectionPerformanceMetrics performanceMetrics = new DetectionPerformanceMetrics();
    /**
     * Static because recordLocalInventoryDiscard is a static hook that records into it without an
     * instance.
     */
    private static final PlayerDiscardTracker PLAYER_DISCARD_TRACKER =
            new PlayerDiscardTracker(LOCAL_DISCARD_MATCH_MILLIS);

    @Override
    public void onInitializeClient() {
        instance = this;
        // The config is loaded before anything reads it. The object returned next is captured by
        // the components and lambdas below, which read its fields at use time.
        CONFIG_MANAGER.load();
        DropVisionConfig config = CONFIG_MANAGER.config();
        // Three daemon threads back the HTTP client, the item resolver and the delayed retry
        // executors. Because they are daemon threads they do not keep the JVM running at exit.
        executor = Executors.newFixedThreadPool(3, runnable -> {
            Thread thread = new Thread(runnable, "DropVision HTTP");
            thread.setDaemon(true);
            return thread;
        });
        HttpClient httpClient = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(8))
                .executor(executor)
                .build();
        // The TTL set here is set again from the config before every drop lookup, so later changes
        // to priceCacheDurationSeconds take effect.
        priceCache = new PriceCache(
                new DirectPriceService(httpClient, config),
                Duration.ofSeconds(config.priceCacheDurationSeconds));
        itemResolver = new ItemResolver(httpClient, executor, config);
        itemResolver.warmUp();
        webhookNotifier = new WebhookNotifier(httpClient, config);
        soundPlayer = new DropSoundPlayer(config, CONFIG_MANAGER.customSoundPath());
        overlay = new DropOverlay(config);
        // When the overlay showcases a stack, the reveal hold timer starts first and then the
        // vanilla item activation animation plays with that stack.
        overlay.setItemShowcaseHandler(stack -> {
            ItemRevealController.begin(config.itemRevealHoldMillis);
            Minecraft.getInstance().gameRenderer.displayItemActivation(stack);
        });
        overlay.setSoundHandler(soundPlayer::playDropSound);
        renderer = new DropOverlayRenderer(overlay, config);
        DropDetector detector = new DropDetector(new DropMessageParser(), config);

        // Both HUD elements are appended after the existing ones. The slayer renderer shares
        // SLAYER_TRACKER with the tick handler.
        HudElementRegistry.addLast(DropVision.id("drop_overlay"), renderer::render);
        slayerRenderer = new SlayerCarryRenderer(SLAYER_TRACKER, config);
        HudElementRegistry.addLast(DropVision.id("slayer_carry"), slayerRenderer::render);
        // The vanilla chat element is wrapped so it is skipped entirely while the overlay asks to
        // suppress chat during a drop reveal.
        HudElementRegistry.replaceElement(VanillaHudElements.CHAT, chat -> (graphics, tickCounter) -> {
            if (!shouldSuppressChatForDropReveal()) chat.render(graphics, tickCounter);
        });
        registerKeybind();
        registerChatListeners(detector, config);

        // Order matters here. Arming is updated before the ground and inventory scans so they see
        // the current session. Inventory gains are handled before pending chat drops are flushed, so
        // an inventory confirmation in this tick takes over a chat drop instead of letting it
        // expire as a chat-only event.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            SLAYER_TRACKER.tick(client);
            showLoadStatus(client, config);
            updateDetectionArming(client, config);
            detectGroundItemDrops(client, config);
            detectInventoryAcquisitions(client, config);
            flushPendingChatDrops(config);
            overlay.tick();
            // Receives current queue sizes on every tick, but only logs and resets its counters
            // once per 30 s window.
            performanceMetrics.maybeReport(
                    config.debugMode,
                    pendingGroundEntities.size(),
                    pendingAutomaticObservations.get(),
                    automaticPriceLookups.size(),
                    priceCache.size(),
                    DirectPriceService.queuedCoflnetRequests());
        });
        // Commands get the same ConfigManager, so command edits change the config object captured
        // above.
        DropVisionCommand.register(CONFIG_MANAGER);
    }

    /**
     * Null until onInitializeClient has run.
     */
    public static DropOverlay overlay() {
        return overlay;
    }

    public static SlayerCarryTracker slayerTracker() {
        return SLAYER_TRACKER;
    }

    /**
     * Called when the local player discards a stack, so a ground item thrown shortly after can be
     * matched and ignored. The quantity is capped at the stack's count: for example, quantity 64
     * on a stack of 16 records 16. Null or empty stacks, non-positive quantities and unidentified
     * items are not recorded.
     */
    public static void recordLocalInventoryDiscard(ItemStack stack, int quantity) {
        if (stack == null || stack.isEmpty() || quantity <= 0) return;
        GroundItemStackIdentifier.identifyAny(stack).ifPresent(item ->
                PLAYER_DISCARD_TRACKER.record(
                        item.id(),
                        Math.min(quantity, stack.getCount()),
                        System.currentTimeMillis()));
    }

    /**
     * Receives the picked-up entity's id and the collecting player's id. Only pickups by the local
     * player proceed, and only when DetectionSessionGuard accepts the current level. The item then
     * goes through observeGroundItem as a confirmed pickup, which skips the age and already-seen
     * checks. A reported quantity of zero or less is raised to 1.
     */
    public static void recordLocalItemPickup(int entityId, int playerId, int quantity) {
        DropVisionClient active = instance;
        Minecraft client = Minecraft.getInstance();
        if (active == null || client.level == null || client.player == null) return;
        if (!DetectionSessionGuard.acceptsLevel(
                active.detectionArmed,
                active.detectionWarmupLevel,
                client.level,
                client.level)
                || client.player.getId() != playerId) return;
        // If the entity is no longer in the level, the pickup is not reported.
        if (client.level.getEntity(entityId) instanceof ItemEntity entity) {
            active.observeGroundItem(
                    client,
                    CONFIG_MANAGER.config(),
                    entity,
                    Math.max(1, quantity),
                    DropEventDeduplicator.Source.PICKUP,
                    true);
        }
    }

    /**
     * Every inventory packet marks the batcher dirty, so the next scan waits for the burst to
     * settle. A packet that arrives while a reward screen is open also allows a diff with that
     * container open.
     */
    public static void recordInventoryPacket() {
        DropVisionClient active = instance;
        Minecraft client = Minecraft.getInstance();
        if (active == null || client.level == null || client.player == null) return;
        active.inventoryUpdateBatcher.markDirty();
        if (active.isKnownRewardScreen(client.screen)) {
            active.rewardInventoryPacketPending = true;
        }
    }

    /**
     * Restarts the 100-tick world-action window that lets uncatalogued inventory gains be
     * price-checked.
     */
    public static void recordWorldAcquisitionActivity() {
        DropVisionClient active = instance;
        if (active != null) {
            active.recentWorldActionTicks = RECENT_WORLD_ACTION_GRACE_TICKS;
        }
    }

    /**
     * Screen changes are queued on the client thread with execute.
     */
    public static void openSlayerHudEditor() {
        Minecraft client = Minecraft.getInstance();
        client.execute(() -> client.setScreen(
                new SlayerHudEditorScreen(client.screen, CONFIG_MANAGER, slayerRenderer)));
    }

    /**
     * Warmup state machine. While the environment is ineligible everything is reset. On entering
     * eligibility or changing level, the session is invalidated and the warmup restarts. After 40
     * eligible ticks detection arms and stays armed until eligibility is lost or the level
     * changes.
     */
    private void updateDetectionArming(Minecraft client, DropVisionConfig config) {
        boolean eligible = detectionEnvironmentEligible(client, config);
        if (!eligible) {
            // Invalidation happens only when leaving an eligible state, or while still armed, so
            // the generation does not increase on every ineligible tick.
            if (detectionEnvironmentWasEligible || detectionArmed) {
                invalidateDetectionSession();
            }
            detectionEnvironmentWasEligible = false;
            detectionWarmupLevel = null;
            detectionWarmupTicks = 0;
            detectionArmed = false;
            return;
        }

        // Level objects are compared by identity. Example: after a world change, the counter goes
        // 1, 2, …, and arming happens on the 40th eligible tick, because the check is a
        // pre-increment compared with >= 40.
        if (!detectionEnvironmentWasEligible || detectionWarmupLevel != client.level) {
            invalidateDetectionSession();
            detectionWarmupLevel = client.level;
            detectionWarmupTicks = 0;
            detectionArmed = false;
        }

        detectionEnvironmentWasEligible = true;
        if (detectionArmed) return;

        if (++detectionWarmupTicks >= SKYBLOCK_ENTRY_WARMUP_TICKS) {
            detectionArmed = true;
            if (config.debugMode) {
                DropVision.LOGGER.info(
                        "Detection armed after {}-tick SkyBlock entry baseline",
                        SKYBLOCK_ENTRY_WARMUP_TICKS);
            }
        }
    }

    /**
     * Increments the generation, which makes every pending asynchronous callback that captured the
     * old value return without effect. It also drops all buffered cross-source state, so nothing
     * from the previous session is matched against the next one. The ground maps are cleared
     * separately in detectGroundItemDrops and prepareGroundLevel.
     */
    private void invalidateDetectionSession() {
        detectionSessionGeneration++;
        dropEventDeduplicator.clear();
        pendingChatDrops.clear();
        inventoryReconciler.clear();
        inventoryUpdateBatcher.clear();
        if (overlay != null) overlay.clear();
    }

    private boolean detectionEnvironmentEligible(Minecraft client, DropVisionConfig config) {
        return config.enabled
                && client.level != null
                && client.player != null
                && environmentAllowed(config)
                && isLikelySkyBlock(client);
    }

    /**
     * Runs once per tick. While ineligible it clears all ground state. Before arming it only
     * baselines nearby items. Once armed it rechecks pending entities every tick and observes
     * every item in range every 10 ticks.
     */
    private void detectGroundItemDrops(Minecraft client, DropVisionConfig config) {
        boolean environmentEligible = detectionEnvironmentEligible(client, config);
        // When ground detection alone is off but the environment is still eligible, the
        // deduplicator is kept, because chat and inventory sources still feed it.
        if (!environmentEligible || !config.groundItemDetection) {
            scannedGroundItemLevel = null;
            detectedGroundItemEntities.clear();
            deferredSlayerGroundItemEntities.clear();
            ignoredLocalDiscardEntities.clear();
            pendingGroundEntities.clear();
            groundFallbackScanTicker = 0;
            if (!environmentEligible) dropEventDeduplicator.clear();
            PLAYER_DISCARD_TRACKER.clear();
            return;
        }
        prepareGroundLevel(client.level);
        // Before arming, every item entity in range is marked as seen, so items already lying
        // there are never reported by later scans. The marks last until pruning removes them after
        // 120 s.
        if (!detectionArmed) {
            AABB scanBox = client.player.getBoundingBox().inflate(GROUND_ITEM_SCAN_RADIUS);
            for (ItemEntity entity : client.level.getEntitiesOfClass(ItemEntity.class, scanBox)) {
                detectedGroundItemEntities.put(entity.getUUID(), System.currentTimeMillis());
            }
            pendingGroundEntities.clear();
            return;
        }
        long nowMillis = System.currentTimeMillis();
        pruneGroundEntityTracking(nowMillis);

        // A pending entry is dropped once its entity is gone, has been handled, or has used up its
        // tick budget. Because of short-circuit evaluation, the budget is decremented only on
        // ticks where the earlier conditions are false.
        Iterator<Map.Entry<UUID, PendingGroundEntity>> iterator = pendingGroundEntities.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingGroundEntity> entry = iterator.next();
            PendingGroundEntity pending = entry.getValue();
            ItemEntity entity = pending.entity;
            if (entity.isRemoved()
                    || detectedGroundItemEntities.containsKey(entry.getKey())
                    || ignoredLocalDiscardEntities.containsKey(entry.getKey())
                    || --pending.remainingTicks <= 0) {
                iterator.remove();
                continue;
            }
            observeGroundItem(client, config, entity, Math.max(1, entity.getItem().getCount()),
                    DropEventDeduplicator.Source.GROUND, false);
            // The observation may have marked the entity as reported or as a discard, so the entry
            // is removed on the same tick.
            if (detectedGroundItemEntities.containsKey(entry.getKey())
                    || ignoredLocalDiscardEntities.containsKey(entry.getKey())) {
                iterator.remove();
            }
        }

        // The counter is compared after increment, so the area scan runs on every tenth armed
        // tick.
        if (++groundFallbackScanTicker < GROUND_FALLBACK_SCAN_INTERVAL_TICKS) return;
        groundFallbackScanTicker = 0;
        long scanStarted = System.nanoTime();
        AABB scanBox = client.player.getBoundingBox().inflate(GROUND_ITEM_SCAN_RADIUS);
        List<ItemEntity> nearbyItems = client.level.getEntitiesOfClass(ItemEntity.class, scanBox);
        for (ItemEntity entity : nearbyItems) {
            observeGroundItem(client, config, entity, Math.max(1, entity.getItem().getCount()),
                    DropEventDeduplicator.Source.GROUND, false);
        }
        // Scan time is measured with nanoTime and recorded along with the number of entities
        // inspected.
        performanceMetrics.recordGroundScan(System.nanoTime() - scanStarted, nearbyItems.size());
    }

    /**
     * On the first call for a new level object, clears all ground tracking, the deduplicator and
     * the discard tracker. Resetting the prune timestamp to 0 makes the next prune run
     * immediately.
     */
    private void prepareGroundLevel(Object level) {
        if (scannedGroundItemLevel == level) return;
        scannedGroundItemLevel = level;
        detectedGroundItemEntities.clear();
        deferredSlayerGroundItemEntities.clear();
        ignoredLocalDiscardEntities.clear();
        pendingGroundEntities.clear();
        groundFallbackScanTicker = 0;
        lastGroundTrackingPruneMillis = 0L;
        dropEventDeduplicator.clear();
        PLAYER_DISCARD_TRACKER.clear();
    }

    /**
     * Turns one sighting of an item entity into a drop, a price candidate or nothing. It is called
     * from the tick scans and from the static pickup hook outside the tick, so the environment is
     * checked again here.
     */
    private void observeGroundItem(
            Minecraft client,
            DropVisionConfig config,
            ItemEntity entity,
            int quantity,
            DropEventDeduplicator.Source source,
            boolean confirmedLocalPickup
    ) {
        if (!config.enabled
                || !config.groundItemDetection
                || client.level == null
                || client.player == null
                || !DetectionSessionGuard.acceptsLevel(
                        detectionArmed,
                        detectionWarmupLevel,
                        client.level,
                        client.level)
                || !environmentAllowed(config)
                || !isLikelySkyBlock(client)) return;

        long nowMillis = System.currentTimeMillis();
        // Confirmed pickups skip the already-seen and age checks, so an item first reported from
        // the ground can be observed again on pickup. Any repeated report is then left to the
        // deduplicator.
        if (confirmedLocalPickup) {
            if (ignoredLocalDiscardEntities.containsKey(entity.getUUID())) return;
        } else if (detectedGroundItemEntities.containsKey(entity.getUUID())
                || entity.getAge() > GROUND_ITEM_MAX_AGE_TICKS) {
            return;
        }

        ItemStack stack = entity.getItem();
        // Stacks that GroundItemStackIdentifier cannot identify are ignored without marking the
        // entity, so a later scan tries them again.
        GroundItemStackIdentifier.identifyAny(stack).ifPresent(item -> {
            Optional<DropRarity> catalogRarity = DropItemCatalog.groundRarity(item.id());
            // Uncatalogued items pass only when uncatalogued detection is on and VERY_RARE_DROP is
            // enabled, because that is the rarity they are given below.
            if (catalogRarity.isEmpty()
                    && (!config.uncataloguedDetection
                    || !config.rarityEnabled(DropRarity.VERY_RARE_DROP))) return;
            if (!AutomaticDropPolicy.groundObservationAllowed(
                    catalogRarity.isPresent(),
                    confirmedLocalPickup)) {
                // Quarantine the entity so it is not observed again.
                detectedGroundItemEntities.put(entity.getUUID(), nowMillis);
                if (config.debugMode) {
                    DropVision.LOGGER.info(
                            "Quarantined unconfirmed uncatalogued ground entity: {} entity={}",
                            item.id(),
                            entity.getUUID());
                }
                return;
            }
            // Example: the first ground scan stores the UUID and returns. The scan 10 ticks later
            // finds putIfAbsent returning the stored time and continues to the ownership checks.
            // Confirmed pickups are never deferred.
            if (!confirmedLocalPickup
                    && DropItemCatalog.isSlayerDrop(item.id())
                    && deferredSlayerGroundItemEntities.putIfAbsent(
                            entity.getUUID(),
                            nowMillis) == null) {
                // Skip the first sighting of a slayer drop; ownership is decided on a later observation.
                return;
            }
            deferredSlayerGroundItemEntities.remove(entity.getUUID());
            if (!confirmedLocalPickup) {
                // Consume after any ownership deferral, not before it.
                detectedGroundItemEntities.put(entity.getUUID(), nowMillis);
            }
            // A confirmed pickup is dropped only when it looks like the local player's throw and
            // also consumes a matching recorded discard. The entity is then listed so the pending
            // loop and later pickups ignore it.
            if (confirmedLocalPickup) {
                if (looksLikePlayerThrow(entity, client.player)
                        && PLAYER_DISCARD_TRACKER.consume(
                                item.id(),
                                quantity,
                                nowMillis)) {
                    ignoredLocalDiscardEntities.put(entity.getUUID(), nowMillis);
                    return;
                }
            } else if (isPlayerDiscard(entity, item.id(), stack.getCount(), client)) {
                if (config.debugMode) {
                    DropVision.LOGGER.info(
                            "Ignored player-discarded ground item: {} entity={}",
                            item.id(),
                            entity.getUUID());
                }
                return;
            }
            DropRarity rarity = catalogRarity.orElse(DropRarity.VERY_RARE_DROP);

            // The stack's hover-name color replaces the item color when one is found. The display
            // and lookup names are both the identified display name.
            DetectedDrop drop = applyStackNameColor(
                    new DetectedDrop(
                            rarity,
                            item.displayName(),
                            item.displayName(),
                            Math.max(1, quantity),
                            confirmedLocalPickup
                                    ? "Confirmed local item pickup"
                                    : "Ground item entity"),
                    stack)
                    .withContext(currentSkyBlockContext())
                    .withItemId(item.id());
            // Catalogued items are accepted at once. The overlay is handed the stack in both
            // outcomes, including when the deduplicator rejects the drop. Uncatalogued items must
            // first pass an asynchronous price check.
            if (catalogRarity.isPresent()) {
                acceptDropIfUnique(drop, config, source, stack);
                overlay.completeShowcaseStack(drop, stack);
            } else {
                considerAutomaticPriceCandidate(
                        drop,
                        config,
                        source,
                        stack,
                        0,
                        false);
            }
            if (config.debugMode) {
                DropVision.LOGGER.info(
                        "Observed {} {} candidate: {} entity={} age={}",
                        catalogRarity.isPresent() ? "catalogued" : "automatic",
                        confirmedLocalPickup ? "confirmed pickup" : "ground",
                        item.id(),
                        entity.getUUID(),
                        entity.getAge());
            }
        });
    }

    /**
     * Example: at now = 200,000 ms the cutoff is 80,000, so entries marked before 80,000 are
     * removed from all three maps.
     */
    private void pruneGroundEntityTracking(long nowMillis) {
        if (nowMillis - lastGroundTrackingPruneMillis
                < TRACKING_PRUNE_INTERVAL_MILLIS) return;
        lastGroundTrackingPruneMillis = nowMillis;
        long cutoff = nowMillis - GROUND_ENTITY_TRACKING_MILLIS;
        detectedGroundItemEntities.entrySet().removeIf(entry -> entry.getValue() < cutoff);
        deferredSlayerGroundItemEntities.entrySet().removeIf(entry -> entry.getValue() < cutoff);
        ignoredLocalDiscardEntities.entrySet().removeIf(entry -> entry.getValue() < cutoff);
    }

    /**
     * Runs once per tick. It maintains suppression windows and context counters, waits for
     * inventory packet bursts to settle, then diffs a fresh snapshot against the previous one.
     * Losses are recorded, and each net gain is routed to chat confirmation, catalogue detection
     * or an automatic price check.
     */
    private void detectInventoryAcquisitions(Minecraft client, DropVisionConfig config) {
        if (!detectionEnvironmentEligible(client, config)) {
            resetInventoryDetection();
            return;
        }

        boolean containerScreenOpenNow = client.screen instanceof AbstractContainerScreen<?>;
        boolean knownRewardScreenNow = isKnownRewardScreen(client.screen);
        boolean commerceScreenOpen = containerScreenOpenNow
                && CommerceContext.isCommerceScreenTitle(client.screen.getTitle().getString());
        // A commerce screen always sets the window to 3 s from now. Other non-reward containers
        // only extend an existing window to at least 1.5 s from now, so they never shorten it.
        if (commerceScreenOpen) {
            lastCommerceContextMillis = System.currentTimeMillis();
            suppressInventoryAcquisitionsUntilMillis =
                    lastCommerceContextMillis + COMMERCE_ACQUISITION_SUPPRESSION_MILLIS;
        } else if (containerScreenOpenNow && !knownRewardScreenNow) {
            suppressInventoryAcquisitionsUntilMillis = Math.max(
                    suppressInventoryAcquisitionsUntilMillis,
                    System.currentTimeMillis()
                            + CONTAINER_ACQUISITION_SUPPRESSION_MILLIS);
        }

        // A new level object discards the baseline, and the rest of this tick rebuilds it.
        if (scannedInventoryLevel != client.level) {
            resetInventoryDetection();
            scannedInventoryLevel = client.level;
        }

        // While a fishing hook exists the counter stays at 60. After it is gone the counter drops
        // one per tick, so gains in the next 60 ticks still count as fishing context.
        if (client.player.fishing != null) {
            recentFishingTicks = RECENT_FISHING_GRACE_TICKS;
        } else if (recentFishingTicks > 0) {
            recentFishingTicks--;
        }
        if (recentWorldActionTicks > 0) recentWorldActionTicks--;

        // Before arming, each tick stores a fresh baseline and remembers its instance ids, so
        // nothing present at entry is later reported as gained.
        if (!detectionArmed) {
            previousInventory = inventorySnapshot(client);
            inventoryReconciler.rememberInstances(previousInventory.instanceIds());
            inventoryInitialized = true;
            inventoryScreenWasOpen = containerScreenOpenNow;
            inventoryFallbackTicker = 0;
            inventoryUpdateBatcher.clear();
            rewardInventoryPacketPending = false;
            return;
        }
        // Opening or closing a container is treated like a packet, so the scan waits for the
        // resulting inventory changes to settle.
        boolean containerStateChanged =
                containerScreenOpenNow != inventoryScreenWasOpen;
        if (containerStateChanged) inventoryUpdateBatcher.markDirty();
        boolean packetBurstReady = inventoryUpdateBatcher.tick();
        // While a burst is still settling, neither the fallback scan nor a diff runs.
        if (!packetBurstReady && inventoryUpdateBatcher.hasPendingUpdate()) return;

        // The fallback counter advances only on ticks without a ready burst, and a ready burst
        // resets it.
        boolean fallbackScanReady = !packetBurstReady
                && ++inventoryFallbackTicker
                        >= INVENTORY_FALLBACK_SCAN_TICKS;
        if (!packetBurstReady && !fallbackScanReady) return;
        inventoryFallbackTicker = 0;
        long scanStarted = System.nanoTime();
        InventorySnapshot current = inventorySnapshot(client);
        performanceMetrics.recordInventoryScan(
                System.nanoTime() - scanStarted,
                client.player.getInventory().getContainerSize());
        // The reward flag is read before being cleared, because the baseline check and the
        // automatic policy below both need it.
        boolean confirmedRewardUpdate = rewardInventoryPacketPending;
        boolean commerceSuppressionActive =
                System.currentTimeMillis() <= suppressInventoryAcquisitionsUntilMillis;
        // The scan only rebaselines on the first scan after a reset, inside a suppression window,
        // or when a non-reward container is or was open without a reward packet.
        if (!inventoryInitialized
                || commerceSuppressionActive
                || ((containerScreenOpenNow || inventoryScreenWasOpen)
                        && !knownRewardScreenNow
                        && !confirmedRewardUpdate)) {
            previousInventory = current;
            inventoryReconciler.rememberInstances(current.instanceIds());
            inventoryInitialized = true;
            inventoryScreenWasOpen = containerScreenOpenNow;
            rewardInventoryPacketPending = false;
            return;
        }

        inventoryScreenWasOpen = containerScreenOpenNow;
        rewardInventoryPacketPending = false;
        long nowMillis = System.currentTimeMillis();
        // Armor ids newly introduced into the equipment slots are counted as wardrobe swaps and
        // subtracted from gains below.
        Map<String, Integer> wardrobeGains =
                WardrobeSwapFilter.introducedArmorItems(
                        previousInventory.armorItemIds(),
                        current.armorItemIds());
        if (config.debugMode && !wardrobeGains.isEmpty()) {
            DropVision.LOGGER.info(
                    "Ignored wardrobe armor replacements: {}",
                    wardrobeGains);
        }
        // Every drop in count since the previous scan is recorded as a loss, so a later regain
        // within 30 s can be matched as a return.
        for (Map.Entry<String, InventoryItem> observation : previousInventory.items().entrySet()) {
            int currentCount = current.items()
                    .getOrDefault(observation.getKey(), InventoryItem.EMPTY)
                    .count();
            int lost = Math.max(
                    0,
                    observation.getValue().count() - currentCount);
            if (lost > 0) {
                inventoryReconciler.recordLoss(
                        observation.getKey(),
                        lost,
                        nowMillis);
            }
        }
        // Example: previous count 3, current 5, wardrobe-introduced 1 gives a gain of 1. A
        // negative result is clamped to 0 and skipped.
        for (Map.Entry<String, InventoryItem> observation : current.items().entrySet()) {
            String itemId = observation.getKey();
            InventoryItem now = observation.getValue();
            int before = previousInventory.items()
                    .getOrDefault(itemId, InventoryItem.EMPTY)
                    .count();
            int gained = Math.max(0,
                    now.count()
                            - before
                            - wardrobeGains.getOrDefault(itemId, 0));
            if (gained <= 0) continue;

            // The reconciler sees the before and after instance counts for this id. Whatever it
            // matches as returned, by recent loss or by known instance, is taken off the gain.
            InventoryAcquisitionReconciler.ReturnMatch returnMatch =
                    inventoryReconciler.consumeReturned(
                            itemId,
                            previousInventory.items()
                                    .getOrDefault(
                                            itemId,
                                            InventoryItem.EMPTY)
                                    .instanceCounts(),
                            now.instanceCounts(),
                            gained,
                            nowMillis);
            gained -= returnMatch.totalReturned();
            if (config.debugMode
                    && returnMatch.recentLossQuantity() > 0) {
                DropVision.LOGGER.info(
                        "Ignored returned inventory item: {} x{}",
                        itemId,
                        returnMatch.recentLossQuantity());
            }
            if (config.debugMode
                    && returnMatch.knownInstanceQuantity() > 0) {
                DropVision.LOGGER.info(
                        "Ignored previously owned inventory instance: {} x{}",
                        itemId,
                        returnMatch.knownInstanceQuantity());
            }
            if (gained <= 0) continue;

            // The snapshot holds the slot's live ItemStack, so a copy is handed to the overlay and
            // price paths.
            ItemStack acquiredStack = now.stack().copy();
            GroundItemStackIdentifier.IdentifiedItem item = now.item();
            // Built only to compute the identity key a pending chat drop for this item would have.
            // Its rarity and message are not displayed.
            DetectedDrop inventoryIdentity =
                    new DetectedDrop(
                            DropRarity.VERY_RARE_DROP,
                            item.displayName(),
                            item.displayName(),
                            gained,
                            "Inventory-confirmed chat drop")
                            .withContext(currentSkyBlockContext())
                            .withItemId(itemId);
            Optional<DetectedDrop> pendingChat = pendingChatDrops.confirmInventory(
                    DropIdentityKey.of(inventoryIdentity),
                    nowMillis);
            if (pendingChat.isPresent()) {
                DetectedDrop chat = pendingChat.get();
                // The chat drop supplies rarity, names, message, colors and context. The inventory
                // supplies the gained count and the id, and the stack's name color replaces the
                // chat item color when one is found.
                DetectedDrop authoritative = applyStackNameColor(
                        new DetectedDrop(
                                chat.rarity(),
                                chat.itemName(),
                                chat.lookupName(),
                                gained,
                                chat.originalMessage(),
                                chat.rarityColor(),
                                chat.itemColor(),
                                chat.context(),
                                itemId),
                        acquiredStack);
                acceptDropIfUnique(authoritative, config,
                        DropEventDeduplicator.Source.INVENTORY, acquiredStack);
                if (config.debugMode) {
                    DropVision.LOGGER.info(
                            "Inventory confirmation took priority for {} x{}",
                            itemId,
                            gained);
                }
                continue;
            }

            // The catalogue path needs both a catalogue entry and an inventory rarity. An entry
            // without an inventory rarity falls through to the price-checked path.
            Optional<DropItemCatalog.Entry> catalogEntry = item.catalogEntry();
            Optional<DropRarity> catalogRarity =
                    DropItemCatalog.inventoryRarity(itemId);
            if (catalogEntry.isPresent() && catalogRarity.isPresent()) {
                DropItemCatalog.Entry entry = catalogEntry.get();
                DropRarity rarity = catalogRarity.get();
                // Fishing context only changes the message text attached to the drop.
                boolean fishingContext = recentFishingTicks > 0
                        && DropItemCatalog.isFishingInventoryFallbackDrop(entry.id());
                DetectedDrop drop = applyStackNameColor(new DetectedDrop(
                                rarity,
                                entry.canonicalName(),
                                entry.canonicalName(),
                                gained,
                                fishingContext
                                        ? "Fishing inventory gain"
                                        : "Catalogued inventory acquisition"),
                        acquiredStack
                )
                        .withContext(currentSkyBlockContext())
                        .withItemId(itemId);
                // When the deduplicator rejects the drop, the overlay is still handed the acquired
                // stack.
                if (!acceptDropIfUnique(drop, config,
                        DropEventDeduplicator.Source.INVENTORY, acquiredStack)) {
                    overlay.completeShowcaseStack(drop, acquiredStack);
                }
                if (config.debugMode) {
                    DropVision.LOGGER.info(
                            "Detected catalogued inventory gain: {} x{}",
                            itemId,
                            gained);
                }
                continue;
            }

            // The policy decides from catalogue presence, the world-action and fishing windows and
            // the reward flag whether an uncatalogued or rarity-less gain may be price-checked.
            boolean contextualAcquisition =
                    AutomaticDropPolicy.inventoryObservationAllowed(
                            catalogEntry.isPresent(),
                            recentWorldActionTicks > 0,
                            recentFishingTicks > 0,
                            confirmedRewardUpdate);
            // Price-checked inventory gains require a positive minimum display value. With a
            // minimum of 0 they are logged as ignored.
            if (config.minimumDisplayValue > 0L && contextualAcquisition) {
                String displayName = catalogEntry
                        .map(DropItemCatalog.Entry::canonicalName)
                        .orElse(item.displayName());
                DetectedDrop drop = applyStackNameColor(
                        new DetectedDrop(
                                DropRarity.VERY_RARE_DROP,
                                displayName,
                                displayName,
                                gained,
                                catalogEntry.isPresent()
                                        ? "Price-qualified catalogue inventory acquisition"
                                        : "Context-confirmed inventory acquisition"),
                        acquiredStack
                )
                        .withContext(currentSkyBlockContext())
                        .withItemId(itemId);
                considerAutomaticPriceCandidate(
                        drop,
                        config,
                        DropEventDeduplicator.Source.INVENTORY,
                        acquiredStack,
                        0,
                        true);
                if (config.debugMode) {
                    DropVision.LOGGER.info(
                            "Price-checking {} inventory gain: {} x{}",
                            catalogEntry.isPresent()
                                    ? "catalogued fallback"
                                    : "contextual uncatalogued",
                            itemId,
                            gained);
                }
                continue;
            }
            if (config.debugMode) {
                DropVision.LOGGER.info(
                        "Ignored untrusted inventory gain: {} x{}",
                        itemId,
                        gained);
            }
        }

        // Instance ids are remembered and the baseline replaced only after a completed diff. The
        // early returns above store their own baseline.
        inventoryReconciler.rememberInstances(current.instanceIds());
        previousInventory = current;
    }

    /**
     * Sums identified stacks by item id over every slot except hotbar slot 8, keeping per-instance
     * counts. It also records the four worn armor ids in feet, legs, chest, head order.
     */
    private InventorySnapshot inventorySnapshot(Minecraft client) {
        Map<String, InventoryItem> snapshot = new HashMap<>();
        Inventory inventory = client.player.getInventory();
        int slots = inventory.getContainerSize();
        for (int slot = 0; slot < slots; slot++) {
            // Hotbar slot 8 is left out of the snapshot.
            if (slot == 8) continue;
            ItemStack stack = inventory.getItem(slot);
            GroundItemStackIdentifier.identifyAny(stack).ifPresent(item ->
                    snapshot.merge(
                            item.id(),
                            new InventoryItem(
                                    stack.getCount(),
                                    stack,
                                    item,
                                    GroundItemStackIdentifier.instanceId(stack)
                                            .map(instanceId -> Map.of(instanceId, stack.getCount()))
                                            .orElseGet(Map::of)),
                            DropVisionClient::mergeInventoryItems));
        }
        // Empty or unidentified armor slots become "", keeping four positions so
        // WardrobeSwapFilter compares slot by slot.
        List<String> armorItemIds = List.of(
                armorItemId(client.player.getItemBySlot(EquipmentSlot.FEET)),
                armorItemId(client.player.getItemBySlot(EquipmentSlot.LEGS)),
                armorItemId(client.player.getItemBySlot(EquipmentSlot.CHEST)),
                armorItemId(client.player.getItemBySlot(EquipmentSlot.HEAD)));
        Set<String> instanceIds = new HashSet<>();
        for (InventoryItem inventoryItem : snapshot.values()) {
            instanceIds.addAll(inventoryItem.instanceCounts().keySet());
        }
        // Immutable copies keep the stored baseline from changing when the working maps do.
        return new InventorySnapshot(
                Map.copyOf(snapshot),
                armorItemIds,
                Set.copyOf(instanceIds));
    }

    /**
     * Counts are summed, instance counts with the same id are added, and the first stack and
     * identified item are kept. Example: 16 and 8 of the same id give 24.
     */
    private static InventoryItem mergeInventoryItems(InventoryItem left, InventoryItem right) {
        Map<String, Integer> instances = new HashMap<>(left.instanceCounts());
        right.instanceCounts().forEach((key, value) -> instances.merge(key, value, Integer::sum));
        return new InventoryItem(
                left.count() + right.count(),
                left.stack(),
                left.item(),
                Map.copyOf(instances));
    }

    private String armorItemId(ItemStack stack) {
        return GroundItemStackIdentifier.identifyAny(stack)
                .map(GroundItemStackIdentifier.IdentifiedItem::id)
                .orElse("");
    }

    /**
     * Clears all inventory-diff state, the suppression windows and the context counters. The next
     * armed scan only stores a baseline, because inventoryInitialized is false.
     */
    private void resetInventoryDetection() {
        scannedInventoryLevel = null;
        previousInventory = InventorySnapshot.EMPTY;
        inventoryInitialized = false;
        inventoryScreenWasOpen = false;
        inventoryFallbackTicker = 0;
        inventoryUpdateBatcher.clear();
        rewardInventoryPacketPending = false;
        suppressInventoryAcquisitionsUntilMillis = 0L;
        lastCommerceContextMillis = 0L;
        recentFishingTicks = 0;
        recentWorldActionTicks = 0;
        inventoryReconciler.clear();
    }

    /**
     * Decides in this order whether a ground item is not the local player's drop: another player
     * is the entity's owner; a matched local throw (also listed as ignored); a throw by another
     * player; slayer boss attribution; and finally distance to the nearest competing player.
     * Slayer drops return before the distance check.
     */
    private boolean isPlayerDiscard(
            ItemEntity entity,
            String itemId,
            int quantity,
            Minecraft client
    ) {
        // An owner that is the local player is not a discard by this check, and the later checks
        // still run.
        if (entity.getOwner() instanceof Player owner
                && !owner.getUUID().equals(client.player.getUUID())) {
            return true;
        }
        if (looksLikePlayerThrow(entity, client.player)
                && PLAYER_DISCARD_TRACKER.consume(
                        itemId,
                        Math.max(1, quantity),
                        System.currentTimeMillis())) {
            ignoredLocalDiscardEntities.put(
                    entity.getUUID(),
                    System.currentTimeMillis());
            return true;
        }

        // Squared distance is computed once and compared with every other player below.
        double localDistance = entity.distanceToSqr(client.player);
        for (Player player : client.level.players()) {
            if (player.getUUID().equals(client.player.getUUID())
                    || player.isSpectator()) continue;
            if (looksLikePlayerThrow(entity, player)) return true;
        }

        // Slayer drops are attributed through the boss owner instead of by distance.
        if (DropItemCatalog.isSlayerDrop(itemId)) {
            // The item position, the local player's profile name and the current time are handed
            // to the attribution. Only a result that isConfirmedLocal accepts keeps the drop, so
            // unattributed slayer drops count as discards.
            SlayerBossDropAttribution.Attribution attribution =
                    SLAYER_DROP_ATTRIBUTION.attribute(
                            entity.position(),
                            client.player.getGameProfile().name(),
                            System.currentTimeMillis());
            return !SlayerBossDropAttribution.isConfirmedLocal(attribution);
        }

        // A single non-spectator player who is not clearly farther away than the local player
        // makes the item count as someone else's. With no other players in the level the item is
        // kept.
        for (Player player : client.level.players()) {
            if (player.getUUID().equals(client.player.getUUID())
                    || player.isSpectator()) continue;
            double otherDistance = entity.distanceToSqr(player);
            if (!GroundItemOwnership.localPlayerClearlyCloser(
                    localDistance,
                    otherDistance,
                    OTHER_PLAYER_CLOSER_MARGIN)) return true;
        }
        return false;
    }

    /**
     * Passes the item position, its horizontal motion, the player's eye height position and yaw to
     * the shared throw heuristic.
     */
    private boolean looksLikePlayerThrow(ItemEntity entity, Player player) {
        Vec3 movement = entity.getDeltaMovement();
        return GroundItemOwnership.looksLikePlayerThrow(
                entity.getX(), entity.getY(), entity.getZ(),
                movement.x, movement.z,
                player.getX(), player.getEyeY(), player.getZ(),
                player.getYRot());
    }

    /**
     * Only container screens can be reward screens, and they are matched by title text.
     */
    private boolean isKnownRewardScreen(Object candidateScreen) {
        if (candidateScreen instanceof AbstractContainerScreen<?> screen) {
            return RewardInventoryContext.isKnownRewardScreenTitle(
                    screen.getTitle().getString());
        }
        return false;
    }

    /**
     * Read by the wrapped chat HUD element every frame. It is false before the overlay exists.
     */
    public static boolean shouldSuppressChatForDropReveal() {
        return overlay != null && overlay.shouldSuppressChatForDropReveal();
    }

    public static void previewDropSound() {
        soundPlayer.previewSelected();
    }

    /**
     * Shows one chat line per level object with the mod version, detection state, enabled rarity
     * count and pricing sources. Losing the level clears greetedLevel, so the next level is
     * greeted again.
     */
    private static void showLoadStatus(Minecraft client, DropVisionConfig config) {
        if (client.level == null || client.player == null) {
            greetedLevel = null;
            return;
        }
        if (greetedLevel == client.level) return;

        greetedLevel = client.level;
        String version = FabricLoader.getInstance()
                .getModContainer("dropvision")
                .map(container -> container.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");
        // Example: with only auction pricing enabled the label reads Auction, and with neither
        // enabled it reads Off.
        String sources = config.bazaarPricingEnabled && config.auctionPricingEnabled ? "Bazaar + Auction"
                : config.bazaarPricingEnabled ? "Bazaar"
                : config.auctionPricingEnabled ? "Auction"
                : "Off";
        long enabledRarities = Arrays.stream(DropRarity.values()).filter(config::rarityEnabled).count();
        Component message = DropVisionChat.prefix()
                .append(Component.literal(" v" + version).withStyle(ChatFormatting.YELLOW))
                .append(Component.literal(" loaded  |  ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal(config.enabled ? "Detection ON" : "Detection OFF")
                        .withStyle(config.enabled ? ChatFormatting.GREEN : ChatFormatting.RED))
                .append(Component.literal(" \u00b7 " + enabledRarities + "/" + DropRarity.values().length
                                + " rarities \u00b7 " + sources + " pricing  |  /dp gui")
                        .withStyle(ChatFormatting.GRAY));
        client.player.sendSystemMessage(message);
    }

    public static void openConfigScreen() {
        Minecraft client = Minecraft.getInstance();
        client.execute(() -> client.setScreen(new DropVisionConfigScreen(client.screen, CONFIG_MANAGER, renderer)));
    }

    private void registerKeybind() {
        KeyMapping configKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.dropvision.config",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_RSHIFT,
                KeyMapping.Category.MISC));

        // Every queued press of the key (right shift by default) is consumed each tick, and each
        // press calls openConfigScreen.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (configKey.consumeClick()) {
                openConfigScreen();
            }
        });
    }

    private void registerChatListeners(DropDetector detector, DropVisionConfig config) {
        // The listener's return value decides whether the game message stays visible; returning
        // false cancels it.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlayMessage) -> handleMessage(message, detector, config));
    }

    /**
     * Processes every game chat message. It updates commerce suppression and the slayer tracker,
     * parses fishing sack hovers and drop messages, and buffers parsed drops until inventory
     * confirms them or their wait ends. It returns false only when ChatMessageHider asks for the
     * message to be hidden.
     */
    private boolean handleMessage(Component text, DropDetector detector, DropVisionConfig config) {
        // Outside the allowed environment the message is shown unchanged and none of the steps
        // below run.
        if (!environmentAllowed(config)) return true;

        String message = text.getString();
        String normalized = TextNormalizer.normalizeWhitespace(message);
        // A purchase or claim message opens the 3 s suppression window and marks the batcher
        // dirty, so the next scan waits for the resulting inventory packets.
        if (CommerceContext.isPurchaseOrClaimMessage(normalized)) {
            lastCommerceContextMillis = System.currentTimeMillis();
            suppressInventoryAcquisitionsUntilMillis =
                    lastCommerceContextMillis + COMMERCE_ACQUISITION_SUPPRESSION_MILLIS;
            inventoryUpdateBatcher.markDirty();
            if (config.debugMode) {
                DropVision.LOGGER.info(
                        "Suppressing inventory acquisition after commerce message");
            }
        }
        SLAYER_TRACKER.handleChatMessage(normalized);
        if (config.debugMode) {
            DropVision.LOGGER.info("Incoming chat: {}", normalized);
        }
        detectFishingSackGains(text, config);
        // Parsing happens even with detection disabled, so the hider can still act on drop
        // messages.
        Optional<DetectedDrop> parsed = detector.parseEvenIfDisabled(message);
        parsed.ifPresent(drop -> {
            if (config.debugMode) {
                DropVision.LOGGER.info("Detected {} displayItem={} lookupItem={} quantity={}",
                        drop.rarity(), drop.itemName(), drop.lookupName(), drop.quantity());
            }
        });
        // With detection off, nothing is buffered. Otherwise chat colors and the current sidebar
        // context are attached before buffering.
        Optional<DetectedDrop> detected = config.enabled
                ? parsed
                        .map(drop -> applyChatColors(text, drop))
                        .map(drop -> drop.withContext(currentSkyBlockContext()))
                : Optional.empty();

        // Hold the chat identity and wait for local inventory confirmation.
        detected.ifPresent(drop -> pendingChatDrops.add(
                DropIdentityKey.of(drop),
                drop,
                System.currentTimeMillis()));

        return !ChatMessageHider.shouldHide(normalized, parsed, config);
    }

    /**
     * Drops that the buffer returns as ready become chat-source events. Those already taken over
     * by an inventory confirmation are no longer in the buffer.
     */
    private void flushPendingChatDrops(DropVisionConfig config) {
        if (!config.enabled || !environmentAllowed(config)) {
            pendingChatDrops.clear();
            return;
        }
        long nowMillis = System.currentTimeMillis();
        for (DetectedDrop drop : pendingChatDrops.drainReady(nowMillis)) {
            acceptDropIfUnique(
                    drop, config, DropEventDeduplicator.Source.CHAT);
        }
    }

    /**
     * Looks for pickups in the hover text of the message's components. Only sacks whose name
     * contains FISH in any case are considered, and only catalogued items produce a drop.
     */
    private void detectFishingSackGains(Component message, DropVisionConfig config) {
        Map<String, List<String>> hoverSegments = new HashMap<>();
        collectHoverSegments(message, hoverSegments);
        for (List<String> segments : hoverSegments.values()) {
            for (SackPickupParser.Pickup pickup : SACK_PICKUP_PARSER.parseSegments(segments)) {
                if (!pickup.sackName().toUpperCase(Locale.ROOT).contains("FISH")) continue;
                Optional<DropItemCatalog.Entry> catalogEntry = DropItemCatalog.find(pickup.itemName());
                if (catalogEntry.isPresent()) {
                    DropItemCatalog.Entry entry = catalogEntry.get();
                    // The catalogue's ground rarity is used when present, otherwise
                    // FISHING_RARE_DROP. The source is INVENTORY, so a later inventory observation
                    // of the same drop is matched against it.
                    DropRarity rarity = DropItemCatalog.groundRarity(entry.id())
                            .orElse(DropRarity.FISHING_RARE_DROP);
                    DetectedDrop drop = new DetectedDrop(rarity, entry.canonicalName(),
                            entry.canonicalName(), pickup.quantity(), "Fishing sack gain")
                            .withContext(currentSkyBlockContext())
                            .withItemId(entry.id());
                    acceptDropIfUnique(
                            drop, config,
                            DropEventDeduplicator.Source.INVENTORY);
                    if (config.debugMode) {
                        DropVision.LOGGER.info("Detected fishing sack gain: {} x{}",
                                entry.id(), pickup.quantity());
                    }
                } else if (config.debugMode) {
                    DropVision.LOGGER.info("Ignored non-catalogued fishing sack gain: {} x{}",
                            pickup.itemName(), pickup.quantity());
                }
            }
        }
    }

    /**
     * Walks the component and its siblings depth first. Each show-text hover is split into its
     * styled text segments, in order.
     */
    private void collectHoverSegments(Component component, Map<String, List<String>> destination) {
        HoverEvent hoverEvent = component.getStyle().getHoverEvent();
        if (hoverEvent instanceof HoverEvent.ShowText showText) {
            Component hover = showText.value();
            List<String> segments = new ArrayList<>();
            hover.visit((computedStyle, segment) -> {
                segments.add(segment);
                return Optional.empty();
            }, Style.EMPTY);
            // Keyed by the hover's plain text, so the same hover attached to several siblings is
            // parsed only once.
            destination.putIfAbsent(hover.getString(), List.copyOf(segments));
        }
        for (Component sibling : component.getSiblings()) collectHoverSegments(sibling, destination);
    }

    private boolean acceptDropIfUnique(
            DetectedDrop drop,
            DropVisionConfig config,
            DropEventDeduplicator.Source source
    ) {
        return acceptDropIfUnique(
                drop, config, source, ItemStack.EMPTY);
    }

    /**
     * Returns true when the deduplicator accepts the key and the drop is handed to acceptDrop. It
     * returns false for a repeat observation, and callers use that to decide whether to just
     * attach a stack.
     */
    private boolean acceptDropIfUnique(
            DetectedDrop drop,
            DropVisionConfig config,
            DropEventDeduplicator.Source source,
            ItemStack showcaseStack
    ) {
        String key = dropKey(drop);
        if (dropEventDeduplicator.accept(
                key,
                source,
                System.currentTimeMillis())) {
            acceptDrop(drop, config, showcaseStack);
            return true;
        }
        if (config.debugMode) {
            DropVision.LOGGER.info("Matched duplicate {} observation for {}", source, key);
        }
        return false;
    }

    private String dropKey(DetectedDrop drop) {
        return DropIdentityKey.of(drop);
    }

    /**
     * Takes the color of the first colored segment that matches the rarity title and of the first
     * that matches the item name. Colors already on the drop are kept, because a nonzero value
     * stops further capture.
     */
    private DetectedDrop applyChatColors(Component text, DetectedDrop drop) {
        ColorCapture capture = new ColorCapture(drop);
        String normalizedItem = TextNormalizer.normalizeForMatch(drop.itemName());
        text.visit((style, segment) -> {
            if (style.getColor() != null && !segment.isBlank()) {
                // OR-ing in full alpha makes every captured color nonzero, so 0 can stand for not
                // captured even when the text color is black.
                int color = 0xFF000000 | style.getColor().getValue();
                String normalizedSegment = TextNormalizer.normalizeForMatch(segment);
                // Containment is tested both ways, so a segment holding only part of the rarity
                // title still matches.
                if (capture.rarityColor == 0 && (normalizedSegment.contains(drop.rarity().chatTitle())
                        || drop.rarity().chatTitle().contains(normalizedSegment))) {
                    capture.rarityColor = color;
                }
                if (capture.itemColor == 0 && isItemColorSegment(
                        normalizedSegment,
                        normalizedItem,
                        drop.rarity().chatTitle())) {
                    capture.itemColor = color;
                }
            }
            return Optional.empty();
        }, Style.EMPTY);
        return drop.withColors(capture.rarityColor, capture.itemColor);
    }

    /**
     * Uses the first non-blank colored segment of the stack's hover name as the item color and
     * keeps the rarity color. Null or empty stacks, and names without color, leave the drop
     * unchanged.
     */
    private DetectedDrop applyStackNameColor(DetectedDrop drop, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return drop;
        int[] itemColor = {0};
        stack.getHoverName().visit((style, segment) -> {
            if (itemColor[0] == 0
                    && style.getColor() != null
                    && !segment.isBlank()) {
                itemColor[0] = 0xFF000000
                        | style.getColor().getValue();
            }
            return Optional.empty();
        }, Style.EMPTY);
        return itemColor[0] == 0
                ? drop
                : drop.withColors(drop.rarityColor(), itemColor[0]);
    }

    /**
     * Segments containing the rarity title never count. After parentheses and exclamation marks
     * are removed, either string containing the other is a match, for example a segment (item)
     * against item.
     */
    private boolean isItemColorSegment(String normalizedSegment, String normalizedItem, String rarityTitle) {
        if (normalizedSegment.isBlank() || normalizedSegment.contains(rarityTitle)) return false;
        String cleanedSegment = normalizedSegment.replaceAll("[()!]", "").trim();
        String cleanedItem = normalizedItem.replaceAll("[()!]", "").trim();
        return !cleanedSegment.isBlank()
                && (cleanedItem.contains(cleanedSegment) || cleanedSegment.contains(cleanedItem));
    }

    public static void openPositionEditor() {
        Minecraft client = Minecraft.getInstance();
        client.execute(() -> client.setScreen(new HudPositionEditorScreen(client.screen, CONFIG_MANAGER, renderer)));
    }

    /**
     * Returns false without lookups when no rarity is enabled. Otherwise it resolves five random
     * catalogue entries and prices them. Entries without a showcase stack are dropped, and the
     * rest are shown together on the client thread once every lookup has finished.
     */
    public static boolean showCatalogTestDrops() {
        boolean anyRarityEnabled =
                Arrays.stream(DropRarity.values()).anyMatch(CONFIG_MANAGER.config()::rarityEnabled);
        if (!anyRarityEnabled) return false;

        List<DropItemCatalog.Entry> entries = DropItemCatalog.randomMarketTestEntries(5);
        List<CompletableFuture<DropOverlay.CatalogTestDrop>> lookups = entries.stream()
                .map(entry -> itemResolver
                        .resolve(entry.canonicalName())
                        .exceptionally(throwable -> Optional.empty())
                        .thenCompose(item -> {
                            // A failed or empty resolution falls back to an item built from the
                            // catalogue entry's id and name.
                            SkyBlockItem resolved = item.orElseGet(() -> new SkyBlockItem(entry.id(), entry.canonicalName(), false));
                            if (SkyBlockItemStackFactory.createForShowcase(resolved).isEmpty()) {
                                return CompletableFuture.completedFuture(null);
                            }
                            return priceCache.getPrice(resolved)
                                    .exceptionally(throwable -> PriceEstimate.unknown("Test lookup failed"))
                                    .thenApply(estimate -> new DropOverlay.CatalogTestDrop(resolved, estimate));
                        }))
                .toList();
        // Lookup and price failures are turned into empty or unknown results above, so each joined
        // future either yields a test drop or null, and nulls are filtered out.
        CompletableFuture.allOf(lookups.toArray(CompletableFuture<?>[]::new))
                .thenRun(() -> Minecraft.getInstance().execute(() -> overlay.showCatalogTestDrops(
                        lookups.stream()
                                .map(CompletableFuture::join)
                                .filter(Objects::nonNull)
                                .toList())));
        return true;
    }

    /**
     * Sends a header and the requested name, then resolves the name and prices it. Each later line
     * is posted to the client thread. A failure anywhere in the chain is logged and reported as an
     * unknown price.
     */
    public static void priceCheck(String itemName, Consumer<Component> feedback) {
        feedback.accept(DropVisionChat.header("Price Check"));
        feedback.accept(DropVisionChat.tableRow(
                DropVisionChat.cell("Requested", ChatFormatting.GRAY),
                DropVisionChat.cell(itemName, ChatFormatting.WHITE)));
        itemResolver.resolve(itemName).thenCompose(optionalItem -> {
            if (optionalItem.isEmpty()) {
                Minecraft.getInstance().execute(() -> feedback.accept(DropVisionChat.warning("No item tag could be resolved.")));
                return CompletableFuture.completedFuture(PriceEstimate.unknown("No item tag"));
            }
            SkyBlockItem item = optionalItem.get();
            Minecraft.getInstance().execute(() -> feedback.accept(DropVisionChat.tableRow(
                    DropVisionChat.cell("Resolved", ChatFormatting.GRAY),
                    DropVisionChat.cell(item.displayName(), ChatFormatting.AQUA),
                    DropVisionChat.cell(item.id(), ChatFormatting.DARK_GRAY))));
            return priceCache.getPrice(item);
        }).exceptionally(throwable -> {
            DropVision.LOGGER.warn("Price check failed for {}", itemName, throwable);
            return PriceEstimate.unknown("Price check failed");
        }).thenAccept(estimate -> Minecraft.getInstance().execute(() -> {
            if (estimate.known()) {
                feedback.accept(DropVisionChat.tableRow(
                        DropVisionChat.cell("Price", ChatFormatting.GRAY),
                        DropVisionChat.cell(DropVisionChat.formatCoins(
                                        estimate.estimatedPrice()) + " coins",
                                ChatFormatting.GREEN),
                        DropVisionChat.cell(estimate.priceSource(), ChatFormatting.DARK_GRAY)));
            } else {
                feedback.accept(DropVisionChat.warning(
                        "Price unknown \u00b7 " + estimate.priceSource()));
            }
        }));
    }

    /**
     * Mutable holder, because the visitor lambda in applyChatColors cannot assign local variables.
     */
    private static final class ColorCapture {
        private int rarityColor;
        private int itemColor;

        private ColorCapture(DetectedDrop drop) {
            this.rarityColor = drop.rarityColor();
            this.itemColor = drop.itemColor();
        }
    }

    /**
     * Resolved item paired with a price estimate. From resolveDropPrice the price is already
     * multiplied by quantity; from resolveAutomaticUnitPrice it is a single-unit price.
     */
    private record ResolvedPrice(Optional<SkyBlockItem> item, PriceEstimate estimate) {
    }

    private record InventorySnapshot(
            Map<String, InventoryItem> items,
            List<String> armorItemIds,
            Set<String> instanceIds
    ) {
        /**
         * Four empty armor ids line up with the four slots compared by WardrobeSwapFilter.
         */
        private static final InventorySnapshot EMPTY =
                new InventorySnapshot(Map.of(), List.of("", "", "", ""), Set.of());
    }

    /**
     * Summed count, first stack and identified item for one item id, plus per-instance counts used
     * to recognise previously owned items.
     */
    private record InventoryItem(
            int count,
            ItemStack stack,
            GroundItemStackIdentifier.IdentifiedItem item,
            Map<String, Integer> instanceCounts
    ) {
        /**
         * Used only for getOrDefault lookups of missing ids, where just count and instanceCounts
         * are read.
         */
        private static final InventoryItem EMPTY = new InventoryItem(0, ItemStack.EMPTY, null, Map.of());
    }

    private static final class PendingGroundEntity {
        private final ItemEntity entity;
        /**
         * Decremented once per tick in detectGroundItemDrops, and the entry is dropped when it
         * reaches zero.
         */
        private int remainingTicks;

        private PendingGroundEntity(ItemEntity entity, int remainingTicks) {
            this.entity = entity;
            this.remainingTicks = remainingTicks;
        }
    }

    /**
     * Level and session are part of the key, so lookups from an earlier world or session are never
     * shared with newer observations.
     */
    private record AutomaticPriceKey(Object level, long session, String itemKey) {
    }

    private static final class AutomaticPriceLookup {
        private final long firstObservedMillis;
        /**
         * Set by whichever observation first starts resolution. Later observations only wait on
         * the future.
         */
        private final AtomicBoolean started = new AtomicBoolean();
        private final CompletableFuture<ResolvedPrice> future = new CompletableFuture<>();

        private AutomaticPriceLookup(long firstObservedMillis) {
            this.firstObservedMillis = firstObservedMillis;
        }
    }

    /**
     * Accumulates ground and inventory scan timings and logs averages with queue sizes when debug
     * mode is on.
     */
    private static final class DetectionPerformanceMetrics {
        private static final long REPORT_INTERVAL_MILLIS = 30_000L;
        /**
         * The first window starts when the client instance is constructed.
         */
        private long lastReportMillis = System.currentTimeMillis();
        private long groundScanNanos;
        private long groundScanCount;
        private long groundEntitiesInspected;
        private long inventoryScanNanos;
        private long inventoryScanCount;
        private long inventoryStacksInspected;

        private void recordGroundScan(long nanos, int entities) {
            groundScanNanos += Math.max(0L, nanos);
            groundScanCount++;
            groundEntitiesInspected += Math.max(0, entities);
        }

        private void recordInventoryScan(long nanos, int stacks) {
            inventoryScanNanos += Math.max(0L, nanos);
            inventoryScanCount++;
            inventoryStacksInspected += Math.max(0, stacks);
        }

        private void maybeReport(
                boolean debugMode,
                int pendingGround,
                int pendingObservations,
                int sharedPriceLookups,
                int cachedPrices,
                int queuedCoflnet
        ) {
            long now = System.currentTimeMillis();
            // Counters are only reported and reset after 30 s have passed since the last report.
            if (now - lastReportMillis < REPORT_INTERVAL_MILLIS) return;
            if (debugMode) {
                // Example: 3 scans totalling 1,500,000 ns average 0.5 ms. Zero scans report 0.0
                // instead of dividing by zero.
                double groundAverageMillis = groundScanCount == 0L
                        ? 0.0
                        : groundScanNanos / 1_000_000.0 / groundScanCount;
                double inventoryAverageMillis = inventoryScanCount == 0L
                        ? 0.0
                        : inventoryScanNanos / 1_000_000.0 / inventoryScanCount;
                DropVision.LOGGER.info(
                        "Detection performance (30s): groundScans={} avgMs={} entities={} inventoryScans={} avgMs={} stacks={} pendingGround={} pendingObservations={} sharedPrices={} cachedPrices={} coflQueue={}",
                        groundScanCount,
                        String.format(Locale.ROOT, "%.3f", groundAverageMillis),
                        groundEntitiesInspected,
                        inventoryScanCount,
                        String.format(Locale.ROOT, "%.3f", inventoryAverageMillis),
                        inventoryStacksInspected,
                        pendingGround,
                        pendingObservations,
                        sharedPriceLookups,
                        cachedPrices,
                        queuedCoflnet);
            }
            // Counters reset even when debug mode is off, so a later report covers only its own
            // window.
            lastReportMillis = now;
            groundEntitiesInspected = 0L;
            groundScanCount = 0L;
            groundScanNanos = 0L;
            inventoryStacksInspected = 0L;
            inventoryScanCount = 0L;
            inventoryScanNanos = 0L;
        }
    }

    /**
     * Reports a drop only after a price lookup shows it is worth enough. Each observation
     * registers a callback on a lookup shared per level, session and identity. The first
     * observation starts the resolution. When the price arrives on the client thread, the
     * observation is checked again for staleness and commerce timing, multiplied by its own
     * quantity, compared with the minimum, and passed to the deduplicator.
     */
    private void considerAutomaticPriceCandidate(
            DetectedDrop drop,
            DropVisionConfig config,
            DropEventDeduplicator.Source source,
            ItemStack showcaseStack,
            int attempt,
            boolean inventoryPriceCandidate
    ) {
        Object observedLevel = Minecraft.getInstance().level;
        if (observedLevel == null
                || !config.enabled
                || !automaticCandidateEnabled(
                        config,
                        inventoryPriceCandidate)
                || !config.rarityEnabled(drop.rarity())) return;

        long observedSession = detectionSessionGeneration;
        // The counter is incremented before the check and decremented on rejection, so it never
        // stays above the cap. Each accepted observation decrements it once in its callback.
        if (pendingAutomaticObservations.incrementAndGet()
                > MAX_PENDING_AUTOMATIC_OBSERVATIONS) {
            pendingAutomaticObservations.decrementAndGet();
            if (config.debugMode) {
                DropVision.LOGGER.warn(
                        "Automatic candidate queue full; skipped {}",
                        dropKey(drop));
            }
            return;
        }

        long firstObservedMillis = System.currentTimeMillis();
        AutomaticPriceKey priceKey = new AutomaticPriceKey(
                observedLevel,
                observedSession,
                dropKey(drop));
        AutomaticPriceLookup lookup = automaticPriceLookups.computeIfAbsent(
                priceKey,
                ignored -> new AutomaticPriceLookup(firstObservedMillis));
        // compareAndSet lets exactly one observation start the shared resolution, even when
        // several register before it starts.
        if (lookup.started.compareAndSet(false, true)) {
            resolveAutomaticUnitPrice(
                    drop,
                    config,
                    observedLevel,
                    observedSession,
                    lookup,
                    Math.max(0, attempt),
                    inventoryPriceCandidate);
            // The two-argument remove deletes the entry only while it still maps to this lookup,
            // so a newer lookup under the same key is left in place.
            lookup.future.whenComplete((ignored, throwable) ->
                    automaticPriceLookups.remove(priceKey, lookup));
        }
        lookup.future.whenComplete((resolved, throwable) ->
                Minecraft.getInstance().execute(() -> {
            // The decrement comes before every early return, so each observation releases its slot
            // exactly once.
            pendingAutomaticObservations.decrementAndGet();
            // Besides staleness and config changes, an inventory candidate is rejected when the
            // last commerce context is within 3 s of its first observation in either direction.
            // Example: observed at 10,000 ms with a commerce message at 12,500 ms gives 2,500,
            // which is at most 3,000, so it is rejected.
            if (throwable != null
                    || resolved == null
                    || Minecraft.getInstance().level != observedLevel
                    || detectionSessionGeneration != observedSession
                    || (source == DropEventDeduplicator.Source.INVENTORY
                            && Math.abs(
                                    lastCommerceContextMillis
                                            - firstObservedMillis)
                                    <= COMMERCE_ACQUISITION_SUPPRESSION_MILLIS)
                    || !config.enabled
                    || !automaticCandidateEnabled(
                            config,
                            inventoryPriceCandidate)
                    || !config.rarityEnabled(drop.rarity())) return;

            // The shared lookup holds a unit price, so each observation applies its own quantity
            // here.
            PriceEstimate estimate = multiplyForQuantity(drop, resolved.estimate());
            if (!estimate.known()
                    || estimate.confidence() < 0.70) {
                if (config.debugMode) {
                    DropVision.LOGGER.info(
                            "Automatic candidate {} expired without a trusted price",
                            dropKey(drop));
                }
                return;
            }
            // Inventory candidates use minimumDisplayValue, which is known to be positive here.
            // Ground candidates use it when positive, otherwise uncataloguedMinimumValue. Example:
            // minimum 0 and uncatalogued minimum 500,000 gives 500,000.
            long automaticMinimum = inventoryPriceCandidate
                    ? config.minimumDisplayValue
                    : config.minimumDisplayValue > 0L
                            ? config.minimumDisplayValue
                            : config.uncataloguedMinimumValue;
            // In stack-total mode the minimum goes in the stack argument and the per-item argument
            // is 0; otherwise the reverse.
            boolean stackTotalMode =
                    config.minimumValueMode == MinimumValueMode.STACK_TOTAL;
            if (!AutomaticDropPolicy.valueVisible(
                    drop,
                    estimate,
                    stackTotalMode ? 0L : automaticMinimum,
                    stackTotalMode ? automaticMinimum : 0L)) {
                if (config.debugMode) {
                    DropVision.LOGGER.info(
                            "Automatic value gate rejected {} at {} coins total ({} items, {} {} minimum)",
                            dropKey(drop),
                            estimate.estimatedPrice(),
                            drop.quantity(),
                            automaticMinimum,
                            stackTotalMode
                                    ? "stack-total"
                                    : "per-item");
                }
                return;
            }

            String key = dropKey(drop);
            // Deduplication uses the first observation time, so the 30 s matching window is
            // measured from when the item was seen, not from when the price arrived.
            if (dropEventDeduplicator.acceptObserved(
                    key,
                    source,
                    firstObservedMillis,
                    System.currentTimeMillis())) {
                acceptDrop(drop, config, showcaseStack);
                if (config.debugMode) {
                    DropVision.LOGGER.info(
                            "Automatically accepted valuable drop {} at {} coins",
                            key,
                            estimate.estimatedPrice());
                }
            } else {
                overlay.completeShowcaseStack(drop, showcaseStack);
                if (config.debugMode) {
                    DropVision.LOGGER.info(
                            "Matched automatic {} observation to existing {}",
                            source,
                            key);
                }
            }
        }));
    }

    /**
     * Inventory candidates depend on a positive minimum display value. Ground candidates depend on
     * uncatalogued detection being on.
     */
    private boolean automaticCandidateEnabled(
            DropVisionConfig config,
            boolean inventoryPriceCandidate
    ) {
        return inventoryPriceCandidate
                ? config.minimumDisplayValue > 0L
                : config.uncataloguedDetection;
    }

    /**
     * Resolves one unit price for a shared lookup and completes its future exactly once: with the
     * price once its confidence reaches 0.70, with the last result when retries run out, or with
     * an unknown price when the candidate has gone stale.
     */
    private void resolveAutomaticUnitPrice(
            DetectedDrop drop,
            DropVisionConfig config,
            Object observedLevel,
            long observedSession,
            AutomaticPriceLookup lookup,
            int attempt,
            boolean inventoryPriceCandidate
    ) {
        if (Minecraft.getInstance().level != observedLevel
                || detectionSessionGeneration != observedSession
                || System.currentTimeMillis() - lookup.firstObservedMillis
                        > AUTOMATIC_CANDIDATE_MAX_AGE_MILLIS
                || !config.enabled
                || !automaticCandidateEnabled(
                        config,
                        inventoryPriceCandidate)) {
            lookup.future.complete(new ResolvedPrice(
                    Optional.empty(),
                    PriceEstimate.unknown("Candidate expired")));
            return;
        }
        // The cache TTL is refreshed from the config on each attempt, so config changes apply to
        // retries.
        priceCache.setTtl(Duration.ofSeconds(
                config.priceCacheDurationSeconds));

        // Any exception in item or price resolution becomes an unknown Lookup failed result, so
        // the retry logic below always runs.
        resolveDropItem(drop)
                .thenCompose(item -> item.map(resolved -> priceCache
                                .getPrice(resolved)
                                .thenApply(estimate ->
                                        new ResolvedPrice(item, estimate)))
                        .orElseGet(() -> CompletableFuture.completedFuture(
                                new ResolvedPrice(
                                        Optional.empty(),
                                        PriceEstimate.unknown("Unknown item")))))
                .exceptionally(throwable -> new ResolvedPrice(
                        Optional.empty(),
                        PriceEstimate.unknown("Lookup failed")))
                .thenAccept(resolved -> {
                    PriceEstimate estimate = resolved.estimate();
                    if (estimate.known() && estimate.confidence() >= 0.70) {
                        lookup.future.complete(resolved);
                        return;
                    }
                    // Example: 2 configured attempts give max(2, 6) = 6 retries, while 0 or fewer
                    // give none. Retries also stop once the candidate is 120 s old.
                    int retryLimit = config.latePriceRetryAttempts <= 0
                            ? 0
                            : Math.max(
                                    config.latePriceRetryAttempts,
                                    AUTOMATIC_CANDIDATE_MIN_RETRIES);
                    long age = System.currentTimeMillis()
                            - lookup.firstObservedMillis;
                    if (config.latePriceUpdatesEnabled
                            && attempt < retryLimit
                            && age < AUTOMATIC_CANDIDATE_MAX_AGE_MILLIS) {
                        // The multiplier doubles up to 8. With latePriceRetryMillis 4,000 the
                        // delays are 4 s, 8 s, 16 s, then 30 s, because 32 s is capped, for every
                        // later attempt.
                        long multiplier = 1L << Math.min(attempt, 3);
                        long delay = Math.min(
                                30_000L,
                                config.latePriceRetryMillis * multiplier);
                        // The retry runs on the shared pool after the delay and calls this method
                        // again with the next attempt number, so the staleness checks at the top
                        // run again.
                        CompletableFuture.delayedExecutor(
                                        delay,
                                        TimeUnit.MILLISECONDS,
                                        executor)
                                .execute(() -> resolveAutomaticUnitPrice(
                                        drop,
                                        config,
                                        observedLevel,
                                        observedSession,
                                        lookup,
                                        attempt + 1,
                                        inventoryPriceCandidate));
                        return;
                    }
                    lookup.future.complete(resolved);
                });
    }

    private void acceptDrop(DetectedDrop drop, DropVisionConfig config) {
        acceptDrop(drop, config, ItemStack.EMPTY);
    }

    /**
     * Shows and prices a drop the deduplicator accepted. Without a positive minimum value the
     * overlay entry is queued at once and filled in later. With one, the entry waits for its price
     * and is queued only if the value passes. Webhook and party messages are sent for every
     * accepted drop.
     */
    private void acceptDrop(
            DetectedDrop drop,
            DropVisionConfig config,
            ItemStack showcaseStack
    ) {
        Object observedLevel = Minecraft.getInstance().level;
        long observedSession = detectionSessionGeneration;
        priceCache.setTtl(Duration.ofSeconds(config.priceCacheDurationSeconds));
        boolean overlayEnabled = config.rarityEnabled(drop.rarity());
        // A display entry exists only when the drop's rarity is enabled. The minimum-value path
        // needs such an entry.
        boolean waitForMinimumValue = overlayEnabled && config.minimumDisplayValue > 0L;
        DisplayDrop displayDrop = overlayEnabled ? new DisplayDrop(drop) : null;
        if (displayDrop != null) {
            displayDrop.setShowcaseStack(showcaseStack);
            if (!waitForMinimumValue && !overlay.enqueue(displayDrop)) {
                if (config.debugMode) DropVision.LOGGER.debug("Drop queue full; skipped {}", drop.itemName());
            }
            // A farming showcase item, when the catalogue has one for this name, is set before any
            // lookup returns.
            DropItemCatalog.farmingRareCropShowcase(drop.lookupName()).ifPresent(item -> {
                if (waitForMinimumValue) {
                    displayDrop.setSkyBlockItem(item);
                } else {
                    overlay.completeItem(drop, item);
                }
            });
        }
        // The same item lookup feeds both the item callback and the price chain, so the item is
        // resolved only once.
        CompletableFuture<Optional<SkyBlockItem>> itemLookup = resolveDropItem(drop);
        itemLookup.thenAccept(item -> Minecraft.getInstance().execute(() -> item.ifPresent(resolved -> {
            if (!isCurrentDetectionSession(observedLevel, observedSession)) return;
            if (displayDrop == null) return;
            if (waitForMinimumValue) {
                displayDrop.setSkyBlockItem(resolved);
            } else {
                overlay.completeItem(drop, resolved);
            }
        })));
        resolveDropPrice(drop, itemLookup).thenAccept(resolved -> Minecraft.getInstance().execute(() -> {
            if (!isCurrentDetectionSession(observedLevel, observedSession)) return;
            PriceEstimate estimate = resolved.estimate();
            if (config.debugMode) {
                DropVision.LOGGER.info("Price estimate for {}: {} from {}",
                        drop.itemName(), estimate.estimatedPrice(), estimate.priceSource());
            }
            // The webhook and the party chat are notified even when the rarity is disabled for the
            // overlay.
            webhookNotifier.notify(drop, estimate);
            announceDropInPartyChat(drop, estimate, config);
            // An unknown estimate is never usable. A known one needs confidence of at least 0.70
            // only when a minimum display value is set.
            boolean trustedForThreshold = estimate.known()
                    && (config.minimumDisplayValue <= 0L || estimate.confidence() >= 0.70);
            // An unusable price schedules late retries starting at attempt 1. A usable known price
            // schedules one refresh after the cache lifetime instead.
            if (!trustedForThreshold && config.latePriceUpdatesEnabled) {
                scheduleLatePriceUpdate(
                        drop,
                        1,
                        config,
                        observedLevel,
                        observedSession);
            } else if (estimate.known() && config.latePriceUpdatesEnabled) {
                resolved.item().ifPresent(item -> scheduleCachedPriceRefresh(
                        drop, item, estimate, config, observedLevel, observedSession));
            }
            // A held entry gets its item and price, then is queued only if valueVisible accepts
            // the estimate for the drop's quantity. Otherwise it is never shown unless a late
            // update succeeds.
            if (displayDrop != null && waitForMinimumValue) {
                resolved.item().ifPresent(displayDrop::setSkyBlockItem);
                displayDrop.completePriceLookup(estimate);
                if (config.valueVisible(estimate, drop.quantity())) {
                    if (!overlay.enqueue(displayDrop) && config.debugMode) {
                        DropVision.LOGGER.debug("Drop queue full; skipped {}", drop.itemName());
                    }
                } else if (config.debugMode) {
                    DropVision.LOGGER.info("Value filter hid {} at {} coins (minimum {})",
                            drop.itemName(), estimate.estimatedPrice(), config.minimumDisplayValue);
                }
            } else {
                resolved.item().ifPresent(item -> overlay.completeItem(drop, item));
                overlay.completePrice(drop, estimate);
            }
        }));
    }

    /**
     * Retries an unusable price with a delay that grows linearly up to latePriceRetryAttempts,
     * checking the session before and after each lookup. The first usable price is applied once on
     * the client thread, and nothing happens when every attempt fails.
     */
    private void scheduleLatePriceUpdate(
            DetectedDrop drop,
            int attempt,
            DropVisionConfig config,
            Object observedLevel,
            long observedSession
    ) {
        if (attempt > config.latePriceRetryAttempts) return;
        // The cast makes the product a long. Example: 5,000 ms gives 5 s, 10 s, 15 s for attempts
        // 1 to 3, never more than 60 s.
        long delay = Math.min(60_000L, (long) config.latePriceRetryMillis * attempt);
        CompletableFuture.delayedExecutor(delay, TimeUnit.MILLISECONDS, executor)
                .execute(() -> {
                    if (!isCurrentDetectionSession(
                            observedLevel,
                            observedSession)) return;
                    // Each retry resolves the item again, and its callback may run on a pool
                    // thread, hence the later hop to the client thread.
                    resolveDropPrice(drop).thenAccept(resolved -> {
                        if (!isCurrentDetectionSession(
                                observedLevel,
                                observedSession)) return;
                        if (!resolved.estimate().known() || (config.minimumDisplayValue > 0L
                                && resolved.estimate().confidence() < 0.70)) {
                            scheduleLatePriceUpdate(
                                    drop,
                                    attempt + 1,
                                    config,
                                    observedLevel,
                                    observedSession);
                            return;
                        }
                        Minecraft.getInstance()
                                .execute(() -> {
                                    if (isCurrentDetectionSession(
                                            observedLevel,
                                            observedSession)) {
                                        applyLatePriceUpdate(
                                                drop,
                                                resolved,
                                                config,
                                                true);
                                    }
                                });
                    });
                });
    }

    /**
     * Re-fetches a known price once after the cache lifetime and reports it only when it has
     * changed materially. The refresh is applied with initiallyUnknown false, so only the chat
     * price update is sent.
     */
    private void scheduleCachedPriceRefresh(
            DetectedDrop drop,
            SkyBlockItem item,
            PriceEstimate previousEstimate,
            DropVisionConfig config,
            Object observedLevel,
            long observedSession
    ) {
        // Example: a 60 s cache gives 61,000 ms, one second past expiry. A 0 s cache gives 1,000
        // ms, which is raised to 5,000.
        long delay = Math.max(5_000L, (config.priceCacheDurationSeconds + 1L) * 1_000L);
        CompletableFuture.delayedExecutor(delay, TimeUnit.MILLISECONDS, executor)
                .execute(() -> {
                    if (!isCurrentDetectionSession(
                            observedLevel,
                            observedSession)) return;
                    // Invalidating first makes getPrice fetch again instead of returning the
                    // cached estimate.
                    priceCache.invalidate(item);
                    priceCache.getPrice(item)
                            .thenApply(estimate -> multiplyForQuantity(drop, estimate))
                            .thenAccept(estimate -> {
                        if (!isCurrentDetectionSession(
                                observedLevel,
                                observedSession)) return;
                        if (!estimate.known()
                                || !materialPriceChange(
                                        previousEstimate.estimatedPrice(),
                                        estimate.estimatedPrice())) return;
                        ResolvedPrice refreshed = new ResolvedPrice(Optional.of(item), estimate);
                        Minecraft.getInstance()
                                .execute(() -> {
                                    if (isCurrentDetectionSession(
                                            observedLevel,
                                            observedSession)) {
                                        applyLatePriceUpdate(
                                                drop,
                                                refreshed,
                                                config,
                                                false);
                                    }
                                });
                    });
                });
    }

    /**
     * Both the level object and the generation must match what was captured when the work was
     * scheduled.
     */
    private boolean isCurrentDetectionSession(
            Object observedLevel,
            long observedSession
    ) {
        return Minecraft.getInstance().level == observedLevel
                && detectionSessionGeneration == observedSession;
    }

    /**
     * The change must reach the larger of 100,000 coins and 3% of the previous price. Example:
     * from 10,000,000 the threshold is 300,000; from 2,000,000 it is 100,000, so a move to
     * 2,090,000 is not material.
     */
    private boolean materialPriceChange(long previous, long refreshed) {
        long difference = previous >= refreshed ? previous - refreshed : refreshed - previous;
        long threshold = Math.max(100_000L, Math.round(Math.max(0L, previous) * 0.03));
        return difference >= threshold;
    }

    /**
     * With initiallyUnknown true, the drop is either queued fresh (when it was held for a minimum
     * value and now passes) or its existing overlay entry is filled in, and the webhook is
     * notified. Every call sends the chat price update to the local player.
     */
    private void applyLatePriceUpdate(
            DetectedDrop drop,
            ResolvedPrice resolved,
            DropVisionConfig config,
            boolean initiallyUnknown
    ) {
        if (initiallyUnknown
                && config.minimumDisplayValue > 0L
                && config.rarityEnabled(drop.rarity())
                && config.valueVisible(resolved.estimate(), drop.quantity())) {
            DisplayDrop displayDrop = new DisplayDrop(drop);
            resolved.item().ifPresent(displayDrop::setSkyBlockItem);
            displayDrop.completePriceLookup(resolved.estimate());
            overlay.enqueue(displayDrop);
        } else if (initiallyUnknown) {
            resolved.item().ifPresent(item -> overlay.completeItem(drop, item));
            overlay.completePrice(drop, resolved.estimate());
        }
        if (initiallyUnknown) webhookNotifier.notify(drop, resolved.estimate());
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            client.player.sendSystemMessage(DropVisionChat.priceUpdate(drop.itemName(), resolved.estimate()));
        }
        if (config.debugMode) {
            DropVision.LOGGER.info("Late price resolved for {}: {}",
                    drop.itemName(), resolved.estimate().estimatedPrice());
        }
    }

    private void announceDropInPartyChat(DetectedDrop drop, PriceEstimate estimate, DropVisionConfig config) {
        if (!config.partyChatAnnouncementFor(drop.rarity())) return;
        Minecraft client = Minecraft.getInstance();
        if (client.getConnection() == null) return;
        // Newlines and carriage returns become spaces, so the announcement is sent as a single pc
        // command.
        String message = DropVisionChat.partyDropMessage(drop, estimate).replace('\n', ' ').replace('\r', ' ');
        client.getConnection().sendCommand("pc " + message);
    }

    private CompletableFuture<ResolvedPrice> resolveDropPrice(DetectedDrop drop) {
        return resolveDropPrice(drop, resolveDropItem(drop));
    }

    /**
     * A non-blank item id is resolved by id, with the lookup name passed along; otherwise the
     * lookup name alone is used. Failures become an empty result.
     */
    private CompletableFuture<Optional<SkyBlockItem>> resolveDropItem(DetectedDrop drop) {
        CompletableFuture<Optional<SkyBlockItem>> lookup = drop.itemId() != null && !drop.itemId().isBlank()
                ? itemResolver.resolveById(drop.itemId(), drop.lookupName())
                : itemResolver.resolve(drop.lookupName());
        return lookup.exceptionally(throwable -> {
            DropVision.LOGGER.debug("Item lookup failed for {}", drop.itemName(), throwable);
            return Optional.empty();
        });
    }

    /**
     * Prices the resolved item and multiplies the estimate by the drop's quantity. An unresolved
     * item or any failure gives an unknown estimate with no item.
     */
    private CompletableFuture<ResolvedPrice> resolveDropPrice(
            DetectedDrop drop,
            CompletableFuture<Optional<SkyBlockItem>> itemLookup
    ) {
        return itemLookup
                .thenCompose(item -> item.map(resolved -> priceCache
                                .getPrice(resolved)
                                .thenApply(estimate -> new ResolvedPrice(
                                        item,
                                        multiplyForQuantity(drop, estimate))))
                        .orElseGet(() -> CompletableFuture.completedFuture(
                                new ResolvedPrice(Optional.empty(), PriceEstimate.unknown("Unknown item")))))
                .exceptionally(throwable -> {
                    DropVision.LOGGER.debug("Threshold price lookup failed for {}", drop.itemName(), throwable);
                    return new ResolvedPrice(Optional.empty(), PriceEstimate.unknown("Lookup failed"));
                });
    }

    /**
     * Unknown estimates and quantities of 1 or less are returned unchanged. Otherwise each known
     * price field is multiplied, and the source gains a suffix such as x3.
     */
    private PriceEstimate multiplyForQuantity(DetectedDrop drop, PriceEstimate estimate) {
        if (!estimate.known() || drop.quantity() <= 1) return estimate;
        int quantity = drop.quantity();
        return new PriceEstimate(
                saturatedMultiply(estimate.estimatedPrice(), quantity),
                estimate.lowestBin().isPresent() ? OptionalLong.of(saturatedMultiply(estimate.lowestBin().getAsLong(), quantity)) : OptionalLong.empty(),
                estimate.averagePrice().isPresent() ? OptionalLong.of(saturatedMultiply(estimate.averagePrice().getAsLong(), quantity)) : OptionalLong.empty(),
                estimate.medianPrice().isPresent() ? OptionalLong.of(saturatedMultiply(estimate.medianPrice().getAsLong(), quantity)) : OptionalLong.empty(),
                estimate.priceSource() + " x" + quantity,
                estimate.confidence(), estimate.samplePeriodDays(), estimate.fetchedAt());
    }

    /**
     * Only reached with quantities of 2 or more. Positive values that would overflow are clamped:
     * 5,000,000,000,000,000,000 times 2 exceeds Long.MAX_VALUE / 2, so the result is
     * Long.MAX_VALUE.
     */
    private long saturatedMultiply(long value, int quantity) {
        if (value > 0L && value > Long.MAX_VALUE / quantity) return Long.MAX_VALUE;
        return value * quantity;
    }

    /**
     * With the server-only option on, a missing current server gives an empty address, which fails
     * the domain check. With the SkyBlock-only option on, the sidebar check decides.
     */
    private boolean environmentAllowed(DropVisionConfig config) {
        Minecraft client = Minecraft.getInstance();
        if (config.onlyDetectOnHypixel) {
            String address = client.getCurrentServer() == null
                    ? ""
                    : client.getCurrentServer().ip.toLowerCase(Locale.ROOT);
            if (!isHypixelAddress(address)) return false;
        }
        if (config.onlyDetectWhileSkyBlock) return isLikelySkyBlock(client);
        return true;
    }

    /**
     * Detection of SkyBlock relies only on the sidebar objective's title containing SKYBLOCK in
     * any case.
     */
    private boolean isLikelySkyBlock(Minecraft client) {
        if (client.player == null || client.level == null) return false;
        Objective sidebar = client.level.getScoreboard().getDisplayObjective(DisplaySlot.SIDEBAR);
        return sidebar != null && sidebar.getDisplayName().getString().toUpperCase(Locale.ROOT).contains("SKYBLOCK");
    }

    /**
     * Matches either listed domain exactly, or any subdomain of it through the leading dot.
     */
    private boolean isHypixelAddress(String address) {
        return address.equals("hypixel.net") || address.endsWith(".hypixel.net")
                || address.equals("hypixel.io") || address.endsWith(".hypixel.io");
    }

    /**
     * Returns the first visible sidebar line, in the order the scoreboard lists them, that begins
     * with the escaped symbol or mentions CATACOMBS or SLAYER. Otherwise it returns the sidebar
     * title, or an empty string when there is no level or sidebar.
     */
    private String currentSkyBlockContext() {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) return "";
        Objective sidebar = client.level.getScoreboard().getDisplayObjective(DisplaySlot.SIDEBAR);
        if (sidebar == null) return "";
        return client.level.getScoreboard().listPlayerScores(sidebar).stream()
                .filter(entry -> !entry.isHidden())
                .map(entry -> TextNormalizer.normalizeWhitespace(entry.display() == null
                        ? entry.ownerName().getString()
                        : entry.display().getString()))
                .filter(line -> line.startsWith("\u23e3")
                        || line.toUpperCase(Locale.ROOT).contains("CATACOMBS")
                        || line.toUpperCase(Locale.ROOT).contains("SLAYER"))
                .findFirst()
                .orElseGet(() -> TextNormalizer.normalizeWhitespace(sidebar.getDisplayName().getString()));
    }

}
