/*
 * Writes each app's conditional entries, user properties and events into the shared EventStorage,
 * keyed by app id. Every write creates the app's inner map or list on first use, so no caller
 * meets an absent app. Entries and properties are then keyed by name, so a second write under one
 * name replaces the first, while events are appended in call order.
 */
package measurement;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps each app's conditional entries, user properties and events in its storage.
 */
public final class AnalyticsCore
{
    public final EventStorage storage;
    public final EventUtils eventUtils;
    private final AppLogger logger;

    public AnalyticsCore(EventStorage storage, EventUtils eventUtils, AppLogger logger)
    {
        this.storage = storage;
        this.eventUtils = eventUtils;
        this.logger = logger;
    }

    public static void checkInitialized(Object component)
    {
        AnalyticsHelper.checkInitialized(component);
    }

    // Nothing is kept without storage, so a core built without one is refused before work.
    public void ensureStarted()
    {
        checkInitialized(storage);
    }

    public AppLogger getLogger()
    {
        return logger;
    }

    public void storeEntry(EventBundleEntry entry, RequestInfo requestInfo)
    {
        storage.entries.computeIfAbsent(requestInfo.appId, appId -> new HashMap<>()).put(entry.property.name, entry);
    }

    public void removeEntry(EventBundleEntry entry, RequestInfo requestInfo)
    {
        // Removing still creates an empty map for the app, which is why a reader finds size 0
        // rather than null after a removal.
        storage.entries.computeIfAbsent(requestInfo.appId, appId -> new HashMap<>()).remove(entry.property.name);
    }

    /**
     * A null value is put as a mapping to null; only removeProperty drops the name.
     */
    public void storeProperty(EventWrapper property, RequestInfo requestInfo)
    {
        storage.properties.computeIfAbsent(requestInfo.appId, appId -> new HashMap<>()).put(property.name, property.getValue());
    }

    public void removeProperty(String name, RequestInfo requestInfo)
    {
        storage.properties.computeIfAbsent(requestInfo.appId, appId -> new HashMap<>()).remove(name);
    }

    public void logEvent(AnalyticsEvent event, String appId)
    {
        storage.events.computeIfAbsent(appId, id -> new ArrayList<>()).add(event);
    }
}
