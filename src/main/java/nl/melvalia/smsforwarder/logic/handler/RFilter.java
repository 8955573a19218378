package nl.melvalia.smsforwarder.logic.handler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import nl.melvalia.smsforwarder.ui.actions.models.Action;
import nl.melvalia.smsforwarder.ui.filters.models.Filter;
import nl.melvalia.smsforwarder.ui.filters.models.MatchMethod;

/**
 * A filter as SMSHandler applies it: the rules of one Filter, with its actions resolved by name.
 * FiltersList holds one per filter, in the filters' order.
 */
public class RFilter implements Serializable {

    public static ArrayList<RFilter> FiltersList = new ArrayList<>();

    private final String mFilterName;
    private final String mSender;
    private final ArrayList<String> mKeywords = new ArrayList<>();
    private final MatchMethod mMatchMethod;
    private final boolean mFinish;
    private final ArrayList<Action> mActions = new ArrayList<>();

    /**
     * Keywords are split at commas, trimmed and lower-cased, blank ones dropped. An action name
     * that no action in actions has is left out.
     */
    private RFilter(Filter filter, ArrayList<Action> actions) {
        mFilterName = filter.getFilterName();
        mSender = filter.getSender().trim();
        mMatchMethod = filter.getMatchMethod();
        mFinish = filter.isFinish();
        for (String keyword : filter.getKeywords().split(",")) {
            if (!keyword.trim().isEmpty())
                mKeywords.add(keyword.trim().toLowerCase(Locale.ROOT));
        }
        for (String actionName : filter.getFilterActions()) {
            for (Action action : actions) {
                if (action.getActionName().equals(actionName)) {
                    mActions.add(action);
                    break;
                }
            }
        }
    }

    public static void RegenerateFilters(ArrayList<Filter> filters, ArrayList<Action> actions) {
        FiltersList = new ArrayList<>();
        for (Filter filter : filters)
            FiltersList.add(new RFilter(filter, actions));
    }

    /**
     * A blank sender matches any sender, otherwise the SMS sender must contain it. Without
     * keywords, or with MatchMethod NONE, the keywords do not restrict; ANY needs one of them in
     * the message and ALL every one, ignoring case.
     */
    public boolean matches(String sender, String message) {
        if (!mSender.isEmpty() && !sender.contains(mSender))
            return false;

        String text = message.toLowerCase(Locale.ROOT);
        switch (mMatchMethod) {
            case ANY:
                for (String keyword : mKeywords) {
                    if (text.contains(keyword))
                        return true;
                }
                return mKeywords.isEmpty();
            case ALL:
                for (String keyword : mKeywords) {
                    if (!text.contains(keyword))
                        return false;
                }
                return true;
            default:
                return true;
        }
    }

    public String getFilterName() {
        return mFilterName;
    }

    public ArrayList<Action> getActions() {
        return mActions;
    }

    public boolean isFinish() {
        return mFinish;
    }
}
