/*
 * Categories an event can be filed under, from auctions and birthdays to webinars and weddings,
 * with OTHER as the catch-all. The order of declaration sets each ordinal(), so inserting a
 * constant shifts every later one.
 */
package com.melvevex.appconnect.v2.events;

/**
 * Types of events
 */
public enum EventType {
    AUCTION,
    BIRTHDAY,
    BUSINESS_FINANCE_SALES,
    CLASSES_WORKSHOPS,
    COMPETITION_SPORTS,
    CONFERENCES_SEMINARS_FORUM,
    CONVENTIONS_TRADESHOWS_EXPOS,
    FESTIVALS_FAIRS,
    FOOD_WINE,
    FUNDRAISERS_CHARITIES,
    HOLIDAY,
    INCENTIVE_REWARD_RECOGNITION,
    MOVIES_FILM,
    MUSIC_CONCERTS,
    NETWORKING_CLUBS,
    PERFORMING_ARTS,
    OUTDOORS_RECREATION,
    RELIGION_SPIRITUALITY,
    SCHOOLS_REUNIONS_ALUMNI,
    PARTIES_SOCIAL_EVENTS_MIXERS,
    TRAVEL,
    WEBINAR_TELESEMINAR_TELECLASS,
    WEDDINGS,
    OTHER
}
