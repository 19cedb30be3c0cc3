/*
 * Builds a stable key for a drop. It tries a catalog id found by lookup name, then by item name,
 * then the upper-cased server item id, either as a catalog id or matched against the visible name.
 * If there is no server id, it uses the name key of the lookup name.
 */
package dev.wellerex.dropvision.item;

import dev.wellerex.dropvision.drop.DetectedDrop;

import java.util.Locale;
import java.util.Optional;

public final class DropIdentityKey {
    private DropIdentityKey() {
    }

    public static String of(DetectedDrop drop) {
        Optional<DropItemCatalog.Entry> catalogEntry = DropItemCatalog.find(drop.lookupName())
                .or(() -> DropItemCatalog.find(drop.itemName()));
        if (catalogEntry.isPresent()) return catalogEntry.get().id();

        String serverId = drop.itemId();
        if (serverId != null && !serverId.isBlank()) {
            serverId = serverId.toUpperCase(Locale.ROOT);
            Optional<DropItemCatalog.Entry> byServerId = DropItemCatalog.findById(serverId);
            if (byServerId.isPresent()) return byServerId.get().id();

            String serverIdAsName = ItemNameKey.of(serverId.replace('_', ' '));
            String visibleName = ItemNameKey.of(drop.lookupName());
            // When the server id with spaces for underscores gives the same name key as the
            // visible name, the name key is returned, so the drop gets the same key it would get
            // with no server id.
            if (serverIdAsName.equals(visibleName)) return visibleName;

            return serverId;
        }

        return ItemNameKey.of(drop.lookupName());
    }
}
