/*
 * Holds one SMS filter rule: a name, a sender, keywords, a match method, a list of action strings
 * and a finish flag, all fixed once built. A static shared list holds filters, and the constructor
 * searches it through filterByName to give a blank name the first unused "Filter_N".
 */
package nl.melvalia.smsforwarder.ui.filters.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Filter implements Serializable {

    public static ArrayList<Filter> FiltersList = new ArrayList<>();

    /**
     * Scans from the last entry backwards, so with duplicate names the most recently added one is
     * returned; gives null when no name matches.
     */
    public Filter filterByName(String filterName) {
        int index = FiltersList.size() - 1;

        while (index >= 0 && !FiltersList.get(index).filterName.equals(filterName)) index--;

        return index >= 0 ? FiltersList.get(index) : null;
    }

    private final String filterName;
    private final String sender;
    private final String keywords;
    private final MatchMethod matchMethod;
    private final ArrayList<String> filterActions;
    private final boolean finish;

    public Filter(String filterName,
                  String sender,
                  String keywords,
                  MatchMethod matchMethod,
                  ArrayList<String> filterActions,
                  boolean finish) {
        // A blank or all-space name tries Filter_1, Filter_2 and so on until one is unused; with
        // Filter_1 and Filter_2 already listed it becomes Filter_3.
        if (filterName.trim().isEmpty()) {
            int i = 1;
            while (filterByName("Filter_" + i) != null) i++;
            filterName = "Filter_" + i;
        }

        this.filterName = filterName.trim();
        this.sender = sender;
        this.keywords = keywords;
        this.matchMethod = matchMethod;
        // The clone keeps later edits to the caller's list out of this filter, but
        // getFilterActions hands out this copy itself.
        this.filterActions = (ArrayList<String>)filterActions.clone();
        this.finish = finish;
    }

    public String getFilterName() {
        return filterName;
    }

    public String getSender() {
        return sender;
    }

    public String getKeywords() {
        return keywords;
    }

    public MatchMethod getMatchMethod() {
        return matchMethod;
    }

    public ArrayList<String> getFilterActions() {
        return filterActions;
    }

    public boolean isFinish() {
        return finish;
    }
}
