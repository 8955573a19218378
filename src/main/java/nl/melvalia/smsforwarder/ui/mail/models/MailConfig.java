/*
 * Holds one set of SMTP settings: host, port, account, password, security protocol and whether to
 * authenticate. The static SMTPConfig is the active set; Activate and the copy constructor assign
 * it, while the other two constructors do not. The boolean constructor folds the StartTLS and SSL
 * checkbox states into one MailProtocol, and getStartTLS and getSSL expand it back for the form.
 */
package nl.melvalia.smsforwarder.ui.mail.models;

import java.io.Serializable;

public class MailConfig implements Serializable {

    /**
     * Active settings read by MailFragment.load; null until a config is activated or copied.
     */
    public static MailConfig SMTPConfig;

    private String smtpHost;
    private int smtpPort;
    private String mailAccount;
    private String password;
    private MailProtocol mailProtocol;
    private boolean useAuth;

    public MailConfig(String smtpHost,
                      int smtpPort,
                      String mailAccount,
                      String password,
                      MailProtocol mailProtocol,
                      boolean useAuth) {
        this.smtpHost = smtpHost;
        this.smtpPort = smtpPort;
        this.mailAccount = mailAccount;
        this.password = password;
        this.mailProtocol = mailProtocol;
        this.useAuth = useAuth;
    }

    public MailConfig(String smtpHost,
                      int smtpPort,
                      String mailAccount,
                      String password,
                      boolean startTLS,
                      boolean SSL,
                      boolean useAuth) {
        this.smtpHost = smtpHost;
        this.smtpPort = smtpPort;
        this.mailAccount = mailAccount;
        this.password = password;
        this.useAuth = useAuth;
        // StartTLS wins when both flags are set: true and true gives START_TLS, only SSL gives
        // TLS_SSL, neither gives NONE. Reloading such a config therefore leaves the SSL box
        // unticked.
        this.mailProtocol = startTLS ?
                MailProtocol.START_TLS :
                SSL ?
                        MailProtocol.TLS_SSL :
                        MailProtocol.NONE;
    }

    /**
     * Besides copying every field, makes the new copy the active config, replacing whatever
     * SMTPConfig held.
     */
    public MailConfig(MailConfig smtpConfig) {
        this.smtpHost = smtpConfig.smtpHost;
        this.smtpPort = smtpConfig.smtpPort;
        this.mailAccount = smtpConfig.mailAccount;
        this.password = smtpConfig.password;
        this.mailProtocol = smtpConfig.mailProtocol;
        this.useAuth = smtpConfig.useAuth;
        SMTPConfig = this;
    }

    public void Activate() {
        SMTPConfig = this;
    }

    public String getSmtpHost() {
        return smtpHost;
    }

    public void setSmtpHost(String smtpHost) {
        this.smtpHost = smtpHost;
    }

    public int getSmtpPort() {
        return smtpPort;
    }

    public void setSmtpPort(int smtpPort) {
        this.smtpPort = smtpPort;
    }

    public String getMailAccount() {
        return mailAccount;
    }

    public void setMailAccount(String mailAccount) {
        this.mailAccount = mailAccount;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public MailProtocol getMailProtocol() {
        return mailProtocol;
    }

    public void setMailProtocol(MailProtocol mailProtocol) {
        this.mailProtocol = mailProtocol;
    }

    public boolean getAuth() {
        return useAuth;
    }

    /**
     * Both this and getSSL return false for NONE, and also for a null protocol passed in through
     * the first constructor or the setter.
     */
    public boolean getStartTLS() {
        return mailProtocol == MailProtocol.START_TLS;
    }

    public boolean getSSL() {
        return mailProtocol == MailProtocol.TLS_SSL;
    }
}
