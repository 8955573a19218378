package nl.melvalia.smsforwarder.logic.utils;

import java.io.Serializable;

/**
 * App-wide settings, stored with the rest of AppSerializableData.
 */
public class SystemSettings implements Serializable {
    public static SystemSettings defaults = new SystemSettings();
}
