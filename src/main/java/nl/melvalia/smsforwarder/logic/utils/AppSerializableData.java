/*
 * Serializable snapshot of the app's global filter, action, mail, rule-filter and settings state,
 * stored in private storage. save copies the static lists and objects into its s_ fields,
 * regenerates the RFilter list from the captured filters and actions, and then writes itself out
 * through SerializationUtils. load reads a stored snapshot and pushes each part back into the
 * static fields. Only the s_ fields are persisted, so their values count only as of the last save
 * call.
 */
package nl.melvalia.smsforwarder.logic.utils;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import nl.melvalia.smsforwarder.logic.handler.RFilter;
import nl.melvalia.smsforwarder.ui.actions.models.Action;
import nl.melvalia.smsforwarder.ui.filters.models.Filter;
import nl.melvalia.smsforwarder.ui.mail.models.MailConfig;

public class AppSerializableData implements Serializable {
    public ArrayList<Filter>  s_FiltersList  = new ArrayList<Filter>();
    public ArrayList<Action>  s_ActionsList  = new ArrayList<Action>();
    /**
     * The mail config and settings are stored by reference, not copied, unlike the lists.
     */
    public MailConfig         s_MailConfig   = MailConfig.SMTPConfig;
    public ArrayList<RFilter> s_RFiltersList = new ArrayList<RFilter>();
    public SystemSettings     s_SystemSettings = SystemSettings.defaults;

    public AppSerializableData() {

    }

    public boolean save(Context appContext) {
        s_FiltersList.clear();
        s_FiltersList.addAll(Filter.FiltersList);

        s_ActionsList.clear();
        s_ActionsList.addAll(Action.ActionsList);

        s_MailConfig = MailConfig.SMTPConfig;

        //  Generate all applicable active filters as a result of saving of other objects
        RFilter.RegenerateFilters(s_FiltersList, s_ActionsList);

        // This copy is taken only after the regeneration above, so the stored list matches the
        // filters and actions just captured.
        s_RFiltersList.clear();
        s_RFiltersList.addAll(RFilter.FiltersList);

        s_SystemSettings = SystemSettings.defaults;

        return SerializationUtils.serializeData(appContext, this);
    }

    public boolean load(Context appContext) {
        AppSerializableData myAppData;

        myAppData = SerializationUtils.loadSerializedData(appContext);
        // A null result means there is no file or the read failed; the static state then stays
        // untouched and false is returned. Each part is null-checked, so a snapshot lacking a
        // field keeps the current value instead of clearing it.
        if (myAppData != null) {
            //  Deserialize's objects from data load
            if (myAppData.s_FiltersList != null)
                Filter.FiltersList = new ArrayList<>(myAppData.s_FiltersList);
            if (myAppData.s_ActionsList != null)
                Action.ActionsList = new ArrayList<>(myAppData.s_ActionsList);
            if (myAppData.s_MailConfig != null)
                MailConfig.SMTPConfig = myAppData.s_MailConfig;
            if (myAppData.s_RFiltersList != null)
                RFilter.FiltersList = new ArrayList<>(myAppData.s_RFiltersList);
            if (myAppData.s_SystemSettings != null)
                SystemSettings.defaults = myAppData.s_SystemSettings;

            return true;
        }

        return false;
    }
}
