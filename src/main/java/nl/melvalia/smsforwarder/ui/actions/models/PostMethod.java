/*
 * Fixed set of post methods an Action can hold, including NONE.
 */
package nl.melvalia.smsforwarder.ui.actions.models;

public enum PostMethod {
    HTTPPOST, XML, NONE;
}
