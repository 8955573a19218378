/*
 * Holds one action's settings: a name, a mail address, a URL, an SMS number, a post method and an
 * on/off flag for each of mail, URL and SMS. A shared static list keeps the known actions, and
 * lookups by name search that list. The constructor only reads the list to pick a default name
 * when the given one is blank. It never adds the new action, so the caller must put it in
 * ActionsList for later lookups and default names to see it.
 */
package nl.melvalia.smsforwarder.ui.actions.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Action implements Serializable {

    /**
     * Shared process-wide; the filter actions adapter takes its row count and row order from this
     * list.
     */
    public static ArrayList<Action> ActionsList = new ArrayList<>();
    private String actionName;
    private String mailAddress;
    private String url;
    private String smsNumber;

    private PostMethod postMethod;

    private boolean enableMail;
    private boolean enableUrl;
    private boolean enableSms;

    /**
     * Scans from the last element backwards, so with duplicate names the latest entry wins.
     * Returns null when no action has the name or the list is empty.
     */
    public static Action actionByName(String actionName) {
        int i = ActionsList.size() - 1;
        while(i >= 0 && !ActionsList.get(i).actionName.equals(actionName)){
            --i;
        }
        if(i >= 0) {
            return ActionsList.get(i);
        }
        return null;
    }

    public Action(String actionName, String mailAddress, String url, String smsNumber, PostMethod postMethod, boolean enableMail, boolean enableUrl, boolean enableSms) {
        // Whitespace-only names count as blank, and the smallest unused number is chosen. With
        // Action_1 and Action_2 in the list the name becomes Action_3; with only Action_2 present
        // it becomes Action_1.
        if(actionName.trim().isEmpty()) {
            int i = 1;
            while(actionByName("Action_" + i) != null){
                ++i;
            }
            actionName = "Action_" + i;
        }
        this.actionName = actionName;
        this.mailAddress = mailAddress;
        this.url = url;
        this.smsNumber = smsNumber;
        this.postMethod = postMethod;
        this.enableMail = enableMail;
        this.enableUrl = enableUrl;
        this.enableSms = enableSms;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getMailAddress() {
        return mailAddress;
    }

    public void setMailAddress(String mailAddress) {
        this.mailAddress = mailAddress;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSmsNumber() {
        return smsNumber;
    }

    public void setSmsNumber(String smsNumber) {
        this.smsNumber = smsNumber;
    }

    public PostMethod getPostMethod() {
        return postMethod;
    }

    public void setPostMethod(PostMethod postMethod) {
        this.postMethod = postMethod;
    }

    public boolean isEnableMail() {
        return enableMail;
    }

    public void setEnableMail(boolean enableMail) {
        this.enableMail = enableMail;
    }

    public boolean isEnableUrl() {
        return enableUrl;
    }

    public void setEnableUrl(boolean enableUrl) {
        this.enableUrl = enableUrl;
    }

    public boolean isEnableSms() {
        return enableSms;
    }

    public void setEnableSms(boolean enableSms) {
        this.enableSms = enableSms;
    }
}
