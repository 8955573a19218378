/*
 * The three match modes, ANY, ALL and NONE, that a Filter stores as its match method.
 */
package nl.melvalia.smsforwarder.ui.filters.models;

public enum MatchMethod {
    ANY, ALL, NONE
}
