/*
 * String tags that name the kinds of action the forwarder handles: received SMS, post, email and
 * XML post.
 */
package nl.melvalia.smsforwarder.logic.handler;

public class Constants {
    public final static String  ACTION_SMS_RECEIVED = "SMS_RECEIVED";
    public final static String  ACTION_POST         = "POST";
    public final static String  ACTION_EMAIL        = "EMAIL";
    public final static String  ACTION_POSTXML      = "POSTXML";
}
