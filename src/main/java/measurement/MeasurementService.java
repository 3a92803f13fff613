/*
 * Bundles the remote client, a logger and three holders of per-instance state. Settings holds the
 * last instance id in an AtomicReference along with the Consent set, Identity holds the current id
 * in a volatile field, and EventUtils sends the replies. The constructor accepts a null client.
 * idFetched changes only through onIdFetched.
 */
package measurement;

import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This app's side of the remote measurement service: its client, what is kept about this app
 * instance, and the utilities that reply to callers.
 */
public final class MeasurementService
{
    public final AppInstanceIdClient client;
    /**
     * volatile, so a write from one thread is seen by readers on any other.
     */
    public volatile boolean idFetched;
    private final AppLogger logger;
    private final Settings settings = new Settings();
    private final Identity identity = new Identity();
    private final EventUtils utils = new EventUtils();

    public MeasurementService(AppInstanceIdClient client, AppLogger logger)
    {
        this.client = client;
        this.logger = logger;
    }

    public AppLogger getLogger()
    {
        return logger;
    }

    public Settings settings()
    {
        return settings;
    }

    public Identity identity()
    {
        return identity;
    }

    public EventUtils utils()
    {
        return utils;
    }

    public void onIdFetched()
    {
        idFetched = true;
    }

    public static final class Settings
    {
        // The instance id the service was last given.
        public final AtomicReference<String> instanceId = new AtomicReference<>();
        private final Consent consent = new Consent();

        public Consent consent()
        {
            return consent;
        }
    }

    public static final class Consent
    {
        // Every type is granted until the caller denies it by removing it.
        public final Set<ConsentType> granted = EnumSet.allOf(ConsentType.class);

        /**
         * Removing a type from granted, which EnumSet.allOf left mutable, makes this return false
         * for it.
         */
        public boolean isGranted(ConsentType type)
        {
            return granted.contains(type);
        }
    }

    public static final class Identity
    {
        public volatile String instanceId;

        public void setInstanceId(String instanceId)
        {
            this.instanceId = instanceId;
        }
    }
}
