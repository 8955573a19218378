package nl.melvalia.smsforwarder.logic.interfaces;

/**
 * Implemented by objects that persist their own state on request.
 */
public interface SaveHelper {
    void save();    //  Implement object save
}
