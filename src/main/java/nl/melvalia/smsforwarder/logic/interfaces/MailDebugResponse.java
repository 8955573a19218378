/*
 * Callback that receives the buffer of mail debug output when a mail is reported sent.
 */
package nl.melvalia.smsforwarder.logic.interfaces;

import java.io.ByteArrayOutputStream;

public interface MailDebugResponse {
    void OnMailSent(ByteArrayOutputStream mailDebugOut);
}
