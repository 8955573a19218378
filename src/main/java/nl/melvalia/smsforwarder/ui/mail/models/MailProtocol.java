/*
 * The three connection security modes a MailConfig stores, set from the StartTLS and SSL
 * checkboxes.
 */
package nl.melvalia.smsforwarder.ui.mail.models;

public enum MailProtocol {
    START_TLS, TLS_SSL, NONE
}
