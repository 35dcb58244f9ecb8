/*
 * Carries six per-contact email counters, which Jackson binds from JSON keys to private int
 * fields; the class has no logic beyond accessors and a toString for logging.
 */
package com.melvevex.appconnect.v2.contacts.tracking;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ContactTrackingSummary {

    /**
     * Each counter is a primitive int, so a key absent from the JSON leaves 0, and a zero value
     * does not tell a missing count from a real count of none.
     */
    @JsonProperty("sends")
    private int _sends;

    @JsonProperty("opens")
    private int _opens;

    @JsonProperty("clicks")
    private int _clicks;

    @JsonProperty("forwards")
    private int _forwards;

    @JsonProperty("unsubscribes")
    private int _unsubscribes;

    @JsonProperty("bounces")
    private int _bounces;

    /**
     * Getters return the stored numbers as given and no totals or rates are derived here. A caller
     * computing a rate such as 2 opens over 5 sends must handle a send count of 0.
     */
    public int getSends() {
        return _sends;
    }

    public void setSends(int sends) {
        this._sends = sends;
    }

    public int getOpens() {
        return _opens;
    }

    public void setOpens(int opens) {
        this._opens = opens;
    }

    public int getClicks() {
        return _clicks;
    }

    public void setClicks(int clicks) {
        this._clicks = clicks;
    }

    public int getForwards() {
        return _forwards;
    }

    public void setForwards(int forwards) {
        this._forwards = forwards;
    }

    public int getUnsubscribes() {
        return _unsubscribes;
    }

    public void setUnsubscribes(int unsubscribes) {
        this._unsubscribes = unsubscribes;
    }

    public int getBounces() {
        return _bounces;
    }

    public void setBounces(int bounces) {
        this._bounces = bounces;
    }

    @Override
    public String toString() {
        return "ContactTrackingSummary{_sends=" + _sends +
                ", _opens=" + _opens +
                ", _clicks=" + _clicks +
                ", _forwards=" + _forwards +
                ", _unsubscribes=" + _unsubscribes +
                ", _bounces=" + _bounces +
                '}';
    }
}
